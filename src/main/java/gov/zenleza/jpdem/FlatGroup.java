package gov.zenleza.jpdem;

import gov.zenleza.velmautils.GridUtils;
import gov.zenleza.velmautils.Pair;
import gov.zenleza.velmautils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

// This class represents a group of flat pixels in an elevation grid.


public class FlatGroup
{
    /**
     * Flat cells as row-major indices (y * column count + x); every method recovers x and y by
     * division, so all indices must come from the same grid width.
     */
    private List<Integer> _flatPixels;
    /**
     * All 8-neighbours of the flat cells that are not themselves flat, with no duplicates; rebuilt
     * on each SetBoundary call.
     */
    private List<Integer> _boundaryPixels;
    /**
     * The boundary cells whose elevation equals _minOutletElevation exactly; interpolation aims at
     * these.
     */
    private List<Integer> _outletPixels;
    private double _minOutletElevation;
    private double _maxOutletElevation;
    /**
     * Lowest boundary elevation above the running minimum at the time each cell was seen, so its
     * value depends on the order the boundary is visited.
     */
    private double _minNonOutletElevation;

    // comparator for sorting cells by elevation,
    // used in processing the pixels in the Fixup method
    
    ///////////////////////////////////////////////////////////////////////////
    // ElevationComparator class
    ///////////////////////////////////////////////////////////////////////////    
    class ElevationComparator implements Comparator<Integer>
    {
        private PdemState _pds;
        
        public ElevationComparator(PdemState pds)
        {
            _pds = pds;
        }
        
        public int compare(Integer cell1, Integer cell2)
        {
           
            if (_pds.getDemAt(cell1) < _pds.getDemAt(cell2))
                return -1;
            else if (_pds.getDemAt(cell1) > _pds.getDemAt(cell2))
                return 1;
            else
                return 0;
        }
        
        /**
         * Equality is identity only, so two comparators over the same state are not equal.
         */
        public boolean equals(Object o2)
        {
           
            if (this == o2)
                return true;
            else
                return false;
        }
    }

    // cell whose processing is traced to the console; -1 disables tracing
    private int targetCell = -1;
    
    public void SetFlatPixels(List<Integer> flatPixels) {
        _flatPixels = flatPixels;
    }
    public List<Integer> GetFlatPixels() {
        return _flatPixels;
    }
    
    /**
     * Does nothing for an empty group; otherwise computes the boundary, lifts the group to its
     * lowest outlet if below it, then interpolates unless every boundary cell has the same
     * elevation.
     */
    public void Process(PdemState pds) {

        if (_flatPixels.size() == 0)
            return;

        ////////////////////////////
        // trace output for a single target cell
        //
        boolean trapped;
        // Tracing is limited to a one-cell group holding targetCell, so larger groups never print
        // from this method.
        trapped = (_flatPixels.size() == 1) && (_flatPixels.get(0) == targetCell);
        if (trapped) {
            System.out.print("TOP Process:");
            System.out.print(String.format(" _minOutletElevation=%1$.4f", _minOutletElevation));
            System.out.print(String.format(" _maxOutletElevation=%1$.4f", _maxOutletElevation));
            System.out.println();
        } // if (trapped)
        //////////////////////////////////////////////////
        
        SetBoundary(pds);
    
        // minimum elevation could be outside the group, then we need to 
        // fill the group up to that elevation to fix the problem
        // if it is inside the group we will deal with it later.  
        if (pds.getDemAt(_flatPixels.get(0)) < _minOutletElevation) {
           for (int i = 0; i < _flatPixels.size(); i++) {
               pds.setDemAt( _flatPixels.get(i) , _minOutletElevation );
           }
        }

            // If no interpolation is possible, minimum elevation is equal to maximum elevation.
        if (_minOutletElevation == _maxOutletElevation)
        {
            
            
            for (int i = 0; i < _boundaryPixels.size(); i++)
            {
                int iBoundaryCell = _boundaryPixels.get(i);
                // Index to (x, y): with 100 columns, cell 2537 gives by = 25 and bx = 37.
                int by = iBoundaryCell / pds.getColCount();
                int bx = iBoundaryCell - by * pds.getColCount();
                
                if (trapped) {
                    System.out.println("i=" + i + " iBoundaryCell=" + iBoundaryCell + " bx=" + bx + " by=" + by);
                } // if (true)
                
                // Starting at -1 lets a level neighbour (slope 0) still be chosen, unlike the 0.0
                // start used in interpolate.
                double maxSlope = -1;
                int maxFlowAdjacentIndex = 0; // the flow direction of maximum slope
                
                for (int k = 1; k <= 8; k++)
                {
                    int x = bx + GridUtils.tx(k);
                    int y = by + GridUtils.ty(k);
                    int iAdjacent = y*pds.getColCount() + x;
                    
                    // Drop per unit distance; dd(k) is divided in so diagonal and straight
                    // neighbours are compared fairly.
                    double slope = ( pds.getDemAt(iBoundaryCell) - pds.getDemAt(iAdjacent) ) / pds.dd(k);
                    
                    if (slope > maxSlope)
                    {
                        maxSlope = slope;
                        maxFlowAdjacentIndex = iAdjacent;
                    }
                    if (trapped) {
                        System.out.print("k=" + k + " iAdjacent=" + iAdjacent + " x=" + x + " y=" + y);
                        System.out.print(" maxFlowAdjacentIndex=" + maxFlowAdjacentIndex);
                        System.out.print(String.format(" slope=%1$.5f", slope));
                        System.out.print(String.format(" maxSlope=%1$.5f", maxSlope));
                        System.out.println();
                    } // if (true)
                   
                }
            }           
            
        }
        else
            interpolate(pds);

        if (trapped) {
            System.out.println("BOT Process.");
        } // if (true)   
        
    } // public void process ...
    
    
    
