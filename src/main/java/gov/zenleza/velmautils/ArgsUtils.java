/*
 * Recognizes command-line arguments of the form --kv=key,value, with the prefix matched in any
 * letter case, and splits them into a key and value entry.
 */
package gov.zenleza.velmautils;

import java.util.AbstractMap;
import java.util.Map;

public class ArgsUtils {
	public static final String KV_OVERRIDE_PREFIX = "--kv=";

	public static boolean isKvOverride (String arg) {
		return arg.toLowerCase().startsWith(KV_OVERRIDE_PREFIX);
	}

	public static Map.Entry<String, String> parseKvOverride (String arg) {
		Map.Entry<String, String> returnValue = null;

		try {
			if (!isKvOverride(arg)) { return null; }

			String kv = arg.substring(KV_OVERRIDE_PREFIX.length());
			// The key is the trimmed text before the first comma, so "--kv=a, 1, 2" gives key "a".
			String keyText = kv.trim().split("\\s*,\\s*")[0];
			kv.replaceFirst(keyText + "\\s*,", "").trim();
			// Removing the key and its comma leaves the rest, so the value above is "1, 2" with
			// its inner commas kept.
			String valText = kv.replaceFirst(keyText + "\\s*,", "").trim();
			returnValue = new AbstractMap.SimpleImmutableEntry<>(keyText, valText);
		}
		catch (Exception ex) {
			// Any exception, such as from a null arg, gives null, just like a non-matching prefix.
			returnValue = null;
		}

		return returnValue;
	}
}
