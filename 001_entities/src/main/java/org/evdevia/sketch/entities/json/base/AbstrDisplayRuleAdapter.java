/*
 * Adds the optional resultPropertyKey string to display rules, after the class name and required
 * id handled by AbstrIdEntityAdapter.
 */
package org.evdevia.sketch.entities.json.base;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.base.AbstrDisplayRule;

public abstract class AbstrDisplayRuleAdapter<T extends AbstrDisplayRule> extends AbstrIdEntityAdapter<T> {
	@Override
	public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		final T entity = super.deserialize(json, typeOfT, context);
		final JsonObject obj = json.getAsJsonObject();

		// Uses a literal key rather than a JSONPropertyKey constant, so serialize must use the
		// same string for a round trip to work.
		final JsonElement resultPropertyKeyElement = obj.get("resultPropertyKey");
		// An absent key or a JSON null leaves the entity's value unchanged.
		if (isNotNull(resultPropertyKeyElement)) {
			entity.setResultPropertyKey(resultPropertyKeyElement.getAsString());
		}
		return entity;
	}

	@Override
	public JsonObject serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
		final JsonObject obj = super.serialize(src, typeOfSrc, context);

		// A null value is omitted, matching the optional read above.
		if (src.getResultPropertyKey() != null) {
			obj.addProperty("resultPropertyKey", src.getResultPropertyKey());
		}

		return obj;
	}
}
