/*
 * Applies a single string replacement to the drawing model at the end of an id path held by a
 * ReplacementVisitor. The constructor attaches this object to that base visitor as its
 * EntitiesVisitor extension, and shape lists are handed back to the base, so both share one path
 * cursor. Each container visit reads the current segment. When a child's id matches, it advances
 * the cursor, visits the child and steps back. A segment naming an attribute instead parses the
 * replacement text into that field. Entity kinds whose visits are empty change nothing when a path
 * ends on them.
 */
package org.evdevia.sketch.entities.visitors;

import java.util.List;
import java.util.TimeZone;

import org.evdevia.sketch.entities.base.AbstrConstraint;
import org.evdevia.sketch.entities.base.AbstrIdEntity;
import org.evdevia.sketch.entities.constraints.ConstraintList;
import org.evdevia.sketch.entities.constraints.PositionConstraint;
import org.evdevia.sketch.entities.constraints.PositionConstraintRef;
import org.evdevia.sketch.entities.constraints.RangeConstraint;
import org.evdevia.sketch.entities.constraints.RangeConstraintRef;
import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Group;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.containers.Page;
import org.evdevia.sketch.entities.containers.ShapeList;
import org.evdevia.sketch.entities.geom.Box;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.geom.TransformationMatrix;
import org.evdevia.sketch.entities.palette.ColorPalette;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.FillStylePalette;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.palette.StrokeStylePalette;
import org.evdevia.util.http.LocaleHelper;

public class EntitiesReplacementVisitor implements EntitiesVisitor
{
    /**
     * Owns the path, the cursor and the replacement text; every visit reads them here and moves
     * the cursor through it.
     */
    private ReplacementVisitor baseVisitor;

    public EntitiesReplacementVisitor(ReplacementVisitor baseVisitor)
    {
        this.baseVisitor = baseVisitor;
        // Registering in the constructor means creating an instance is enough to wire the
        // extension, which the provider relies on.
        this.baseVisitor.setExtension(EntitiesVisitor.class, this);
    }

    /**
     * Palettes, constraint lists and shape lists may be absent and often have no id.
     */
    private static boolean hasId(AbstrIdEntity entity, String id)
    {
        return entity != null && entity.getId() != null && entity.getId().equals(id);
    }

    @Override
    public ExtensibleShapeVisitor getShapeVisitor()
    {
        return baseVisitor;
    }

    @Override
    public void visit(Box entity) throws Exception
    {
    }

    @Override
    public void visit(RGBAColor entity) throws Exception
    {
    }

    @Override
    public void visit(ColorPalette entity) throws Exception
    {
    }

    @Override
    public void visit(ConstraintList entity) throws Exception
    {
        // Only range constraints are descended into; a position or shape constraint whose id
        // matches is left as is.
        String currentId = baseVisitor.getCurrentId();
        AbstrConstraint abstrConstraint = entity.getById(currentId);
        if (abstrConstraint != null && abstrConstraint instanceof RangeConstraint)
        {
            // Advancing before the nested visit makes it read the next segment: for path [c, r1,
            // max], the drawing matches list c, this finds r1, and the range constraint reads max.
            baseVisitor.incrementPathLevel();
            visit((RangeConstraint) abstrConstraint);
            // Stepping back restores the caller's index, so its remaining checks still compare
            // against its own segment.
            baseVisitor.decrementPathLevel();
        }
    }

    @Override
    public void visit(Drawing entity) throws Exception
    {
        String currentId = baseVisitor.getCurrentId();
        // The layer and page checks stand apart from the else-if chain below, so that chain is
        // still evaluated with the same segment afterwards.
        if (entity.getLayers().containsKey(currentId))
        {
            baseVisitor.incrementPathLevel();
            visit(entity.getLayers().get(currentId));
            baseVisitor.decrementPathLevel();
        }
        // A null page list is treated as empty. Every page whose id matches is visited, but Page
        // has no replacement handling here, so a path into a page changes nothing.
        for (Page p : entity.getPages() != null ? entity.getPages() : List.<Page>of())
        {
            if (p.getId().equals(currentId))
            {
                baseVisitor.incrementPathLevel();
                visit(p);
                baseVisitor.decrementPathLevel();
            }
        }
        // Read once up front and used by whichever attribute branch matches; it is ignored when
        // the segment names a child.
        String replacement = baseVisitor.getReplacement();
        // Palettes and the constraint list are tried in this fixed order and at most one branch
        // runs, so if two of them shared an id, only the first would be entered.
        if (hasId(entity.getFills(), currentId))
        {
            baseVisitor.incrementPathLevel();
            visit(entity.getFills());
            baseVisitor.decrementPathLevel();
        }
        else if (hasId(entity.getStrokes(), currentId))
        {
            baseVisitor.incrementPathLevel();
            visit(entity.getStrokes());
            baseVisitor.decrementPathLevel();
        }
        else if (hasId(entity.getColors(), currentId))
        {
            baseVisitor.incrementPathLevel();
            visit(entity.getColors());
            baseVisitor.decrementPathLevel();
        }
        else if (hasId(entity.getConstraints(), currentId))
        {
            baseVisitor.incrementPathLevel();
            visit(entity.getConstraints());
            baseVisitor.decrementPathLevel();
        }
        else if ("width".equals(currentId))
        {
            // Double.parseDouble throws for null or non-numeric text, and the exception leaves the
            // visit; path [width] with replacement 210.5 sets the width to 210.5.
            entity.setWidth(Double.parseDouble(replacement));
        }
        else if ("height".equals(currentId))
        {
            entity.setHeight(Double.parseDouble(replacement));
        }
        else if ("locale".equals(currentId))
        {
            entity.setLocale(LocaleHelper.localeFromXsLanguage(replacement));
        }
        else if ("timeZone".equals(currentId))
        {
            // TimeZone.getTimeZone falls back to GMT for an unknown id rather than failing.
            entity.setTimeZone(TimeZone.getTimeZone(replacement));
        }
    }

