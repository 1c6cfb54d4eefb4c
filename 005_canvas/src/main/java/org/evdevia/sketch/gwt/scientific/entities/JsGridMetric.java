package org.evdevia.sketch.gwt.scientific.entities;

import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrScientificShape;

/**
 * The grid lines an axis draws across the graph: at its ticks, at zero, and at its minor ticks.
 */
public class JsGridMetric extends JsAbstrScientificShape {
	public static final String SHAPE_TYPE = "org.evdevia.sketch.scientific.entities.GridMetric";

	protected JsGridMetric() {
	}

	public static native JsGridMetric getInstance(String id, boolean show, boolean highlightZero, JsStrokeStyle regularStroke,
			JsStrokeStyle zeroStroke, JsStrokeStyle subtickLineStyle) /*-{
		return {
			shapeType : @org.evdevia.sketch.gwt.scientific.entities.JsGridMetric::SHAPE_TYPE,
			id : id,
			show : show,
			highlightZero : highlightZero,
			regularStroke : regularStroke,
			zeroStroke : zeroStroke,
			subtickLineStyle : subtickLineStyle
		};
	}-*/;

	/**
	 * All grid lines take the stroke style.
	 */
	public final native void initStrokes(JsStrokeStyle stroke) /*-{
		this.regularStroke = stroke;
		this.zeroStroke = stroke;
		this.subtickLineStyle = stroke;
	}-*/;

	public final native boolean isShow() /*-{
		return this.show;
	}-*/;

	public final native boolean isHighlightZero() /*-{
		return this.highlightZero;
	}-*/;

	public final native JsStrokeStyle getRegularStroke() /*-{
		return this.regularStroke == null ? null : this.regularStroke;
	}-*/;

	public final native JsStrokeStyle getZeroStroke() /*-{
		return this.zeroStroke == null ? null : this.zeroStroke;
	}-*/;

	public final native JsStrokeStyle getSubtickLineStyle() /*-{
		return this.subtickLineStyle == null ? null : this.subtickLineStyle;
	}-*/;
}
