package gov.zenleza.jpdem;

import gov.zenleza.velmautils.GridUtils;

/**
 * This class models the VBA Module "sfdPdem2". This module computes the flow 
 * direction based on the largest gradient, using the PDEM state container 
 * (Dem,Dm,Flat,Fdir,Fid,Fout).
 *
 */
public class sfdPdem2 {
	/**
	 * determines the flow direction and finds the flats for a single cell. Input
	 * dem, dm; Output flat, fdir
	 */
	public static int doSingleFlowDirection(PdemState pds) {
		 // -1 for time never equals timeTrace 0, so no cell is ever traced.
		 return doSingleFlowDirection(pds, -1, 0,-1);
		
	}
//used for monitoring flow direction: when time equals timeTrace, the cell
//cellTrace is traced to standard output

	public static int doSingleFlowDirection(PdemState pds, int time, int timeTrace, int cellTrace) {
		int tfcn=0;
		for (int iCell=0; iCell<pds.getCellCount(); ++iCell) {
			pds.setFdirAt(iCell, -1);
			boolean echo = (time==timeTrace && iCell==cellTrace);
			if (echo) {
				System.out.println("dem["+iCell+"]="+pds.getDemAt(iCell));
			}//if(echo
			// Cells outside the domain (dm 0) get direction 0 and are not flat; domain cells start
			// as flat with no direction until a downhill neighbor is found.
			if(pds.getDmAt(iCell)==0) {
				pds.setFdirAt(iCell, 0);
				pds.setFlatAt(iCell, 0);
			} else {
				pds.setFdirAt(iCell, -1);
				pds.setFlatAt(iCell, 1);
			}//if(dm
//			for each cell, check in each direction
			double maxSlope = -(Double.MAX_VALUE);
			int maxFlowDirection=-1;
			if(pds.getDmAt(iCell)==1){
				for (int k=1; k<=8; ++k) {
					int iAdjacent = pds.getAdjacentCellIndex(iCell, k);
					// Elevation drop divided by the step distance for direction k, so diagonal
					// neighbors are weighted by their longer distance.
					double slope = (pds.getDemAt(iCell)- pds.getDemAt(iAdjacent))/pds.dd(k);
//					find max slope
					if(slope> maxSlope) {
						maxSlope = slope;
						maxFlowDirection=k;
					}//if(slope
					if (echo) {
						System.out.print("k="+k);
						System.out.print(" dem["+iAdjacent+"]="+pds.getDemAt(iAdjacent));
						System.out.print(" slope="+slope);
						System.out.print(" maxSlope="+maxSlope);
						System.out.print(" maxFlowDirection="+maxFlowDirection);
						System.out.println();
					}//if(echo
				}//for(k
				// Only a strictly positive drop sets a direction; level or higher surroundings
				// leave the cell flat (-1) and add to the returned flat count.
				if(maxSlope>0) {
					pds.setFdirAt(iCell, maxFlowDirection);
					pds.setFlatAt(iCell, 0);
					if (echo) {
						System.out.print("NOT FLAT! "+iCell);
						System.out.print(" maxSlope="+maxSlope);
						System.out.print(" fdir="+pds.getFdirAt(iCell));
						System.out.print(" flat="+pds.getFlatAt(iCell));
						System.out.println();
					}//if(echo
				} else {
					pds.setFlatAt(iCell, -1);
					pds.setFdirAt(iCell, -1);
					++tfcn;
					if (echo) {
						System.out.print("FLAT ADDED! "+iCell);
						System.out.print(" maxSlope="+maxSlope);
						System.out.print(" fdir="+pds.getFdirAt(iCell));
						System.out.print(" flat="+pds.getFlatAt(iCell));
						System.out.println();
					} //if(echo
				}//if(maxSloping
			}//if(dm[
		}//for (iCell

		// Fout is recomputed from the new directions before returning.
		setFoutGrid(pds);
		return tfcn;
	}//doSingleFlowDirection


//	accounts for flows through oceans, starting far from ocean
	public static void setFoutGrid(PdemState pds) {
		final int cellCount = pds.getCellCount();
		for (int iCell=0; iCell<cellCount; ++iCell) {  //for each cell
			if(pds.getFoutAt(iCell)==0) {                 //if cell not outlet yet
				int iCurrentCell = iCell;              //this cells index
				// Walking at most cellCount steps bounds the trace even if the directions form a
				// cycle.
				for (int jCell=0; jCell<cellCount; ++jCell) {               //follow flow paths for length of net
					if (pds.getFoutAt(iCurrentCell) == 1) {          //if flow path at some point delivers into outlet
						pds.setFoutAt(iCell, 1);     //so this cell is outlet as well
						break;
					}//if(fout
					// A direction of 0 or less means an out-of-domain or flat cell, so the path
					// ends without reaching an outlet.
					if(pds.getFdirAt(iCurrentCell)<=0) {               //if no flow or edge
						break;
					}//if(fdir
					int iAdjacent=pds.getAdjacentCellIndex(iCurrentCell, pds.getFdirAt(iCurrentCell));  //find index of downslope cell
					   // Stops the walk when the downslope cell has a fid of 0 or less.
					   if(pds.getFidAt(iAdjacent)<=0) {                                                 //if this is not in domain or ocean
					      break;
					   }//if(ws[
					   if (pds.getFoutAt(iAdjacent) == 1) {                                            //downslope neighbor is outlet
					      // Both the cell reached and the starting cell are marked, so later walks
					      // that pass through them stop sooner.
					      pds.setFoutAt(iCurrentCell, 1);                                                 //make current cell outlet
					      pds.setFoutAt(iCell, 1);                                                       //this cell is outlet
						  break;
					   }//if(fout
					   iCurrentCell = iAdjacent;                                          //advance one cell on s sfd
				}//for(jCell
			}//if(fout
		}//for(iCell
	}



	/**
	 * Same trace as setFoutGrid using column and row offsets; it stops when the next cell has no
	 * direction rather than when its fid is 0 or less.
	 */
	public static void legacy_setFoutGrid(PdemState pds) {
		final int cellCount = pds.getCellCount();
		final int ncol = pds.getColCount();
		for (int i=0; i<cellCount; ++i) {
			if(pds.getFoutAt(i)==0) {
				// Row and column from a row-major index; for example, with ncol 10, index 23 gives
				// row 2, column 3.
				int y1 = i/ncol;
				int x1 = i-y1*ncol;
				for (int j=0; j<cellCount; ++j) {
					if (pds.getFoutAt(y1*ncol+x1) == 1) {
						pds.setFoutAt(i, 1);
						break;
					}//if(f
					if(pds.getFdirAt(y1*ncol+x1)<=0) {
						break;
					}//if(fdir
					int x2=x1+GridUtils.tx(pds.getFdirAt(y1*ncol+x1));
					int y2=y1+GridUtils.ty(pds.getFdirAt(y1*ncol+x1));
					if(pds.getFdirAt(y2*ncol+x2)<=0) {
						break;
					}//if(fdir
					if (pds.getFoutAt(y2*ncol+x2) == 1) {
						pds.setFoutAt(i, 1);
						pds.setFoutAt(y1*ncol+x1, 1);
						break;
					}//if(fout
					x1=x2;
					y1=y2;
				}//for(j
			}//if(fout
		}//for(i
	}//legacy_setFoutGrid
	
						
}//sfdPdem2
