/*
 * Converts drawings to and from JSON with a Gson built from a fixed set of entity adapters plus
 * those of the registered extensions. The Gson is built lazily under the handler's lock, and
 * addExtension drops it, so an extension added after the first conversion takes effect on the next
 * one. Each conversion fetches the Gson first, then binds the style flag to the thread's
 * DeserializationContext for the length of the Gson call and unbinds it in finally. The same flag
 * also goes straight into DrawingAdapter when the Gson is built.
 */
package org.evdevia.sketch.entities.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.evdevia.sketch.entities.base.AbstrSerializableEntity;
import org.evdevia.sketch.entities.constraints.ConstraintList;
import org.evdevia.sketch.entities.constraints.PositionConstraint;
import org.evdevia.sketch.entities.constraints.PositionConstraintRef;
import org.evdevia.sketch.entities.constraints.RangeConstraint;
import org.evdevia.sketch.entities.constraints.RangeConstraintRef;
import org.evdevia.sketch.entities.constraints.ShapeConstraint;
import org.evdevia.sketch.entities.constraints.ShapeConstraintRef;
import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Group;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.containers.Page;
import org.evdevia.sketch.entities.containers.ShapeList;
import org.evdevia.sketch.entities.geom.Box;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.geom.TransformationMatrix;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.json.base.AbstrEntityAdapter;
import org.evdevia.sketch.entities.json.constraints.ConstraintListAdapter;
import org.evdevia.sketch.entities.json.constraints.PositionConstraintAdapter;
import org.evdevia.sketch.entities.json.constraints.PositionConstraintRefAdapter;
import org.evdevia.sketch.entities.json.constraints.RangeConstraintAdapter;
import org.evdevia.sketch.entities.json.constraints.RangeConstraintRefAdapter;
import org.evdevia.sketch.entities.json.constraints.ShapeConstraintAdapter;
import org.evdevia.sketch.entities.json.constraints.ShapeConstraintRefAdapter;
import org.evdevia.sketch.entities.json.entities.BoxAdapter;
import org.evdevia.sketch.entities.json.entities.ColorPaletteAdapter;
import org.evdevia.sketch.entities.json.entities.DrawingAdapter;
import org.evdevia.sketch.entities.json.entities.FillStyleAdapter;
import org.evdevia.sketch.entities.json.entities.FillStylePaletteAdapter;
import org.evdevia.sketch.entities.json.entities.GroupAdapter;
import org.evdevia.sketch.entities.json.entities.LayerAdapter;
import org.evdevia.sketch.entities.json.entities.PageAdapter;
import org.evdevia.sketch.entities.json.entities.PointAdapter;
import org.evdevia.sketch.entities.json.entities.RGBAColorAdapter;
import org.evdevia.sketch.entities.json.entities.ShapeListAdapter;
import org.evdevia.sketch.entities.json.entities.StrokeStyleAdapter;
import org.evdevia.sketch.entities.json.entities.StrokeStylePaletteAdapter;
import org.evdevia.sketch.entities.json.entities.TransformationMatrixAdapter;
import org.evdevia.sketch.entities.palette.ColorPalette;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.FillStylePalette;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.palette.StrokeStylePalette;

/**
 * A Handler for serialisation and deserialisation of drawings in JSON-Format, in the old style
 * that the browser client reads and writes, or in the new style.
 */
public class JSONShapeSerialisationHandler {
	/**
	 * Fixed for the handler's lifetime; it reaches the adapters twice, through the DrawingAdapter
	 * constructor and through the thread-bound context.
	 */
	private final boolean useNewStyleJson;

	/**
	 * Guarded by the handler's lock: prepareGson iterates this list only from getGson, which holds
	 * the same lock as addExtension.
	 */
	private final List<GsonExtension> extensions = new ArrayList<GsonExtension>();

	/**
	 * Built on first use; adding an extension drops it.
	 */
	private Gson gson;

	public JSONShapeSerialisationHandler(boolean useNewStyleJson) {
		this.useNewStyleJson = useNewStyleJson;
	}

	/**
	 * Synchronized so that adding cannot interleave with prepareGson walking the list.
	 */
	public synchronized void addExtension(GsonExtension extension) {
		extensions.add(extension);
		// Forces the next getGson to rebuild with the new extension. A conversion that has already
		// fetched the old Gson finishes with it.
		gson = null;
	}

