package gov.zenleza.velmautils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used to mark annotated method as a data source for one spatial (two-dimensional) data element.
 * 
 * @see Model
 * @see TemporalDate
 * @see SpatialDataBuilder
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SpatialDataSource {
	/**
	 * Runtime retention lets this name be read by reflection from the annotated method.
	 */
	String name();
}
