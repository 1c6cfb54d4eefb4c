/*
 * Adds a color reference to palette elements that carry one. Serializing writes the color's id
 * under the COLOR key, after the id-entity properties. Deserializing reads that id back and
 * replaces it with the RGBAColor object supplied by the shared DeserializationContext singleton.
 */
package org.evdevia.sketch.entities.json.base;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.base.AbstrColoredPaletteElement;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

public abstract class AbstrColoredPaletteElementAdapter<T extends AbstrColoredPaletteElement>
	extends AbstrPaletteElementAdapter<T> {
	@Override
	public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
		throws JsonParseException {
		final JsonObject obj;
		try {
			obj = json.getAsJsonObject();
		} catch (RuntimeException e) {
			throw e;
		}

		// The superclass chain checks the class name and reads the required id before the color is
		// looked up.
		final T entity = super.deserialize(json, typeOfT, context);

		// The color key is required here, and its value is an id string rather than an embedded
		// color object.
		final String colorId = obj.get(JSONPropertyKey.COLOR.toString()).getAsString();
		final DeserializationContext ctxt = DeserializationContext.getInstance();
		final RGBAColor color = ctxt.resolveColorId(colorId);

		entity.setColor(color);

		return entity;
	}

	@Override
	public JsonObject serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
		final JsonObject object = super.serialize(src, typeOfSrc, context);
		object.addProperty(JSONPropertyKey.COLOR.toString(), src.getColor().getId());
		return object;
	}

}
