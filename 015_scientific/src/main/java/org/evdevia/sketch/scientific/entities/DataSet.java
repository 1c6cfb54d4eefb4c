/*
 * Holds the settings of one data series: the URL its values come from, the range of them to take,
 * the ordinates it is plotted against, and how its line, fill, symbols and annotations look. Each
 * getter and setter returns or stores its value without copying or checking it. The copy
 * constructor copies every field after the superclass state, and clone builds through it and
 * passes the result to checkForEqualClone. equals and hashCode cover every field, and the ordinate
 * array is handled by content through Arrays, so copies with separately allocated arrays still
 * match.
 */
package org.evdevia.sketch.scientific.entities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.scientific.base.AbstrScientificShape;
import org.evdevia.sketch.scientific.entities.interfaces.AnnotationProperties;
import org.evdevia.sketch.scientific.entities.interfaces.RenderProperties;
import org.evdevia.sketch.scientific.entities.types.DataMapping;
import org.evdevia.sketch.scientific.entities.types.GraphStyle;
import org.evdevia.sketch.scientific.entities.types.PrevNext;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.scientific.voc.ScientificTagName;

/**
 * One data series of a graph, loaded from its data URL for the range min..max (null: open) in its
 * time zone, drawn in its graph style against the abscissa and the target ordinates (null: the
 * first), with optional min/max markers and point annotations.
 */
public class DataSet extends AbstrScientificShape implements AnnotationProperties, RenderProperties {

	private static final long serialVersionUID = 818218846076763987L;

	private String dataUrl;
	private String label;
	private GraphStyle graphStyle;
	private DataMapping dataMapping;
	private PrevNext prevNext;
	/**
	 * Boxed so that a bound can be absent; equals uses Objects.equals, so an unset bound and a
	 * bound of 0.0 are different settings.
	 */
	private Double min;
	private Double max;
	private TimeZone timeZone;
	/**
	 * Indexes of the ordinates this series is drawn against; the array is compared and hashed by
	 * its elements, not by identity.
	 */
	private int[] targetOrdinates;
	private StrokeStyle lineStyle;
	private FillStyle fillStyle;
	private PointSymbol symbol;
	private Double symbolSize;
	/**
	 * Unlike the other flags, a new data set is shown in the legend until this is cleared.
	 */
	private boolean showInLegend = true;
	private boolean showMinMax;
	private boolean showMinMidMaxAnnotations;
	/**
	 * Starts at 0, like the annotation angle, font size and label spaces below, which also stay 0
	 * until set.
	 */
	private int minmaxPrecision;
	private String defaultRemark;
	private Font annotationFont;
	private Alignment annotationAlignment;
	private double annotationAngle;
	private double annotationFontSize;
	private double annotationXlabelspace;
	private double annotationYlabelspace;
	private List<AbstrDisplayRule> displayRules;

	public DataSet() {
	}

	public DataSet(String id) {
		super(id);
	}

	/**
	 * The rule list is copied, the rules, styles and time zone are shared.
	 */
	public DataSet(DataSet other) {
		super(other);
		this.dataUrl = other.dataUrl;
		this.label = other.label;
		this.graphStyle = other.graphStyle;
		this.dataMapping = other.dataMapping;
		this.prevNext = other.prevNext;
		this.min = other.min;
		this.max = other.max;
		this.timeZone = other.timeZone;
		this.lineStyle = other.lineStyle;
		this.fillStyle = other.fillStyle;
		this.symbol = other.symbol;
		this.symbolSize = other.symbolSize;
		this.showInLegend = other.showInLegend;
		this.showMinMax = other.showMinMax;
		this.showMinMidMaxAnnotations = other.showMinMidMaxAnnotations;
		this.minmaxPrecision = other.minmaxPrecision;
		this.defaultRemark = other.defaultRemark;
		this.annotationFont = other.annotationFont;
		this.annotationAlignment = other.annotationAlignment;
		this.annotationAngle = other.annotationAngle;
		this.annotationFontSize = other.annotationFontSize;
		this.annotationXlabelspace = other.annotationXlabelspace;
		this.annotationYlabelspace = other.annotationYlabelspace;
		// A fresh list for each copy lets rules be added to or removed from one data set without
		// touching the other.
		this.displayRules = other.displayRules == null ? null : new ArrayList<>(other.displayRules);
		// The ordinate array is cloned as well, so writing an element of the copy's array leaves
		// the source's array as it was.
		this.targetOrdinates = other.targetOrdinates == null ? null : other.targetOrdinates.clone();

	}

