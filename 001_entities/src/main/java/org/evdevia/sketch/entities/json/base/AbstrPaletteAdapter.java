/*
 * Reads and writes a whole palette: an optional id, an optional default-element id and the array
 * of elements. Key names depend on the shared DeserializationContext. In new-style JSON the
 * default key is "defaultElement" and the array key follows the palette's runtime type; otherwise
 * the JSONPropertyKey constants are used for every palette kind. Each element is parsed by the
 * abstract two-argument deserialize that subclasses supply, while writing hands each element to
 * Gson with its runtime class.
 */
package org.evdevia.sketch.entities.json.base;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.base.AbstrPalette;
import org.evdevia.sketch.entities.base.AbstrPaletteElement;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.palette.ColorPalette;
import org.evdevia.sketch.entities.palette.FillStylePalette;
import org.evdevia.sketch.entities.palette.StrokeStylePalette;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

public abstract class AbstrPaletteAdapter<T extends AbstrPaletteElement>
	extends AbstrNotRequiredIdEntityAdapter<AbstrPalette<T>> {
	@Override
	public AbstrPalette<T> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
		throws JsonParseException {
		final AbstrPalette<T> entity = super.deserialize(json, typeOfT, context);

		final DeserializationContext ctxt = DeserializationContext.getInstance();
		final String defaultName =
			ctxt.useNewStyleJson() ? "defaultElement" : JSONPropertyKey.DEFAULT_ID.toString();
		// An absent or JSON-null default leaves the default element id unset, and a present one is
		// stored as a plain id string without being checked against the elements.
		JsonElement def = json.getAsJsonObject().get(defaultName);
		if (isNotNull(def)) {
			final String defaultId = def.getAsString();
			entity.setDefaultElementId(defaultId);
		}

		final String shapesName;
		// The entity comes from newEntityInstance, so the subclass fixes this choice; for example,
		// a ColorPalette in new style reads its elements from "colors". A palette of any other
		// type fails with IllegalArgumentException rather than JsonParseException.
		if (ctxt.useNewStyleJson()) {
			if (entity instanceof ColorPalette) {
				shapesName = "colors";
			} else if (entity instanceof FillStylePalette) {
				shapesName = "fillStyles";
			} else if (entity instanceof StrokeStylePalette) {
				shapesName = "strokeStyles";
			} else {
				throw new IllegalArgumentException("Illegal shape detected.");
			}
		} else {
			shapesName = JSONPropertyKey.PALETTE_CONTENT.toString();
		}

		final JsonArray jsonContent = json.getAsJsonObject().getAsJsonArray(shapesName);
		// The element array is mandatory: a missing key throws, while an empty array yields an
		// empty palette.
		if (isNotNull(jsonContent)) {
			for (JsonElement je : jsonContent) {
				// Elements are added in array order.
				T style = this.deserialize(je, context);
				entity.add(style);
			}
		} else {
			throw new JsonParseException(
					"Unable to parse JSON Object [" + json + "] as AbstrVisibleShape: Content is null");
		}

		return entity;
	}

	/**
	 * Subclass hook that turns one array entry into an element of the palette's element type.
	 */
	protected abstract T deserialize(JsonElement json, JsonDeserializationContext context);

	@Override
	public JsonObject serialize(AbstrPalette<T> src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject object = super.serialize(src, typeOfSrc, context);

		final DeserializationContext ctxt = DeserializationContext.getInstance();

		if (src.getDefaultElementId() != null) {
			final String defaultName =
				ctxt.useNewStyleJson() ? "defaultElement" : JSONPropertyKey.DEFAULT_ID.toString();
			object.addProperty(defaultName, src.getDefaultElementId());
		}

		final JsonArray content = new JsonArray();
		for (T e : src.getAll()) {
			// Passing the element's runtime class makes Gson use the adapter registered for that
			// concrete class rather than one for T.
			content.add(context.serialize(e, e.getClass()));
		}

		final String shapesName;
		// Mirrors the key selection in deserialize, so output can be read back under the same
		// style setting.
		if (ctxt.useNewStyleJson()) {
			if (src instanceof ColorPalette) {
				shapesName = "colors";
			} else if (src instanceof FillStylePalette) {
				shapesName = "fillStyles";
			} else if (src instanceof StrokeStylePalette) {
				shapesName = "strokeStyles";
			} else {
				throw new IllegalArgumentException("Illegal shape detected.");
			}
		} else {
			shapesName = JSONPropertyKey.PALETTE_CONTENT.toString();
		}
		object.add(shapesName, content);

		return object;
	}
}
