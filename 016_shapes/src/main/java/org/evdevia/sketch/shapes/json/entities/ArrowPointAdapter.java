/*
 * Maps ArrowPoint entities to and from JSON in two steps, in the same order both ways. The generic
 * entity adapter handles the common entity fields first. StyledPointHelper then adds the size,
 * arrow style and point, choosing key names from the new-style JSON setting.
 */
package org.evdevia.sketch.shapes.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.json.base.AbstrEntityAdapter;
import org.evdevia.sketch.shapes.entities.ArrowPoint;
import org.evdevia.sketch.shapes.json.base.StyledPointHelper;

public class ArrowPointAdapter extends AbstrEntityAdapter<ArrowPoint> {

	public ArrowPoint deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		ArrowPoint entity;

		entity = super.deserialize(json, typeOfT, context);
		// The helper's ArrowPoint branch needs a SIZE element; without one, parsing fails with a
		// NullPointerException.
		return StyledPointHelper.deserialize(entity, context, json);
	}

	public JsonObject serialize(ArrowPoint src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject obj = super.serialize(src, typeOfSrc, context);
		return StyledPointHelper.serialize(src,context,obj);
	}

	@Override
	protected ArrowPoint newEntityInstance() {
		return new ArrowPoint();
	}
}
