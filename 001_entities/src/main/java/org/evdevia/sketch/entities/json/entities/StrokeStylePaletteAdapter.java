/*
 * Supplies the StrokeStyle-specific pieces for the generic palette adapter. Each palette element
 * is handed to Gson's context as a StrokeStyle, so the adapter registered for StrokeStyle parses
 * it, and new palettes are StrokeStylePalette instances.
 */
package org.evdevia.sketch.entities.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;

import org.evdevia.sketch.entities.base.AbstrPalette;
import org.evdevia.sketch.entities.json.base.AbstrPaletteAdapter;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.palette.StrokeStylePalette;

public class StrokeStylePaletteAdapter extends AbstrPaletteAdapter<StrokeStyle> {

	@Override
	protected StrokeStyle deserialize(JsonElement je, JsonDeserializationContext context) {
		return context.deserialize(je, StrokeStyle.class);
	}

	@Override
	protected AbstrPalette<StrokeStyle> newEntityInstance() {
		return new StrokeStylePalette();
	}

}
