/*
 * Converts a DataSetDisplayRule to and from a Gson JSON object, on top of the shared display rule
 * adapter. In both directions the superclass handles the common rule fields first. This class then
 * adds or reads the fill style, stroke style, point symbol and symbol size. Style ids are turned
 * back into objects through the DeserializationContext instance.
 */
package org.evdevia.sketch.scientific.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.json.base.AbstrDisplayRuleAdapter;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.scientific.entities.DataSetDisplayRule;

/**
 * Gson adapter for DataSetDisplayRule; styles travel as ids, and null values are omitted.
 */
public class DataSetDisplayRuleAdapter extends AbstrDisplayRuleAdapter<DataSetDisplayRule> {

	@Override
	public DataSetDisplayRule deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		// The superclass returns the entity that the rest of the method fills in. A key missing
		// from the JSON leaves that field at the entity's own default.
		final DataSetDisplayRule entity = super.deserialize(json, typeOfT, context);
		final JsonObject obj = json.getAsJsonObject();
		final DeserializationContext ctxt = DeserializationContext.getInstance();
		JsonElement e;
		// The id written by serialize through getId is resolved back to a fill style object by the
		// shared context.
		if (isNotNull(e = obj.get("fillStyle")))
			entity.setFillStyle(ctxt.resolveFillStyleId(e.getAsString()));
		if (isNotNull(e = obj.get("strokeStyle")))
			entity.setStrokeStyle(ctxt.resolveStrokeStyleId(e.getAsString()));
		// The symbol is written with toString and read back with getStyleForName, so those two
		// must agree on the name for a rule to survive a round trip.
		if (isNotNull(e = obj.get("symbol")))
			entity.setSymbol(PointSymbol.getStyleForName(e.getAsString()));
		if (isNotNull(e = obj.get("symbolSize")))
			entity.setSymbolSize(e.getAsDouble());
		return entity;
	}

	@Override
	public JsonObject serialize(final DataSetDisplayRule src, final Type typeOfSrc, final JsonSerializationContext context) {
		// The superclass writes the common rule fields; the four style fields are appended to the
		// object it returns.
		final JsonObject obj = super.serialize(src, typeOfSrc, context);
		if (src.getFillStyle() != null)
			obj.addProperty("fillStyle", src.getFillStyle().getId());
		if (src.getStrokeStyle() != null)
			obj.addProperty("strokeStyle", src.getStrokeStyle().getId());
		if (src.getSymbol() != null)
			obj.addProperty("symbol", src.getSymbol().toString());
		if (src.getSymbolSize() != null)
			obj.addProperty("symbolSize", src.getSymbolSize());
		return obj;
	}

	@Override
	protected DataSetDisplayRule newEntityInstance() {
		return new DataSetDisplayRule();
	}
}
