/*
 * Converts StyledPoint shapes to and from Gson JSON in three stages: the visible-shape base
 * adapter, then the SYMBOL_SIZE number, then StyledPointHelper for the remaining point data. Each
 * method returns the helper's result.
 */
package org.evdevia.sketch.shapes.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.shapes.entities.StyledPoint;
import org.evdevia.sketch.shapes.json.base.AbstrVisibleShapeAdapter;
import org.evdevia.sketch.shapes.json.base.StyledPointHelper;

public class StyledPointAdapter extends AbstrVisibleShapeAdapter<StyledPoint> {

	@Override
	public StyledPoint deserialize(final JsonElement json, final Type typeOfT,
			final JsonDeserializationContext context) throws JsonParseException {
		final StyledPoint entity = super.deserialize(json, typeOfT, context);

		final JsonObject obj = json.getAsJsonObject();
		// Symbol size is optional on input; when it is absent, the entity keeps the size it
		// already had.
		final JsonElement psE = obj.get(JSONPropertyKey.SYMBOL_SIZE.toString());
		if (isNotNull(psE))
			entity.setSymbolSize(psE.getAsDouble());
		
		return StyledPointHelper.deserialize(entity, context, json);
	}

	@Override
	public JsonObject serialize(final StyledPoint src, final Type typeOfSrc,
			final JsonSerializationContext context) {
		final JsonObject object = super.serialize(src, typeOfSrc, context);
		
		// Always written, so output from this adapter carries the key that deserialize treats as
		// optional.
		object.addProperty(JSONPropertyKey.SYMBOL_SIZE.toString(),
				src.getSymbolSize());
		
		return StyledPointHelper.serialize(src, context, object);
	}

	@Override
	protected StyledPoint newEntityInstance() {
		return new StyledPoint();
	}

}
