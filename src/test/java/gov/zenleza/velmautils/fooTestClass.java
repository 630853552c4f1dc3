package gov.zenleza.velmautils;

import java.io.File;
import java.util.Properties;

/** Constructors for UtilsTest.testGetConstructorBySignature to find, or not. */
class fooTestClass {

    public fooTestClass() {
    }

    public fooTestClass(File file) {
    }

    public fooTestClass(Properties props) {
    }

    /**
     * Parameter order is File then Properties; a reversed signature won't match.
     */
    public fooTestClass(File file, Properties props) {
    }
}
