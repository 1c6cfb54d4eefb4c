/*
 * Reads and writes a CategoryGraph as a JSON object with Gson, on top of the base shape adapter.
 * Both directions handle the same keys: two corner points, two legend points, the legend header,
 * four optional Boolean flags, the abscissa, and the captions, categories, data sets and ordinates
 * lists. Nested shapes are converted by the Gson context using the element types named here
 * (Point, Text, Caption, Category, CategoryDataSet, CategoryAxis, Axis). The adapters registered
 * for those types therefore decide the nested JSON.
 */
package org.evdevia.sketch.scientific.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.helpers.EntityHelper;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.scientific.entities.Axis;
import org.evdevia.sketch.scientific.entities.Caption;
import org.evdevia.sketch.scientific.entities.Category;
import org.evdevia.sketch.scientific.entities.CategoryAxis;
import org.evdevia.sketch.scientific.entities.CategoryDataSet;
import org.evdevia.sketch.scientific.entities.CategoryGraph;
import org.evdevia.sketch.scientific.json.base.AbstrScientificShapeAdapter;
import org.evdevia.sketch.scientific.voc.ScientificJSONPropertyKey;
import org.evdevia.sketch.shapes.entities.Text;

/**
 * Gson adapter for CategoryGraph. Null values and lists are omitted on write and stay null on
 * read, so the graph's tri-state flags and absent lists survive a round trip.
 */
public class CategoryGraphAdapter extends AbstrScientificShapeAdapter<CategoryGraph> {

	@Override
	public CategoryGraph deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		final CategoryGraph entity = super.deserialize(json, typeOfT, context);
		final JsonObject obj = json.getAsJsonObject();
		JsonElement e;
		// No null check is needed here: Gson's context returns null for a null element, so a
		// missing point or header leaves that property null.
		entity.setP1(context.deserialize(obj.get(JSONPropertyKey.POINT1.toString()), Point.class));
		entity.setP2(context.deserialize(obj.get(JSONPropertyKey.POINT2.toString()), Point.class));
		entity.setLegendP1(context.deserialize(obj.get("legendP1"), Point.class));
		entity.setLegendP2(context.deserialize(obj.get("legendP2"), Point.class));
		entity.setLegendHeader(context.deserialize(obj.get(ScientificJSONPropertyKey.LEGEND_HEADER.toString()), Text.class));
		// Each flag is set only when its key holds a non-null value, so an absent flag keeps
		// whatever value the new graph starts with.
		if (isNotNull(e = obj.get("showLegend")))
			entity.setShowLegend(e.getAsBoolean());
		if (isNotNull(e = obj.get("legendOmitDataSet")))
			entity.setLegendOmitDataSet(e.getAsBoolean());
		if (isNotNull(e = obj.get("legendShortTimeRanges")))
			entity.setLegendShortTimeRanges(e.getAsBoolean());
		if (isNotNull(e = obj.get("outputAverageValues")))
			entity.setOutputAverageValues(e.getAsBoolean());
		// Lists go through EntityHelper.getInstanceArray even when the key is absent, so the
		// helper receives null in that case.
		entity.setCaptions(EntityHelper.getInstanceArray(context, obj.get(ScientificJSONPropertyKey.CAPTIONS.toString()), Caption.class));
		entity.setCategories(EntityHelper.getInstanceArray(context, obj.get("categories"), Category.class));
		entity.setDataSets(EntityHelper.getInstanceArray(context, obj.get("dataSets"), CategoryDataSet.class));
		// The abscissa is read as CategoryAxis while the ordinates are read as Axis; serialize
		// uses the same types, which keeps both sides of a round trip in step.
		entity.setAbscissa(context.deserialize(obj.get(ScientificJSONPropertyKey.ABSCISSA.toString()), CategoryAxis.class));
		entity.setOrdinates(EntityHelper.getInstanceArray(context, obj.get(ScientificJSONPropertyKey.ORDINATES.toString()), Axis.class));
		return entity;
	}

	@Override
	public JsonObject serialize(final CategoryGraph src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject obj = super.serialize(src, typeOfSrc, context);
		// addJsonObject gets the same keys and types as deserialize; changing one side without the
		// other breaks reading of saved graphs.
		EntityHelper.addJsonObject(context, obj, JSONPropertyKey.POINT1.toString(), src.getP1(), Point.class);
		EntityHelper.addJsonObject(context, obj, JSONPropertyKey.POINT2.toString(), src.getP2(), Point.class);
		EntityHelper.addJsonObject(context, obj, "legendP1", src.getLegendP1(), Point.class);
		EntityHelper.addJsonObject(context, obj, "legendP2", src.getLegendP2(), Point.class);
		EntityHelper.addJsonObject(context, obj, ScientificJSONPropertyKey.LEGEND_HEADER.toString(), src.getLegendHeader(), Text.class);
		// Written only when set, so a null flag stays absent from the JSON and reads back as
		// unset.
		if (src.getShowLegend() != null)
			obj.addProperty("showLegend", src.getShowLegend());
		if (src.getLegendOmitDataSet() != null)
			obj.addProperty("legendOmitDataSet", src.getLegendOmitDataSet());
		if (src.getLegendShortTimeRanges() != null)
			obj.addProperty("legendShortTimeRanges", src.getLegendShortTimeRanges());
		if (src.getOutputAverageValues() != null)
			obj.addProperty("outputAverageValues", src.getOutputAverageValues());
		// Each list is written with the same element type that deserialize uses for it.
		EntityHelper.addJsonArray(context, obj, ScientificJSONPropertyKey.CAPTIONS.toString(), src.getCaptions(), Caption.class);
		EntityHelper.addJsonArray(context, obj, "categories", src.getCategories(), Category.class);
		EntityHelper.addJsonArray(context, obj, "dataSets", src.getDataSets(), CategoryDataSet.class);
		EntityHelper.addJsonObject(context, obj, ScientificJSONPropertyKey.ABSCISSA.toString(), src.getAbscissa(), CategoryAxis.class);
		EntityHelper.addJsonArray(context, obj, ScientificJSONPropertyKey.ORDINATES.toString(), src.getOrdinates(), Axis.class);
		return obj;
	}

	@Override
	protected CategoryGraph newEntityInstance() {
		return new CategoryGraph();
	}
}
