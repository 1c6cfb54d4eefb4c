/*
 * Maps each JSON property to the key string that the adapters write and read. The key strings are
 * all distinct, so a key found in a document belongs to exactly one constant. The constants come
 * in groups: general properties, palettes and styles, containers and geometry, constraints, shape
 * details, and table cells.
 */
package org.evdevia.sketch.entities.voc;

/**
 * Keys of the (old-style) JSON format shared with the browser client; toString gives the key, e.g.
 * TRANSFORMATION_MATRIX yields "transMatrix". New-style JSON replaces some of them by literals in
 * the adapters.
 */
public enum JSONPropertyKey {
	/**
	 * The constant's name and its key differ: CLASS writes "shapeType".
	 */
	CLASS("shapeType"),
	ID("id"),
	LABEL("label"),
	LOCALE("locale"),
	TIMEZONE("timezone"),
	WIDTH("width"),
	HEIGHT("height"),
	VISIBLE("visible"),
	SIZE("size"),
	TYPE("type"),
	CONTENT("content"),
	TEXT("text"),

	COLOR_PALETTE("colors"),
	FILL_PALETTE("fills"),
	STROKE_PALETTE("strokes"),
	PALETTE_CONTENT("palette"),
	DEFAULT_ID("defaultId"),
	COLOR("color"),
	/**
	 * Colour channels use one-letter keys, e.g. {"r": 255, "g": 0, "b": 0, "a": ...}.
	 */
	RED_VALUE("r"),
	GREEN_VALUE("g"),
	BLUE_VALUE("b"),
	ALPHA("a"),
	FILL_ALGORITHM("algorithm"),
	THICKNESS("thickness"),
	JOIN_STYLE("joinStyle"),
	CAP_STYLE("capStyle"),
	DASH_STYLE("dashStyle"),
	DASH_LENGTH("dashLength"),
	MITER_LIMIT("miterLimit"),
	FILL_STYLE("fillStyle"),
	STROKE_STYLE("strokeStyle"),
	BACKGROUND_COLOR("backgroundColor"),

	LAYERS("layers"),
	LAYER_IDS("layerIds"),
	PAGES("pages"),
	SHAPELIST("shapes"),
	/**
	 * Matrix entries and the clip box use short keys such as "mxx" and "clipBox".
	 */
	TRANSFORMATION_MATRIX("transMatrix"),
	DX("dx"),
	DY("dy"),
	MXX("mxx"),
	MXY("mxy"),
	MYX("myx"),
	MYY("myy"),
	CLIPBOX("clipBox"),
	X_VALUE("x"),
	Y_VALUE("y"),
	X1("x1"),
	Y1("y1"),
	X2("x2"),
	Y2("y2"),

	CONSTRAINTS("constraints"),
	CONSTRAINT("constraint"),
	CONSTRAINT_REFS("constraintRefs"),
	OFFSET("offset"),
	ROLE("role"),
	X_OFFSET("xOffset"),
	Y_OFFSET("yOffset"),
	MIN("min"),
	MAX("max"),
	PRECISION("precision"),
	LIVE_DATA("liveData"),
	SHAPE_IDS("shapeIds"),
	REF_POINTS("refPoints"),

	POINT1("p1"),
	POINT2("p2"),
	POINT3("p3"),
	POINTS("points"),
	POINT_STYLE("pointStyle"),
	SYMBOL_SIZE("symbolSize"),
	FONT("font"),
	FONT_SIZE("fontSize"),
	LINE_SKIP("lineSkip"),
	ALIGNMENT("alignment"),
	ANGLE("angle"),
	MIME("mimeType"),
	IMAGE_URL("imageUrl"),
	KEEP_ASPECT_RATIO("keepAspect"),

	/**
	 * Table-cell keys: spans, the inner border and the four paddings.
	 */
	COLSPAN("colspan"),
	ROWSPAN("rowspan"),
	INNER_BORDER("innerBorder"),
	PADDING_TOP("paddingTop"),
	PADDING_BOTTOM("paddingBottom"),
	PADDING_LEFT("paddingLeft"),
	PADDING_RIGHT("paddingRight");

	/**
	 * Only the forward mapping exists; finding a constant from a key means comparing against
	 * toString().
	 */
	private final String key;

	JSONPropertyKey(String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return key;
	}
}
