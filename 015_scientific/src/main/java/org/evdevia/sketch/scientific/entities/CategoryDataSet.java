/*
 * Describes one data set drawn on a category axis: its graph style, label, URL, optional min and
 * max, time zone, a default visual time range, and a list of further time ranges. The copy
 * constructor copies the label, the default range and every range in the list, so the copy can be
 * edited without touching the source; the remaining fields are shared. clone returns such a copy.
 * equals compares each field through EntityHelper.areEqual, and hashCode combines the same eight
 * fields.
 */
package org.evdevia.sketch.scientific.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.evdevia.sketch.entities.helpers.EntityHelper;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.scientific.base.AbstrScientificShape;
import org.evdevia.sketch.scientific.entities.types.GraphStyle;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.scientific.voc.ScientificTagName;

public class CategoryDataSet extends AbstrScientificShape {

	private GraphStyle graphStyle;
	private ITextEntity label;
	private String url;
	/**
	 * Boxed, so null can stand for a bound that has not been given.
	 */
	private Double min;
	private Double max;
	private TimeZone timeZone;
	private VisualTimeRange defaultTimeRange;
	private List<VisualTimeRange> timeRanges;

	public CategoryDataSet() {
		super();
	}

	/**
	 * Copies the label and the default range through clone, and each listed range through the
	 * VisualTimeRange copy constructor.
	 */
	public CategoryDataSet(CategoryDataSet categoryDataSet) throws CloneNotSupportedException {
		super(categoryDataSet);

		this.graphStyle = categoryDataSet.graphStyle;
		this.label = categoryDataSet.label == null ? null : (ITextEntity) categoryDataSet.label.clone();
		this.url = categoryDataSet.url;
		this.min = categoryDataSet.min;
		this.max = categoryDataSet.max;
		this.timeZone = categoryDataSet.timeZone;
		this.defaultTimeRange = categoryDataSet.defaultTimeRange == null ? null : (VisualTimeRange) categoryDataSet.defaultTimeRange.clone();
		// A null list stays null, while an empty list becomes a new empty list, so the two cases
		// remain distinct in the copy.
		if (categoryDataSet.timeRanges == null)
			this.timeRanges = null;
		else {
			// A fresh ArrayList keeps later additions or removals on either object from reaching
			// the other; the ranges keep their original order.
			this.timeRanges = new ArrayList<>();
			for (VisualTimeRange rng : categoryDataSet.timeRanges)
				this.timeRanges.add(new VisualTimeRange(rng));
		}
			
	}

	@Override
	public IEnumTagName getTagName() {
		return ScientificTagName.CATEGORY_DATASET;
	}

	@Override
	public void accept(ScientificShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new CategoryDataSet(this);
	}

	public GraphStyle getGraphStyle() {
		return graphStyle;
	}

	public void setGraphStyle(GraphStyle graphStyle) {
		this.graphStyle = graphStyle;
	}

	public ITextEntity getLabel() {
		return label;
	}

	public void setLabel(ITextEntity label) {
		this.label = label;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Double getMin() {
		return min;
	}

	public void setMin(Double min) {
		this.min = min;
	}

	public Double getMax() {
		return max;
	}

	public void setMax(Double max) {
		this.max = max;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public VisualTimeRange getDefaultTimeRange() {
		return defaultTimeRange;
	}

	public void setDefaultTimeRange(VisualTimeRange defaultTimeRange) {
		this.defaultTimeRange = defaultTimeRange;
	}

	public List<VisualTimeRange> getTimeRanges() {
		return timeRanges;
	}

	/**
	 * Stores the caller's list itself, unlike the copy constructor, so later changes the caller
	 * makes to that list show up in this data set.
	 */
	public void setTimeRanges(List<VisualTimeRange> timeRanges) {
		this.timeRanges = timeRanges;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		CategoryDataSet other = (CategoryDataSet) obj;
		
		// Covers the same eight fields that hashCode mixes in, starting from the superclass
		// result.
		return EntityHelper.areEqual(graphStyle, other.graphStyle)
				&& EntityHelper.areEqual(label, other.label)
				&& EntityHelper.areEqual(url, other.url)
				&& EntityHelper.areEqual(min, other.min)
				&& EntityHelper.areEqual(max, other.max)
				&& EntityHelper.areEqual(timeZone, other.timeZone)
				&& EntityHelper.areEqual(defaultTimeRange, other.defaultTimeRange)
				&& EntityHelper.areEqual(timeRanges, other.timeRanges);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((graphStyle == null) ? 0 : graphStyle.hashCode());
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		result = prime * result + ((min == null) ? 0 : min.hashCode());
		result = prime * result + ((max == null) ? 0 : max.hashCode());
		result = prime * result + ((timeZone == null) ? 0 : timeZone.hashCode());
		result = prime * result
				+ ((defaultTimeRange == null) ? 0 : defaultTimeRange.hashCode());
		// A list's hash depends on the order of its elements, so the same ranges in a different
		// order usually give a different hash.
		result = prime * result
				+ ((timeRanges == null) ? 0 : timeRanges.hashCode());
		return result;
	}
}
