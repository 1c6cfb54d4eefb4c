/*
 * Adds label serialization to a shape XML writer. The constructor registers the new
 * LabelEntityXmlWriter, so the instance is not kept.
 */
package org.evdevia.sketch.label.xml;

import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;
import org.evdevia.sketch.entities.xml.serializers.ShapeXmlWriter;

public class LabelXmlWriterProvider implements IShapeVisitorExtensionProvider<ShapeXmlWriter> {

	@Override
	public void addShapeVisitorExtension(final ShapeXmlWriter baseVisitor) {
		new LabelEntityXmlWriter(baseVisitor.getEntitiesWriter());
	}
}
