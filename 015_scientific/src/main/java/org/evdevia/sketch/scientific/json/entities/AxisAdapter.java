/*
 * Converts an Axis to and from a Gson JsonObject, adding the axis fields on top of the properties
 * the base scientific-shape adapter handles, which runs first in both directions. Several keys
 * have two spellings. When DeserializationContext.getInstance().useNewStyleJson() is true, a
 * literal camel-case name is used; otherwise a JSONPropertyKey or ScientificJSONPropertyKey
 * constant is used. Serialize and deserialize choose the spelling the same way, and reading looks
 * up only the keys for the current setting. Optional values are written only when set and get a
 * default or stay unchanged when absent on reading. The rest are read unconditionally, so a
 * missing key ends in a NullPointerException.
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
import org.evdevia.sketch.entities.helpers.EntityHelper;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.scientific.entities.Axis;
import org.evdevia.sketch.scientific.entities.GridMetric;
import org.evdevia.sketch.scientific.entities.types.AutoscaleMode;
import org.evdevia.sketch.scientific.entities.types.AxisVisibility;
import org.evdevia.sketch.scientific.entities.types.ScaleType;
import org.evdevia.sketch.scientific.json.base.AbstrScientificShapeAdapter;
import org.evdevia.sketch.scientific.voc.ScientificJSONPropertyKey;

public class AxisAdapter extends AbstrScientificShapeAdapter<Axis> {
	/**
	 * Starts from the entity the base adapter returns and sets each axis field in turn. Min, max,
	 * visibility, subticks, tick size, tick line width, scale font, scale font size and type are
	 * read with no presence check, and the grid element is passed to the context without one.
	 */
	@Override
	public Axis deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		Axis entity = super.deserialize(json, typeOfT, context);
		final DeserializationContext ctxt = DeserializationContext.getInstance();
		final JsonObject obj = json.getAsJsonObject();
		entity.setMin(obj.get(JSONPropertyKey.MIN.toString()).getAsDouble());
		entity.setMax(obj.get(JSONPropertyKey.MAX.toString()).getAsDouble());
		
		// maxMargin is nullable: when the key is absent the entity gets null rather than keeping
		// its previous value, which matches serialize omitting the key for a null margin.
		final JsonElement maxMarginElement = obj.get("maxMargin");
		if (isNotNull(maxMarginElement)) {
			entity.setMaxMargin(maxMarginElement.getAsDouble());
		} else {
			entity.setMaxMargin(null);
		}
		
		final String visibilityName = ctxt.useNewStyleJson() ? "visibility" : JSONPropertyKey.VISIBLE.toString();
		// The visibility string is parsed by AxisVisibility.getForString, so it has to accept
		// whatever AxisVisibility.toString produces in serialize.
		final AxisVisibility visibility = AxisVisibility.getForString(obj.get(visibilityName).getAsString());
		entity.setVisibility(visibility);
		// A missing autoscaleMode falls back to OFF, and serialize writes OFF for a null mode, so
		// both directions treat "unset" as OFF.
		JsonElement autoscaleMode = obj.get("autoscaleMode");
		if (isNotNull(autoscaleMode)) {
			entity.setAutoscaleMode(AutoscaleMode.getForString(autoscaleMode.getAsString()));
		} else {
			entity.setAutoscaleMode(AutoscaleMode.OFF);
		}
		
		// rotateText defaults to false when absent, which pairs with serialize writing the key
		// only when the flag is true.
		final String rotateTextName = ctxt.useNewStyleJson() ? "rotateText" : ScientificJSONPropertyKey.ROTATE_TEXT
				.toString();
		final JsonElement rotateText = obj.get(rotateTextName);
		if (isNotNull(rotateText)) {
			entity.setRotateText(rotateText.getAsBoolean());
		} else {
			entity.setRotateText(false);
		}
		
		if (obj.get(ScientificJSONPropertyKey.DATE_STYLE.toString()) != null) {
			entity.setDateStyle((obj.get(ScientificJSONPropertyKey.DATE_STYLE.toString())).getAsString());
		}
		
		// Tick count, tick distance and tick distance in seconds are independent and optional;
		// when a key is missing the matching setter is not called and the entity keeps its current
		// value.
		JsonElement e = obj.get(ScientificJSONPropertyKey.N_TICKS.toString());
		if (isNotNull(e)) {
			entity.setnTicks(e.getAsInt());
		}
		e = obj.get(ScientificJSONPropertyKey.TICK_DISTANCE.toString());
		if (isNotNull(e)) {
			entity.setTickDistance(e.getAsDouble());
		}
		e = obj.get(ScientificJSONPropertyKey.TICK_DISTANCE_SECONDS.toString());
		if (isNotNull(e)) {
			entity.setTickDistanceSeconds(e.getAsLong());
		}
		
		e = (obj.get(ScientificJSONPropertyKey.ALIGNED.toString()));
		if (isNotNull(e)) {
			entity.setAligned(e.getAsBoolean());
		}
		
		// Unlike aligned just above, subticks and tick size have no fallback.
		entity.setSubticks(obj.get(ScientificJSONPropertyKey.SUBTICKS.toString()).getAsBoolean());
		entity.setTickSize(obj.get(ScientificJSONPropertyKey.TICK_SIZE.toString()).getAsDouble());
		
		final JsonElement outerTicksElement = obj.get("outerTicks");
		if (EntityHelper.isNotJsonNull(outerTicksElement)) {
			entity.setOuterTicks(outerTicksElement.getAsBoolean());
		}
		
		final String tickLineWidthName = ctxt.useNewStyleJson() ? "tickLineWidth" : JSONPropertyKey.WIDTH.toString();
		
		entity.setTickLineWidth(obj.get(tickLineWidthName).getAsDouble());
		
		final String scaleFontTextName = ctxt.useNewStyleJson() ? "scaleFont" : JSONPropertyKey.FONT.toString();
		final Font font = Font.getFontForName(obj.get(scaleFontTextName).getAsString());
		entity.setScaleFont(font);
		
		final String scaleFontSizeTextName = ctxt.useNewStyleJson() ? "scaleFontSize" : JSONPropertyKey.FONT_SIZE
				.toString();
		entity.setScaleFontSize(obj.get(scaleFontSizeTextName).getAsDouble());
		
		final ScaleType type = ScaleType.getForString((obj.get(JSONPropertyKey.TYPE.toString())).getAsString());
		entity.setType(type);
		
		// TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a misspelled zone
		// turns into GMT instead of failing. An ID written by serialize, such as "Europe/Berlin",
		// reads back as the same zone.
		final String timeZoneName = ctxt.useNewStyleJson() ? "timeZone" : JSONPropertyKey.TIMEZONE.toString();
		final JsonElement tz = obj.get(timeZoneName);
		if (isNotNull(tz))
			entity.setTimeZone(TimeZone.getTimeZone(tz.getAsString()));
		
		// The grid is delegated to whatever Gson adapter is registered for GridMetric through the
		// context.
		final String gridName = ctxt.useNewStyleJson() ? "gridMetric" : ScientificJSONPropertyKey.GRID.toString();
		final GridMetric grid = context.deserialize(obj.get(gridName), GridMetric.class);
		entity.setGridMetric(grid);
		return entity;
	}
	
	/**
	 * Mirrors deserialize key for key. getVisibility, getScaleFont and getType are dereferenced
	 * with no null check, so those fields must be set before serializing.
	 */
	@Override
	public JsonObject serialize(final Axis src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject obj = super.serialize(src, typeOfSrc, context);
		final DeserializationContext ctxt = DeserializationContext.getInstance();
		obj.addProperty(JSONPropertyKey.MIN.toString(), src.getMin());
		obj.addProperty(JSONPropertyKey.MAX.toString(), src.getMax());
		if (src.getMaxMargin() != null) {
			obj.addProperty("maxMargin", src.getMaxMargin());
		}
		final String visibilityName = ctxt.useNewStyleJson() ? "visibility" : JSONPropertyKey.VISIBLE.toString();
		obj.addProperty(visibilityName, src.getVisibility().toString());
		if (src.getAutoscaleMode() != null) {
			obj.addProperty("autoscaleMode", src.getAutoscaleMode().toString());
		} else {
			obj.addProperty("autoscaleMode", AutoscaleMode.OFF.toString());
		}
		
		if (src.isRotateText()) {
			final String rotateTextName = ctxt.useNewStyleJson() ? "rotateText" : ScientificJSONPropertyKey.ROTATE_TEXT
					.toString();
			obj.addProperty(rotateTextName, src.isRotateText());
		}
		if (src.getDateStyle() != null) {
			obj.addProperty(ScientificJSONPropertyKey.DATE_STYLE.toString(), src.getDateStyle());
		}
		if (src.getnTicks() != null) {
			obj.addProperty(ScientificJSONPropertyKey.N_TICKS.toString(), src.getnTicks());
		}
		if (src.getTickDistance() != null) {
			obj.addProperty(ScientificJSONPropertyKey.TICK_DISTANCE.toString(), src.getTickDistance());
		}
		
		if (src.getTickDistanceSeconds() != null) {
			obj.addProperty(ScientificJSONPropertyKey.TICK_DISTANCE_SECONDS.toString(), src.getTickDistanceSeconds());
		}
		// Aligned, subticks and tick size are always written, although aligned is treated as
		// optional when reading.
		obj.addProperty(ScientificJSONPropertyKey.ALIGNED.toString(), src.isAligned());
		obj.addProperty(ScientificJSONPropertyKey.SUBTICKS.toString(), src.isSubticks());
		obj.addProperty(ScientificJSONPropertyKey.TICK_SIZE.toString(), src.getTickSize());
		final Boolean outerTicks = src.getOuterTicks();
		if (outerTicks != null)
			obj.addProperty("outerTicks", outerTicks);
		
		final String tickLineWidthName = ctxt.useNewStyleJson() ? "tickLineWidth" : JSONPropertyKey.WIDTH.toString();
		obj.addProperty(tickLineWidthName, src.getTickLineWidth());
		
		final String scaleFontTextName = ctxt.useNewStyleJson() ? "scaleFont" : JSONPropertyKey.FONT.toString();
		obj.addProperty(scaleFontTextName, src.getScaleFont().toString());
		
		final String scaleFontSizeTextName = ctxt.useNewStyleJson() ? "scaleFontSize" : JSONPropertyKey.FONT_SIZE
				.toString();
		obj.addProperty(scaleFontSizeTextName, src.getScaleFontSize());
		
		obj.addProperty(JSONPropertyKey.TYPE.toString(), src.getType().toString());
		
		// The zone is written only when set; on reading, an absent key leaves the entity's zone
		// untouched.
		if (src.getTimeZone() != null) {
			final String timeZoneName = ctxt.useNewStyleJson() ? "timeZone" : JSONPropertyKey.TIMEZONE.toString();
			obj.addProperty(timeZoneName, src.getTimeZone().getID());
		}
		
		final String gridName = ctxt.useNewStyleJson() ? "gridMetric" : ScientificJSONPropertyKey.GRID.toString();
		obj.add(gridName, context.serialize(src.getGridMetric()));
		return obj;
	}
	
	/**
	 * Factory hook overridden from the base adapter, returning a new Axis on each call.
	 */
	@Override
	protected Axis newEntityInstance() {
		return new Axis();
	}

}