    // find all pixels adjacent to the flat area that are not part of the
    // flat area (that is the border pixels) also determine the minimum valued
    // pixel in the border (the outlet pixel)
    private void SetBoundary(PdemState pds) {

        ////////////////////////////
        // trace output for a single target cell
        //
        boolean trapped;
        trapped = (_flatPixels.size() == 1) && (_flatPixels.get(0) == targetCell);
        if (trapped) {
            System.out.println("TOP SetBoundary:");
        } // if (true)

        // Sentinels so the first boundary cell always replaces them; if a group had no boundary
        // they would stay at these extremes.
        _minOutletElevation = Double.MAX_VALUE;
        _maxOutletElevation = -Double.MAX_VALUE;
        _minNonOutletElevation = Double.MAX_VALUE; 
        _boundaryPixels = new ArrayList<Integer>();

        // find all pixels adjacent to the flat area that are not part of the
        // flat area (that is the border pixels) also determine the minimum 
        // valued cell in the border (the outlet cell)
        for (int i = 0; i < _flatPixels.size(); i++)
        {
            int iFlat = _flatPixels.get(i);
            int y = iFlat / pds.getColCount();
            int x = iFlat - y*pds.getColCount();

            if (trapped) {
                System.out.print("flat at: i=" + i + " iFlat=" + iFlat + " x=" + x + " y=" + y);
                System.out.print(String.format(" dem=%1$.4f", pds.getDemAt(iFlat)));
                System.out.println();
            } // if (true)
            
            for (int k = 1; k <= 8; k++)
            {
                int bx = x + GridUtils.tx(k);
                int by = y + GridUtils.ty(k);
                
                // determine if border pixel, if so put it in "_boundaryPixels".
                int iAdjacent = by*pds.getColCount() + bx;
                
                if (trapped) {
                    System.out.print("adjacent: k=" + k + " iAdjacent=" + iAdjacent + " bx=" + bx + " by=" + by);
                    System.out.print(String.format(" dem=%1$.4f", pds.getDemAt(iAdjacent)));
                } // if (true)
                
                
                // if adjacent pixel is neither flat nor already on the list of border pixels
                if ( (!_flatPixels.contains(iAdjacent)) 
                        && !_boundaryPixels.contains(new Integer(iAdjacent)) )
                {
                    // add pixel to boundary list
                    _boundaryPixels.add(iAdjacent);
                    
                    if (trapped) {
                        System.out.print(" ADDED TO BOUNDARY");
                    } // if (true)
                    
                    // adjacent pixel is below minimum border elevation so far
                    if ( pds.getDemAt(iAdjacent) < _minOutletElevation ) {
						// re-define minimum border elevation
                        _minOutletElevation = pds.getDemAt(iAdjacent);
                    }
                    
                    if ( pds.getDemAt(iAdjacent) > _maxOutletElevation ) {
                        // re-define maximum border elevation
                        _maxOutletElevation = pds.getDemAt(iAdjacent);
                    }
                    // lowest border elevation above the current minimum outlet elevation
                    if ( pds.getDemAt(iAdjacent) > _minOutletElevation
                            && pds.getDemAt(iAdjacent) < _minNonOutletElevation ) {
                    _minNonOutletElevation = pds.getDemAt(iAdjacent);                    
                    }
                }
                
                
                if (trapped) {
                    System.out.print(String.format(" _minOutletElevation=%1$.4f", _minOutletElevation));
                    System.out.print(String.format(" _maxOutletElevation=%1$.4f", _maxOutletElevation));
                    System.out.println();
                } // if (true)
                
            }
        }

        if (trapped) {
            System.out.println("_boundaryPixels=" + Utils.makeString(_boundaryPixels) );
        } // if (true)

        _outletPixels = new ArrayList<Integer>();

        // find out which of the border pixels are at the minimum elevation;
        // these outlets are used for interpolation.
        for (int i = 0; i < _boundaryPixels.size(); i++)
        {
            int iBoundary = _boundaryPixels.get(i);
            
            if (trapped) {
                System.out.print("i=" + i + " iBoundary=" + iBoundary);
                System.out.print(String.format(" dem=%1$.4f", pds.getDemAt(iBoundary)));
                System.out.print(String.format(" _minOutletElevation=%1$.4f", _minOutletElevation));
                System.out.print(" isEqual=" + (pds.getDemAt(iBoundary) == _minOutletElevation));
            } // if (true)
            
            // Exact equality is safe here because the minimum was copied from one of these same
            // stored values.
            if (pds.getDemAt(iBoundary) == _minOutletElevation)
            {
                _outletPixels.add(iBoundary);
                
                if (trapped) {
                    System.out.print(" ADDED TO OUTLET");
                } // if (true)
                
            }
            
            if (trapped) {
                System.out.println();
            } // if (true)
            
        }

        if (trapped) {
            System.out.println("  _outletPixels=" + Utils.makeString(_outletPixels) );
            System.out.println("BOT SetBoundary.");
        } // if (true)
        
    }
    
