package org.evdevia.sketch.entities.voc;

import org.evdevia.util.xml.SAXTagHandler;

/**
 * An XML tag of the entity formats: its local name, the xsi type that list entries of this kind
 * carry ("" for none), the handler class that parses it (may be null) and its namespace. The tag
 * enums return the local name from toString().
 */
public interface IEnumTagName {

	String getLocalName();

	String getXSIType();

	Class<? extends SAXTagHandler> getXMLTagHandler();

	String getSchemaPrefix();

	String getSchemaURI();
}
