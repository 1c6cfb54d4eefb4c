package org.evdevia.sketch.gwt.entities.base;

/**
 * The class argument lets an implementation pick ids per entity type.
 */
public interface IdGenerator {
	/**
	 * Generates a unique id for the given entity class
	 */
	String generateId(Class<? extends JsAbstrIdEntity> clazz);
}
