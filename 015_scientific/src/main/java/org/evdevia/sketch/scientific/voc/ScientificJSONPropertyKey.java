/*
 * Enumerates the JSON property keys for graph, dataset, metric, axis, caption and comment
 * settings. Each constant holds its exact key text, which getValue and toString both return. Code
 * therefore can use a constant wherever the key string is expected, including string
 * concatenation. The key text is not derived from the constant name, so name() must not stand in
 * for it.
 */
package org.evdevia.sketch.scientific.voc;

public enum ScientificJSONPropertyKey {
	// Graph
	AUTOSCALE("autoscale"),
	CAPTIONS("captions"),
	DATASETS("datasets"),
	DISTANCE("distance"),
	GRID("grid"),
	HIGHLIGHT_ZERO("highlightZero"),
	LEGEND_WIDTH("legendWidth"),
	LEGEND_FONT("legendFont"),
	LEGEND_COLUMNS("legendColumns"),
	LEGEND_FONT_SIZE("legendFontSize"),
	LEGEND_LINE_SKIP("legendLineSkip"),
	LEGEND_HEADER("legendHeader"),
	
	SHOW_LEGENDS("showLegends"),
	SHOW_MINMAX("showMinmax"),
	SHOW_MIN_MID_MAX_ANNOTATIONS("showMinMidMaxAnnotations"),
	DEFAULT_REMARK("defaultRemark"),
	MINMAX_PRECISION("minmaxPrecision"),
	ANNOTATION_FONT("annotationFont"),
	ANNOTATION_FONT_SIZE("annotationFontSize"),
	ANNOTATION_ALIGNMENT("annotationAlignment"),
	ANNOTATION_ANGLE("annotationAngle"),
	/**
	 * Key casing here does not follow the constant name: ANNOTATION_X_LABELSPACE maps to
	 * "annotationXlabelspace", with a lowercase l.
	 */
	ANNOTATION_X_LABELSPACE("annotationXlabelspace"),
	ANNOTATION_Y_LABELSPACE("annotationYlabelspace"),

	// DataSet
	GRAPH_STYLE("graphStyle"), DATA_MAPPING("dataMapping"), DATA_ORDER("dataOrder"),
	// CategoryDataSet
	DATE_STYLE("dateStyle"), HEADER_LINES("headerLines"), PREV_NEXT("prevNext"),
	// ScaleMetric, TimeMetric
	N_TICKS("nTicks"), TICK_DISTANCE("tickDistance"), TICK_DISTANCE_SECONDS("tickDistanceSeconds"),
	// Axis
	ALIGNED("aligned"), REGULAR_STROKE("regularStroke"), ROTATE_TEXT("rotate"), SIZE("size"),
	/**
	 * SUBTICK_LINESTYLE maps to "subtickLineStyle", and ROTATE_TEXT above maps to just "rotate".
	 * Always read the key through getValue or toString.
	 */
	SUBTICKS("subticks"), SUBTICK_LINESTYLE("subtickLineStyle"), TICK_SIZE("tickSize"),
	// Caption
	URL("url"),
	// CategoryGraph
	ABSCISSA("abscissa"), ORDINATES("ordinates"),
	// GeoGraph
	TARGET_ORDINATES("targetOrdinates"), ZERO_STROKE("zeroStroke"),
	// Comment
	BOX("box"), ARROW("arrow"), TEXT_BOX("textBox"), ANCHOR("anchor");

	/**
	 * The JSON key text, fixed per constant at declaration.
	 */
	private final String value;

	private ScientificJSONPropertyKey(final String value) {
		this.value = value;
	}

	/**
	 * Overridden so that string conversion yields the JSON key instead of the constant name; for
	 * example, "" + TICK_SIZE gives "tickSize".
	 */
	@Override
	public String toString() {
		return value;
	}

	public String getValue() {
		return value;
	}
}
