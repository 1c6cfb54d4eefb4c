/*
 * Id adapter for entities whose id is optional: the id key is read only when present and written
 * only when non-null.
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

public abstract class AbstrNotRequiredIdEntityAdapter<T extends AbstrIdEntity> extends AbstrEntityAdapter<T> {
	@Override
	public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		final T entity = super.deserialize(json, typeOfT, context);
		final JsonObject obj = json.getAsJsonObject();

		// With no id key, the entity keeps whatever id newEntityInstance gave it, and no error is
		// raised.
		if (obj.has(JSONPropertyKey.ID.toString())) {
			final String id = obj.get("id").getAsString();
			entity.setId(id);
		}

		return entity;
	}

	@Override
	public JsonObject serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject object = super.serialize(src, typeOfSrc, context);
		// Skipping a null id means the output is read back through the has() check above as "no
		// id" rather than as an explicit null.
		if (src.getId() != null) {
			object.addProperty(JSONPropertyKey.ID.toString(), src.getId());
		}
		return object;
	}
}
