package gov.zenleza.velmautils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * FidToGrid: A configurable class for converting a fid,value data file into a fid-relative grid format.
 * The "fid" (feature id) typically represents a spatial feature (rectangular grid cell) and may consist of a one-based sequential
 * integer identifier. For each fid, the data file typically provides one or more data values (stored in fields or columns as
 * required by the core data applications in the Velma modeling system).
 * The fid-relative grid format pertains to those in which the fid value also matches the "cellid" which maps to the sequential
 * one-based file line enumeration, where the cellid is used by the VELMA modeling system to uniquely identify each rectangular
 * grid cell. For output grids, the FidToGrid.EXE class looks up/maps the fid and applies the same cellid when creating the
 * output file's binary data array, which when calculated results in a line-based fid/cellid enumeration in the output file.
 * In this manner, the algorithm provides fast execution while very large fid,value datasets is mapped to an output file
 * with consistent fid-relative data.
 * To accomplish this task, the class requires the following configurable inputs:
 * 1. A reference grid ASCII file used to initialize an internal grid array which captures data values by integer fid index.
 * 2. A fid,value input file from which a series of field values are retrieved, processed, and used to initialize cell data in the
 * reference grid array according to the value of the integer fid index.
 * 3. An output file which gets created from the artifacts of parsing input reference grid and fid,value input files.
 */
public class FidToGrid {

  //<editor-fold defaultstate="collapsed" desc="Enumerations, Constants and Fields">
    public enum OutputDataType { STRING, INTEGER, DOUBLE }
    public enum OutputFileType {GRID, TABLE;}

    /**
     * This value is returned for an empty CSV field, so a row with an empty fid column maps to
     * cell 0.
     */
    public static double DEFAULT_DOUBLE = 0;
    /**
     * Binary name loaded by reflection when setRowProcessor is left empty.
     */
    public static String DEFAULT_ROW_PROCESSOR_NAME = "gov.zenleza.velmautils.GenericRowProcessor";

    /**
     * getConfigurationState reports every FtgConfigure field under its Java field name. Renaming
     * one of these fields changes its property key.
     */
    @FtgDefault("") @FtgConfigure
    private String refGridFullName = "";

    @FtgDefault("") @FtgConfigure
    private String fidCsvFullName = "";

    @FtgDefault("") @FtgConfigure
    private String outputFullName = "";

    // Zero-based index of the CSV column containing row IDs
    @FtgDefault("0") @FtgConfigure
    private int fidColumnIndex = 0;

    /**
     * Java binary name of an IFidRowProcessor. The class needs a public no-argument constructor.
     */
    @FtgDefault("") @FtgConfigure
    private String setRowProcessor = "";

    // GRID: Output is processed as ASCII binary array. TABLE: Output is processed as delimited row text.
    @FtgDefault("GRID") @FtgConfigure
    private String setOutFileType = OutputFileType.GRID.toString();

    // If true, the creation of the array/table data will start at the top of the output file
    @FtgDefault("false") @FtgConfigure
    private boolean setInvertedGridLineOrder = false;

    // If true, prepends the CellId value before any output text.
    @FtgDefault("true") @FtgConfigure
    private boolean setPrefixCellId = true;

    /**
     * Set only by initFromArgs. While false, output goes to standard output instead of a file.
     */
    private boolean enableWrite = false;

    /**
     * Stays null until initFromArgs succeeds in creating it. A null value fails
     * isConfigurationValid.
     */
    private IFidRowProcessor rowProcessor = null;

    // </editor-fold>

  /**
   * Example usage: java gov.zenleza.velmautils.FidToGrid$ [propertiesFile] [setting1=value1].. [settingN=valueN]
   * Command-line configuration settings override default settings.
   * @param args Files specifier args[0]: [propertiesFile]; Options specified as key=value pairs.
   */
  //<editor-fold defaultstate="collapsed" desc="Public Methods">
  public static void main(String[] args) {

      // Output is attempted only when the merged configuration passes isConfigurationValid.
      FidToGrid ftg = new FidToGrid();
      if (ftg.initFromArgs(args)) {
          ftg.createOutputFile();
      }
      else {
           System.out.println("FidToGrid: Cofiguration Errors !!!");
           System.out.println("Current Cofiguration:");
           ftg.displayConfigurationState();
      }
  }

