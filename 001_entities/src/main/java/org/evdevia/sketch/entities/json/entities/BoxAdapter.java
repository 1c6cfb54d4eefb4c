/*
 * Converts Box geometry to and from Gson JSON objects. Deserialization accepts only an object
 * whose class member names Box exactly, then reads the four corner coordinates as strings and
 * parses them to doubles. Serialization adds the same four keys to the base object as numbers, so
 * the two directions round-trip.
 */
package org.evdevia.sketch.entities.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.geom.Box;
import org.evdevia.sketch.entities.json.base.AbstrEntityAdapter;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

/**
 * Adapter of model entity <code>Box</code>
 *
 */
public class BoxAdapter extends AbstrEntityAdapter<Box> {
	@Override
	public Box deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		// The class member must be present, because the lookup result is used directly with no
		// check.
		final String clazz = json.getAsJsonObject().get(JSONPropertyKey.CLASS.toString()).getAsString();
		// Class.toString() returns "class " followed by the qualified name, so substring(6) drops
		// those six characters and leaves "org.evdevia.sketch.entities.geom.Box".
		if (Box.class.toString().substring(6).equals(clazz)) {
			// Each coordinate is read as a string and parsed with Double.parseDouble, so "2.5" and
			// 2.5 both give 2.5. Non-numeric text throws NumberFormatException rather than
			// JsonParseException.
			final String x1 = json.getAsJsonObject().get(JSONPropertyKey.X1.toString()).getAsString();
			final String y1 = json.getAsJsonObject().get(JSONPropertyKey.Y1.toString()).getAsString();
			final String x2 = json.getAsJsonObject().get(JSONPropertyKey.X2.toString()).getAsString();
			final String y2 = json.getAsJsonObject().get(JSONPropertyKey.Y2.toString()).getAsString();
			if (x1 == null || y1 == null || x2 == null || y2 == null)
				throw new JsonParseException(
						"Unable to parse JSON Object [" + json + "] as Point: unidentified values for x and/or y");
			return new Box(Double.parseDouble(x1), Double.parseDouble(y1), Double.parseDouble(x2),
					Double.parseDouble(y2));
		} else
			throw new JsonParseException(
					"Unable to parse JSON Object [" + json + "] as Point: \"class\" value=[" + clazz + "]");
	}

	@Override
	public JsonObject serialize(Box src, Type typeOfSrc, JsonSerializationContext context) {
		final JsonObject object = super.serialize(src, typeOfSrc, context);
		// The corners are written under the same four keys that deserialize reads back.
		object.addProperty(JSONPropertyKey.X1.toString(), src.getX1());
		object.addProperty(JSONPropertyKey.Y1.toString(), src.getY1());
		object.addProperty(JSONPropertyKey.X2.toString(), src.getX2());
		object.addProperty(JSONPropertyKey.Y2.toString(), src.getY2());
		return object;
	}

	/**
	 * Returns a new empty Box on each call. The deserialize method above builds its Box through
	 * the four-argument constructor instead.
	 */
	@Override
	protected Box newEntityInstance() {
		return new Box();
	}

}
