/*
 * Plugs the scientific palette extension into a PaletteExtractor; constructing
 * ScientificPaletteExtractor is enough, because its constructor registers itself with the given
 * visitor.
 */
package org.evdevia.sketch.scientific.palette;

import org.evdevia.sketch.entities.palette.PaletteExtractor;
import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;

public class ScientificPaletteExtractorProvider implements IShapeVisitorExtensionProvider<PaletteExtractor> {

	@Override
	public void addShapeVisitorExtension(final PaletteExtractor baseVisitor) {
		new ScientificPaletteExtractor(baseVisitor);
	}
}
