/*
 * Plugs the visible shape XML writer into a shape writer.
 */
package org.evdevia.sketch.shapes.xml;

import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;
import org.evdevia.sketch.entities.xml.serializers.ShapeXmlWriter;

public class VisbleShapeXmlWriterProvider implements
		IShapeVisitorExtensionProvider<ShapeXmlWriter> {

	@Override
	public void addShapeVisitorExtension(ShapeXmlWriter baseVisitor) {
		// The object is not kept, because its constructor registers it as an extension.
		new VisibleShapeXmlWriter(baseVisitor.getEntitiesWriter());
	}

}
