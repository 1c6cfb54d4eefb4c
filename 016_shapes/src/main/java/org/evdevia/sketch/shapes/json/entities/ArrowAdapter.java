/*
 * Reads and writes Arrow shapes. After the visible-shape fields and styles, the two end points are
 * nested under POINT1 and POINT2 as ArrowPoint objects. Whatever adapter the Gson instance has for
 * ArrowPoint, with its size and arrow style, decides their inner layout.
 */
package org.evdevia.sketch.shapes.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.shapes.entities.Arrow;
import org.evdevia.sketch.shapes.entities.ArrowPoint;
import org.evdevia.sketch.shapes.json.base.AbstrVisibleShapeAdapter;

public class ArrowAdapter extends AbstrVisibleShapeAdapter<Arrow> {

	public Arrow deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		Arrow entity;

		entity = super.deserialize(json, typeOfT, context);
		// Unlike Line and Arc, no presence check is made here. A missing end point is handed to
		// the context as null instead of raising the "can not parse points" error.
		entity.setP1(context.<ArrowPoint> deserialize(json.getAsJsonObject().get(JSONPropertyKey.POINT1.toString()),ArrowPoint.class));
		entity.setP2(context.<ArrowPoint> deserialize(json.getAsJsonObject().get(JSONPropertyKey.POINT2.toString()),ArrowPoint.class));
		return entity;
	}

	public JsonObject serialize(Arrow src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject object;

		object = super.serialize(src, typeOfSrc, context);
		object.add(JSONPropertyKey.POINT1.toString(), context.serialize(src.getP1(), ArrowPoint.class));
		object.add(JSONPropertyKey.POINT2.toString(), context.serialize(src.getP2(), ArrowPoint.class));
		return object;
	}

	@Override
	protected Arrow newEntityInstance() {
		return new Arrow();
	}
}
