/*
 * Converts Rectangle shapes to and from Gson JSON: the visible-shape base adapter handles the
 * shared fields, and this subclass adds the two corner points under POINT1 and POINT2. Both points
 * go through the Gson context as Point, and newEntityInstance supplies the concrete type.
 */
package org.evdevia.sketch.shapes.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.shapes.entities.Rectangle;
import org.evdevia.sketch.shapes.json.base.AbstrVisibleShapeAdapter;

public class RectangleAdapter extends AbstrVisibleShapeAdapter<Rectangle> {

	@Override
	public Rectangle deserialize(final JsonElement json, final Type typeOfT,
			final JsonDeserializationContext context) throws JsonParseException {
		final Rectangle entity = super.deserialize(json, typeOfT, context);

		final JsonElement p1json = json.getAsJsonObject().get(
				JSONPropertyKey.POINT1.toString());
		final JsonElement p2json = json.getAsJsonObject().get(
				JSONPropertyKey.POINT2.toString());

		// Both corners are required: if either check fails, nothing is set and the whole object is
		// rejected, so this method never returns a rectangle with only one corner.
		if (isNotNull(p1json) && isNotNull(p2json)) {
			entity.setP1(context.deserialize(p1json, Point.class));
			entity.setP2(context.deserialize(p2json, Point.class));
		} else {
			throw new JsonParseException("Unable to parse JSON Object ["
					+ json + "] as Rectangle: can not parse points");
		}

		return entity;
	}

	@Override
	public JsonObject serialize(final Rectangle src, final Type typeOfSrc,
			final JsonSerializationContext context) {
		final JsonObject object = super.serialize(src, typeOfSrc, context);

		// Both keys are always written, which meets the requirement on the read side.
		object.add(JSONPropertyKey.POINT1.toString(),
				context.serialize(src.getP1(), Point.class));
		object.add(JSONPropertyKey.POINT2.toString(),
				context.serialize(src.getP2(), Point.class));

		return object;
	}

	@Override
	protected Rectangle newEntityInstance() {
		return new Rectangle();
	}

}
