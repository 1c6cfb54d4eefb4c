/*
 * Hooks the scientific shape writer into the base shape XML writer by building a
 * ScientificShapeXmlWriter from the base writer's entities writer; the new instance is not kept
 * here.
 */
package org.evdevia.sketch.scientific.xml;

import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;
import org.evdevia.sketch.entities.xml.serializers.ShapeXmlWriter;

public class ScientificShapeXmlWriterProvider implements IShapeVisitorExtensionProvider<ShapeXmlWriter> {

	@Override
	public void addShapeVisitorExtension(ShapeXmlWriter baseVisitor) {
		new ScientificShapeXmlWriter(baseVisitor.getEntitiesWriter());
	}
}
