/*
 * Labels connected non-zero, non-no-data cells of a grid into numbered polygons and writes one CSV
 * row per polygon with its centroid position, area and summed loads. main loads leaf and stem
 * biomass and leaf and stem litter grids, adds each pair into a biomass grid and a litter grid,
 * and passes both to WriteBlueSkyInput. That method merges the two grids again into a float array,
 * labels it with aggregateCells, groups cells per label with pixelBlobsFromPolygonGrid and takes a
 * Centroid per group. All grids are assumed to share the litter grid's row and column counts.
 */
package gov.zenleza.velmautils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CellAggregator {

    /**
     * Two-pass 4-neighbour labeling: each cell looks only at the cell above and the cell to its
     * left, and a union of two labels is recorded in equivalencies. Cells that are no-data or
     * exactly 0 get no key at all, so the returned map holds only labelled cell indices.
     */
    public static Map<Integer, Integer> aggregateCells(float [] spatialData, int rowCount, int colCount, float noDataValue) {

        Map<Integer, Integer> polygons = new HashMap<Integer, Integer>();

        Map<Integer, Integer> equivalencies = new HashMap<Integer, Integer>();

        int polygon = 1;

        for (int i = 0; i < spatialData.length; i++) {

            int y = i / colCount;
            int x = i % colCount;

            if (spatialData[i] != noDataValue && spatialData[i] != 0) {
                int above = -1;
                int left = -1;

                int aboveCell = y == 0 ? -1 : (y-1) * colCount + x;
                int leftCell = x == 0 ? -1 : y * colCount + (x-1);

                // When both neighbours are labelled, the left put runs second and wins, so the
                // cell takes the left label.
                if(y > 0) {
                    if (aboveCell >= 0 && polygons.containsKey(aboveCell)) {
                        above = polygons.get(aboveCell);
                        polygons.put(i, above);
                    }
                }

                if (x > 0) {
                    if(leftCell >= 0 && polygons.containsKey(leftCell)) {
                        left = polygons.get(leftCell);
                        polygons.put(i, left);
                    }
                }

                // Both roots are found first and the larger root is mapped to the smaller, so
                // every chain strictly decreases and the while loops end. Example on a 3-column
                // grid with rows "1 0 1" and "1 1 1": cells 0 and 2 get labels 1 and 2, cells 3
                // and 4 get 1, and cell 5 sees above=2 and left=1, so 2→1 is stored.
                if (above != left) {
                    if (above > 0 && left > 0) {
                        while (equivalencies.containsKey(above))
                            above = equivalencies.get(above);
                        while (equivalencies.containsKey(left))
                            left = equivalencies.get(left);
                        if(above > left) {
                            equivalencies.put(above, left);
                        } else if (left > above) {
                            equivalencies.put(left, above);
                        }
                    }
                }

                // Labels start at 1, which keeps them positive for the above > 0 && left > 0 test.
                if (!polygons.containsKey(i))
                    polygons.put(i, polygon++);
            }
        }

        List<Integer> remove = new ArrayList<Integer>();

        // Shortens chains by one step only; the later loop still follows each chain to its root.
        for (Map.Entry<Integer, Integer> entry : equivalencies.entrySet()) {
            Integer value = entry.getValue();
            if (equivalencies.containsKey(value)) {
                entry.setValue(equivalencies.get(value));
                remove.add(value);
            }
        }

        // Replaces every label with the root of its chain; in the example cell 2 goes from 2 to 1.
        for (Map.Entry<Integer, Integer> entry : polygons.entrySet()) {
            Integer value = entry.getValue();
            if (equivalencies.containsKey(value) ) {
                while (equivalencies.containsKey(value))
                    value = equivalencies.get(value);
                entry.setValue(value);
            }
        }

        return polygons;
    }

    /**
     * Inverts cell→label into label→cell list; cell order in each list follows HashMap iteration.
     */
    public static Map<Integer, ArrayList<Integer>> pixelBlobsFromPolygonGrid(Map<Integer, Integer> polygonGrid) {

        Map<Integer, ArrayList<Integer>> pixelBlobs = new HashMap<Integer, ArrayList<Integer>>();

        for (Map.Entry<Integer, Integer> entry : polygonGrid.entrySet()) {

            if (!pixelBlobs.containsKey(entry.getValue()))
                pixelBlobs.put(entry.getValue(), new ArrayList<Integer>());

            pixelBlobs.get(entry.getValue()).add(entry.getKey());
        }

        return pixelBlobs;
    }

    static class DoublePair {

        public double first;
        public double second;

        public DoublePair(double first, double second) {
            this.first = first;
            this.second = second;
        }
    }

    /**
     * Returns the mean column as first and the mean row as second, in cell units with row 0 at the
     * top. Example: cells {0,3,4} with colCount 3 give (0.333, 0.667). An empty list divides 0 by
     * 0 and yields NaN.
     */
    public static DoublePair Centroid(ArrayList<Integer> pixels, int rowCount, int colCount) {

        double xSum = 0;
        double ySum = 0;

        for(int i = 0; i < pixels.size(); i++) {

            int y = pixels.get(i) / colCount;
            int x = pixels.get(i) % colCount;

            xSum += x;
            ySum += y;
        }

        double xOut = xSum/pixels.size();
        double yOut = ySum/pixels.size();

        return new DoublePair(xOut, yOut);
    }

    public static void WriteBlueSkyInput(String path, AscGrid biomass, AscGrid litter, String yearday, int zone, String hemisphere) {

       float [] data = new float[litter.getCellCount()];

       // A cell's merged value is no-data only when both inputs are no-data; otherwise it is the
       // sum of the inputs that hold data.
       for(int i = 0; i < data.length; i++) {

           data[i] = (float) litter.getValueAt(i);

           float biomassValue = (float) biomass.getValueAt(i);

           if(data[i] == litter.ndata) {

               if(biomassValue != biomass.ndata)
                   data[i] = biomassValue;
           } else {

               if(biomassValue > 0)
               {
                   System.out.println("got here");
               }

               if(litter.getValueAt(i) > 0)
               {
                   System.out.println("got here");
               }

               if(biomassValue != biomass.ndata)
                   data[i] += biomassValue;
           }

       }

        // Litter's no-data value is used, so only cells with data in at least one grid and a
        // non-zero sum become polygon cells.
        Map<Integer, Integer> polygonGrid = aggregateCells(data, litter.nrow, litter.ncol, (float)litter.ndata);
        Map<Integer, ArrayList<Integer>> pixelBlobs = pixelBlobsFromPolygonGrid(polygonGrid);

        try {

            FileOutputStream strm = new FileOutputStream(path);
            PrintWriter writer = new PrintWriter(strm);

            // The writes below fill seven zeros through shrub, then biomass into grass, a zero for
            // rot, litter into duff, and zeros for litter and canopy.
            writer.write("date_time,id,type,latitude,longitude,area,fuel_1hr,fuel_10hr,fuel_100hr,fuel_1khr,fuel_10khr,fuel_gt10khr,shrub,grass,rot,duff,litter,canopy\n");

            int id = 0;

            for (Map.Entry<Integer, ArrayList<Integer>> entry : pixelBlobs.entrySet()) {

                double litterValue = 0;
                double biomassValue = 0;

                // Sums each grid over the polygon's cells, skipping no-data cells.
                for(int i = 0; i < entry.getValue().size(); i++)
                {
                    int pixel = entry.getValue().get(i);
                    if (litter.getValueAt(pixel) != litter.ndata)
                        litterValue += litter.getValueAt(pixel);
                    if (biomass.getValueAt(pixel) != biomass.ndata)
                        biomassValue += biomass.getValueAt(pixel);
                }

                DoublePair centroid = Centroid(entry.getValue(), litter.nrow,litter.ncol);

                // The centroid row counts from the top, so nrow-1-row gives rows above the bottom.
                // Example: yll 1000, nrow 10, row 2, cell 30 gives 1000 + 7*30 = 1210.
                double northing = litter.yll + (litter.nrow - 1 - centroid.second) * litter.getCellSize();
                double easting = litter.xll + centroid.first * litter.getCellSize();

                UTM utm = new UTM(zone, hemisphere, easting, northing, LatLon.datum.get("WGS84"), null, null);
                LatLon latlon = utm.toLatLonE();

                // cell squared is the area of one cell; 4046.86 square metres make an acre.
                // Example: 10 cells of 30 give 9000 and about 2.224 acres.
                double acres = entry.getValue().size() * biomass.cell * biomass.cell / 4046.86; // convert m2 -> acres

                // Each load is the summed value times cell area times 2.0, divided by 907185 and
                // then by acres, so it is per acre.
                writer.write(yearday + "," + "VELMA_" + id + "_" + yearday + "," + "RX" + "," + latlon.getLatitude() + "," + latlon.getLongitude() + "," + acres + ",0,0,0,0,0,0,0," +
                 biomassValue*biomass.cell*biomass.cell*2.0/907185/acres  +  ",0," + litterValue*biomass.cell*biomass.cell*2.0/907185/acres  + ",0,0\n");

                // ids follow HashMap iteration order of the labels, not position.
                id++;
            }

            writer.close();

        } catch (Exception e) {

            // Any failure here only prints this message.
            System.out.println("Error writing BlueSky input file");

        }
    }

    /**
     * args are leaf biomass, stem biomass, leaf litter and stem litter files, then yearday and an
     * output prefix; zone 14 and hemisphere "N" are fixed.
     */
    public static void main(String[] args) {

        try {

            AscGrid agleafbiomass = new AscGrid();
            AscGrid agstembiomass = new AscGrid();

            AscGrid agleaflitter = new AscGrid();
            AscGrid agstemlitter = new AscGrid();

            agleafbiomass.load(new File(args[0]));
            agstembiomass.load(new File(args[1]));

            agleaflitter.load(new File(args[2]));
            agstemlitter.load(new File(args[3]));

            String yearday = args[4];
            String output = args[5];

            AscGrid biomass = new AscGrid();
            biomass.setDimensions(agleafbiomass.nrow, agleafbiomass.ncol, agleafbiomass.ndata);
            biomass.cell = agleafbiomass.cell;
            biomass.setXll(agleafbiomass.xll);
            biomass.setYll(agleafbiomass.yll);

            for (int i = 0; i < agleafbiomass.getCellCount(); i++) {
                double value = biomass.ndata;
                // Stem values are tested against the leaf grid's no-data value, so both files need
                // the same one.
                if (agleafbiomass.getValueAt(i) != biomass.ndata)
                    value = agleafbiomass.getValueAt(i);
                if (agstembiomass.getValueAt(i) != biomass.ndata) {
                    if (value == biomass.ndata)
                        value = agstembiomass.getValueAt(i);
                    else
                        value += agstembiomass.getValueAt(i);
                }

                if(agleafbiomass.getValueAt(i) > 0 && agstembiomass.getValueAt(i) > 0)
                {
                    System.out.println("got here");
                }

                // setValueAt updates zmin and zmax as each merged value is stored.
                biomass.setValueAt(i, value);
            }

            AscGrid litter = new AscGrid();
            litter.setDimensions(agleaflitter.nrow, agleaflitter.ncol, agleaflitter.ndata);
            litter.cell = agleaflitter.cell;
            litter.setXll(agleaflitter.xll);
            litter.setYll(agleaflitter.yll);

            for (int i = 0; i < agleaflitter.getCellCount(); i++) {
                double value = litter.ndata;
                if (agleaflitter.getValueAt(i) != litter.ndata)
                    value = agleaflitter.getValueAt(i);
                if (agstemlitter.getValueAt(i) != litter.ndata) {
                    if (value == litter.ndata)
                        value = agstemlitter.getValueAt(i);
                    else
                        value += agstemlitter.getValueAt(i);
                }
                litter.setValueAt(i, value);
            }

            // The output path is the prefix followed by yearday and ".txt".
            WriteBlueSkyInput(output + yearday + ".txt", biomass, litter, yearday,14, "N");

        }
        catch (Exception e)
        {
            // Missing arguments and other errors end here with one message; a grid that fails to
            // load is already emptied by AscGrid.load.
            System.out.println("Got an error");
        }

    }
}
