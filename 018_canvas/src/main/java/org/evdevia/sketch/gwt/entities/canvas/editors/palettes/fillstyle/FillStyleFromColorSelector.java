/*
 * Picks a fill style through a color selector built by the visitor. Setting a style shows its
 * color. Reading maps the chosen color to the first style of the visitor's fill palette whose
 * color is the same object. If there is none, it creates a style with a new id and the non-zero
 * winding rule and adds it to the palette at once. So reading the value can change the palette.
 */
package org.evdevia.sketch.gwt.entities.canvas.editors.palettes.fillstyle;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.user.client.ui.Composite;

import org.evdevia.sketch.gwt.entities.canvas.editors.palettes.PaletteElementSelector;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.cmd.AddFillStyleCmd;
import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsFillStylePalette;
import org.evdevia.sketch.gwt.entities.voc.JsFillStyleAlgorithms;

/**
 * Picks a fill style by its color: the fill palette's style of that color, added to the palette
 * when there is none yet.
 */
public class FillStyleFromColorSelector extends Composite {
	private final EntitiesShapeEditorVisitor bv;

	private final PaletteElementSelector<JsColor> colorSelector;

	public FillStyleFromColorSelector(EntitiesShapeEditorVisitor bv, JsFillStyle selected, boolean allowNull) {
		this.bv = bv;
		// Made with no selection; allowNull overrides the selector's own setting, and setSelected
		// below shows the given style.
		this.colorSelector = bv.newColorSelector(null);
		colorSelector.setAllowNull(allowNull);
		initWidget(colorSelector);
		setSelected(selected);
	}

	public void setSelected(JsFillStyle fillStyle) {
		colorSelector.setValue(fillStyle == null ? null : fillStyle.getColor());
	}

	/**
	 * Null when no color is picked.
	 */
	public JsFillStyle getValue() {
		final JsColor color = colorSelector.getValue();
		if (color == null)
			return null;
		final JsFillStylePalette palette = bv.getFillPalette();
		final JsArray<JsFillStyle> styles = palette.getPalette();
		for (int i = 0; styles != null && i < styles.length(); ++i) {
			// Colors are compared by identity, so only the palette's own color object matches.
			if (styles.get(i).getColor() == color)
				return styles.get(i);
		}
		final JsFillStyle ret = JsFillStyle.newInstance(bv.getIdGenerator().generateId(JsFillStyle.class), color,
				JsFillStyleAlgorithms.NON_ZERO_WINDING);
		// Performed at once, so the new style is already in the palette when it is returned.
		new AddFillStyleCmd(palette, ret).perform();
		return ret;
	}

	/**
	 * The cell, margin, column and popup settings below only pass layout on to the color
	 * drop-down.
	 */
	public void setCellHeight(int h) {
		colorSelector.setCellHeight(h);
	}

	public void setCellWidth(int w) {
		colorSelector.setCellWidth(w);
	}

	public void setCellMargin(int m) {
		colorSelector.setCellMargin(m);
	}

	public void setColumns(int c) {
		colorSelector.setColumns(c);
	}

	public void setPopupSize(int w, int h) {
		colorSelector.setPopupSize(w, h);
	}
}
