/*
 * Maps a RichtextUrlTableCell to and from a Gson JSON object, after the table cell superclass has
 * handled the common cell fields. The content is a plain string property. The display rules are
 * written as an array, each element by its runtime class, and read back as TableCellDisplayRule
 * instances.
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

import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.evdevia.sketch.entities.helpers.EntityHelper;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.scientific.entities.RichtextUrlTableCell;
import org.evdevia.sketch.scientific.entities.TableCellDisplayRule;
import org.evdevia.sketch.scientific.json.base.AbstrTableCellAdapter;

/**
 * Gson adapter for rich text URL cells: the URL is the content; the display rules are table cell
 * display rules.
 */
public class RichtextUrlTableCellAdapter extends AbstrTableCellAdapter<RichtextUrlTableCell> {

	@Override
	public RichtextUrlTableCell deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		final RichtextUrlTableCell entity = super.deserialize(json, typeOfT, context);
		final JsonObject obj = json.getAsJsonObject();
		final JsonElement c = obj.get(JSONPropertyKey.CONTENT.toString());
		if (isNotNull(c))
			entity.setContent(c.getAsString());
		// The null check below treats a null result as no rules. The copy widens the list's
		// element type to AbstrDisplayRule, which the setter takes. A missing key leaves the rules
		// null.
		final List<TableCellDisplayRule> rules = EntityHelper.getInstanceArray(context, obj.get("displayRules"), TableCellDisplayRule.class);
		entity.setDisplayRules(rules == null ? null : new ArrayList<AbstrDisplayRule>(rules));
		return entity;
	}

	@Override
	public JsonObject serialize(final RichtextUrlTableCell src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject obj = super.serialize(src, typeOfSrc, context);
		if (src.getContent() != null)
			obj.addProperty(JSONPropertyKey.CONTENT.toString(), src.getContent());
		// A null list writes no key, while an empty list writes an empty array.
		if (src.getDisplayRules() != null) {
			final JsonArray rules = new JsonArray();
			for (AbstrDisplayRule rule : src.getDisplayRules())
				rules.add(context.serialize(rule, rule.getClass()));
			obj.add("displayRules", rules);
		}
		return obj;
	}

	@Override
	protected RichtextUrlTableCell newEntityInstance() {
		return new RichtextUrlTableCell();
	}
}
