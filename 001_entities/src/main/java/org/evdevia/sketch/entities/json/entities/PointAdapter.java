/*
 * Converts a Point to and from JSON as a class name plus x and y values. Deserialization accepts
 * only an object whose class member names Point exactly and parses both coordinates from their
 * string form. Serialization adds the coordinates to the base object as numbers under the same
 * keys.
 */
package org.evdevia.sketch.entities.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.json.base.AbstrEntityAdapter;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

/**
 * Adapter of model entity <code>Point</code>
 *
 */
public class PointAdapter extends AbstrEntityAdapter<Point> {
	@Override
	public Point deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		// The class member must be present, because its lookup result is used directly.
		final String clazz = json.getAsJsonObject().get(JSONPropertyKey.CLASS.toString()).getAsString();
		// Class.toString() prefixes "class ", so substring(6) leaves
		// "org.evdevia.sketch.entities.geom.Point".
		if (Point.class.toString().substring(6).equals(clazz)) {
			// Reading as a string and then parsing means "3" and 3 both give 3.0. Non-numeric text
			// throws NumberFormatException, not JsonParseException.
			final String x = json.getAsJsonObject().get(JSONPropertyKey.X_VALUE.toString()).getAsString();
			final String y = json.getAsJsonObject().get(JSONPropertyKey.Y_VALUE.toString()).getAsString();
			if (x == null || y == null)
				throw new JsonParseException(
						"Unable to parse JSON Object [" + json + "] as Point: unidentified values for x and/or y");
			return new Point(Double.parseDouble(x), Double.parseDouble(y));
		} else
			throw new JsonParseException(
					"Unable to parse JSON Object [" + json + "] as Point: \"class\" value=[" + clazz + "]");
	}

	@Override
	public JsonObject serialize(final Point src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject object = super.serialize(src, typeOfSrc, context);
		object.addProperty(JSONPropertyKey.X_VALUE.toString(), src.getX());
		object.addProperty(JSONPropertyKey.Y_VALUE.toString(), src.getY());
		return object;
	}

	/**
	 * Returns a new empty Point. The deserialize method above builds its Point through the
	 * two-argument constructor instead.
	 */
	@Override
	protected Point newEntityInstance() {
		return new Point();
	}

}
