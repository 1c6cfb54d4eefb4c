/*
 * Converts TimeKeyTableCell objects to and from JSON with Gson. The base table-cell adapter
 * handles the shared cell fields, and this class adds the time-zone content, the inner border and
 * the precision. The time zone is stored as its ID string. The inner border is handed to whatever
 * adapter the Gson context holds for TableCellBorder. Its key name depends on the shared
 * DeserializationContext's useNewStyleJson flag, and both directions read that same flag so that
 * written and read keys match.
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
import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.scientific.entities.TableCellBorder;
import org.evdevia.sketch.scientific.entities.TimeKeyTableCell;
import org.evdevia.sketch.scientific.json.base.AbstrTableCellAdapter;

public class TimeKeyTableCellAdapter extends AbstrTableCellAdapter<TimeKeyTableCell> {
	@Override
	protected TimeKeyTableCell newEntityInstance() {
		return new TimeKeyTableCell();
	}

	@Override
	public TimeKeyTableCell deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
		// The base adapter fills the common cell fields first, so only the time-key properties are
		// read below.
		final TimeKeyTableCell entity = super.deserialize(json, typeOfT, context);
		final JsonObject obj = json.getAsJsonObject();
		final DeserializationContext ctxt = DeserializationContext.getInstance();
		JsonElement c;

		c = obj.get(JSONPropertyKey.CONTENT.toString());
		// An unknown zone ID does not fail here, because TimeZone.getTimeZone falls back to GMT.
		if (isNotNull(c))
			entity.setContent(TimeZone.getTimeZone(c.getAsString()));

		// The same flag decides the key in serialize, so switching styles between writing and
		// reading would lose the border.
		final String innerBorderName = (ctxt.useNewStyleJson()) ? "innerBorder" : JSONPropertyKey.INNER_BORDER.toString();
		c = obj.get(innerBorderName);
		if (isNotNull(c)) {
			final TableCellBorder innerBorder = (TableCellBorder) context.deserialize(c, TableCellBorder.class);
			entity.setInnerBorder(innerBorder);
		}

		c = obj.get(JSONPropertyKey.PRECISION.toString());
		if (isNotNull(c))
			entity.setPrecision(c.getAsInt());

		return entity;
	}

	@Override
	public JsonObject serialize(final TimeKeyTableCell src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject obj = super.serialize(src, typeOfSrc, context);
		final DeserializationContext ctxt = DeserializationContext.getInstance();

		if (src.getContent() != null)
			obj.addProperty(JSONPropertyKey.CONTENT.toString(), src.getContent().getID());
		// Precision is written on every call, while content and inner border are left out when
		// null.
		obj.addProperty(JSONPropertyKey.PRECISION.toString(), src.getPrecision());
		if (src.getInnerBorder() != null) {
			final String innerBorderName = (ctxt.useNewStyleJson()) ? "innerBorder" : JSONPropertyKey.INNER_BORDER.toString();
			final JsonElement ib = context.serialize(src.getInnerBorder(), TableCellBorder.class);
			obj.add(innerBorderName, ib);
		}

		return obj;
	}
}
