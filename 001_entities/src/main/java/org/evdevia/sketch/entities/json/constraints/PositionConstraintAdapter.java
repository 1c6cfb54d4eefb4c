/*
 * Maps a PositionConstraint to JSON, adding optional x and y coordinates on top of the constraint
 * fields handled by the base adapter.
 */
package org.evdevia.sketch.entities.json.constraints;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.constraints.PositionConstraint;
import org.evdevia.sketch.entities.json.base.AbstrConstraintAdapter;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

public class PositionConstraintAdapter extends AbstrConstraintAdapter<PositionConstraint> {

	@Override
	public JsonObject serialize(PositionConstraint src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject ret = super.serialize(src, typeOfSrc, context);
		// A null coordinate is left out of the JSON, and on read an absent one stays unset, so
		// null survives a round trip.
		if (src.getX() != null) {
			ret.addProperty(JSONPropertyKey.X_VALUE.toString(), src.getX());
		}
		if (src.getY() != null) {
			ret.addProperty(JSONPropertyKey.Y_VALUE.toString(), src.getY());
		}
		return ret;
	}

	@Override
	public PositionConstraint deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		PositionConstraint ret = super.deserialize(json, typeOfT, context);
		// The id is taken from the ID property here. An object without it makes get return null,
		// and getAsString then throws NullPointerException.
		ret.setId(json.getAsJsonObject().get(JSONPropertyKey.ID.toString()).getAsString());
		JsonElement s = json.getAsJsonObject().get(JSONPropertyKey.X_VALUE.toString());
		if (isNotNull(s)) {
			ret.setX(s.getAsDouble());
		}
		s = json.getAsJsonObject().get(JSONPropertyKey.Y_VALUE.toString());
		if (isNotNull(s)) {
			ret.setY(s.getAsDouble());
		}

		return ret;
	}

	@Override
	protected PositionConstraint newEntityInstance() {
		return new PositionConstraint();
	}

}
