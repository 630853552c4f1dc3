package gov.zenleza.velmautils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Tag used to add description meta data.
 */
@Retention(RetentionPolicy.RUNTIME)  // how long the annotation will be retained (compiler, runtime, line reader...)
@Target({ElementType.FIELD, ElementType.METHOD})  /* intended target must be defined or it is available
													 to all elements (nothing is automatic) */
public @interface Description {
	
	// Defaults to a single empty string, so the annotation can be used without a value.
	String[] value() default "";

}
