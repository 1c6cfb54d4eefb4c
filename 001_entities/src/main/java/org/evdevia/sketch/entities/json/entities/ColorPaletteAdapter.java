/*
 * Adapts a color palette for Gson. The palette base adapter handles the container, and this class
 * hands each element to the Gson context as an RGBAColor, so whichever adapter is registered for
 * RGBAColor sets the element format. The container instance it supplies is a ColorPalette.
 */
package org.evdevia.sketch.entities.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;

import org.evdevia.sketch.entities.base.AbstrPalette;
import org.evdevia.sketch.entities.json.base.AbstrPaletteAdapter;
import org.evdevia.sketch.entities.palette.ColorPalette;
import org.evdevia.sketch.entities.palette.RGBAColor;

/**
 * Promote model entity <code>ColorPalette</code>
 *
 */
public class ColorPaletteAdapter extends AbstrPaletteAdapter<RGBAColor> {
	@Override
	protected RGBAColor deserialize(JsonElement je, JsonDeserializationContext context) {
		return context.deserialize(je, RGBAColor.class);
	}

	@Override
	protected AbstrPalette<RGBAColor> newEntityInstance() {
		return new ColorPalette();
	}
}
