/*
 * Lists the XML elements of the scientific-shapes namespace, pairing each local name with an xsi
 * type name and the SAXTagHandler class that handles it. getXMLTagHandlerForName resolves a
 * handler from a local name by scanning the constants in declaration order. The IEnumTagName
 * methods expose the local name and type, plus a prefix and URI taken from
 * ScientificNamespaceDescription. An empty type string marks an element with no type name, and a
 * null class marks one with no handler of its own.
 */
package org.evdevia.sketch.scientific.voc;

import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.entities.xml.handlers.impl.BoxTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.PointTagHandler;
import org.evdevia.sketch.richtext.xml.handlers.RichtextTagHandler;
import org.evdevia.sketch.richtext.xml.handlers.SimpleTextTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.AxisTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.BorderMatrixTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.CaptionTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.CategoryAxisTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.CategoryDataSetTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.CategoryGraphTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.CategoryTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.CellListTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.CommentTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.DataSetDisplayRuleListTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.DataSetDisplayRuleTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.DataSetTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.DoubleListTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.GeoDataSetTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.GeoGraphTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.GraphTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.GridMetricTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.LegendTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.ScaleMetricTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.StaticTextCellTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.TableCellBorderTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.TableCellDisplayRuleListTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.TableCellDisplayRuleTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.TableTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.TickMetricTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.TimeKeyCellTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.UrlDataCellTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.UrlTextCellTagHandler;
import org.evdevia.sketch.scientific.xml.handlers.impl.VisualTimeRangeTagHandler;
import org.evdevia.sketch.shapes.xml.handlers.impl.ArrowTagHandler;
import org.evdevia.sketch.shapes.xml.handlers.impl.RectangleTagHandler;
import org.evdevia.sketch.shapes.xml.handlers.impl.TextTagHandler;
import org.evdevia.util.xml.SAXTagHandler;

public enum ScientificTagName implements IEnumTagName {
	/**
	 * ABSCISSA, AXIS and ORDINATE are distinct tags that share the axisType type and
	 * AxisTagHandler.
	 */
	ABSCISSA("abscissa", "axisType", AxisTagHandler.class),
	AXIS("axis", "axisType", AxisTagHandler.class),
	/**
	 * The empty type string is returned unchanged by getXSIType; it is not replaced with null.
	 */
	BORDERS("borders", "", BorderMatrixTagHandler.class),

	CAPTION("caption", "captionType", CaptionTagHandler.class),

	CATEGORY("category", "categoryType", CategoryTagHandler.class),
	CATEGORY_ABSCISSA("category-abscissa", "categoryAxisType", CategoryAxisTagHandler.class),
	CATEGORY_DATASET("category-dataset", "categoryDataSetType", CategoryDataSetTagHandler.class),
	CATEGORY_GRAPH("category-graph", "categoryGraphType", CategoryGraphTagHandler.class),

	CELLS("cells", "", CellListTagHandler.class),
	/**
	 * COLUMNS and ROWS both parse through DoubleListTagHandler.
	 */
	COLUMNS("columns", "", DoubleListTagHandler.class),

	DATASET("dataset", "dataSetType", DataSetTagHandler.class),
	DATASET_DISPLAY_RULE("dataset-display-rule", "dataSetDisplayRuleType", DataSetDisplayRuleTagHandler.class),

	/**
	 * Both this constant and TABLECELL_DISPLAY_RULE_LIST use the tag "display-rules". Because this
	 * one is declared first, getXMLTagHandlerForName("display-rules") returns
	 * DataSetDisplayRuleListTagHandler. The table-cell handler is reached only through
	 * getXMLTagHandler on its constant.
	 */
	DATASET_DISPLAY_RULE_LIST("display-rules", "dataSetDisplayRuleListType", DataSetDisplayRuleListTagHandler.class),

	GEO_DATASET("geo-dataset", "geoDataSetType", GeoDataSetTagHandler.class),
	GEO_GRAPH("geo-graph", "geoGraphType", GeoGraphTagHandler.class),
	GRID("grid", "gridType", GridMetricTagHandler.class),
	GRAPH("graph", "graphType", GraphTagHandler.class),

	/**
	 * With a null handler, looking up "height" returns null, the same result as an unknown tag
	 * name.
	 */
	HEIGHT("height", "", null),

	/**
	 * LABEL, LEGEND_HEADER and LEGEND_TEXT all use formattedTextType and the shared
	 * TextTagHandler.
	 */
	LABEL("label", "formattedTextType", TextTagHandler.class),
	LEGEND("legend", "", LegendTagHandler.class),
	LEGEND_HEADER("legend-header", "formattedTextType", TextTagHandler.class),
	LEGEND_POINT("legend-point", "pointType", PointTagHandler.class),
	LEGEND_TEXT("legend-text", "formattedTextType", TextTagHandler.class),

