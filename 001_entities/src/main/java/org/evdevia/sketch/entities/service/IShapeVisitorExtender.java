/*
 * Lets a service add its extensions to an extensible shape visitor of the given class.
 */
package org.evdevia.sketch.entities.service;

import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;

public interface IShapeVisitorExtender {

	<T extends ExtensibleShapeVisitor> void extendBaseVisitor(T builder, Class<? extends T> builderClass);

}
