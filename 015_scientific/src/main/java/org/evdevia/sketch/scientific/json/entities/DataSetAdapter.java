/*
 * Reads and writes a DataSet as a JSON object with Gson, on top of the base shape adapter. It
 * covers the data url and label, graph style, data mapping and prev/next mode, min and max, time
 * zone and target ordinates. It also covers the drawing styles, the legend and min/max flags, the
 * annotation settings and the display rules. One DeserializationContext singleton serves both
 * directions: it picks the time zone key and, on read, turns stroke and fill style ids back into
 * style objects. Enum-like values travel as their string forms and are looked up again on read.
 * Display rules are written with each rule's own class but are always read as DataSetDisplayRule.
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
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.scientific.entities.DataSet;
import org.evdevia.sketch.scientific.entities.DataSetDisplayRule;
import org.evdevia.sketch.scientific.entities.types.DataMapping;
import org.evdevia.sketch.scientific.entities.types.GraphStyle;
import org.evdevia.sketch.scientific.entities.types.PrevNext;
import org.evdevia.sketch.scientific.json.base.AbstrScientificShapeAdapter;
import org.evdevia.sketch.scientific.voc.ScientificJSONPropertyKey;

/**
 * Gson adapter for DataSet. The keys are the names the browser client's data set uses; the time
 * zone key depends on the JSON style, as in AxisAdapter. Styles travel as ids. Values that may be
 * null are omitted when null and left at the entity's defaults when absent.
 */
public class DataSetAdapter extends AbstrScientificShapeAdapter<DataSet> {

	@Override
	public DataSet deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		final DataSet entity = super.deserialize(json, typeOfT, context);
		final JsonObject obj = json.getAsJsonObject();
		// Fetched once, so every lookup below, from the time zone key to the style ids, uses the
		// same context.
		final DeserializationContext ctxt = DeserializationContext.getInstance();
		JsonElement e;

		if (isNotNull(e = obj.get("dataUrl")))
			entity.setDataUrl(e.getAsString());
		if (isNotNull(e = obj.get(JSONPropertyKey.LABEL.toString())))
			entity.setLabel(e.getAsString());
		// Each of these three getForString lookups returns null for a string with no match, for
		// example "Both" for PrevNext, and that null is passed to the setter.
		getAndSetString(obj, ScientificJSONPropertyKey.GRAPH_STYLE, s -> entity.setGraphStyle(GraphStyle.getForString(s)));
		getAndSetString(obj, ScientificJSONPropertyKey.DATA_MAPPING, s -> entity.setDataMapping(DataMapping.getForString(s)));
		getAndSetString(obj, ScientificJSONPropertyKey.PREV_NEXT, s -> entity.setPrevNext(PrevNext.getForString(s)));
		if (isNotNull(e = obj.get(JSONPropertyKey.MIN.toString())))
			entity.setMin(e.getAsDouble());
		if (isNotNull(e = obj.get(JSONPropertyKey.MAX.toString())))
			entity.setMax(e.getAsDouble());
		// The key follows useNewStyleJson: "timeZone" when it is true, the TIMEZONE constant
		// otherwise. Reading and writing must run under the same setting, or the zone is silently
		// dropped.
		if (isNotNull(e = obj.get(ctxt.useNewStyleJson() ? "timeZone" : JSONPropertyKey.TIMEZONE.toString())))
			entity.setTimeZone(TimeZone.getTimeZone(e.getAsString()));
		// Copies the JSON array element by element, so [0, 2] becomes int[]{0, 2}; an element that
		// is not a number makes getAsInt throw, ending the read.
		if (isNotNull(e = obj.get(ScientificJSONPropertyKey.TARGET_ORDINATES.toString()))) {
			final JsonArray a = e.getAsJsonArray();
			final int[] targetOrdinates = new int[a.size()];
			for (int i = 0; i < targetOrdinates.length; ++i)
				targetOrdinates[i] = a.get(i).getAsInt();
			entity.setTargetOrdinates(targetOrdinates);
		}

