package gov.zenleza.velmautils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Properties;

abstract class BaseRowProcessor implements IFidRowProcessor {

  /**
   * getRowOutputText
   *
   * @param colText
   * @return String
   */
  @Override
  public abstract String getRowOutputText(String[] colText);

  /**
   * Initialize from properties file.
   *
   * @param propsFullName
   */
  @Override
  public void initialize(String propsFullName) {
    try {
      Properties props = IoUtils.getProperties(new File(propsFullName));
      this.initialize(props);
    }
    catch (Exception ex) {
      // A missing or unreadable file only prints a warning, and the fields keep their defaults.
      System.out.println("BaseRowProcessor: Warning !!! Cannot process properties file: \"" + propsFullName + "\"");
    }
  }

  /**
   * Initialize
   *
   * @param props
   */
  @Override
  public void initialize(Properties props) {
    try {
      Utils.initializeObjectProperties(this, FtgConfigure.class, FtgDefault.class, props);
    }
    catch (Exception ex) {
      System.out.println("BaseRowProcessor: Warning !!! execption during properties file processing: " + ex.getMessage());
    }
  }

  /**
   * Returns a property list containing the annotated fields (@FtgConfigure)
   * and their values.
   *
   * @return     a copy of the configuration properties list
   */
  @Override
  public Properties getConfigurationState() {

    Properties props = new Properties();
    String valueText;

    // getDeclaredFields sees only fields declared on the concrete subclass, not inherited ones.
    for (Field aField : this.getClass().getDeclaredFields()) {
      if (aField.isAnnotationPresent(FtgConfigure.class)){
        valueText = "";
        try {
          aField.setAccessible(true);
          // A null field value throws here and is recorded as an empty string.
          valueText = aField.get(this).toString();
        }
        catch (Exception ex) {
          valueText = "";
        }
        props.setProperty(aField.getName(), valueText);
      }
    }
    return props;
  }

}
