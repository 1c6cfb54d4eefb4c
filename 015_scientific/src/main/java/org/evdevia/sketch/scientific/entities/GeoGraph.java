/*
 * Holds the state of a map chart: its corners, map image, per-site data sets, legend box and
 * header, column count and visibility flag. The getters and setters hand out and store live
 * references, so changing a returned point or list changes the graph itself. The copy constructor
 * builds an independent deep copy, and clone relies on it. equals and hashCode cover all nine
 * fields, so a copy can be compared field by field with its source. accept sends visitors to the
 * visit overload for GeoGraph.
 */
package org.evdevia.sketch.scientific.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.scientific.base.AbstrScientificShape;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.scientific.voc.ScientificTagName;
import org.evdevia.sketch.shapes.entities.Image;
import org.evdevia.sketch.shapes.entities.Text;

/**
 * A geo-referenced map image in the box P1..P2 with data sets drawn at their sites, and a legend
 * in the box legendPointOne..legendPointTwo. The data set list starts empty and the legend has one
 * column.
 */
public class GeoGraph extends AbstrScientificShape {

	private static final long serialVersionUID = -6931617389472707218L;

	private Point p1;
	private Point p2;
	private Image image;
	private List<GeoDataSet> dataSets = new ArrayList<>();
	private Text legendHeader;
	private Point legendPointOne;
	private Point legendPointTwo;
	private int legendColumns = 1;
	/**
	 * A Boolean, so null is a third state beside true and false; equals and hashCode go through
	 * Objects, so two nulls compare equal.
	 */
	private Boolean showLegend;

	public GeoGraph() {
	}

	public GeoGraph(String id) {
		super(id);
	}

	/**
	 * Deep copy: points, image, header and data sets are copied.
	 */
	public GeoGraph(GeoGraph other) throws CloneNotSupportedException {
		super(other);
		// A null corner stays null instead of throwing; a non-null one gets its own Point object,
		// so moving one graph's corner leaves the other graph's corner alone.
		this.p1 = other.p1 == null ? null : new Point(other.p1);
		this.p2 = other.p2 == null ? null : new Point(other.p2);
		// A CloneNotSupportedException from the image or header clone leaves this constructor, and
		// so also leaves clone.
		this.image = other.image == null ? null : (Image) other.image.clone();
		// A null list in the source gives a null list in the copy, not an empty one, so equals
		// still holds between them; otherwise each GeoDataSet is copied through its copy
		// constructor, keeping the order.
		if (other.dataSets != null) {
			this.dataSets = new ArrayList<>();
			for (GeoDataSet d : other.dataSets)
				this.dataSets.add(new GeoDataSet(d));
		} else
			this.dataSets = null;
		this.legendHeader = other.legendHeader == null ? null : (Text) other.legendHeader.clone();
		this.legendPointOne = other.legendPointOne == null ? null : new Point(other.legendPointOne);
		this.legendPointTwo = other.legendPointTwo == null ? null : new Point(other.legendPointTwo);
		this.legendColumns = other.legendColumns;
		this.showLegend = other.showLegend;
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

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	/**
	 * Returns the live list, so adding to it changes the graph; it can be null after
	 * setDataSets(null) or after copying a graph whose list was null.
	 */
	public List<GeoDataSet> getDataSets() {
		return dataSets;
	}

	public void setDataSets(List<GeoDataSet> dataSets) {
		this.dataSets = dataSets;
	}

	public Text getLegendHeader() {
		return legendHeader;
	}

	public void setLegendHeader(Text legendHeader) {
		this.legendHeader = legendHeader;
	}

	public Point getLegendPointOne() {
		return legendPointOne;
	}

	public void setLegendPointOne(Point legendPointOne) {
		this.legendPointOne = legendPointOne;
	}

	public Point getLegendPointTwo() {
		return legendPointTwo;
	}

	public void setLegendPointTwo(Point legendPointTwo) {
		this.legendPointTwo = legendPointTwo;
	}

	public int getLegendColumns() {
		return legendColumns;
	}

	public void setLegendColumns(int legendColumns) {
		this.legendColumns = legendColumns;
	}

	public Boolean getShowLegend() {
		return showLegend;
	}

	public void setShowLegend(Boolean showLegend) {
		this.showLegend = showLegend;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy comes from the copy constructor and is handed to checkForEqualClone before it
		// is returned.
		GeoGraph clone = new GeoGraph(this);
		checkForEqualClone(clone);
		return clone;
	}

	@Override
	public IEnumTagName getTagName() {
		return ScientificTagName.GEO_GRAPH;
	}

	@Override
	public void accept(ScientificShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), p1, p2, image, dataSets, legendHeader, legendPointOne, legendPointTwo, legendColumns,
				showLegend);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		// The cast runs only after super.equals has returned true, and it assumes obj is a
		// GeoGraph at that point.
		GeoGraph other = (GeoGraph) obj;
		return Objects.equals(p1, other.p1) && Objects.equals(p2, other.p2) && Objects.equals(image, other.image)
				&& Objects.equals(dataSets, other.dataSets) && Objects.equals(legendHeader, other.legendHeader)
				&& Objects.equals(legendPointOne, other.legendPointOne) && Objects.equals(legendPointTwo, other.legendPointTwo)
				&& legendColumns == other.legendColumns && Objects.equals(showLegend, other.showLegend);
	}
}
