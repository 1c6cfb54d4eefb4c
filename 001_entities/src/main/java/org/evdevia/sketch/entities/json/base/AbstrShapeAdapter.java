/*
 * Adds an optional list of constraint references to shapes, on top of the required id. Each list
 * entry records its own class name. deserializeConstraintRef resolves that name to a class,
 * accepts it only if it is an AbstrConstraintRef subtype, and hands the entry back to Gson so the
 * adapter for that concrete class parses it. Serialization mirrors this by writing each reference
 * with its runtime class.
 */
package org.evdevia.sketch.entities.json.base;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

public abstract class AbstrShapeAdapter<T extends AbstrShape> extends AbstrIdEntityAdapter<T> {
	@Override
	public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		final T entity = super.deserialize(json, typeOfT, context);

		final JsonElement constRefsArray =
			json.getAsJsonObject().get(JSONPropertyKey.CONSTRAINT_REFS.toString());
		// Only a missing key skips the list. When the key is present, the entity's list is
		// replaced by a new one filled in array order, so an empty array gives an empty list.
		if (constRefsArray != null) {
			JsonArray constraintRefs = constRefsArray.getAsJsonArray();
			entity.setConstraintRefs(new ArrayList<>());
			for (JsonElement ref : constraintRefs) {
				AbstrConstraintRef constraintRef = deserializeConstraintRef(ref, context);
				entity.getConstraintRefs().add(constraintRef);
			}
		}

		return entity;
	}

	protected AbstrConstraintRef deserializeConstraintRef(
		JsonElement jsonElement,
		JsonDeserializationContext context)
		throws JsonParseException {
		final JsonObject o = jsonElement.getAsJsonObject();
		// The class name is read from the reference entry itself, not from the enclosing shape.
		final String clazz = o.get(JSONPropertyKey.CLASS.toString()).getAsString();

		try {
			// load without initializing and accept constraint references only
			final Class<?> refClass = Class.forName(clazz, false, AbstrShapeAdapter.class.getClassLoader());
			// The subtype check runs before any adapter lookup, so a name outside the
			// constraint-reference hierarchy is rejected with JsonParseException, just as an
			// unknown name is in the catch below.
			if (!AbstrConstraintRef.class.isAssignableFrom(refClass)) {
				throw new JsonParseException("Invalid class [" + clazz + "] in list of contraints.");
			}
			return context.deserialize(o, refClass);
		} catch (ClassNotFoundException e) {
			throw new JsonParseException("Invalid class [" + clazz + "] in list of contraints.", e);
		}
	}

	@Override
	public JsonObject serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject object = super.serialize(src, typeOfSrc, context);

		// A null list is omitted and an empty list is written as [], so null and empty stay
		// distinct across a round trip.
		if (src.getConstraintRefs() != null) {
			JsonArray crfs = new JsonArray();
			for (AbstrConstraintRef ref : src.getConstraintRefs()) {
				crfs.add(context.serialize(ref, ref.getClass()));
			}
			object.add(JSONPropertyKey.CONSTRAINT_REFS.toString(), crfs);
		}

		return object;
	}
}
