package gov.zenleza.jpdem;

/**
 * This class models the VBA Module "sfacc.md4" created from an Excel/VBA spreadsheet. 
 * A single flow direction has been previously calculated on a grid of cells with dimensions ncol, nrow.  
 * For each cell, determine the accumulated area that flows through the cell.
 *
 */
public class sfaccPdem2 {
    
	public static final String SHORT_DESCRIPTION_TEXT = "Standard Flow Accumulator";
	public static final String HTML_DESCRIPTION_TEXT = "<html>This is a direct port of Alex Doe's flow accumulation Processing code.<br>It is JPDEM's current reference standard for flow accumulation.<br></html>";
    
	/**
	 * Takes grid pointer and counts number of cells which drain into current cell
	 * for each pixel calculates number of cells draining to it includes current cell flow into self and neighbors
	 * flowing into another cell
	 * 
	 */
	public static void doSfacc(PdemState pds) {
		final int cellCount = pds.getCellCount();
		final int NOT_PROCESSED = -1;
		final int PROCESSED = 1;
		int[] tmpFacc = new int[cellCount];
	    
		for (int iCell=0; iCell<cellCount; ++iCell) {
			// -1 marks every cell not processed, and every cell starts with an area of 1, its own
			// cell.
			tmpFacc[iCell]=NOT_PROCESSED;
			pds.setFaccAt(iCell, 1);
		}//for(iCell
		// Each pass can finish only cells whose upslope neighbors are all done, so at most
		// cellCount passes are needed; the loop stops early once a pass leaves no domain cell
		// unprocessed.
		for (int i=0; i<cellCount; i+=1){
			int allCount = 0;  //counts how many cells left to process
			for (int iCell=0; iCell<cellCount; ++iCell) {
				int fc1=0;  //counts number of neighbor cells
				int fc2=0;  //counts number of processed neighbor cells
				if(pds.getDmAt(iCell)==1){            //if not ocean
					if(tmpFacc[iCell]==NOT_PROCESSED){             //if not already processed
						for (int k=1; k<=8; ++k) {    //for each neighbor cell
							int iAdjacent = pds.getAdjacentCellIndex(iCell, k);
							// Upslope is judged by elevation here, but the sum below uses flow
							// direction, so a higher neighbor draining elsewhere still has to be
							// processed first yet adds nothing.
							if(pds.getDemAt(iAdjacent)>pds.getDemAt(iCell) && pds.getDmAt(iAdjacent)==1){ //if neighbor sends flow here
								fc1++;
								if(tmpFacc[iAdjacent]==PROCESSED){  //if neighbor cell has been processed
									fc2++;
								}//if(tmpFacc
							}//if(dem[
						}//for(int k
						if(fc1==0) {     //no neighbors
							pds.setFaccAt(iCell, 1);
							tmpFacc[iCell]=PROCESSED;
						} else if(fc1>0 && fc1==fc2) { //all neighbors processed
							for (int k=1; k<=8; ++k) {    //for each neighbor cell
								int iAdjacent=pds.getAdjacentCellIndex(iCell, k);
								int dir=pds.getFdirAt(iAdjacent);
								// A neighbor at direction k points back here when its direction is
								// opposite, which is k plus or minus 4; for example, k=2 matches
								// fdir 6.
								if(dir>0 && (dir==k-4 || dir==k+4)) { //if neighbor sends flow to cell
									if(tmpFacc[iAdjacent]==PROCESSED){         //neighbor processed
										pds.setFaccAt(iCell, pds.getFaccAt(iCell)+pds.getFaccAt(iAdjacent)); //adds the flow from that neighbor
									}//if(tmpFacc
									
								}//if(fdir[
							}//for(int k
							tmpFacc[iCell]=PROCESSED;
						}//if(fc1
					}//if(tmpFacc
					// Cells still unprocessed after this step keep the outer loop running.
					if(tmpFacc[iCell]==NOT_PROCESSED){
						allCount++; 
					}//if(tmpFacc
					
				}//if(dm[
			}//for(iCell
			if(allCount==0) {
				break; 
			}//if(allCount
		}//for(i
		pds.refreshMinMaxLogFacc();
		return;
	}//doSfacc

}//class
