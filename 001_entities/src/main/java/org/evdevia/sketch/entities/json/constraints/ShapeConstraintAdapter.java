/*
 * Writes a ShapeConstraint as two JSON arrays next to the base constraint fields: one of shape id
 * strings and one of reference points. Each element is converted through the Gson context, so
 * points use whatever adapter is registered for Point. Element order within each list is kept on
 * both write and read.
 */
package org.evdevia.sketch.entities.json.constraints;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.constraints.ShapeConstraint;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.json.base.AbstrConstraintAdapter;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

public class ShapeConstraintAdapter extends AbstrConstraintAdapter<ShapeConstraint> {

	@Override
	public JsonObject serialize(ShapeConstraint src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject obj = super.serialize(src, typeOfSrc, context);
		// Both lists must be non-null because they are iterated directly. Empty lists produce
		// empty arrays, so the keys are still written.
		List<String> shapeIds = src.getShapeIds();
		List<Point> refPoints = src.getRefPoints();
		JsonArray shapeIdArray = new JsonArray();
		for (String shapeId : shapeIds) {
			shapeIdArray.add(context.serialize(shapeId, String.class));
		}
		obj.add(JSONPropertyKey.SHAPE_IDS.toString(), shapeIdArray);
		JsonArray refPointArray = new JsonArray();
		for (Point refPoint : refPoints) {
			refPointArray.add(context.serialize(refPoint, Point.class));
		}
		obj.add(JSONPropertyKey.REF_POINTS.toString(), refPointArray);
		return obj;
	}

	@Override
	public ShapeConstraint deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		ShapeConstraint entity = super.deserialize(json, typeOfT, context);
		JsonObject obj = json.getAsJsonObject();
		// A new list is set even when its array is absent, so the entity gets an empty list rather
		// than null. For example, JSON with only shapeIds ["a","b"] yields two ids and zero
		// reference points.
		List<String> shapeIds = new ArrayList<String>();
		if (isNotNull(obj.get(JSONPropertyKey.SHAPE_IDS.toString()))) {
			JsonArray shpIdArr = obj.getAsJsonArray(JSONPropertyKey.SHAPE_IDS.toString());
			for (JsonElement shpId : shpIdArr) {
				shapeIds.add((String) context.deserialize(shpId, String.class));
			}
		}
		entity.setShapeIds(shapeIds);
		List<Point> refPoints = new ArrayList<Point>();
		if (isNotNull(obj.get(JSONPropertyKey.REF_POINTS.toString()))) {
			JsonArray refPtsArr = obj.getAsJsonArray(JSONPropertyKey.REF_POINTS.toString());
			for (JsonElement refPt : refPtsArr) {
				refPoints.add((Point) context.deserialize(refPt, Point.class));
			}
		}
		entity.setRefPoints(refPoints);
		return entity;
	}

	@Override
	protected ShapeConstraint newEntityInstance() {
		return new ShapeConstraint();
	}

}
