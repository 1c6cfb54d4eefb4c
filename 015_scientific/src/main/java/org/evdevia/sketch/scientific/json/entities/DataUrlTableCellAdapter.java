/*
 * Maps a DataUrlTableCell to and from a Gson JSON object, after the table cell superclass has
 * handled the common cell fields. Scalar fields (content, min, max, disposition) are plain
 * properties. The inner border and each display rule are handed back to the Gson context so that
 * their own adapters do the work. Time zone and inner border keys are read and written under
 * whichever name the DeserializationContext's useNewStyleJson flag selects.
 */
package org.evdevia.sketch.scientific.json.entities;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.helpers.EntityHelper;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.scientific.entities.DataUrlTableCell;
import org.evdevia.sketch.scientific.entities.TableCellBorder;
import org.evdevia.sketch.scientific.entities.TableCellDisplayRule;
import org.evdevia.sketch.scientific.entities.types.DataDisposition;
import org.evdevia.sketch.scientific.json.base.AbstrTableCellAdapter;

/**
 * Gson adapter for data URL cells: the URL is the content; the time zone and inner border keys
 * depend on the JSON style, as in the axis and time key cell adapters. Null values are omitted.
 */
public class DataUrlTableCellAdapter extends AbstrTableCellAdapter<DataUrlTableCell> {

	@Override
	public DataUrlTableCell deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		final DataUrlTableCell entity = super.deserialize(json, typeOfT, context);
		final JsonObject obj = json.getAsJsonObject();
		// The shared context supplies the key-style flag used for the time zone and the inner
		// border.
		final DeserializationContext ctxt = DeserializationContext.getInstance();
		JsonElement e;
		if (isNotNull(e = obj.get(JSONPropertyKey.CONTENT.toString())))
			entity.setContent(e.getAsString());
		if (isNotNull(e = obj.get(JSONPropertyKey.MIN.toString())))
			entity.setMin(e.getAsDouble());
		if (isNotNull(e = obj.get(JSONPropertyKey.MAX.toString())))
			entity.setMax(e.getAsDouble());
		// With useNewStyleJson set the key is "timeZone", otherwise the TIMEZONE key. serialize
		// asks the same flag, so a cell written and read under one setting keeps its zone.
		if (isNotNull(e = obj.get(ctxt.useNewStyleJson() ? "timeZone" : JSONPropertyKey.TIMEZONE.toString())))
			entity.setTimeZone(TimeZone.getTimeZone(e.getAsString()));
		if (isNotNull(e = obj.get("disposition")))
			entity.setDisposition(DataDisposition.getForString(e.getAsString()));
		if (isNotNull(e = obj.get(ctxt.useNewStyleJson() ? "innerBorder" : JSONPropertyKey.INNER_BORDER.toString())))
			entity.setInnerBorder(context.deserialize(e, TableCellBorder.class));
		// The null check below treats a null result as no rules. The copy is needed because a List
		// of TableCellDisplayRule cannot be passed where a List of AbstrDisplayRule is expected. A
		// missing list sets the cell's rules to null.
		final List<TableCellDisplayRule> rules = EntityHelper.getInstanceArray(context, obj.get("displayRules"), TableCellDisplayRule.class);
		entity.setDisplayRules(rules == null ? null : new ArrayList<AbstrDisplayRule>(rules));
		return entity;
	}

	@Override
	public JsonObject serialize(final DataUrlTableCell src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject obj = super.serialize(src, typeOfSrc, context);
		final DeserializationContext ctxt = DeserializationContext.getInstance();
		if (src.getContent() != null)
			obj.addProperty(JSONPropertyKey.CONTENT.toString(), src.getContent());
		if (src.getMin() != null)
			obj.addProperty(JSONPropertyKey.MIN.toString(), src.getMin());
		if (src.getMax() != null)
			obj.addProperty(JSONPropertyKey.MAX.toString(), src.getMax());
		// The zone is stored by its ID, for example "UTC", which TimeZone.getTimeZone turns back
		// into the zone on reading.
		if (src.getTimeZone() != null)
			obj.addProperty(ctxt.useNewStyleJson() ? "timeZone" : JSONPropertyKey.TIMEZONE.toString(), src.getTimeZone().getID());
		if (src.getDisposition() != null)
			obj.addProperty("disposition", src.getDisposition().toString());
		if (src.getInnerBorder() != null)
			obj.add(ctxt.useNewStyleJson() ? "innerBorder" : JSONPropertyKey.INNER_BORDER.toString(),
					context.serialize(src.getInnerBorder(), TableCellBorder.class));
		// A non-null but empty rule list is still written, as an empty array.
		if (src.getDisplayRules() != null) {
			final JsonArray rules = new JsonArray();
			for (AbstrDisplayRule rule : src.getDisplayRules())
				rules.add(context.serialize(rule, rule.getClass()));
			obj.add("displayRules", rules);
		}
		return obj;
	}

	@Override
	protected DataUrlTableCell newEntityInstance() {
		return new DataUrlTableCell();
	}
}
