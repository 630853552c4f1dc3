package gov.zenleza.velmautils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Interface InitializationDefault
 *
 * Description: Describes a Field or Method whose value is populated using a
 *  CLI or ConfigFile initialization option. The CLI Option Name or Short Form
 *  will be the value supplied as the interface decoration. 
 * 
 */
@Retention(RetentionPolicy.RUNTIME) // may only be retrieved via reflection
@Target({ ElementType.FIELD, ElementType.METHOD })  // can be applied to fields and/or methods
public @interface InitializationDefault {
	// The CLI option name or short form that supplies this field or method's value.
	String value();
}
