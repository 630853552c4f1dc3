/*
 * Test fixture with boolean, float, int and String private fields, each marked with TestAnnotation
 * and none given a default; the constructor sets them and getters read them back.
 */
package gov.zenleza.velmautils;

class PropertyFieldTestClass {

    @TestAnnotation()
    private boolean bVal;

    @TestAnnotation()
    private float fVal;

    @TestAnnotation()
    private int iVal;

    @TestAnnotation()
    private String sVal;

    public PropertyFieldTestClass(boolean b, float f, int i, String s) {
        bVal = b;
        fVal = f;
        iVal = i;
        sVal = s;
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

}
