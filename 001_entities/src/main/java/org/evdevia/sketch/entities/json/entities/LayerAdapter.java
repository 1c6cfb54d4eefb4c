/*
 * Converts a Layer to and from JSON as a visibility flag, a label and a shape list, on top of the
 * palette container base. Deserialization pushes the layer on the already bound
 * DeserializationContext while its shapes are read and pops it in finally.
 */
package org.evdevia.sketch.entities.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.containers.ShapeList;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.json.base.AbstrPaletteContainerAdapter;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

/**
 * Adapter of model entity <code>Layer</code>.
 *
 */
public class LayerAdapter extends AbstrPaletteContainerAdapter<Layer> {
	@Override
	public Layer deserialize(JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		Layer entity = super.deserialize(json, typeOfT, context);

		DeserializationContext ctxt = DeserializationContext.getInstance();
		// The push comes before the try, so the pop in finally always matches a push that ran. A
		// context must already be bound, for example by DrawingAdapter.
		ctxt.push(entity);
		try {
			final JsonObject o = json.getAsJsonObject();

			// A missing visibility member means visible, which pairs with serialize writing the
			// member only when it is false.
			final JsonElement je = o.get(JSONPropertyKey.VISIBLE.toString());
			if (isNotNull(je))
				entity.setVisible(o.get(JSONPropertyKey.VISIBLE.toString()).getAsBoolean());
			else
				entity.setVisible(true);

			// A missing label explicitly resets the label to null.
			final JsonElement le = o.get(JSONPropertyKey.LABEL.toString());
			if (isNotNull(le))
				entity.setLabel(o.get(JSONPropertyKey.LABEL.toString()).getAsString());
			else
				entity.setLabel(null);

			final JsonElement slje = o.get(JSONPropertyKey.SHAPELIST.toString());
			if (isNotNull(slje)) {
				final JsonElement shapesJson = o.get(JSONPropertyKey.SHAPELIST.toString());
				entity.setEntities(context.deserialize(shapesJson, ShapeList.class));
			}
		} finally {
			ctxt.pop();
		}

		return entity;
	}

	@Override
	public JsonObject serialize(final Layer src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject object = super.serialize(src, typeOfSrc, context);
		// Example: a visible layer writes no visible member and a hidden layer writes false, and
		// both read back to the same state.
		if (!src.isVisible())
			object.addProperty(JSONPropertyKey.VISIBLE.toString(), src.isVisible());
		if (src.getLabel() != null)
			object.addProperty(JSONPropertyKey.LABEL.toString(), src.getLabel());

		// Shapes are left out when null, and deserialize then leaves the entities unset.
		if (src.getEntities() != null) {
			final JsonElement jsonShapes = context.serialize(src.getEntities(), ShapeList.class);
			object.add(JSONPropertyKey.SHAPELIST.toString(), jsonShapes);
		}

		return object;
	}

	@Override
	protected Layer newEntityInstance() {
		return new Layer();
	}
}
