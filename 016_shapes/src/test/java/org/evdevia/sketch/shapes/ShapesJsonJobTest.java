/*
 * Checks JSON conversion through the serialisation handler factory that the started components
 * register. The sample drawing must survive a round trip with both the old-style and the new-style
 * handler. JSON laid out like CLIENT_JSON must then map its field names onto the right entity
 * properties. A polyline whose points key is renamed must make parsing fail with a telling
 * message. JUnit builds a fresh instance for each test, so components are started in the
 * constructor and stopped after each test.
 */
package org.evdevia.sketch.shapes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.ShapeList;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.json.JSONShapeSerialisationHandler;
import org.evdevia.sketch.entities.service.IJSONShapeSerialisationHandlerFactory;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.shapes.entities.Arrow;
import org.evdevia.sketch.shapes.entities.Ellipse;
import org.evdevia.sketch.shapes.entities.Image;
import org.evdevia.sketch.shapes.entities.Polyline;
import org.evdevia.sketch.shapes.entities.StyledPoint;
import org.evdevia.sketch.shapes.entities.Text;
import org.evdevia.sketch.shapes.entities.style.ArrowStyle;
import org.evdevia.sketch.shapes.entities.style.PolyPointType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonParseException;

class ShapesJsonJobTest {
	/**
	 * Package prefix that replaces each ~ in CLIENT_JSON, so ~Ellipse becomes the full class name
	 * of Ellipse; the single quotes are turned into double quotes the same way.
	 */
	private static final String S = "org.evdevia.sketch.shapes.entities.";

	/**
	 * Shapes as the browser client's ShapeSerializer writes them (arrow points with their size).
	 */
	private static final String CLIENT_JSON = ("{'shapeType':'org.evdevia.sketch.entities.containers.Drawing','id':'d',"
			+ "'colors':{'shapeType':'org.evdevia.sketch.entities.palette.ColorPalette','palette':[{'shapeType':'org.evdevia.sketch.entities.palette.RGBAColor','id':'c','r':1,'g':0,'b':0,'a':1}]},"
			+ "'strokes':{'shapeType':'org.evdevia.sketch.entities.palette.StrokeStylePalette','palette':[{'shapeType':'org.evdevia.sketch.entities.palette.StrokeStyle','id':'s','color':'c',"
			+ "'thickness':2,'joinStyle':'miter','capStyle':'butt','dashStyle':'solid','dashLength':1,'miterLimit':4}]},"
			+ "'layers':[{'shapeType':'org.evdevia.sketch.entities.containers.Layer','id':'l','shapes':{'shapeType':'org.evdevia.sketch.entities.containers.ShapeList','shapes':["
			+ "{'shapeType':'~Ellipse','id':'e','strokeStyle':'s','p1':{'shapeType':'org.evdevia.sketch.entities.geom.Point','x':5,'y':6},'mxx':1,'mxy':2,'myx':3,'myy':4},"
			+ "{'shapeType':'~Arrow','id':'a','strokeStyle':'s','p1':{'shapeType':'~ArrowPoint','p1':{'shapeType':'org.evdevia.sketch.entities.geom.Point','x':1,'y':1},'pointStyle':'single','size':7},"
			+ "'p2':{'shapeType':'~ArrowPoint','p1':{'shapeType':'org.evdevia.sketch.entities.geom.Point','x':9,'y':9},'pointStyle':'filled-fat','size':7}},"
			+ "{'shapeType':'~Polyline','id':'pl','strokeStyle':'s','points':[{'shapeType':'~PolyPoint','p1':{'shapeType':'org.evdevia.sketch.entities.geom.Point','x':0,'y':0},'pointStyle':'mid'},"
			+ "{'shapeType':'~PolyPoint','p1':{'shapeType':'org.evdevia.sketch.entities.geom.Point','x':3,'y':4},'pointStyle':'end'}]},"
			+ "{'shapeType':'~StyledPoint','id':'sp','strokeStyle':'s','p1':{'shapeType':'org.evdevia.sketch.entities.geom.Point','x':7,'y':8},'pointStyle':'cross','symbolSize':5},"
			+ "{'shapeType':'~Image','id':'i','p1':{'shapeType':'org.evdevia.sketch.entities.geom.Point','x':0,'y':0},'p2':{'shapeType':'org.evdevia.sketch.entities.geom.Point','x':10,'y':10},"
			+ "'imageUrl':'http://x/a.png','a':0.5,'keepAspect':false,'mimeType':'image/png'},"
			+ "{'shapeType':'~Text','id':'t','p1':{'shapeType':'org.evdevia.sketch.entities.geom.Point','x':1,'y':2},'color':'c','font':'Arial','alignment':'center-center',"
			+ "'fontSize':10,'lineSkip':1,'angle':0,'a':0.5,'text':{'shapeType':'org.evdevia.sketch.richtext.entities.SimpleText','text':'hi'}}"
			+ "]}}]}").replace('\'', '"').replace("~", S);

