/*
 * Holds the settings of a graph shape: two corner points, legend placement and flags, a legend
 * header, captions, categories, data sets, one category axis and a list of value axes. All state
 * is plain fields set through the accessors, and nothing here is derived or checked. The copy
 * constructor builds a deep copy, and clone returns it. accept hands the graph to a
 * ScientificShapeVisitor, and getTagName reports its fixed tag. equals and hashCode cover the
 * inherited state plus every field, so both must change together when a field is added.
 */
package org.evdevia.sketch.scientific.entities;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.helpers.EntityHelper;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.scientific.base.AbstrScientificShape;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.scientific.voc.ScientificTagName;
import org.evdevia.sketch.shapes.entities.Text;

public class CategoryGraph extends AbstrScientificShape {

	private Point p1;
	private Point p2;

	private Boolean showLegend;

	private Point legendP1;
	private Point legendP2;
	private Text legendHeader;

	private Boolean legendOmitDataSet;

	private Boolean legendShortTimeRanges;

	private List<Caption> captions;

	private List<Category> categories;
	private List<CategoryDataSet> dataSets;

	private CategoryAxis abscissa;

	private List<Axis> ordinates;

	private Boolean outputAverageValues;

	public CategoryGraph() {
	}

	/**
	 * Builds a deep copy. Each Point is rebuilt with its copy constructor and the header Text is
	 * cloned. Each list gets a fresh ArrayList of copied elements, so changing the copy never
	 * reaches the source's points, texts or list entries. The Boolean flags are shared by
	 * reference, which is harmless because Boolean is immutable. CloneNotSupportedException may
	 * propagate from the inherited copy or from the Text clone.
	 */
	public CategoryGraph(CategoryGraph other) throws CloneNotSupportedException {
		super(other);
		this.p1 = other.p1 != null ? new Point(other.p1) : null;
		this.p2 = other.p2 != null ? new Point(other.p2) : null;

		this.showLegend = other.showLegend;
		this.legendP1 = other.legendP1 != null ? new Point(other.legendP1) : null;
		this.legendP2 = other.legendP2 != null ? new Point(other.legendP2) : null;
		this.legendHeader = other.legendHeader != null ? (Text) other.legendHeader.clone() : null;

		this.legendOmitDataSet = other.legendOmitDataSet;
		this.legendShortTimeRanges = other.legendShortTimeRanges;
		this.outputAverageValues = other.outputAverageValues;
		// A null list stays null rather than becoming empty, and an empty list gives a new empty
		// list, so the copy keeps the source's null-versus-empty state for equals and hashCode.
		if (other.captions == null) {
			this.captions = null;
		} else {
			this.captions = new ArrayList<>();
			for (Caption caption : other.captions) {
				this.captions.add(new Caption(caption));
			}
		}

		if (other.categories == null) {
			this.categories = null;
		} else {
			this.categories = new ArrayList<>();
			for (Category category : other.categories) {
				this.categories.add(new Category(category));
			}
		}

		if (other.dataSets == null) {
			this.dataSets = null;
		} else {
			this.dataSets = new ArrayList<>();
			for (CategoryDataSet dataSet : other.dataSets) {
				this.dataSets.add(new CategoryDataSet(dataSet));
			}
		}

		// The single category axis is copied with CategoryAxis's own copy constructor; a null axis
		// stays null.
		this.abscissa = other.abscissa != null ? new CategoryAxis(other.abscissa) : null;

		if (other.ordinates == null) {
			this.ordinates = null;
		} else {
			this.ordinates = new ArrayList<>();
			for (Axis ordinate : other.ordinates) {
				this.ordinates.add(new Axis(ordinate));
			}
		}
	}

	/**
	 * Fixed tag naming this shape kind; every CategoryGraph returns the same constant.
	 */
	@Override
	public IEnumTagName getTagName() {
		return ScientificTagName.CATEGORY_GRAPH;
	}

