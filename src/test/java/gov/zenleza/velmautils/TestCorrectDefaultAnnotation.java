/*
 * A runtime-retained annotation for fields and methods, whose single element carries a string.
 */
package gov.zenleza.velmautils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A usable default: its value() is text. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
@interface TestCorrectDefaultAnnotation {
    // Has no default, so every use must supply the text.
    String value();
}
