/*
 * Holds a chart's layout, axes, captions, data sets and legend settings, and acts as a constraint
 * target so that anchored shapes can map points between data and drawing. getClipRange gives the
 * drawing box. areRefPointsInRange tests a list of reference x values against the abscissa and the
 * data set limits. convertPointBasedOnShapeConstraint passes the mapping, in either direction, to
 * TransformationFactory together with this graph and the constraint's data set. The copy
 * constructor builds a deep copy for clone, and equals and hashCode cover all fourteen fields.
 */
package org.evdevia.sketch.scientific.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.evdevia.sketch.entities.base.AbstrIdEntity;
import org.evdevia.sketch.entities.base.IShapeConstraintTarget;
import org.evdevia.sketch.entities.base.IShapeDataCache;
import org.evdevia.sketch.entities.constraints.ShapeConstraint;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.scientific.base.AbstrScientificShape;
import org.evdevia.sketch.scientific.entities.types.AutoscaleMode;
import org.evdevia.sketch.scientific.transform.TransformationFactory;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.scientific.voc.ScientificTagName;
import org.evdevia.util.lang.Pair;

/**
 * A chart of data sets over an abscissa (time or parameter) and one or more ordinates, in the box
 * P1..P2, with captions and a legend at legendP1. The lists start empty, and the legend has one
 * column. Shapes anchored to it by a ShapeConstraint (shape ids: this graph and one of its data
 * sets) have their points in the data domain of that data set.
 */
public class Graph extends AbstrScientificShape implements IShapeConstraintTarget {

	private static final long serialVersionUID = 3305462410307460722L;

	private Point p1;
	private Point p2;
	private Axis abscissa;
	private List<Axis> ordinates = new ArrayList<>();
	private List<Caption> captions = new ArrayList<>();
	private List<DataSet> dataSets = new ArrayList<>();

	/**
	 * The legend fields are primitives and default to false or 0.0, so a new graph hides its
	 * legend and has a zero width, font size and line skip until they are set.
	 */
	private boolean showLegends;
	private Point legendP1;
	private double legendWidth;
	private double legendFontSize;
	private double legendLineSkip;
	private String legendHeader;
	private Font legendFont;
	private int legendColumns = 1;

	public Graph() {
	}

	public Graph(String id) {
		super(id);
	}

	/**
	 * Deep copy: points, axes, captions and data sets are copied.
	 */
	public Graph(Graph other) throws CloneNotSupportedException {
		super(other);
		this.p1 = other.p1 == null ? null : new Point(other.p1);
		this.p2 = other.p2 == null ? null : new Point(other.p2);
		this.abscissa = other.abscissa == null ? null : new Axis(other.abscissa);
		// The loops read the source lists directly, so ordinates, captions and data sets must be
		// non-null in the source; each element is copied through its own copy constructor, keeping
		// the order.
		this.ordinates = new ArrayList<>();
		for (Axis a : other.ordinates)
			this.ordinates.add(new Axis(a));
		this.captions = new ArrayList<>();
		for (Caption c : other.captions)
			this.captions.add(new Caption(c));
		this.dataSets = new ArrayList<>();
		for (DataSet d : other.dataSets)
			this.dataSets.add(new DataSet(d));
		this.showLegends = other.showLegends;
		this.legendP1 = other.legendP1 == null ? null : new Point(other.legendP1);
		this.legendWidth = other.legendWidth;
		this.legendFontSize = other.legendFontSize;
		this.legendLineSkip = other.legendLineSkip;
		// The header String and the legend Font are shared by reference; equals compares
		// legendFont by identity.
		this.legendHeader = other.legendHeader;
		this.legendFont = other.legendFont;
		this.legendColumns = other.legendColumns;
	}

	public Point getP1() {
		return p1;
	}

	public void setP1(Point p1) {
		this.p1 = p1;
	}

	public Point getP2() {
		return p2;
	}

	public void setP2(Point p2) {
		this.p2 = p2;
	}

	public Axis getAbscissa() {
		return abscissa;
	}

	public void setAbscissa(Axis abscissa) {
		this.abscissa = abscissa;
	}

	public List<Axis> getOrdinates() {
		return ordinates;
	}

	public void setOrdinates(List<Axis> ordinates) {
		this.ordinates = ordinates;
	}

	public List<Caption> getCaptions() {
		return captions;
	}

	public void setCaptions(List<Caption> captions) {
		this.captions = captions;
	}

	public List<DataSet> getDataSets() {
		return dataSets;
	}

	public void setDataSets(List<DataSet> dataSets) {
		this.dataSets = dataSets;
	}

	public boolean isShowLegends() {
		return showLegends;
	}

	public void setShowLegends(boolean showLegends) {
		this.showLegends = showLegends;
	}

	public Point getLegendP1() {
		return legendP1;
	}

	public void setLegendP1(Point legendP1) {
		this.legendP1 = legendP1;
	}

	public double getLegendWidth() {
		return legendWidth;
	}

	public void setLegendWidth(double legendWidth) {
		this.legendWidth = legendWidth;
	}

	public double getLegendFontSize() {
		return legendFontSize;
	}

