package org.evdevia.sketch.gwt.scientific.entities;

import org.evdevia.sketch.gwt.richtext.base.JsAbstrTextEntity;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrScientificShape;

/**
 * A rich text label at one of the positions around a graph ("top-left" ... "bottom-right"), at a
 * distance from it. As in the server's JSON, the label is kept under text and the position under
 * alignment.
 */
public class JsCaption extends JsAbstrScientificShape {
	public static final String SHAPE_TYPE = "org.evdevia.sketch.scientific.entities.Caption";

	protected JsCaption() {
	}

	public static native JsCaption getInstance(String id, String font, double fontSize, double lineSkip, JsAbstrTextEntity label,
			String position, double distance) /*-{
		return {
			shapeType : @org.evdevia.sketch.gwt.scientific.entities.JsCaption::SHAPE_TYPE,
			id : id,
			font : font,
			fontSize : fontSize,
			lineSkip : lineSkip,
			text : label,
			alignment : position,
			distance : distance
		};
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

	public final native double getDistance() /*-{
		return this.distance;
	}-*/;

	public final native JsAbstrTextEntity getLabel() /*-{
		return this.text == null ? null : this.text;
	}-*/;

	public final native String getPosition() /*-{
		return this.alignment;
	}-*/;
}
