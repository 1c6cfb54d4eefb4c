/*
 * Receives visitor extensions of type T; the constant names a service property holding the base
 * visitor class.
 */
package org.evdevia.sketch.entities.service;

import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;

public interface IShapeVisitorExtensionProvider<T extends ExtensibleShapeVisitor> {

	String BASE_VISTOR_CLASS_KEY = "baseVisitorClass";
	
	void addShapeVisitorExtension(T extension);

}
