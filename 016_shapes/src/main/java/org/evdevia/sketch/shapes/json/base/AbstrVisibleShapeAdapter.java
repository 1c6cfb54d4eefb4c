/*
 * Extends the generic shape adapter with fill and stroke styles, which appear in JSON as style ids
 * rather than nested objects. Deserialize lets the superclass build and fill the entity first. It
 * then resolves each id present through the shared DeserializationContext singleton and attaches
 * the style that comes back. On input a visible shape must carry at least one of the two styles.
 * Serialization writes each id only when that style is set.
 */
package org.evdevia.sketch.shapes.json.base;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.json.base.AbstrShapeAdapter;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.shapes.base.AbstrVisibleShape;

public abstract class AbstrVisibleShapeAdapter<T extends AbstrVisibleShape> extends AbstrShapeAdapter<T> {

	public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		T entity;

		entity = super.deserialize(json, typeOfT, context);
		JsonElement jsonFill = json.getAsJsonObject().get(JSONPropertyKey.FILL_STYLE.toString());
		JsonElement jsonStroke = json.getAsJsonObject().get(JSONPropertyKey.STROKE_STYLE.toString());

		DeserializationContext ctxt = DeserializationContext.getInstance();
		// Ids are looked up among the styles the context already holds, so the palette has to be
		// known to the context before shapes that refer to it are parsed.
		if (isNotNull(jsonFill)) {
			FillStyle fs = ctxt.resolveFillStyleId(jsonFill.getAsString());
			entity.setFillStyle(fs);
		}
		// The error branch only runs when the stroke is absent. For example, an object with only a
		// fill id passes with no stroke, while an object with neither key is rejected, even though
		// the fill step above has already run.
		if (isNotNull(jsonStroke)) {
			StrokeStyle ss = ctxt.resolveStrokeStyleId(jsonStroke.getAsString());
			entity.setStrokeStyle(ss);
		} else if (isNull(jsonStroke) && isNull(jsonFill)) {
			throw new JsonParseException("Unable to parse JSON Object [" + json + "] as AbstrVisibleShape: Object has no fill- an no stroke-style");
		}
		return entity;
	}

	public JsonObject serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject object;

		object = super.serialize(src, typeOfSrc, context);
		if (src.getFillStyle() != null)
			object.addProperty(JSONPropertyKey.FILL_STYLE.toString(), src.getFillStyle().getId());
		if (src.getStrokeStyle() != null)
			object.addProperty(JSONPropertyKey.STROKE_STYLE.toString(), src.getStrokeStyle().getId());
		return object;
	}

}
