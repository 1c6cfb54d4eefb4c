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
	 * @param alignment
	 * @param text
	 * @param name
	 * @param angle
	 * @param font
	 * @param fontSize
	 * @param lineSkip
	 * @param alpha
	 * @return
	 */
	public static final native JsText newInstance(String id, JsPoint point,
			String alignment, JsAbstrTextEntity text, String name,
			double angle, String font, double fontSize, double lineSkip,
			double alpha) /*-{
		return {
			type : "org.evdevia.sketch.shapes.entities.Text",
			id : id,
			p : point,
			alignment : alignment,
			text : text,
			name : name,
			angle : angle,
			font : font,
			fontSize : fontSize,
			lineSkip : lineSkip,
			alpha : alpha
		};
	}-*/;

	/**
	 * The position is stored under p, not p1.
	 */
	public final native JsPoint getP1() /*-{
		return this.p;
	}-*/;

	/**
	 * newInstance sets no color, so this stays unset until setColor is called.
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
		return this.alpha;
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
