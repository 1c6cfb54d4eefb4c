package org.evdevia.sketch.entities.service;

import org.evdevia.sketch.entities.voc.IEntityNamespaceDescription;
import org.evdevia.sketch.entities.voc.IEnumTagName;

/**
 * Contributes extra XML tag names and namespaces to the shape XML service.
 */
public interface IShapeXmlServiceExtension {

	IEnumTagName[] getTagNames();

	IEntityNamespaceDescription[] getNamespaces();

	/**
	 * Tags that may stand as the document's root besides drawing and layer; none by default.
	 */
	default IEnumTagName[] getRootTagNames() {
		return new IEnumTagName[0];
	}

}
