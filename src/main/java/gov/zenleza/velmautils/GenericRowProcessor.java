package gov.zenleza.velmautils;

/**
 * FidToGrid's default row processor: the cell's value is one column of the row, read as
 * FidToGrid.OutputDataType valueDataType.
 */
public class GenericRowProcessor extends BaseRowProcessor {

  /**
   * Matches the initializer, so the value is the same with or without properties.
   */
  @FtgDefault("1") @FtgConfigure
  private int valueColumnIndex = 1;

  @FtgDefault("DOUBLE") @FtgConfigure
  private String valueDataType = FidToGrid.OutputDataType.DOUBLE.toString();

  public GenericRowProcessor() {

  }

  @Override
  public String getRowOutputText(String[] colText) {
    // valueOf is case-sensitive and throws IllegalArgumentException for any other name.
    switch (FidToGrid.OutputDataType.valueOf(valueDataType)) {
      case INTEGER:
        return Integer.toString(FidToGrid.getFieldAsInt(colText, valueColumnIndex));
      case DOUBLE:
        return Double.toString(FidToGrid.getFieldAsDouble(colText, valueColumnIndex));
      // Any other type writes the column text as it is.
      default:
        return FidToGrid.getFieldAsText(colText, valueColumnIndex);
    }
  }

}
