/*
 * Adds an optional label to id-carrying constraints, on top of the class-name and id handling of
 * AbstrIdEntityAdapter.
 */
package org.evdevia.sketch.entities.json.base;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.base.AbstrConstraint;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

public abstract class AbstrConstraintAdapter<E extends AbstrConstraint> extends AbstrIdEntityAdapter<E> {

	public E deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		final E entity = super.deserialize(json, typeOfT, context);

		final JsonElement s = json.getAsJsonObject().get(JSONPropertyKey.LABEL.toString());
		// A missing key and an explicit JSON null are treated alike and leave the label as
		// newEntityInstance left it.
		if (isNotNull(s)) {
			entity.setLabel(s.getAsString());
		}

		return entity;
	}

	public JsonObject serialize(E src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject object = super.serialize(src, typeOfSrc, context);
		// A null label is omitted rather than written, so it round-trips through the absent-key
		// branch of deserialize.
		if (src.getLabel() != null) {
			object.addProperty(JSONPropertyKey.LABEL.toString(), src.getLabel());
		}
		return object;
	}

}
