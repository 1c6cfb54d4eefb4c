/*
 * Converts a GeoGraph to and from a Gson JSON object on top of the base scientific shape adapter.
 * Deserialize reads the two points p1 and p2, an optional image, the list of geo data sets and the
 * legend settings, and serialize writes the same fields back. Each nested GeoDataSet, Point, Image
 * and Text is handed to the Gson context, so the adapter registered for that type does the
 * conversion.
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
import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.scientific.entities.GeoDataSet;
import org.evdevia.sketch.scientific.entities.GeoGraph;
import org.evdevia.sketch.scientific.json.base.AbstrScientificShapeAdapter;
import org.evdevia.sketch.scientific.voc.ScientificJSONPropertyKey;
import org.evdevia.sketch.shapes.entities.Image;
import org.evdevia.sketch.shapes.entities.Text;

public class GeoGraphAdapter extends AbstrScientificShapeAdapter<GeoGraph> {
	
	@Override
	public GeoGraph deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		GeoGraph entity = super.deserialize(json, typeOfT, context);
		final JsonObject obj = json.getAsJsonObject();
		
		// Both points are read without a presence check, unlike the optional fields below.
		final Point p1 = context.deserialize(obj.get(JSONPropertyKey.POINT1.toString()), Point.class);
		entity.setP1(p1);

		final Point p2 = context.deserialize(obj.get(JSONPropertyKey.POINT2.toString()), Point.class);
		entity.setP2(p2);
		
		if (isNotNull(obj.get("image"))) {
			Image image = context.deserialize(obj.get("image"), Image.class);
			entity.setImage(image);
		} else {
			entity.setImage(null);
		}
		
		final JsonElement dataSetsObject = obj.get("geoDataSets");
		// An absent geoDataSets key yields a null list, while serialize always writes the key, so
		// a graph with a null list is written as an empty array.
		if (isNotNull(dataSetsObject)) { 
			final List<GeoDataSet> dataSets = new ArrayList<>();
			final JsonArray dataSetsArray = dataSetsObject.getAsJsonArray();
			for (JsonElement dataSetObject : dataSetsArray) {
				GeoDataSet dataSet = context.deserialize(dataSetObject, GeoDataSet.class);
				dataSets.add(dataSet);
			}
			entity.setDataSets(dataSets);
		} else {
			entity.setDataSets(null);
		}
		
		final JsonElement legendHeaderObject = obj.get("legendHeader"); 
		// The legend header and both legend points are optional: an absent key skips the setter,
		// so the entity keeps its initial value.
		if (isNotNull(legendHeaderObject)) { 
			final Text legendHeader = context.deserialize(legendHeaderObject, Text.class);
			entity.setLegendHeader(legendHeader);
		}
		
		final JsonElement legendPointOneObject = obj.get("legendPointOne"); 
		if (isNotNull(legendPointOneObject)) { 
			final Point legendPointOne = context.deserialize(legendPointOneObject, Point.class);
			entity.setLegendPointOne(legendPointOne);
		}

		final JsonElement legendPointTwoObject = obj.get("legendPointTwo");
		if (isNotNull(legendPointTwoObject)) {
			final Point legendPointTwo = context.deserialize(legendPointTwoObject, Point.class);
			entity.setLegendPointTwo(legendPointTwo);
		}
			
		final JsonElement legendColumnsObject = obj.get(ScientificJSONPropertyKey.LEGEND_COLUMNS.toString());
		if (isNotNull(legendColumnsObject)) {
			entity.setLegendColumns(legendColumnsObject.getAsInt());
		}
		
		final JsonElement showLegendObject = obj.get("showLegend");
		if (isNotNull(showLegendObject)) {
			entity.setShowLegend(showLegendObject.getAsBoolean());
		}
	
		return entity;
	}
	
	@Override
	public JsonObject serialize(
			final GeoGraph src, 
			final Type typeOfSrc, 
			final JsonSerializationContext context) {
		JsonObject obj = super.serialize(src, typeOfSrc, context);
		
		final JsonElement p1 = context.serialize(src.getP1(), Point.class);
		obj.add("p1", p1);
		
		final JsonElement p2 = context.serialize(src.getP2(), Point.class);
		obj.add("p2", p2); 
		
		final Image image = src.getImage();
		if (image != null) {
			// The image is written only when present, matching deserialize, which sets null for an
			// absent key.
			obj.add("image", context.serialize(image, Image.class));
		}
		
		// The array is always created and added, so output contains geoDataSets even for a graph
		// with no data sets.
		final JsonArray datasets = new JsonArray();
		if (src.getDataSets() != null) {
			for (GeoDataSet d : src.getDataSets()) {
				datasets.add(context.serialize(d, GeoDataSet.class));
			}
		}
		obj.add("geoDataSets", datasets);

		if (src.getLegendHeader() != null) {
			final JsonElement legendHeaderObject = context.serialize(src.getLegendHeader(), Text.class);
			obj.add("legendHeader", legendHeaderObject);
		}

		if (src.getLegendPointOne() != null) {
			final JsonElement legendPointOne = context.serialize(src.getLegendPointOne(), Point.class);
			obj.add("legendPointOne", legendPointOne);
		}

		if (src.getLegendPointTwo() != null) {
			final JsonElement legendPointTwo = context.serialize(src.getLegendPointTwo(), Point.class);
			obj.add("legendPointTwo", legendPointTwo);
		}

		// legendColumns and showLegend are written on every call, although deserialize treats both
		// as optional.
		obj.addProperty("legendColumns", src.getLegendColumns());
		
		obj.addProperty("showLegend", src.getShowLegend());
		return obj;
	}
	
	@Override
	protected GeoGraph newEntityInstance() {
		return new GeoGraph();
	}
}
