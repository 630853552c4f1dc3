package gov.zenleza.velmautils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The text used for an FtgConfigure setting when the properties hold no value for it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface FtgDefault {
	// The setting's text, such as "1" or "DOUBLE" in GenericRowProcessor.
	String value();
}
