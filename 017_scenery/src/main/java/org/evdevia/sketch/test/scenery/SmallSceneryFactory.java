/*
 * Builds an 800 by 600 sample drawing with fixed coordinates. It contains lines, arrows, ellipses,
 * rectangles, an arc, polylines and a text, split over two layers. The shapes take their fill and
 * stroke styles, colors and palettes from the fields of BasicScenerySetup. getScenery builds the
 * drawing once and then returns the cached instance.
 */
package org.evdevia.sketch.test.scenery;

import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.shapes.entities.Arc;
import org.evdevia.sketch.shapes.entities.Arrow;
import org.evdevia.sketch.shapes.entities.ArrowPoint;
import org.evdevia.sketch.shapes.entities.Ellipse;
import org.evdevia.sketch.shapes.entities.Line;
import org.evdevia.sketch.shapes.entities.PolyPoint;
import org.evdevia.sketch.shapes.entities.Polyline;
import org.evdevia.sketch.shapes.entities.Rectangle;
import org.evdevia.sketch.shapes.entities.Text;
import org.evdevia.sketch.shapes.entities.style.ArrowStyle;
import org.evdevia.sketch.shapes.entities.style.PolyPointType;

public class SmallSceneryFactory extends BasicScenerySetup {
	private static Drawing scenery;
	
	public static Drawing getScenery() {
		if (scenery==null) scenery = createScenery();
		return scenery;
	}
	
