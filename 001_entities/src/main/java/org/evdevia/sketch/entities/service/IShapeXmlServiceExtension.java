package org.evdevia.sketch.entities.service;

import org.evdevia.sketch.entities.voc.IEntityNamespaceDescription;
import org.evdevia.sketch.entities.voc.IEnumTagName;

/**
 * Contributes extra XML tag names and namespaces to the shape XML service.
 */
public interface IShapeXmlServiceExtension {

	IEnumTagName[] getTagNames();

	IEntityNamespaceDescription[] getNamespaces();

}