    // method to find outlet cell boundary pairs and then interpolate
    // where necessary
    private void interpolate(PdemState pds) {

        ////////////////////////////
        // trace output for a single target cell
        //
        boolean trapped;
        trapped = (_flatPixels.size() == 1) && (_flatPixels.get(0) == targetCell);
        if (trapped) {
            System.out.println("TOP interpolate:");
        } // if (true)

        for (int i = 0; i < _flatPixels.size(); i++)
        {
            int iFlat = _flatPixels.get(i);
            
            int yFlat = iFlat / pds.getColCount();
            int xFlat = iFlat - yFlat*pds.getColCount();

            // Each pair holds the far boundary cell on the left and the outlet on the right.
            List<Pair<Integer, Integer>> boundaryPairs = new ArrayList<Pair<Integer, Integer>>();
            
            for (int j = 0; j < _outletPixels.size(); j++)
            {
                int iOutlet = _outletPixels.get(j);
                
                int yOutlet = iOutlet / pds.getColCount();
                int xOutlet = iOutlet - yOutlet*pds.getColCount();
                
                // boundary pixel on the far side of the flat pixel, colinear with the outlet
                int iBoundary = findColinearOutflowPixel(pds, xFlat, yFlat, xOutlet, yOutlet);

                // Rejects the -1 returned when the line leaves the group without meeting a
                // boundary cell; index 0 is rejected too.
                if (iBoundary > 0) {
                    boundaryPairs.add(new Pair(new Integer(iBoundary), new Integer(iOutlet)) );
                }
                
                if (trapped) {
                    System.out.println("i=" + i + " j=" + j + " ADDED PAIR <" + iBoundary + "," + iOutlet + ">");
                } // if (true)
            }

            // Such a cell keeps its current elevation.
            if (boundaryPairs.size() == 0) {

                System.out.print("No boundary pairs for iFlat=" + iFlat + " interpolation SKIPPED.");
            }
            
            else {
                // Find boundary pair with the lowest outlet elevation among 
                // all boundary pairs colinear with the flat cell.
                double boundaryElevation1 = pds.getDemAt(boundaryPairs.get(0).getRight());
                double boundaryElevation2 = pds.getDemAt(boundaryPairs.get(0).getLeft());
                
                int boundaryIndex1 = boundaryPairs.get(0).getRight();
                int boundaryIndex2 = boundaryPairs.get(0).getLeft();



                //Find lowest Boundary outlet to aim for
                for (int p = 1; p < boundaryPairs.size(); p++) {
                    
                    // Strict less-than keeps the earliest pair when outlets tie.
                    if ( pds.getDemAt(boundaryPairs.get(p).getRight()) < boundaryElevation1 ) {
                        
                        boundaryElevation1 = pds.getDemAt(boundaryPairs.get(p).getRight());
                        boundaryElevation2 = pds.getDemAt(boundaryPairs.get(p).getLeft());
                        
                        boundaryIndex1 = boundaryPairs.get(p).getRight();
                        boundaryIndex2 = boundaryPairs.get(p).getLeft();
                        
                    }
                    
                }

                
                if (trapped) {
                    System.out.print(" iFlat=" + iFlat);
                    System.out.print(String.format(" dem=%1$.4f", pds.getDemAt(iFlat)));
                    System.out.print(" boundaryIndex1=" + boundaryIndex1);
                    System.out.print(String.format(" dem=%1$.4f", boundaryElevation1));
                    System.out.println();            
                    System.out.print(" boundaryIndex2=" + boundaryIndex2);
                    System.out.print(String.format(" dem=%1$.4f", boundaryElevation2));
                    System.out.println();            
                } // if (true)
            


                // interpolation
                if (boundaryElevation1 == boundaryElevation2) {
                    if (pds.getDemAt(iFlat)<boundaryElevation1){
                        System.out.println("Raising dem[" + iFlat + "] from " + pds.getDemAt(iFlat) + " to " + boundaryElevation1);
                        pds.setDemAt(iFlat, boundaryElevation1);
                    }
                    
                    // Starting at 0.0 only accepts strictly downhill neighbours, so
                    // maxFlowDirection1 stays 0 when the boundary cell has no lower neighbour.
                    double maxSlope = 0.0;
                    int maxFlowDirection1 = 0;
                    
                    // get cell coordinates of boundaryIndex1.
                    int yBoundaryCell = boundaryIndex1 / pds.getColCount();
                    int xBoundaryCell = boundaryIndex1 - yBoundaryCell*pds.getColCount();
                    
                    for (int k = 1; k <= 8; k++)
                    {
                        int x = xBoundaryCell + GridUtils.tx(k);
                        int y = yBoundaryCell + GridUtils.ty(k);
                        int iAdjacent = y*pds.getColCount() + x;

                        double slope = ( pds.getDemAt(boundaryIndex1) - pds.getDemAt(iAdjacent) ) / pds.dd(k);
                        if (slope > maxSlope)
                        {
                            maxSlope = slope;
                            maxFlowDirection1 = iAdjacent;
                        }
                    }
                    
                    
                    double maxFlowElevation1 = pds.getDemAt(maxFlowDirection1);
                    
                    maxSlope = 0.0;
                    int maxFlowDirection2 = 0;
                    
                    // get cell coordinates of boundaryIndex2.
                    yBoundaryCell = boundaryIndex2 / pds.getColCount();
                    xBoundaryCell = boundaryIndex2 - yBoundaryCell*pds.getColCount();
                    
                    for (int k = 1; k <= 8; k++)
                    {
                        int x = xBoundaryCell + GridUtils.tx(k);
                        int y = yBoundaryCell + GridUtils.ty(k);
                        int iAdjacent = y*pds.getColCount() + x;
                        
                        double slope = ( pds.getDemAt(boundaryIndex2) - pds.getDemAt(iAdjacent) ) / pds.dd(k);
                        if (slope > maxSlope)
                        {
                            maxSlope = slope;
                            maxFlowDirection2 = iAdjacent;
                        }
                    }
                    
                    double maxFlowElevation2 = pds.getDemAt(maxFlowDirection2);
                    
                    // if flow cell can't be calculated put it one centimeter higher than current elevation
                    if (maxFlowDirection1 == 0 || maxFlowDirection2 == 0)
                    {
                        pds.setDemAt(iFlat, (pds.getDemAt(iFlat) + 0.01));
                    }

                    
                    if (trapped) {
                        System.out.println(" iFlat=" + iFlat);
                        System.out.print(String.format(" dem=%1$.4f", pds.getDemAt(iFlat)));                   
                        System.out.print(String.format(" maxFlowElevation1=%1$.4f", maxFlowElevation1));
                        System.out.print(String.format(" maxFlowElevation2=%1$.4f", maxFlowElevation2));
                        System.out.print(" boundaryIndex1=" + boundaryIndex1);
                        System.out.print(String.format(" dem=%1$.4f", pds.getDemAt(boundaryIndex1)));
                        System.out.print(" boundaryIndex2=" + boundaryIndex2);
                        System.out.println(String.format(" dem=%1$.4f", pds.getDemAt(boundaryIndex2)));
                        
                    } // if (true)
                }
                else {
                
                double newz = 0; // = new elevation     
                
                // get cell coordinates of boundaryIndex1.
                int yBoundaryCell = boundaryIndex1 / pds.getColCount();
                int xBoundaryCell = boundaryIndex1 - yBoundaryCell*pds.getColCount();
                
                // get cell coordinates of boundaryIndex2.
                int yBoundaryCell2 = boundaryIndex2 / pds.getColCount();
                int xBoundaryCell2 = boundaryIndex2 - yBoundaryCell2*pds.getColCount();                
                
                
                // Euclidean distance in cell units, so a diagonal step counts as about 1.414.
                double d1 = distance(xFlat, yFlat, xBoundaryCell, yBoundaryCell); // distance of cell to be interpolated to boundary cell 1
                double d2 = distance(xFlat, yFlat, xBoundaryCell2, yBoundaryCell2); // distance of cell to be interpolated to boundary cell 2  
 
                // linear interpolation between the two boundary elevations by relative distance
                newz = boundaryElevation1 + (( (d1/(d1+d2)) ) * (boundaryElevation2-boundaryElevation1));
                
                if (trapped) {
                    System.out.print("interpolate(relative):");
                    System.out.print(" iFlat=" + iFlat);
                    System.out.print(String.format(" oldElev=%1$.8f", pds.getDemAt(iFlat)));
                    System.out.print(String.format(" newElev=%1$.8f", newz));
                    
                    System.out.print(" b1Index=" + boundaryIndex1);
                    System.out.print(String.format(" b1Elev=%1$.8f", boundaryElevation1));
                    System.out.print(String.format(" b1Dist=%1$.8f", d1));
                    
                    System.out.print(" b2Index=" + boundaryIndex2);
                    System.out.print(String.format(" b2Elev=%1$.8f", boundaryElevation2));
                    System.out.print(String.format(" b2Dist=%1$.8f", d2));
                    
                    System.out.println();

                } // if (true)
                pds.setDemAt(iFlat, newz);
                
                }
            }              
        }

        if (trapped) {
            System.out.println("BOT interpolate:");
        } // if (true)

    }
    
