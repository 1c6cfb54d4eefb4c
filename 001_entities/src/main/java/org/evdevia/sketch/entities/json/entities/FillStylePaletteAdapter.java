/*
 * Adapts a fill style palette for Gson. The palette base adapter handles the container, and each
 * element is delegated to the Gson context as a FillStyle, so FillStyleAdapter and the style flag
 * it reads decide the element format. The container instance it supplies is a FillStylePalette.
 */
package org.evdevia.sketch.entities.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;

import org.evdevia.sketch.entities.base.AbstrPalette;
import org.evdevia.sketch.entities.json.base.AbstrPaletteAdapter;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.FillStylePalette;

/**
 * Promote model entity <code>FillStylePalette</code>
 *
 */
public class FillStylePaletteAdapter extends AbstrPaletteAdapter<FillStyle> {
	@Override
	protected FillStyle deserialize(JsonElement je, JsonDeserializationContext context) {
		return context.deserialize(je, FillStyle.class);
	}

	@Override
	protected AbstrPalette<FillStyle> newEntityInstance() {
		return new FillStylePalette();
	}
}
