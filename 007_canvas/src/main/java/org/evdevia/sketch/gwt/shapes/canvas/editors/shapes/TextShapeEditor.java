/*
 * Builds the property editor for a text shape as a resizable vertical panel. An eight-row grid of
 * position and typography widgets sits above a rich-text toolbar, the text area and a
 * range-constraint reference editor. The text area is enabled only while no range constraint is
 * selected, and both the constructor and reset() apply that rule. fireChanges() reads every
 * widget, collects a ShapeCmd list and passes it to ShapeChangeHelper.raiseChanges for the shape.
 */
package org.evdevia.sketch.gwt.shapes.canvas.editors.shapes;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.RequiresResize;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.gwt.extras.input.DoubleSpinBox;
import org.evdevia.gwt.extras.input.ListBoxHelper;
import org.evdevia.gwt.extras.layout.ResizeVerticalPanel;
import org.evdevia.gwt.extras.selection.CanvasDropDownSelector;
import org.evdevia.sketch.gwt.entities.canvas.editors.constraints.RangeConstraintRefEditor;
import org.evdevia.sketch.gwt.entities.canvas.editors.entities.AbstrShapeEditor;
import org.evdevia.sketch.gwt.entities.canvas.editors.entities.PointPropertyEditor;
import org.evdevia.sketch.gwt.entities.canvas.editors.palettes.PaletteElementSelector;
import org.evdevia.sketch.gwt.entities.canvas.helpers.ShapeChangeHelper;
import org.evdevia.sketch.gwt.entities.canvas.i18n.EntitiesMessages;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.richtext.base.JsAbstrTextEntity;
import org.evdevia.sketch.gwt.richtext.editor.TextEntityArea;
import org.evdevia.sketch.gwt.richtext.editor.TextEntityToolbar;
import org.evdevia.sketch.gwt.shapes.canvas.i18n.ShapeMessages;
import org.evdevia.sketch.gwt.shapes.canvas.i18n.ShapeNameMessages;
import org.evdevia.sketch.gwt.shapes.entities.JsText;

