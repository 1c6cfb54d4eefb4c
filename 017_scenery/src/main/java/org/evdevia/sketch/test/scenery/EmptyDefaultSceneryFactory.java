/*
 * Builds an empty drawing of 3200 by 1800 units with two empty layers and one page that lists both
 * layers. It reuses the color, stroke and fill palettes from BasicScenerySetup, and getScenery
 * caches the result after the first call.
 */
package org.evdevia.sketch.test.scenery;

import java.util.ArrayList;

import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.containers.Page;
import org.evdevia.sketch.entities.containers.ShapeList;

public class EmptyDefaultSceneryFactory extends BasicScenerySetup {
	private static Drawing scenery;

	public static Drawing getScenery() {
		if (scenery==null) scenery = createScenery();
		return scenery;
	}

	protected static Drawing createScenery() {
		// 400 by 225 scaled by 8 keeps a 16:9 aspect ratio: 3200 / 1800 = 16 / 9.
		final double width  = 400.0 * 8.0;
		final double height = 225.0 * 8.0;
		
		final Layer background = new Layer("background");
		background.setLabel("Background Layer");
		background.setEntities(new ShapeList());
		
		final Layer layer01 = new Layer("layer01");
		layer01.setLabel("Layer 01");
		layer01.setEntities(new ShapeList());
		
		final Page page01 = new Page("page01");
		page01.setLabel("Page 01");
		page01.setLayerIds(new ArrayList<>());
		page01.getLayerIds().add(background.getId());
		page01.getLayerIds().add(layer01.getId());
		page01.setDefaultLayerId(layer01.getId());
		
		final Drawing drawing = new Drawing("EmptyScenery");
		drawing.setWidth(width);
		drawing.setHeight(height);
		drawing.addLayer(background);
		drawing.addLayer(layer01);
		drawing.setPages(new ArrayList<Page>());
		drawing.getPages().add(page01);
		// Unlike the A4 factory, no palette is built here; the fields inherited from the base
		// setup are assigned instead.
		drawing.setColors(colorPalette);
		drawing.setStrokes(strokePalette3);
		drawing.setFills(palette1);

		return drawing;
	}
	
	
}
