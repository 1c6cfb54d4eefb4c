/*
 * Attaches the shape palette visitor to a given PaletteExtractor; the new extractor is not kept
 * here, because its constructor registers it with the base.
 */
package org.evdevia.sketch.shapes.palette;

import org.evdevia.sketch.entities.palette.PaletteExtractor;
import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;

public class ShapePaletteExtractorProvider implements IShapeVisitorExtensionProvider<PaletteExtractor> {

	@Override
	public void addShapeVisitorExtension(final PaletteExtractor baseVisitor) {
		new ShapePaletteExtractor(baseVisitor);
	}

}
