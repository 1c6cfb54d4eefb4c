/*
 * Converts StrokeStyle objects to and from JSON, adding six stroke properties on top of what the
 * base colored palette-element adapter handles. The dash, cap and join styles are written as their
 * toString() text and read back through each style type's getStyleForName. Round trips therefore
 * depend on those two agreeing.
 */
package org.evdevia.sketch.entities.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.json.base.AbstrColoredPaletteElementAdapter;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.style.LineCapStyle;
import org.evdevia.sketch.entities.style.LineDashStyle;
import org.evdevia.sketch.entities.style.LineJoinStyle;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

public class StrokeStyleAdapter extends AbstrColoredPaletteElementAdapter<StrokeStyle> {
	@Override
	public JsonObject serialize(StrokeStyle src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject object = super.serialize(src, typeOfSrc, context);
		object.addProperty(JSONPropertyKey.DASH_LENGTH.toString(), src.getDashLength());
		// getDashStyle, getCapStyle and getJoinStyle must not return null here, or the toString()
		// call throws.
		object.addProperty(JSONPropertyKey.DASH_STYLE.toString(), src.getDashStyle().toString());
		object.addProperty(JSONPropertyKey.CAP_STYLE.toString(), src.getCapStyle().toString());
		object.addProperty(JSONPropertyKey.JOIN_STYLE.toString(), src.getJoinStyle().toString());
		object.addProperty(JSONPropertyKey.MITER_LIMIT.toString(), src.getMiterLimit());
		object.addProperty(JSONPropertyKey.THICKNESS.toString(), src.getThickness());
		return object;
	}

	@Override
	public StrokeStyle deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		StrokeStyle entity = super.deserialize(json, typeOfT, context);
		JsonObject obj = json.getAsJsonObject();
		// Every one of the six keys is required, because a missing key makes get return null and
		// the chained call throw a NullPointerException.
		entity.setCapStyle(LineCapStyle.getStyleForName(obj.get(JSONPropertyKey.CAP_STYLE.toString()).getAsString()));
		entity.setDashStyle(LineDashStyle.getStyleForName(obj.get(JSONPropertyKey.DASH_STYLE.toString()).getAsString()));
		entity.setJoinStyle(
				LineJoinStyle.getStyleForName(obj.get(JSONPropertyKey.JOIN_STYLE.toString()).getAsString()));
		// The numeric fields are read as doubles. A JSON string that parses as a number, such as
		// "2.5", is also accepted by Gson's getAsDouble.
		entity.setDashLength(obj.get(JSONPropertyKey.DASH_LENGTH.toString()).getAsDouble());
		entity.setMiterLimit(obj.get(JSONPropertyKey.MITER_LIMIT.toString()).getAsDouble());
		entity.setThickness(obj.get(JSONPropertyKey.THICKNESS.toString()).getAsDouble());
		return entity;
	}

	@Override
	protected StrokeStyle newEntityInstance() {
		return new StrokeStyle();
	}
}
