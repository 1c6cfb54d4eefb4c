package org.evdevia.sketch.entities.visitors;

import java.util.List;

import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.containers.Group;
import org.evdevia.sketch.entities.containers.ShapeList;

/**
 * A visitor that traverses along a given path and replaces a certain value
 * where it ends. Currently only the end of the path has to correspond to
 * attributes but not the middle sections.
 */
public class ReplacementVisitor extends ExtensibleShapeVisitor
{
    private List<String> path;
    /**
     * Index of the path element the current node must match. Each descent increments it and each
     * return decrements it.
     */
    private int pathIndex;
    private String replacement;

    public void setPath(List<String> path)
    {
        this.path = path;
        // Setting a new path restarts the walk, so one visitor can be reused for several
        // replacements.
        this.pathIndex = 0;
    }

    public void setReplacement(String replacement)
    {
        this.replacement = replacement;
    }

    public String getReplacement()
    {
        return replacement;
    }

    public String getCurrentId()
    {
        // Returns null once the path is exhausted or unset. Comparing an id with null then fails,
        // which ends the descent.
        return path != null && pathIndex < path.size() ? path.get(pathIndex) : null;
    }

    public void incrementPathLevel()
    {
        ++pathIndex;
    }

    public void decrementPathLevel()
    {
        --pathIndex;
    }

    @Override
    public void visit(Group entity) throws Exception
    {
        ShapeList grouped = entity.getShapes();
        grouped.accept(this);
    }

    @Override
    public void visit(ShapeList entity) throws Exception
    {
        String currentId = getCurrentId();
        for (AbstrShape s : entity.getAll())
        {
            // Every shape with a matching id is descended into, not just the first one.
            if (s.getId().equals(currentId))
            {
                incrementPathLevel();
                s.accept(this);
                decrementPathLevel();
            }
        }
    }
}
