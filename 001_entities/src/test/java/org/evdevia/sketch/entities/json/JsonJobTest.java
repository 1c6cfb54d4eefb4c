/*
 * Round-trips drawings through the JSON serialisation handlers that the factory service of a
 * running EntitiesTestSupport hands out. It also checks that a shape adapter contributed by a
 * registered GsonExtension is used and then dropped again. The first test parses a client-written
 * drawing with the old-style handler and checks that id references resolve to the shared objects.
 * It then round-trips a sample drawing through both the old-style and the new-style handler. The
 * second test registers an adapter for Marker, round-trips a drawing that holds one, and expects
 * the same JSON to fail to parse once the extension is unregistered.
 */
package org.evdevia.sketch.entities.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.evdevia.sketch.entities.EntitiesTestSupport;
import org.evdevia.sketch.entities.EntitiesTestSupport.Marker;
import org.evdevia.sketch.entities.base.AbstrSerializableEntity;
import org.evdevia.sketch.entities.constraints.RangeConstraint;
import org.evdevia.sketch.entities.constraints.RangeConstraintRef;
import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Group;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.json.base.AbstrEntityAdapter;
import org.evdevia.sketch.entities.json.base.AbstrShapeAdapter;
import org.evdevia.sketch.entities.service.IJSONShapeSerialisationHandlerFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class JsonJobTest {
	/**
	 * Package prefix put in place of every '~' in CLIENT_JSON, so each shapeType there becomes a
	 * fully qualified class name, for example the one ending in containers.Drawing.
	 */
	private static final String E = "org.evdevia.sketch.entities.";

	/**
	 * A drawing as the browser client's serializers write it.
	 */
	private static final String CLIENT_JSON = ("{'shapeType':'~containers.Drawing','id':'d','locale':'de-CH','width':100,'height':50,"
			+ "'colors':{'shapeType':'~palette.ColorPalette','defaultId':'c','palette':[{'shapeType':'~palette.RGBAColor','id':'c','r':1,'g':0,'b':0.5,'a':1}]},"
			+ "'fills':{'shapeType':'~palette.FillStylePalette','palette':[{'shapeType':'~palette.FillStyle','id':'f','color':'c','algorithm':'even-odd'}]},"
			+ "'strokes':{'shapeType':'~palette.StrokeStylePalette','palette':[{'shapeType':'~palette.StrokeStyle','id':'s','color':'c','thickness':2,"
			+ "'joinStyle':'miter','capStyle':'butt','dashStyle':'solid','dashLength':1,'miterLimit':4}]},"
			+ "'constraints':{'shapeType':'~constraints.ConstraintList','constraints':[{'shapeType':'~constraints.RangeConstraint','id':'rc','label':'R',"
			+ "'min':1,'max':2,'precision':3,'timezone':'UTC'}]},"
			+ "'layers':[{'shapeType':'~containers.Layer','id':'l','visible':false,'label':'L','shapes':{'shapeType':'~containers.ShapeList','shapes':["
			+ "{'shapeType':'~containers.Group','id':'g','constraintRefs':[{'shapeType':'~constraints.RangeConstraintRef','constraint':'rc','offset':60}],"
			+ "'transMatrix':{'shapeType':'~geom.TransformationMatrix','dx':1,'dy':2,'mxx':1,'mxy':0,'myx':0,'myy':1},"
			+ "'shapes':{'shapeType':'~containers.ShapeList','shapes':[]}}]}}],"
			+ "'pages':[{'shapeType':'~containers.Page','id':'p','label':'P','defaultId':'l','layerIds':['l']}]}").replace('\'', '"').replace("~", E);

	/**
	 * JUnit creates a new test object for each test method, so each test gets its own support
	 * instance, and stop() shuts that instance down afterwards.
	 */
	private final EntitiesTestSupport support;
	private final IJSONShapeSerialisationHandlerFactory factory;

	JsonJobTest() throws Exception {
		support = new EntitiesTestSupport();
		// The factory comes from the support's registry, so the handlers it creates see the
		// extensions registered there at that moment.
		factory = support.service(IJSONShapeSerialisationHandlerFactory.class);
	}

	@AfterEach
	void stop() throws Exception {
		support.stop();
	}

	@Test
	void convertsDrawingsOldAndNewStyle() {
		final JSONShapeSerialisationHandler oldStyle = factory.newJSONShapeSerialisationHandler();
		final Drawing d = oldStyle.toDrawing(CLIENT_JSON);
		assertEquals(50., d.getHeight());
		assertEquals(0.5, d.getColors().getById("c").getBlue());
		// The stroke names its colour only by the id 'c'; assertSame proves the parser linked it
		// to the very RGBAColor held in the colour palette.
		assertSame(d.getColors().getById("c"), d.getStrokes().getById("s").getColor());
		final RangeConstraint rc = (RangeConstraint) d.getConstraints().getById("rc");
		// The 'timezone' string 'UTC' is turned into a TimeZone object on the constraint.
		assertEquals(TimeZone.getTimeZone("UTC"), rc.getTimeZone());
		final Layer l = d.getLayers().get("l");
		assertFalse(l.isVisible());
		final Group g = (Group) l.getEntities().getById("g");
		assertEquals(2., g.getTransformationMatrix().getDy());
		// The ref written as 'constraint':'rc' resolves to the same RangeConstraint instance that
		// sits in the drawing's constraint list.
		assertSame(rc, g.getConstraintRefs().get(0).getConstraint());
		assertEquals(60., ((RangeConstraintRef) g.getConstraintRefs().get(0)).getOffset());
		// The page's JSON key 'defaultId' is read into the default layer id.
		assertEquals("l", d.getPages().get(0).getDefaultLayerId());
		assertEquals(List.of("l"), d.getPages().get(0).getLayerIds());
		// Serialising the parsed drawing and parsing it again must give an equal drawing, so every
		// field read above is also written back.
		assertEquals(d, oldStyle.toDrawing(oldStyle.toJSON(d)));

		final Drawing sample = EntitiesTestSupport.drawing();
		assertEquals(sample, oldStyle.toDrawing(oldStyle.toJSON(sample)));
		// New style keeps no external layers.
		sample.getLayers().remove("ext");
		// This handler is used on the sample only after the external layer has been removed above.
		final JSONShapeSerialisationHandler newStyle = factory.newNewStyleJSONShapeSerialisationHandler();
		final String json = newStyle.toJSON(sample);
		// The new style writes fill styles under 'fillStyles' and has no 'palette' key at all; the
		// JSON is passed as the failure message so a mismatch shows the output.
		assertTrue(json.contains("\"fillStyles\"") && !json.contains("\"palette\""), json);
		assertEquals(sample, newStyle.toDrawing(json));
	}

	/**
	 * Adapter for the test Marker: the base class handles the common shape fields, and this
	 * subclass adds the url field in both directions, so a Marker's url survives a round trip
	 * through it.
	 */
	static class MarkerAdapter extends AbstrShapeAdapter<Marker> {
		@Override
		protected Marker newEntityInstance() {
			return new Marker(null);
		}

		@Override
		public Marker deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			final Marker m = super.deserialize(json, typeOfT, context);
			// Gson's get returns null when 'url' is missing, so JSON without it makes getAsString
			// throw a NullPointerException here.
			m.url = json.getAsJsonObject().get("url").getAsString();
			return m;
		}

		@Override
		public JsonObject serialize(Marker src, Type typeOfSrc, JsonSerializationContext context) {
			final JsonObject o = super.serialize(src, typeOfSrc, context);
			o.addProperty("url", src.url);
			return o;
		}
	}

	@Test
	void readsOnlyShapesOfBoundExtensions() {
		// extendGson adds nothing to the builder; the extension only contributes the Marker
		// adapter.
		final GsonExtension extension = new GsonExtension() {
			@Override
			public void extendGson(GsonBuilder gson) {
			}

			@Override
			public Map<Class<? extends AbstrSerializableEntity>, AbstrEntityAdapter<? extends AbstrSerializableEntity>> getShapeAdapters() {
				return Map.of(Marker.class, new MarkerAdapter());
			}
		};
		// Registered under the name "test-gson" with no properties, before any handler below is
		// created.
		support.registry.register("test-gson", GsonExtension.class, extension, Map.of());
		final Drawing d = EntitiesTestSupport.drawing();
		final Marker m = new Marker("m");
		m.url = "http://x/";
		// The marker is added to layer l2 of the sample drawing, so the written JSON holds a
		// Marker shapeType.
		d.getLayers().get("l2").addEntity(m);
		final String json = factory.newJSONShapeSerialisationHandler().toJSON(d);
		final Drawing back = factory.newJSONShapeSerialisationHandler().toDrawing(json);
		// The url read back proves that MarkerAdapter.deserialize ran for the shape.
		assertEquals("http://x/", ((Marker) back.getLayers().get("l2").getEntities().getById("m")).url);

		support.registry.unregister("test-gson", GsonExtension.class, extension);
		// A handler created after unregistering no longer knows Marker's shapeType, so parsing the
		// JSON written earlier throws JsonParseException with a message starting "Unregistered
		// shape".
		final JsonParseException e = assertThrows(JsonParseException.class, () -> factory.newJSONShapeSerialisationHandler().toDrawing(json));
		assertTrue(e.getMessage().startsWith("Unregistered shape"), e.getMessage());
	}
}
