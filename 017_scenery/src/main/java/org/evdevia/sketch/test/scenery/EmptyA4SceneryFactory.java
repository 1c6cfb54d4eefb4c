/*
 * Builds an empty drawing of 842 by 595 units, which matches an A4 sheet in landscape at 72 units
 * per inch. The drawing has two empty layers, one page that lists both layers, a palette of 16 CSS
 * colors and empty stroke and fill palettes. getScenery builds it once and then returns that
 * cached instance.
 */
package org.evdevia.sketch.test.scenery;

import java.util.ArrayList;

import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.containers.Page;
import org.evdevia.sketch.entities.containers.ShapeList;
import org.evdevia.sketch.entities.palette.ColorPalette;
import org.evdevia.sketch.entities.palette.FillStylePalette;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStylePalette;

public class EmptyA4SceneryFactory extends BasicScenerySetup {
	/**
	 * Filled by the first getScenery call; every later call returns this same object, so changes a
	 * caller makes are seen by later callers.
	 */
	private static Drawing scenery;
	
	public static Drawing getScenery() {
		if (scenery==null) scenery = createScenery();
		return scenery;
	}

	protected static ColorPalette createColorPalette() {
		// Kept in a variable because its id becomes the palette's default element after all 16
		// colors are added.
		RGBAColor black = RGBAColor.fromCss("black");
		
		ColorPalette cols = new ColorPalette();
		cols.add(black);
		cols.add(RGBAColor.fromCss("white"));
		cols.add(RGBAColor.fromCss("grey"));
		cols.add(RGBAColor.fromCss("silver"));
		cols.add(RGBAColor.fromCss("navy"));
		cols.add(RGBAColor.fromCss("blue"));
		cols.add(RGBAColor.fromCss("aqua"));
		cols.add(RGBAColor.fromCss("purple"));
		cols.add(RGBAColor.fromCss("maroon"));
		cols.add(RGBAColor.fromCss("red"));
		cols.add(RGBAColor.fromCss("fuchsia"));
		cols.add(RGBAColor.fromCss("olive"));
		cols.add(RGBAColor.fromCss("green"));
		cols.add(RGBAColor.fromCss("lime"));
		cols.add(RGBAColor.fromCss("teal"));
		cols.add(RGBAColor.fromCss("yellow"));
		
		cols.setDefaultElementId(black.getId());
		
		return cols;
	}
	
	protected static Drawing createScenery() {
		// Width comes first, so the sheet is wider than it is tall.
		final double width  = 842.0;
		final double height = 595.0;
		
		final Layer background = new Layer("background");
		background.setLabel("Hintergrund");
		background.setEntities(new ShapeList());
		
		final Layer layer01 = new Layer("layer01");
		layer01.setLabel("Ebene 01");
		layer01.setEntities(new ShapeList());
		
		final Page page01 = new Page("page01");
		page01.setLabel("Seite 1");
		// The order of the ids follows the order in which the layers are added to the drawing
		// below: background first, then layer01, which is also the page's default layer.
		page01.setLayerIds(new ArrayList<>());
		page01.getLayerIds().add(background.getId());
		page01.getLayerIds().add(layer01.getId());
		page01.setDefaultLayerId(layer01.getId());
		
		final Drawing drawing = new Drawing("A4_quer");
		drawing.setWidth(width);
		drawing.setHeight(height);
		drawing.addLayer(background);
		drawing.addLayer(layer01);
		drawing.setPages(new ArrayList<Page>());
		drawing.getPages().add(page01);
		// A new color palette is built on each createScenery call, while the stroke and fill
		// palettes are left empty.
		drawing.setColors(createColorPalette());
		drawing.setStrokes(new StrokeStylePalette());
		drawing.setFills(new FillStylePalette());

		return drawing;
	}
	
}