	COMMENT("comment", "commentType", CommentTagHandler.class),
	/**
	 * The comment's child elements use short tags (box, arrow, anchor, text-box) and reuse generic
	 * handlers from the shapes and entities packages.
	 */
	COMMENT_BOX("box", "rectangleType", RectangleTagHandler.class),
	COMMENT_ARROW("arrow", "arrowType", ArrowTagHandler.class),
	COMMENT_ANCHOR("anchor", "pointType", PointTagHandler.class),
	COMMENT_TEXT_BOX("text-box", "boxType", BoxTagHandler.class),

	ORDINATE("ordinate", "axisType", AxisTagHandler.class),

	RICHTEXT("rich-text", "bodyType", RichtextTagHandler.class),

	SCALE_METRIC("scale-metric", "", ScaleMetricTagHandler.class),
	/**
	 * The type name here is "String", not a schema-defined type like the other entries.
	 */
	SIMPLETEXT("simple-text", "String", SimpleTextTagHandler.class),
	STATIC_TABLECELL("static-text-cell", "staticTextCellType", StaticTextCellTagHandler.class),

	TABLE("table", "tableType", TableTagHandler.class),
	TABLECELL_DISPLAY_RULE("table-cell-display-rule", "tableCellDisplayRuleType", TableCellDisplayRuleTagHandler.class),
	TABLECELL_DISPLAY_RULE_LIST("display-rules", "tableCellDisplayRuleListType", TableCellDisplayRuleListTagHandler.class),
	TABLECELL_BORDER("border", "tableCellBorderType", TableCellBorderTagHandler.class),

	TICK_METRIC("tick-metric", "", TickMetricTagHandler.class),

	ROWS("rows", "", DoubleListTagHandler.class),
	ROW("row", "", null),
	URL("url", "", null),
	URL_TEXTCELL("url-text-cell", "UrlTableCellType", UrlTextCellTagHandler.class),
	URL_DATACELL("url-data-cell", "dataSequenceCellType", UrlDataCellTagHandler.class),
	TIMEKEY_DATACELL("time-key-cell", "timeKeyCellType", TimeKeyCellTagHandler.class),

	/**
	 * Two tag names share one type and handler, so the handler is chosen only by tag.
	 */
	DEFAULT_VISUAL_TIMERANGE("default-time-range", "visualTimeRangeType", VisualTimeRangeTagHandler.class),
	VISUAL_TIMERANGE("time-range", "visualTimeRangeType", VisualTimeRangeTagHandler.class),
	
	WIDTH("width", "", null);

	/**
	 * Local element name, used for lookup and returned by toString and getLocalName.
	 */
	private final String tag;
	private final String xsiType;
	/**
	 * May be null; see HEIGHT, ROW, URL and WIDTH.
	 */
	private final Class<? extends SAXTagHandler> xmlClazz;

	private ScientificTagName(String n, String type, Class<? extends SAXTagHandler> xmlTagHandlerClazz) {
		tag = n;
		xsiType = type;
		xmlClazz = xmlTagHandlerClazz;
	}

	/**
	 * Overridden so that string conversion gives the XML local name rather than the constant name.
	 */
	@Override
	public String toString() {
		return tag;
	}

	/**
	 * Returns null for constants declared without a handler, so callers must check before
	 * instantiating.
	 */
	public Class<? extends SAXTagHandler> getXMLTagHandler() {
		return xmlClazz;
	}

	/**
	 * Matching is exact and case-sensitive over all constants, and the first match wins. A null or
	 * unknown name, or a tag with a null handler, returns null.
	 */
	public static Class<? extends SAXTagHandler> getXMLTagHandlerForName(String tagName) {
		for (ScientificTagName t : ScientificTagName.values()) {
			if (t.tag.equals(tagName))
				return t.xmlClazz;
		}
		return null;
	}

	@Override
	public String getLocalName() {
		return tag;
	}


	@Override
	public String getXSIType() {
		return xsiType;
	}

	/**
	 * Every constant reports the same prefix and URI, taken from ScientificNamespaceDescription,
	 * so all of them belong to that one namespace.
	 */
	@Override
	public String getSchemaPrefix() {
		return ScientificNamespaceDescription.NS_PREFIX;
	}

	@Override
	public String getSchemaURI() {
		return ScientificNamespaceDescription.NS_URI;
	}
}
