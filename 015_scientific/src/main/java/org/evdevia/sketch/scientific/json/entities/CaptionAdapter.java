/*
 * Converts a Caption to and from a Gson JsonObject after the base scientific-shape adapter has
 * handled the common properties. The position and label keys switch spelling on
 * DeserializationContext.getInstance().useNewStyleJson(). Font, font size, distance and line skip
 * always use their fixed constants. The label passes through Gson's context as an ITextEntity, so
 * the adapter registered for that interface reads and writes its JSON.
 */
package org.evdevia.sketch.scientific.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.scientific.entities.Caption;
import org.evdevia.sketch.scientific.json.base.AbstrScientificShapeAdapter;
import org.evdevia.sketch.scientific.voc.ScientificJSONPropertyKey;

public class CaptionAdapter extends AbstrScientificShapeAdapter<Caption> {
	/**
	 * Font, font size, position and distance are read with no presence check, so a missing key
	 * throws; only line skip has a fallback.
	 */
	@Override
	public Caption deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		final DeserializationContext ctxt = DeserializationContext.getInstance();
		Caption entity = super.deserialize(json, typeOfT, context);
		final JsonObject obj = json.getAsJsonObject();
		final Font font = Font.getFontForName(obj.get(JSONPropertyKey.FONT.toString()).getAsString());
		entity.setFont(font);
		entity.setFontSize(obj.get(JSONPropertyKey.FONT_SIZE.toString()).getAsDouble());
		
		final String positionName = ctxt.useNewStyleJson() ? "position" : JSONPropertyKey.ALIGNMENT.toString();
		final Alignment position = Alignment.getAlignmentForString((obj.get(positionName)).getAsString());
		entity.setPosition(position);
		
		entity.setDistance(obj.get(ScientificJSONPropertyKey.DISTANCE.toString()).getAsDouble());
		JsonElement lineSkip = obj.get(JSONPropertyKey.LINE_SKIP.toString());
		// A missing line skip becomes 1.0. Serialize always writes the value, so this fallback
		// only matters for JSON that lacks the key.
		if (isNotNull(lineSkip)) {
			entity.setLineSkip(lineSkip.getAsDouble());
		} else {
			entity.setLineSkip(1.0);
		}
		final String labelName = ctxt.useNewStyleJson() ? "label" : JSONPropertyKey.TEXT.toString();
		final ITextEntity txt = context.deserialize(obj.get(labelName), ITextEntity.class);
		entity.setLabel(txt);
		return entity;
	}

	/**
	 * getFont and getPosition are dereferenced directly, so both must be non-null before
	 * serializing.
	 */
	@Override
	public JsonObject serialize(final Caption src, final Type typeOfSrc, final JsonSerializationContext context) {
		final DeserializationContext ctxt = DeserializationContext.getInstance();
		final JsonObject obj = super.serialize(src, typeOfSrc, context);
		obj.addProperty(JSONPropertyKey.FONT.toString(), src.getFont().toString());
		obj.addProperty(JSONPropertyKey.FONT_SIZE.toString(), src.getFontSize());
		
		final String positionName = ctxt.useNewStyleJson() ? "position" : JSONPropertyKey.ALIGNMENT.toString();
		obj.addProperty(positionName, src.getPosition().toString());
		obj.addProperty(ScientificJSONPropertyKey.DISTANCE.toString(), src.getDistance());
		obj.addProperty(JSONPropertyKey.LINE_SKIP.toString(), src.getLineSkip());
		
		// Passing ITextEntity.class as the declared type makes Gson look up the adapter for the
		// interface rather than for the label's runtime class, matching what deserialize asks for.
		final JsonElement txt = context.serialize(src.getLabel(), ITextEntity.class);
		
		final String labelName = ctxt.useNewStyleJson() ? "label" : JSONPropertyKey.TEXT.toString();
		obj.add(labelName, txt);
		return obj;
	}

	/**
	 * Factory hook overridden from the base adapter, returning a new Caption on each call.
	 */
	@Override
	protected Caption newEntityInstance() {
		return new Caption();
	}

}
