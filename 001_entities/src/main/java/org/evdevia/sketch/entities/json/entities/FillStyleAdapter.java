/*
 * Converts a FillStyle palette element to and from JSON by adding its fill algorithm to the fields
 * the colored palette element base adapter handles. The key name depends on the bound context's
 * style flag: the literal "fillAlgorithm" in new style and the FILL_ALGORITHM key otherwise. Both
 * directions must therefore run under the same flag to round-trip.
 */
package org.evdevia.sketch.entities.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.json.base.AbstrColoredPaletteElementAdapter;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.style.FillAlgorithm;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

/**
 * Promote model entity <code>FillStyle</code>
 *
 */
public class FillStyleAdapter extends AbstrColoredPaletteElementAdapter<FillStyle> {
	@Override
	public JsonObject serialize(final FillStyle src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject object = super.serialize(src, typeOfSrc, context);
		DeserializationContext ctxt = DeserializationContext.getInstance();
		String fillAlgorithmName = ctxt.useNewStyleJson() ? "fillAlgorithm"
				: JSONPropertyKey.FILL_ALGORITHM.toString();
		// The algorithm is written in its toString form and read back through
		// FillAlgorithm.getValueForName.
		object.addProperty(fillAlgorithmName, src.getFillAlgorithm().toString());
		return object;
	}

	@Override
	public FillStyle deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		final FillStyle entity = super.deserialize(json, typeOfT, context);
		DeserializationContext ctxt = DeserializationContext.getInstance();
		final JsonObject obj = json.getAsJsonObject();
		String fillAlgorithmName = ctxt.useNewStyleJson() ? "fillAlgorithm"
				: JSONPropertyKey.FILL_ALGORITHM.toString();
		// The algorithm member is required here, because the result of obj.get is used without a
		// check.
		entity.setFillAlgorithm(FillAlgorithm.getValueForName(obj.get(fillAlgorithmName).getAsString()));
		return entity;
	}

	@Override
	protected FillStyle newEntityInstance() {
		return new FillStyle();
	}

}
