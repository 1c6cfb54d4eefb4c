/*
 * Converts a ConstraintList to and from JSON whose constraints property holds an array of objects,
 * each naming its concrete class. On read, the base adapter builds the list entity first. Each
 * array entry is then resolved to an AbstrConstraint subclass by name and handed back to the Gson
 * context, so the adapter registered for that subclass parses it. On write, each member is
 * serialized through its runtime class, and the resulting array is stored under the constraints
 * key.
 */
package org.evdevia.sketch.entities.json.constraints;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.base.AbstrConstraint;
import org.evdevia.sketch.entities.constraints.ConstraintList;
import org.evdevia.sketch.entities.json.base.AbstrNotRequiredIdEntityAdapter;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

public class ConstraintListAdapter extends AbstrNotRequiredIdEntityAdapter<ConstraintList> {

	@Override
	protected ConstraintList newEntityInstance() {
		return new ConstraintList();
	}

	@Override
	public ConstraintList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		ConstraintList entity = super.deserialize(json, typeOfT, context);
		JsonElement listJson = json.getAsJsonObject().get(JSONPropertyKey.CONSTRAINTS.toString());
		// A missing or non-array constraints property leaves the list empty rather than failing
		// the parse.
		if (isNotNull(listJson) && listJson.isJsonArray()) {
			for (JsonElement je : listJson.getAsJsonArray()) {
				try {
					JsonObject jo = je.getAsJsonObject();
					String classEntityName = JSONPropertyKey.CLASS.toString();
					String className = jo.get(classEntityName).getAsString();
					// Loading with initialize set to false means the named class's static
					// initializers do not run before the subtype check below can reject it.
					Class<?> loaded = Class.forName(className, false, ConstraintListAdapter.class.getClassLoader());
					if (!AbstrConstraint.class.isAssignableFrom(loaded)) {
						throw new JsonParseException("Class [" + className + "] is not a constraint in JSON Object [" + json + "]");
					}
					Class<? extends AbstrConstraint> clazz = loaded.asSubclass(AbstrConstraint.class);
					AbstrConstraint s;
					try {
						s = context.deserialize(je, clazz);
					} catch (NullPointerException e) {
						throw new JsonParseException("Caught NullPointerException parsing constraint in JSON Object [" + json + "]", e);
					}
					entity.add(s);
				} catch (ClassNotFoundException e) {
					throw new JsonParseException("Caught ClassNotFoundException parsing JSON Object [" + json + "]", e);
				} catch (NullPointerException e) {
					System.out.println(e); // entries without a class property are skipped
				}
			}
		}
		return entity;
	}

	@Override
	public JsonObject serialize(ConstraintList src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject obj = super.serialize(src, typeOfSrc, context);
		JsonArray list = new JsonArray();
		for (AbstrConstraint s : src.getAll()) {
			@SuppressWarnings("unchecked")
			Class<? extends AbstrConstraint> clazz = (Class<? extends AbstrConstraint>) s.getClass();
			list.add(context.serialize(s, clazz));
		}
		obj.add(JSONPropertyKey.CONSTRAINTS.toString(), list);
		return obj;
	}

}
