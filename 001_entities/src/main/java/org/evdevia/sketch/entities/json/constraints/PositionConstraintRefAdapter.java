/*
 * Adds a role and x and y offsets to the fields that the base reference adapter handles for a
 * PositionConstraintRef, writing all three every time.
 */
package org.evdevia.sketch.entities.json.constraints;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.constraints.PositionConstraintRef;
import org.evdevia.sketch.entities.json.base.AbstrConstraintRefAdapter;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

public class PositionConstraintRefAdapter extends AbstrConstraintRefAdapter<PositionConstraintRef> {

	@Override
	public JsonObject serialize(PositionConstraintRef src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject ret = super.serialize(src, typeOfSrc, context);
		ret.addProperty(JSONPropertyKey.ROLE.toString(), src.getRole());
		ret.addProperty(JSONPropertyKey.X_OFFSET.toString(), src.getxOffset());
		ret.addProperty(JSONPropertyKey.Y_OFFSET.toString(), src.getyOffset());
		return ret;
	}

	@Override
	public PositionConstraintRef deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		PositionConstraintRef ret = super.deserialize(json, typeOfT, context);
		JsonObject obj = json.getAsJsonObject();
		// All three properties are required on read. A missing one makes get return null, and the
		// chained getter then throws NullPointerException. Offsets are read as doubles, so a
		// stored 3 comes back as 3.0.
		ret.setRole(obj.get(JSONPropertyKey.ROLE.toString()).getAsInt());
		ret.setXOffset(obj.get(JSONPropertyKey.X_OFFSET.toString()).getAsDouble());
		ret.setYOffset(obj.get(JSONPropertyKey.Y_OFFSET.toString()).getAsDouble());
		return ret;
	}

	@Override
	protected PositionConstraintRef newEntityInstance() {
		return new PositionConstraintRef();
	}

}
