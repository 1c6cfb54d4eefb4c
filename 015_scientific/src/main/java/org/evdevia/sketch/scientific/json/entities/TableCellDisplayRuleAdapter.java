/*
 * Maps a TableCellDisplayRule to and from a Gson JSON object on top of the shared display rule
 * adapter. The background and text colors are written as color ids and resolved back through the
 * DeserializationContext. The font is written by name and the font size as a number. Fields
 * missing from the input keep the entity's own defaults.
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
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.scientific.entities.TableCellDisplayRule;

/**
 * Gson adapter for TableCellDisplayRule; colors travel as ids, and null values are omitted.
 */
public class TableCellDisplayRuleAdapter extends AbstrDisplayRuleAdapter<TableCellDisplayRule> {

	@Override
	public TableCellDisplayRule deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		// The superclass builds the rule and fills the common display rule fields before the
		// cell-specific ones are added.
		final TableCellDisplayRule entity = super.deserialize(json, typeOfT, context);
		final JsonObject obj = json.getAsJsonObject();
		final DeserializationContext ctxt = DeserializationContext.getInstance();
		JsonElement e;
		// Both color keys hold ids that the same resolveColorId call turns back into color
		// objects.
		if (isNotNull(e = obj.get(JSONPropertyKey.BACKGROUND_COLOR.toString())))
			entity.setBackgroundColor(ctxt.resolveColorId(e.getAsString()));
		if (isNotNull(e = obj.get("textColor")))
			entity.setTextColor(ctxt.resolveColorId(e.getAsString()));
		// The font is written with toString and read back with getFontForName, so the two must
		// agree for a rule to round-trip.
		if (isNotNull(e = obj.get(JSONPropertyKey.FONT.toString())))
			entity.setFont(Font.getFontForName(e.getAsString()));
		if (isNotNull(e = obj.get(JSONPropertyKey.FONT_SIZE.toString())))
			entity.setFontSize(e.getAsDouble());
		return entity;
	}

	@Override
	public JsonObject serialize(final TableCellDisplayRule src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject obj = super.serialize(src, typeOfSrc, context);
		// Each color is written as its id, the form resolveColorId expects when reading.
		if (src.getBackgroundColor() != null)
			obj.addProperty(JSONPropertyKey.BACKGROUND_COLOR.toString(), src.getBackgroundColor().getId());
		if (src.getTextColor() != null)
			obj.addProperty("textColor", src.getTextColor().getId());
		if (src.getFont() != null)
			obj.addProperty(JSONPropertyKey.FONT.toString(), src.getFont().toString());
		if (src.getFontSize() != null)
			obj.addProperty(JSONPropertyKey.FONT_SIZE.toString(), src.getFontSize());
		return obj;
	}

	@Override
	protected TableCellDisplayRule newEntityInstance() {
		return new TableCellDisplayRule();
	}
}
