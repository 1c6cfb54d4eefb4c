/*
 * Writes graphs, axes, grids, captions, data sets, tables, cell borders and the four cell kinds as
 * JSON objects, working as an extension of an EntitiesSerializer. Each visit method first has the
 * entities serializer start the shape (startEntity for borders), then writes its properties into
 * whatever getCurObject returns, through small put helpers that drop null strings and NaN numbers.
 * Nested parts go back through the entities serializer: single parts with
 * serializeShapeAsAttribute, lists by accepting each element and popping the object it built. Rich
 * texts pass through one reused RichtextSerializer and are parsed back into JSON so they nest as
 * objects, while some raw properties are copied unchanged from the overlay.
 */
package org.evdevia.sketch.gwt.scientific.serializers;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONNull;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;

import org.evdevia.sketch.gwt.entities.base.JsAbstrIdEntity;
import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.serializers.EntitiesSerializer;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.richtext.base.JsAbstrTextEntity;
import org.evdevia.sketch.gwt.richtext.serializers.RichtextSerializer;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrTableCell;
import org.evdevia.sketch.gwt.scientific.entities.JsAxis;
import org.evdevia.sketch.gwt.scientific.entities.JsCaption;
import org.evdevia.sketch.gwt.scientific.entities.JsCellBorder;
import org.evdevia.sketch.gwt.scientific.entities.JsDataSet;
import org.evdevia.sketch.gwt.scientific.entities.JsDataUrlCell;
import org.evdevia.sketch.gwt.scientific.entities.JsGraph;
import org.evdevia.sketch.gwt.scientific.entities.JsGridMetric;
import org.evdevia.sketch.gwt.scientific.entities.JsRichtextCell;
import org.evdevia.sketch.gwt.scientific.entities.JsRichtextUrlCell;
import org.evdevia.sketch.gwt.scientific.entities.JsTable;
import org.evdevia.sketch.gwt.scientific.entities.JsTimeKeyCell;
import org.evdevia.sketch.gwt.scientific.visitors.JsScientificShapesVisitor;

/**
 * Serializing visitor for graphs, tables and their parts, with the property names the server's
 * JSON handler reads. Styles and colours are written as ids, nested parts as objects, rich texts
 * in their JSON form; an unset (NaN) bound is left out. The values the server wrote and the client
 * does not use are written back as they came.
 */
public class ScientificShapeSerializer implements JsScientificShapesVisitor {
	/**
	 * The outer serializer that owns the objects being built; every write here goes into its
	 * current object, and nested shapes are handed back to it.
	 */
	private final EntitiesSerializer entitiesSerializer;
	/**
	 * One instance serves every rich text this serializer writes, which is why putText resets it
	 * before each use.
	 */
	private final RichtextSerializer richtextSerializer = new RichtextSerializer();

	/**
	 * Registers itself as the "scientificShapesVisitor" extension of the given serializer.
	 */
	public ScientificShapeSerializer(EntitiesSerializer entitiesSerializer) {
		this.entitiesSerializer = entitiesSerializer;
		// EXTENSION_KEY is the same key JsScientificShapesDispatcher registers the scientific
		// shape types under, so those shapes reach this instance through it.
		this.entitiesSerializer.setExtension(EXTENSION_KEY, this);
	}

	/**
	 * Returns the entities serializer, the visitor this extension belongs to.
	 */
	public JsExtensibleShapeVisitor getExtensibleVisitor() {
		return entitiesSerializer;
	}

	/**
	 * Looked up on every write instead of cached, because the current object changes as the
	 * entities serializer starts nested shapes and pops them again.
	 */
	protected JSONObject getCurObject() {
		return entitiesSerializer.getCurObject();
	}

	/**
	 * A null string leaves the key out entirely rather than writing JSON null.
	 */
	private void put(String key, String value) {
		if (value != null)
			getCurObject().put(key, new JSONString(value));
	}

	/**
	 * NaN marks an unset value and leaves the key out, so an unset min or max bound has no key at
	 * all; zero and every other number is written.
	 */
	private void put(String key, double value) {
		if (!Double.isNaN(value))
			getCurObject().put(key, new JSONNumber(value));
	}

	/**
	 * Booleans have no unset value, so false is written as well as true.
	 */
	private void put(String key, boolean value) {
		getCurObject().put(key, JSONBoolean.getInstance(value));
	}

	/**
	 * Styles and colours are referenced by their id string; a null entity leaves the key out, and
	 * so does a null id, since it goes through put(String, String).
	 */
	private void putId(String key, JsAbstrIdEntity entity) {
		if (entity != null)
			put(key, entity.getId());
	}

	private void putText(String key, JsAbstrTextEntity text) {
		if (text == null)
			return;
		// Without the reset, text from the previous call would still be in the serializer's
		// output.
		richtextSerializer.reset();
		text.accept(richtextSerializer);
		// The rich text serializer yields a string; parsing it strictly turns it into a JSONValue,
		// so the text nests as an object instead of a quoted string, and malformed output throws
		// here.
		getCurObject().put(key, JSONParser.parseStrict(richtextSerializer.getSerializedForm()));
	}

