/*
 * Converts a CategoryAxis to and from a Gson JsonObject after the base scientific-shape adapter,
 * handling scale font, scale font size, tick length and two stroke styles. Each of these fields is
 * optional in both directions and uses a fixed key name. Serialize writes a key only for a
 * non-null value, and deserialize calls a setter only when the key is present, so absent fields
 * stay as they were after the base adapter ran. Stroke styles are not embedded: serialize writes
 * each style's id, and deserialize turns the id back into a StrokeStyle through
 * DeserializationContext.resolveStrokeStyleId.
 */
package org.evdevia.sketch.scientific.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.scientific.entities.CategoryAxis;
import org.evdevia.sketch.scientific.json.base.AbstrScientificShapeAdapter;

public class CategoryAxisAdapter extends AbstrScientificShapeAdapter<CategoryAxis> {
	@Override
	public CategoryAxis deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		CategoryAxis categoryAxis = super.deserialize(json, typeOfT, context);
		final DeserializationContext ctxt = DeserializationContext.getInstance();
		
		final JsonObject obj = json.getAsJsonObject();
		JsonElement scaleFontElement = obj.get("scaleFont");
		JsonElement scaleFontSizeElement = obj.get("scaleFontSize");
		JsonElement tickLengthElement = obj.get("tickLength");
		
		final JsonElement jsonStroke = json.getAsJsonObject().get("gridStrokeStyle");
		final JsonElement jsonAxisStroke = json.getAsJsonObject().get("axisStrokeStyle");
		
		// The font name goes to Font.getFontForName, and serialize writes Font.toString(), so the
		// two must agree for a font to survive a round trip.
		if (isNotNull(scaleFontElement)) {
			Font scaleFont = Font.getFontForName(json.getAsJsonObject().get("scaleFont").getAsString());
			categoryAxis.setScaleFont(scaleFont);
		}
		
		if (isNotNull(scaleFontSizeElement)) {
			categoryAxis.setScaleFontSize(scaleFontSizeElement.getAsDouble());
		}
		
		if (isNotNull(tickLengthElement)) {
			categoryAxis.setTickLength(tickLengthElement.getAsDouble());
		}
		
		// The id lookup goes through the instance returned by
		// DeserializationContext.getInstance(), so which styles can be resolved depends on what
		// that context holds when this axis is read.
		if (isNotNull(jsonStroke)) {
			StrokeStyle gridStrokeStyle = ctxt.resolveStrokeStyleId(jsonStroke.getAsString());
			categoryAxis.setGridStrokeStyle(gridStrokeStyle);
		}
		
		if (isNotNull(jsonAxisStroke)) {
			StrokeStyle axisStrokeStyle = ctxt.resolveStrokeStyleId(jsonAxisStroke.getAsString());
			categoryAxis.setAxisStrokeStyle(axisStrokeStyle);
		}
		
		return categoryAxis;
	}

	@Override
	public JsonObject serialize(final CategoryAxis categoryAxis, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject obj = super.serialize(categoryAxis, typeOfSrc, context);
		DeserializationContext.getInstance();
		
		Font scaleFont = categoryAxis.getScaleFont();
		Double scaleFontSize = categoryAxis.getScaleFontSize();
		Double tickLength = categoryAxis.getTickLength();
		StrokeStyle gridStrokeStyle = categoryAxis.getGridStrokeStyle();
		StrokeStyle axisStrokeStyle = categoryAxis.getAxisStrokeStyle();
		
		if (scaleFont != null) {
			obj.addProperty("scaleFont", scaleFont.toString());
		}
		
		if (scaleFontSize != null) {
			obj.addProperty("scaleFontSize", scaleFontSize);
		}
		
		if (tickLength != null) {
			obj.addProperty("tickLength", tickLength);
		}
		
		if (gridStrokeStyle != null) {
			obj.addProperty("gridStrokeStyle", gridStrokeStyle.getId());
		}
		
		if (axisStrokeStyle != null) {
			obj.addProperty("axisStrokeStyle", axisStrokeStyle.getId());
		}
		
		return obj;
	}
	
	@Override
	protected CategoryAxis newEntityInstance() {
		return new CategoryAxis();
	}

}
