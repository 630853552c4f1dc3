package gov.zenleza.velmautils;

import java.lang.annotation.Annotation;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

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
        return values.stream().map(String::valueOf).collect(Collectors.joining(separator));
    }

    /** The int value of the text, or the default when it is not one. */
    public static int tryParse(String text, int defaultValue) {
        try {
            return Integer.parseInt(text.trim());
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /** The double value of the text, or the default when it is not one. */
    public static double tryParse(String text, double defaultValue) {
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
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    public static String getTimeStampText() {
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
        return loop * 10_000_000L + year * 1000L + jday;
    }

    // Row inversion of row-major data: row r swaps with row (rows - 1 - r); columns keep their order.
    private interface CellSwapper {
        void swap(int iCellA, int iCellB);
    }

    private static void invertRows(int rowCount, int colCount, CellSwapper swapper) {
        for (int r = 0; r < rowCount / 2; r++) {
            for (int c = 0; c < colCount; c++) {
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
        invertRows(rowCount, colCount, (a, b) -> {
            int t = data[a];
            data[a] = data[b];
            data[b] = t;
        });
    }

    public static void invertSpatialArray(float[] data, int rowCount, int colCount) {
        invertRows(rowCount, colCount, (a, b) -> {
            float t = data[a];
            data[a] = data[b];
            data[b] = t;
        });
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
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                members.add(field);
            }
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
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
            if (valueText == null && defaultAnnotation != null && member.isAnnotationPresent(defaultAnnotation)) {
                Object dflt = defaultAnnotation.getMethod("value").invoke(member.getAnnotation(defaultAnnotation));
                if (dflt instanceof String) {
                    valueText = (String) dflt;
                }
            }
            if (valueText == null) {
                failed.add(name);
                continue;
            }
            member.setAccessible(true);
            if (member instanceof Field) {
                Field field = (Field) member;
                field.set(target, convertText(valueText, field.getType()));
            } else {
                Method method = (Method) member;
                method.invoke(target, convertText(valueText, method.getParameterTypes()[0]));
            }
        }
        if (!failed.isEmpty()) {
            throw new Exception("No property value or default for: " + makeString(failed));
        }
    }

    // The text as a value of the given type.
    private static Object convertText(String text, Class<?> type) {
        if (type == boolean.class || type == Boolean.class) {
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
        return text;
    }
}
