/*
 * Converts Polyline shapes to and from Gson JSON by adding a points array to the fields that the
 * visible-shape base adapter handles. Each direction first delegates to the superclass and then
 * reads or writes the POINTS key, passing every element through the Gson context as a PolyPoint.
 */
package org.evdevia.sketch.shapes.json.entities;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.shapes.entities.PolyPoint;
import org.evdevia.sketch.shapes.entities.Polyline;
import org.evdevia.sketch.shapes.json.base.AbstrVisibleShapeAdapter;

public class PolylineAdapter extends AbstrVisibleShapeAdapter<Polyline> {

	@Override
	public Polyline deserialize(final JsonElement json, final Type typeOfT,
			final JsonDeserializationContext context) throws JsonParseException {
		final Polyline entity = super.deserialize(json, typeOfT, context);

		// JsonObject.get returns null when the key is absent, and this method then throws the
		// parse exception below instead of returning an empty polyline.
		final JsonElement pointsJson = json.getAsJsonObject()
				.get(JSONPropertyKey.POINTS.toString());

		if (isNotNull(pointsJson)) {
			// Points are appended in array order to the entity's existing list, so an empty array
			// yields a polyline with no points added.
			for (final JsonElement je: pointsJson.getAsJsonArray()) {
				entity.getPoints().add(
						context.deserialize(je, PolyPoint.class));
			}
		} else {
			throw new JsonParseException("Unable to parse JSON Object ["
					+ json + "] as Polyline: can not parse points");
		}

		return entity;
	}

	@Override
	public JsonObject serialize(final Polyline src, final Type typeOfSrc,
			final JsonSerializationContext context) {
		final JsonObject object = super.serialize(src, typeOfSrc, context);

		// The array is written even when there are no points, so deserialize reads it back as an
		// empty list.
		final JsonArray pointsJson = new JsonArray();
		for (final PolyPoint pp: src.getPoints()) {
			pointsJson.add(context.serialize(pp, PolyPoint.class));
		}
		object.add(JSONPropertyKey.POINTS.toString(), pointsJson);

		return object;
	}

	@Override
	protected Polyline newEntityInstance() {
		return new Polyline();
	}

}
