/*
 * Places text shapes through the one-point creation base, passing it the editor visitor so the new
 * text can be edited at once. createShape takes a color from the active fill style or, failing
 * that, from the color palette's default, creates a JsText with that color and opens the editor on
 * it before returning it.
 */
package org.evdevia.sketch.gwt.shapes.canvas.tools;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IExtensibleShapeFactory;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.IShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.shapes.canvas.i18n.ShapeMessages;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.TextHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.tools.base.AbstrCreateOnePointShapeTool;
import org.evdevia.sketch.gwt.shapes.entities.JsText;

public class TextCreateTool extends AbstrCreateOnePointShapeTool<TextHandleSet, JsText> {

	public TextCreateTool(IManipulatorDrawVisitor drawVisitor, IManipulatorBoundingBoxVisitor bboxVisitor,
			IExtensibleShapeFactory shapeFactory, IShapeEditorVisitor editorFactory) {
		super(drawVisitor, bboxVisitor, shapeFactory, editorFactory);
	}

	@Override
	public void activate() {
		super.activate();

		// The warning fires only when neither color source exists; an active fill style without a
		// color is not warned about here, but createShape still falls back to the palette default
		// for it.
		if (getWorkbench().getActiveFillStyle() == null && 
			getWorkbench().getScenery().getColorPalette().getDefaultElement() == null) {
			alert(ShapeMessages.INSTANCE.noFillHeader(), ShapeMessages.INSTANCE.noFillText());
		}
	}

	@Override
	protected TextHandleSet createHandleSet() {
		return new TextHandleSet();
	}

	@Override
	protected JsText createShape() {
		JsColor color;
		JsFillStyle activeFillStyle = getWorkbench().getActiveFillStyle();
		// fall back to the palette's default color if the active fill style has none
		if (activeFillStyle != null && activeFillStyle.getColor() != null) {
			color = activeFillStyle.getColor();
		} else {
			// The palette's default element is cast to JsColor, so the palette has to hold colors
			// for this cast to succeed.
			color = (JsColor) getWorkbench().getScenery().getColorPalette().getDefaultElement();
		}
		// With no color from either source no text is created and null is returned.
		if (color == null) {
			return null;
		}

		String newId = getWorkbench().getScenery().getIdGenerator().generateId(JsText.class);
		JsText text = (JsText) getShapeFactory().createShape(newId, getHandleSet(), "org.evdevia.sketch.shapes.entities.Text");

		text.setColor(color);

		// The editor is opened on the new text before it is returned to the base class.
		showEditor(text);

		return text;
	}

}
