/*
 * Root of the Gson adapter hierarchy, where each subclass chains through super.serialize and
 * super.deserialize so that every level adds its own properties to one JsonObject. Serializing
 * starts the object with the entity's fully qualified class name. Deserializing creates a fresh
 * instance via newEntityInstance and rejects input whose recorded class name differs from that
 * instance's class.
 */
package org.evdevia.sketch.entities.json.base;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.base.ISerializableEntity;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

public abstract class AbstrEntityAdapter<T extends ISerializableEntity>
	implements JsonDeserializer<T>, JsonSerializer<T> {
	/**
	 * Must be overwritten in order to provide a new instance of an object of the
	 * entity of type that is derived from this class
	 */
	protected abstract T newEntityInstance();

	/**
	 * Treats a missing key and an explicit JSON null alike, and subclasses use it for optional
	 * properties.
	 */
	protected boolean isNotNull(JsonElement e) {
		return e != null && !e.isJsonNull();
	}

	protected boolean isNull(JsonElement e) {
		return e == null || e.isJsonNull();
	}

	public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		if (json.isJsonObject()) {
			final JsonElement clazzString = json.getAsJsonObject().get(JSONPropertyKey.CLASS.toString());
			// The instance is built before the check so that its runtime class serves as the
			// expected type; an adapter creating a.b.Foo accepts only a CLASS value of a.b.Foo,
			// even if typeOfT names a supertype.
			final T entity = newEntityInstance();
			if (!entity.getClass().getName().equals(clazzString.getAsString())) {
				throw new JsonParseException("Unexpected class [" + clazzString.getAsString() + "] parsing JSON Object ["
						+ json + "] of expeceted type [" + entity.getClass().getName() + "]");
			}
			return entity;
		} else {
			throw new JsonParseException(
					"Unable to parse JSON Object [" + json + "]: Object is not a valid JSON-object-sequence");
		}
	}

	public JsonObject serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject object = new JsonObject();
		// strip the "class " prefix of Class.toString()
		object.addProperty(JSONPropertyKey.CLASS.toString(), src.getClass().toString().substring(6));
		return object;
	}
}
