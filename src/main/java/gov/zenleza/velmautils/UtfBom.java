package gov.zenleza.velmautils;

/** Byte order marks, as they appear at the start of decoded text. */
public enum UtfBom {
    UTF8("\uFEFF");

    // The UTF-8 BOM bytes when decoded as Latin-1 or Cp1252.
    private static final String UTF8_AS_LATIN1 = "\u00EF\u00BB\u00BF";

    private final String signature;

    UtfBom(String signature) {
        this.signature = signature;
    }

    public String signature() {
        return signature;
    }

    /** Returns the line without a leading BOM. */
    public static String bomRemover(String line) {
        if (line == null) {
            return null;
        }
        // Only one leading mark is removed. Text decoded as UTF-8 shows the mark as one character,
        // and the Latin-1 form checked next is three.
        if (line.startsWith(UTF8.signature)) {
            return line.substring(UTF8.signature.length());
        }
        if (line.startsWith(UTF8_AS_LATIN1)) {
            return line.substring(UTF8_AS_LATIN1.length());
        }
        return line;
    }
}