    @Override
    public void visit(FillStyle entity) throws Exception
    {
    }

    @Override
    public void visit(FillStylePalette entity) throws Exception
    {
    }

    @Override
    public void visit(Group entity) throws Exception
    {
    }

    @Override
    public void visit(Layer entity) throws Exception
    {
        String currentId = baseVisitor.getCurrentId();
        String replacement = baseVisitor.getReplacement();
        // Uses the same matching scheme as the drawing, with the layer's own shape list tried
        // ahead of the palettes; entering it hands off to the base visitor's shape-list walk.
        if (hasId(entity.getEntities(), currentId))
        {
            baseVisitor.incrementPathLevel();
            visit(entity.getEntities());
            baseVisitor.decrementPathLevel();
        }
        else if (hasId(entity.getFills(), currentId))
        {
            baseVisitor.incrementPathLevel();
            visit(entity.getFills());
            baseVisitor.decrementPathLevel();
        }
        else if (hasId(entity.getStrokes(), currentId))
        {
            baseVisitor.incrementPathLevel();
            visit(entity.getStrokes());
            baseVisitor.decrementPathLevel();
        }
        else if (hasId(entity.getColors(), currentId))
        {
            baseVisitor.incrementPathLevel();
            visit(entity.getColors());
            baseVisitor.decrementPathLevel();
        }
        else if (hasId(entity.getConstraints(), currentId))
        {
            baseVisitor.incrementPathLevel();
            visit(entity.getConstraints());
            baseVisitor.decrementPathLevel();
        }
        else if ("visible".equals(currentId))
        {
            // Boolean.valueOf yields true only for "true" in any letter case; null or any other
            // text makes the layer invisible.
            entity.setVisible(Boolean.valueOf(replacement));
        }
        else if ("label".equals(currentId))
        {
            // The text is stored as given, null included.
            entity.setLabel(replacement);
        }
        else if ("locale".equals(currentId))
        {
            entity.setLocale(LocaleHelper.localeFromXsLanguage(replacement));
        }
        else if ("timeZone".equals(currentId))
        {
            entity.setTimeZone(TimeZone.getTimeZone(replacement));
        }
    }

    @Override
    public void visit(Page entity) throws Exception
    {
    }

    @Override
    public void visit(Point entity) throws Exception
    {
    }

    @Override
    public void visit(PositionConstraint entity) throws Exception
    {
    }

    @Override
    public void visit(PositionConstraintRef entity) throws Exception
    {
    }

    @Override
    public void visit(RangeConstraint entity) throws Exception
    {
        String currentId = baseVisitor.getCurrentId();
        String replacement = baseVisitor.getReplacement();
        // A range constraint is a leaf: each branch parses the replacement into one field, and a
        // segment that matches no branch leaves the constraint unchanged.
        if ("min".equals(currentId))
        {
            // Double.valueOf throws on null or non-numeric text; a path ending in min with
            // replacement 0.5 sets min to 0.5.
            entity.setMin(Double.valueOf(replacement));
        }
        else if ("max".equals(currentId))
        {
            entity.setMax(Double.valueOf(replacement));
        }
        else if ("precision".equals(currentId))
        {
            // Integer.valueOf accepts only whole numbers, so 2.0 throws NumberFormatException.
            entity.setPrecision(Integer.valueOf(replacement));
        }
        else if ("timeZone".equals(currentId))
        {
            // Unlike the drawing and layer branches, a null replacement here clears the time zone
            // instead of being passed to getTimeZone.
            entity.setTimeZone(replacement != null ? TimeZone.getTimeZone(replacement) : null);
        }
        else if ("liveData".equals(currentId))
        {
            entity.setLiveData(Boolean.valueOf(replacement));
        }
    }

    @Override
    public void visit(RangeConstraintRef entity) throws Exception
    {
    }

    @Override
    public void visit(ShapeList entity) throws Exception
    {
        // Forwarding keeps shape-id matching in the base visitor, which walks the list, advances
        // past a matching shape id and lets that shape accept the base visitor.
        baseVisitor.visit(entity);
    }

    @Override
    public void visit(StrokeStyle entity) throws Exception
    {
    }

    @Override
    public void visit(StrokeStylePalette entity) throws Exception
    {
    }

    @Override
    public void visit(TransformationMatrix entity) throws Exception
    {
    }
}
