/*
 * Adds a mandatory id to entities, on top of the class-name check of AbstrEntityAdapter.
 */
package org.evdevia.sketch.entities.json.base;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.base.AbstrIdEntity;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

public abstract class AbstrIdEntityAdapter<T extends AbstrIdEntity> extends AbstrEntityAdapter<T> {
	@Override
	public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		final T entity = super.deserialize(json, typeOfT, context);
		final JsonObject obj = json.getAsJsonObject();

		// Rejects objects with no id key by throwing a JsonParseException, unlike
		// AbstrNotRequiredIdEntityAdapter, which skips a missing id.
		if (!obj.has(JSONPropertyKey.ID.toString())) {
			throw new JsonParseException(
					"Unable to parse JSON Object [" + json + "] as AbstrIdEntity: Object has no Id");
		}
		// Reads the key as the literal "id", which matches the has() check above only while
		// JSONPropertyKey.ID renders as that string.
		final String id = obj.get("id").getAsString();
		entity.setId(id);

		return entity;
	}

	@Override
	public JsonObject serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject object = super.serialize(src, typeOfSrc, context);
		// Written unconditionally, so every serialized object carries the key that deserialize
		// requires.
		object.addProperty(JSONPropertyKey.ID.toString(), src.getId());
		return object;
	}
}
