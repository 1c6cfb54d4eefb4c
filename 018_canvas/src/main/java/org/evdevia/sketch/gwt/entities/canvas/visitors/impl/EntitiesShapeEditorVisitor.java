/*
 * Supplies the widgets that shape editor extensions put into an editor: point and length editors,
 * palette selectors, drop-downs drawn on a canvas, and number spinners. Most of them reach the
 * drawing, palettes and id generator through the workbench's scenery, so setWorkbench must be
 * called before any of them. Limits such as the bounds of a point or the largest length come from
 * the drawing's size at the moment a widget is made. The editor field is separate and is only set
 * and read here.
 */
package org.evdevia.sketch.gwt.entities.canvas.visitors.impl;

import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.ListBox;

import java.util.Arrays;

import org.evdevia.gwt.extras.input.DoubleSpinBox;
import org.evdevia.gwt.extras.selection.CanvasDropDownSelector;
import org.evdevia.gwt.extras.selection.ICanvasSelectionRenderer;
import org.evdevia.sketch.gwt.entities.base.IdGenerator;
import org.evdevia.sketch.gwt.entities.canvas.context.DashCanvasContextImpl;
import org.evdevia.sketch.gwt.entities.canvas.editors.constraints.RangeConstraintRefEditor;
import org.evdevia.sketch.gwt.entities.canvas.editors.entities.AbstrShapeEditor;
import org.evdevia.sketch.gwt.entities.canvas.editors.entities.LengthPropertyEditor;
import org.evdevia.sketch.gwt.entities.canvas.editors.entities.PointPropertyEditor;
import org.evdevia.sketch.gwt.entities.canvas.editors.palettes.PaletteElementSelector;
import org.evdevia.sketch.gwt.entities.canvas.editors.palettes.color.ColorPotRenderer;
import org.evdevia.sketch.gwt.entities.canvas.editors.palettes.fillstyle.FillStyleFromColorSelector;
import org.evdevia.sketch.gwt.entities.canvas.helpers.BoundingBox;
import org.evdevia.sketch.gwt.entities.canvas.helpers.CanvasStyledPointHelper;
import org.evdevia.sketch.gwt.entities.canvas.tools.base.HasPluggableSceneryTools;
import org.evdevia.sketch.gwt.entities.canvas.visitors.IShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.constraints.JsRangeConstraintRef;
import org.evdevia.sketch.gwt.entities.containers.JsDrawing;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsFillStylePalette;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStylePalette;
import org.evdevia.sketch.gwt.entities.visitors.AbstrJsExtensibleShapeVisitorSupport;
import org.evdevia.sketch.gwt.entities.voc.CtxFonts;
import org.evdevia.sketch.gwt.entities.voc.CtxTextAlign;
import org.evdevia.sketch.gwt.entities.voc.JsStyledPointTypes;

/**
 * Its extensions build the editor of the shape visited; it makes the property widgets they use,
 * bound to the palettes and constraints of the workbench's drawing.
 */
public class EntitiesShapeEditorVisitor extends AbstrJsExtensibleShapeVisitorSupport implements IShapeEditorVisitor {
	/**
	 * The editor being built, set by the caller and returned by getEditor.
	 */
	private AbstrShapeEditor<?> editor;

	private HasPluggableSceneryTools workbench;

	@Override
	public AbstrShapeEditor<?> getEditor() {
		return editor;
	}

	public void setEditor(AbstrShapeEditor<?> editor) {
		this.editor = editor;
	}

	@Override
	public void setWorkbench(HasPluggableSceneryTools workbench) {
		this.workbench = workbench;
	}

	/**
	 * Read on every call, so widgets follow whatever drawing the scenery holds at that moment.
	 */
	private JsDrawing getDrawing() {
		return workbench.getScenery().getDrawing();
	}

	public IdGenerator getIdGenerator() {
		return workbench.getScenery().getIdGenerator();
	}

