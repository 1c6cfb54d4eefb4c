/*
 * Maps references to constraints by storing only the referenced constraint's id in the JSON. On
 * read, that id is turned back into the constraint object through the DeserializationContext
 * singleton. The reference's own id is optional and is handled by AbstrNotRequiredIdEntityAdapter.
 */
package org.evdevia.sketch.entities.json.base;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

public abstract class AbstrConstraintRefAdapter<E extends AbstrConstraintRef>
	extends AbstrNotRequiredIdEntityAdapter<E> {
	@Override
	public E deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		final E entity = super.deserialize(json, typeOfT, context);
		final JsonObject obj = json.getAsJsonObject();

		// The constraint key is read unconditionally, so every serialized reference must carry
		// one.
		final String constraintId = obj.get(JSONPropertyKey.CONSTRAINT.toString()).getAsString();
		final DeserializationContext ctxt = DeserializationContext.getInstance();
		entity.setConstraint(ctxt.resolveConstraintId(constraintId));

		return entity;
	}

	@Override
	public JsonObject serialize(E src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject obj = super.serialize(src, typeOfSrc, context);
		// Writes the id of the referenced constraint, not the constraint itself, so
		// getConstraint() must be non-null here.
		obj.addProperty(JSONPropertyKey.CONSTRAINT.toString(), src.getConstraint().getId());
		return obj;

	}

}
