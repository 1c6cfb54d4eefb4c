/*
 * Holds the settings of one data series on a geo graph. These are its source URLs, time range and
 * zone, the id of the data set that gives symbol directions, and its stroke, fill, symbol, legend
 * and annotation looks. Getters and setters store and return values as given. Three overrides
 * supply values with no field behind them: the line style is the stroke style, the data mapping is
 * fixed, and min/max markers are off. The copy constructor copies every field after the superclass
 * state, clone builds through it, and equals and hashCode cover every field but not those three
 * fixed values.
 */
package org.evdevia.sketch.scientific.entities;

import java.util.ArrayList;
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
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.scientific.voc.ScientificTagName;
import org.evdevia.sketch.shapes.entities.Text;

/**
 * A data series drawn on the map of a geo graph, loaded from its first URL for the range min..max
 * (null: open) in its time zone; a vector data set gives the direction of its symbols.
 */
public class GeoDataSet extends AbstrScientificShape implements AnnotationProperties, RenderProperties {

	private static final long serialVersionUID = 274702975740126630L;

	/**
	 * Order matters: equals compares the lists element by element, so URLs [a, b] and [b, a] make
	 * two geo data sets unequal.
	 */
	private List<String> urls;
	private GraphStyle style;
	/**
	 * Held as a plain id string; this class does not look that data set up.
	 */
	private String vectorDataSetId;
	/**
	 * Boxed so either bound can be absent; Objects.equals then treats null and 0.0 as different
	 * bounds.
	 */
	private Double min;
	private Double max;
	private TimeZone timeZone;
	private StrokeStyle strokeStyle;
	private FillStyle fillStyle;
	private PointSymbol symbol;
	private Double symbolSize;
	/**
	 * Boxed, so besides true and false it can stay null, its starting value, where the boolean
	 * flag of DataSet starts true.
	 */
	private Boolean showInLegend;
	private Text legendText;
	private String defaultRemark;
	private Font annotationFont;
	private Alignment annotationAlignment;
	/**
	 * The annotation angle, font size and label spaces start at 0 until set.
	 */
	private double annotationAngle;
	private double annotationFontSize;
	private double annotationXlabelspace;
	private double annotationYlabelspace;
	private List<AbstrDisplayRule> displayRules;

	public GeoDataSet() {
	}

	public GeoDataSet(String id) {
		super(id);
	}

	/**
	 * The rule list is copied, the rules, styles and time zone are shared.
	 */
	public GeoDataSet(GeoDataSet other) {
		super(other);
		this.style = other.style;
		this.vectorDataSetId = other.vectorDataSetId;
		this.min = other.min;
		this.max = other.max;
		this.timeZone = other.timeZone;
		this.strokeStyle = other.strokeStyle;
		this.fillStyle = other.fillStyle;
		this.symbol = other.symbol;
		this.symbolSize = other.symbolSize;
		this.showInLegend = other.showInLegend;
		// Assigned by reference, so editing the copy's legend text edits the source's too.
		this.legendText = other.legendText;
		this.defaultRemark = other.defaultRemark;
		this.annotationFont = other.annotationFont;
		this.annotationAlignment = other.annotationAlignment;
		this.annotationAngle = other.annotationAngle;
		this.annotationFontSize = other.annotationFontSize;
		this.annotationXlabelspace = other.annotationXlabelspace;
		this.annotationYlabelspace = other.annotationYlabelspace;
		this.displayRules = other.displayRules == null ? null : new ArrayList<>(other.displayRules);
		// The URL list is copied, so adding a URL to the copy leaves the source's list unchanged;
		// the strings in it are immutable.
		this.urls = other.urls == null ? null : new ArrayList<>(other.urls);

	}

	/**
	 * Returns the live list, so edits through it change this data set's equality and hash.
	 */
	public List<String> getUrls() {
		return urls;
	}

	public void setUrls(List<String> urls) {
		this.urls = urls;
	}

	public GraphStyle getStyle() {
		return style;
	}

	public void setStyle(GraphStyle style) {
		this.style = style;
	}

	public String getVectorDataSetId() {
		return vectorDataSetId;
	}

	public void setVectorDataSetId(String vectorDataSetId) {
		this.vectorDataSetId = vectorDataSetId;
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

	public StrokeStyle getStrokeStyle() {
		return strokeStyle;
	}

	public void setStrokeStyle(StrokeStyle strokeStyle) {
		this.strokeStyle = strokeStyle;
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

	public Boolean getShowInLegend() {
		return showInLegend;
	}

	public void setShowInLegend(Boolean showInLegend) {
		this.showInLegend = showInLegend;
	}

	public Text getLegendText() {
		return legendText;
	}

	public void setLegendText(Text legendText) {
		this.legendText = legendText;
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

	public List<AbstrDisplayRule> getDisplayRules() {
		return displayRules;
	}

	public void setDisplayRules(List<AbstrDisplayRule> displayRules) {
		this.displayRules = displayRules;
	}

	/**
	 * The stroke style is the line style of the series.
	 */
	@Override
	public StrokeStyle getLineStyle() {
		// There is no separate line style field, so setStrokeStyle changes what this returns.
		return strokeStyle;
	}

	/**
	 * A geo data set is a time series at its site, so its points always map chronologically.
	 */
	@Override
	public DataMapping getDataMapping() {
		// No field or setter backs this value, so it is left out of equals and hashCode and no two
		// instances can differ here.
		return DataMapping.CHRONOLOGICAL;
	}

	/**
	 * Geo graphs draw no min/max markers.
	 */
	@Override
	public boolean isShowMinMax() {
		// Constant with no setter, so min/max markers cannot be switched on for a geo data set.
		return false;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		GeoDataSet clone = new GeoDataSet(this);
		checkForEqualClone(clone);
		return clone;
	}

	@Override
	public IEnumTagName getTagName() {
		return ScientificTagName.GEO_DATASET;
	}

	@Override
	public void accept(ScientificShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public int hashCode() {
		// The URL list and the rule list hash by content through List.hashCode, which keeps the
		// hash consistent with the list comparisons in equals.
		return Objects.hash(super.hashCode(), urls, style, vectorDataSetId, min, max, timeZone, strokeStyle, fillStyle,
				symbol, symbolSize, showInLegend, legendText, defaultRemark, annotationFont, annotationAlignment,
				annotationAngle, annotationFontSize, annotationXlabelspace, annotationYlabelspace, displayRules);
	}

	@Override
	public boolean equals(Object obj) {
		// super.equals must accept obj before the cast below.
		if (!super.equals(obj))
			return false;
		GeoDataSet other = (GeoDataSet) obj;
		// Double.compare on the annotation values counts 0.0 and -0.0 as different, so an angle of
		// -0.0 makes two otherwise equal geo data sets unequal.
		return Objects.equals(urls, other.urls)
				&& Objects.equals(style, other.style)
				&& Objects.equals(vectorDataSetId, other.vectorDataSetId)
				&& Objects.equals(min, other.min)
				&& Objects.equals(max, other.max)
				&& Objects.equals(timeZone, other.timeZone)
				&& Objects.equals(strokeStyle, other.strokeStyle)
				&& Objects.equals(fillStyle, other.fillStyle)
				&& Objects.equals(symbol, other.symbol)
				&& Objects.equals(symbolSize, other.symbolSize)
				&& Objects.equals(showInLegend, other.showInLegend)
				&& Objects.equals(legendText, other.legendText)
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