	/**
	 * The id of the workbench's active range constraint, or null.
	 */
	public String getActiveRangeConstraintId() {
		// Asks the workbench twice; null when no range constraint is active.
		return workbench.getActiveRangeConstraint() == null ? null : workbench.getActiveRangeConstraint().getId();
	}

	public JsColor getDefaultColor() {
		return workbench.getScenery().getColorPalette().getDefaultElement();
	}

	public JsFillStylePalette getFillPalette() {
		return getDrawing().getFills();
	}

	public JsStrokeStylePalette getStrokePalette() {
		return getDrawing().getStrokes();
	}

	/**
	 * The area points may be put in: the drawing's.
	 */
	public BoundingBox getXFBoundingBox() {
		// A new box on each call, from the origin to the drawing's width and height; an 800 by 600
		// drawing gives (0,0) to (800,600).
		return new BoundingBox(0, 0, getDrawing().getWidth(), getDrawing().getHeight());
	}

	public PointPropertyEditor newPointEditor(JsPoint p) {
		// The point editor is bounded by the drawing's box.
		return new PointPropertyEditor(getXFBoundingBox(), p);
	}

	public LengthPropertyEditor newLengthEditor(double value) {
		// A general length gets the larger side of the drawing: 800 by 600 passes 800.
		return new LengthPropertyEditor(Math.max(getDrawing().getWidth(), getDrawing().getHeight()), value);
	}

	public LengthPropertyEditor newWidthEditor(double value) {
		// Widths are bounded by the drawing's width, heights by its height.
		return new LengthPropertyEditor(getDrawing().getWidth(), value);
	}

	public LengthPropertyEditor newHeightEditor(double value) {
		return new LengthPropertyEditor(getDrawing().getHeight(), value);
	}

	public PaletteElementSelector<JsColor> newColorSelector(JsColor color) {
		return new PaletteElementSelector<JsColor>(workbench.getScenery().getColorPalette(), new ColorPotRenderer(),
				color, false);
	}

	public PaletteElementSelector<JsStrokeStyle> newStrokeStyleSelector(JsStrokeStyle strokeStyle, boolean allowNull) {
		// Each cell is cleared first; a null element leaves it blank, any other is drawn as a
		// horizontal line across the middle, 4 pixels in from each side, styled by a throwaway
		// EntitiesDrawVisitor.
		return new PaletteElementSelector<JsStrokeStyle>(getStrokePalette(), new ICanvasSelectionRenderer<JsStrokeStyle>() {
			@Override
			public void draw(Context2d ctx, double width, double height, JsStrokeStyle element, boolean selected) {
				ctx.clearRect(0, 0, width, height);
				if (element == null)
					return;
				final EntitiesDrawVisitor dv = new EntitiesDrawVisitor();
				dv.setCanvas(new DashCanvasContextImpl(ctx));
				// save and restore keep the width, colour and dashes that processStrokeStyle sets
				// from carrying over to later drawing on this context.
				ctx.save();
				dv.processStrokeStyle(element);
				ctx.beginPath();
				ctx.moveTo(4, height / 2);
				ctx.lineTo(width - 4, height / 2);
				ctx.stroke();
				ctx.restore();
			}
		}, strokeStyle, allowNull);
	}

	public FillStyleFromColorSelector newFillStyleSelector(JsFillStyle fillStyle, boolean allowNull) {
		// Passes itself so the selector can reach the palettes and default colour.
		return new FillStyleFromColorSelector(this, fillStyle, allowNull);
	}

	public RangeConstraintRefEditor newRangeConstraintRefEditor(JsRangeConstraintRef ref) {
		// Offers the constraints of the current drawing.
		return new RangeConstraintRefEditor(getDrawing().getConstraints(), ref);
	}