	public String getDataUrl() {
		return dataUrl;
	}

	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public GraphStyle getGraphStyle() {
		return graphStyle;
	}

	public void setGraphStyle(GraphStyle graphStyle) {
		this.graphStyle = graphStyle;
	}

	public DataMapping getDataMapping() {
		return dataMapping;
	}

	public void setDataMapping(DataMapping dataMapping) {
		this.dataMapping = dataMapping;
	}

	public PrevNext getPrevNext() {
		return prevNext;
	}

	public void setPrevNext(PrevNext prevNext) {
		this.prevNext = prevNext;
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

	/**
	 * Returns the stored array itself, so a caller writing into it changes this data set, its
	 * equality and its hash code.
	 */
	public int[] getTargetOrdinates() {
		return targetOrdinates;
	}

	/**
	 * Stores the caller's array without copying it, so later writes by the caller show up here.
	 */
	public void setTargetOrdinates(int[] targetOrdinates) {
		this.targetOrdinates = targetOrdinates;
	}

	public StrokeStyle getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(StrokeStyle lineStyle) {
		this.lineStyle = lineStyle;
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}

	public void setFillStyle(FillStyle fillStyle) {
		this.fillStyle = fillStyle;
	}

	public PointSymbol getSymbol() {
		return symbol;
	}

	public void setSymbol(PointSymbol symbol) {
		this.symbol = symbol;
	}

	public Double getSymbolSize() {
		return symbolSize;
	}

	public void setSymbolSize(Double symbolSize) {
		this.symbolSize = symbolSize;
	}

	public boolean isShowInLegend() {
		return showInLegend;
	}

	public void setShowInLegend(boolean showInLegend) {
		this.showInLegend = showInLegend;
	}

	public boolean isShowMinMax() {
		return showMinMax;
	}

	public void setShowMinMax(boolean showMinMax) {
		this.showMinMax = showMinMax;
	}

	public boolean isShowMinMidMaxAnnotations() {
		return showMinMidMaxAnnotations;
	}

	public void setShowMinMidMaxAnnotations(boolean showMinMidMaxAnnotations) {
		this.showMinMidMaxAnnotations = showMinMidMaxAnnotations;
	}

	public int getMinmaxPrecision() {
		return minmaxPrecision;
	}

	public void setMinmaxPrecision(int minmaxPrecision) {
		this.minmaxPrecision = minmaxPrecision;
	}

	public String getDefaultRemark() {
		return defaultRemark;
	}

	public void setDefaultRemark(String defaultRemark) {
		this.defaultRemark = defaultRemark;
	}

	public Font getAnnotationFont() {
		return annotationFont;
	}

	public void setAnnotationFont(Font annotationFont) {
		this.annotationFont = annotationFont;
	}

	public Alignment getAnnotationAlignment() {
		return annotationAlignment;
	}

	public void setAnnotationAlignment(Alignment annotationAlignment) {
		this.annotationAlignment = annotationAlignment;
	}

	public double getAnnotationAngle() {
		return annotationAngle;
	}

	public void setAnnotationAngle(double annotationAngle) {
		this.annotationAngle = annotationAngle;
	}

	public double getAnnotationFontSize() {
		return annotationFontSize;
	}

	public void setAnnotationFontSize(double annotationFontSize) {
		this.annotationFontSize = annotationFontSize;
	}

	public double getAnnotationXlabelspace() {
		return annotationXlabelspace;
	}

	public void setAnnotationXlabelspace(double annotationXlabelspace) {
		this.annotationXlabelspace = annotationXlabelspace;
	}

	public double getAnnotationYlabelspace() {
		return annotationYlabelspace;
	}

	public void setAnnotationYlabelspace(double annotationYlabelspace) {
		this.annotationYlabelspace = annotationYlabelspace;
	}

	/**
	 * Returns the live list, so adding to it changes this data set's equality and hash.
	 */
	public List<AbstrDisplayRule> getDisplayRules() {
		return displayRules;
	}

	public void setDisplayRules(List<AbstrDisplayRule> displayRules) {
		this.displayRules = displayRules;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		DataSet clone = new DataSet(this);
		checkForEqualClone(clone);
		return clone;
	}

	@Override
	public IEnumTagName getTagName() {
		return ScientificTagName.DATASET;
	}

	@Override
	public void accept(ScientificShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public int hashCode() {
		// Objects.hash would hash the int[] by identity, so the array is hashed apart with
		// Arrays.hashCode and added after the rest is multiplied by 31; a null array adds 0.
		// Example: two data sets alike except that each holds its own array {0, 1} get the same
		// hash, and they also pass the Arrays.equals test in equals.
		return 31 * Objects.hash(super.hashCode(), dataUrl, label, graphStyle, dataMapping, prevNext, min, max,
				timeZone, lineStyle, fillStyle, symbol, symbolSize, showInLegend, showMinMax, showMinMidMaxAnnotations,
				minmaxPrecision, defaultRemark, annotationFont, annotationAlignment, annotationAngle, annotationFontSize,
				annotationXlabelspace, annotationYlabelspace, displayRules) + Arrays.hashCode(targetOrdinates);
	}

	@Override
	public boolean equals(Object obj) {
		// super.equals has to accept obj first, since the cast below relies on it.
		if (!super.equals(obj))
			return false;
		DataSet other = (DataSet) obj;
		// Display rules compare as lists, so the same rules in a different order make two data
		// sets unequal. Double.compare on the annotation values treats 0.0 and -0.0 as different.
		return Objects.equals(dataUrl, other.dataUrl)
				&& Objects.equals(label, other.label)
				&& Objects.equals(graphStyle, other.graphStyle)
				&& Objects.equals(dataMapping, other.dataMapping)
				&& Objects.equals(prevNext, other.prevNext)
				&& Objects.equals(min, other.min)
				&& Objects.equals(max, other.max)
				&& Objects.equals(timeZone, other.timeZone)
				&& Arrays.equals(targetOrdinates, other.targetOrdinates)
				&& Objects.equals(lineStyle, other.lineStyle)
				&& Objects.equals(fillStyle, other.fillStyle)
				&& Objects.equals(symbol, other.symbol)
				&& Objects.equals(symbolSize, other.symbolSize)
				&& showInLegend == other.showInLegend
				&& showMinMax == other.showMinMax
				&& showMinMidMaxAnnotations == other.showMinMidMaxAnnotations
				&& minmaxPrecision == other.minmaxPrecision
				&& Objects.equals(defaultRemark, other.defaultRemark)
				&& Objects.equals(annotationFont, other.annotationFont)
				&& Objects.equals(annotationAlignment, other.annotationAlignment)
				&& Double.compare(annotationAngle, other.annotationAngle) == 0
				&& Double.compare(annotationFontSize, other.annotationFontSize) == 0
				&& Double.compare(annotationXlabelspace, other.annotationXlabelspace) == 0
				&& Double.compare(annotationYlabelspace, other.annotationYlabelspace) == 0
				&& Objects.equals(displayRules, other.displayRules);
	}
}
