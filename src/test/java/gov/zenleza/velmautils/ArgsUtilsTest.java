/*
 * Unit tests for ArgsUtils: one checks which prefixes count as a kv override, and the other builds
 * --kv= arguments in several spacing formats and checks that parsing recovers the key and value,
 * or returns null.
 */
package gov.zenleza.velmautils;

import java.util.HashMap;
import java.util.Map;

import org.hamcrest.CoreMatchers;
import org.junit.Assert;
import org.junit.Test;

public class ArgsUtilsTest {

	@Test
	public void testIsKvOverride() {

		// Maps each candidate arg to its expected result; only the exact prefix passes, in any
		// letter case, while a single dash, a missing "=" or an extra dash fails.
		Map<String,Boolean> testData = new HashMap<String, Boolean>();
		testData.put("--kv=",  true);
		testData.put("--kV=",  true);
		testData.put("-kv=",   false);
		testData.put("--kv",   false);
		testData.put("--kv,",  false);
		testData.put("---kv,", false);

		for (Map.Entry<String,Boolean> me : testData.entrySet()) {
			String arg = me.getKey();
			boolean expect = me.getValue();
			boolean actual = ArgsUtils.isKvOverride(arg);
			Assert.assertThat(actual, CoreMatchers.equalTo(expect));
		}
	}

	@Test
	public void testProcessKvOverride() {
		Map<String, String> testData = new HashMap<>();
		testData.put("/calibration/VelmaInputs.properties/run_index", "log-OR_BlueRiver_WS10_30m_multiDln_2019-10-07a");
		testData.put("/soil/Soil1_sandy_loam/setSoilLayerWeights", "0.25, 0.25, 0.25, 0.25");
		// An empty value checks that "key," parses to an empty string rather than null.
		testData.put("Missing Value", "");

		// Each format puts different spacing around the key, comma and value; trimming in the
		// parser must give the same key and value for all four.
		String[] argFormats = new String[] { "%1$s%2$s,%3$s", "%1$s %2$s,%3$s", "%1$s%2$s, %3$s", "%1$s  %2$s,  %3$s  " };
		for (String afmt : argFormats) {
			for (Map.Entry<String, String> me : testData.entrySet()) {
				String expectKey = me.getKey();
				String expectVal = me.getValue();
				String arg = String.format(afmt, "--kv=", expectKey, expectVal);
				Map.Entry<String, String> kvActual = ArgsUtils.parseKvOverride(arg);
				
				Assert.assertThat(String.format("afmt=\"%1$s\" key", afmt), kvActual.getKey(), CoreMatchers.equalTo(expectKey));
				Assert.assertThat(String.format("afmt=\"%1$s\" val", afmt), kvActual.getValue(), CoreMatchers.equalTo(expectVal));
			}
		}

		testData.clear();
		testData.put("", "Missing Key");
		testData.put("", "");

		for (String afmt : argFormats) {
			for (Map.Entry<String, String> me : testData.entrySet()) {
				String expectKey = me.getKey();
				String expectVal = me.getValue();
				String arg = String.format(afmt, "--kv=", expectKey, expectVal);
				Map.Entry<String, String> kvActual = ArgsUtils.parseKvOverride(arg);
				
				// Arguments with an empty key are expected to parse to null.
				Assert.assertThat(kvActual, CoreMatchers.equalTo(null));
			}
		}

		// Test a non-kv prefix
		String arg = "--ku=/soil/Soil1_sandy_loam/setSoilLayerWeights,0.25, 0.25, 0.25, 0.25";
		Map.Entry<String, String> kvActual = ArgsUtils.parseKvOverride(arg);
		Assert.assertThat("Not a kv test", kvActual, CoreMatchers.equalTo(null));
	}

}
