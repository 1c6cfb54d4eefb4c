/*
 * Constraint and constraint-reference tags of the entities namespace, each with its local name,
 * xsi type and SAX handler class, and the shared prefix and URI. Four constants share
 * "constraint-ref", so a lookup by local name alone can only narrow the choice, and the xsi type
 * is needed to pick the typed one.
 */
package org.evdevia.sketch.entities.voc;

import org.evdevia.sketch.entities.xml.handlers.impl.ConstraintListTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.PositionConstraintRefTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.PositionConstraintTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.RangeConstraintRefTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.RangeConstraintTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.ShapeConstraintRefTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.ShapeConstraintTagHandler;
import org.evdevia.util.xml.SAXTagHandler;

/**
 * Tags of constraints and constraint references. All references share the local name of
 * CONSTRAINT_REFERENCE and are told apart by their xsi type.
 */
public enum ConstraintTagName implements IEnumTagName {
	CONSTRAINT_LIST("constraint-list", "constraintListType", ConstraintListTagHandler.class),
	/**
	 * The generic reference has no xsi type and no handler. A "constraint-ref" with xsi type
	 * "positionConstraintRefType", for example, matches POSITION_CONSTRAINT_REFERENCE and its
	 * handler.
	 */
	CONSTRAINT_REFERENCE("constraint-ref", "", null),
	POSITION_CONSTRAINT("position-constraint", "positionConstraintType", PositionConstraintTagHandler.class),
	POSITION_CONSTRAINT_REFERENCE("constraint-ref", "positionConstraintRefType", PositionConstraintRefTagHandler.class),
	RANGE_CONSTRAINT("range-constraint", "rangeConstraintType", RangeConstraintTagHandler.class),
	RANGE_CONSTRAINT_REFERENCE("constraint-ref", "rangeConstraintRefType", RangeConstraintRefTagHandler.class),
	/**
	 * The x and y range references have local names of their own but no xsi type and no handler.
	 */
	RANGE_CONSTRAINT_REFERENCE_X("x-constraint-ref", "", null),
	RANGE_CONSTRAINT_REFERENCE_Y("y-constraint-ref", "", null),
	SHAPE_CONSTRAINT("shape-constraint", "shapeConstraintType", ShapeConstraintTagHandler.class),
	SHAPE_CONSTRAINT_REFERENCE("constraint-ref", "shapeConstraintRefType", ShapeConstraintRefTagHandler.class);

	/**
	 * toString, getLocalName and the matching against constraint references all use this value.
	 */
	private final String tag;
	private final String xsiType;
	private final Class<? extends SAXTagHandler> xmlClazz;

	ConstraintTagName(String n, String type, Class<? extends SAXTagHandler> xmlTagHandlerClazz) {
		this.tag = n;
		this.xsiType = type;
		this.xmlClazz = xmlTagHandlerClazz;
	}

	/**
	 * The local name; AbstrShapeTagHandler matches constraint references against it.
	 */
	@Override
	public String toString() {
		return tag;
	}

	/**
	 * Null for CONSTRAINT_REFERENCE and for the x and y references; every other constant has a
	 * handler.
	 */
	public Class<? extends SAXTagHandler> getXMLTagHandler() {
		return xmlClazz;
	}

	/**
	 * An empty string, not null, where the tag has no xsi type.
	 */
	public String getXSIType() {
		return xsiType;
	}

	public String getLocalName() {
		return tag;
	}

	/**
	 * The same for every constant, from EntitiesNamespaceDescription.
	 */
	public String getSchemaPrefix() {
		return EntitiesNamespaceDescription.NS_PREFIX;
	}

	public String getSchemaURI() {
		return EntitiesNamespaceDescription.NS_URI;
	}
}