		// Styles come back as objects resolved from the ids that serialize writes with getId().
		if (isNotNull(e = obj.get("lineStyle")))
			entity.setLineStyle(ctxt.resolveStrokeStyleId(e.getAsString()));
		if (isNotNull(e = obj.get(JSONPropertyKey.FILL_STYLE.toString())))
			entity.setFillStyle(ctxt.resolveFillStyleId(e.getAsString()));
		// The symbol goes out as toString() and comes back through PointSymbol.getStyleForName.
		if (isNotNull(e = obj.get("symbol")))
			entity.setSymbol(PointSymbol.getStyleForName(e.getAsString()));
		if (isNotNull(e = obj.get(JSONPropertyKey.SYMBOL_SIZE.toString())))
			entity.setSymbolSize(e.getAsDouble());

		// Set only when present; serialize always writes these four, so they are missing only in
		// JSON that this adapter did not produce.
		if (isNotNull(e = obj.get("showInLegend")))
			entity.setShowInLegend(e.getAsBoolean());
		if (isNotNull(e = obj.get(ScientificJSONPropertyKey.SHOW_MINMAX.toString())))
			entity.setShowMinMax(e.getAsBoolean());
		if (isNotNull(e = obj.get(ScientificJSONPropertyKey.SHOW_MIN_MID_MAX_ANNOTATIONS.toString())))
			entity.setShowMinMidMaxAnnotations(e.getAsBoolean());
		if (isNotNull(e = obj.get(ScientificJSONPropertyKey.MINMAX_PRECISION.toString())))
			entity.setMinmaxPrecision(e.getAsInt());

		getAndSetString(obj, ScientificJSONPropertyKey.DEFAULT_REMARK, s -> entity.setDefaultRemark(s));
		getAndSetString(obj, ScientificJSONPropertyKey.ANNOTATION_FONT, s -> entity.setAnnotationFont(Font.getFontForName(s)));
		getAndSetString(obj, ScientificJSONPropertyKey.ANNOTATION_ALIGNMENT, s -> entity.setAnnotationAlignment(Alignment.getAlignmentForString(s)));
		getAndSetDouble(obj, ScientificJSONPropertyKey.ANNOTATION_ANGLE, d -> entity.setAnnotationAngle(d));
		getAndSetDouble(obj, ScientificJSONPropertyKey.ANNOTATION_FONT_SIZE, d -> entity.setAnnotationFontSize(d));
		getAndSetDouble(obj, ScientificJSONPropertyKey.ANNOTATION_X_LABELSPACE, d -> entity.setAnnotationXlabelspace(d));
		getAndSetDouble(obj, ScientificJSONPropertyKey.ANNOTATION_Y_LABELSPACE, d -> entity.setAnnotationYlabelspace(d));