    // step from the flat pixel in the direction away from the outlet until a
    // boundary pixel is reached; returns -1 if the line leaves the group first
    private int findColinearOutflowPixel(PdemState pds, double x1, double y1, double x2, double y2) {
        // Direction from the outlet through the flat cell, so stepping continues away from the
        // outlet; for a flat cell at (5,5) and an outlet at (3,5), the angle is 0 and steps move
        // along +x.
        double angle = Math.atan2(y1 - y2, x1 - x2);
        
        // Steps of 0.1 cell lengths so the line samples every cell it crosses, including cells it
        // only clips near corners.
        double xInc = 0.1 * Math.cos(angle);
        double yInc = 0.1 * Math.sin(angle);
        int outletId = (int)(y2 * pds.getColCount() + x2);
        int numberOfIncrements = 0;
        
        while (true)
        {
            numberOfIncrements++;
            // Truncating to int picks the cell that holds the sample point; continuing from the
            // example, step 10 reaches x = 6.0, which is cell (6,5).
            int pixelId = (int)(y1 + numberOfIncrements*yInc) *
                    pds.getColCount() + (int)(x1 + numberOfIncrements*xInc);
            
            // The outlet itself is never returned as the far boundary; sampling just continues
            // past it.
            if (outletId == pixelId)
            {
                continue;
            }
            
            if (_boundaryPixels.contains(pixelId))
            {
                return pixelId;
            }
            
            // Stops as soon as the line leaves both the group and its boundary, so the loop always
            // ends inside a finite grid.
            if (! _flatPixels.contains(pixelId))
            {
                System.out.println("returning -1");
                return -1;
            }
        }
    }
    
    private double distance(double x1, double y1, double x2, double y2) {
        return Math.sqrt( (x2 - x1)*(x2 - x1) + (y2 - y1)*(y2 - y1) );
    }