	/**
	 * Writes the properties as the shape holds them, if it holds them.
	 */
	private void copy(JavaScriptObject shape, String... keys) {
		// Wraps the overlay so its raw JavaScript properties can be read by name.
		final JSONObject o = new JSONObject(shape);
		for (String key : keys) {
			final JSONValue v = o.get(key);
			// get returns null only for an absent key; a property that holds JSON null comes back
			// as JSONNull and is copied too.
			if (v != null)
				getCurObject().put(key, v);
		}
	}

	/**
	 * A missing border is written as null.
	 */
	private JSONArray serializeArray(JsArray<? extends JsAbstrShape> array) {
		// The result keeps the input's length and order, so positions still line up, for example
		// [b0, null, b2] becomes [{...}, null, {...}].
		final JSONArray ret = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			if (array.get(i) == null) {
				ret.set(i, JSONNull.getInstance());
			} else {
				// accept must come before popCurObject, since the pop takes the object that this
				// accept just built; the element is accepted by the entities serializer, which can
				// route scientific types back here.
				array.get(i).accept(entitiesSerializer);
				ret.set(i, entitiesSerializer.popCurObject());
			}
		}
		return ret;
	}

	/**
	 * Writes the properties every cell kind shares; each cell visit calls it first and then adds
	 * its own content.
	 */
	private void startCell(JsAbstrTableCell cell) {
		entitiesSerializer.startShape(cell);
		put("colspan", cell.getColSpan());
		put("rowspan", cell.getRowSpan());
		put("alignment", cell.getAlignment());
		put("angle", cell.getAngle());
		put("font", cell.getFont());
		put("fontSize", cell.getFontSize());
		put("lineSkip", cell.getLineSkip());
		put("paddingTop", cell.getPaddingTop());
		put("paddingRight", cell.getPaddingRight());
		put("paddingBottom", cell.getPaddingBottom());
		put("paddingLeft", cell.getPaddingLeft());
		putId("backgroundColor", cell.getBackgroundColor());
		putId("color", cell.getTextColor());
		// Unlike the axis grid, a missing inner border leaves the key out instead of passing null
		// on.
		if (cell.getInnerBorder() != null)
			entitiesSerializer.serializeShapeAsAttribute("innerBorder", cell.getInnerBorder());
		// lineWrap and displayRules are not read through the overlay; they go back exactly as they
		// arrived.
		copy(cell, "lineWrap", "displayRules");
	}

	/**
	 * Writes an axis; "width" holds the tick line width and "font" and "fontSize" the scale font.
	 */
	@Override
	public void visitAxis(JsAxis axis) {
		entitiesSerializer.startShape(axis);
		put("min", axis.getMin());
		put("max", axis.getMax());
		put("subticks", axis.getSubticks());
		put("tickSize", axis.getTickSize());
		put("width", axis.getTickLineWidth());
		put("type", axis.getType());
		put("timezone", axis.getTimezone());
		put("font", axis.getScaleFont());
		put("fontSize", axis.getScaleFontSize());
		put("visible", axis.getVisibility());
		put("rotate", axis.getRotateText());
		put("dateStyle", axis.getDateStyle());
		copy(axis, "nTicks", "autoscaleMode", "maxMargin", "tickDistance", "tickDistanceSeconds", "aligned", "outerTicks");
		// a grid not shown and without lines is none
		final JsGridMetric grid = axis.getGridMetric();
		// getGridMetric is dereferenced without a check, so every axis written here needs a grid
		// metric; for example show=false with no regular stroke writes null, while show=false with
		// a thin regular stroke writes the grid.
		entitiesSerializer.serializeShapeAsAttribute("grid", grid.isShow() || grid.getRegularStroke() != null ? grid : null);
	}

	/**
	 * Writes a caption; its position goes under "alignment" and its label as a nested rich text
	 * object under "text".
	 */
	@Override
	public void visitCaption(JsCaption caption) {
		entitiesSerializer.startShape(caption);
		put("font", caption.getFont());
		put("fontSize", caption.getFontSize());
		put("lineSkip", caption.getLineSkip());
		put("alignment", caption.getPosition());
		put("distance", caption.getDistance());
		putText("text", caption.getLabel());
	}

	/**
	 * Writes a data set; an unset NaN min or max is left out, and this is how a data set without
	 * bounds reads back unchanged on the server.
	 */
	@Override
	public void visitDataSet(JsDataSet dataset) {
		entitiesSerializer.startShape(dataset);
		put("dataUrl", dataset.getDataUrl());
		put("label", dataset.getLabel());
		put("graphStyle", dataset.getGraphStyle());
		put("dataMapping", dataset.getDataMapping());
		put("prevNext", dataset.getPrevNext());
		put("min", dataset.getMin());
		put("max", dataset.getMax());
		put("timezone", dataset.getTimezone());
		// The target ordinates array is wrapped as it is, only when present; otherwise the key is
		// absent.
		if (dataset.getTargetOrdinates() != null)
			getCurObject().put("targetOrdinates", new JSONArray(dataset.getTargetOrdinates()));
		putId("lineStyle", dataset.getLineStyle());
		putId("fillStyle", dataset.getFillStyle());
		put("symbol", dataset.getSymbol());
		put("showMinmax", dataset.isShowMinmax());
		put("annotationFont", dataset.getAnnotationFont());
		put("annotationAlignment", dataset.getAnnotationAlignment());
		copy(dataset, "symbolSize", "minmaxPrecision", "annotationAngle", "annotationFontSize", "annotationXlabelspace",
				"annotationYlabelspace", "showInLegend", "showMinMidMaxAnnotations", "defaultRemark", "displayRules");
	}

	/**
	 * Writes a graph; the legend point goes under "p3", the abscissa as one nested object, and
	 * ordinates, captions and data sets as arrays of nested objects in their stored order.
	 */
	@Override
	public void visitGraph(JsGraph graph) {
		entitiesSerializer.startShape(graph);
		entitiesSerializer.serializePointAsAttribute("p1", graph.getP1());
		entitiesSerializer.serializePointAsAttribute("p2", graph.getP2());
		entitiesSerializer.serializePointAsAttribute("p3", graph.getLegendPoint());
		put("showLegends", graph.isShowLegends());
		put("legendWidth", graph.getLegendWidth());
		put("legendHeader", graph.getLegendHeader());
		put("legendFont", graph.getLegendFont());
		put("legendFontSize", graph.getLegendFontSize());
		put("legendLineSkip", graph.getLegendLineSkip());
		copy(graph, "legendColumns");
		entitiesSerializer.serializeShapeAsAttribute("abscissa", graph.getAbscissa());
		getCurObject().put("ordinates", serializeArray(graph.getOrdinates()));
		getCurObject().put("captions", serializeArray(graph.getCaptions()));
		getCurObject().put("datasets", serializeArray(graph.getDataSets()));
	}

	/**
	 * Writes a grid metric; both flags are always written, and each stroke only when it is set.
	 */
	@Override
	public void visitGridMetric(JsGridMetric gridMetric) {
		entitiesSerializer.startShape(gridMetric);
		put("show", gridMetric.isShow());
		put("highlightZero", gridMetric.isHighlightZero());
		putId("regularStroke", gridMetric.getRegularStroke());
		putId("zeroStroke", gridMetric.getZeroStroke());
		putId("subtickLineStyle", gridMetric.getSubtickLineStyle());
	}

	/**
	 * Writes a table; colWidths and rowHeights are wrapped without a null check, so both arrays
	 * must be set.
	 */
	@Override
	public void visitTable(JsTable table) {
		entitiesSerializer.startShape(table);
		entitiesSerializer.serializePointAsAttribute("p1", table.getP1());
		entitiesSerializer.serializePointAsAttribute("p2", table.getP2());
		put("foldoutDirection", table.getFoldoutDirection());
		put("dataOrder", table.getDataOrder());
		put("headerLines", table.getHeaderLines());
		getCurObject().put("colWidths", new JSONArray(table.getColWidths()));
		getCurObject().put("rowHeights", new JSONArray(table.getRowHeights()));
		final JSONArray borders = new JSONArray();
		// cellBorders is an array of arrays, and each inner one goes through serializeArray so
		// that a missing border stays null at its position.
		for (int i = 0; i < table.getCellBorders().length(); i++)
			borders.set(i, serializeArray(table.getCellBorders().get(i)));
		getCurObject().put("cellBorders", borders);
		getCurObject().put("cells", serializeArray(table.getCells()));
	}

	/**
	 * Borders need no id.
	 */
	@Override
	public void visitCellBorder(JsCellBorder cellBorder) {
		// startEntity instead of startShape; the id is written here through put, so a border
		// without an id has no id key.
		entitiesSerializer.startEntity(cellBorder);
		put("id", cellBorder.getId());
		put("orientation", cellBorder.getOrientation());
		putId("stroke", cellBorder.getStroke());
	}

	/**
	 * Content is a rich text and nests as an object.
	 */
	@Override
	public void visitRichtextCell(JsRichtextCell cell) {
		startCell(cell);
		putText("content", cell.getContent());
	}

	/**
	 * Content is a URL string and is written as plain text.
	 */
	@Override
	public void visitRichtextUrlCell(JsRichtextUrlCell cell) {
		startCell(cell);
		put("content", cell.getContent());
	}

	/**
	 * Adds the data URL's bounds, timezone and disposition to the shared cell properties; NaN
	 * bounds are left out.
	 */
	@Override
	public void visitDataUrlCell(JsDataUrlCell cell) {
		startCell(cell);
		put("content", cell.getContent());
		put("min", cell.getMin());
		put("max", cell.getMax());
		put("timezone", cell.getTimezone());
		put("disposition", cell.getDisposition());
	}

	/**
	 * Adds the time key's precision to its content.
	 */
	@Override
	public void visitTimeKeyCell(JsTimeKeyCell cell) {
		startCell(cell);
		put("content", cell.getContent());
		put("precision", cell.getPrecision());
	}
}
