/*
 * Converts Ellipse shapes to and from JSON. On top of the visible-shape fields it stores a center
 * point and the four matrix entries MXX, MXY, MYX and MYY. The center key is "center" when
 * DeserializationContext.useNewStyleJson() is set and POINT1 otherwise. Both methods read that
 * flag on every call, so reading and writing must happen under the same setting for the keys to
 * match. The matrix keys do not change with the flag.
 */
package org.evdevia.sketch.shapes.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.shapes.entities.Ellipse;
import org.evdevia.sketch.shapes.json.base.AbstrVisibleShapeAdapter;

public class EllipseAdapter extends AbstrVisibleShapeAdapter<Ellipse> {

	public Ellipse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		Ellipse entity = super.deserialize(json, typeOfT, context);
		DeserializationContext ctxt = DeserializationContext.getInstance();
		String centerName;
		if (ctxt.useNewStyleJson())
			centerName = "center";
		else
			centerName = JSONPropertyKey.POINT1.toString();
		JsonElement center = json.getAsJsonObject().get(centerName);
		// The center is the only element checked. Once it is there, all four matrix keys must be
		// present too: get returns null for a missing one, and calling getAsDouble on that throws
		// a NullPointerException instead of a JsonParseException.
		if (isNotNull(center)) {
			entity.setCenter(context.<Point> deserialize(center, Point.class));
			entity.setMxx(json.getAsJsonObject().get(JSONPropertyKey.MXX.toString()).getAsDouble());
			entity.setMxy(json.getAsJsonObject().get(JSONPropertyKey.MXY.toString()).getAsDouble());
			entity.setMyx(json.getAsJsonObject().get(JSONPropertyKey.MYX.toString()).getAsDouble());
			entity.setMyy(json.getAsJsonObject().get(JSONPropertyKey.MYY.toString()).getAsDouble());
			return entity;
		} else {
			throw new JsonParseException("Unable to parse JSON Object [" + json + "] as Ellipse: can not parse points");
		}
	}

	public JsonObject serialize(Ellipse src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject object = super.serialize(src, typeOfSrc, context);
		DeserializationContext ctxt = DeserializationContext.getInstance();
		String centerName;
		if (ctxt.useNewStyleJson())
			centerName = "center";
		else
			centerName = JSONPropertyKey.POINT1.toString();
		// Everything is written without a check. The four entries go out as JSON numbers, which
		// the getAsDouble reads above turn back into the same doubles.
		object.add(centerName, context.serialize(src.getCenter(), Point.class));
		object.addProperty(JSONPropertyKey.MXX.toString(), src.getMxx());
		object.addProperty(JSONPropertyKey.MXY.toString(), src.getMxy());
		object.addProperty(JSONPropertyKey.MYX.toString(), src.getMyx());
		object.addProperty(JSONPropertyKey.MYY.toString(), src.getMyy());
		return object;
	}

	@Override
	protected Ellipse newEntityInstance() {
		return new Ellipse();
	}

}
