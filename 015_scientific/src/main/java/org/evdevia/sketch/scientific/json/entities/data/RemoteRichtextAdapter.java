/*
 * Converts RemoteRichtext values to and from flat JSON objects without a base adapter. The number
 * t is always written and must be present when reading. PropKey, propLabel and value are plain
 * properties. The rich text is passed to the Gson context under the ITextEntity interface type, so
 * whatever adapter is registered for that type handles it in both directions.
 */
package org.evdevia.sketch.scientific.json.entities.data;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.scientific.entities.data.RemoteRichtext;

public class RemoteRichtextAdapter implements JsonDeserializer<RemoteRichtext>, JsonSerializer<RemoteRichtext> {

	@Override
	public JsonElement serialize(final RemoteRichtext src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject obj = new JsonObject();
		obj.addProperty("t", src.getT());
		if (src.getPropKey() != null)
			obj.addProperty("propKey", src.getPropKey());
		if (src.getPropLabel() != null)
			obj.addProperty("propLabel", src.getPropLabel());
		if (src.getValue() != null)
			obj.addProperty("value", src.getValue());
		if (src.getRichtext() != null) {
			final JsonElement rt = context.serialize(src.getRichtext(), ITextEntity.class);
			obj.add("richtext", rt);
		}
		return obj;
	}

	@Override
	public RemoteRichtext deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
		final RemoteRichtext entity = new RemoteRichtext();
		final JsonObject obj = json.getAsJsonObject();
		// There is no presence check, so a missing "t" makes obj.get return null and getAsDouble
		// then throws a NullPointerException.
		entity.setT(obj.get("t").getAsDouble());
		if (obj.get("propKey") != null)
			entity.setPropKey(obj.get("propKey").getAsString());
		if (obj.get("propLabel") != null)
			entity.setPropLabel(obj.get("propLabel").getAsString());
		// There are three cases: an absent key leaves value as constructed, an explicit JSON null
		// sets it to null, and anything else is read as a double. Serialize never writes a null
		// value, so the JSON-null case only comes from other writers.
		if(obj.get("value") != null) {
			final JsonElement jsonElement = obj.get("value");
			if(jsonElement != null && !jsonElement.isJsonNull()){
				entity.setValue(jsonElement.getAsDouble());
			} else {
				entity.setValue(null);
			}
		}

		final JsonElement rt = obj.get("richtext");
		if (rt != null) {
			// Read as ITextEntity, matching serialize, so the same registered adapter picks the
			// concrete text type.
			final ITextEntity richtext = context.deserialize(rt, ITextEntity.class);
			entity.setRichtext(richtext);
		}
		return entity;
	}
}
