/*
 * Maps a GridMetric to and from a Gson JSON object, after the scientific shape superclass has
 * handled the shared shape fields. Two boolean flags are read and written as plain values. The
 * regular, zero and subtick line styles are written as style ids and read back into stroke style
 * objects through the shared DeserializationContext.
 */
package org.evdevia.sketch.scientific.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.scientific.entities.GridMetric;
import org.evdevia.sketch.scientific.json.base.AbstrScientificShapeAdapter;
import org.evdevia.sketch.scientific.voc.ScientificJSONPropertyKey;

/**
 * Gson adapter for GridMetric; the line styles travel as ids and are omitted when null, the flags
 * are always written.
 */
public class GridMetricAdapter extends AbstrScientificShapeAdapter<GridMetric> {

	@Override
	public GridMetric deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		// The superclass returns the entity to fill. Keys absent from the JSON, including the two
		// flags, keep the values the new GridMetric starts with.
		final GridMetric entity = super.deserialize(json, typeOfT, context);
		final JsonObject obj = json.getAsJsonObject();
		final DeserializationContext ctxt = DeserializationContext.getInstance();
		JsonElement e;
		if (isNotNull(e = obj.get("show")))
			entity.setShow(e.getAsBoolean());
		if (isNotNull(e = obj.get(ScientificJSONPropertyKey.HIGHLIGHT_ZERO.toString())))
			entity.setHighlightZero(e.getAsBoolean());
		// The three line keys all hold stroke style ids, each resolved by the same context call.
		if (isNotNull(e = obj.get(ScientificJSONPropertyKey.REGULAR_STROKE.toString())))
			entity.setRegularLine(ctxt.resolveStrokeStyleId(e.getAsString()));
		if (isNotNull(e = obj.get(ScientificJSONPropertyKey.ZERO_STROKE.toString())))
			entity.setZeroLine(ctxt.resolveStrokeStyleId(e.getAsString()));
		if (isNotNull(e = obj.get(ScientificJSONPropertyKey.SUBTICK_LINESTYLE.toString())))
			entity.setSubtickLineStyle(ctxt.resolveStrokeStyleId(e.getAsString()));
		return entity;
	}

	@Override
	public JsonObject serialize(final GridMetric src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject obj = super.serialize(src, typeOfSrc, context);
		// Both flags are written every time. A reader of this output therefore always finds them,
		// even though deserialize accepts objects that lack them.
		obj.addProperty("show", src.isShow());
		obj.addProperty(ScientificJSONPropertyKey.HIGHLIGHT_ZERO.toString(), src.isHighlightZero());
		// Each line style is written as its id only when set, which matches the id lookup in
		// deserialize.
		if (src.getRegularLine() != null)
			obj.addProperty(ScientificJSONPropertyKey.REGULAR_STROKE.toString(), src.getRegularLine().getId());
		if (src.getZeroLine() != null)
			obj.addProperty(ScientificJSONPropertyKey.ZERO_STROKE.toString(), src.getZeroLine().getId());
		if (src.getSubtickLineStyle() != null)
			obj.addProperty(ScientificJSONPropertyKey.SUBTICK_LINESTYLE.toString(), src.getSubtickLineStyle().getId());
		return obj;
	}

	@Override
	protected GridMetric newEntityInstance() {
		return new GridMetric();
	}
}
