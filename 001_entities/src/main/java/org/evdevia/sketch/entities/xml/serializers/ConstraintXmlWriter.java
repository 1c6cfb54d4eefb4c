/*
 * Writes constraint entities as XML through the visitor pattern, delegating the element start and
 * end helpers and the stream writer to a shared EntitiesXmlWriter. Each visit switches to the
 * default namespace, opens its element, writes attributes and child elements, then closes with
 * endAbstrSerializableEntity. The ConstraintList visit passes this same visitor to every contained
 * constraint, so each one dispatches to its own visit method and is written inside the list
 * element. Newline characters separate the list's children.
 */
package org.evdevia.sketch.entities.xml.serializers;

import java.util.List;

import javax.xml.stream.XMLStreamWriter;

import org.evdevia.sketch.entities.base.AbstrConstraint;
import org.evdevia.sketch.entities.constraints.ConstraintList;
import org.evdevia.sketch.entities.constraints.PositionConstraint;
import org.evdevia.sketch.entities.constraints.RangeConstraint;
import org.evdevia.sketch.entities.constraints.ShapeConstraint;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.visitors.ConstraintVisitor;
import org.evdevia.sketch.entities.voc.BaseTagName;

public class ConstraintXmlWriter implements ConstraintVisitor {
	/**
	 * Owns the output stream and the element helpers shared by every visit.
	 */
	private final EntitiesXmlWriter entitiesXmlWriter;

	public ConstraintXmlWriter(EntitiesXmlWriter entitiesXmlWriter) {
		super();
		this.entitiesXmlWriter = entitiesXmlWriter;
	}

	@Override
	public void visit(PositionConstraint entity) throws Exception {
		// The namespace is set on every visit so each element uses the default namespace whatever
		// was written before it.
		entitiesXmlWriter.setCurrentNamespace(EntitiesXmlWriter.DEFAULT_NAMESPACE);
		entitiesXmlWriter.startAbstrConstraint(entity);
		
		// A null coordinate is left out rather than written as text.
		if (entity.getX() != null)
			getWriter().writeAttribute("x", String.valueOf(entity.getX()));
		
		if (entity.getY() != null)
			getWriter().writeAttribute("y", String.valueOf(entity.getY()));
		
		entitiesXmlWriter.endAbstrSerializableEntity(entity);
	}

	@Override
	public void visit(RangeConstraint entity) throws Exception {
		entitiesXmlWriter.setCurrentNamespace(EntitiesXmlWriter.DEFAULT_NAMESPACE);
		entitiesXmlWriter.startAbstrConstraint(entity);

		// live-data is optional, but min, max and precision are written on every range constraint.
		if (entity.isLiveData() != null)
			getWriter().writeAttribute("live-data", String.valueOf(entity.isLiveData()));
		getWriter().writeAttribute("min", String.valueOf(entity.getMin()));
		getWriter().writeAttribute("max", String.valueOf(entity.getMax()));
		getWriter().writeAttribute("precision", String.valueOf(entity.getPrecision()));
		// The zone is written by its ID, for example "Europe/Paris", not by its display name.
		if (entity.getTimeZone() != null)
			getWriter().writeAttribute("timezone", entity.getTimeZone().getID());
		
		entitiesXmlWriter.endAbstrSerializableEntity(entity);
	}

	@Override
	public void visit(ConstraintList constraints) throws Exception {
		entitiesXmlWriter.setCurrentNamespace(EntitiesXmlWriter.DEFAULT_NAMESPACE);
		entitiesXmlWriter.startAbstrNotRequiredIdEntity(constraints);
		// A newline after the start tag and after each child puts every constraint on its own
		// line; an empty list gives the start tag, a newline, the end tag and a newline.
		getWriter().writeCharacters("\n");
		for (AbstrConstraint constraint: constraints.getAll()) {
			// accept calls back into the visit overload that matches the constraint's runtime
			// type.
			constraint.accept(this);
			getWriter().writeCharacters("\n");
		}
		entitiesXmlWriter.endAbstrSerializableEntity(constraints);
		getWriter().writeCharacters("\n");
	}
	
	private XMLStreamWriter getWriter() {
		return entitiesXmlWriter.getWriter();
	}

	@Override
	public void visit(ShapeConstraint entity) throws Exception {
		entitiesXmlWriter.setCurrentNamespace(EntitiesXmlWriter.DEFAULT_NAMESPACE);
		entitiesXmlWriter.startAbstrConstraint(entity);
		// startAbstrConstraint has already written the attributes, which XMLStreamWriter accepts
		// only before child content; the references and points below are children.
		List<String> shapeRefs = entity.getShapeIds();
		if (shapeRefs != null) {
			XMLStreamWriter writer = entitiesXmlWriter.getWriter();
			for (String shapeRef: shapeRefs) {
				// Each reference is a separate element whose only content is an id attribute,
				// closed straight away with writeEndElement.
				entitiesXmlWriter.startElement(BaseTagName.SHAPE_REFERENCE);
				writer.writeAttribute("id", shapeRef);
				writer.writeEndElement();
			}
		}
		List<Point> refPoints = entity.getRefPoints();
		if (refPoints != null) {
			// Reference points are written after all shape references.
			for (Point refPoint: refPoints)
				entitiesXmlWriter.serializePoint(refPoint);
		}
		entitiesXmlWriter.endAbstrSerializableEntity(entity);
	}

}
