/*
 * Tells the entity XML service which tag names and namespaces the visible shapes add: the shape
 * tag enum's constants, and the shapes and rich text namespace descriptions.
 */
package org.evdevia.sketch.shapes.xml;

import org.evdevia.sketch.entities.service.IShapeXmlServiceExtension;
import org.evdevia.sketch.entities.voc.IEntityNamespaceDescription;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.shapes.voc.RichtextNamespaceDescription;
import org.evdevia.sketch.shapes.voc.ShapesNamespaceDescription;
import org.evdevia.sketch.shapes.voc.VisibleShapeTagName;

public class ShapesXmlServiceExtension implements IShapeXmlServiceExtension {

	@Override
	public IEnumTagName[] getTagNames() {
		return VisibleShapeTagName.values();
	}

	@Override
	public IEntityNamespaceDescription[] getNamespaces() {
		// Each call builds new description objects, with the shapes namespace first and the rich
		// text one second.
		return new IEntityNamespaceDescription[] {
				new ShapesNamespaceDescription(),
				new RichtextNamespaceDescription() };
	}

}
