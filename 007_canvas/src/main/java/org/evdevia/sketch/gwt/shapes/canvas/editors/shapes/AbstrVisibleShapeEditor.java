/*
 * Base editor for visible shapes. The constructor builds a stroke-style selector from the shape's
 * current stroke style, and a fill-style selector from its fill style unless told not to. reset
 * pushes the shape's stored styles back into those selectors. fireChanges collects style commands
 * into one list, asks the subclass to append its own through collectMoreChanges, and passes the
 * whole list to ShapeChangeHelper.raiseChanges in one call. Subclasses reach the selectors through
 * the protected getters to place them in their layout.
 */
package org.evdevia.sketch.gwt.shapes.canvas.editors.shapes;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.gwt.entities.canvas.editors.entities.AbstrShapeEditor;
import org.evdevia.sketch.gwt.entities.canvas.editors.palettes.PaletteElementSelector;
import org.evdevia.sketch.gwt.entities.canvas.editors.palettes.fillstyle.FillStyleFromColorSelector;
import org.evdevia.sketch.gwt.entities.canvas.helpers.ShapeChangeHelper;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.shapes.base.JsAbstrVisibleShape;

public abstract class AbstrVisibleShapeEditor<T extends JsAbstrVisibleShape> extends AbstrShapeEditor<T> {
	private final PaletteElementSelector<JsStrokeStyle> strokeStyleSelector;
	private final FillStyleFromColorSelector fillStyleSelector;

	/**
	 * Defaults to building the fill-style selector, so getFillStyleSelector() returns a widget.
	 */
	protected AbstrVisibleShapeEditor(T shape, EntitiesShapeEditorVisitor bv) {
		this(shape, bv, true);
	}

	protected AbstrVisibleShapeEditor(T shape, EntitiesShapeEditorVisitor bv, boolean showFillStyle) {
		super(shape, bv);
		// When showFillStyle is false the field is left null. reset and fireChanges both check for
		// null and skip it, and getFillStyleSelector() hands that null on to the subclass.
		if (showFillStyle) {
			fillStyleSelector = bv.newFillStyleSelector(shape.getFillStyle(), true);
			fillStyleSelector.setPixelSize(45, 35);
			fillStyleSelector.setCellHeight(35);
			fillStyleSelector.setCellWidth(45);
			fillStyleSelector.setCellMargin(2);
			fillStyleSelector.setColumns(7);
			fillStyleSelector.setPopupSize(360, 250);
		} else {
			fillStyleSelector = null;
		}
		strokeStyleSelector = bv.newStrokeStyleSelector(shape.getStrokeStyle(), true);
		strokeStyleSelector.setPixelSize(220, 45);

	}

	protected PaletteElementSelector<JsStrokeStyle> getStrokeStyleSelector() {
		return strokeStyleSelector;
	}

	protected FillStyleFromColorSelector getFillStyleSelector() {
		return fillStyleSelector;
	}

	/**
	 * Discards unsaved edits by copying the shape's stored styles back into the selectors.
	 * Subclass overrides call this first and then reset their own editors.
	 */
	public void reset() {
		if (fillStyleSelector != null)
			fillStyleSelector.setSelected(getShape().getFillStyle());
		strokeStyleSelector.setValue(getShape().getStrokeStyle());

	}

	protected abstract void collectMoreChanges(List<ShapeCmd> cmds);

	/**
	 * All commands go into a single list so that style and subclass changes are raised together.
	 * Fill comes first, then stroke, then whatever the subclass appends. Each style is passed with
	 * its property name and the selector's current value.
	 */
	public void fireChanges() {
		final List<ShapeCmd> cmds = new ArrayList<>();
		if (fillStyleSelector != null)
			ShapeChangeHelper.changeIfModified(cmds, getShape(), "fillStyle", fillStyleSelector.getValue());

		ShapeChangeHelper.changeIfModified(cmds, getShape(), "strokeStyle", strokeStyleSelector.getValue());
		collectMoreChanges(cmds);
		ShapeChangeHelper.raiseChanges(cmds, getShape());
	}
}
