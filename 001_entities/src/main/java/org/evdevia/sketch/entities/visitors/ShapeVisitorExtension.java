/*
 * Lets an extension hand back the base visitor it is attached to.
 */
package org.evdevia.sketch.entities.visitors;

public interface ShapeVisitorExtension
{
    ExtensibleShapeVisitor getShapeVisitor();
}
