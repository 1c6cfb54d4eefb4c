/*
 * Converts a GeoDataSet to and from a Gson JSON object, adding its own keys on top of those the
 * base scientific shape adapter reads and writes. Both directions call the superclass first. They
 * then handle the data-set fields: URL list, display rules, legend text, graph style, value range,
 * time zone, stroke and fill styles, point symbol, legend flag, vector data set reference and
 * annotation settings. Stroke and fill styles travel as ids and are resolved through the shared
 * DeserializationContext instance on the way in. Nested objects such as display rules and legend
 * text are handed to the Gson context, so their own registered adapters do that work.
 */
package org.evdevia.sketch.scientific.json.entities;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.scientific.entities.DataSetDisplayRule;
import org.evdevia.sketch.scientific.entities.GeoDataSet;
import org.evdevia.sketch.scientific.entities.types.GraphStyle;
import org.evdevia.sketch.scientific.json.base.AbstrScientificShapeAdapter;
import org.evdevia.sketch.scientific.voc.ScientificJSONPropertyKey;
import org.evdevia.sketch.shapes.entities.Text;

public class GeoDataSetAdapter extends AbstrScientificShapeAdapter<GeoDataSet> {
	
	@Override
	public GeoDataSet deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// The base adapter fills the shared shape fields and returns the entity this method keeps
		// filling; the JSON must be an object or getAsJsonObject throws.
		GeoDataSet entity = super.deserialize(json, typeOfT, context);
		final JsonObject obj = json.getAsJsonObject();
		
		JsonElement urlsObject = obj.get("urls");
		// An absent urls key sets the list to null rather than keeping the current value, and each
		// element is converted to a String through the Gson context.
		if (isNotNull(urlsObject)) {
			final List<String> urls = new ArrayList<>();
			final JsonArray urlsArray = urlsObject.getAsJsonArray();
			for (JsonElement urlObject : urlsArray) {
				String url = context.deserialize(urlObject, String.class);
				urls.add(url);
			}
			entity.setUrls(urls);
		} else {
			entity.setUrls(null);
		}
				
		JsonElement displayRulesObject = obj.get("displayRules");
		if (isNotNull(displayRulesObject)) {
			final List<AbstrDisplayRule> displayRules = new ArrayList<>();
			final JsonArray displayRulesArray = displayRulesObject.getAsJsonArray();
			// Every rule element is read as a DataSetDisplayRule, the only subtype serialize
			// accepts, so a list written by this adapter reads back with the same element type.
			for (JsonElement displayRuleObject : displayRulesArray) {
				DataSetDisplayRule displayRule = context.deserialize(displayRuleObject, DataSetDisplayRule.class);
				displayRules.add(displayRule);
			}
			entity.setDisplayRules(displayRules);
		} else {
			entity.setDisplayRules(null);
		}
		
		final JsonElement legendTextObject = obj.get("legendText"); 
		// Unlike urls, an absent legendText key skips the setter, so the entity keeps whatever
		// value it was created with.
		if (isNotNull(legendTextObject)) {  
			final Text legendText = context.deserialize(legendTextObject, Text.class);
			entity.setLegendText(legendText);
		}
				
		// The style key is read without a presence check, so input lacking it makes obj.get return
		// null and getAsString throw a NullPointerException.
		final GraphStyle style = GraphStyle.getForString(obj.get("style").getAsString());
		entity.setStyle(style);
		
		final JsonElement minElement = obj.get(JSONPropertyKey.MIN.toString());
		if (isNotNull(minElement)) {
			entity.setMin(minElement.getAsDouble());
		} else {
			entity.setMin(null);
		}
		
		final JsonElement maxElement = obj.get(JSONPropertyKey.MAX.toString());
		if (isNotNull(maxElement)) {
			entity.setMax(maxElement.getAsDouble());
		} else {
			entity.setMax(null);
		}
		
