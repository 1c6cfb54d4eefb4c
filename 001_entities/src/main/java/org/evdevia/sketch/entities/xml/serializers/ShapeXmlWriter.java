/*
 * Visitor that writes shapes and constraint references as XML by delegating to an
 * EntitiesXmlWriter, sharing its stream, its stack of open entities and its current namespace.
 * Groups and shape lists recurse by accepting this visitor on their children. Shapes pass their
 * constraint references to helpAbstrShape, which sends each one to its visit overload.
 */
package org.evdevia.sketch.entities.xml.serializers;

import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.base.AbstrIdEntity;
import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.constraints.PositionConstraintRef;
import org.evdevia.sketch.entities.constraints.RangeConstraintRef;
import org.evdevia.sketch.entities.constraints.ShapeConstraintRef;
import org.evdevia.sketch.entities.containers.Group;
import org.evdevia.sketch.entities.containers.ShapeList;
import org.evdevia.sketch.entities.visitors.ConstraintRefVisitor;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShapeXmlWriter extends ExtensibleShapeVisitor implements ConstraintRefVisitor {
    private final EntitiesXmlWriter entitiesXmlWriter;

    private static final Logger log = LoggerFactory.getLogger(ShapeXmlWriter.class);

    public ShapeXmlWriter(EntitiesXmlWriter entitiesXmlWriter) throws XMLStreamException {
        super();
        this.entitiesXmlWriter = entitiesXmlWriter;
    }

    public EntitiesXmlWriter getEntitiesWriter() {
        return entitiesXmlWriter;
    }

    /**
     * Forwards the one-shot tag override, which the next element started through the entities
     * writer consumes.
     */
    public void setNextTagName(IEnumTagName nextTagName) {
        entitiesXmlWriter.setNextTagName(nextTagName);
    }

    public void startAbstrIdEntity(AbstrIdEntity entity) throws Exception {
        entitiesXmlWriter.startAbstrIdEntity(entity);
    }

    public void startAbstrShape(AbstrShape entity) throws Exception {
        // Guarded so the message string is built only when trace logging is on.
        if (log.isTraceEnabled()) {
            log.trace("Calling startAbstrShape [" + entity.getTagName() + "]");
        }
        entitiesXmlWriter.startAbstrIdEntity(entity);
    }

    /**
     * Each reference reaches its visit overload through accept, and a null list writes nothing.
     * Call this while the shape element is still open so that the references nest inside it.
     */
    public void helpAbstrShape(AbstrShape entity) throws Exception {
        List<AbstrConstraintRef> constraintRefs = entity.getConstraintRefs();
        if (constraintRefs != null) {
            for (AbstrConstraintRef ref : constraintRefs) {
                ref.accept(this);
            }
        }
    }

    /**
     * constraint-id is the id of the referenced constraint, so the reference needs a constraint;
     * its own id is optional.
     */
    public void startAbstrConstraintRef(AbstrConstraintRef entity) throws XMLStreamException {
        entitiesXmlWriter.startAbstrNotRequiredIdEntity(entity);

        getWriter().writeAttribute("constraint-id", entity.getConstraint().getId());
    }

    @Override
    public void visit(PositionConstraintRef entity) throws Exception {
        entitiesXmlWriter.setCurrentNamespace(EntitiesXmlWriter.DEFAULT_NAMESPACE);
        startAbstrConstraintRef(entity);
        getWriter().writeAttribute("x-offset", String.valueOf(entity.getxOffset()));
        getWriter().writeAttribute("y-offset", String.valueOf(entity.getyOffset()));
        getWriter().writeAttribute("role", String.valueOf(entity.getRole()));
        entitiesXmlWriter.endAbstrSerializableEntity(entity);
    }

    @Override
    public void visit(RangeConstraintRef entity) throws Exception {
        entitiesXmlWriter.setCurrentNamespace(EntitiesXmlWriter.DEFAULT_NAMESPACE);
        startAbstrConstraintRef(entity);
        getWriter().writeAttribute("offset", String.valueOf(entity.getOffset()));
        entitiesXmlWriter.endAbstrSerializableEntity(entity);
    }

    @Override
    public void visit(Group group) throws Exception {
        entitiesXmlWriter.setCurrentNamespace(EntitiesXmlWriter.DEFAULT_NAMESPACE);
        entitiesXmlWriter.startAbstrIdEntity(group);
        entitiesXmlWriter.serializeTransformationMatrix(group.getTransformationMatrix());
        group.getShapes().accept(this);
        if (group.getClipBox() != null) {
            entitiesXmlWriter.serializeBox(group.getClipBox());
        }
        entitiesXmlWriter.endAbstrSerializableEntity(group);
    }

    @Override
    public void visit(ShapeList entities) throws Exception {
        entitiesXmlWriter.setCurrentNamespace(EntitiesXmlWriter.DEFAULT_NAMESPACE);
        entitiesXmlWriter.startAbstrNotRequiredIdEntity(entities);
        getWriter().writeCharacters("\n");
        for (AbstrShape shape : entities.getAll()) {
            shape.accept(this);
            getWriter().writeCharacters("\n");
        }
        entitiesXmlWriter.endAbstrSerializableEntity(entities);
        getWriter().writeCharacters("\n");
    }

    private XMLStreamWriter getWriter() {
        return entitiesXmlWriter.getWriter();
    }

    @Override
    public void visit(ShapeConstraintRef entity) throws Exception {
        entitiesXmlWriter.setCurrentNamespace(EntitiesXmlWriter.DEFAULT_NAMESPACE);
        startAbstrConstraintRef(entity);
        entitiesXmlWriter.endAbstrSerializableEntity(entity);
    }
}
