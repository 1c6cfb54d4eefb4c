/*
 * Reads and writes a container of palettes together with its constraints, locale and time zone.
 * Deserialization builds the container through the id-entity chain, then pushes it onto the shared
 * DeserializationContext. While it is there, Gson parses the nested color, fill and stroke
 * palettes and the constraint list, and the container is popped in a finally block. Every property
 * is optional in both directions: absent or JSON-null keys are skipped on read, and null fields
 * are skipped on write. Only the time-zone key name changes with the new-style setting.
 */
package org.evdevia.sketch.entities.json.base;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.util.TimeZone;

import org.evdevia.sketch.entities.base.AbstrPaletteContainer;
import org.evdevia.sketch.entities.constraints.ConstraintList;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.helpers.LocaleHelper;
import org.evdevia.sketch.entities.palette.ColorPalette;
import org.evdevia.sketch.entities.palette.FillStylePalette;
import org.evdevia.sketch.entities.palette.StrokeStylePalette;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

public abstract class AbstrPaletteContainerAdapter<T extends AbstrPaletteContainer>
	extends AbstrIdEntityAdapter<T> {
	@Override
	public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
		throws JsonParseException {
		final T entity = super.deserialize(json, typeOfT, context);

		final DeserializationContext ctxt = DeserializationContext.getInstance();
		// This push is matched by the pop in the finally block, so the context is restored even
		// when a nested palette or constraint list fails to parse.
		ctxt.push(entity);

		try {
			{
				final String colorName = JSONPropertyKey.COLOR_PALETTE.toString();
				final JsonElement o = json.getAsJsonObject().get(colorName);
				if (isNotNull(o)) {
					// Palettes go through context.deserialize with their concrete class, so the
					// adapters registered for ColorPalette, FillStylePalette and
					// StrokeStylePalette do the work while this container is on the context.
					entity.setColors(context.deserialize(o, ColorPalette.class));
				}
			}
			{
				final JsonElement o =
					json.getAsJsonObject().get(JSONPropertyKey.FILL_PALETTE.toString());
				if (isNotNull(o)) {
					entity.setFills(context.deserialize(o, FillStylePalette.class));
				}
			}
			{
				final JsonElement o =
					json.getAsJsonObject().get(JSONPropertyKey.STROKE_PALETTE.toString());
				if (isNotNull(o)) {
					entity.setStrokes(context.deserialize(o, StrokeStylePalette.class));
				}
			}
			{
				final JsonElement o =
					json.getAsJsonObject().get(JSONPropertyKey.CONSTRAINTS.toString());
				if (isNotNull(o)) {
					entity.setConstraints(context.deserialize(o, ConstraintList.class));
				}
			}
			{
				final JsonElement o =
					json.getAsJsonObject().get(JSONPropertyKey.LOCALE.toString());
				if (isNotNull(o)) {
					// The locale is stored as an xs:language string and converted with
					// LocaleHelper in both directions.
					entity.setLocale(LocaleHelper.fromXsLanguage(o.getAsString()));
				}
			}
			{
				final String timeZoneName =
					ctxt.useNewStyleJson() ? "timeZone" : JSONPropertyKey.TIMEZONE.toString();
				final JsonElement o = json.getAsJsonObject().get(timeZoneName);
				if (isNotNull(o)) {
					// TimeZone.getTimeZone returns GMT for an id it does not recognize, so an
					// unknown zone name is accepted rather than rejected.
					entity.setTimeZone(TimeZone.getTimeZone(o.getAsString()));
				}
			}
		} finally {
			ctxt.pop();
		}

		return entity;
	}

	@Override
	public JsonObject serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
		final JsonObject object = super.serialize(src, typeOfSrc, context);
		final DeserializationContext ctxt = DeserializationContext.getInstance();

		{
			final String colorName = JSONPropertyKey.COLOR_PALETTE.toString();
			if (src.getColors() != null) {
				// Palettes are serialized without an explicit type, so Gson picks the adapter from
				// their runtime class, whereas the constraints below are forced to ConstraintList.
				object.add(colorName, context.serialize(src.getColors()));
			}
		}
		if (src.getFills() != null) {
			object.add(JSONPropertyKey.FILL_PALETTE.toString(),
					context.serialize(src.getFills()));
		}
		if (src.getStrokes() != null) {
			object.add(JSONPropertyKey.STROKE_PALETTE.toString(),
					context.serialize(src.getStrokes()));
		}
		if (src.getConstraints() != null) {
			final JsonElement jsonConstraints =
				context.serialize(src.getConstraints(), ConstraintList.class);
			object.add(JSONPropertyKey.CONSTRAINTS.toString(), jsonConstraints);
		}
		if (src.getLocale() != null) {
			object.addProperty(JSONPropertyKey.LOCALE.toString(),
					LocaleHelper.toXsLanguage(src.getLocale()));
		}
		if (src.getTimeZone() != null) {
			// Uses the same key choice as deserialize, so the time zone round-trips under one
			// style setting; the value written is the zone id, e.g. "Europe/Berlin".
			final String timeZoneName =
				ctxt.useNewStyleJson() ? "timeZone" : JSONPropertyKey.TIMEZONE.toString();
			object.addProperty(timeZoneName, src.getTimeZone().getID());
		}

		return object;
	}

}