	protected static Drawing createScenery() {
		
		
		// Each shape made below appears in the drawing only through its layer's entity list, and
		// each one is added to exactly one layer.
		Line line1 = new Line("line001");
		line1.setFillStyle(fillStyle1);
		line1.setStrokeStyle(strokeStyle1);
		line1.setP1(new Point(112.0, 124.0));
		line1.setP2(new Point(346.0, 676.0));
		
		Line line2 = new Line("line002");
		line2.setFillStyle(fillStyle1);
		line2.setStrokeStyle(strokeStyle2);
		line2.setP1(new Point(100.0, 100.0));
		line2.setP2(new Point(600.0, 300.0));

		// The four arrow points use different styles (NONE, DOUBLE, SINGLE, SOLID_FAT), so the two
		// arrows together show four different endings.
		final ArrowPoint ap1 = new ArrowPoint();
		ap1.setPoint(new Point(222.0, 444.0));
		ap1.setStyle(ArrowStyle.NONE);
		
		final ArrowPoint ap2 = new ArrowPoint();
		ap2.setPoint(new Point(555.0, 555.0));
		ap2.setStyle(ArrowStyle.DOUBLE);

		Arrow arrow1 = new Arrow("arrow001");
		arrow1.setFillStyle(fillStyle1);
		arrow1.setStrokeStyle(strokeStyle1);
		arrow1.setP1(ap1);
		arrow1.setP2(ap2);

		final ArrowPoint ap3 = new ArrowPoint();
		ap3.setPoint(new Point(444.0, 222.0));
		ap3.setStyle(ArrowStyle.SINGLE);
		
		final ArrowPoint ap4 = new ArrowPoint();
		ap4.setPoint(new Point(560.0, 560.0));
		ap4.setStyle(ArrowStyle.SOLID_FAT);

		Arrow arrow2 = new Arrow("arrow002");
		arrow2.setFillStyle(fillStyle1);
		arrow2.setStrokeStyle(strokeStyle2);
		arrow2.setP1(ap3);
		arrow2.setP2(ap4);
		
		// The mxy and myx values are zero here, while ellipse002 and ellipse003 set all four
		// values to nonzero numbers.
		Ellipse ellipse1 = new Ellipse("ellipse001");
		ellipse1.setCenter(new Point(100.0, 55.0));
		ellipse1.setFillStyle(fillStyle1);
		ellipse1.setStrokeStyle(strokeStyle1);
		ellipse1.setMxx(50.0);
		ellipse1.setMxy(0.0);
		ellipse1.setMyx(0.0);
		ellipse1.setMyy(25.0);
		
		Ellipse ellipse2 = new Ellipse("ellipse002");
		ellipse2.setCenter(new Point(250.0, 345.0));
		ellipse2.setFillStyle(fillStyle2);
		ellipse2.setStrokeStyle(strokeStyle1);
		// Float literals widen to double, so the stored values differ slightly from the decimals;
		// for example, 65.4f becomes about 65.4000015.
		ellipse2.setMxx(65.4f);
		ellipse2.setMxy(2.5f);
		ellipse2.setMyx(5.3f);
		ellipse2.setMyy(12.4f);
		
		Ellipse ellipse3 = new Ellipse("ellipse003");
		ellipse3.setCenter(new Point(400.0, 300.0));
		ellipse3.setFillStyle(fillStyle3);
		ellipse3.setStrokeStyle(strokeStyle2);
		ellipse3.setMxx(23.0);
		ellipse3.setMxy(5.0);
		ellipse3.setMyx(13.0);
		ellipse3.setMyy(85.0);
		
		// The two rectangles are stacked near the top: rect001 is 50 by 11.2 and spans y 11 to
		// 22.2, and rect002 starts below it at y 25.
		Rectangle rect1 = new Rectangle("rect001");
		rect1.setFillStyle(fillStyle1);
		rect1.setStrokeStyle(strokeStyle1);
		rect1.setP1(new Point(350.0, 11.0));
		rect1.setP2(new Point(400.0, 22.2));

		Rectangle rect2 = new Rectangle("rect002");
		rect2.setFillStyle(fillStyle3);
		rect2.setStrokeStyle(strokeStyle2);
		rect2.setP1(new Point(350.0, 25.0));
		rect2.setP2(new Point(390.0, 33.0));

		// The arc is defined by three points that turn a right angle: one step along x by 55, then
		// one step along y by 55.
		Arc arc1 = new Arc("arc001");
		arc1.setFillStyle(fillStyle1);
		arc1.setStrokeStyle(strokeStyle1);
		arc1.setP1(new Point(33.0, 33.0));
		arc1.setP2(new Point(88.0, 33.0));
		arc1.setP3(new Point(88.0, 88.0));
		
		Polyline poly1 = new Polyline("poly001");
		poly1.setFillStyle(fillStyle1);
		poly1.setStrokeStyle(strokeStyle1);
		// Only MID points are used, followed by one END point as the last entry.
		poly1.getPoints().add(new PolyPoint(new Point(111, 222), PolyPointType.MID));
		poly1.getPoints().add(new PolyPoint(new Point(333, 444), PolyPointType.MID));
		poly1.getPoints().add(new PolyPoint(new Point(345, 543), PolyPointType.MID));
		poly1.getPoints().add(new PolyPoint(new Point(500, 600), PolyPointType.END));
		
		Polyline poly3 = new Polyline("poly003");
		poly3.setFillStyle(fillStyle1);
		poly3.setStrokeStyle(strokeStyle1);
		// Starts at (800, 600), the far corner of the drawing, and puts a CONTROL point between
		// each pair of MID points before the END point.
		poly3.getPoints().add(new PolyPoint(new Point(800, 600), PolyPointType.MID));
		poly3.getPoints().add(new PolyPoint(new Point(555, 540), PolyPointType.CONTROL));
		poly3.getPoints().add(new PolyPoint(new Point(666, 555), PolyPointType.MID));
		poly3.getPoints().add(new PolyPoint(new Point(444, 333), PolyPointType.CONTROL));
		poly3.getPoints().add(new PolyPoint(new Point(222, 111), PolyPointType.END));
		
		// The plain text content is wrapped in a Text shape, which adds position, font, size,
		// color and alignment.
		SimpleText st = new SimpleText();
		st.setText("lorem ipsum");
		
		Text text1 = new Text("text001");
		text1.setAlignment(Alignment.CENTER_CENTER);
		text1.setAngle(0.0);
		text1.setBackgroundAlpha(0.0);
		text1.setColor(green);
		text1.setFont(Font.TIMES_NEW_ROMAN);
		text1.setFontSize(15.0);
		text1.setLineSkip(1.0);
		text1.setPoint(new Point(150.0, 100.0));
		text1.setText(st);
		
		// Layer 1 holds eight shapes and uses palette1 and strokePalette1.
		Layer layer1 = new Layer("layer001");
		layer1.setFills(palette1);
		layer1.setStrokes(strokePalette1);
		layer1.setVisible(true);
		layer1.getEntities().add(line1);
		layer1.getEntities().add(arc1);
		layer1.getEntities().add(ellipse1);
		layer1.getEntities().add(ellipse2);
		layer1.getEntities().add(arrow1);
		layer1.getEntities().add(poly1);
		layer1.getEntities().add(poly3);
		layer1.getEntities().add(rect1);
		
		// Layer 2 holds the other five shapes and uses palette2 and strokePalette2.
		Layer layer2 = new Layer("layer002");
		layer2.setFills(palette2);
		layer2.setStrokes(strokePalette2);
		layer2.setVisible(true);
		layer2.getEntities().add(line2);
		layer2.getEntities().add(ellipse3);
		layer2.getEntities().add(rect2);
		layer2.getEntities().add(text1);
		layer2.getEntities().add(arrow2);
		
		// The 800 by 600 size contains every coordinate used above; the largest x and y values,
		// 800 and 600, are both reached by poly003's first point.
		Drawing drawing = new Drawing("drawing001");
		drawing.setWidth(800.0);
		drawing.setHeight(600.0);
		drawing.addLayer(layer1);
		drawing.addLayer(layer2);
		drawing.setColors(colorPalette);
		
		return drawing;
	}
	
}
