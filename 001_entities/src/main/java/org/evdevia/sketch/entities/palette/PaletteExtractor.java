/*
 * Gathers colors, fill styles, stroke styles and constraints into four collections, resolving each
 * incoming entity to one shared instance. Each add method returns null when the entity was stored
 * or rejected, and otherwise the instance already held, which the caller puts in place of its own
 * reference; addStrokeStyle, addfillStyle and addConstraintsOfShape do this for nested colors and
 * constraints. Matching is by id against the collection and, in merge mode, first by content
 * through one map shared by all four kinds. The visit methods only walk groups and shape lists,
 * handing each shape back through accept.
 */
package org.evdevia.sketch.entities.palette;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.evdevia.sketch.entities.base.AbstrConstraint;
import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.base.AbstrIdEntity;
import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.constraints.ConstraintList;
import org.evdevia.sketch.entities.containers.Group;
import org.evdevia.sketch.entities.containers.ShapeList;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaletteExtractor extends ExtensibleShapeVisitor {

    private static final Logger log = LoggerFactory.getLogger(PaletteExtractor.class);

    private final FillStylePalette fills = new FillStylePalette();

    private final StrokeStylePalette strokes = new StrokeStylePalette();

    private final ColorPalette colors = new ColorPalette();

    private final ConstraintList constraints = new ConstraintList();

    /**
     * Maps a null-id clone of each entity first seen to that entity; null when duplicates are not
     * merged, which turns off content matching in every add method.
     */
    private final Map<Object, AbstrIdEntity> reverseMap;

    private AbstrIdEntity findDuplicate(AbstrIdEntity entity) {
        String id = entity.getId();

        // The probe and the stored key both have a null id, so content alone decides the match
        // whatever role the id plays in equals and hashCode.
        entity.setId(null);
        try {
            AbstrIdEntity dup = reverseMap.get(entity);
            if (dup == null) {
                try {
                    // A clone is stored as key so that restoring the live entity's id afterwards
                    // leaves the key's null id in place; if cloning fails the entity is never
                    // recorded.
                    reverseMap.put(entity.clone(), entity);
                } catch (CloneNotSupportedException e) {
                    log.error("Cannot clone [" + e + "], dpulicate check will not work.");
                }
                return null;
            } else if (dup == entity) {
                return null;
            } else {
                if (dup.getId().equals(id))
                    // Id is same anyway...
                    return null;
                log.warn("Found duplicate for [" + entity + "] with id [" + dup.getId() + "]");
                return dup;
            }
        } finally {
            // Runs on every path, so the caller's entity always gets its id back.
            entity.setId(id);
        }
    }

    /**
     * @param mergeDuplicates If true, {@link #addColor(RGBAColor)},
     *            {@link #addStrokeStyle(StrokeStyle)}, ... drop duplicated elements of these types and return a
     *            reference to the existing (identical) element.
     */
    public PaletteExtractor(boolean mergeDuplicates) {
        if (mergeDuplicates)
            reverseMap = new HashMap<Object, AbstrIdEntity>(1024);
        else
            reverseMap = null;
    }

    @Override
    public void visit(Group list) throws Exception {
        // Groups without a shape list are skipped.
        if (list.getShapes() != null)
            visit(list.getShapes());
    }

    @Override
    public void visit(ShapeList entities) throws Exception {
        // accept dispatches each shape back into this visitor.
        for (AbstrShape shape : entities.getAll())
            shape.accept(this);
    }

    public FillStylePalette getFills() {
        return fills;
    }

    public StrokeStylePalette getStrokes() {
        return strokes;
    }

    public ColorPalette getColors() {
        return colors;
    }

    public ConstraintList getConstraints() {
        return constraints;
    }

    public RGBAColor addColor(RGBAColor color) {
        if (color == null)
            return null;

        // A color without id is logged and dropped, returning null, so the caller keeps its own
        // instance.
        String id = color.getId();
        if (id == null) {
            log.warn("Color [" + color + "] has a null ID.");
            return null;
        }
        if (reverseMap != null) {
            AbstrIdEntity dup = findDuplicate(color);
            if (dup != null)
                return (RGBAColor) dup;
        }
        // The first color under an id is stored and null returned; a later one with that id gets
        // the stored color back, with a warning if their values differ.
        RGBAColor c = colors.getById(id);
        if (c == null) {
            colors.add(color);
            return null;
        }
        if (!c.equals(color))
            log.warn("Colors [" + color + "] and [" + c + "] have the same ID, but differ in color values.");
        return c;
    }

    public StrokeStyle addStrokeStyle(StrokeStyle strokeStyle) {
        if (strokeStyle == null)
            return null;

        // The nested color is registered first, even if the stroke is then rejected for a null id,
        // and swapped for the held instance before the stroke's own content lookup.
        RGBAColor c = addColor(strokeStyle.getColor());
        if (c != null)
            strokeStyle.setColor(c);

        String id = strokeStyle.getId();
        if (id == null) {
            log.warn("StrokeStyle [" + strokeStyle + "] has a null ID.");
            return null;
        }

        if (reverseMap != null) {
            AbstrIdEntity dup = findDuplicate(strokeStyle);
            if (dup != null)
                return (StrokeStyle) dup;
        }

        StrokeStyle s = strokes.getById(id);
        if (s == null) {
            strokes.add(strokeStyle);
            return null;
        }
        if (!s.equals(strokeStyle))
            log.warn("StrokeStyles [" + strokeStyle + "] and [" + s + "] have the same ID, but differ in details.");
        return s;
    }

    public FillStyle addfillStyle(FillStyle fillStyle) {
        if (fillStyle == null)
            return null;

        // Same color step as for strokes.
        RGBAColor c = addColor(fillStyle.getColor());
        if (c != null)
            fillStyle.setColor(c);

        String id = fillStyle.getId();
        if (id == null) {
            log.warn("fillStyle [" + fillStyle + "] has a null ID.");
            return null;
        }

        if (reverseMap != null) {
            AbstrIdEntity dup = findDuplicate(fillStyle);
            if (dup != null)
                return (FillStyle) dup;
        }

        FillStyle f = fills.getById(id);
        if (f == null) {
            fills.add(fillStyle);
            return null;
        }
        if (!f.equals(fillStyle))
            log.warn("FillStyles [" + fillStyle + "] and [" + f + "] have the same ID, but differ in details.");
        return f;
    }

    public AbstrConstraint addConstraint(AbstrConstraint cstr) {
        if (cstr == null)
            return null;

        String id = cstr.getId();
        if (id == null) {
            log.warn("Constraint [" + cstr + "] has a null ID.");
            return null;
        }
        if (reverseMap != null) {
            AbstrIdEntity dup = findDuplicate(cstr);
            if (dup != null)
                return (AbstrConstraint) dup;
        }
        AbstrConstraint c = constraints.getById(id);
        if (c == null) {
            constraints.add(cstr);
            return null;
        }
        if (!c.equals(cstr))
            log.warn("Constraints [" + cstr + "] and [" + c + "] have the same ID, but differ in details.");
        return c;
    }

    /**
     * Replaces each reference's constraint with the held instance when one exists; a ref with a
     * null constraint is left as it is.
     */
    public void addConstraintsOfShape(AbstrShape shape) {
        List<AbstrConstraintRef> refs = shape.getConstraintRefs();
        if (refs == null)
            return;
        for (AbstrConstraintRef ref : refs) {
            AbstrConstraint cstr = ref.getConstraint();
            cstr = addConstraint(cstr);
            if (cstr != null)
                ref.setConstraint(cstr);
        }
    }
}