    /**
     * All 8-neighbours of the group that are outside it, each listed once, in the order first met.
     */
    public List<Integer> getGroupBoundary(PdemState pds, List<Integer> group) {
      int iCell, yCell, xCell, iAdjacent, yAdjacent, xAdjacent;
      int ncol = pds.getColCount();
  
      List<Integer> boundary = new ArrayList<Integer>();
      
      for (Integer integer : group) {
        iCell = integer;
        
        yCell = iCell / ncol;
        xCell = iCell - (yCell * ncol);

        for (int k = 1; k <= 8; k++) {
          xAdjacent = xCell + GridUtils.tx(k);
          yAdjacent = yCell + GridUtils.ty(k);
          iAdjacent = yAdjacent * ncol + xAdjacent;
          if ( (!group.contains(iAdjacent)) &&
               (!boundary.contains(iAdjacent)) ) {
            boundary.add(iAdjacent);                  
          }
        }        
      }
      
      return boundary;
    }

    /**
     * True when any group cell is at or above the lowest boundary cell, meaning the group does not
     * sit entirely below its rim; an empty boundary leaves the minimum at Double.MAX_VALUE, so the
     * result is then false.
     */
    public boolean isSunkenGroup(PdemState pds, List<Integer> group) {
      List<Integer> boundary;   
      double boundaryMinElevation;

      boundary = getGroupBoundary(pds, group);
      
      boundaryMinElevation = Double.MAX_VALUE;
      for (Integer integer : boundary) {
        int iBoundary = integer;
        
        if (pds.getDemAt(iBoundary) < boundaryMinElevation) {
          boundaryMinElevation = pds.getDemAt(iBoundary); 
        }       
      }
      
      for (Integer integer : group) {
        int iFlat = integer;
        
        if (pds.getDemAt(iFlat) >= boundaryMinElevation) {
          return true;
        }        
      }
            
      return false;
    }

    /**
     * Sets the group and its whole one-cell rim to the highest rim elevation, making a single
     * level area; it always returns true.
     */
    public boolean flattenGroup(PdemState pds, List<Integer> group) {
      boolean result = true;
      int yCell, xCell, iAdjacent, yAdjacent, xAdjacent;
      int iCell;
      int ncol = pds.getColCount();
      // Computed and printed only; the new elevation comes from the boundary maximum, not from
      // this.
      double groupMaxElevation = -Double.MAX_VALUE;

      System.out.println("flattenGroup: group.size=" + group.size());

      System.out.print("flattenGroup: group memebers:");
      
      for (Integer integer : group) {
        int iFlat = integer;
        
        if (pds.getDemAt(iFlat) > groupMaxElevation) {
          groupMaxElevation = pds.getDemAt(iFlat);
        }
        
        System.out.print(" " + pds.getCellCoordinatesText(iFlat));
      }
      
      System.out.println();
      System.out.println(String.format("flattenGroup max elevation=%1$.8f", groupMaxElevation));

      List<Integer> boundary = new ArrayList<Integer>();

      double boundaryMaxElevation = -Double.MAX_VALUE;
      
      for (Integer integer : group) {
        int iFlat = integer;
        
        yCell = iFlat / ncol;
        xCell = iFlat - (yCell * ncol);

        for (int k = 1; k <= 8; k++) {
          xAdjacent = xCell + GridUtils.tx(k);
          yAdjacent = yCell + GridUtils.ty(k);
          iAdjacent = yAdjacent * ncol + xAdjacent;
          
          if ( (!group.contains(iAdjacent)) && 
               (!boundary.contains(iAdjacent)) ) {
            boundary.add(iAdjacent);
            
            if ( pds.getDemAt(iAdjacent) > boundaryMaxElevation ) {
              boundaryMaxElevation = pds.getDemAt(iAdjacent);
            }
          }
        }        
      }
        
      System.out.println("flattenGroup: boundary.size=" + boundary.size());

      System.out.print("flattenGroup: boundary members:");
      
      for (Integer integer : boundary) {
        int iBoundary = integer;
        System.out.print(" " + pds.getCellCoordinatesText(iBoundary));        
      }
      
      System.out.println();
      System.out.println(String.format("flattenGroup: bdzmax=%1$.8f", boundaryMaxElevation));

      for (Integer integer : boundary) {
        int iBoundary = integer;
        
        System.out.print("flattenGroup: changed boundary");
        System.out.print(" dem(" + pds.getCellCoordinatesText(iBoundary) + ")");
        System.out.print(String.format(" from %1$.8f", pds.getDemAt(iBoundary)));        
        
        // !!! is this okay? or should we add 1 cm to the boundary max ???
        pds.setDemAt(iBoundary, boundaryMaxElevation);
        
        System.out.print(String.format(" to %1$.8f", pds.getDemAt(iBoundary)));        
        System.out.println();
      }

      for (Integer integer : group) {
        iCell = integer;
        
        System.out.print("flattenGroup: changed group");
        System.out.print(" dem(" + pds.getCellCoordinatesText(iCell) + ")");
        System.out.print(String.format(" from %1$.8f", pds.getDemAt(iCell)));        
        
        // !!! is this okay? or should we add 1 cm to the boundary max ???
        pds.setDemAt(iCell, boundaryMaxElevation);
        
        System.out.print(String.format(" to %1$.8f", pds.getDemAt(iCell)));        
        System.out.println();
      }

      return result;
    }

