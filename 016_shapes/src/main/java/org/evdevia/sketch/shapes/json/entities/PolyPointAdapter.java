/*
 * Runs the generic entity adapter first for the common fields, then StyledPointHelper for the
 * vertex type and its point. In the new-style layout these sit under "type" and "p", and otherwise
 * under the POINT_STYLE and POINT1 keys. Unlike an arrow point, no size is read or written.
 */
package org.evdevia.sketch.shapes.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.json.base.AbstrEntityAdapter;
import org.evdevia.sketch.shapes.entities.PolyPoint;
import org.evdevia.sketch.shapes.json.base.StyledPointHelper;

/** Adapter to write the contents of {@link PolyPoint}s to and from JSON.
 */
public class PolyPointAdapter extends AbstrEntityAdapter<PolyPoint> {
	
	public PolyPoint deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		PolyPoint entity;

		entity = super.deserialize(json, typeOfT, context);
		// If the type element is missing, the helper fails with a NullPointerException, not a
		// JsonParseException.
		return StyledPointHelper.deserialize(entity, context, json);
	}

	public JsonObject serialize(PolyPoint src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject obj = super.serialize(src, typeOfSrc, context);
		// The helper adds its keys to the object the base adapter already filled, so the output
		// holds both sets of fields.
		return StyledPointHelper.serialize(src, context, obj);
	}

	@Override
	protected PolyPoint newEntityInstance() {
		return new PolyPoint();
	}

}
