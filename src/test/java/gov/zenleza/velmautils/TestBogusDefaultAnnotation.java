package gov.zenleza.velmautils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** An unusable default: its value() is not text. */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
@interface TestBogusDefaultAnnotation {
    // Because this is an int rather than a String, initializeObjectProperties throws when given
    // this as the default.
    int value();
}
