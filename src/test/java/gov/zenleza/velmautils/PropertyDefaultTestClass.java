/*
 * Test fixture with four private fields of different types and one public setter, each marked with
 * TestAnnotation and given a default as text; the constructor fills the fields and plain getters
 * read them back so a test can compare them.
 */
package gov.zenleza.velmautils;

class PropertyDefaultTestClass {

    @TestAnnotation()
    @TestCorrectDefaultAnnotation(value = "true")
    private boolean bVal;

    @TestAnnotation()
    @TestCorrectDefaultAnnotation(value = "9.0")
    private float fVal;

    @TestAnnotation()
    @TestCorrectDefaultAnnotation(value = "9")
    private int iVal;

    @TestAnnotation()
    @TestCorrectDefaultAnnotation(value = "NINE")
    private String sVal;

    @TestAnnotation()
    @TestCorrectDefaultAnnotation(value = "METHOD_TEST_CORRECT")
    @TestBogusDefaultAnnotation(-9999)
    public void initializeSomeText(String someText) {
        this.someText = someText;
    }

    private String someText = "";

    public PropertyDefaultTestClass(boolean b, float f, int i, String s) {
        bVal = b;
        fVal = f;
        iVal = i;
        sVal = s;
        // The field initializer runs before this body, so the empty default is replaced by s, and
        // initializeSomeText can overwrite it later.
        someText = s;
    }

    public boolean getbVal() {
        return bVal;
    }

    public float getfVal() {
        return fVal;
    }

    public int getiVal() {
        return iVal;
    }

    public String getsVal() {
        return sVal;
    }

    public String getSomeText() {
        return someText;
    }

}
