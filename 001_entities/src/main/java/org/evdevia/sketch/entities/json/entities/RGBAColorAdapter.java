/*
 * Converts RGBAColor objects to and from Gson JSON objects, adding four double channels on top of
 * what the base palette-element adapter reads and writes. Both directions pick the channel key
 * names from the shared DeserializationContext. When useNewStyleJson() is true they use literal
 * names, and otherwise JSONPropertyKey constants. A document only reads back correctly if that
 * flag has the same value when it is read as when it was written.
 */
package org.evdevia.sketch.entities.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.json.base.AbstrPaletteElementAdapter;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

public class RGBAColorAdapter extends AbstrPaletteElementAdapter<RGBAColor> {
	@Override
	public RGBAColor deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// The base adapter returns the entity with its shared palette-element fields already
		// handled, so only the four channels are added here.
		RGBAColor entity = super.deserialize(json, typeOfT, context);
		DeserializationContext ctxt = DeserializationContext.getInstance();
		JsonObject obj = json.getAsJsonObject();
		final String redName = ctxt.useNewStyleJson()?"red":JSONPropertyKey.RED_VALUE.toString();
		final String blueName = ctxt.useNewStyleJson()?"blue":JSONPropertyKey.BLUE_VALUE.toString();
		final String greenName = ctxt.useNewStyleJson()?"green":JSONPropertyKey.GREEN_VALUE.toString();
		final String alphaName = ctxt.useNewStyleJson()?"alpha":JSONPropertyKey.ALPHA.toString();
		// Each channel key must be present, because JsonObject.get returns null for an absent key
		// and the chained getAsDouble call then throws a NullPointerException.
		entity.setRed(obj.get(redName).getAsDouble());
		entity.setGreen(obj.get(greenName).getAsDouble());
		entity.setBlue(obj.get(blueName).getAsDouble());
		entity.setAlpha(obj.get(alphaName).getAsDouble());
		return entity;
	}

	@Override
	public JsonObject serialize(RGBAColor src, Type typeOfSrc,
			JsonSerializationContext context) {
		JsonObject obj = super.serialize(src, typeOfSrc, context);
		DeserializationContext ctxt = DeserializationContext.getInstance();
		final String redName = ctxt.useNewStyleJson()?"red":JSONPropertyKey.RED_VALUE.toString();
		final String blueName = ctxt.useNewStyleJson()?"blue":JSONPropertyKey.BLUE_VALUE.toString();
		final String greenName = ctxt.useNewStyleJson()?"green":JSONPropertyKey.GREEN_VALUE.toString();
		final String alphaName = ctxt.useNewStyleJson()?"alpha":JSONPropertyKey.ALPHA.toString();
		obj.addProperty(redName, src.getRed());
		obj.addProperty(greenName, src.getGreen());
		obj.addProperty(blueName, src.getBlue());
		obj.addProperty(alphaName, src.getAlpha());
		return obj;
	}

	@Override
	protected RGBAColor newEntityInstance() {
		return new RGBAColor();
	}

}
