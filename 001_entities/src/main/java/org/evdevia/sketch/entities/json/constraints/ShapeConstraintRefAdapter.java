/*
 * Handles ShapeConstraintRef, which has no properties of its own. Both serialization and parsing
 * are left entirely to the base reference adapter, and newEntityInstance only supplies the
 * concrete type.
 */
package org.evdevia.sketch.entities.json.constraints;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.constraints.ShapeConstraintRef;
import org.evdevia.sketch.entities.json.base.AbstrConstraintRefAdapter;

public class ShapeConstraintRefAdapter extends AbstrConstraintRefAdapter<ShapeConstraintRef> {

	/**
	 * Both overrides return the base result unchanged, so a property added to one of them must
	 * also be added to the other.
	 */
	@Override
	public JsonObject serialize(ShapeConstraintRef src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject ret = super.serialize(src, typeOfSrc, context);

		return ret;
	}

	@Override
	public ShapeConstraintRef deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		ShapeConstraintRef ret = super.deserialize(json, typeOfT, context);

		return ret;
	}

	@Override
	protected ShapeConstraintRef newEntityInstance() {
		return new ShapeConstraintRef();
	}

}
