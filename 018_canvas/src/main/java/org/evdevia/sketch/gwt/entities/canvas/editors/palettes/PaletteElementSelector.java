package org.evdevia.sketch.gwt.entities.canvas.editors.palettes;

import com.google.gwt.core.client.JsArray;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.gwt.extras.selection.CanvasDropDownSelector;
import org.evdevia.gwt.extras.selection.ICanvasSelectionRenderer;
import org.evdevia.sketch.gwt.entities.base.JsAbstrPalette;
import org.evdevia.sketch.gwt.entities.base.JsAbstrPaletteElement;

/**
 * Picks one element of a palette, each drawn by the renderer; where null is not allowed, none
 * selected shows the palette's default.
 */
public class PaletteElementSelector<T extends JsAbstrPaletteElement> extends CanvasDropDownSelector<T> {
	public PaletteElementSelector(JsAbstrPalette<T> palette, ICanvasSelectionRenderer<T> renderer, T selected,
			boolean allowNull) {
		super(renderer);
		final List<T> elements = new ArrayList<T>();
		final JsArray<T> a = palette == null ? null : palette.getPalette();
		for (int i = 0; a != null && i < a.length(); ++i)
			elements.add(a.get(i));
		setElements(elements);
		setAllowNull(allowNull);
		setValue(selected == null && !allowNull && palette != null ? palette.getDefaultElement() : selected);
	}
}
