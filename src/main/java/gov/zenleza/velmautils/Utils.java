package gov.zenleza.velmautils;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** Static text, parsing, array and reflection helpers. */
public class Utils {

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** The elements joined by ", ". */
    public static String makeString(Collection<?> values) {
        return makeString(values, ", ");
    }

    public static String makeString(Collection<?> values, String separator) {
        // String.valueOf prints a null element as "null"; a null collection throws
        // NullPointerException.
        return values.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }

    /** The int value of the text, or the default when it is not one. */
    public static int tryParse(String text, int defaultValue) {
        return tryParse(text, defaultValue, false);
    }

    /** The double value of the text, or the default when it is not one. */
    public static double tryParse(String text, double defaultValue) {
        // Catching Exception also covers null text, whose trim throws NullPointerException.
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /** True when the text is a number that Double.parseDouble accepts. */
    public static boolean isNumeric(String text) {
        if (text == null || text.trim().isEmpty()) {
            return false;
        }
        try {
            // parseDouble trims blanks itself and accepts "NaN", "Infinity" and suffixed forms
            // such as "1f".
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    public static String getTimeStampText() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. The time is
        // in the default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * A key unique for each loop (0..99), year (0..9999) and julian day (1..366).
     * @throws IllegalArgumentException when a value is out of its range.
     */
    public static long makeLoopYearJdayKey(int loop, int year, int jday) {
        if (loop < 0 || loop > 99 || year < 0 || year > 9999 || jday < 1 || jday > 366) {
            throw new IllegalArgumentException(String.format("Invalid loop=%d year=%d jday=%d", loop, year, jday));
        }
        // Fields never overlap: jday < 1000 and year * 1000 < 10,000,000. Example: loop 3, year
        // 12, jday 45 gives 30,012,045.
        return loop * 10_000_000L + year * 1000L + jday;
    }

    // Row inversion of row-major data: row r swaps with row (rows - 1 - r); columns keep their order.
    private interface CellSwapper {
        void swap(int iCellA, int iCellB);
    }

    private static void invertRows(int rowCount, int colCount, CellSwapper swapper) {
        // Only the first half of the rows swap, so an odd middle row stays put. Example: 5 rows
        // swap 0 with 4 and 1 with 3, and row 2 is untouched.
        for (int r = 0; r < rowCount / 2; r++) {
            for (int c = 0; c < colCount; c++) {
                // Row-major index r * colCount + c. The data must hold at least rowCount *
                // colCount cells.
                swapper.swap(r * colCount + c, (rowCount - 1 - r) * colCount + c);
            }
        }
    }

    public static void invertSpatialArray(double[] data, int rowCount, int colCount) {
        invertRows(rowCount, colCount, (a, b) -> {
            double t = data[a];
            data[a] = data[b];
            data[b] = t;
        });
    }

    public static void invertSpatialArray(int[] data, int rowCount, int colCount) {
        invertRows(rowCount, colCount, (a, b) -> swapArrayElements(data, a, b));
    }

    public static void invertSpatialArray(float[] data, int rowCount, int colCount) {
        invertRows(rowCount, colCount, (a, b) -> swapArrayElements(data, a, b));
    }

    public static <T> void invertSpatialArray(T[] data, int rowCount, int colCount) {
        invertRows(rowCount, colCount, (a, b) -> {
            T t = data[a];
            data[a] = data[b];
            data[b] = t;
        });
    }

    /** Inverts the rows of one layer of data indexed [cell][layer]. */
    public static void invertSpatialArray(float[][] data, int iLayer, int rowCount, int colCount) {
        // The cell is the first index and the layer the second.
        invertRows(rowCount, colCount, (a, b) -> {
            float t = data[a][iLayer];
            data[a][iLayer] = data[b][iLayer];
            data[b][iLayer] = t;
        });
    }

    public static void invertSpatialArray(ILayeredDataFlt data, int iLayer, int rowCount, int colCount) {
        invertRows(rowCount, colCount, (a, b) -> {
            float t = data.get(a, iLayer);
            data.set(a, iLayer, data.get(b, iLayer));
            data.set(b, iLayer, t);
        });
    }

    public static void invertSpatialArray(SimulationDataDbl data, int iLayer, int rowCount, int colCount) {
        invertRows(rowCount, colCount, (a, b) -> {
            double t = data.getValueDbl(a, iLayer);
            data.setValue(a, iLayer, data.getValueDbl(b, iLayer));
            data.setValue(b, iLayer, t);
        });
    }

    /**
     * Sets each field and one-argument method of the target (its superclasses included) that
     * carries the configuration annotation. The key is the member's name; when the properties lack
     * it, the String value() of the default annotation is used. Members with neither are left as
     * they are, and are named in the exception thrown at the end.
     */
    public static void initializeObjectProperties(Object target, Class<? extends Annotation> configAnnotation,
            Class<? extends Annotation> defaultAnnotation, Properties props) throws Exception {
        List<AccessibleObject> members = new ArrayList<>();
        // Fields are gathered from the subclass up, and all fields before any method. A field and
        // a setter with the same name are both set, the setter last.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                members.add(field);
            }
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                // Only one-argument methods can take a converted value.
                if (method.getParameterCount() == 1) {
                    members.add(method);
                }
            }
        }
        List<String> failed = new ArrayList<>();
        for (AccessibleObject member : members) {
            if (!member.isAnnotationPresent(configAnnotation)) {
                continue;
            }
            String name = (member instanceof Field) ? ((Field) member).getName() : ((Method) member).getName();
            String valueText = props.getProperty(name);
            // A property present in the text, even an empty one, wins over the default. The
            // default is read only when the key is absent.
            if (valueText == null && defaultAnnotation != null && member.isAnnotationPresent(defaultAnnotation)) {
                // An annotation without value() throws NoSuchMethodException here. A value() that
                // is not a String leaves the member counted as missing.
                Object dflt = defaultAnnotation.getMethod("value").invoke(member.getAnnotation(defaultAnnotation));
                if (dflt instanceof String) {
                    valueText = (String) dflt;
                }
            }
            if (valueText == null) {
                failed.add(name);
                continue;
            }
            // Needed to set private members.
            member.setAccessible(true);
            if (member instanceof Field) {
                Field field = (Field) member;
                // A conversion failure propagates at once, so later members stay unset and no
                // missing-key exception is thrown.
                field.set(target, convertText(valueText, field.getType()));
            } else {
                Method method = (Method) member;
                method.invoke(target, convertText(valueText, method.getParameterTypes()[0]));
            }
        }
        // Missing keys are collected so that every member that can be set is set before one
        // exception names them all.
        if (!failed.isEmpty()) {
            throw new Exception("No property value or default for: " + makeString(failed));
        }
    }

