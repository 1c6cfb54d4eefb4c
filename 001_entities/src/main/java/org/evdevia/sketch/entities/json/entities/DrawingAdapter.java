/*
 * Converts a Drawing, with its optional height and width, its layers and its pages, to and from
 * JSON. Deserialization binds a DeserializationContext when none is bound and pushes the drawing
 * on it, so the layer and page adapters, which use the context without binding one, see the
 * drawing and the style flag. The flag chooses between an old layout, which has a separate layer
 * id list, and a new one that carries layer objects only. Serialization reads the same flag but
 * expects a context to be bound already.
 */
package org.evdevia.sketch.entities.json.entities;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.containers.Page;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.json.base.AbstrPaletteContainerAdapter;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

/**
 * Adapter of model entity <code>Drawing</code>
 *
 */
public class DrawingAdapter extends AbstrPaletteContainerAdapter<Drawing> {
	/**
	 * Style flag used only when this adapter binds the context itself. A context that is already
	 * bound keeps its own flag.
	 */
	private final boolean useNewStyleJson;

	public DrawingAdapter(final boolean useNewStyleJson) {
		this.useNewStyleJson = useNewStyleJson;
	}

	@Override
	public Drawing deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
		// Records whether this call bound the context, so that only the outermost call unbinds it.
		boolean initializedContext = false;
		DeserializationContext ctxt = DeserializationContext.getInstance();
		if (ctxt == null) {
			ctxt = DeserializationContext.bindInstance(this.useNewStyleJson);
			initializedContext = true;
		}
		Drawing entity = null;
		try {
			entity = super.deserialize(json, typeOfT, context);
			// Pushed right after the base step, so that the layers and pages read below are
			// deserialized with this drawing on the context stack.
			ctxt.push(entity);

			final JsonObject o = json.getAsJsonObject();

			final JsonElement h = o.get(JSONPropertyKey.HEIGHT.toString());
			if (isNotNull(h))
				entity.setHeight(h.getAsDouble());
			final JsonElement w = o.get(JSONPropertyKey.WIDTH.toString());
			if (isNotNull(w))
				entity.setWidth(w.getAsDouble());

			JsonElement layerIds = null;
			// New-style JSON has no layer id list, so the key is not read at all.
			if (!ctxt.useNewStyleJson())
				layerIds = o.get(JSONPropertyKey.LAYER_IDS.toString());

			final JsonElement layers = o.get(JSONPropertyKey.LAYERS.toString());

			// In old style, each listed id becomes a map key with a null value, so ["a","b"] gives
			// {a=null, b=null}. Layer objects read afterwards are added through addLayer.
			if (isNotNull(layerIds)) {
				final JsonArray ls = layerIds.getAsJsonArray();
				final Map<String, Layer> layerMap = new HashMap<>();
				for (final JsonElement je : ls)
					layerMap.put(je.getAsString(), null);
				entity.setLayers(layerMap);
			}

			if (isNotNull(layers)) {
				final JsonArray ls = layers.getAsJsonArray();
				for (final JsonElement je : ls) {
					final Layer l = context.deserialize(je, Layer.class);
					entity.addLayer(l);
				}
			}

			final JsonElement po = json.getAsJsonObject().get(JSONPropertyKey.PAGES.toString());
			if (isNotNull(po)) {
				final JsonArray pages = po.getAsJsonArray();
				// The page list is replaced with a new one sized to the array and filled in JSON
				// order.
				entity.setPages(new ArrayList<>(pages.size()));
				for (final JsonElement je : pages) {
					final Page p = context.deserialize(je, Page.class);
					entity.getPages().add(p);
				}
			}

		} finally {
			// Pop only when the push ran. If the base deserialize threw, entity is still null and
			// nothing was pushed.
			if (entity != null)
				ctxt.pop();
			if (initializedContext)
				DeserializationContext.unbindInstance();
		}
		return entity;
	}

	@Override
	public JsonObject serialize(final Drawing src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject object = super.serialize(src, typeOfSrc, context);
		// Used without a null check, so a context must be bound before serializing.
		DeserializationContext ctxt = DeserializationContext.getInstance();

		if (src.getHeight() != null)
			object.addProperty(JSONPropertyKey.HEIGHT.toString(), src.getHeight());

		if (src.getWidth() != null)
			object.addProperty(JSONPropertyKey.WIDTH.toString(), src.getWidth());

		// Example: the map {a=L1, b=null} gives layerIds ["a","b"] and layers [L1]. Old style
		// writes both arrays, but writes layers only if some value is non-null. New style writes
		// layers only, even when it is empty.
		if (src.getLayers() != null && src.getLayers().size() > 0) {
			final JsonArray layers = new JsonArray();
			final JsonArray layerIds = new JsonArray();
			boolean withVals = false;
			for (final Map.Entry<String, Layer> e : src.getLayers().entrySet()) {
				Layer l = e.getValue();
				if (l != null) {
					final JsonElement layerJson = context.serialize(l, Layer.class);
					layers.add(layerJson);
					withVals = true;
				}
				layerIds.add(new JsonPrimitive(e.getKey()));
			}

			if (!ctxt.useNewStyleJson()) {
				// backward compatibility
				object.add(JSONPropertyKey.LAYER_IDS.toString(), layerIds);
			}
			if (withVals || ctxt.useNewStyleJson()) {
				// if not using backward compatibility then always add layers
				// but leave them empty if no values are actually there
				object.add(JSONPropertyKey.LAYERS.toString(), layers);
			}
		}

		if (src.getPages() != null) {
			final JsonArray pages = new JsonArray();
			for (final Page p : src.getPages()) {
				final JsonElement pageJson = context.serialize(p, Page.class);
				pages.add(pageJson);
			}
			object.add(JSONPropertyKey.PAGES.toString(), pages);
		}
		return object;
	}

	@Override
	protected Drawing newEntityInstance() {
		return new Drawing();
	}

}
