package gov.zenleza.velmautils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to mark fields or methods for startup handling.
 * <p>
 * Methods and Variables marked with this annotation have {@code RetentionPolicy.RUNTIME}, which allows
 * for runtime introspection and reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD, ElementType.METHOD})
public @interface Startup {
    // The default is a one-element array holding an empty string, not an empty array, so
    // reflection sees length one even when no value was set.
    String[] defaultValue() default { "" };
}