    // The text as a value of the given type.
    private static Object convertText(String text, Class<?> type) {
        if (type == boolean.class || type == Boolean.class) {
            // parseBoolean never throws: any text other than "true", in any case, gives false.
            return Boolean.parseBoolean(text.trim());
        } else if (type == int.class || type == Integer.class) {
            return Integer.parseInt(text.trim());
        } else if (type == long.class || type == Long.class) {
            return Long.parseLong(text.trim());
        } else if (type == short.class || type == Short.class) {
            return Short.parseShort(text.trim());
        } else if (type == byte.class || type == Byte.class) {
            return Byte.parseByte(text.trim());
        } else if (type == float.class || type == Float.class) {
            return Float.parseFloat(text.trim());
        } else if (type == double.class || type == Double.class) {
            return Double.parseDouble(text.trim());
        }
        // Any other type gets the raw text, which Field.set and Method.invoke reject unless the
        // type accepts a String.
        return text;
    }

    /** Throws a RuntimeException, its text ending with the formatted suffix, for NaN or infinity. */
    public static void throwOnNanOrInfinity(double value, String suffixFormat, Object... suffixValues) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            // The suffix is formatted only when throwing. A null format gives an empty suffix.
            String suffix = (suffixFormat == null) ? "" : String.format(suffixFormat, suffixValues);
            throw new RuntimeException("Invalid value=" + value + " " + suffix);
        }
    }

    public static void throwOnNanOrInfinity(float value, String suffixFormat, Object... suffixValues) {
        // Widening to double keeps NaN and infinity.
        throwOnNanOrInfinity((double)value, suffixFormat, suffixValues);
    }

    /** The y at x on the line through (x0, y0) and (x1, y1). */
    public static float getLinearInterpolationValue(float x, float x0, float y0, float x1, float y1) {
        // Extrapolates outside x0..x1. Example: x = 2 on (0, 10)-(4, 30) gives 10 + 20 * 2 / 4 =
        // 20. With x0 == x1 the float division gives infinity or NaN, not an exception.
        return y0 + (y1 - y0) * (x - x0) / (x1 - x0);
    }

    /**
     * Adds to the set the values of a comma-separated list of ints and ranges "a-b" (either order),
     * clipped to [minValue, maxValue]. Items with a negative bound are skipped. A null set is left
     * alone.
     * @throws NumberFormatException for an item that is not an int or range.
     */
    public static void parseNumberSet(Set<Integer> targetSet, String numberSetText, int minValue, int maxValue) {
        if (targetSet == null) {
            return;
        }
        for (String item : numberSetText.split(",")) {
            // "3-7" splits into ["3", "7"] and "5" into ["5"]. "-2" and an empty item give an
            // empty bound and are skipped. In "3-5-9" the middle bound is ignored.
            String[] bounds = item.trim().split("\\s*-\\s*");
            if (Arrays.asList(bounds).contains("")) {
                continue;
            }
            int first = Integer.parseInt(bounds[0]);
            int last = Integer.parseInt(bounds[bounds.length - 1]);
            // Both ends are clipped, so an item wholly outside still adds the nearer bound.
            // Example: "8-9" with maxValue 5 adds 5, and "7-3" with bounds 0..5 adds 3, 4 and 5.
            long lo = Math.max(minValue, Math.min(maxValue, Math.min(first, last)));
            long hi = Math.max(minValue, Math.min(maxValue, Math.max(first, last)));
            // A long counter ends the loop even when hi is Integer.MAX_VALUE, where an int would
            // wrap and never stop.
            for (long value = lo; value <= hi; value++) {
                targetSet.add((int)value);
            }
        }
    }

    /** Parses as parseNumberSet, then adds the runs of consecutive values as ranges. */
    public static void parseIntegerRangeCollection(Collection<IntegerRange> targetRanges, String rangesText,
            int minValue, int maxValue) {
        // The TreeSet drops duplicates and sorts, so the runs come out ascending.
        Set<Integer> values = new TreeSet<>();
        parseNumberSet(values, rangesText, minValue, maxValue);
        targetRanges.addAll(makeIntegerRanges(values));
    }

    // The runs of consecutive values, in ascending order.
    private static List<IntegerRange> makeIntegerRanges(Collection<Integer> values) {
        List<IntegerRange> ranges = new ArrayList<>();
        Integer lo = null;
        Integer hi = null;
        // The copy sorts and removes duplicates, so unsorted input works. Example: 5, 1, 2, 3, 2
        // gives runs 1-3 and 5-5.
        for (int value : new TreeSet<>(values)) {
            if (hi != null && value != hi + 1) {
                ranges.add(new IntegerRange(lo, hi));
                // The gap closes the current run, and the next line starts a new one at this
                // value.
                lo = null;
            }
            lo = (lo == null) ? value : lo;
            hi = value;
        }
        // Closes the last run. Empty input gives no ranges.
        if (hi != null) {
            ranges.add(new IntegerRange(lo, hi));
        }
        return ranges;
    }

    /** The values as runs, e.g. "1-3, 5, 7-9"; "" for null or empty. */
    public static String makeCompactString(List<Integer> values) {
        return (values == null) ? "" : IntegerRange.makeCompactString(makeIntegerRanges(values));
    }

    /** Puts the whitespace-separated "key:value" pairs into the map; incomplete pairs are skipped. */
    public static void parseNumberMap(Map<Integer, Double> targetMap, String numberMapText) {
        parseNumberMap(targetMap, numberMapText, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /** As parseNumberMap, keeping only the keys within [minKey, maxKey]. */
    public static void parseNumberMap(Map<Integer, Double> targetMap, String numberMapText, int minKey, int maxKey) {
        if (targetMap == null) {
            return;
        }
        // The trim keeps leading blanks from making an empty first pair. Blank text yields one
        // empty pair, which is skipped.
        for (String pair : numberMapText.trim().split("\\s+")) {
            String[] keyValue = pair.split(":");
            // "3:" splits to one part and ":4" has an empty key, so both are skipped. "1:2:3" has
            // three parts and is skipped too. A key that is not an int throws
            // NumberFormatException.
            if (keyValue.length != 2 || keyValue[0].isEmpty()) {
                continue;
            }
            int key = Integer.parseInt(keyValue[0]);
            if (key >= minKey && key <= maxKey) {
                // A repeated key keeps its last value.
                targetMap.put(key, Double.parseDouble(keyValue[1]));
            }
        }
    }

    /** OK with text "", or failed with the text naming the value and the range, e.g. "[0.0, 1.0)". */
    public static MethodResult withinRange(boolean includeMin, double xmin, double x, double xmax, boolean includeMax) {
        // NaN fails every comparison, so it is always outside.
        boolean isWithin = (includeMin ? x >= xmin : x > xmin) && (includeMax ? x <= xmax : x < xmax);
        // The failure text is built even when x is within range. Example: [0, 1) gives "value=1.0
        // outside range [0.0, 1.0)".
        return new MethodResult(isWithin, "", String.format("value=%s outside range %s%s, %s%s",
                x, includeMin ? "[" : "(", xmin, xmax, includeMax ? "]" : ")"));
    }

    public static double convertCelsiusToKelvin(double celsius) {
        return celsius + 273.15;
    }

    public static float convertCelsiusToKelvin(float celsius) {
        return celsius + 273.15f;
    }

    public static void swapArrayElements(float[] data, int i, int j) {
        float t = data[i];
        data[i] = data[j];
        data[j] = t;
    }

    public static void swapArrayElements(int[] data, int i, int j) {
        int t = data[i];
        data[i] = data[j];
        data[j] = t;
    }

    public static <T> void invertSpatialArray(List<T> data, int rowCount, int colCount) {
        // Collections.swap needs a list that supports set.
        invertRows(rowCount, colCount, (a, b) -> Collections.swap(data, a, b));
    }

    /** rowCount lines of colCount values each. */
    public static <T> String getArrayText(int rowCount, int colCount, List<T> data) {
        // Rows are joined by the platform line separator with none after the last row. The list
        // must hold rowCount * colCount elements, or subList throws.
        return IntStream.range(0, rowCount)
                .mapToObj(r -> makeString(data.subList(r * colCount, (r + 1) * colCount), " "))
                .collect(Collectors.joining(System.lineSeparator()));
    }

    /** The number of non-overlapping occurrences of the needle. */
    public static int countOccurrences(String haystack, String needle) {
        // Example: "aaaa" with needle "aa" gives (4 - 0) / 2 = 2. An empty needle divides by zero
        // and throws ArithmeticException.
        return (haystack.length() - haystack.replace(needle, "").length()) / needle.length();
    }

    public static String fillString(int count, char fillChar) {
        // A negative count makes repeat throw IllegalArgumentException.
        return String.valueOf(fillChar).repeat(count);
    }

    /** The text as HTML: &amp;, &lt; and &gt; escaped and every line break a &lt;br&gt;. */
    public static String getHtmlString(String text) {
        // "&" is escaped first, so the "&" inside "&lt;" and "&gt;" is not escaped again. "\r\n"
        // is listed first, so a CRLF gives one <br>.
        return "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replaceAll("\r\n|\n|\r", "<br>") + "</html>";
    }

    /** The values joined by ", ". */
    public static String makeString(int[] values) {
        return makeString(IntStream.of(values).boxed().collect(Collectors.toList()));
    }

    /** The text with its first character upper-cased; null stays null. */
    public static String capitalize(String text) {
        // Only the first UTF-16 char is upper-cased.
        return isNullOrEmpty(text) ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /** Capitalizes the first character and each one right after the separator. */
    public static String capitalizeWords(String text, char separator) {
        String sep = String.valueOf(separator);
        // Pattern.quote makes separators such as '.' or '|' literal. The limit -1 keeps trailing
        // empty parts, so "a b " with ' ' becomes "A B ".
        return Arrays.stream(text.split(Pattern.quote(sep), -1)).map(Utils::capitalize)
                .collect(Collectors.joining(sep));
    }

    /** Every character other than a letter, a digit, '_' or '-' becomes '_'. */
    public static String makeAcceptableVelmaFileNameText(String text) {
        // Non-ASCII letters also become '_'.
        return text.replaceAll("[^A-Za-z0-9_-]", "_");
    }

    /** The text after the last '.', e.g. the simple name of a class name; the default for null. */
    public static String trimToName(String dottedText, String defaultForNull) {
        // Without a '.', lastIndexOf gives -1 and the whole text is returned.
        return (dottedText == null) ? defaultForNull : dottedText.substring(dottedText.lastIndexOf('.') + 1);
    }

    /** True for a line starting (after blanks) with "#", "!" or "//". */
    public static boolean isCommentText(String text) {
        String trimmed = text.trim();
        return trimmed.startsWith("#") || trimmed.startsWith("!") || trimmed.startsWith("//");
    }

    /** True for text starting (after blanks) with a number such as "25.", "-.25" or "+1.5e-03". */
    public static boolean startsWithNumber(String text) {
        // (?s) lets the trailing .* run across line breaks, so multi-line text still matches.
        // "NaN" and "e5" do not match.
        return text.matches("(?s)\\s*[+-]?\\.?\\d.*");
    }

    public static boolean startsWithNaN(String text) {
        // Case-sensitive: "nan" does not match.
        return text.trim().startsWith("NaN");
    }

    /**
     * The map of a comma-separated list "key, value, key, value ..." of non-negative int keys and
     * float values; a lone last key is ignored.
     * @throws IllegalArgumentException for empty text or a negative key or value;
     *         NumberFormatException for a key or value that is not a number.
     */
    public static Map<Integer, Float> getPositiveIntFloatMap(String listText) {
        if (isNullOrEmpty(listText)) {
            throw new IllegalArgumentException("No key, value list text");
        }
        // Blank text trims to "", which splits into one token, so it yields an empty map rather
        // than throwing.
        String[] tokens = listText.trim().split("\\s*,\\s*");
        Map<Integer, Float> map = new TreeMap<>();
        for (int i = 0; i + 1 < tokens.length; i += 2) {
            int key = Integer.parseInt(tokens[i]);
            float value = Float.parseFloat(tokens[i + 1]);
            if (key < 0 || value < 0) {
                throw new IllegalArgumentException("Negative key=" + key + " or value=" + value);
            }
            // A repeated key keeps its last value. The TreeMap keeps keys in ascending order.
            map.put(key, value);
        }
        return map;
    }

    /** The comma-separated floats; an item that is not one gives the default. */
    public static List<Float> tryParseSequence(String listText, float defaultValue) {
        List<Float> values = new ArrayList<>();
        if (!isNullOrEmpty(listText)) {
            // split drops trailing empty items: "1,,2" gives the default in the middle, but "1,2,"
            // gives two values.
            for (String item : listText.split(",")) {
                values.add(tryParse(item, defaultValue, false));
            }
        }
        return values;
    }

    /** The int value of the text, or the default when it is not one; reportFailure prints why. */
    public static int tryParse(String text, int defaultValue, boolean reportFailure) {
        try {
            // Catching Exception also turns null text into the default.
            return Integer.parseInt(text.trim());
        } catch (Exception ex) {
            reportParseFailure(reportFailure, text, ex);
            return defaultValue;
        }
    }

    /** The float value of the text, or the default when it is not one; reportFailure prints why. */
    public static float tryParse(String text, float defaultValue, boolean reportFailure) {
        try {
            return Float.parseFloat(text.trim());
        } catch (Exception ex) {
            reportParseFailure(reportFailure, text, ex);
            return defaultValue;
        }
    }

    private static void reportParseFailure(boolean reportFailure, String text, Exception ex) {
        if (reportFailure) {
            System.err.println("Cannot parse text=\"" + text + "\": " + ex);
        }
    }

    /** The parts of the text split by the regex; empty for null or empty text. */
    public static List<String> splitToList(String text, String regex) {
        // split drops trailing empty parts.
        return isNullOrEmpty(text) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split(regex)));
    }

    /** A new list of the distinct elements, in their first order. */
    public static <T> ArrayList<T> getDistinctElements(ArrayList<T> elements) {
        // Duplicates are found by equals and hashCode, and the first occurrence keeps its place.
        return new ArrayList<>(new LinkedHashSet<>(elements));
    }

    // Stands for a comma inside quotes while a CSV row is split.
    private static final String QUOTED_COMMA = "#!#";

    /** The row without its quotes, each comma inside quotes replaced by "#!#"; "" for null. */
    public static String convertQuotedCommas(String rowText) {
        StringBuilder sb = new StringBuilder();
        boolean isQuoted = false;
        for (char c : (rowText == null ? "" : rowText).toCharArray()) {
            if (c == '"') {
                // Quotes are dropped, and a doubled quote toggles twice, leaving no quote
                // character.
                isQuoted = !isQuoted;
            } else {
                sb.append((c == ',' && isQuoted) ? QUOTED_COMMA : String.valueOf(c));
            }
        }
        return sb.toString();
    }

    /** The fields of a CSV row, quotes removed; a quoted field may hold commas. */
    public static List<String> getCsvFields(String rowText) {
        List<String> fields = new ArrayList<>();
        // Trailing line breaks are cut before the split. The limit -1 keeps trailing empty fields,
        // so "a,b," gives three fields and a null row gives one empty field.
        for (String field : convertQuotedCommas(rowText).replaceAll("[\r\n]+$", "").split(",", -1)) {
            fields.add(field.replace(QUOTED_COMMA, ","));
        }
        return fields;
    }

    /** True for an XML name made of ASCII characters. */
    public static boolean isValidXmlElementText(String text) {
        return text != null && text.matches("[A-Za-z_:][A-Za-z0-9_:.\\-]*");
    }

    /** Sets the field to its property, the key being the field's name. */
    public static void initializePropertyField(Object target, Field field, Properties props) throws Exception {
        String valueText = props.getProperty(field.getName());
        if (valueText == null) {
            throw new Exception("No property value for: " + field.getName());
        }
        field.setAccessible(true);
        field.set(target, convertText(valueText, field.getType()));
    }

    /** The public constructor with these parameter types, or null. */
    public static Constructor<?> getConstructorBySignature(Class<?> type, Class<?>... parameterTypes) {
        try {
            // Only public constructors are found. A missing one makes getConstructor throw, which
            // returns null here.
            return type.getConstructor(parameterTypes);
        } catch (Exception ex) {
            return null;
        }
    }

    /** True for the primitive number types and every Number class. */
    public static boolean isNumericClass(Class<?> type) {
        // Any Number subclass counts, such as BigDecimal. char and Character do not.
        return type == byte.class || type == short.class || type == int.class || type == long.class
                || type == float.class || type == double.class || Number.class.isAssignableFrom(type);
    }

    public static boolean isBooleanClass(Class<?> type) {
        return type == boolean.class || type == Boolean.class;
    }

    /** The UTF-8 bytes of the text as two-digit lower-case hex, joined by the separator. */
    public static String getHexBytesText(String text, String separator) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // A negative byte prints as its unsigned value, e.g. -1 as "ff", always two digits.
        return IntStream.range(0, bytes.length).mapToObj(i -> String.format("%02x", bytes[i]))
                .collect(Collectors.joining(separator));
    }

    /** The messages of the exception and of each of its causes in turn. */
    public static List<String> getExceptionMessageChain(Throwable ex) {
        List<String> messages = new ArrayList<>();
        Set<Throwable> seen = new HashSet<>();
        // The seen set ends the loop if the cause chain repeats. A null message is added as null.
        for (Throwable t = ex; t != null && seen.add(t); t = t.getCause()) {
            messages.add(t.getMessage());
        }
        return messages;
    }
}
