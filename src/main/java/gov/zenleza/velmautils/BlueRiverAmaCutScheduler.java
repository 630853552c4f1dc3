package gov.zenleza.velmautils;

class BlueRiverAmaCutScheduler extends BaseRowProcessor {

  @FtgConfigure
  private int iColCoverText = 1;

  @FtgConfigure
  private int iColAge = 0;

  @FtgConfigure
  private int iColCutAge = 0;

  @FtgConfigure
  private int targetCutAge = 0;

  @FtgConfigure
  private String targetSourceText = "";

  @FtgConfigure
  private int startYear = 0;

  @FtgConfigure
  private int endYear = 1;

  @FtgConfigure
  private int cutJday = 1;

  /**
   * BlueRiverAmaCutScheduler
   */
  public BlueRiverAmaCutScheduler() {

  }

  /**
   * getRowOutputText
   * Produces the cut schedule ("year jday" pairs) for a matching row.
   *
   * @param colText
   * @return String
   */
  @Override
  public String getRowOutputText(String[] colText) {

    int sourceAge;
    int sourceAgeAtCut = 0;
    int baseYear;
    int firstCutYear;
    final String SEPARATOR = " ";
    String sourceCoverText;
    StringBuilder scheduleText = new StringBuilder();

    //Get the source cover text and age.
    sourceCoverText = FidToGrid.getFieldAsText(colText, this.iColCoverText);
    sourceAge = FidToGrid.getFieldAsInt(colText, this.iColAge);

    // A non-numeric cut-age column yields an empty schedule.
    if (FidToGrid.isNumericField(colText, this.iColCutAge)){

      sourceAgeAtCut = FidToGrid.getFieldAsInt(colText, this.iColCutAge);

      if (sourceAgeAtCut == targetCutAge && sourceCoverText.equals(targetSourceText)) {

        // Example: startYear 2000, age 50, cut age 80 gives 2030.
        firstCutYear = startYear + (sourceAgeAtCut - sourceAge);

        //First cut is no earlier than the start year.
        if (firstCutYear > startYear){
          baseYear = firstCutYear;
        }
        else{
          baseYear = startYear;
        }

        //Produce all cut records.
        for (int year = baseYear; targetCutAge > 0 && year <= endYear; year = year + targetCutAge) {
          if (scheduleText.length() != 0){
            scheduleText.append(SEPARATOR);
          }
            scheduleText.append(year + SEPARATOR + cutJday);
        }

      }

    }

    return scheduleText.toString();
  }

}
