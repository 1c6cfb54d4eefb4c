/*
 * Converts the styling shared by table cells between JSON and the cell entity, layered on top of
 * the general scientific shape conversion. Both directions start from the superclass result and
 * then read or add the cell keys: spans, alignment, angle, font and size, line skip and wrap, four
 * paddings and two colors. Colors travel as ids and are resolved through the
 * DeserializationContext singleton on read. A flag on that same context picks the JSON key for the
 * text color in both directions.
 */
package org.evdevia.sketch.scientific.json.base;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.style.LineWrap;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.scientific.base.AbstrTableCell;

public abstract class AbstrTableCellAdapter<T extends AbstrTableCell<?>> extends AbstrScientificShapeAdapter<T> {

	@Override
	public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// The shape adapter builds the entity first. Every key below is optional, and when it is
		// absent or null the entity keeps what it already holds; for example, an object whose only
		// cell key is a colspan of 2 just gets setColspan(2).
		T entity = super.deserialize(json, typeOfT, context);
		JsonObject obj = json.getAsJsonObject();
		JsonElement je;
		
		je = obj.get(JSONPropertyKey.COLSPAN.toString());
		if (isNotNull(je)) {
			entity.setColspan(je.getAsInt());
		}
		je = obj.get(JSONPropertyKey.ROWSPAN.toString());
		if (isNotNull(je)) {
			entity.setRowspan(je.getAsInt());
		}
		je = obj.get(JSONPropertyKey.ALIGNMENT.toString());
		if (isNotNull(je)) {
			entity.setAlignment(Alignment.getAlignmentForString(je.getAsString()));
		}
		je = obj.get(JSONPropertyKey.ANGLE.toString());
		if (isNotNull(je)) {
			entity.setAngle(je.getAsDouble());
		}
		je = obj.get(JSONPropertyKey.FONT.toString());
		if (isNotNull(je)) {
			entity.setFont(Font.getFontForName(je.getAsString()));
		}
		je = obj.get(JSONPropertyKey.LINE_SKIP.toString());
		if (isNotNull(je)) {
			entity.setLineSkip(je.getAsDouble());
		}
		// This key is a literal rather than a JSONPropertyKey, and serialize writes the same
		// literal, so the two must change together.
		je = obj.get("lineWrap");
		if (isNotNull(je)) {
			entity.setLineWrap(LineWrap.getLineWrapForString(je.getAsString()));
		}
		je = obj.get(JSONPropertyKey.FONT_SIZE.toString());
		if (isNotNull(je)) {
			entity.setFontSize(je.getAsDouble());
		}
		je = obj.get(JSONPropertyKey.PADDING_LEFT.toString());
		if (isNotNull(je)) {
			entity.setPaddingLeft(je.getAsDouble());
		}
		je = obj.get(JSONPropertyKey.PADDING_RIGHT.toString());
		if (isNotNull(je)) {
			entity.setPaddingRight(je.getAsDouble());
		}
		je = obj.get(JSONPropertyKey.PADDING_TOP.toString());
		if (isNotNull(je)) {
			entity.setPaddingTop(je.getAsDouble());
		}
		je = obj.get(JSONPropertyKey.PADDING_BOTTOM.toString());
		if (isNotNull(je)) {
			entity.setPaddingBottom(je.getAsDouble());
		}
		
		DeserializationContext dctx = DeserializationContext.getInstance();
		
		je = obj.get(JSONPropertyKey.BACKGROUND_COLOR.toString());
		if (isNotNull(je)) {
			// The context turns the id string back into a color, and serialize writes getId(), so
			// the two form the round trip for colors.
			entity.setBackgroundColor(dctx.resolveColorId(je.getAsString()));
		}
		
		DeserializationContext ctxt = DeserializationContext.getInstance();
		// The key depends on the context flag: new-style JSON uses textColor and older JSON uses
		// the COLOR key. JSON written under one setting and read under the other finds no key
		// here, so the text color stays as the entity had it.
		String colorName = ctxt.useNewStyleJson() ? "textColor" : JSONPropertyKey.COLOR.toString();
		je = obj.get(colorName);
		if (isNotNull(je)) {
			entity.setTextColor(dctx.resolveColorId(je.getAsString()));
		}
		
		return entity;
	}

	@Override
	public JsonObject serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject obj = super.serialize(src, typeOfSrc, context);

		DeserializationContext ctxt = DeserializationContext.getInstance();
		
		// Spans, angle, line skip, font size and paddings are primitives and are always written.
		// Alignment, line wrap and both colors are written only when set, which the reader accepts
		// because it skips missing keys.
		obj.addProperty(JSONPropertyKey.COLSPAN.toString(), Integer.valueOf(src.getColspan()));
		obj.addProperty(JSONPropertyKey.ROWSPAN.toString(), Integer.valueOf(src.getRowspan()));
		if (src.getAlignment() != null) {
			obj.addProperty(JSONPropertyKey.ALIGNMENT.toString(), src.getAlignment().toString());
		}
		obj.addProperty(JSONPropertyKey.ANGLE.toString(), Double.valueOf(src.getAngle()));
		obj.addProperty(JSONPropertyKey.LINE_SKIP.toString(), Double.valueOf(src.getLineSkip()));
		if (src.getLineWrap() != null) {
			obj.addProperty("lineWrap", src.getLineWrap().toString());
		}
		obj.addProperty(JSONPropertyKey.FONT_SIZE.toString(), Double.valueOf(src.getFontSize()));
		obj.addProperty(JSONPropertyKey.PADDING_BOTTOM.toString(), Double.valueOf(src.getPaddingBottom()));
		obj.addProperty(JSONPropertyKey.PADDING_LEFT.toString(), Double.valueOf(src.getPaddingLeft()));
		obj.addProperty(JSONPropertyKey.PADDING_RIGHT.toString(), Double.valueOf(src.getPaddingRight()));
		obj.addProperty(JSONPropertyKey.PADDING_TOP.toString(), Double.valueOf(src.getPaddingTop()));
		// This line has no null check, so every cell being serialized needs a font.
		obj.addProperty(JSONPropertyKey.FONT.toString(), src.getFont().toString());
		if (src.getBackgroundColor() != null) {
			obj.addProperty(JSONPropertyKey.BACKGROUND_COLOR.toString(), src.getBackgroundColor().getId());
		}
		
		if (src.getTextColor() != null) {
			String colorName = ctxt.useNewStyleJson() ? "textColor" : JSONPropertyKey.COLOR.toString();
			obj.addProperty(colorName, src.getTextColor().getId());
		}
		
		return obj;
	}

}
