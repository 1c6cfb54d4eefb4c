/*
 * Converts Line shapes to and from JSON. The visible-shape adapter handles the common fields and
 * the fill and stroke style ids. This class adds the two end points under POINT1 and POINT2 as
 * nested Point objects, and these keys do not depend on the new-style JSON setting.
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
import org.evdevia.sketch.shapes.entities.Line;
import org.evdevia.sketch.shapes.json.base.AbstrVisibleShapeAdapter;

public class LineAdapter extends AbstrVisibleShapeAdapter<Line> {

	public Line deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		Line entity;

		entity = super.deserialize(json, typeOfT, context);
		JsonElement p1json = json.getAsJsonObject().get(JSONPropertyKey.POINT1.toString());
		JsonElement p2json = json.getAsJsonObject().get(JSONPropertyKey.POINT2.toString());
		// Both points must be present. Otherwise the line is rejected with a JsonParseException
		// that embeds the offending JSON, rather than being returned with a null end.
		if (isNotNull(p1json) && isNotNull(p2json)) {
			entity.setP1(context.<Point> deserialize(p1json, Point.class));
			entity.setP2(context.<Point> deserialize(p2json, Point.class));
			return entity;
		} else {
			throw new JsonParseException("Unable to parse JSON Object [" + json + "] as Line: can not parse points");
		}
	}

	public JsonObject serialize(Line src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject object;

		object = super.serialize(src, typeOfSrc, context);
		// Both points are written without a null check, so a null end is passed to
		// context.serialize as it is.
		object.add(JSONPropertyKey.POINT1.toString(), context.serialize(src.getP1(), Point.class));
		object.add(JSONPropertyKey.POINT2.toString(), context.serialize(src.getP2(), Point.class));
		return object;
	}

	@Override
	protected Line newEntityInstance() {
		return new Line();
	}
}
