package gov.zenleza.jpdem;

import gov.zenleza.velmautils.GridUtils;
import gov.zenleza.velmautils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ProcessDemAlternate {

    public static final String SHORT_DESCRIPTION_TEXT =
	"Alternate Flat-Processor";
    public static final String HTML_DESCRIPTION_TEXT =
	"<html>" +
	"The Alternate DEM flat-processor is a less-direct port of Jordan Ellis's improved code.<br>" +
	"It reduces the global data state requirements and may show nominal runtime speed improvement.<br>" +
	"For data that really matters, run both this and the standard then cross-check the results.<br>" +
	"They should be quite close, although some differences may occur due to floating-point ops differences." +
	"</html>";

    /**
     Maximum top processing loop iterations.  
     Used to force termination of the main algorithm loop in the doProcessDem method.
    */
    public static final int MAX_PROCESS_ITERATIONS = 100000;


    /**
     Top-level algorithm for analyzing digital elevation data 
     and producing a "flat-reduced" DEM from it.

     Group the flat pixels (flat level cells) into groups.
     Fill each group, then repeatedly find, group and fill the remaining
     flat pixels until none remain or the iteration limit is reached.

     @param pds provides the digital elevation data input/output object.
     */
    public static void doProcessDem(PdemState pds) throws Exception {
        // Starts at the cell count so the first pass always sets minflat to the flat count.
        int     minflat = pds.getCellCount();   // previous value of tfcn
        int     time = 0;	                    // termination loop iteration count
        int     lcn = 0, fsc = 0, fsc2 = 0, minflat2 = 0;
		
		// Pre-process pass ...
        System.out.print("doProcessDem: pass #" + time);

        // 1. Find the initial flat pixels.
        List<Integer> flatPixels = findFlatPixels(pds);
        int tfcn = flatPixels.size();
        System.out.print(" remaining flat pixels: " + flatPixels.size());

        // 2. Group the initial flat pixels.
        List<List<Integer>> groups = doGroup(pds, flatPixels);
        System.out.print(" remaining groups: " + groups.size());
        System.out.println();

        // 3. Fill the groups.
        for (List<Integer> aGroup : groups) {
            fillGroup(pds, aGroup);
        }
	   
	


		// Main Processing Loop ...
		while (tfcn != 0 && groups.size() > 0 && time < MAX_PROCESS_ITERATIONS) {                 

		    // minflat tracks the lowest flat-pixel count seen so far. fsc counts passes spent at
		    // that minimum and is reset whenever a new low is reached.
		    if(tfcn < minflat) {
			minflat = tfcn;
			fsc = 0;
		    }

                    if(minflat==tfcn) {
                        fsc=fsc+1;
                    }
        
                    // lcn counts consecutive passes in which neither minflat nor fsc changed, i.e.
                    // the flat count sits above its minimum. It triggers flattening at 400.
                    if(minflat==minflat2 && fsc==fsc2) {
			lcn=lcn+1;
		    } else {
			lcn = 0;
			}
                    System.out.print("doProcessDem:");
                    System.out.print(" time=" + time);
                    System.out.print(" tfcn=" + tfcn);
                    System.out.print(" minflat=" + minflat);
		    System.out.print(" fsc=" + fsc);
		    System.out.print(" lcn=" + lcn);
                    System.out.print(" ng="+groups.size());
		    System.out.println();
		   
  
                    minflat2=minflat;
                    fsc2=fsc;

               

          
		    // 4. Find the flat pixels.
		    flatPixels = findFlatPixels(pds);
		    tfcn = flatPixels.size();



		    // 5. Group the flat pixels.
		    groups = doGroup(pds, flatPixels);

                 

		    // 7. Do fill sink.
                    if(groups.size()==0 || tfcn==0) {
			// No groups found.
                    	return;
		    }

                    for(List<Integer> aGroup:groups) {
			doFillSink(pds,aGroup);
		    }

		    // 8. Flatten the filled groups.
		    if((tfcn == minflat && fsc == 200) || lcn==400) {
			// Find the flat pixels.
			flatPixels = findFlatPixels(pds);
			tfcn = flatPixels.size();

			// Group the flat pixels.
			groups = doGroup(pds, flatPixels);

			// Flatten groups.
			for(List<Integer> aGroup:groups) {
			    flattenGroup(pds,aGroup);
			}
		    }

		    // 11. Use new_flowout5 subroutine.
		    if(tfcn == minflat && fsc == 300) {
			// Find the flat pixels.
			flatPixels = findFlatPixels(pds);
			tfcn = flatPixels.size();

			// Group the flat pixels.
			groups = doGroup(pds, flatPixels);

			new_flowout5(pds,groups.size());
		    }

                    // Increment the counter.
                    ++time;

		}
    }


    /**
     Find flat pixels.

     For every cell we estimate the flow of water down from the cell given the eight neighbors
     and the cell DEM value data.  If there is no possible gradient (<=0) from the cell
     to any neighbor then the cell is considered "flat" and has the same elevation as the current cell
     (typically the current cell is within a low-angle slope, plane, sink, or peak).

     @param pds software state for the digital elevation data input/output object.
     */
    public static List<Integer> findFlatPixels(PdemState pds) {
        return findFlatPixels(pds,-1,0,-1);
    }


    /**
     Find flat pixels.

     For every cell we estimate the flow of water down from the cell given the eight neighbors
     and the cell DEM value data.  If there is no possible gradient (<=0) from the cell
     to any neighbor then the cell is considered "flat" and has the same elevation as the current cell
     (typically the current cell is within a low-angle slope, plane, sink, or peak).

     @param pds software state for the digital elevation data input/output object.
     */
    public static List<Integer> findFlatPixels(PdemState pds, int passCounter, int passTrace, int cellTrace) {
	List<Integer> flatPixels = new ArrayList<Integer>();

        int ncol = pds.getColCount(); 
	int nrow = pds.getRowCount();

	// Check each cell in every aspect to find flat pixels.
	for(int yCell=0; yCell<nrow; yCell++) {
            for(int xCell=0; xCell<ncol; xCell++) {
                // index of current cell
                int iCell = yCell * ncol + xCell;

		boolean echo = (passCounter == passTrace && iCell == cellTrace);	
		if(echo) {
		    System.out.println("dem[" + iCell + "]=" + pds.getDemAt(iCell));
		}
	 
                // only cells inside the model domain are checked
                if(pds.getDmAt(iCell) > 0) {
                // Starting from the most negative double means any neighbour sets
                // maxFlowDirection. Only a strictly positive best slope marks the cell as not
                // flat.
                double maxSlope = -Double.MAX_VALUE;
                int maxFlowDirection = -1;

                // check the downward slope from this cell in all 8 directions
                for(int k=1; k<=8; k++) {

                    // coordinate for adjacent cell in direction k
                    int xAdjacent = xCell + GridUtils.tx(k);
                    int yAdjacent = yCell + GridUtils.ty(k);

                    // index of adjacent cell in this direction
                    int iAdjacent = yAdjacent * pds.getColCount() + xAdjacent;

                    // gradient ("slope") from current cell into adjacent cell in this direction
                    double slope = (pds.getDemAt(iCell)-pds.getDemAt(iAdjacent)) / pds.dd(k);

		    // update the maximum flow direction
		    if(slope>maxSlope) {
			maxSlope = slope;
			maxFlowDirection = k;
		    }

		    if(echo) {
			System.out.print("k="+k);
			System.out.print(" dem[" + iAdjacent + "]=" + pds.getDemAt(iAdjacent));
			System.out.print(" slope="+slope);	
			System.out.print(" maxSlope="+maxSlope);	
			System.out.print(" maxFlowDirection="+maxFlowDirection);
			System.out.println();
		    }
                }

                if(maxSlope > 0.) {
                    // There is some slope so this is not a flat pixel.
                    pds.setFdirAt(iCell,maxFlowDirection);
                    pds.setFlatAt(iCell,0);
		    if(echo) {
			System.out.print("NOT FLAT! "+iCell);
			System.out.print(" maxSlope="+maxSlope);	
			System.out.print(" fdir="+pds.getFdirAt(iCell));	
			System.out.print(" flat="+pds.getFlatAt(iCell));	
			System.out.println();
		    }
                }
                else {
                    // There is no slope so this is a flat pixel.
                    // Add this cell to the flatPixels list.
                    flatPixels.add(iCell);

                    // Set its flow direction and flat.
                    pds.setFdirAt(iCell,-1);
                    pds.setFlatAt(iCell,-1);
		    if(echo) {
			System.out.print("FLAT ADDED! "+iCell);
			System.out.print(" maxSlope="+maxSlope);	
			System.out.print(" fdir="+pds.getFdirAt(iCell));	
			System.out.print(" flat="+pds.getFlatAt(iCell));	
			System.out.println();
		    }
                }
            } else {
		// Cells outside the domain get direction 0 and are never flat, so downstream walks stop
		// there.
		pds.setFdirAt(iCell,0);
                pds.setFlatAt(iCell,0);
		}
		}
        }
        return flatPixels;
    }


    /**
     Group flat pixels found into level pixel clusters.
     
     @param pds software state object for the digital elevation data input/output object.
     @param flatPixels list of flat cell index values.
     
     @return a return object containing a list of lists of integer cell indices corresponding to each found group
     */
    public static List<List<Integer>> doGroup(PdemState pds, List<Integer> flatPixels) {
        int ncol = pds.getColCount();
        
        List<List<Integer>> groups = new ArrayList<List<Integer>>();
        int groupId;
        int iFlat;
        List<Integer> group;

        groupId = 1;
        // Breadth-first flood fill over 8-connected flat cells. It consumes flatPixels, so the
        // caller's list is empty afterwards. Each contains/remove call scans the list, making this
        // quadratic in the flat count.
        while (!flatPixels.isEmpty()) {

            // Create a new group.
            group = new ArrayList<Integer>();
            groups.add(group);

            // Make a queue to walk the flat pixels.
            Queue<Integer> groupQueue = new LinkedList<Integer>();

            // Add one flat pixel to start the queue.
            iFlat = flatPixels.remove(0);
            groupQueue.add(iFlat);

            // While the queue is not empty, check neighbors and add to group.
            while (!groupQueue.isEmpty()) {
                // Remove the first item from the queue.
                Integer iFirst = groupQueue.remove();

                // Add it to the group.
                group.add(iFirst);
                // Group ids start at 1 and increase in discovery order; they are rewritten on
                // every grouping pass.
                pds.setGidAt(iFirst, groupId);
 
                // Check all neighbors.
                final int y = iFirst / pds.getColCount();
                final int x = iFirst - (y*pds.getColCount());
                for(int k=1; k<=8; k++) {
                    // Coordinate for adjacent cell in direction k.
                    final int xAdjacent = x + GridUtils.tx(k);
                    final int yAdjacent = y + GridUtils.ty(k);

                    // Index of adjacent cell in this direction.
                    final Integer adjacentId = new Integer(yAdjacent * ncol + xAdjacent);

                    // Check to see if this neighbor is a flat pixel.
                    if(flatPixels.contains(adjacentId)) {
                        // Add it to the queue.
                        groupQueue.add(adjacentId);
			 
                        // Remove it from the unchecked list.
                        flatPixels.remove(adjacentId);
                    }
                }
            }

            ++groupId;
        }

        return groups;
    }



    /**
     Fill a group of level pixels.
     <br> Find the lowest elevation among the cells bordering the group, then set all 
     the elevations in the group to that value.
     
     @param pds software state object for the digital elevation data input/output object.
     @param group a flat-level cell group.
    */
    public static void fillGroup(PdemState pds, List<Integer> group) {
        // ncol value to use in index calculations
        int ncol = pds.getColCount();

        // Find the first cells that are not in the group (the boundary).
        List<Integer> boundary = new ArrayList<Integer>();
        // An empty group leaves this at Double.MAX_VALUE, but the fill loop then writes nothing.
        double boundaryMinElevation = Double.MAX_VALUE;

        for(Integer item : group) {
            int iFlat = item;

            // Coordinate for flat pixel.
            int yFlat = iFlat / ncol;
            int xFlat = iFlat - yFlat*ncol;

            // Check neighbors.
            for(int k=1; k<=8; k++) {
                // Coordinate for adjacent cell in direction k.
                int xAdjacent = xFlat + GridUtils.tx(k);
                int yAdjacent = yFlat + GridUtils.ty(k);

                // Index of adjacent cell in this direction.
                int iAdjacent = yAdjacent * ncol + xAdjacent;
					
		// When this cell is outside of group, its index is added to the boundary vector
		if(!group.contains(iAdjacent) && !boundary.contains(iAdjacent)) {
		    // Add this cell to the boundary.
		    boundary.add(iAdjacent);

		    // Record the elevation as a possible outlet.
		    if(pds.getDemAt(iAdjacent)<boundaryMinElevation) {
			boundaryMinElevation = pds.getDemAt(iAdjacent);
		    }
		}
            }
        }

        // Use the lowest boundary elevation to fill the group.
        for(Integer item : group) {
		int iFlat = item;
		// Every cell takes the lowest neighbouring elevation, which raises a sink to its spill
		// level or lowers a peak plateau.
		pds.setDemAt(iFlat,boundaryMinElevation);        	
        }
  
    }



    /**
     Do fill sink.

     Do fill the group
     
     @param pds software state object for the digital elevation data input/output object.
     @param group a flat-level cell group.
    */
    public static void doFillSink(PdemState pds, List<Integer> group) {
        doFillSink(pds, group, -1, 0, -1);
    }


   /**
     Do fill sink.

     Do fill the group
     
     @param pds software state object for the digital elevation data input/output object.
     @param group a flat-level cell group.
    */
    public static void doFillSink(PdemState pds, List<Integer> group, int passCounter, int tracePass, int traceCell) {
        // ncol value to use in index calculations
        int ncol = pds.getColCount();

        // Find the first cells that are not in the group (the boundary).
        List<Integer> boundary = new ArrayList<Integer>();
        double boundaryMinElevation = Double.MAX_VALUE;
        double boundaryMaxElevation = -Double.MAX_VALUE;
		
        for(Integer item : group) {
            int iFlat = item;

            // Coordinate for flat pixel.
            int yFlat = iFlat / ncol;
            int xFlat = iFlat - yFlat*ncol;

            // Check neighbors.
            for(int k=1; k<=8; k++) {
                // Coordinate for adjacent cell in direction k.
                int xAdjacent = xFlat + GridUtils.tx(k);
                int yAdjacent = yFlat + GridUtils.ty(k);

                // Index of adjacent cell in this direction.
                int iAdjacent = yAdjacent * ncol + xAdjacent;


		// When this cell is outside of group, its index is added to the boundary vector
		if(!group.contains(iAdjacent) && !boundary.contains(iAdjacent)) {
		    // Add this cell to the boundary.
		    boundary.add(iAdjacent);

		    // Record the elevation as a possible outlet.
		    if(pds.getDemAt(iAdjacent)<boundaryMinElevation) {
			boundaryMinElevation = pds.getDemAt(iAdjacent);
		    }

		    if(pds.getDemAt(iAdjacent)>boundaryMaxElevation) {
			boundaryMaxElevation = pds.getDemAt(iAdjacent);
		    }
		}
            }
        }
 
        // A boundary all at one elevation has no lower outlet to interpolate toward. Boundary
        // cells are instead nudged 10% toward their downstream neighbour, e.g. 100 with a
        // downstream value of 90 gives 99.
        if (boundaryMinElevation == boundaryMaxElevation) {
	 	// For each cell on the boundary of the flat cell group:
		// -Find the flow direction of this cell.
		// -set the new elevation = 90% * own elevation + 10% * elevation of the neighbor in the flow direction.
    		for(Integer item: boundary) {
			int iBoundary = item;
  
			// gIndex
	    		int yBoundary = iBoundary / ncol;
	    		int xBoundary = iBoundary - yBoundary*ncol;

			// flow direction
	    		int flowDirection = pds.getFdirAt(iBoundary);

			// Index of neighbor cell in direction of flow direction.
	    		int xAdjacent = xBoundary + GridUtils.tx(flowDirection);
	    		int yAdjacent = yBoundary + GridUtils.ty(flowDirection);
	    		int iAdjacent = yAdjacent * ncol + xAdjacent;

			// Little fill for easier downstream routing.
			pds.setDemAt(iBoundary,0.9*pds.getDemAt(iBoundary)+0.1*pds.getDemAt(iAdjacent));
		}
                                
		return;
        }
                             
        // Find the outlet and non outlet boundaries
        List<Integer> od= new ArrayList<Integer>();
        List<Integer> td= new ArrayList<Integer>();
        for(Integer item: boundary) {
		int iBoundary = item;
		if(pds.getDemAt(iBoundary)==boundaryMinElevation) {
	  		od.add(iBoundary);
		} else {
	  		td.add(iBoundary);
		}
        }

        // Interpolation needs at least one outlet (minimum) cell and one higher boundary cell.
        // Because min != max at this point, both lists are normally non-empty.
        if(od.size()>0 && td.size()>0) {
                lidem(pds,boundaryMinElevation,group,od,td, passCounter, tracePass, traceCell);
        }
    }



    /**
     Local interpolation of DEM.  
     
     @param pds software state object for the digital elevation data input/output object.
     @param boundaryMinElevation minimum elevation value
     @param group a flat-level cell group.
     @param od list of outlet cells containing minimum elevation in the group border
     @param td list of other non-outlet cells in the boundary
     */
    public static void lidem(
            PdemState pds, double boundaryMinElevation, List<Integer> group, List<Integer> od, List<Integer> td, 
            int passCounter, int tracePass, int traceCell) {
        // ncol value to use in index calculations
        int ncol = pds.getColCount();
	int nrow = pds.getRowCount();
        int sx, sy, gx, gy;

        // step length along the search vector
        float deltax = 0.1F;

        int flatPixelsUnchanged = 0;
		
        // arrays to hold coordinates along the search vector
        float[] fx = new float[nrow*ncol];
        float[] fy = new float[nrow*ncol];

        for(Integer item : group) {
  	    int iFlat = item;

            boolean echo = (passCounter == tracePass && iFlat == traceCell);	
	    if(echo) {
	        System.out.println("lidem: Group= "+ Utils.makeString(group));
	        System.out.println("lidem: od= "+Utils.makeString(od));
	        System.out.println("lidem: td= "+Utils.makeString(td));
	    }

  	    // Coordinate for flat pixel.
  	    int yFlat = iFlat / ncol;
  	    int xFlat = iFlat - yFlat*ncol;

  	    // Save the current DEM elevation of flat pixel
  	    double oldDemElevation = pds.getDemAt(iFlat);
			
  	    // Initialize:
	    //  distance to the nearest outlet boundary cell (m)
	    //  elevation of the nearest boundary cell (m)
	    //  minimum of the interpolated elevation
  	    double minds = Double.MAX_VALUE;
  	    double zzmin = Double.MAX_VALUE;
  	    double zzmax = -Double.MAX_VALUE;
    
  	    for(Integer outletItem: od) {
		int iOutlet = outletItem;
    	
    		// find the two points on opposite sides of this lower boundary elevation point
    		// (should be)
    	
    		// initialize
    		sx = -1; 
    		sy = -1;
    	
    		// Coordinate for element of outlet boundary.
    		int yOutlet = iOutlet / ncol;
    		int xOutlet = iOutlet - yOutlet*ncol;
    	
    		// parameters for finding track between cell and outlet boundary cell
		//   ds - distance
		//   angle - angle between them
    		float ds = (float)Math.sqrt((xFlat-xOutlet)*(xFlat-xOutlet)
    				     +(yFlat-yOutlet)*(yFlat-yOutlet));
    		float angle = (float)Math.atan2(yFlat-yOutlet,xFlat-xOutlet);
    	
    		// vector field of the tracked line from the flat cell to the outlet cell
    		int mm = (int)(ds/0.1);     //how many lines to divide into as distributed
    		// in x direction
    		if(ds-mm*0.1>=0.5) {
    			mm ++;
    		}
    	
    		// fx/fy are used from index 1 upward, so index 0 is never read. The arrays are
    		// enlarged when a track needs more entries than they hold.
    		if(mm >= fx.length) {
    			fx = new float[mm+1];
    			fy = new float[mm+1];
    		}
    		fx[1] = xOutlet;
    		fy[1] = yOutlet;
    	
    		// calculate the vector field of the tracked line
    		// (drop any part beyond the outlet boundary cell)   
    		int fmm = 0;   // number of line vectors inside the source
 		
 		for(int kk=2; kk<=mm; kk++) {
			if((xFlat-xOutlet)==0) {
				fx[kk] = fx[kk-1];
	    			fy[kk] = fy[kk-1] + deltax * (float)Math.sin(angle);
   			} else {
	    			fx[kk] = fx[kk-1] + deltax * (float)Math.cos(angle);
	    			fy[kk] = fy[kk-1] + deltax * (float)Math.sin(angle);
			}

	    		int bx = (int)fx[kk];
	    		int by = (int)fy[kk];
     
			// Rounds the track point to the nearest cell for non-negative coordinates; a
			// truncating cast alone would bias it toward the outlet.
			if(fx[kk]-bx >= 0.5) {
				bx++;
			}

			if(fy[kk]-by >= 0.5) {
				by++;
			}

			// trig parameters
			//
			// don't want to start as the outlet so exclude those values
			// but all other vectors are important as the maximum outlet angle
			// is used to get the outlet distance		
			float tmp = (float)Math.sqrt((bx-xOutlet)*(bx-xOutlet)+(by-yOutlet)*(by-yOutlet));

    			// If the outlet vector does not count the outlet
    			// Also when a track vector is not part of this group.
	    		if(tmp != 0 && !group.contains(by * ncol + bx)) {
				fmm++;
	    		}


			if(echo) {
				System.out.print("lidem:");
	  			System.out.print(" xFlat-XOut="+(xFlat-xOutlet));
				System.out.print(" kk="+kk);
				System.out.print(" fx="+fx[kk]);
                    		System.out.print(" fy="+fy[kk]);
				System.out.print(" tmp="+tmp);
				System.out.print(" fid["+(by*ncol+bx)+"]="+pds.getGidAt(by*ncol+bx));
				System.out.print(" fid["+(yFlat*ncol+xFlat)+"]="+pds.getGidAt(yFlat*ncol+xFlat));
				System.out.print(" fmm="+fmm);
				System.out.println();
			}
		}
            
		if(fmm==0) {
                	sy = yOutlet;
               		sx = xOutlet;

			float ds1 = (float)Math.sqrt((xFlat-sx)*(xFlat-sx)+(yFlat-sy)*(yFlat-sy));
	
			// For searching distance, selected the smallest ds1.
                        if(ds1 < minds) {
                        	minds = Math.sqrt((xFlat-sx)*(xFlat-sx)+(yFlat-sy)*(yFlat-sy));
			}

                        if(sx != -1 && sy != -1) {
                        	// For below boundaries points check the maximum distance.
        			float maxds = -1.0F;
        			for(Integer notOutletItem: td) {
					int iNotOutlet = notOutletItem;

                    			// Coordinate for non-outlet boundary points.
                    			int yy3 = iNotOutlet / ncol;
                    			int xx3 = iNotOutlet - yy3*ncol;
                    			ds = (float)Math.sqrt((xx3-xFlat)*(xx3-xFlat)+(yy3-yFlat)*(yy3-yFlat));

                    			if(ds>maxds) {
                    				maxds = ds;
                    			}
        			}
	
        			if(maxds <= 0.) {
					String msg = "lidem: !!! ERROR !!! no maxds, wrong!";
					throw new RuntimeException(msg);		
        			}
				
        			// The second track reuses the angle from the last outlet and starts at the
        			// flat cell. It walks as far as the farthest non-outlet boundary cell, and the
        			// first td cell it hits becomes the upper interpolation end.
        			mm = (int)(maxds/0.1);
        			if(maxds-mm*0.1>=0.5) {
            				mm = mm + 1;
        			}

        			if(mm >= fx.length) {
        				fx = new float[mm+1];
        				fy = new float[mm+1];
        			}
        			fx[1] = xFlat;
        			fy[1] = yFlat;
	
        			gx = -1; 
				gy = -1;

        			for(int kk=2; kk<=mm; kk++) {
					if((xFlat-sx)==0) {
						fx[kk] = fx[kk-1];
			    			fy[kk] = fy[kk-1] + deltax * (float)Math.sin(angle);
					} else {
			    			fx[kk] = fx[kk-1] + deltax * (float)Math.cos(angle);
			    			fy[kk] = fy[kk-1] + deltax * (float)Math.sin(angle);
					}

			    		int bx = (int)fx[kk];
			    		int by = (int)fy[kk];
	
					if(fx[kk]-bx >= 0.5) {
						bx++;
					}

			                if(fy[kk]-by >= 0.5) {
			                        by++;
					}

					if(gx == -1 && gy == -1) {
						for(int iNotOutlet: td) {
		                    			if((by*ncol)+bx == iNotOutlet) {
								gx = bx; 
								gy = by;
							 }
						}
                       			}

        			}
	
        			if(gx == -1 && gy == -1) {
            				System.out.print("lidem: !!! WARNING !!! No outlet found for iFlat=" + iFlat);
					System.out.print(" dem[" + iFlat + "]");
					System.out.print(String.format(" was=%1$f",pds.getDemAt(iFlat)));
					System.out.print(String.format(" now=%1$f",boundaryMinElevation));
					System.out.print("(set to boundaryMinElevation)");
					System.out.println();
					// Use the min boundary elevation.
					pds.setDemAt(iFlat,boundaryMinElevation);
					
           			} else {
                			// do the linear interpolation from the outlet to the nearest non-outlet boundary point
                			ds1 = (float)Math.sqrt((xFlat-sx)*(xFlat-sx)+(yFlat-sy)*(yFlat-sy));
                			float ds2 = (float)Math.sqrt((xFlat-gx)*(xFlat-gx)+(yFlat-gy)*(yFlat-gy));
	
                    			// Inverse-distance linear interpolation. Example: outlet at 10
                    			// with ds1=1 and upper cell at 20 with ds2=3 gives
                    			// (10*3+20*1)/4=12.5, nearer the closer end.
                    			double ztmp=(pds.getDemAt(sy*ncol+sx)*ds2+pds.getDemAt(gy*ncol+gx)*ds1)/(ds1+ds2);

					if(ztmp<zzmin) {
 		   				zzmin=ztmp;
					}
				
					if(ztmp>zzmax) {
	    					zzmax=ztmp;
					}
            			}
        		}
                    	
		}
	}			
		
	// Takes the lowest interpolated value over all usable outlets. If no outlet gave one, the cell
	// keeps its elevation, unless the warning branch already set it to the boundary minimum.
	if(zzmin!=Double.MAX_VALUE) {
		pds.setDemAt(iFlat,zzmin);
	}

       
        if(pds.getDemAt(iFlat)==oldDemElevation){
            	flatPixelsUnchanged++;
        }
		
    }
					
    // If no cell of the group changed, set each outlet cell to the average of its elevation
    // and the elevation of the cell it flows into.
    if(flatPixelsUnchanged==group.size()){
        for(Integer item: od) {
		int iOutlet = item;

                // Flow direction from the outlet cell.
                int yOutlet = iOutlet / ncol;
		int xOutlet = iOutlet - yOutlet*ncol;
		
                int flowDirection = pds.getFdirAt(iOutlet);

                // Coordinate for flow direction cell.
                int xFlow = xOutlet + GridUtils.tx(flowDirection);
                int yFlow = yOutlet + GridUtils.ty(flowDirection);

                // Index within grid of flow cells.
                int iFlow = yFlow * ncol + xFlow;     
		
                // Adjust the outlet dem to the average value.
                pds.setDemAt(iOutlet,(pds.getDemAt(iOutlet)+pds.getDemAt(iFlow))/2);
        }
    }   
	
    return;
    }


    /**
     Flatten group.

     @param pds provides the digital elevation data input/output object.
     @param group a flat-level group.
     */
    public static boolean flattenGroup(PdemState pds, List<Integer> group) {
        boolean result = true;

        // ncol value to use in index calculations
        int ncol = pds.getColCount();

        // Find the maximum elevation among the flat zones.
        double groupMaxElevation = -Double.MAX_VALUE;

        System.out.println("flattenGroup: group.size=" + group.size());
        System.out.print("flattenGroup: group members:");

        for (Integer item : group) {
            int iFlat = item;
            if (pds.getDemAt(iFlat) > groupMaxElevation) {
                groupMaxElevation = pds.getDemAt(iFlat);
            }
            System.out.print(" " + pds.getCellCoordinatesText(iFlat));
        }
        System.out.println();
        System.out.println(String.format("flattenGroup max elevation=%1$.8f", groupMaxElevation));

        // Find the cells immediately outside the flat cells and their maximum elevation.
        List<Integer> boundary = new ArrayList<Integer>();

        // The whole ring and group are raised to the highest boundary elevation, which makes the
        // area level at its rim height.
        double boundaryMaxElevation = -Double.MAX_VALUE;

        for (Integer item : group) {
            int iFlat = item;

            // Coordinates for flat pixel.
            int yFlat = iFlat / ncol;
            int xFlat = iFlat - yFlat*ncol;

            // Check neighbors.
            for(int k=1; k<=8; k++) {
                // Coordinates for adjacent cell in direction k.
                int xAdjacent = xFlat + GridUtils.tx(k);
                int yAdjacent = yFlat + GridUtils.ty(k);

                // Index of adjacent cell in this direction.
                int iAdjacent = yAdjacent * ncol + xAdjacent;

              
                // If the adjacent cell is not a flat pixel, it is a boundary.
                if(!group.contains(iAdjacent) && !boundary.contains(iAdjacent)) {
                   
                    // Add this cell to the boundary.
                    boundary.add(iAdjacent);

                    // Record the elevation as a possible maximum.
                    if(pds.getDemAt(iAdjacent) > boundaryMaxElevation) {
                        boundaryMaxElevation = pds.getDemAt(iAdjacent);
                    }
                }
             }

        }
        
        System.out.println("flattenGroup: boundary.size=" + boundary.size());
        System.out.print("flattenGroup: boundary members:");

        for (Integer item : boundary) {
            int iBoundary = item;
            System.out.print(" " + pds.getCellCoordinatesText(iBoundary));
        }
        System.out.println();
        System.out.println(String.format("flattenGroup: boundaryMaxElevation=%1$.8f",boundaryMaxElevation));

        // Elevate them to match the highest edge.
        for (Integer item : boundary) {
            int iBoundary = item;

            System.out.print("flattenGroup: changed boundary");
            System.out.print(" dem(" +pds.getCellCoordinatesText(iBoundary)+")");
            System.out.print(String.format(" from %1$.8f",pds.getDemAt(iBoundary)));

            // Adjust the elevation.
            pds.setDemAt(iBoundary,boundaryMaxElevation);

            System.out.print(String.format(" to %1$.8f",pds.getDemAt(iBoundary)));
            System.out.println();        
        }
	
        // Elevate the flat cells to match the highest edge.
        for (Integer item : group) {
            int iFlat = item;

            System.out.print("flattenGroup: changed group");
            System.out.print(" dem(" +pds.getCellCoordinatesText(iFlat)+")");
            System.out.print(String.format(" from %1$.8f",pds.getDemAt(iFlat)));

            // Adjust the elevation.
            pds.setDemAt(iFlat,boundaryMaxElevation);

            System.out.print(String.format(" to %1$.8f",pds.getDemAt(iFlat)));
            System.out.println();        
        }

        return result;
    }




    /**
    new_flowout5 function.

    @param pds provides the grid data input/output object and parameters.
    @param numberOfGroups number of flat groups (not used).
    */
    public static void new_flowout5(PdemState pds, int numberOfGroups) {
	// ncol and cell count values used in index calculations
	int ncol = pds.getColCount();
	int cellCount = pds.getCellCount();		

	int iFlat, iDown, iCell;

	// Two route Vectors:
	// (a) route from fill outlet to the reset DEM flat area (bb).
	List<Integer> bb;
	// (b) route from upslope of the reset flat area to a newly filled flat area (ff).
	List<Integer> ff;

	// for each cell in the domain
	for(iCell=0; iCell<cellCount; iCell++) {
	    // if the current cell is not filled (sink) then begin looking downstream
	    if(pds.getFoutAt(iCell)==0) {
		// coordinates of the current cell
		int yCell = iCell / ncol;
		int xCell = iCell - yCell*ncol;
				
		// starting at the current cell, follow the main flow direction until either
		// (a) a filled cell is found
		// (b) a cell with no positive flow direction is found
		for(int j=0; j<cellCount; j++) {
		    // if this is a filled cell then stop looking and record that we
		    // did find a fill outlet here
		    if(pds.getFoutAt(yCell*ncol+xCell)==1) {
			pds.setFoutAt(iCell,1);			
			break;
		    }

		    // if the flow direction is not positive (direction) then break out
		    if(pds.getFdirAt(yCell*ncol+xCell)<=0) {
					break;
				}
				
				// compute the downstream coordinates and index
				int xAdjacent = xCell + GridUtils.tx(pds.getFdirAt(yCell*ncol+xCell));
				int yAdjacent = yCell + GridUtils.ty(pds.getFdirAt(yCell*ncol+xCell));
				

				// if the flow direction of the downstream cell is not positive 
				// (direction) then break out
				if(pds.getFdirAt(yAdjacent*ncol+xAdjacent)<=0) {
					break;
				}

				if(pds.getFoutAt(yAdjacent*ncol+xAdjacent)==1) {
					// if this downstream cell is a filled (sink) cell then mark the 
					// current cell as a fill outlet as well then break out
					pds.setFoutAt(iCell,1);
					// Marks the last cell on the walked path as well as the starting cell, so
					// later starts that reach it stop sooner.
					pds.setFoutAt(yCell*ncol+xCell,1);
					break;

		  		} else {
					// else this downstream cell is not filled
					// move to this downstream cell (current cell)
					// and iterate again
					xCell = xAdjacent;
					yCell = yAdjacent;
		 		}
			}
  		}
	}

	// for each cell in the domain
	for(iFlat=0; iFlat<cellCount; iFlat++) {
    		// Works on the flat flags left by the latest findFlatPixels call, so it must run after
    		// that call.
    		if(pds.getFlatAt(iFlat)==-1) {
			// if this cell is a flat cell then gather list of cells which directly
       			// flow into this flat cell into the fo[] array
       			List<Integer> fo = new ArrayList<Integer>();

       			for(iCell=0; iCell<cellCount; iCell++) {
      			// for each cell in the domain
				if(pds.getFoutAt(iCell)==0 && pds.getDmAt(iCell)==1) {
				// if this cell is not on a filled sink and has acceptable model domain discretization
				// find all cells which directly drain into this flat-cell (route becomes == flat cell index)
					int iCurCell = iCell;
		
					// Bounds the downstream walk to cellCount steps. Because continue leaves
					// iCurCell unchanged, a cell with no positive direction repeats the same check
					// until the bound runs out.
					for(int m=0; m<cellCount; m++) {
						// the walk downstream is limited to cellCount steps
						int maxFlowDirection = pds.getFdirAt(iCurCell);

						// if the current cell has no positive flow direction or is out of
						// domain then there is nothing to follow from it
						if(maxFlowDirection<=0 || pds.getDmAt(iCurCell)!=1) {
				   			continue;
				   		}

					  	int yCurCell = iCurCell / ncol;
					  	int xCurCell = iCurCell - (yCurCell*ncol);
					
				  		// compute the downstream adjacent direction cell index
					  	int xAdjacent = xCurCell + GridUtils.tx(maxFlowDirection);
					  	int yAdjacent = yCurCell + GridUtils.ty(maxFlowDirection);
					  	int iAdjacent = yAdjacent*ncol + xAdjacent;
					
                                        // if this route terminates right at the iFlat then this 
					// cell belongs into the fo[] set (of upslope cells a - the currently identified iFlat)
				  	if(iAdjacent==iFlat) {
				  		fo.add(iCell);
					  	break;
				  	} 
					
                                        // quit if the downstream cell is flat, has already been filled (fout==1)
					// or is outside the model domain
					if(pds.getFlatAt(iAdjacent)==-1 || pds.getFoutAt(iAdjacent)==1 || pds.getDmAt(iAdjacent)==0) {
				  		break;
				  	} else {
						  iCurCell = iAdjacent;
				  	}
					}
				}
			}
                    
			System.out.println("flowout5: iFlat=(" + pds.getCellCoordinatesText(iFlat)+")");
			System.out.print("flowout5: fo.size=" + fo.size());
			for(int iFlow : fo) {
				System.out.print(" (" + pds.getCellCoordinatesText(iFlow) + ")");
			}
			System.out.println();

			//Check all FO if have connection with flattened area.
			//Fill in BO array with all flow-in cells which flow-in cell is a filled cell.
			if(fo.size()>0){
				List<Integer> bo = new ArrayList<Integer>();
				
				for(Integer foCell : fo) {
					// Test if (a neighbor cell) is a filled cell!
					// If it is, then add the test cell to the boundary list (BO array).
					int y2 = foCell / ncol;
					int x2 = foCell - y2*ncol;

					for(int k=1; k<=8; k++) {
						int x3 = x2 + GridUtils.tx(k);
						int y3 = y2 + GridUtils.ty(k);

						// index of neighbor cell in this direction
						int iAdjacent = y3 * ncol + x3;
						// A cell is placed in bo at most once, because the loop breaks on the
						// first filled neighbour.
						if(pds.getFoutAt(iAdjacent)==1) {
							// add the FO cell
							bo.add(foCell);
							break;
						}
					}
					
				}

				System.out.print("flowout5: bo.size=" + bo.size());
				for(int iFlow : bo) {
					System.out.print(" (" + pds.getCellCoordinatesText(iFlow) + ")");
				}
				System.out.println();

				// Do the following is Using the BO set has members:
				if(bo.size()>0) {
					// Select the smallest topo height as the starting point.		
					// For all FO array points, find the minimum cell to start.
					double bzmin=Double.MAX_VALUE;
					int px = -1;
					int py = -1;

					// find the point with the minimum elevation
					
					for(Integer boCell : bo) {
						if(pds.getDemAt(boCell)<bzmin){
							bzmin=pds.getDemAt(boCell);
							py = boCell / ncol;
							px = boCell - (py*ncol);
						}
					}

					// From this position, following the steepest path down to find where it join the flattened area (mainly).
					bb = new ArrayList<Integer>();

                                        // add this bo minimum point to the bb[] list route cells
					bb.add(py * ncol + px);

					// follow the min-starting-point cell steepest route to iFlat
					int y2 = py;
					int x2 = px;
					// The walk is bounded by cellCount steps so a flow-direction cycle cannot loop
					// forever; it ends early only on reaching iFlat.
					for(int k=0; k<cellCount; k++) {
						int minFlowDirection = pds.getFdirAt(y2*ncol+x2);

						int x3 = x2 + GridUtils.tx(minFlowDirection);
						int y3 = y2 + GridUtils.ty(minFlowDirection);
						
						// index of next point downstream
						int oi = y3*ncol + x3;

						// if the next point is iFlat then break out
						if(oi == iFlat) {
							break;
						} else {
							// add this index to the run list
							bb.add(oi);
							x2 = x3;
							y2 = y3;
						}
					}

					ff = new ArrayList<Integer>();

					// When several neighbours qualify, the last one in direction order 1..8 wins,
					// because ff keeps a single slot for its first entry.
					for(int k=1; k<=8; k++) {
						int x3 = px + GridUtils.tx(k);
						int y3 = py + GridUtils.ty(k);
					
						// index of neighbor cell in this direction
						int iAdjacent = y3*ncol + x3;
				
						if(pds.getFoutAt(iAdjacent)==1 && pds.getDmAt(iAdjacent)==1) {
							// if the neighbor cell is a filled sink AND has model domain then 
							// it becomes the first cell of the ff[] list (the last such neighbor wins)
							if(ff.size() == 0){
								ff.add(iAdjacent);
							} else {
								ff.set(0,iAdjacent);
							}
                                                }
					}

					// ff.get(0) throws if no neighbour of the lowest bo cell is both filled
					// (fout==1) and in domain (dm==1).
					y2 = ff.get(0) / ncol;
					x2 = ff.get(0) - (y2*ncol);

					// Stays at the sentinel only if the walk never finds a cell lower than iFlat;
					// this is checked below.
					double maxFlowElevation=-Double.MAX_VALUE;

					// follow the flow route from the first ff cell until a cell lower than iFlat is found
					for(iCell=0; iCell<cellCount; iCell++){
						// get downstream flow-direction index
						int maxFlowDirection=pds.getFdirAt(y2*ncol+x2);
						int x3 = x2 + GridUtils.tx(maxFlowDirection);
						int y3 = y2 + GridUtils.ty(maxFlowDirection);		

						int iAdjacent = y3*ncol + x3;

						// if the downstream cell has a terrain less than the
						// current iFlat cell we have found the maximum flow elevation then
						// abandon the search
						if(pds.getDemAt(iAdjacent)<pds.getDemAt(iFlat)) {
							maxFlowElevation = pds.getDemAt(iAdjacent);
							break;
						}

						ff.add(iAdjacent);

						// set x2,y2 to the cell that was just found
						x2 = x3;
						y2=y3;
					}

					// Reached only when the downstream walk used up cellCount steps without
					// finding a cell lower than iFlat.
					if(maxFlowElevation==-Double.MAX_VALUE) {
						String msg = "flowout5: ERROR !!! maxFlowElevation=" + maxFlowElevation;
						System.out.println(msg);
						throw new RuntimeException(msg);
					}

					// Shared denominator for both routes: the bb cells take steps 1..bb.size() and
					// the ff cells continue from bb.size()+1, so the whole path descends evenly
					// from the iFlat elevation toward maxFlowElevation without reaching it.
					// Example: bb.size=2, ff.size=3 gives tfp=6.0; with dem(iFlat)=10 and
					// maxFlowElevation=4 each step lowers by 1.
					double tfp = bb.size() + ff.size() + 1.0D;
					System.out.println(String.format("flowout5: tfp= %1$.8f", tfp));

					// Change the elevations along the bb route to iFlat
					System.out.println("bb.size=" + bb.size());
					for(int i = 0; i < bb.size(); ++i) {
                        			iDown = bb.get(i);
						System.out.print("flowout5: bb.get(" + i + ")");
                        			System.out.print(" changed dem(" + pds.getCellCoordinatesText(iDown)+")");
                        			System.out.print(String.format(" from %1$.8f", pds.getDemAt(iDown)));
                        			// Cells nearer the start of bb (small i) are lowered most: i=0
                        			// with bb.size=2, tfp=6 and a drop of 6 gives 10-2*6/6=8; the
                        			// last bb cell gets 9, closest to the iFlat elevation.
                        			double demVal = pds.getDemAt(iFlat) - ((bb.size() - i) 
							* (pds.getDemAt(iFlat) - maxFlowElevation) / tfp);
						pds.setDemAt(iDown, demVal);
						System.out.print(String.format("to %1$.8f",pds.getDemAt(iDown)));
                        			System.out.println();
                		}

				// Change the elevations along the ff route.
				System.out.println("ff.size=" + ff.size());
				for(int i = 0; i < ff.size(); ++i) {
                        		iDown = ff.get(i);
					System.out.print("flowout5: ff[" + i + "]");
                        		System.out.print(" changed dem(" + pds.getCellCoordinatesText(iDown)+")");
                        		System.out.print(String.format(" from %1$.8f", pds.getDemAt(iDown)));
                        		// The ff route picks up where bb ends, so ff[0] is lowered by
                        		// bb.size()+1 steps and each later ff cell by one more step,
                        		// keeping the elevation falling along the path.
                        		double demVal = pds.getDemAt(iFlat) -(bb.size() + i + 1) 
						* (pds.getDemAt(iFlat) - maxFlowElevation) / tfp;
                        		pds.setDemAt(iDown, demVal);
					System.out.print(String.format(" to %1$.8f", pds.getDemAt(iDown)));
					System.out.println();
                		}
			}
		   	}
	    }
        }
    }



    /**
     Print group information.

     @param prefix the text to prepend to the group output.
     @param pds the digital elevation data input/output object.
     @param groups a list of flat-level groups.
    */
    public static void printGroups(String prefix, PdemState pds, List<List<Integer>> groups) {
        System.out.println("GROUPS  groups.size=" + groups.size());
        for (List<Integer> aGroup : groups) {
            System.out.print(prefix + " group.size=" + aGroup.size());
            System.out.print(getGroupAsText(pds,aGroup));
            System.out.println();
        }
    }

    /**
     Generate a text list of coordinates for a group.
     
     @param pds the digital elevation data object with cell information.
     @param group a flat-level group.
     @return a text string of cell coordinates separted by white-space.
     */
    private static String getGroupAsText(PdemState pds, List<Integer> group) {
        final StringBuffer sb = new StringBuffer();
        for (Integer item : group) {
            int iFlat = item;
            sb.append(" " + pds.getCellCoordinatesText(iFlat));
        }
        return sb.toString();
    }
}
