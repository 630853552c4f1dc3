package gov.zenleza.velmautils;

/** Name and version of the utilities, for usage texts. */
public class VelmaVersionInformation {

    /**
     * One line such as "VELMA utilities 1.0.0". The version is the jar manifest's
     * Implementation-Version; run from classes, where there is no manifest, it reads "(development build)".
     */
    public static String getCompactName() {
        // The attribute comes back null, not empty, when the manifest lacks it, and the check
        // below relies on that.
        String version = VelmaVersionInformation.class.getPackage().getImplementationVersion();
        return "VELMA utilities " + (version == null ? "(development build)" : version);
    }
}