public class TextShapeEditor extends AbstrShapeEditor<JsText> implements
		RequiresResize {

	/**
	 * The outer container; onResize forwards to it, so the grid and the text area resize with the
	 * editor.
	 */
	private final ResizeVerticalPanel vpanel;
	private final Grid grid;
	private final PointPropertyEditor p1;
	private final CanvasDropDownSelector<String> alignment;
	private final PaletteElementSelector<JsColor> color;
	private final ListBox font;
	private final DoubleSpinBox fontSize;
	private final DoubleSpinBox alpha;
	private final DoubleSpinBox lineSkip;
	private final DoubleSpinBox angle;
	private final TextEntityToolbar richTextToolbar;
	private final TextEntityArea richText;
	private final RangeConstraintRefEditor rangeConstraintRefEditor;

	public TextShapeEditor(final JsText text,
			final EntitiesShapeEditorVisitor bv) {
		super(text, bv);
		p1 = bv.newPointEditor(text.getP1());
		alignment = bv.newTextAlignSelector(text.getAlignment());
		color = bv.newColorSelector(text.getColor());
		font = bv.newFontSelector(text.getFont());
		fontSize = bv.newFontSizeSelector(text.getFontSize());
		lineSkip = bv.newLineSkipSelector(text.getLineSkip());
		alpha = bv.newAlphaSelector(text.getAlpha());
		angle = bv.newAngleSelector(text.getAngle());
		vpanel = new ResizeVerticalPanel();
		// The color picker's popup is a 7-column grid of 25-pixel cells with 2-pixel margins
		// inside a 220 by 350 popup.
		color.setCellHeight(25);
		color.setCellWidth(25);
		color.setCellMargin(2);
		color.setColumns(7);
		color.setPopupSize(220, 350);
		color.setPixelSize(45, 35);
		alignment.setPixelSize(120, 45);
		alignment.setCellMargin(2);
		alignment.setPopupSize(150, 200);
		// Row indices 0 to 7 below must stay within these 8 rows.
		grid = new Grid(8, 2);
		grid.setText(0, 0, "p1");
		grid.setWidget(0, 1, p1);
		grid.setText(1, 0, ShapeMessages.INSTANCE.textAlignment());
		grid.setWidget(1, 1, alignment);
		grid.setText(2, 0, EntitiesMessages.INSTANCE.color());
		grid.setWidget(2, 1, color);
		grid.setText(3, 0, EntitiesMessages.INSTANCE.font());
		grid.setWidget(3, 1, font);
		grid.setText(4, 0, EntitiesMessages.INSTANCE.fontsize());
		grid.setWidget(4, 1, fontSize);
		grid.setText(5, 0, EntitiesMessages.INSTANCE.lineskip());
		grid.setWidget(5, 1, lineSkip);
		grid.setText(6, 0, EntitiesMessages.INSTANCE.alpha());
		grid.setWidget(6, 1, alpha);
		grid.setText(7, 0, EntitiesMessages.INSTANCE.angle());
		grid.setWidget(7, 1, angle);
		vpanel.add(grid);
		this.richText = new TextEntityArea();
		// The toolbar is constructed around the area so that its controls act on that text.
		this.richTextToolbar = new TextEntityToolbar(richText);
		richText.setWidth("98%");
		JsAbstrTextEntity txt = text.getText();
		// A shape without text leaves the new area empty.
		if (txt != null)
			richText.setTextEntity(txt);
		vpanel.add(richTextToolbar, 1);
		vpanel.add(richText, 3);
		// The constraint editor is created from the shape's current reference and placed last in
		// the panel.
		this.rangeConstraintRefEditor = bv.newRangeConstraintRefEditor(text.getRangeConstraintRef()); 
		vpanel.add(rangeConstraintRefEditor);
		initWidget(vpanel);
		// Sets the initial enabled state; the handler below keeps it in step when the user toggles
		// the constraint (true value disables the text).
		richText.setEnabled(!rangeConstraintRefEditor.isRangeConstraintSelected());
		rangeConstraintRefEditor.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				richText.setEnabled(!event.getValue());
			}
		});
	}

	@Override
	public String getShapeName() {
		return ShapeNameMessages.INSTANCE.text();
	}

	@Override
	public void reset() {
		p1.setValue(getShape().getP1());
		alignment.setValue(getShape().getAlignment());
		color.setValue(getShape().getColor());
		String f = getShape().getFont();
		// The font is a ListBox, so it is selected by value through the helper rather than with
		// setValue.
		ListBoxHelper.setSelectedValue(font, f);
		alpha.setValue(getShape().getAlpha());
		angle.setValue(getShape().getAngle());
		fontSize.setValue(getShape().getFontSize());
		lineSkip.setValue(getShape().getLineSkip());
		JsAbstrTextEntity txt = getShape().getText();
		// When the shape has no text, the area keeps whatever entity it already showed.
		if (txt != null)
			richText.setTextEntity(txt);
		// The constraint is restored before the enabled state is recomputed, so the text area
		// matches the shape's stored reference.
		rangeConstraintRefEditor.setRangeConstraintRef(getShape().getRangeConstraintRef());
		richText.setEnabled(!rangeConstraintRefEditor.isRangeConstraintSelected());
	}

	@Override
	public void fireChanges() {
		// Each check below may append to this list; the whole list is raised once at the end.
		final List<ShapeCmd> cmds = new ArrayList<ShapeCmd>();
		ShapeChangeHelper.changeIfMoved(cmds, getShape(), "p1", p1.getValue());
		// A null color selection adds no color command.
		if (color.getValue() != null) {
			ShapeChangeHelper.changeIfModified(cmds, getShape(), "color", color
					.getValue());
		}
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "alignment",
				alignment.getValue());
		// The font is read as the text of the selected item, not its value.
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "font", font
				.getItemText(font.getSelectedIndex()));
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "fontSize",
				fontSize.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "lineSkip",
				lineSkip.getValue());
		// Alpha is stored under the key "a".
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "a",
				alpha.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "angle",
				angle.getValue());
		// The text entity is only compared when the area reports a modification.
		if (richText.isTextEntityModified())
			ShapeChangeHelper.changeIfModified(cmds, getShape(), "text",
					richText.getTextEntity());

		// The constraint editor builds its own change for the shape, and it is added only when one
		// is returned.
		ShapeChangeHelper.changeIfNotNull(cmds, rangeConstraintRefEditor.getChange(getShape()));
		
		// done - throw the result to the consumers
		ShapeChangeHelper.raiseChanges(cmds, getShape());
	}

	@Override
	public void onResize() {
		vpanel.onResize();
	}
}