		final JsonElement timeZoneElement = obj.get("timeZone");
		if (isNotNull(timeZoneElement)) {
			// TimeZone.getTimeZone falls back to GMT for an id it does not recognise, so
			// "Europe/Berlin" round-trips through getID but an unknown id silently becomes GMT.
			entity.setTimeZone(TimeZone.getTimeZone(timeZoneElement.getAsString()));
		}
		
		// The JSON holds only style ids, matching serialize, which writes getId(); the singleton
		// context turns each id back into a style object.
		final DeserializationContext deserializationContext = DeserializationContext.getInstance();
		final JsonElement strokeStyleElement = obj.get("strokeStyle");
		if (isNotNull(strokeStyleElement)) {
			entity.setStrokeStyle(deserializationContext.resolveStrokeStyleId(strokeStyleElement.getAsString()));
		}
		
		final JsonElement fillStyleElement = obj.get("fillStyle");
		if (isNotNull(fillStyleElement)) {
			entity.setFillStyle(deserializationContext.resolveFillStyleId(fillStyleElement.getAsString()));
		}
		
		final JsonElement symbolObject = obj.get("symbol");
		if (isNotNull(symbolObject)) {
			PointSymbol symbol = PointSymbol.getStyleForName(symbolObject.getAsString());
			entity.setSymbol(symbol);
		} else {
			entity.setSymbol(null);
		}
		
		final JsonElement symbolSizeElement = obj.get("symbolSize");
		if (isNotNull(symbolSizeElement)) {
			entity.setSymbolSize(symbolSizeElement.getAsDouble());
		}
		
		final JsonElement showInLegendObject = obj.get("showInLegend");
		if (isNotNull(showInLegendObject)) {
			entity.setShowInLegend(showInLegendObject.getAsBoolean());
		}
		
		// "NONE" or a blank id means no vector data set
		final JsonElement vectorDataSetIdElement = obj.get("vectorDataSetId");
		if (isNotNull(vectorDataSetIdElement)) {
			String idString = vectorDataSetIdElement.getAsString();
			// Only the exact upper-case "NONE" is mapped, so "none" is kept as an id, while "   "
			// trims to empty and becomes null.
			if (idString == null || "NONE".equals(idString) || "".equals(idString.trim())) {
				idString = null;
			}
			// A normalised null is stored, and since serialize omits a null id, an input of "NONE"
			// is written back without the key at all.
			entity.setVectorDataSetId(idString);
		}
		
		// Each helper reads the named key and passes its value to the lambda, which converts
		// strings to Alignment or Font before calling the setter.
		getAndSetString(obj, ScientificJSONPropertyKey.ANNOTATION_ALIGNMENT, s->entity.setAnnotationAlignment(Alignment.getAlignmentForString(s)));
		getAndSetString(obj, ScientificJSONPropertyKey.ANNOTATION_FONT, s->entity.setAnnotationFont(Font.getFontForName(s)));
		
		getAndSetDouble(obj, ScientificJSONPropertyKey.ANNOTATION_ANGLE, d->entity.setAnnotationAngle(d));
		getAndSetDouble(obj, ScientificJSONPropertyKey.ANNOTATION_FONT_SIZE, d->entity.setAnnotationFontSize(d));
		getAndSetDouble(obj, ScientificJSONPropertyKey.ANNOTATION_X_LABELSPACE, d->entity.setAnnotationXlabelspace(d));
		getAndSetDouble(obj, ScientificJSONPropertyKey.ANNOTATION_Y_LABELSPACE, d->entity.setAnnotationYlabelspace(d));
		
		getAndSetString(obj, ScientificJSONPropertyKey.DEFAULT_REMARK, s->entity.setDefaultRemark(s));
		
