package gov.zenleza.velmautils;

import java.util.Properties;

/**
 * Turns one FidToGrid CSV row into the text written for its cell. FidToGrid loads an
 * implementation by its binary name, so it needs a public no-argument constructor.
 */
public interface IFidRowProcessor {

    /** The output text for one CSV row split into columns ("" is allowed). */
    String getRowOutputText(String[] colText);

    /** Loads the properties file, then initialize(Properties). */
    void initialize(String propsFullName);

    /** Sets the FtgConfigure members from the properties. */
    void initialize(Properties props);

    /** Field name to value text of every FtgConfigure member. */
    Properties getConfigurationState();
}
