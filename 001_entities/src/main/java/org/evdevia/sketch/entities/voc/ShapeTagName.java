/*
 * Two constants, GROUP and TRANSFORMATION_MATRIX, each with local name, xsi type and SAX handler.
 * They share the entities prefix and URI with the other tag enums and give the local name from
 * toString.
 */
package org.evdevia.sketch.entities.voc;

import org.evdevia.sketch.entities.xml.handlers.impl.GroupTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.TransformationMatrixTagHandler;
import org.evdevia.util.xml.SAXTagHandler;

/**
 * Tags of the shapes that the entities namespace itself defines.
 */
public enum ShapeTagName implements IEnumTagName {
	GROUP("group", "groupType", GroupTagHandler.class),
	/**
	 * The matrix tag sits here beside the group tag.
	 */
	TRANSFORMATION_MATRIX("transformation-matrix", "transformationMatrixType", TransformationMatrixTagHandler.class);

	private final String tag;
	private final String xsiType;
	private final Class<? extends SAXTagHandler> xmlClazz;

	ShapeTagName(String n, String type, Class<? extends SAXTagHandler> xmlTagHandlerClazz) {
		this.tag = n;
		this.xsiType = type;
		this.xmlClazz = xmlTagHandlerClazz;
	}

	@Override
	public String toString() {
		return tag;
	}

	/**
	 * Never null here: both constants have a handler, unlike several BaseTagName entries.
	 */
	public Class<? extends SAXTagHandler> getXMLTagHandler() {
		return xmlClazz;
	}

	public String getXSIType() {
		return xsiType;
	}

	public String getLocalName() {
		return tag;
	}

	public String getSchemaPrefix() {
		return EntitiesNamespaceDescription.NS_PREFIX;
	}

	public String getSchemaURI() {
		return EntitiesNamespaceDescription.NS_URI;
	}
}