	/**
	 * Started in the constructor and stopped in stop(); a new instance per test means new
	 * components per test.
	 */
	private final ShapesTestSupport support;
	/**
	 * Proxy taken from the support's registry, which the components filled when they started.
	 */
	private final IJSONShapeSerialisationHandlerFactory factory;

	ShapesJsonJobTest() throws Exception {
		support = new ShapesTestSupport();
		factory = support.service(IJSONShapeSerialisationHandlerFactory.class);
	}

	@AfterEach
	void stop() throws Exception {
		support.stop();
	}

	@Test
	void convertsEachShapeKindOldAndNewStyle() throws Exception {
		final Drawing d = ShapesTestSupport.drawing();
		// Each handler must give back a drawing equal to the one it wrote.
		for (JSONShapeSerialisationHandler h : new JSONShapeSerialisationHandler[] { factory.newJSONShapeSerialisationHandler(),
				factory.newNewStyleJSONShapeSerialisationHandler() })
			assertEquals(d, h.toDrawing(h.toJSON(d)));
		// The sample image has keep-aspect-ratio false, and the new style must write it under the
		// key keepAspectRatio.
		assertTrue(factory.newNewStyleJSONShapeSerialisationHandler().toJSON(d).contains("\"keepAspectRatio\":false"));

		// The client JSON is read with the old-style handler, and its shapes sit in the shape list
		// of layer l.
		final ShapeList shapes = factory.newJSONShapeSerialisationHandler().toDrawing(CLIENT_JSON).getLayers().get("l").getEntities();
		final Ellipse e = (Ellipse) shapes.getById("e");
		// On an ellipse the client's p1 becomes the center, here (5,6).
		assertEquals(new Point(5, 6), e.getCenter());
		assertEquals(3., e.getMyx());
		// The stroke reference s is resolved to the style in the drawing's stroke palette.
		assertEquals("s", e.getStrokeStyle().getId());
		final Arrow a = (Arrow) shapes.getById("a");
		// The string filled-fat on the second arrow point maps to ArrowStyle.FILLED_FAT.
		assertEquals(ArrowStyle.FILLED_FAT, a.getP2().getStyle());
		assertEquals(new Point(9, 9), a.getP2().getPoint());
		assertEquals(PolyPointType.END, ((Polyline) shapes.getById("pl")).getPoints().get(1).getStyle());
		final StyledPoint sp = (StyledPoint) shapes.getById("sp");
		assertEquals(PointSymbol.CROSS, sp.getStyle());
		assertEquals(5., sp.getSymbolSize());
		final Image i = (Image) shapes.getById("i");
		assertEquals("http://x/a.png", i.getUrl());
		// On the image the client key a becomes alpha 0.5, and keepAspect false becomes the
		// keep-aspect-ratio flag.
		assertEquals(0.5, i.getAlpha());
		assertFalse(i.isKeepAspectRatio());
		final Text t = (Text) shapes.getById("t");
		assertEquals(new SimpleText("hi"), t.getText());
		// On text the same key a becomes the background alpha.
		assertEquals(0.5, t.getBackgroundAlpha());
		// Both references to colour c resolve to the one palette instance, so the identity check
		// holds.
		assertSame(e.getStrokeStyle().getColor(), t.getColor());

		// A polyline without points is refused as such.
		final String noPoints = CLIENT_JSON.replace("\"points\"", "\"pts\"");
		// Renaming the key to pts leaves the polyline with no points key. The JsonParseException
		// message must then name Polyline.
		final JsonParseException x = assertThrows(JsonParseException.class, () -> factory.newJSONShapeSerialisationHandler().toDrawing(noPoints));
		assertTrue(x.getMessage().contains("as Polyline"), x.getMessage());
	}
}