	/**
	 * Double dispatch: `this` has the static type CategoryGraph here, so Java selects the
	 * visitor's visit overload for this type.
	 */
	@Override
	public void accept(ScientificShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	/**
	 * Returns a deep copy built by the copy constructor rather than by Object.clone, so nested
	 * points, texts, lists and axes are not shared with this graph.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return new CategoryGraph(this);
	}

	/**
	 * The accessors store and return references exactly as given, with no copying and no null
	 * check.
	 */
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

	public Boolean getShowLegend() {
		return showLegend;
	}

	public void setShowLegend(Boolean showLegend) {
		this.showLegend = showLegend;
	}

	public Point getLegendP1() {
		return legendP1;
	}

	public void setLegendP1(Point legendP1) {
		this.legendP1 = legendP1;
	}

	public Point getLegendP2() {
		return legendP2;
	}

	public void setLegendP2(Point legendP2) {
		this.legendP2 = legendP2;
	}

	public Text getLegendHeader() {
		return legendHeader;
	}

	public void setLegendHeader(Text legendHeader) {
		this.legendHeader = legendHeader;
	}

	public Boolean getLegendOmitDataSet() {
		return legendOmitDataSet;
	}

	public void setLegendOmitDataSet(Boolean legendOmitDataSet) {
		this.legendOmitDataSet = legendOmitDataSet;
	}

	public Boolean getLegendShortTimeRanges() {
		return legendShortTimeRanges;
	}

	public void setLegendShortTimeRanges(Boolean legendShortTimeRanges) {
		this.legendShortTimeRanges = legendShortTimeRanges;
	}

	/**
	 * Returns the live list itself, and the setter keeps the caller's list, so later changes on
	 * either side show in this graph; only the copy constructor makes new lists.
	 */
	public List<Caption> getCaptions() {
		return captions;
	}

	public void setCaptions(List<Caption> captions) {
		this.captions = captions;
	}

	public List<Category> getCategories() {
		return categories;
	}

	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	public List<CategoryDataSet> getDataSets() {
		return dataSets;
	}

	public void setDataSets(List<CategoryDataSet> dataSets) {
		this.dataSets = dataSets;
	}

	public CategoryAxis getAbscissa() {
		return abscissa;
	}

	public void setAbscissa(CategoryAxis abscissa) {
		this.abscissa = abscissa;
	}

	public List<Axis> getOrdinates() {
		return ordinates;
	}

	public void setOrdinates(List<Axis> ordinates) {
		this.ordinates = ordinates;
	}

	public Boolean getOutputAverageValues() {
		return outputAverageValues;
	}

	public void setOutputAverageValues(Boolean outputAverageValues) {
		this.outputAverageValues = outputAverageValues;
	}

	/**
	 * Checks identity first, then the inherited state through super.equals. It then requires the
	 * exact same class, so an instance of a subclass never equals a plain CategoryGraph. Fields
	 * are compared in a fixed order through EntityHelper.areEqual, and the first mismatch ends the
	 * check.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		CategoryGraph other = (CategoryGraph) obj;
		return EntityHelper.areEqual(this.p1, other.p1) && EntityHelper.areEqual(this.p2, other.p2) && EntityHelper.areEqual(this.showLegend, other.showLegend)
				&& EntityHelper.areEqual(this.legendP1, other.legendP1) && EntityHelper.areEqual(this.legendP2, other.legendP2)
				&& EntityHelper.areEqual(this.legendHeader, other.legendHeader) && EntityHelper.areEqual(this.legendOmitDataSet, other.legendOmitDataSet)
				&& EntityHelper.areEqual(this.legendShortTimeRanges, other.legendShortTimeRanges) && EntityHelper.areEqual(this.captions, other.captions)
				&& EntityHelper.areEqual(this.categories, other.categories) && EntityHelper.areEqual(this.dataSets, other.dataSets)
				&& EntityHelper.areEqual(this.abscissa, other.abscissa) && EntityHelper.areEqual(this.ordinates, other.ordinates)
				&& EntityHelper.areEqual(this.outputAverageValues, other.outputAverageValues);
	}

	/**
	 * Folds the inherited hash and the 14 fields with the multiplier 31, where a null field adds
	 * 0. Example: with every field null, the result is super.hashCode() times 31 to the 14th
	 * power, wrapped by int overflow. Field order changes the value, so keep this in step with
	 * equals when adding fields.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (p1 == null ? 0 : p1.hashCode());
		result = prime * result + (p2 == null ? 0 : p2.hashCode());
		result = prime * result + (showLegend == null ? 0 : showLegend.hashCode());
		result = prime * result + (legendP1 == null ? 0 : legendP1.hashCode());
		result = prime * result + (legendP2 == null ? 0 : legendP2.hashCode());
		result = prime * result + (legendHeader == null ? 0 : legendHeader.hashCode());
		result = prime * result + (legendOmitDataSet == null ? 0 : legendOmitDataSet.hashCode());
		result = prime * result + (legendShortTimeRanges == null ? 0 : legendShortTimeRanges.hashCode());
		result = prime * result + (captions == null ? 0 : captions.hashCode());
		result = prime * result + (categories == null ? 0 : categories.hashCode());
		result = prime * result + (dataSets == null ? 0 : dataSets.hashCode());
		result = prime * result + (abscissa == null ? 0 : abscissa.hashCode());
		result = prime * result + (ordinates == null ? 0 : ordinates.hashCode());
		result = prime * result + (outputAverageValues == null ? 0 : outputAverageValues.hashCode());
		return result;
	}

}