		return entity;
	}
	
	@Override
	public JsonObject serialize(
			final GeoDataSet src, 
			final Type typeOfSrc, 
			final JsonSerializationContext context
			) {
		// Serialization mirrors deserialize: the base adapter writes the shared shape keys and
		// this method adds the data-set keys, most of them only when the value is non-null.
		JsonObject obj = super.serialize(src, typeOfSrc, context);
		
		if (src.getUrls() != null) {
			final JsonArray jsonArray = new JsonArray();
			for (String url : src.getUrls()) {
				jsonArray.add(new JsonPrimitive(url));
			}
			obj.add("urls", jsonArray);
		}
		
		if (src.getDisplayRules() != null) {
			final JsonArray jsonArray = new JsonArray();
			for (AbstrDisplayRule abstrDisplayRule : src.getDisplayRules()) {
				// Any display rule that is not a DataSetDisplayRule aborts serialization with an
				// IllegalArgumentException instead of being dropped, so a mixed list cannot be
				// written.
				if (abstrDisplayRule instanceof DataSetDisplayRule) {
					DataSetDisplayRule displayRule = (DataSetDisplayRule) abstrDisplayRule;
					jsonArray.add(context.serialize(displayRule, DataSetDisplayRule.class));
				} else {
					throw new IllegalArgumentException("Only TableCellDisplayRules allowed at this point.");
				}
			}
			obj.add("displayRules", jsonArray);
		}

		if (src.getLegendText() != null) {
			final JsonElement legendTextObject = context.serialize(src.getLegendText(), Text.class);
			obj.add("legendText", legendTextObject);
		}
		
		// style is written unconditionally, matching deserialize, which requires the key; a null
		// style would throw here.
		obj.addProperty("style", src.getStyle().toString());
		
		if (src.getMin() != null) {
			obj.addProperty("min", src.getMin());
		}

		if (src.getMax() != null) {
			obj.addProperty("max", src.getMax());
		}
		
		if (src.getTimeZone() != null) {
			// getID writes the zone id string that TimeZone.getTimeZone reads back in deserialize.
			obj.addProperty("timeZone", src.getTimeZone().getID());
		}
		
		if (src.getStrokeStyle() != null) {
			obj.addProperty("strokeStyle", src.getStrokeStyle().getId());
		}
		
		if (src.getFillStyle() != null) {
			obj.addProperty("fillStyle", src.getFillStyle().getId());
		}
		
		final PointSymbol symbol = src.getSymbol();
		if (symbol != null) {
			obj.addProperty("symbol", symbol.toString());
		}
		
		if (src.getSymbolSize() != null) {
			obj.addProperty("symbolSize", src.getSymbolSize());
		}
		
		final Boolean showInLegend = src.getShowInLegend();
		if (showInLegend != null) {
			obj.addProperty("showInLegend", src.getShowInLegend());
		}
		
		final String vectorDataSetId = src.getVectorDataSetId();
		if (vectorDataSetId != null) {
			obj.addProperty("vectorDataSetId", src.getVectorDataSetId());
		}
		
		if (src.getAnnotationAlignment() !=  null) {
			obj.addProperty(ScientificJSONPropertyKey.ANNOTATION_ALIGNMENT.getValue(), src.getAnnotationAlignment().toString());
		}

		if (src.getAnnotationFont() !=  null) {
			obj.addProperty(ScientificJSONPropertyKey.ANNOTATION_FONT.getValue(), src.getAnnotationFont().toString());
		}
		
		// The annotation numbers and default remark are written without null checks, unlike the
		// fields above, so these keys appear in every output object.
		obj.addProperty(ScientificJSONPropertyKey.ANNOTATION_ANGLE.getValue(), src.getAnnotationAngle());
		obj.addProperty(ScientificJSONPropertyKey.ANNOTATION_FONT_SIZE.getValue(), src.getAnnotationFontSize());
		obj.addProperty(ScientificJSONPropertyKey.ANNOTATION_X_LABELSPACE.getValue(), src.getAnnotationXlabelspace());
		obj.addProperty(ScientificJSONPropertyKey.ANNOTATION_Y_LABELSPACE.getValue(), src.getAnnotationYlabelspace());
	
		obj.addProperty(ScientificJSONPropertyKey.DEFAULT_REMARK.getValue(), src.getDefaultRemark());
		return obj;
	}
	
	@Override
	protected GeoDataSet newEntityInstance() {
		return new GeoDataSet();
	}
}
