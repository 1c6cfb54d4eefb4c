/*
 * Converts a ShapeList to and from a JSON object whose SHAPELIST key holds an array of shapes.
 * Reading looks up each element's concrete class by its CLASS string in the map given at
 * construction. It then hands the element back to Gson's context, so the adapter registered for
 * that class does the parsing. Writing serializes each shape under its runtime class.
 */
package org.evdevia.sketch.entities.json.entities;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.util.Map;

import org.evdevia.sketch.entities.base.AbstrSerializableEntity;
import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.containers.ShapeList;
import org.evdevia.sketch.entities.json.base.AbstrNotRequiredIdEntityAdapter;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

public class ShapeListAdapter extends AbstrNotRequiredIdEntityAdapter<ShapeList> {
	/**
	 * Keyed by the CLASS string in each shape's JSON. The map is stored as given, so later changes
	 * to the caller's map affect lookups.
	 */
	private final Map<String, Class<? extends AbstrSerializableEntity>> shapeClasses;

	public ShapeListAdapter(Map<String, Class<? extends AbstrSerializableEntity>> shapeClasses) {
		super();
		this.shapeClasses = shapeClasses;
	}

	@Override
	public ShapeList deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		ShapeList entity = super.deserialize(json, typeOfT, context);
		JsonElement listJson = json.getAsJsonObject().get(JSONPropertyKey.SHAPELIST.toString());
		// An absent or non-array SHAPELIST leaves the list without shapes rather than failing.
		if (isNotNull(listJson) && listJson.isJsonArray()) {
			for (JsonElement je : listJson.getAsJsonArray()) {
				JsonObject jo = je.getAsJsonObject();
				String classEntityName = JSONPropertyKey.CLASS.toString();
				JsonElement clazzNameJsonElement = jo.get(classEntityName);
				String clazzName = clazzNameJsonElement.getAsString();

				Class<? extends AbstrSerializableEntity> clazz = shapeClasses.get(clazzName);
				if (null == clazz) {
					// An unknown class name aborts the whole parse, and the message includes the
					// full list JSON.
					throw new JsonParseException("Unregistered shape with clazzName [" + clazzName
							+ "] while parsing JSON Object [" + json + "]");
				}

				AbstrShape s = (AbstrShape) context.deserialize(je, clazz);
				entity.add(s);
			}
		}
		return entity;
	}

	@Override
	public JsonObject serialize(ShapeList src, Type typeOfSrc, JsonSerializationContext context) {

		JsonObject obj = super.serialize(src, typeOfSrc, context);
		JsonArray list = new JsonArray();
		for (AbstrShape s : src.getAll()) {
			// The runtime class, not AbstrShape, is passed so the subclass's own adapter writes
			// its fields. This method never adds the CLASS key that reading requires.
			Class<? extends AbstrShape> clazz = (Class<? extends AbstrShape>) s.getClass();
			list.add(context.serialize(s, clazz));
		}
		obj.add(JSONPropertyKey.SHAPELIST.toString(), list);
		return obj;
	}

	@Override
	protected ShapeList newEntityInstance() {
		return new ShapeList();
	}
}
