/*
 * Builds a redlining demo drawing of 3909 by 1684 units. A background layer holds an image
 * stretched over the whole drawing, and an empty drawing layer gets one red stroke style. Both
 * layers use one shared four-color palette, and the result is cached after the first getScenery
 * call.
 */
package org.evdevia.sketch.test.scenery;

import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.palette.ColorPalette;
import org.evdevia.sketch.entities.palette.FillStylePalette;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.palette.StrokeStylePalette;
import org.evdevia.sketch.entities.style.LineCapStyle;
import org.evdevia.sketch.entities.style.LineDashStyle;
import org.evdevia.sketch.entities.style.LineJoinStyle;
import org.evdevia.sketch.shapes.entities.Image;

public class RedliningSceneryFactory extends BasicScenerySetup {

	private static Drawing scenery;

	public static Drawing getScenery() {
		if (scenery == null)
			scenery = createScenery();
		return scenery;
	}

	protected static Drawing createScenery() {
		final double width = 3909.0;
		final double height = 1684.0;
		
		
		// A solid red stroke, 1 unit thick, with a butt cap and a bevel join; the dash length and
		// miter limit are set even though the stroke is solid and the join is not miter.
		final StrokeStyle strokeStyle1 = new StrokeStyle("stroke001");
		strokeStyle1.setCapStyle(LineCapStyle.BUTT);
		strokeStyle1.setColor(red);
		strokeStyle1.setDashLength(10);
		strokeStyle1.setDashStyle(LineDashStyle.SOLID);
		strokeStyle1.setJoinStyle(LineJoinStyle.BEVEL);
		strokeStyle1.setMiterLimit(5.0);
		strokeStyle1.setThickness(1);
		
		
		// Takes the transparent, red, green and blue colors from the base setup.
		ColorPalette colorPalette = new ColorPalette();
		colorPalette.add(transparent);
		colorPalette.add(red);
		colorPalette.add(green);
		colorPalette.add(blue);
		
		// The image corners span from the origin to the full drawing size, so the image covers the
		// whole drawing.
		final Image img = new Image("background");
		img.setKeepAspectRatio(true);
		img.setP1(new Point(0, 0));
		img.setP2(new Point(width, height));
		img.setUrl("sampleVectorImage.js");
		img.setMimeType("image/x-javascript-canvas-drawing");
		
		StrokeStylePalette strokeStyles = new StrokeStylePalette();
		strokeStyles.add(strokeStyle1);

		final Layer background = new Layer("02_background");
		background.setFills(new FillStylePalette());
		background.setStrokes(new StrokeStylePalette());
		// The same palette object is given to both layers.
		background.setColors(colorPalette);
		background.getEntities().add(img);
		
		final Layer drawLayer = new Layer("01_redlining");
		drawLayer.setStrokes(strokeStyles);
		drawLayer.setFills(new FillStylePalette());
		drawLayer.setColors(colorPalette);
		
		final Drawing drawing = new Drawing("redlining_demo");
		drawing.setHeight(height);
		drawing.setWidth(width);
		
		// The layers are added in the order of their numeric prefixes: "01_redlining" first, then
		// "02_background".
		drawing.addLayer(drawLayer);		
		drawing.addLayer(background);
		
		return drawing;
	}

}
