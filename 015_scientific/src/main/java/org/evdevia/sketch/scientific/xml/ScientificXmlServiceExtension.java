/*
 * Tells the shape XML service what the scientific module adds: every ScientificTagName constant as
 * a tag name, plus the scientific and richtext namespace descriptions.
 */
package org.evdevia.sketch.scientific.xml;

import org.evdevia.sketch.entities.service.IShapeXmlServiceExtension;
import org.evdevia.sketch.entities.voc.IEntityNamespaceDescription;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.scientific.voc.RichtextNamespaceDescription;
import org.evdevia.sketch.scientific.voc.ScientificNamespaceDescription;
import org.evdevia.sketch.scientific.voc.ScientificTagName;

public class ScientificXmlServiceExtension implements IShapeXmlServiceExtension {

	@Override
	public IEnumTagName[] getTagNames() {
		return ScientificTagName.values();
	}

	@Override
	public IEntityNamespaceDescription[] getNamespaces() {
		// A new array and new description objects are built on every call, so changing a returned
		// array has no effect on later calls.
		return new IEntityNamespaceDescription[] { new ScientificNamespaceDescription(),
			new RichtextNamespaceDescription() };
	}
}
