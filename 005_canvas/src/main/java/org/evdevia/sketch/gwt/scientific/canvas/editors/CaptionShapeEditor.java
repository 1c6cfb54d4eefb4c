/*
 * Builds the editor for a caption shape: a resizable vertical panel with a four-row grid for font,
 * font size, line skip and distance, followed by a rich-text toolbar and a text area holding the
 * caption label. The visitor's factory methods create the inputs, seeded with the shape's current
 * values. reset copies those values back, fireChanges gathers a command for each changed property
 * and raises them as one batch, and hasLabel reports whether any text was entered.
 */
package org.evdevia.sketch.gwt.scientific.canvas.editors;

import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.RequiresResize;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.gwt.extras.input.DoubleSpinBox;
import org.evdevia.gwt.extras.input.ListBoxHelper;
import org.evdevia.gwt.extras.layout.ResizeVerticalPanel;
import org.evdevia.sketch.gwt.entities.canvas.editors.entities.AbstrShapeEditor;
import org.evdevia.sketch.gwt.entities.canvas.editors.entities.LengthPropertyEditor;
import org.evdevia.sketch.gwt.entities.canvas.helpers.ShapeChangeHelper;
import org.evdevia.sketch.gwt.entities.canvas.i18n.EntitiesMessages;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.richtext.base.JsAbstrTextEntity;
import org.evdevia.sketch.gwt.richtext.editor.TextEntityArea;
import org.evdevia.sketch.gwt.richtext.editor.TextEntityToolbar;
import org.evdevia.sketch.gwt.scientific.canvas.i18n.ScientificNameMessages;
import org.evdevia.sketch.gwt.scientific.entities.JsCaption;

public class CaptionShapeEditor extends AbstrShapeEditor<JsCaption> implements RequiresResize {

	private final ResizeVerticalPanel vpanel;

	private final Grid grid;

	private final ListBox font;

	private final DoubleSpinBox fontSize;

	private final DoubleSpinBox lineSkip;

	private final LengthPropertyEditor distance;

	private final TextEntityToolbar richTextToolbar;
	private final TextEntityArea richText;

	public CaptionShapeEditor(final JsCaption shape, final EntitiesShapeEditorVisitor bv) {
		super(shape, bv);

		this.font = bv.newFontSelector(shape.getFont());
		this.fontSize = bv.newFontSizeSelector(shape.getFontSize());
		this.lineSkip = bv.newLineSkipSelector(shape.getLineSkip());
		this.distance = bv.newHeightEditor(shape.getDistance());

		this.vpanel = new ResizeVerticalPanel();
		this.grid = new Grid(4, 2);
		grid.setText(0, 0, EntitiesMessages.INSTANCE.font());
		grid.setWidget(0, 1, this.font);
		grid.setText(1, 0, EntitiesMessages.INSTANCE.fontsize());
		grid.setWidget(1, 1, this.fontSize);
		grid.setText(2, 0, EntitiesMessages.INSTANCE.lineskip());
		grid.setWidget(2, 1, this.lineSkip);
		grid.setText(3, 0, EntitiesMessages.INSTANCE.distance());
		grid.setWidget(3, 1, this.distance);
		vpanel.add(grid);

		richText = new TextEntityArea();
		// The toolbar is bound to this area so its buttons act on it, which is why the area is
		// created first.
		richTextToolbar = new TextEntityToolbar(richText);

		richText.setWidth("98%"); //$NON-NLS-1$

		JsAbstrTextEntity txt = shape.getLabel();
		// A null label leaves the area empty.
		if ( txt != null ) richText.setTextEntity(txt);

		vpanel.add(richTextToolbar, 1);
		vpanel.add(richText, 3);

		initWidget(vpanel);
	}

	/**
	 * Forwards resize notifications so the panel can lay out its rows again.
	 */
	public void onResize() {
		this.vpanel.onResize();
	}

	public String getShapeName() {

		return ScientificNameMessages.INSTANCE.caption();
	}

	public void reset() {
		String f = getShape().getFont();
		ListBoxHelper.setSelectedValue(font, f);
		distance.setValue(getShape().getDistance());
		fontSize.setValue(getShape().getFontSize());
		lineSkip.setValue(getShape().getLineSkip());
		JsAbstrTextEntity txt = getShape().getLabel();
		// A null label leaves whatever text the area already holds. The area is not cleared.
		if ( txt != null ) richText.setTextEntity(txt);
	}

	public void fireChanges() {
		List<ShapeCmd> cmds = new ArrayList<ShapeCmd>();

		// The font is taken from the item's value, not its displayed text.
		ShapeChangeHelper.changeIfModified(cmds, this.getShape(), "font", this.font.getValue(this.font.getSelectedIndex()));
		ShapeChangeHelper.changeIfModified(cmds, this.getShape(), "fontSize", (Double) this.fontSize.getValue());
		ShapeChangeHelper.changeIfModified(cmds, this.getShape(), "lineSkip", (Double) this.lineSkip.getValue());
		ShapeChangeHelper.changeIfModified(cmds, this.getShape(), "distance", this.distance.getValue());
		// The text is compared only when the area reports an edit, so an untouched label never
		// produces a "text" command.
		if ( this.richText.isTextEntityModified() ) ShapeChangeHelper.changeIfModified(cmds, this.getShape(), "text", this.richText.getTextEntity());

		ShapeChangeHelper.raiseChanges(cmds, this.getShape());
	}

	/**
	 * True for any non-empty text in the area and false when it is empty. The check reads the
	 * area's current content, not the shape's stored label.
	 */
	public boolean hasLabel() {
		return this.richText.getText().length() > 0;
	}
}
