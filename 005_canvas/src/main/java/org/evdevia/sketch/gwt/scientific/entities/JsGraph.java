package org.evdevia.sketch.gwt.scientific.entities;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrScientificShape;

/**
 * A graph between p1 and p2 with an abscissa, its ordinates, captions and data sets, and a legend
 * whose upper left corner is kept under p3, as the server names it.
 */
public class JsGraph extends JsAbstrScientificShape {
	public static final String SHAPE_TYPE = "org.evdevia.sketch.scientific.entities.Graph";

	protected JsGraph() {
	}

	public static JsGraph getInstance(String id, JsPoint p1, JsPoint p2, JsAxis abscissa, JsArray<JsAxis> ordinates,
			boolean showLegends, JsPoint legendPoint, double legendWidth, String legendHeader, String legendFont,
			double legendFontSize, double legendLineSkip, JsArray<JsCaption> captions, JsArray<JsDataSet> dataSets) {
		final JsGraph graph = newInstance(id, p1, p2, abscissa, ordinates, showLegends, legendPoint, legendWidth, legendHeader,
				legendFont, legendFontSize, legendLineSkip, captions, dataSets);
		graph.adoptParts();
		return graph;
	}

	private static native JsGraph newInstance(String id, JsPoint p1, JsPoint p2, JsAxis abscissa, JsArray<JsAxis> ordinates,
			boolean showLegends, JsPoint legendPoint, double legendWidth, String legendHeader, String legendFont,
			double legendFontSize, double legendLineSkip, JsArray<JsCaption> captions, JsArray<JsDataSet> dataSets) /*-{
		return {
			shapeType : @org.evdevia.sketch.gwt.scientific.entities.JsGraph::SHAPE_TYPE,
			id : id,
			p1 : p1,
			p2 : p2,
			p3 : legendPoint,
			showLegends : showLegends,
			legendWidth : legendWidth,
			legendHeader : legendHeader,
			legendFont : legendFont,
			legendFontSize : legendFontSize,
			legendLineSkip : legendLineSkip,
			abscissa : abscissa,
			ordinates : ordinates,
			captions : captions,
			datasets : dataSets
		};
	}-*/;

	/**
	 * Makes this graph the parent of its axes, captions and data sets.
	 */
	public final native void adoptParts() /*-{
		this.abscissa.parent = this;
		var parts = this.ordinates.concat(this.captions, this.datasets);
		for (var i = 0; i < parts.length; i++)
			parts[i].parent = this;
	}-*/;

	public final native JsPoint getP1() /*-{
		return this.p1;
	}-*/;

	public final native JsPoint getP2() /*-{
		return this.p2;
	}-*/;

	public final native JsAxis getAbscissa() /*-{
		return this.abscissa;
	}-*/;

	public final native JsArray<JsAxis> getOrdinates() /*-{
		return this.ordinates;
	}-*/;

	public final native JsArray<JsCaption> getCaptions() /*-{
		return this.captions;
	}-*/;

	public final native JsArray<JsDataSet> getDataSets() /*-{
		return this.datasets;
	}-*/;

	public final native boolean isShowLegends() /*-{
		return this.showLegends;
	}-*/;

	public final native JsPoint getLegendPoint() /*-{
		return this.p3;
	}-*/;

	public final native double getLegendWidth() /*-{
		return this.legendWidth;
	}-*/;

	public final native String getLegendHeader() /*-{
		return this.legendHeader == null ? null : this.legendHeader;
	}-*/;

	public final native String getLegendFont() /*-{
		return this.legendFont;
	}-*/;

	public final native double getLegendFontSize() /*-{
		return this.legendFontSize;
	}-*/;

	public final native double getLegendLineSkip() /*-{
		return this.legendLineSkip;
	}-*/;

	/**
	 * The height of the legend as last drawn, 0 before.
	 */
	public final native double getLegendHeight() /*-{
		return this.legendHeight == null ? 0 : this.legendHeight;
	}-*/;

	public final native void setLegendHeight(double legendHeight) /*-{
		this.legendHeight = legendHeight;
	}-*/;
}
