/*
 * Declares no members, so its annotated fields come only from its superclass.
 */
package gov.zenleza.velmautils;

class PropertyFieldTestSubclass extends PropertyFieldTestClass {

    public PropertyFieldTestSubclass(boolean b, float f, int i, String s) {
        super(b, f, i, s);
    }

}