		// getInstanceArray yields a List<DataSetDisplayRule>, which Java generics do not accept as
		// a List<AbstrDisplayRule>. The rules are therefore copied into a new list of the base
		// type, and an absent key keeps null instead of an empty list.
		final List<DataSetDisplayRule> rules = EntityHelper.getInstanceArray(context, obj.get("displayRules"), DataSetDisplayRule.class);
		entity.setDisplayRules(rules == null ? null : new ArrayList<AbstrDisplayRule>(rules));
		return entity;
	}

	@Override
	public JsonObject serialize(final DataSet src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject obj = super.serialize(src, typeOfSrc, context);
		// The same singleton as on read, used here only to choose the time zone key.
		final DeserializationContext ctxt = DeserializationContext.getInstance();

		if (src.getDataUrl() != null)
			obj.addProperty("dataUrl", src.getDataUrl());
		if (src.getLabel() != null)
			obj.addProperty(JSONPropertyKey.LABEL.toString(), src.getLabel());
		if (src.getGraphStyle() != null)
			obj.addProperty(ScientificJSONPropertyKey.GRAPH_STYLE.toString(), src.getGraphStyle().toString());
		if (src.getDataMapping() != null)
			obj.addProperty(ScientificJSONPropertyKey.DATA_MAPPING.toString(), src.getDataMapping().toString());
		if (src.getPrevNext() != null)
			obj.addProperty(ScientificJSONPropertyKey.PREV_NEXT.toString(), src.getPrevNext().toString());
		if (src.getMin() != null)
			obj.addProperty(JSONPropertyKey.MIN.toString(), src.getMin());
		if (src.getMax() != null)
			obj.addProperty(JSONPropertyKey.MAX.toString(), src.getMax());
		if (src.getTimeZone() != null)
			obj.addProperty(ctxt.useNewStyleJson() ? "timeZone" : JSONPropertyKey.TIMEZONE.toString(), src.getTimeZone().getID());
		// Ordinates are boxed into a JSON array in order, so deserialize rebuilds the same int
		// array.
		if (src.getTargetOrdinates() != null) {
			final JsonArray a = new JsonArray();
			for (int i : src.getTargetOrdinates())
				a.add(i);
			obj.add(ScientificJSONPropertyKey.TARGET_ORDINATES.toString(), a);
		}

		// Styles are written as ids, the form that resolveStrokeStyleId and resolveFillStyleId
		// take on read.
		if (src.getLineStyle() != null)
			obj.addProperty("lineStyle", src.getLineStyle().getId());
		if (src.getFillStyle() != null)
			obj.addProperty(JSONPropertyKey.FILL_STYLE.toString(), src.getFillStyle().getId());
		if (src.getSymbol() != null)
			obj.addProperty("symbol", src.getSymbol().toString());
		if (src.getSymbolSize() != null)
			obj.addProperty(JSONPropertyKey.SYMBOL_SIZE.toString(), src.getSymbolSize());

		// Primitive values, written even when false or zero.
		obj.addProperty("showInLegend", src.isShowInLegend());
		obj.addProperty(ScientificJSONPropertyKey.SHOW_MINMAX.toString(), src.isShowMinMax());
		obj.addProperty(ScientificJSONPropertyKey.SHOW_MIN_MID_MAX_ANNOTATIONS.toString(), src.isShowMinMidMaxAnnotations());
		obj.addProperty(ScientificJSONPropertyKey.MINMAX_PRECISION.toString(), src.getMinmaxPrecision());

		if (src.getDefaultRemark() != null)
			obj.addProperty(ScientificJSONPropertyKey.DEFAULT_REMARK.toString(), src.getDefaultRemark());
		if (src.getAnnotationFont() != null)
			obj.addProperty(ScientificJSONPropertyKey.ANNOTATION_FONT.toString(), src.getAnnotationFont().toString());
		if (src.getAnnotationAlignment() != null)
			obj.addProperty(ScientificJSONPropertyKey.ANNOTATION_ALIGNMENT.toString(), src.getAnnotationAlignment().toString());
		// The four annotation numbers are always written, including 0.
		obj.addProperty(ScientificJSONPropertyKey.ANNOTATION_ANGLE.toString(), src.getAnnotationAngle());
		obj.addProperty(ScientificJSONPropertyKey.ANNOTATION_FONT_SIZE.toString(), src.getAnnotationFontSize());
		obj.addProperty(ScientificJSONPropertyKey.ANNOTATION_X_LABELSPACE.toString(), src.getAnnotationXlabelspace());
		obj.addProperty(ScientificJSONPropertyKey.ANNOTATION_Y_LABELSPACE.toString(), src.getAnnotationYlabelspace());

		if (src.getDisplayRules() != null) {
			final JsonArray rules = new JsonArray();
			// Each rule is serialized with its runtime class, so the adapter for that class writes
			// it; deserialize reads every element back as DataSetDisplayRule.
			for (AbstrDisplayRule rule : src.getDisplayRules())
				rules.add(context.serialize(rule, rule.getClass()));
			obj.add("displayRules", rules);
		}
		return obj;
	}

	@Override
	protected DataSet newEntityInstance() {
		return new DataSet();
	}
}