    /**
     * Tunnels each pixel in turn; because && short-circuits, once one pixel fails the remaining
     * pixels are not tunnelled, and false is returned.
     */
    public boolean tunnelGroup(PdemState pds, List<Integer> group) {
      boolean result = true;

      for (Integer integer : group) {
        int iFlat = integer;

        System.out.println("tunnelPixel: iFlat=" + iFlat);
        
        result = result && tunnelPixel(pds, iFlat);
      }

      return result;
    }

    /**
     * Collects the cells that drain into flatPixel, finds their lowest edge cell, walks uphill
     * from there to flatPixel, extends the path downhill outside the group, then raises the path
     * cells by equal steps.
     */
    private boolean tunnelPixel(PdemState pds, int flatPixel) {
      List<Integer> outletFlow = new ArrayList<Integer>();
      Queue<Integer> queue =  new LinkedList<Integer>(); // a queue to store the flat pixel group

      // get the group flat pixels associated with this flat pixel
      queue.add(flatPixel);
      // Breadth-first search; a neighbour joins the queue only when its dm flag is 1 and its
      // steepest descent points at the pixel just taken.
      while (queue.size() > 0) {
        // get pixel from queue and populate outletFlow list
        int pixel = queue.remove();
        outletFlow.add(pixel);
        
        
        int y = pixel / pds.getColCount();
        int x = pixel - y*pds.getColCount();
        // add all cells whose flow direction is pixel to the queue
        for (int k = 1; k <= 8; k++)
        {
            int kx = x + GridUtils.tx(k);
            int ky = y + GridUtils.ty(k);
            int iAdjacent = ky*pds.getColCount() + kx;
            // Starting at 0.0 means a neighbour with no strictly downhill direction has flow
            // target 0 and is never queued unless the current pixel is cell 0.
            double maxSlope = 0.0;
            int maxFlowDirection = 0;
            
            // get the highest slope in the 8 neighbors around iAdjacent
            // and from that we determine the cells that would flow to
            // that neighborhood (those with flow direction of iAdjacent)
            // and then put them into the queue for processing
            for (int i = 1; i <= 8; i++)
            {
                int nx = kx + GridUtils.tx(i);
                int ny = ky + GridUtils.ty(i);
                int neighbor = ny*pds.getColCount() + nx;
                double slope = (pds.getDemAt(iAdjacent) - pds.getDemAt(neighbor)) / pds.dd(i);
                if (slope > maxSlope)
                {
                    maxSlope = slope;
                    maxFlowDirection = neighbor;
                }
            }                    
            
            if (pds.getDmAt(iAdjacent) == 1) {
                if ( maxFlowDirection == pixel ) {
                    queue.add(iAdjacent);
                }            
            }
        }
      }

      System.out.println("tunnelPixel: flowGroup.size=" + outletFlow.size());

      System.out.print("tunnelPixel:");
      
      for (Integer integer : outletFlow) {
        int iFlow = integer;
        
        System.out.print(" " + pds.getCellCoordinatesText(iFlow));
      }
      
      System.out.println();
      
      // get the boundary around the group so we can pick the mininum cell to use
      // as a tunnel point
      List<Integer> boundary = new ArrayList<Integer>();
      double minElevation = Double.MAX_VALUE;
      // Stays 0 if the flow group has no edge cells.
      int boundaryMin = 0;
      
      for (int i = 0; i < outletFlow.size(); i++) {
        int iPixel = outletFlow.get(i);
        int y = iPixel / pds.getColCount();
        int x = iPixel - (y * pds.getColCount());

        for (int k = 1; k <= 8; k++) {
          int kx = x + GridUtils.tx(k);
          int ky = y + GridUtils.ty(k);
          int iAdjacent = ky * pds.getColCount() + kx;
          if ( (!outletFlow.contains(iAdjacent)) &&
               (!boundary.contains(iAdjacent)) ) {
              // The group cell itself is recorded, not the outside neighbour, so boundary holds
              // edge cells of the flow group, each added once because of the break.
              boundary.add(iPixel);
              if (pds.getDemAt(iPixel) < minElevation) {
                minElevation = pds.getDemAt(iPixel);
                boundaryMin = iPixel;
              }              
              break;
          }
        }        
      }
      System.out.println("tunnelPixel: boundary.size=" + boundary.size());

      System.out.print("tunnelPixel:");
      
      for (Integer integer : boundary) {
        int iBoundary = integer;
        System.out.print(" " + pds.getCellCoordinatesText(iBoundary));        
      }
      
      System.out.println();

      LinkedList<Integer> pathToFlatPixel = new LinkedList<Integer>();

      // follow the steepest uphill direction from boundaryMin to flatPixel
      pathToFlatPixel.add(boundaryMin);
      int current = boundaryMin;

      System.out.println("tunnelPixel: current=boundaryMin=" + current);

      // Steepest ascent from the lowest edge cell; the path is assumed to reach flatPixel, which
      // is the top of the flow group.
      while (current != flatPixel) {
        // get max flow direction of the current cell
        int y = current / pds.getColCount();
        int x = current - y * pds.getColCount();
        double maxSlope = 0.0;
        int maxFlowDirection = 0;
        
        // find the direction with the maximum slope
        for (int k = 1; k <= 8; k++)
        {
            int kx = x + GridUtils.tx(k);
            int ky = y + GridUtils.ty(k);
            int iAdjacent = ky*pds.getColCount() + kx;
            double slope = ((pds.getDemAt(iAdjacent) - pds.getDemAt(current)) / pds.dd(k));

            System.out.print("tunnelPixel: k=" + k + " current=" + current  + " x=" + x + " y=" + y);
            System.out.print(" iAdjacent=" + current + " kx=" + x + " yy=" + y);
            System.out.print(String.format(" slope=%1$.8f", slope));

            if (slope > maxSlope)
            {
                maxSlope = slope;
                maxFlowDirection = iAdjacent;

                System.out.print(" maxFlowDirection=" + maxFlowDirection);
                System.out.print(String.format(" maxSlope=%1$.8f", maxSlope));
            }

            System.out.println();
        }

        current = maxFlowDirection;
        pathToFlatPixel.add(current);
      }
	  
      int y = boundaryMin / pds.getColCount();
      int x = boundaryMin - y * pds.getColCount();
      double maxSlope = 0.0;
      int flowPixel = 0;

      // get the direction with the maximum slope outside the flow group
      // and use it as the tunnel exit
      for (int k = 1; k <= 8; k++)
      {
          int kx = x + GridUtils.tx(k);
          int ky = y + GridUtils.ty(k);
          int iAdjacent = ky*pds.getColCount() + kx;
          
          if (! outletFlow.contains(iAdjacent) ) {
            double slope = ((pds.getDemAt(boundaryMin) - pds.getDemAt(iAdjacent)) / pds.dd(k));
            // Greater-or-equal lets a level outside neighbour serve as the exit, and a later
            // direction wins ties.
            if (slope >= maxSlope) {
                maxSlope = slope;
                flowPixel = iAdjacent;
            }
          }
      }

      System.out.println("tunnelPixel: flowPixel=" + flowPixel);

      pathToFlatPixel.addFirst(flowPixel);
      
      // Keeps extending the path downhill from its lowest end until that end lies below flatPixel,
      // so the tunnel can drain.
      while (pds.getDemAt(flowPixel) >= pds.getDemAt(flatPixel)) {
      // tunnel can't flow uphill, look for another flow path from the
      // bottom of the tunnel
        y = flowPixel / pds.getColCount();
        x = flowPixel - y * pds.getColCount();
        double fmaxSlope = 0.0;
        int maxFlowDirection = 0;

        for (int k = 1; k <= 8; k++)
        {
            int kx = x + GridUtils.tx(k);
            int ky = y + GridUtils.ty(k);
            int iAdjacent = ky*pds.getColCount() + kx;

            // Only cells with dm flag 1 that are not yet on the path may be added, which keeps the
            // path from looping.
            if ((pds.getDmAt(iAdjacent) == 1) && 
                     (! pathToFlatPixel.contains(iAdjacent)) ) {
                double slope = ((pds.getDemAt(flowPixel) - pds.getDemAt(iAdjacent)) / pds.dd(k));
                
                if (slope >= fmaxSlope) {
                  fmaxSlope = slope;
                  maxFlowDirection = iAdjacent;
                }
            }
        }
    
        // No usable neighbour leaves the flow target at 0, which ends the tunnel attempt with
        // false.
        if (maxFlowDirection <= 0) {
          System.out.println("tunnelPixel: FAIL !!! Cannot find flow path for flatPixel=" + flatPixel);
          return false;
        }
      
        flowPixel = maxFlowDirection;
        pathToFlatPixel.addFirst(maxFlowDirection);
      }

       System.out.println("tunnelPixel: pathToFlatPixel.size=" + pathToFlatPixel.size());

      System.out.print("tunnelPixel:");
      
      for (Integer integer : pathToFlatPixel) {
        int iPath = integer;
        System.out.print(" " + pds.getCellCoordinatesText(iPath));        
      }

      System.out.println();

      // Step per path cell: if flatPixel is 10.0, the path head is 8.0 and the path has 4 cells,
      // inc = 0.5.
      double inc = (pds.getDemAt(flatPixel) - pds.getDemAt(pathToFlatPixel.get(0))) / pathToFlatPixel.size();
      
      System.out.println(String.format("tunnelPixel: inc=%1$.8f", inc));

      // Index 0, the lowest path end, is left unchanged; every other path cell is raised by the
      // same inc.
      for (int i = 1; i < pathToFlatPixel.size(); i++) {
        int iPath = pathToFlatPixel.get(i);

        System.out.print("tunnelPixel: pathToFlatPixel.get(" + i + ")");
        System.out.print(" changed dem[" + pds.getCellCoordinatesText(iPath) + "]");
        System.out.print(String.format(" from %1$.8f", pds.getDemAt(iPath)));
        
        pds.setDemAt(iPath, (pds.getDemAt(iPath) + inc));

        System.out.print(String.format(" to %1$.8f", pds.getDemAt(iPath)));        
        System.out.println();
      }

      return true;
    }
    
