/*
 * Converts a Graph to and from a Gson JSON object on top of the base scientific shape adapter,
 * covering points, legend settings, abscissa, ordinate axes, captions and data sets. The shared
 * DeserializationContext singleton's useNewStyleJson flag picks between two key names for the
 * legend point and the data-set array. Both directions consult that flag, so it must have the same
 * value when a file is written and when it is read. Axes, captions, points and data sets are
 * handed to the Gson context for their registered adapters.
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

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.scientific.entities.Axis;
import org.evdevia.sketch.scientific.entities.Caption;
import org.evdevia.sketch.scientific.entities.DataSet;
import org.evdevia.sketch.scientific.entities.Graph;
import org.evdevia.sketch.scientific.json.base.AbstrScientificShapeAdapter;
import org.evdevia.sketch.scientific.voc.ScientificJSONPropertyKey;

public class GraphAdapter extends AbstrScientificShapeAdapter<Graph> {
	
	@Override
	public Graph deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		Graph entity = super.deserialize(json, typeOfT, context);
		// useNewStyleJson is read from this instance twice, once for the legend point key and once
		// for the data-set key.
		final DeserializationContext ctxt = DeserializationContext.getInstance();

		final JsonObject obj = json.getAsJsonObject();
		
		final Point p1 = context.deserialize(obj.get(JSONPropertyKey.POINT1.toString()), Point.class);
		entity.setP1(p1);

		final Point p2 = context.deserialize(obj.get(JSONPropertyKey.POINT2.toString()), Point.class);
		entity.setP2(p2);
		
		// With the new style the legend point is read from "legendP1", otherwise from the POINT3
		// key; serialize makes the same choice.
		String legendPointName = ctxt.useNewStyleJson() ? "legendP1" : JSONPropertyKey.POINT3.toString();
		final Point pLegend = context.deserialize(obj.get(legendPointName), Point.class);
		entity.setLegendP1(pLegend);
		
		// These legend keys are required: obj.get returns null for an absent key and the getAs
		// call then throws a NullPointerException.
		entity.setShowLegends(obj.get(ScientificJSONPropertyKey.SHOW_LEGENDS.toString()).getAsBoolean());
		entity.setLegendWidth(obj.get(ScientificJSONPropertyKey.LEGEND_WIDTH.toString()).getAsDouble());
		entity.setLegendFontSize(obj.get(ScientificJSONPropertyKey.LEGEND_FONT_SIZE.toString()).getAsDouble());
		final Font font = Font.getFontForName(obj.get(ScientificJSONPropertyKey.LEGEND_FONT.toString()).getAsString());
		entity.setLegendFont(font);
		entity.setLegendLineSkip(obj.get(ScientificJSONPropertyKey.LEGEND_LINE_SKIP.toString()).getAsDouble());
		
		final JsonElement te = obj.get(ScientificJSONPropertyKey.LEGEND_COLUMNS.toString());
		// legendColumns alone is optional here, and serialize always writes it.
		if (isNotNull(te)) {
			entity.setLegendColumns(te.getAsInt());
		}
		
		final JsonElement hdr = obj.get(ScientificJSONPropertyKey.LEGEND_HEADER.toString());
		// A missing header is stored as null, and serialize omits the key for null, so an absent
		// header round-trips as absent.
		if (isNull(hdr)) {
			entity.setLegendHeader(null);
		} else {
			entity.setLegendHeader(hdr.getAsString());
		}

		final Axis abscissa = context.deserialize(obj.get(ScientificJSONPropertyKey.ABSCISSA.toString()), Axis.class);
		entity.setAbscissa(abscissa);
		
		final JsonArray ordinates = obj.get(ScientificJSONPropertyKey.ORDINATES.toString()).getAsJsonArray();
		// The list is pre-sized to the JSON array length; the ordinates, captions and data-set
		// arrays are all required, and an empty array yields an empty list.
		final ArrayList<Axis> jo = new ArrayList<>(ordinates.size());
		for (JsonElement e : ordinates) {
			jo.add(context.deserialize(e, Axis.class));
		}
		entity.setOrdinates(jo);
		
		final List<Caption> captions = new ArrayList<Caption>();
		final JsonArray cpts = obj.get(ScientificJSONPropertyKey.CAPTIONS.toString()).getAsJsonArray();
		for (final JsonElement c : cpts) {
			captions.add(context.deserialize(c, Caption.class));
		}
		entity.setCaptions(captions);

		final List<DataSet> datasets = new ArrayList<>();
		// Same flag check as for the legend point: "dataSets" for new-style JSON, the DATASETS key
		// otherwise.
		String dataSetName = ctxt.useNewStyleJson() ? "dataSets" : ScientificJSONPropertyKey.DATASETS.toString();
		final JsonArray dts = obj.get(dataSetName).getAsJsonArray();
		for (final JsonElement d : dts) {
			datasets.add(context.deserialize(d, DataSet.class));
		}
		entity.setDataSets(datasets);
		return entity;
	}
	
	@Override
	public JsonObject serialize(
			final Graph src, 
			final Type typeOfSrc, 
			final JsonSerializationContext context) {
		final JsonObject obj = super.serialize(src, typeOfSrc, context);
		// The same singleton supplies the flag on the write side, which keeps the written key
		// names readable by deserialize.
		final DeserializationContext ctxt = DeserializationContext.getInstance();
		
		final JsonElement p1 = context.serialize(src.getP1(), Point.class);
		obj.add(JSONPropertyKey.POINT1.toString(), p1);
		
		final JsonElement p2 = context.serialize(src.getP2(), Point.class);
		obj.add(JSONPropertyKey.POINT2.toString(), p2); 
		
		final JsonElement pLegend = context.serialize(src.getLegendP1(), Point.class);
		String legendPointName = ctxt.useNewStyleJson() ? "legendP1" : JSONPropertyKey.POINT3.toString();
		obj.add(legendPointName, pLegend); 
		
		obj.addProperty(ScientificJSONPropertyKey.SHOW_LEGENDS.toString(), src.isShowLegends());
		obj.addProperty(ScientificJSONPropertyKey.LEGEND_WIDTH.toString(), src.getLegendWidth());
		obj.addProperty(ScientificJSONPropertyKey.LEGEND_LINE_SKIP.toString(), src.getLegendLineSkip());
		obj.addProperty(ScientificJSONPropertyKey.LEGEND_FONT_SIZE.toString(), src.getLegendFontSize());
		// The legend font, ordinates, captions and data sets are dereferenced without null checks,
		// so each must be set before serialize is called.
		obj.addProperty(ScientificJSONPropertyKey.LEGEND_FONT.toString(), src.getLegendFont().toString());
		obj.addProperty(ScientificJSONPropertyKey.LEGEND_COLUMNS.toString(), src.getLegendColumns());
		if (src.getLegendHeader() != null) {
			obj.addProperty(ScientificJSONPropertyKey.LEGEND_HEADER.toString(), src.getLegendHeader());
		}
	
		final JsonElement abscissa = context.serialize(src.getAbscissa(), Axis.class);
		obj.add(ScientificJSONPropertyKey.ABSCISSA.toString(), abscissa);

		final JsonArray ordinates = new JsonArray();
		for (final Axis a :  src.getOrdinates()) {
			ordinates.add(context.serialize(a, Axis.class));
		}
		obj.add(ScientificJSONPropertyKey.ORDINATES.toString(), ordinates);
		
		final JsonArray captions = new JsonArray();
		for (final Caption c : src.getCaptions()) {
			captions.add(context.serialize(c, Caption.class));
		}
		obj.add(ScientificJSONPropertyKey.CAPTIONS.toString(), captions);
		
		final JsonArray datasets = new JsonArray();
		for (final DataSet d : src.getDataSets()) {
			datasets.add(context.serialize(d, DataSet.class));
		}
		String dataSetName = ctxt.useNewStyleJson() ? "dataSets" : ScientificJSONPropertyKey.DATASETS.toString();
		obj.add(dataSetName, datasets);
		return obj;
	}
	
	@Override
	protected Graph newEntityInstance() {
		return new Graph();
	}
}
