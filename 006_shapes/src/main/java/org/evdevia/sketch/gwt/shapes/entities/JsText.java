package org.evdevia.sketch.gwt.shapes.entities;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.cmd.ChangeObjectPropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.CompoundShapeCommand;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.richtext.base.JsAbstrTextEntity;

/**
 * Natively implemented shape for texts.
 * 
 */
public class JsText extends JsAbstrShape {
	/**
	 * Must stay equal to the type literal in newInstance, which repeats the string instead of
	 * using this constant.
	 */
	public static final String SHAPE_TYPE = "org.evdevia.sketch.shapes.entities.Text";

	/**
	 * Returns true for a ChangeObjectPropertyCmd on property text, or for a CompoundShapeCommand
	 * that contains one at any nesting depth. Every other command returns false.
	 */
	public static final boolean isTextChange(ShapeCmd cmd) {
		if (cmd instanceof ChangeObjectPropertyCmd) {
			ChangeObjectPropertyCmd cdc = (ChangeObjectPropertyCmd) cmd;
			if (cdc.getPropName().equals("text"))
				return true;
		} else if (cmd instanceof CompoundShapeCommand) {
			CompoundShapeCommand csc = (CompoundShapeCommand) cmd;
			// An empty compound command returns false.
			for (int i = 0; i < csc.getCommands().length; ++i)
				if (isTextChange(csc.getCommands()[i]))
					return true;
		}
		return false;
	}

	/**
	 * Dummy protected constructor for JSNI.
	 */
	protected JsText() {
	}

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param id
	 * @param point
	 * @param color
	 * @param text
	 * @param font
	 * @param fontSize
	 * @param alignment
	 * @param angle
	 * @param lineSkip
	 * @param alpha
	 * @return
	 */
	public static final native JsText newInstance(String id, JsPoint point,
			JsColor color, JsAbstrTextEntity text, String font,
			double fontSize, String alignment, double angle, double lineSkip,
			double alpha) /*-{
		return {
			shapeType : "org.evdevia.sketch.shapes.entities.Text",
			id : id,
			p1 : point,
			color : color,
			alignment : alignment,
			text : text,
			angle : angle,
			font : font,
			fontSize : fontSize,
			lineSkip : lineSkip,
			a : alpha
		};
	}-*/;

	public final native JsPoint getP1() /*-{
		return this.p1;
	}-*/;

	/**
	 * The color newInstance was given, or the one setColor set last.
	 */
	public final native JsColor getColor() /*-{
		return this.color;
	}-*/;

	public final native void setColor(JsColor color) /*-{
		this.color = color;
	}-*/;

	public final native String getAlignment() /*-{
		return this.alignment;
	}-*/;

	public final native double getAngle() /*-{
		return this.angle;
	}-*/;

	public final native double getAlpha() /*-{
		return this.a;
	}-*/;

	public final native String getFont() /*-{
		return this.font;
	}-*/;

	public final native double getFontSize() /*-{
		return this.fontSize;
	}-*/;

	public final native double getLineSkip() /*-{
		return this.lineSkip;
	}-*/;

	public final native JsAbstrTextEntity getText() /*-{
		return this.text;
	}-*/;

	public final native void setText(JsAbstrTextEntity text) /*-{
		this.text = text;
	}-*/;
}
