/*
 * Base for visitors that walk groups and shape lists and carry typed add-ons keyed by their
 * interface class. The extension map is created on first use, and getExtension returns null until
 * an extension is set.
 */
package org.evdevia.sketch.entities.visitors;

import org.evdevia.sketch.entities.containers.Group;
import org.evdevia.sketch.entities.containers.ShapeList;
import org.evdevia.sketch.entities.voc.ExtensionMap;

public abstract class ExtensibleShapeVisitor
{
    private ExtensionMap<ShapeVisitorExtension> extensions;

    public <V extends ShapeVisitorExtension> void setExtension(Class<V> clazz, V extension)
    {
        if (extensions == null)
            extensions = new ExtensionMap<ShapeVisitorExtension>();
        extensions.setExtension(clazz, extension);
    }

    @SuppressWarnings("unchecked")
    public <V extends ShapeVisitorExtension> V getExtension(Class<V> clazz)
    {
        if (extensions == null)
            return null;
        // The unchecked cast holds because setExtension only accepts a value of the key's type.
        return (V) extensions.getExtension(clazz);
    }

    public abstract void visit(Group entity) throws Exception;

    public abstract void visit(ShapeList entity) throws Exception;
}
