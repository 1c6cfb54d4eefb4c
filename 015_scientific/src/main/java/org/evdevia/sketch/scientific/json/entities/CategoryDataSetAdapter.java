/*
 * Reads and writes a CategoryDataSet as a JSON object with Gson, adding its own keys to those the
 * base shape adapter handles. deserialize starts from the entity the base class returns, and
 * serialize starts from the object the base class builds. Each then covers graph style, label,
 * url, min, max, time zone and the time ranges. The label and every time range are handed to the
 * Gson context as ITextEntity and VisualTimeRange, so whichever adapters are registered for those
 * types produce their JSON.
 */
package org.evdevia.sketch.scientific.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.util.TimeZone;

import org.evdevia.sketch.entities.helpers.EntityHelper;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.scientific.entities.CategoryDataSet;
import org.evdevia.sketch.scientific.entities.VisualTimeRange;
import org.evdevia.sketch.scientific.entities.types.GraphStyle;
import org.evdevia.sketch.scientific.json.base.AbstrScientificShapeAdapter;
import org.evdevia.sketch.scientific.voc.ScientificJSONPropertyKey;

/**
 * Gson adapter for CategoryDataSet; null values are omitted on write and stay null on read.
 */
public class CategoryDataSetAdapter extends AbstrScientificShapeAdapter<CategoryDataSet> {

	@Override
	public CategoryDataSet deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		final CategoryDataSet entity = super.deserialize(json, typeOfT, context);
		final JsonObject obj = json.getAsJsonObject();
		JsonElement e;
		// A string that no GraphStyle matches, such as "Line" with a capital letter, gives null
		// from getForString, and that null is what gets set.
		getAndSetString(obj, ScientificJSONPropertyKey.GRAPH_STYLE, s -> entity.setGraphStyle(GraphStyle.getForString(s)));
		if (isNotNull(e = obj.get(JSONPropertyKey.LABEL.toString())))
			entity.setLabel(context.deserialize(e, ITextEntity.class));
		getAndSetString(obj, ScientificJSONPropertyKey.URL, s -> entity.setUrl(s));
		if (isNotNull(e = obj.get(JSONPropertyKey.MIN.toString())))
			entity.setMin(e.getAsDouble());
		if (isNotNull(e = obj.get(JSONPropertyKey.MAX.toString())))
			entity.setMax(e.getAsDouble());
		// TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown zone is
		// read as GMT instead of being rejected.
		if (isNotNull(e = obj.get("timeZone")))
			entity.setTimeZone(TimeZone.getTimeZone(e.getAsString()));
		if (isNotNull(e = obj.get("defaultTimeRange")))
			entity.setDefaultTimeRange(context.deserialize(e, VisualTimeRange.class));
		// Read without a null check, so an absent key reaches the helper as null.
		entity.setTimeRanges(EntityHelper.getInstanceArray(context, obj.get("timeRanges"), VisualTimeRange.class));
		return entity;
	}

	@Override
	public JsonObject serialize(final CategoryDataSet src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject obj = super.serialize(src, typeOfSrc, context);
		if (src.getGraphStyle() != null)
			obj.addProperty(ScientificJSONPropertyKey.GRAPH_STYLE.toString(), src.getGraphStyle().toString());
		EntityHelper.addJsonObject(context, obj, JSONPropertyKey.LABEL.toString(), src.getLabel(), ITextEntity.class);
		if (src.getUrl() != null)
			obj.addProperty(ScientificJSONPropertyKey.URL.toString(), src.getUrl());
		if (src.getMin() != null)
			obj.addProperty(JSONPropertyKey.MIN.toString(), src.getMin());
		if (src.getMax() != null)
			obj.addProperty(JSONPropertyKey.MAX.toString(), src.getMax());
		// Written as getID(), the form TimeZone.getTimeZone accepts on read.
		if (src.getTimeZone() != null)
			obj.addProperty("timeZone", src.getTimeZone().getID());
		EntityHelper.addJsonObject(context, obj, "defaultTimeRange", src.getDefaultTimeRange(), VisualTimeRange.class);
		EntityHelper.addJsonArray(context, obj, "timeRanges", src.getTimeRanges(), VisualTimeRange.class);
		return obj;
	}

	@Override
	protected CategoryDataSet newEntityInstance() {
		return new CategoryDataSet();
	}
}
