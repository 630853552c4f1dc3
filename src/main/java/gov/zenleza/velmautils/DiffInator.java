/*
 * Compares two text grids of the same format line by line and token by token, and prints one
 * result line per line pair to standard output. main reads an optional leading --diff= option,
 * then picks a DiffType from allowableExts by file extension. It streams both files, splits each
 * line with that type's regex, and turns numeric pairs into getDifference values and other pairs
 * into the token or STRING_DIFF_TEXT. Lines left over in the longer file are echoed unchanged, and
 * both readers are closed in finally.
 */
package gov.zenleza.velmautils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class DiffInator
{
    public static final String USAGE_MESSAGE_TEXT =
            "Usage: DiffInator [options] <FileA> <FileB>\n" +
            "  Compares FileA to FileB element by element, and outputs the differences to stdout.\n" +
            "  Numeric-to-Numeric element differences report a numeric difference value\n" +
            "  (or a blank space for CSV files when there is no difference).\n" +
            "   Text-to-Text or Text-to-Numeric element differences report \"TEXT_DIFF\"\n" +
            "  FileA and FileB must both be either .csv files or .asc files.\n" +
            "  FileA and FileB must have the exact same number of columns and rows.\n" +
            "Required Arguments:\n" +
            "  <FileA> = Fully-qualified path name to directory containing 1st file to compare.\n" +
            "  <FileB> = Fully-qualified path name to directory containing 2nd file to compare.\n" +
            "Optional Arguments:\n" +
            "  --diff=[SIMPLE|PERCENT_CHANGE] (default is SIMPLE)\n" +
            "    SIMPLE diff is (b - a).\n" +
            "    PERCENT_CHANGE diff is (b - a)/ABS(a) or (b - a) when ABS(a) == 0.\n" +
            "    In either case, b is FileB element and a is corresponding FileA element.";

    public static final String STRING_DIFF_TEXT = "TEXT_DIFF";

    public enum DiffFunction
    {
        SIMPLE,
        PERCENT_CHANGE
    }

    /**
     * Bundles per-format text handling: the regex that splits an input line, the text joined
     * between output tokens, and the text printed when a numeric difference is exactly zero ("0"
     * for ASC, an empty cell for CSV).
     */
    public enum DiffType
    {
        ASC("\\s+", " ", "0"),
        CSV(",", ",", "");

        private String sepRegex;
        private String sepText;
        private String sameText;

        DiffType(String sepRegex, String sepText, String sameText)
        { this.sepRegex = sepRegex; this.sepText = sepText; this.sameText = sameText; }

        public String getSeparatorRegex() { return this.sepRegex; }
        public String getSeparatorText() { return this.sepText; }
        public String getAreSameText() { return this.sameText; }
    }

    // Allowable extensions for files to compare -> differencing type enum
    protected final static Map<String, DiffType> allowableExts;
    /**
     * Keys are lower case and include the dot; main lowercases the extension before each lookup.
     */
    static
    {
        allowableExts = new HashMap<String, DiffType>();
        allowableExts.put(".asc", DiffType.ASC);
        allowableExts.put(".csv", DiffType.CSV);
    }

    /**
     * Compares FileA to FileB element by element, and outputs the differences to
     * stdout.
     *
     * Numeric-to-Numeric element differences report a numeric difference value
     * (or a blank space for CSV files when there is no difference). All other
     * element differences report "TEXT_DIFF".
     *
     *   FileA and FileB must both be either .csv files or .asc files.
     * FileA and FileB must have the exact same number of columns and rows.
     *
     * @param args  required arguments are <FileA> <FileB>.
     *              optional argument is --diff=[SIMPLE | PERCENT_CHANGE]
     */
    public static void main(String[] args)
    {
        // Fewer than two arguments cannot name both files, so usage is printed and nothing is
        // compared.
        if (args.length < 2)
        {
            // Incorrect Usage
            System.out.println(USAGE_MESSAGE_TEXT);
            return;
        }

        // iA and iB index the two file arguments; they shift right by one only when the first
        // argument is the option, so the option must come first.
        int iA = 0, iB = 1;
        String diffText = "SIMPLE";
        DiffFunction diffingFunction = DiffFunction.SIMPLE;

        if (args[0].startsWith("--diff="))
        {
            iA += 1;
            iB += 1;
            // The prefix is stripped, then the rest is trimmed and upper-cased, so
            // --diff=percent_change becomes PERCENT_CHANGE.
            diffText = args[0].replaceFirst("^--diff=", "").trim().toUpperCase();
        }

        try
        {
            // Enum.valueOf throws IllegalArgumentException for any name outside DiffFunction,
            // which ends the run; with no option the default SIMPLE is used.
            diffingFunction = Enum.valueOf(DiffFunction.class, diffText);
        }
        catch (Exception ex)
        {
            System.out.println("FAIL: Unrecognized difference function \"" + diffText + "\".");
            return;
        }

        File aFile = new File(args[iA]);
        File bFile = new File(args[iB]);

        String aFileExt = IoUtils.getFileExtension(aFile.getPath());
        if (! allowableExts.containsKey(aFileExt.toLowerCase()))
        {
            System.out.println("FAIL: FileA had invalid file.extension \"" + aFileExt + "\"");
            return;
        }

        String bFileExt = IoUtils.getFileExtension(bFile.getPath());
        if (! allowableExts.containsKey(bFileExt.toLowerCase()))
        {
            System.out.println("FAIL: FileA had invalid file.extension \"" + bFileExt + "\"");
            return;
        }
        if (! aFileExt.equals(bFileExt))
        {
            System.out.println("FAIL: FileA and FileB have different file.extensions (\""
                    + aFileExt + " and \"" + bFileExt + "\").");
            return;
        }

        DiffType diffingFiles = allowableExts.get(aFileExt.toLowerCase());
        BufferedReader aRdr = null;
        BufferedReader bRdr = null;

        try
        {
            aRdr = new BufferedReader(new InputStreamReader(new FileInputStream(aFile)));
            bRdr = new BufferedReader(new InputStreamReader(new FileInputStream(bFile)));

            String aLine = null, bLine = null;

            // The && short-circuits: once FileA is exhausted FileB is not read, and when FileB
            // ends first aLine keeps an unpaired FileA line that the tail handling below prints.
            while ((aLine = aRdr.readLine()) != null
                    && (bLine = bRdr.readLine()) != null)
            {
                // For ASC, a line beginning with whitespace splits into an empty first token,
                // which is non-numeric and so compared as text.
                String[] aTokens = aLine.split(diffingFiles.getSeparatorRegex());
                String[] bTokens = bLine.split(diffingFiles.getSeparatorRegex());

                // When rows have unequal length, the extra tokens of the longer row are copied
                // through unchanged.
                int tokenCount = Math.max(aTokens.length, bTokens.length);
                StringBuilder sb = new StringBuilder();

                for (int i = 0; i < tokenCount; i++)
                {
                    if (i > 0)
                    {
                        sb.append(diffingFiles.getSeparatorText());
                    }

                    if (i < aTokens.length)
                    {
                        if (i < bTokens.length)
                        {
                            if (isNumeric(aTokens[i]) && isNumeric(bTokens[i]))
                            {
                                double aDval = Double.parseDouble(aTokens[i]);
                                double bDval = Double.parseDouble(bTokens[i]);

                                double diffVal = getDifference(diffingFunction, aDval, bDval);

                                // An exact zero prints the type's same-text; otherwise
                                // Double.toString form is used, e.g. a=2, b=3.5 under SIMPLE
                                // prints 1.5, and a NaN result prints as NaN.
                                sb.append(diffVal == 0.0 ? diffingFiles.getAreSameText() : diffVal);
                            }
                            else
                            {
                                // Can only detect same or different of any non-numerics.
                                sb.append(aTokens[i].equals(bTokens[i]) ? aTokens[i] : STRING_DIFF_TEXT);
                            }
                        }
                        else
                        {
                            // Missing B token.
                            sb.append(aTokens[i]);
                        }
                    }
                    else
                    {
                        // Missing A token.
                        sb.append(bTokens[i]);
                    }
                }

                System.out.println(sb.toString());
            }

            // aLine == null means FileA ran out first or both files ended together; in the latter
            // case the loop below reads nothing.
            if (aLine == null)
            {
                // B has extra lines that are in no way the same as A.
                while ((bLine = bRdr.readLine()) != null) 
                {
                    System.out.println(bLine);
                }
            }
            else
            {
                // A has extra lines that are in no way the same as B.
                System.out.println(aLine);
                // The FileA line already read by the loop condition was printed just above, so
                // this loop continues with the line after it.
                while ((aLine = aRdr.readLine()) != null)
                {
                    System.out.println(aLine);
                }
            }
        }
        catch (FileNotFoundException e)
        {
            System.out.println("FAIL: file not found!");
            e.printStackTrace();
        }
        catch (IOException e)
        {
            System.out.println("FAIL: io exception!");
            e.printStackTrace();
        }
        finally
        {
            // Each reader is closed in its own try, so a close failure on FileA still lets FileB
            // be closed; null means that reader was never opened.
            if (aRdr != null)
            {
                try
                {
                        aRdr.close();
                }
                catch (IOException e)
                {
                    System.out.println("WARNING: Diff File A did not close properly.");
                    e.printStackTrace();
                }
            }

            if (bRdr != null)
            {
                try
                {
                        bRdr.close();
                }
                catch (IOException e)
                {
                    System.out.println("WARNING: Diff File B did not close properly.");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True exactly when Double.parseDouble accepts the text, so " 7 ", 1e3, NaN and Infinity count
     * as numeric; null or empty text throws inside and yields false.
     */
    public static boolean isNumeric(String numText)
    {
        try
        {
            Double.parseDouble(numText);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * For PERCENT_CHANGE the result is a fraction, not times 100: a=4, b=5 gives 0.25, and a=-4,
     * b=-2 gives 0.5 because dividing by |a| keeps the sign of b - a. A null diffFun returns the
     * NaN initial value.
     */
    public static double getDifference(DiffFunction diffFun, double aVal, double bVal)
    {
        double diff = Double.NaN;

        if (diffFun == DiffFunction.SIMPLE)
        {
            diff = bVal - aVal;
        }
        else if (diffFun == DiffFunction.PERCENT_CHANGE)
        {
            // The a == 0 branch avoids dividing by zero, so a=0, b=3 returns 3.
            diff = aVal == 0.0 ? (bVal - aVal) : ((bVal - aVal) / Math.abs(aVal));
        }

        return diff;
    }
}