  /**
   * Initializes the class using command-line arguments specified in the 'main' function.
   */
  public boolean initFromArgs(String[] args) {

      boolean okToProceed = false;
      // With no arguments, only usage and the current state are printed, and the call returns
      // false.
      if (args.length >= 1) {
          String propsFullName = "";
          Properties props = null;
          List<String> configArgs = new ArrayList<>();
          //Inventory the command line arguments and initialize a settings object.
          for (String argText: args) {
              // An argument containing '=' is a setting. Any other argument names a properties
              // file, and the last one given wins.
              if (argText.contains("=")) {
                  configArgs.add(argText);
              }
              else {
                  propsFullName = argText;
              }
          }
          // Initialize the module properties from the setup template (if one was specified).
          if (!Utils.isNullOrEmpty(propsFullName)) {
              try {
                  // If the file cannot be read, defaults from the current field values are used
                  // instead.
                  props = IoUtils.getProperties(new File(propsFullName));
              } catch (Exception e) {
                  System.out.println("Fid2Grid: Caught Exception \"" + e.getMessage() + "\"");
                  System.out.println("Fid2Grid: Warning !!! Cannot process properties file: \"" + propsFullName + "\"");
                  propsFullName = "";
                  props = null;
              }
          }
          // Use the default properties state if no properties file could be processed.
          if (props == null) props = getConfigurationState();
          // Overwrite the default settings with additional config arguments.
          for (String configText: configArgs) {
              try {
                  // "key=" has no value after the split, so getArgVal throws and that argument is
                  // skipped.
                  String keyText = getArgKey(configText);
                  String valText = getArgVal(configText);
                  props.setProperty(keyText, valText);
              }
              catch (Exception e) {
                  System.out.println("Fid2Grid: Caught Exception \"" + e.getMessage() + "\"");
                  System.out.println("Fid2Grid: Warning !!! Cannot process config argument: " + configText + " -- skipping it.");
              }
          }
          // Initialize the module with the configuration properties.
          try {
              // Fields must be populated before setRowProcessor is read below.
              Utils.initializeObjectProperties(this, FtgConfigure.class, FtgDefault.class, props);
          } catch (Exception e) {
              System.out.println("Fid2Grid: Caught Exception \"" + e.getMessage() + "\"");
              System.out.println("Fid2Grid: Warning !!! Failed base-level properties initialization.");
          }
          // Instantiate the row processor class from the specified interface.
          if (Utils.isNullOrEmpty(setRowProcessor)) setRowProcessor = DEFAULT_ROW_PROCESSOR_NAME;
          try {

              // A missing class, one without a public no-argument constructor, or one that is not
              // an IFidRowProcessor ends in the catch below with rowProcessor null.
              Class rowProcessorClass = Class.forName(setRowProcessor);

              Constructor rowProcessorCtor = rowProcessorClass.getConstructor();
              rowProcessor = (IFidRowProcessor)rowProcessorCtor.newInstance((Object[])null);

              // The row processor receives the same merged properties, so its settings can come
              // from the same file or command line.
              rowProcessor.initialize(props);
          }
          catch (Exception e) {
              System.out.println("Fid2Grid: Caught Exception \"" + e.getMessage() + "\"");
              System.out.println("Fid2Grid: Error !!! Couldn't instantiate row processor \"" + setRowProcessor + "\" -- reset to null.");
              rowProcessor = null;
          }

          okToProceed = isConfigurationValid();
      }
      else {
          System.out.println("Usage:");
          System.out.println("FidToGrid [<propertiesFile>] [<key1=value1> .. <keyN=ValueN>]");
          System.out.println("When multiple <propertiesFile> are specified, only the last (rightmost) is sourced for arguments.");
          System.out.println("A <key=value> argument on the command line overrides the same <key=value> specified in <propertiesFile>");
          System.out.println("Current Configuration State:");
          displayConfigurationState();
      }
      // An empty outputFullName, or a failed configuration, sends output to standard output.
      enableWrite = okToProceed && !(Utils.isNullOrEmpty(outputFullName));
      return okToProceed;
  }

  /**
   * Collects every error before printing them together. outputFullName is not checked because an
   * empty value means standard output.
   */
  public boolean isConfigurationValid() {
      StringBuilder sbError = new StringBuilder();
      String errorFmt = "Fid2Grid: Configuration Error !!! %1$s %2$s";

      if (Utils.isNullOrEmpty(refGridFullName)) {
          sbError.append(String.format(errorFmt, "refGridFullName", "is undefined; must specify a reference Grid ASCII file."));
      }
      if (Utils.isNullOrEmpty(fidCsvFullName)) {
          sbError.append(String.format(errorFmt, "fidCsvFullName", "is undefined; must specify a FID csv data file as a data source."));
      }
      if (rowProcessor == null) {
          sbError.append(String.format(errorFmt, "rowProcessor", "is null; must specify a valid row processor's Java binary name."));
      }
      if (sbError.length() > 0) {
          System.out.println(sbError.toString());
          return false;
      }
      else return true;
  }

