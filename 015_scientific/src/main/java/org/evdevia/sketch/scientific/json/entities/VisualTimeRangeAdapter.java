/*
 * Reads and writes VisualTimeRange shapes as JSON on top of the scientific-shape base adapter.
 * From, to and symbolSize are plain JSON numbers, the time zone is stored as its ID and the point
 * symbol as its name. The stroke and fill styles are stored only as ids, which deserialize turns
 * back into style objects through the shared DeserializationContext. Serialize leaves out every
 * null property, so when reading, a missing key keeps whatever value the fresh instance from
 * newEntityInstance had.
 */
package org.evdevia.sketch.scientific.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.util.TimeZone;

import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.scientific.entities.VisualTimeRange;
import org.evdevia.sketch.scientific.json.base.AbstrScientificShapeAdapter;

public class VisualTimeRangeAdapter extends AbstrScientificShapeAdapter<VisualTimeRange> {

	@Override
	public VisualTimeRange deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
		final VisualTimeRange entity = super.deserialize(json, typeOfT, context);
		JsonElement rv;
		final JsonObject obj = json.getAsJsonObject();

		if (isNotNull(rv = obj.get("from")))
			entity.setFrom(rv.getAsDouble());

		if (isNotNull(rv = obj.get("to")))
			entity.setTo(rv.getAsDouble());

		// Unknown IDs give GMT rather than an error, as TimeZone.getTimeZone defines.
		if (isNotNull(rv = obj.get("timeZone"))) {
			final TimeZone timeZone = TimeZone.getTimeZone(rv.getAsString());
			entity.setTimeZone(timeZone);
		}

		// Styles are looked up by id through the context instead of being deserialized inline,
		// because serialize writes only each style's getId().
		final DeserializationContext ctxt = DeserializationContext.getInstance();
		if (isNotNull(rv = obj.get("fillStyle"))) {
			final FillStyle fillStyle = ctxt.resolveFillStyleId(rv.getAsString());
			entity.setFillStyle(fillStyle);
		}

		if (isNotNull(rv = obj.get("strokeStyle"))) {
			final StrokeStyle strokeStyle = ctxt.resolveStrokeStyleId(rv.getAsString());
			entity.setStrokeStyle(strokeStyle);
		}

		// The symbol is matched by name through PointSymbol.getStyleForName, so a round trip
		// depends on serialize's symbol.toString() producing a name that this lookup accepts.
		if (isNotNull(rv = obj.get("symbol"))) {
			final PointSymbol symbol = PointSymbol.getStyleForName(rv.getAsString());
			entity.setSymbol(symbol);
		}

		if (isNotNull(rv = obj.get("symbolSize")))
			entity.setSymbolSize(rv.getAsDouble());

		// The symbol outline uses the same stroke-style id lookup as strokeStyle, so both may
		// resolve to one shared style object.
		if (isNotNull(rv = obj.get("symbolStrokeStyle"))) {
			final StrokeStyle symbolStrokeStyle = ctxt.resolveStrokeStyleId(rv.getAsString());
			entity.setSymbolStrokeStyle(symbolStrokeStyle);
		}

		return entity;
	}

	@Override
	public JsonObject serialize(final VisualTimeRange src, final Type typeOfSrc, final JsonSerializationContext context) {
		final Double from = src.getFrom();
		final Double to = src.getTo();
		final TimeZone timeZone = src.getTimeZone();
		final StrokeStyle strokeStyle = src.getStrokeStyle();
		final FillStyle fillStyle = src.getFillStyle();
		final PointSymbol symbol = src.getSymbol();
		final Double symbolSize = src.getSymbolSize();
		final StrokeStyle symbolStrokeStyle = src.getSymbolStrokeStyle();

		// The base shape properties are written first, and the range-specific keys below are added
		// to the same object.
		final JsonObject obj = super.serialize(src, typeOfSrc, context);

		if (from != null)
			obj.addProperty("from", from);
		if (to != null)
			obj.addProperty("to", to);
		if (timeZone != null)
			obj.addProperty("timeZone", timeZone.getID());
		if (strokeStyle != null)
			obj.addProperty("strokeStyle", strokeStyle.getId());
		if (fillStyle != null)
			obj.addProperty("fillStyle", fillStyle.getId());
		if (symbol != null)
			obj.addProperty("symbol", symbol.toString());
		if (symbolSize != null)
			obj.addProperty("symbolSize", symbolSize);
		if (symbolStrokeStyle != null)
			obj.addProperty("symbolStrokeStyle", symbolStrokeStyle.getId());

		return obj;
	}

	@Override
	protected VisualTimeRange newEntityInstance() {
		return new VisualTimeRange();
	}
}