    // In an attempt to eliminate oscillation, cells that have only higher or only
    // lower neighbors are set halfway between the two nearest distinct neighbor elevations.
    public int Fixup(PdemState pds) {

        int iCell, yCell, xCell, iAdjacent, yAdjacent, xAdjacent;
        int fixupCount = 0; // used to track how many cells were fixed
        
        for (int i = 0; i < _flatPixels.size(); i++) {
            boolean hasHigherNeighbor = false; // used to track if the cell has higher neighbors
            boolean hasLowerNeighbor = false; // used to track if the cell has lower neighbors 
            // Sentinels for the nearest neighbour on each side; they are computed but the new
            // value is taken from the sorted list below.
            double lowerNeighbor = Double.MAX_VALUE, higherNeighbor = -Double.MAX_VALUE;

            iCell = _flatPixels.get(i);
        
            yCell = iCell / pds.getColCount();
            xCell = iCell - (yCell * pds.getColCount());
        
            List<Integer> neighbors = new ArrayList<Integer>();
            
            for (int k = 1; k <= 8; k++) {
                xAdjacent = xCell + GridUtils.tx(k);
                yAdjacent = yCell + GridUtils.ty(k);
                iAdjacent = yAdjacent*pds.getColCount() + xAdjacent;

                // putting neighbors into a list for sorting later
                neighbors.add(iAdjacent);

                // check all 8 cells for the cell neighbors and set to
                // TRUE if there are higher and lower neighbors
                if (pds.getDemAt(iAdjacent) < pds.getDemAt(iCell))
                    hasLowerNeighbor = true;

                if (pds.getDemAt(iAdjacent) > pds.getDemAt(iCell))
                    hasHigherNeighbor = true;

                if ( (pds.getDemAt(iAdjacent) > pds.getDemAt(iCell)) 
                        && (pds.getDemAt(iAdjacent) < higherNeighbor) )
                    higherNeighbor = pds.getDemAt(iAdjacent);

                if ( (pds.getDemAt(iAdjacent) < pds.getDemAt(iCell)) 
                        && (pds.getDemAt(iAdjacent) > lowerNeighbor) )
                    lowerNeighbor = pds.getDemAt(iAdjacent);
            }
            if (! (hasHigherNeighbor)  && ! (hasLowerNeighbor)){
                System.out.println("oops");
            }
                           
            // Cells with neighbours on both sides already have a way down and are left alone.
            if (!hasHigherNeighbor || !hasLowerNeighbor) {
        
                // sort neighbors by elevation.
                Collections.sort(neighbors, new ElevationComparator(pds));
               
                // higher neighbors only
                if (hasHigherNeighbor)  {
   
                // Neighbours are sorted ascending, so any leading entries equal to the cell are
                // skipped to reach the lowest higher neighbour.
                int pos = 0; // position is initalized to 0 (the lowest neighbor)
           
            // iterate through all neighbors and stop on the first one
            // that is NOT equal to the cell in question. This
            // ensures oscillations do not occur as each cell gets
            // fixed.
                while (pds.getDemAt(iCell) ==
                        pds.getDemAt(neighbors.get(pos)))
                    pos++;
                    
                // Next distinct elevation above pos; for a cell at 5 with neighbours 5, 5, 6, 6,
                // 7, 8, 8, 9, pos lands on a 6 and pos2 on the 7.
                int pos2 = pos + 1; // next position in sorted neighbors list

                // iterate through all neighbors in increasing order
                // of their values and stop when we find a neighbor
                // with a higher value. This will be the next highest
                // position
                while (pos2 < neighbors.size() && pds.getDemAt(neighbors.get(pos)) ==
                    pds.getDemAt(neighbors.get(pos2))) {
                    pos2++;
                }
           
            // if pos2 is the size of the list then something went wrong
            if (pos2 == neighbors.size()) {
                System.out.println("oops");
                continue;
            }
            
            // new elevation is halfway between the lowest and next lowest distinct neighbors
            double neighborsAverage =
                (pds.getDemAt(neighbors.get(pos)) + pds.getDemAt(neighbors.get(pos2))) / 2.0;
           
            pds.setDemAt(iCell, neighborsAverage);
           
           
            // new value should be halfway between two values
            if (  (pds.getDemAt(iCell) >= pds.getDemAt(neighbors.get(pos2)))
                    || (pds.getDemAt(iCell) <= pds.getDemAt(neighbors.get(pos))) )
                System.out.println("oops");
            
            fixupCount++;   
                }
                // lower neighbors only
                else {           
                // Descending from the top skips neighbours equal to the cell to reach the highest
                // lower neighbour.
                int pos = neighbors.size() - 1; // positon is initialized to the highest neigbor
           
                // iterate through all neighbors and stop on the first one
                // that is NOT equal to the cell in question. This
                // ensures oscillations do not occur as each cell gets
                // fixed.
                while (pds.getDemAt(iCell) ==
                        pds.getDemAt(neighbors.get(pos)))
                    pos--;
                       
                // Next distinct elevation below pos; for a cell at 5 with neighbours 2, 3, 3, 4,
                // 4, 5, 5, 5, pos lands on a 4 and pos2 on a 3.
                int pos2 = pos - 1;
           
                // iterate through all neighbors in decreasing order
                // of their values and stop when we find a neighbor
                // with a lower value. This will be the next lowest
                // position
           
                while (pos2 >= 0 && pds.getDemAt(neighbors.get(pos)) ==
                    pds.getDemAt(neighbors.get(pos2)))
                    pos2--;
                
           
                // if pos2 ran past the start of the list then something went wrong
                if (pos2 == -1) {
                    System.out.println("oops");
                    continue;
                }
                
                // new value is halfway between the highest and next highest distinct neighbors
                double neighborsAverage =
                    (pds.getDemAt(neighbors.get(pos)) + pds.getDemAt(neighbors.get(pos2))) / 2.0;
                // With the example above the cell becomes (4 + 3) / 2 = 3.5.
                pds.setDemAt(iCell, neighborsAverage);
           
                fixupCount++;
                
                }
            } // if (!hasHigherNeighbor || !hasLowerNeighbor)
        }
    return fixupCount;
  } 

}
