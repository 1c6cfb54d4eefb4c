/*
 * Walks groups and shape lists, recording each one by id in a map that callers read afterwards.
 */
package org.evdevia.sketch.entities.visitors;

import java.util.HashMap;
import java.util.Map;

import org.evdevia.sketch.entities.base.AbstrIdEntity;
import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.containers.Group;
import org.evdevia.sketch.entities.containers.ShapeList;

public class ShapeMapVisitor extends ExtensibleShapeVisitor
{
    /**
     * Never cleared, so reusing an instance keeps entries from earlier walks; HashMap also accepts
     * a null id as a key.
     */
    private Map<String, AbstrIdEntity> idToShape = new HashMap<String, AbstrIdEntity>();

    public void registerShape(AbstrIdEntity shape)
    {
        // A later entity with the same id replaces the earlier one.
        idToShape.put(shape.getId(), shape);
    }

    public Map<String, AbstrIdEntity> getShapeMap()
    {
        // Returns the live map, so later registrations show up in it.
        return idToShape;
    }

    @Override
    public void visit(Group entity) throws Exception
    {
        registerShape(entity);
        ShapeList grouped = entity.getShapes();
        grouped.accept(this);
    }

    @Override
    public void visit(ShapeList entity) throws Exception
    {
        registerShape(entity);
        for (AbstrShape s : entity.getAll())
            s.accept(this);
    }
}