	/**
	 * The nine anchors of a text, each shown as a dot in a box.
	 */
	public CanvasDropDownSelector<String> newTextAlignSelector(String align) {
		return newSelector(CtxTextAlign.ALL_STYLES, align, new ICanvasSelectionRenderer<String>() {
			@Override
			public void draw(Context2d ctx, double width, double height, String element, boolean selected) {
				ctx.clearRect(0, 0, width, height);
				if (element == null)
					return;
				ctx.setStrokeStyle("#000000");
				ctx.strokeRect(4, 4, width - 8, height - 8);
				// The value reads vertical then horizontal: parts[0] picks y, parts[1] picks x,
				// and any other word centres. For "bottom-right" in a 40 by 20 cell, x is 36 and y
				// is 16, so the dot covers 33..39 by 13..19.
				final String[] parts = element.split("-");
				final double x = "left".equals(parts[1]) ? 4 : "right".equals(parts[1]) ? width - 4 : width / 2;
				final double y = "top".equals(parts[0]) ? 4 : "bottom".equals(parts[0]) ? height - 4 : height / 2;
				ctx.setFillStyle("#000000");
				ctx.fillRect(x - 3, y - 3, 6, 6);
			}
		});
	}

	public CanvasDropDownSelector<String> newStyledPointTypeSelector(String type) {
		return newSelector(JsStyledPointTypes.ALL_STYLES, type, new ICanvasSelectionRenderer<String>() {
			@Override
			public void draw(Context2d ctx, double width, double height, String element, boolean selected) {
				ctx.clearRect(0, 0, width, height);
				ctx.setStrokeStyle("#000000");
				ctx.setFillStyle("#000000");
				// The symbol sits at the cell's centre with a size of half the smaller side less
				// 4: a 24 by 24 cell gives 8.
				CanvasStyledPointHelper.drawStyledPoint(new DashCanvasContextImpl(ctx),
						JsPoint.newInstance(width / 2, height / 2), element, Math.min(width, height) / 2 - 4);
			}
		});
	}

	private static CanvasDropDownSelector<String> newSelector(String[] elements, String value,
			ICanvasSelectionRenderer<String> renderer) {
		// The selector lists every constant of the type, then shows the given value as selected.
		final CanvasDropDownSelector<String> ret = new CanvasDropDownSelector<String>(renderer);
		ret.setElements(Arrays.asList(elements));
		ret.setValue(value);
		return ret;
	}

	/**
	 * Item texts and values are the PostScript font names.
	 */
	public ListBox newFontSelector(String font) {
		final ListBox ret = new ListBox();
		// Comparing with f as the receiver accepts a null font; a font not in the list leaves the
		// selection as this loop found it.
		for (String f : CtxFonts.ALL_FONTS) {
			ret.addItem(f, f);
			if (f.equals(font))
				ret.setSelectedIndex(ret.getItemCount() - 1);
		}
		return ret;
	}

	public DoubleSpinBox newFontSizeSelector(double value) {
		return new DoubleSpinBox(value, 1, 10, 1, 500);
	}

	public DoubleSpinBox newLineSkipSelector(double value) {
		return new DoubleSpinBox(value, 0.1, 0.5, 0.1, 10);
	}

	public DoubleSpinBox newAlphaSelector(double value) {
		return new DoubleSpinBox(value, 0.05, 0.25, 0, 1);
	}

	public DoubleSpinBox newAngleSelector(double value) {
		return new DoubleSpinBox(value, 1, 15, -360, 360);
	}

	public DoubleSpinBox newPaddingSelector(double value) {
		return new DoubleSpinBox(value, 0.5, 5, 0, 100);
	}

	public DoubleSpinBox newSymbolSizeSelector(double value) {
		return new DoubleSpinBox(value, 1, 5, 0, 100);
	}

	public CheckBox newBooleanSelector(String label, boolean value) {
		// The checkbox shows the label and starts at the given value.
		final CheckBox ret = new CheckBox(label);
		ret.setValue(value);
		return ret;
	}
}
