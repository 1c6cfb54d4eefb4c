/*
 * Adds a single numeric offset to the fields that the base reference adapter reads and writes for
 * a RangeConstraintRef.
 */
package org.evdevia.sketch.entities.json.constraints;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.constraints.RangeConstraintRef;
import org.evdevia.sketch.entities.json.base.AbstrConstraintRefAdapter;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

public class RangeConstraintRefAdapter extends AbstrConstraintRefAdapter<RangeConstraintRef> {

	@Override
	public JsonObject serialize(RangeConstraintRef src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject ret = super.serialize(src, typeOfSrc, context);
		// The offset is written on every call and read back as a double, so a stored 5 returns as
		// 5.0.
		ret.addProperty(JSONPropertyKey.OFFSET.toString(), src.getOffset());
		return ret;
	}

	@Override
	public RangeConstraintRef deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		RangeConstraintRef ret = super.deserialize(json, typeOfT, context);
		JsonObject obj = json.getAsJsonObject();
		// OFFSET is required on read. Without it, get returns null and getAsDouble throws
		// NullPointerException.
		ret.setOffset(obj.get(JSONPropertyKey.OFFSET.toString()).getAsDouble());
		return ret;
	}

	@Override
	protected RangeConstraintRef newEntityInstance() {
		return new RangeConstraintRef();
	}

}