	/**
	 * Converts the given drawing to JavaScript Object Notation.
	 * 
	 * @param drawing the drawing to convert
	 * @return the JSON representation of the drawing
	 */
	public String toJSON(Drawing drawing) {
		// Fetched before binding and outside try: if building the Gson throws, nothing has been
		// bound yet, so nothing is left bound on the thread.
		final Gson g = getGson();
		// The adapters read the JSON style from the context bound to this thread.
		DeserializationContext.bindInstance(useNewStyleJson);
		try {
			return g.toJson(drawing, Drawing.class);
		} finally {
			// Runs on success and on failure, so the flag never stays bound to this thread for
			// later work.
			DeserializationContext.unbindInstance();
		}
	}

	/**
	 * Tries to parse a JavaScript Object Notation to a drawing.
	 * 
	 * @param json the JSON representation of a drawing
	 * @return the parsed drawing
	 */
	public Drawing toDrawing(String json) {
		final Gson g = getGson();
		// Same order as toJSON: build, then bind, then convert inside try.
		DeserializationContext.bindInstance(useNewStyleJson);
		try {
			return g.fromJson(json, Drawing.class);
		} finally {
			DeserializationContext.unbindInstance();
		}
	}

	/**
	 * Only the build and the field swap are locked; the conversions themselves run on the returned
	 * local reference, outside the lock.
	 */
	private synchronized Gson getGson() {
		if (gson == null)
			gson = prepareGson();
		return gson;
	}

	private Gson prepareGson() {
		final GsonBuilder gsonBuilder = new GsonBuilder();
		// Shape lists find a shape's class by the name the adapters write as its class key.
		final Map<String, Class<? extends AbstrSerializableEntity>> shapeClasses = new HashMap<String, Class<? extends AbstrSerializableEntity>>();
		// Group is the only built-in shape class. The extension loop below adds to this same map
		// object, which was already passed to ShapeListAdapter.
		shapeClasses.put(Group.class.getName(), Group.class);

		// Only the drawing adapter takes the style flag as a constructor argument.
		gsonBuilder.registerTypeAdapter(Drawing.class, new DrawingAdapter(useNewStyleJson));
		gsonBuilder.registerTypeAdapter(Layer.class, new LayerAdapter());
		gsonBuilder.registerTypeAdapter(Page.class, new PageAdapter());
		gsonBuilder.registerTypeAdapter(ShapeList.class, new ShapeListAdapter(shapeClasses));
		gsonBuilder.registerTypeAdapter(Group.class, new GroupAdapter());
		gsonBuilder.registerTypeAdapter(Box.class, new BoxAdapter());
		gsonBuilder.registerTypeAdapter(Point.class, new PointAdapter());
		gsonBuilder.registerTypeAdapter(TransformationMatrix.class, new TransformationMatrixAdapter());
		gsonBuilder.registerTypeAdapter(ColorPalette.class, new ColorPaletteAdapter());
		gsonBuilder.registerTypeAdapter(FillStylePalette.class, new FillStylePaletteAdapter());
		gsonBuilder.registerTypeAdapter(StrokeStylePalette.class, new StrokeStylePaletteAdapter());
		gsonBuilder.registerTypeAdapter(RGBAColor.class, new RGBAColorAdapter());
		gsonBuilder.registerTypeAdapter(FillStyle.class, new FillStyleAdapter());
		gsonBuilder.registerTypeAdapter(StrokeStyle.class, new StrokeStyleAdapter());
		gsonBuilder.registerTypeAdapter(ConstraintList.class, new ConstraintListAdapter());
		gsonBuilder.registerTypeAdapter(PositionConstraint.class, new PositionConstraintAdapter());
		gsonBuilder.registerTypeAdapter(RangeConstraint.class, new RangeConstraintAdapter());
		gsonBuilder.registerTypeAdapter(ShapeConstraint.class, new ShapeConstraintAdapter());
		gsonBuilder.registerTypeAdapter(PositionConstraintRef.class, new PositionConstraintRefAdapter());
		gsonBuilder.registerTypeAdapter(RangeConstraintRef.class, new RangeConstraintRefAdapter());
		gsonBuilder.registerTypeAdapter(ShapeConstraintRef.class, new ShapeConstraintRefAdapter());

		// Extensions are applied in the order they were added. Each first registers its non-shape
		// adapters, then each shape adapter under its class, and records the class under its
		// getName(), the way Group is recorded as "org.evdevia.sketch.entities.containers.Group".
		for (GsonExtension extension : extensions) {
			extension.extendGson(gsonBuilder);
			for (Map.Entry<Class<? extends AbstrSerializableEntity>, AbstrEntityAdapter<? extends AbstrSerializableEntity>> e : extension
					.getShapeAdapters().entrySet()) {
				gsonBuilder.registerTypeAdapter(e.getKey(), e.getValue());
				shapeClasses.put(e.getKey().getName(), e.getKey());
			}
		}
		// Built only once every built-in and extension adapter is on the builder.
		return gsonBuilder.create();
	}
}