	public void setLegendFontSize(double legendFontSize) {
		this.legendFontSize = legendFontSize;
	}

	public double getLegendLineSkip() {
		return legendLineSkip;
	}

	public void setLegendLineSkip(double legendLineSkip) {
		this.legendLineSkip = legendLineSkip;
	}

	public String getLegendHeader() {
		return legendHeader;
	}

	public void setLegendHeader(String legendHeader) {
		this.legendHeader = legendHeader;
	}

	public Font getLegendFont() {
		return legendFont;
	}

	public void setLegendFont(Font legendFont) {
		this.legendFont = legendFont;
	}

	public int getLegendColumns() {
		return legendColumns;
	}

	public void setLegendColumns(int legendColumns) {
		this.legendColumns = legendColumns;
	}

	/**
	 * The box P1..P2 that the data are drawn in.
	 */
	@Override
	public Pair<Point, Point> getClipRange() {
		// Builds a new Pair on each call, holding the live p1 and p2 and not copies of them; null
		// corners pass through unchanged.
		return new Pair<Point, Point>(p1, p2);
	}

	/**
	 * The x values must lie in the abscissa's min..max, which the graph shows unless the abscissa
	 * scales to the data, and in the data set's min..max where set, the range its data are loaded
	 * for.
	 */
	@Override
	public boolean areRefPointsInRange(List<Point> refPoints, AbstrIdEntity contextShape) {
		// contextShape must be a DataSet and abscissa must be set; otherwise the cast or the call
		// throws.
		DataSet dataSet = (DataSet) contextShape;
		AutoscaleMode mode = abscissa.getAutoscaleMode();
		// The axis limits reject points only when autoscaling is null or OFF, or when the abscissa
		// has at least one constraint ref; for an autoscaling axis with no refs, only the data set
		// limits apply.
		boolean axisRange = mode == null || mode == AutoscaleMode.OFF
				|| (abscissa.getConstraintRefs() != null && abscissa.getConstraintRefs().size() > 0);
		// Sorting the two limits lets a reversed axis work: min 10 and max 0 give the range 0..10,
		// so x = 5 passes and x = 12 fails.
		double min = Math.min(abscissa.getMin(), abscissa.getMax());
		double max = Math.max(abscissa.getMin(), abscissa.getMax());
		// A single failing point rejects the whole list, and an empty list returns true. A null
		// data set min or max leaves that side open: with min 2 and max null, x = 1 fails and x =
		// 1000 passes, provided the axis check passes.
		for (Point p : refPoints) {
			if (axisRange && (p.getX() < min || p.getX() > max))
				return false;
			if ((dataSet.getMin() != null && p.getX() < dataSet.getMin())
					|| (dataSet.getMax() != null && p.getX() > dataSet.getMax()))
				return false;
		}
		return true;
	}

	/**
	 * Maps the point between the data domain of the constraint's data set (its second shape id) and
	 * the drawing.
	 */
	@Override
	public Point convertPointBasedOnShapeConstraint(IShapeDataCache dataCache, ShapeConstraint shapeConstraint,
			Point refPoint, boolean convertDrawPointToShapePoint) {
		// The shape id at index 1 is looked up in the cache and cast to DataSet, so the constraint
		// needs at least two ids. A true flag maps a drawing point to data, and false maps data to
		// a drawing point.
		DataSet dataSet = (DataSet) dataCache.getShape(shapeConstraint.getShapeIds().get(1));
		if (convertDrawPointToShapePoint)
			return TransformationFactory.getShapePointByDrawPoint(dataCache, this, dataSet, refPoint);
		return TransformationFactory.getDrawPointByShapePoint(dataCache, this, dataSet, refPoint);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy comes from the copy constructor and goes through checkForEqualClone before it
		// is returned.
		Graph clone = new Graph(this);
		checkForEqualClone(clone);
		return clone;
	}

	@Override
	public IEnumTagName getTagName() {
		return ScientificTagName.GRAPH;
	}

	@Override
	public void accept(ScientificShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), p1, p2, abscissa, ordinates, captions, dataSets, showLegends, legendP1, legendWidth,
				legendFontSize, legendLineSkip, legendHeader, legendFont, legendColumns);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		// The cast assumes obj is a Graph once super.equals has returned true.
		Graph other = (Graph) obj;
		// The doubles are compared with Double.compare, so NaN equals NaN while 0.0 and -0.0
		// differ, which matches how Objects.hash hashes the boxed values.
		return Objects.equals(p1, other.p1) && Objects.equals(p2, other.p2) && Objects.equals(abscissa, other.abscissa)
				&& Objects.equals(ordinates, other.ordinates) && Objects.equals(captions, other.captions)
				&& Objects.equals(dataSets, other.dataSets) && showLegends == other.showLegends && Objects.equals(legendP1, other.legendP1)
				&& Double.compare(legendWidth, other.legendWidth) == 0 && Double.compare(legendFontSize, other.legendFontSize) == 0
				&& Double.compare(legendLineSkip, other.legendLineSkip) == 0 && Objects.equals(legendHeader, other.legendHeader)
				&& legendFont == other.legendFont && legendColumns == other.legendColumns;
	}
}
