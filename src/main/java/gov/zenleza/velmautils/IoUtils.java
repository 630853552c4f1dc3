package gov.zenleza.velmautils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.List;
import java.util.Properties;

/** Static file helpers. */
public class IoUtils {

    /** Trims a file name and drops a pair of surrounding quotes. */
    public static String filterText(String path) {
        // Null gives "", not an exception.
        if (path == null) {
            return "";
        }
        String text = path.trim();
        // The length check keeps a lone quote from counting as a pair; only one pair is removed.
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            text = text.substring(1, text.length() - 1);
        }
        return text;
    }

    /** The extension of the file name, dot included (".asc"); "" when it has none. */
    public static String getFileExtension(String path) {
        // Only the name part counts, so a dot in a folder name is ignored; "data.tar.gz" gives
        // ".gz".
        String name = new File(path).getName();
        int at = name.lastIndexOf('.');
        return (at < 0) ? "" : name.substring(at);
    }

    public static Properties getProperties(File file) throws IOException {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        }
        return props;
    }

    public static void writeToFile(List<String> lines, String fullName) throws IOException {
        // FileWriter uses the platform charset, and println the platform line separator.
        try (PrintWriter out = new PrintWriter(new FileWriter(fullName))) {
            for (String line : lines) {
                out.println(line);
            }
        }
    }

    /**
     * Loads the data lines of a spatial file into the loader. The reader is at the start of the
     * file: the header's lines are skipped here. Rows are inverted when the origin corner is north.
     */
    public static void loadSpatialArray(BufferedReader rdr, IArrayLineLoader loader, SpatialFileHeader header) throws IOException {
        if (header == null || header.getHeaderLineCount() < 0) {
            throw new IOException("Spatial file header data is missing.");
        }
        // The header was parsed separately; here its lines are only skipped.
        for (int i = 0; i < header.getHeaderLineCount(); i++) {
            rdr.readLine();
        }
        int index = 0;
        String line;
        while ((line = rdr.readLine()) != null) {
            line = line.trim();
            if (!line.isEmpty()) {
                // applyData returns how many values it stored, so a row may span several lines;
                // blank lines add nothing.
                index += loader.applyData(index, line);
            }
        }
        SpatialOriginCorner corner = header.getOriginCorner();
        if (corner == SpatialOriginCorner.NORTHWEST || corner == SpatialOriginCorner.NORTHEAST) {
            loader.invertDataRows(header.getRowCount(), header.getColCount());
        }
    }

    public static void loadSpatialArray(File file, IArrayLineLoader loader) throws IOException {
        SpatialFileHeader header = new SpatialFileHeader();
        // The header is read with its own reader; the file is then reopened so the loader starts
        // again at line one.
        try (BufferedReader rdr = new BufferedReader(new FileReader(file))) {
            if (header.load(rdr) < 0) {
                throw new IOException("Error in spatial file's header data: " + file);
            }
        }
        try (BufferedReader rdr = new BufferedReader(new FileReader(file))) {
            loadSpatialArray(rdr, loader, header);
        }
    }
}