  public void createOutputFile() {
      // Enum.valueOf is case-sensitive. A value other than GRID or TABLE throws
      // IllegalArgumentException here, outside any catch.
      OutputFileType outFileType = Enum.valueOf(OutputFileType.class, setOutFileType);
      if (outFileType == OutputFileType.TABLE) {
          createTableFile();
      }
      else {
          createGridFile();
      }
  }

  public void createGridFile() {

      BufferedReader hdrRdr = null;
      BufferedReader csvRdr = null;
      PrintWriter outWtr = null;
      try {
          hdrRdr = new BufferedReader(new InputStreamReader(new FileInputStream(refGridFullName)));
          SpatialFileHeader headerInfo = new SpatialFileHeader();
          headerInfo.load(hdrRdr);

          int ncol = headerInfo.getColCount();
          int nrow = headerInfo.getRowCount();
          int cellCount = ncol * nrow;

          csvRdr = new BufferedReader(new InputStreamReader(new FileInputStream(fidCsvFullName)));
          // Cells with no CSV row stay null and are printed as "null".
          String[] outText = new String[cellCount];

          int iLine = 0;
          String rowText = "";
          while ((rowText = csvRdr.readLine()) != null) {
              // The first CSV line is treated as a header and skipped.
              if (iLine > 0) {
                  String[] colText = rowText.split(",");
                  // The fid is used directly as the array index. A fid outside 0..cellCount-1
                  // throws, and the catch stops the write. A repeated fid overwrites the earlier
                  // row.
                  int iCell = getFieldAsInt(colText, fidColumnIndex);
                  outText[iCell] = rowProcessor.getRowOutputText(colText);
              }
              iLine++;
          }
          if (setInvertedGridLineOrder) {
              // Rows are reordered in memory before writing, so the header is written unchanged.
              Utils.invertSpatialArray(outText, nrow, ncol);
          }
          int iCell = 0;
          if (enableWrite) {
              outWtr = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outputFullName)));
          }
          else {
              outWtr = new PrintWriter(System.out);
          }
          outWtr.print(headerInfo.getStateText(true));
          // Writes row by row, with iCell running 0..cellCount-1 in the same order the array was
          // filled.
          for (int y = 0; y < nrow; y++) {
              for (int x = 0; x < ncol; x++) {
                  if (x > 0) outWtr.print(" ");
                  outWtr.print(outText[iCell++]);
              }
              outWtr.println();
          }
          outWtr.flush();
      }
      catch (Exception ex) {
          ex.printStackTrace();
          System.out.println("Fid2Grid: ERROR !!! Create Grid File attempted, but exception occurred.");
      }
      finally {
          try {
              if (hdrRdr != null) {
                  hdrRdr.close();
              }
              if (csvRdr != null) {
                  csvRdr.close();
              }
              if (outWtr != null) {
                  outWtr.close();
              }
          } catch (IOException e) {
              e.printStackTrace();
          }
      }
  }

  public void createTableFile() {

      BufferedReader hdrRdr = null;
      BufferedReader csvRdr = null;
      PrintWriter outWtr = null;
      try {

          hdrRdr = new BufferedReader(new InputStreamReader(new FileInputStream(refGridFullName)));
          SpatialFileHeader headerInfo = new SpatialFileHeader();
          headerInfo.load(hdrRdr);

          // Table mode does not reorder rows. Only the header's origin corner changes.
          if (setInvertedGridLineOrder) {
              headerInfo.setOriginCorner(SpatialOriginCorner.NORTHWEST);
          }

          csvRdr = new BufferedReader(new InputStreamReader(new FileInputStream(fidCsvFullName)));
          // TreeMap orders lines by ascending cell id whatever the CSV order. A repeated id keeps
          // the last row.
          Map<Integer, String> outText = new TreeMap<Integer, String>();

          int iLine = 0;
          String rowText = "";
          while ((rowText = csvRdr.readLine()) != null) {
              StringBuilder sbOutLine = new StringBuilder();
              if (iLine > 0) {
                  String[] colText = rowText.split(",");
                  int iCell = getFieldAsInt(colText, fidColumnIndex);
                  String bodyText = rowProcessor.getRowOutputText(colText);
                  // With the prefix on, an empty body gives a line holding only the cell id. With
                  // it off, the body is written as it stands.
                  if (setPrefixCellId) {
                      sbOutLine.append(iCell);
                       if (!Utils.isNullOrEmpty(bodyText)) {
                           sbOutLine.append(" " + bodyText);
                       }
                  }
                  else {
                      sbOutLine.append(bodyText);
                  }
                  outText.put(iCell, sbOutLine.toString());
              }
              iLine++;
          }
          if (enableWrite) {
              outWtr = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outputFullName)));
          }
          else {
              outWtr = new PrintWriter(System.out);               
          }
          outWtr.print(headerInfo.getStateText(false));
          for (String outLine: outText.values()) {
              outWtr.print(outLine);
              outWtr.println();
          }
          outWtr.flush();
      }
      catch (Exception ex) {
          ex.printStackTrace();
          System.out.println("Create Row File attempted, but exception occurred.");
      }
      finally {
          try {
              if (hdrRdr != null) {
                  hdrRdr.close();
              }
              if (csvRdr != null) {
                  csvRdr.close();
              }
              if (outWtr != null) {
                  outWtr.close();
              }
          } catch (IOException e) {
              e.printStackTrace();
          }
      }
  }

  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Protected Methods">

  protected Properties getConfigurationState() {
      Properties props = new Properties();
      // getDeclaredFields covers only fields declared in FidToGrid, not inherited ones.
      Field[] fieldList = FidToGrid.class.getDeclaredFields();
      for (Field aField: fieldList) {
          if ( aField.isAnnotationPresent(FtgConfigure.class)) {
              String valueText = "";
              try {
                  // A null field value throws here and is reported as an empty string.
                  valueText = aField.get(this).toString();
              } catch (Exception e) {
                  valueText = "";
              }
              props.setProperty(aField.getName(), valueText);
          }
      }
      return props;
  }

  protected void displayConfigurationState() {
      Properties props = getConfigurationState();
      System.out.println("!!! Core Processor Properties:");
      for (Object propKey: props.keySet()) {
          System.out.println(propKey + "=" + props.getProperty(propKey.toString()));
      }
      if (rowProcessor != null) {
          System.out.println("!!! Row Processor Properties:");
          props = rowProcessor.getConfigurationState();
          for (Object propKey: props.keySet()) {
              System.out.println(propKey + "=" + props.getProperty(propKey.toString()));
          }
      }
      else {
          System.out.println("!!! Row Processor is NULL");
      }
  }

  // </editor-fold>

  // <editor-fold defaultstate="collapsed" desc="Static Utility Methods">
  protected static String getTrimmedText(String sourceText) {
      String trimmedText = sourceText.trim();
      // Removes every double quote, including ones inside the text.
      trimmedText = trimmedText.replaceAll("\"", ""); // Remove doublequotes
      return trimmedText;
  }

  protected static String getFieldAsText(String[] colText, int colIndex) {
      // A column beyond the end of the row reads as empty text, which becomes DEFAULT_DOUBLE.
      String fieldText = (colIndex < colText.length) ? colText[colIndex] : "";
      return getTrimmedText(fieldText);
  }

  protected static double getFieldAsDouble(String[] colText, int colIndex) {
      String fieldText = getFieldAsText(colText, colIndex);
      double fieldDouble =
              (Utils.isNullOrEmpty(fieldText)) ? DEFAULT_DOUBLE : Double.parseDouble(fieldText);
      return fieldDouble;
  }

  protected static int getFieldAsInt(String[] colText, int colIndex) {
      // The cast truncates toward zero, so "12.9" gives 12 and "-0.5" gives 0.
      return (int)getFieldAsDouble(colText, colIndex);
  }

  protected static boolean isNumericField(String[] colText, int colIndex) {
      boolean isNumeric = false;
      String fieldText = getFieldAsText(colText, colIndex);
      if (!Utils.isNullOrEmpty(fieldText)) {
          isNumeric = Utils.isNumeric(fieldText);
      }
      return isNumeric;
  }

  protected static String getArgKey(String argText) {
        // Splits on every '=', so "a=b=c" gives key "a".
        return argText.split("=")[0].trim();
  }

  protected static String getArgVal(String argText) {
        // For "a=b=c" this gives "b", and anything after the second '=' is dropped.
        return argText.split("=")[1].trim();
  }

  // </editor-fold>

}
