/*
 * Serialises scientific shapes (axes, graphs, data sets, tables and cells, category and geo
 * graphs, comments) to XML by implementing ScientificShapeVisitor over one shared
 * EntitiesXmlWriter. The shared writer holds the StAX stream, the current namespace and a pending
 * tag name, and this class and the base shape writer both change that state. That is why most
 * helpers reset the namespace to DEFAULT_NAMESPACE before and after handing work to the base
 * writer. Container visits call the visit methods of their children directly, and table cells are
 * dispatched through accept. Attributes must all be written right after an element opens, before
 * constraintRefs or any child.
 */
package org.evdevia.sketch.scientific.xml;

import java.util.List;

import javax.xml.stream.XMLStreamWriter;

import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.evdevia.sketch.entities.base.AbstrPaletteElement;
import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.voc.IEntityNamespaceDescription;
import org.evdevia.sketch.entities.xml.serializers.EntitiesXmlWriter;
import org.evdevia.sketch.entities.xml.serializers.ShapeXmlWriter;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.richtext.entities.TextBody;
import org.evdevia.sketch.richtext.xml.RichtextXmlWriter;
import org.evdevia.sketch.scientific.base.AbstrTableCell;
import org.evdevia.sketch.scientific.entities.Axis;
import org.evdevia.sketch.scientific.entities.Caption;
import org.evdevia.sketch.scientific.entities.Category;
import org.evdevia.sketch.scientific.entities.CategoryAxis;
import org.evdevia.sketch.scientific.entities.CategoryDataSet;
import org.evdevia.sketch.scientific.entities.CategoryGraph;
import org.evdevia.sketch.scientific.entities.Comment;
import org.evdevia.sketch.scientific.entities.DataSet;
import org.evdevia.sketch.scientific.entities.DataSetDisplayRule;
import org.evdevia.sketch.scientific.entities.DataUrlTableCell;
import org.evdevia.sketch.scientific.entities.GeoDataSet;
import org.evdevia.sketch.scientific.entities.GeoGraph;
import org.evdevia.sketch.scientific.entities.Graph;
import org.evdevia.sketch.scientific.entities.GridMetric;
import org.evdevia.sketch.scientific.entities.RichtextTableCell;
import org.evdevia.sketch.scientific.entities.RichtextUrlTableCell;
import org.evdevia.sketch.scientific.entities.Table;
import org.evdevia.sketch.scientific.entities.TableCellBorder;
import org.evdevia.sketch.scientific.entities.TableCellDisplayRule;
import org.evdevia.sketch.scientific.entities.TimeKeyTableCell;
import org.evdevia.sketch.scientific.entities.VisualTimeRange;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.scientific.voc.ScientificNamespaceDescription;
import org.evdevia.sketch.scientific.voc.ScientificTagName;

/**
 * Writes scientific shapes as XML through a shared EntitiesXmlWriter, as the tag handlers of
 * xml.handlers read them: each visit opens the element, writes the attributes, the constraint
 * references, then the children, and closes the element. Null values are left out. Parts that are
 * shapes of the shapes module (comment box and arrow, map image, legend texts) go through the base
 * visitor under the tag name of their role.
 */
public class ScientificShapeXmlWriter implements ScientificShapeVisitor {

	/**
	 * Set as the current namespace before each scientific element, because calls into the base
	 * writer can leave a different namespace current.
	 */
	public static final IEntityNamespaceDescription DEFAULT_NAMESPACE = new ScientificNamespaceDescription();

	/**
	 * Shared with the base shape writer: both write to its stream and change its current namespace
	 * and pending tag name.
	 */
	private final EntitiesXmlWriter entitiesXmlWriter;

	public ScientificShapeXmlWriter(EntitiesXmlWriter entitiesXmlWriter) {
		this.entitiesXmlWriter = entitiesXmlWriter;
		// Constructing an instance hooks it into the shape writer as its scientific extension.
		this.entitiesXmlWriter.getShapeWriter().setExtension(ScientificShapeVisitor.class, this);
	}

	@Override
	public ShapeXmlWriter getShapeVisitor() {
		// The shape writer returned here is the one this instance registered itself with in the
		// constructor.
		return entitiesXmlWriter.getShapeWriter();
	}

	protected XMLStreamWriter getWriter() {
		return entitiesXmlWriter.getWriter();
	}

	/**
	 * Writes one attribute, or nothing when the value is null. Palette elements such as colors,
	 * strokes and fills are written as their id, and anything else as its toString; for example
	 * Boolean true becomes "true" and the Integer 3 becomes "3".
	 */
	private void attribute(String name, Object value) throws Exception {
		// The palette check comes before the null check, so a palette element is written as its
		// id.
		if (value instanceof AbstrPaletteElement)
			value = ((AbstrPaletteElement) value).getId();
		if (value != null)
			getWriter().writeAttribute(name, value.toString());
	}

	/**
	 * Opens the shape element in the scientific namespace (or under a pending role tag name).
	 */
	private void startShape(AbstrShape shape) throws Exception {
		// The namespace is set first so the base writer opens the element in the scientific
		// namespace.
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
		getShapeVisitor().startAbstrShape(shape);
	}

	/**
	 * Writes the constraint references, which come before all child elements, and returns to the
	 * scientific namespace for the children.
	 */
	private void constraintRefs(AbstrShape shape) throws Exception {
		getShapeVisitor().helpAbstrShape(shape);
		// The base writer's constraint output can leave another namespace current, so the
		// scientific one is set again before the children.
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
	}

	private void end(AbstrShape shape) throws Exception {
		// Closes the element opened by startShape or startAbstrSerializableEntity.
		entitiesXmlWriter.endAbstrSerializableEntity(shape);
	}

	private void point(Point p, ScientificTagName tagName) throws Exception {
		// A null point writes nothing.
		if (p == null)
			return;
		// Without a tag name the point takes the base writer's default tag; with one it is written
		// under that role tag, such as LEGEND_POINT.
		if (tagName == null)
			entitiesXmlWriter.serializePoint(p);
		else
			entitiesXmlWriter.serializePoint(p, tagName);
	}

	/**
	 * A simple text as simple-text, any other text as rich-text holding the content of its body.
	 */
	private void text(ITextEntity text) throws Exception {
		// A null text writes no element at all.
		if (text == null)
			return;
		entitiesXmlWriter.startElement(text instanceof SimpleText ? ScientificTagName.SIMPLETEXT : ScientificTagName.RICHTEXT);
		// A rich text writer is created on the same stream for each call, so the text children
		// land inside the element just opened.
		final RichtextXmlWriter richtextWriter = new RichtextXmlWriter(getWriter(), "txt");
		// A TextBody is unwrapped: only its children are written inside the rich-text element,
		// with no element for the body itself.
		if (text instanceof TextBody) {
			for (ITextEntity e : ((TextBody) text).getContent())
				e.accept(richtextWriter);
		} else
			text.accept(richtextWriter);
		// Closes the simple-text or rich-text element opened above.
		getWriter().writeEndElement();
	}

	/**
	 * A shape of another module, written by the base visitor under the given tag name.
	 */
	private void foreignShape(AbstrShape shape, ScientificTagName tagName) throws Exception {
		if (shape == null)
			return;
		// The namespace is set so a role tag, or the shape's own tag, is opened in the scientific
		// namespace.
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
		// The pending tag name is consumed by the next element the base visitor opens, which
		// renames the shape to its role.
		if (tagName != null)
			entitiesXmlWriter.setNextTagName(tagName);
		shape.accept(getShapeVisitor());
		// The base visitor may leave its own namespace current, so the scientific one is set again
		// for the elements that follow.
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
	}

	private void displayRules(List<AbstrDisplayRule> rules) throws Exception {
		// A null or empty list writes no list element.
		if (rules == null || rules.isEmpty())
			return;
		// The same list tag is used whether the rules belong to a data set or to a table cell.
		entitiesXmlWriter.startElement(ScientificTagName.DATASET_DISPLAY_RULE_LIST);
		for (AbstrDisplayRule rule : rules) {
			// Any rule that is not a DataSetDisplayRule is cast to TableCellDisplayRule; a rule of
			// any other type fails that cast.
			if (rule instanceof DataSetDisplayRule)
				visit((DataSetDisplayRule) rule);
			else
				visit((TableCellDisplayRule) rule);
		}
		getWriter().writeEndElement();
	}

	private void doubleList(ScientificTagName listTag, ScientificTagName valueTag, List<Double> values) throws Exception {
		// A null or empty list writes no list element.
		if (values == null || values.isEmpty())
			return;
		entitiesXmlWriter.startElement(listTag);
		for (Double v : values) {
			entitiesXmlWriter.startElement(valueTag);
			// Each value is written as the text of its own element via String.valueOf; for example
			// 12.5 is written as "12.5" and 3.0 as "3.0".
			getWriter().writeCharacters(String.valueOf(v));
			getWriter().writeEndElement();
		}
		getWriter().writeEndElement();
	}

	@Override
	public void visit(Axis axis) throws Exception {
		// Every attribute must follow startShape directly, because the stream accepts attributes
		// only before an element gets any content.
		startShape(axis);
		attribute("min", axis.getMin());
		attribute("max", axis.getMax());
		attribute("max-margin", axis.getMaxMargin());
		attribute("visibility", axis.getVisibility());
		attribute("date-style", axis.getDateStyle());
		attribute("autoscale-mode", axis.getAutoscaleMode());
		attribute("rotate-text", axis.isRotateText());
		// The constraint references come after the attributes and before the metric children.
		constraintRefs(axis);

		// The tick metric is an empty element that carries only attributes and is closed right
		// away, as is the scale metric after it.
		entitiesXmlWriter.startElement(ScientificTagName.TICK_METRIC);
		attribute("number", axis.getnTicks());
		attribute("distance", axis.getTickDistance());
		attribute("distance-seconds", axis.getTickDistanceSeconds());
		attribute("aligned", axis.isAligned());
		attribute("subticks", axis.isSubticks());
		attribute("size", axis.getTickSize());
		attribute("line-width", axis.getTickLineWidth());
		attribute("outer-ticks", axis.getOuterTicks());
		getWriter().writeEndElement();

		entitiesXmlWriter.startElement(ScientificTagName.SCALE_METRIC);
		attribute("font", axis.getScaleFont());
		attribute("size", axis.getScaleFontSize());
		attribute("type", axis.getType());
		// A time zone is written by its ID, and a null zone writes no attribute.
		attribute("timezone", axis.getTimeZone() == null ? null : axis.getTimeZone().getID());
		getWriter().writeEndElement();

		// The grid metric, when present, becomes a nested child element written by
		// visit(GridMetric).
		if (axis.getGridMetric() != null)
			visit(axis.getGridMetric());
		end(axis);
	}

	@Override
	public void visit(GridMetric gridMetric) throws Exception {
		startShape(gridMetric);
		attribute("show", gridMetric.isShow());
		attribute("highlight-zero", gridMetric.isHighlightZero());
		attribute("zero-line", gridMetric.getZeroLine());
		attribute("regular-line", gridMetric.getRegularLine());
		attribute("subtick-line-style", gridMetric.getSubtickLineStyle());
		constraintRefs(gridMetric);
		end(gridMetric);
	}

	@Override
	public void visit(Caption caption) throws Exception {
		startShape(caption);
		attribute("font", caption.getFont());
		attribute("font-size", caption.getFontSize());
		attribute("distance", caption.getDistance());
		attribute("position", caption.getPosition());
		attribute("line-skip", caption.getLineSkip());
		constraintRefs(caption);
		text(caption.getLabel());
		end(caption);
	}

	@Override
	public void visit(Graph graph) throws Exception {
		// Graph has no own attributes, so the constraint references follow the start element
		// immediately.
		startShape(graph);
		constraintRefs(graph);
		point(graph.getP1(), null);
		point(graph.getP2(), null);
		if (graph.getAbscissa() != null)
			visit(graph.getAbscissa());
		for (Axis ordinate : graph.getOrdinates())
			visit(ordinate);

		// The legend element is always written, even when the legend is not visible.
		entitiesXmlWriter.startElement(ScientificTagName.LEGEND);
		attribute("visible", graph.isShowLegends());
		attribute("width", graph.getLegendWidth());
		attribute("font-size", graph.getLegendFontSize());
		attribute("line-skip", graph.getLegendLineSkip());
		attribute("header", graph.getLegendHeader());
		attribute("font", graph.getLegendFont());
		attribute("columns", graph.getLegendColumns());
		// The legend's point is written after the legend attributes, as a child of the legend
		// element.
		point(graph.getLegendP1(), null);
		getWriter().writeEndElement();

		// Captions and data sets follow the legend, each as a nested element.
		for (Caption caption : graph.getCaptions())
			visit(caption);
		for (DataSet dataSet : graph.getDataSets())
			visit(dataSet);
		end(graph);
	}

	@Override
	public void visit(DataSet dataSet) throws Exception {
		startShape(dataSet);
		attribute("url", dataSet.getDataUrl());
		attribute("label", dataSet.getLabel());
		attribute("graph-style", dataSet.getGraphStyle());
		attribute("prev-next", dataSet.getPrevNext());
		attribute("data-mapping", dataSet.getDataMapping());
		attribute("point-symbol", dataSet.getSymbol());
		attribute("stroke-style", dataSet.getLineStyle());
		attribute("fill-style", dataSet.getFillStyle());
		attribute("show-minmax", dataSet.isShowMinMax());
		attribute("show-min-mid-max-annotations", dataSet.isShowMinMidMaxAnnotations());
		attribute("default-remark", dataSet.getDefaultRemark());
		attribute("show-in-legend", dataSet.isShowInLegend());
		attribute("minmax-precision", dataSet.getMinmaxPrecision());
		attribute("annotation-font", dataSet.getAnnotationFont());
		attribute("annotation-alignment", dataSet.getAnnotationAlignment());
		attribute("annotation-angle", dataSet.getAnnotationAngle());
		attribute("annotation-font-size", dataSet.getAnnotationFontSize());
		attribute("annotation-x-labelspace", dataSet.getAnnotationXlabelspace());
		attribute("annotation-y-labelspace", dataSet.getAnnotationYlabelspace());
		attribute("symbol-size", dataSet.getSymbolSize());
		attribute("min", dataSet.getMin());
		attribute("max", dataSet.getMax());
		attribute("timezone", dataSet.getTimeZone() == null ? null : dataSet.getTimeZone().getID());
		// The target ordinates are joined with commas, so the list 0, 2 becomes "0,2". An empty
		// list still writes the attribute, with an empty value.
		if (dataSet.getTargetOrdinates() != null) {
			final StringBuilder sb = new StringBuilder();
			for (int i : dataSet.getTargetOrdinates())
				sb.append(sb.length() > 0 ? "," : "").append(i);
			attribute("target-ordinates", sb);
		}
		// The constraint references come after all attributes; the display rule list is the only
		// child element written after them.
		constraintRefs(dataSet);
		displayRules(dataSet.getDisplayRules());
		end(dataSet);
	}

	@Override
	public void visit(DataSetDisplayRule dataSetDisplayRule) throws Exception {
		// Display rules are not shapes: they are opened by startAbstrDisplayRule and have no
		// constraint references.
		entitiesXmlWriter.startAbstrDisplayRule(dataSetDisplayRule);
		attribute("fill-style", dataSetDisplayRule.getFillStyle());
		attribute("symbol", dataSetDisplayRule.getSymbol());
		attribute("symbol-size", dataSetDisplayRule.getSymbolSize());
		attribute("stroke-style", dataSetDisplayRule.getStrokeStyle());
		// Rules are written only from displayRules, so each one is closed inside the list element.
		entitiesXmlWriter.endAbstrSerializableEntity(dataSetDisplayRule);
	}

	@Override
	public void visit(TableCellDisplayRule tableCellDisplayRule) throws Exception {
		entitiesXmlWriter.startAbstrDisplayRule(tableCellDisplayRule);
		attribute("background-color", tableCellDisplayRule.getBackgroundColor());
		attribute("font", tableCellDisplayRule.getFont());
		attribute("font-size", tableCellDisplayRule.getFontSize());
		attribute("text-color", tableCellDisplayRule.getTextColor());
		entitiesXmlWriter.endAbstrSerializableEntity(tableCellDisplayRule);
	}

	@Override
	public void visit(Table table) throws Exception {
		// The direction, data order and header lines are written as attributes, then come the
		// constraint references and the corner points.
		startShape(table);
		attribute("direction", table.getDirection());
		attribute("data-order", table.getDataOrder());
		attribute("header-lines", table.getHeaderLines());
		constraintRefs(table);
		point(table.getP1(), null);
		point(table.getP2(), null);
		// The column widths and row heights become lists of value elements, which are skipped when
		// empty.
		doubleList(ScientificTagName.COLUMNS, ScientificTagName.WIDTH, table.getColumnWidths());
		doubleList(ScientificTagName.ROWS, ScientificTagName.HEIGHT, table.getRowHeights());
		// The border matrix becomes one row element per border row. A row with no borders still
		// produces an empty row element.
		if (!table.getCellBorders().isEmpty()) {
			entitiesXmlWriter.startElement(ScientificTagName.BORDERS);
			for (List<TableCellBorder> row : table.getCellBorders()) {
				entitiesXmlWriter.startElement(ScientificTagName.ROW);
				for (TableCellBorder border : row) {
					// Null slots are skipped, so unlike the JSON form a row carries no placeholder
					// for a missing border.
					if (border != null)
						visit(border);
				}
				getWriter().writeEndElement();
			}
			getWriter().writeEndElement();
		}
		// The cells element is always written, even with no cells. Each cell dispatches through
		// accept to the visit method for its concrete class.
		entitiesXmlWriter.startElement(ScientificTagName.CELLS);
		for (AbstrTableCell<?> cell : table.getCells())
			cell.accept(this);
		getWriter().writeEndElement();
		end(table);
	}

	/**
	 * Borders carry no id.
	 */
	@Override
	public void visit(TableCellBorder tableCellBorder) throws Exception {
		// Borders are written inside row elements and after the constraint references of a cell,
		// where another namespace may be current, so the scientific one is set first.
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
		// Borders are opened as plain serializable entities rather than through startShape.
		entitiesXmlWriter.startAbstrSerializableEntity(tableCellBorder);
		attribute("orientation", tableCellBorder.getOrientation());
		attribute("stroke-style", tableCellBorder.getStroke());
		end(tableCellBorder);
	}

	/**
	 * Opens a cell and writes the attributes common to every cell kind. The caller adds its own
	 * attributes next and then calls constraintRefs.
	 */
	private void startCell(AbstrTableCell<?> cell) throws Exception {
		startShape(cell);
		attribute("colspan", cell.getColspan());
		attribute("rowspan", cell.getRowspan());
		attribute("alignment", cell.getAlignment());
		attribute("angle", cell.getAngle());
		attribute("font", cell.getFont());
		attribute("font-size", cell.getFontSize());
		attribute("line-skip", cell.getLineSkip());
		attribute("line-wrap", cell.getLineWrap());
		attribute("padding-left", cell.getPaddingLeft());
		attribute("padding-right", cell.getPaddingRight());
		attribute("padding-top", cell.getPaddingTop());
		attribute("padding-bottom", cell.getPaddingBottom());
		attribute("background-color", cell.getBackgroundColor());
		attribute("text-color", cell.getTextColor());
	}

	@Override
	public void visit(RichtextTableCell richTextCellRef) throws Exception {
		startCell(richTextCellRef);
		// A rich text cell has no attributes beyond the common ones; its content becomes a
		// simple-text or rich-text child.
		constraintRefs(richTextCellRef);
		text(richTextCellRef.getContent());
		end(richTextCellRef);
	}

	@Override
	public void visit(RichtextUrlTableCell dataUrlTableCell) throws Exception {
		startCell(dataUrlTableCell);
		// The URL held as content is written as an attribute, so it has to come before
		// constraintRefs.
		attribute("url", dataUrlTableCell.getContent());
		constraintRefs(dataUrlTableCell);
		displayRules(dataUrlTableCell.getDisplayRules());
		end(dataUrlTableCell);
	}

	@Override
	public void visit(DataUrlTableCell dataUrlTableCell) throws Exception {
		startCell(dataUrlTableCell);
		attribute("url", dataUrlTableCell.getContent());
		attribute("min", dataUrlTableCell.getMin());
		attribute("max", dataUrlTableCell.getMax());
		attribute("timezone", dataUrlTableCell.getTimeZone() == null ? null : dataUrlTableCell.getTimeZone().getID());
		attribute("disposition", dataUrlTableCell.getDisposition());
		// The inner border and the display rules are written as child elements after the
		// constraint references.
		constraintRefs(dataUrlTableCell);
		if (dataUrlTableCell.getInnerBorder() != null)
			visit(dataUrlTableCell.getInnerBorder());
		displayRules(dataUrlTableCell.getDisplayRules());
		end(dataUrlTableCell);
	}

	@Override
	public void visit(TimeKeyTableCell timeKeyTableCell) throws Exception {
		startCell(timeKeyTableCell);
		// For a time key cell the content is a time zone, written by its ID.
		attribute("timezone", timeKeyTableCell.getContent() == null ? null : timeKeyTableCell.getContent().getID());
		attribute("precision", timeKeyTableCell.getPrecision());
		constraintRefs(timeKeyTableCell);
		if (timeKeyTableCell.getInnerBorder() != null)
			visit(timeKeyTableCell.getInnerBorder());
		end(timeKeyTableCell);
	}

	@Override
	public void visit(CategoryGraph categoryGraph) throws Exception {
		startShape(categoryGraph);
		attribute("show-legend", categoryGraph.getShowLegend());
		attribute("legend-omit-dataset", categoryGraph.getLegendOmitDataSet());
		attribute("legend-short-time-ranges", categoryGraph.getLegendShortTimeRanges());
		attribute("output-average-values", categoryGraph.getOutputAverageValues());
		constraintRefs(categoryGraph);
		point(categoryGraph.getP1(), null);
		point(categoryGraph.getP2(), null);
		// Both legend points share the LEGEND_POINT tag, so they are told apart by their order.
		point(categoryGraph.getLegendP1(), ScientificTagName.LEGEND_POINT);
		point(categoryGraph.getLegendP2(), ScientificTagName.LEGEND_POINT);
		// The legend header goes through the base visitor under the LEGEND_HEADER role tag.
		foreignShape(categoryGraph.getLegendHeader(), ScientificTagName.LEGEND_HEADER);
		// Each list is null-checked and skipped when absent.
		if (categoryGraph.getCaptions() != null) {
			for (Caption caption : categoryGraph.getCaptions())
				visit(caption);
		}
		if (categoryGraph.getCategories() != null) {
			for (Category category : categoryGraph.getCategories())
				visit(category);
		}
		if (categoryGraph.getDataSets() != null) {
			for (CategoryDataSet dataSet : categoryGraph.getDataSets())
				visit(dataSet);
		}
		// The abscissa is written by visit(CategoryAxis), which sets its own role tag.
		if (categoryGraph.getAbscissa() != null)
			visit(categoryGraph.getAbscissa());
		if (categoryGraph.getOrdinates() != null) {
			for (Axis ordinate : categoryGraph.getOrdinates()) {
				// The role tag is set before every ordinate, because each pending tag name serves
				// only one element.
				entitiesXmlWriter.setNextTagName(ScientificTagName.ORDINATE);
				visit(ordinate);
			}
		}
		end(categoryGraph);
	}

	@Override
	public void visit(Category category) throws Exception {
		startShape(category);
		attribute("key", category.getKey());
		text(category.getLabel());
		end(category);
	}

	@Override
	public void visit(CategoryAxis categoryAxis) throws Exception {
		// The namespace and tag are set here, so every category axis is written as
		// CATEGORY_ABSCISSA whoever calls this method.
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
		entitiesXmlWriter.setNextTagName(ScientificTagName.CATEGORY_ABSCISSA);
		// The base writer opens the element directly, using the pending CATEGORY_ABSCISSA tag.
		getShapeVisitor().startAbstrShape(categoryAxis);
		attribute("scale-font", categoryAxis.getScaleFont());
		attribute("scale-font-size", categoryAxis.getScaleFontSize());
		attribute("tick-length", categoryAxis.getTickLength());
		attribute("grid-stroke-style", categoryAxis.getGridStrokeStyle());
		attribute("axis-stroke-style", categoryAxis.getAxisStrokeStyle());
		end(categoryAxis);
	}

	@Override
	public void visit(CategoryDataSet categoryDataSet) throws Exception {
		startShape(categoryDataSet);
		attribute("graph-style", categoryDataSet.getGraphStyle());
		attribute("url", categoryDataSet.getUrl());
		attribute("min", categoryDataSet.getMin());
		attribute("max", categoryDataSet.getMax());
		attribute("timezone", categoryDataSet.getTimeZone() == null ? null : categoryDataSet.getTimeZone().getID());
		constraintRefs(categoryDataSet);
		// The label text follows the constraint references, ahead of the time range children.
		text(categoryDataSet.getLabel());
		if (categoryDataSet.getDefaultTimeRange() != null) {
			// Only the default time range gets a role tag; the ranges in the list below keep the
			// tag of their own element.
			entitiesXmlWriter.setNextTagName(ScientificTagName.DEFAULT_VISUAL_TIMERANGE);
			visit(categoryDataSet.getDefaultTimeRange());
		}
		if (categoryDataSet.getTimeRanges() != null) {
			for (VisualTimeRange timeRange : categoryDataSet.getTimeRanges())
				visit(timeRange);
		}
		end(categoryDataSet);
	}

	@Override
	public void visit(VisualTimeRange visualTimeRange) throws Exception {
		startShape(visualTimeRange);
		attribute("from", visualTimeRange.getFrom());
		attribute("to", visualTimeRange.getTo());
		attribute("timezone", visualTimeRange.getTimeZone() == null ? null : visualTimeRange.getTimeZone().getID());
		attribute("stroke-style", visualTimeRange.getStrokeStyle());
		attribute("fill-style", visualTimeRange.getFillStyle());
		attribute("symbol", visualTimeRange.getSymbol());
		attribute("symbol-size", visualTimeRange.getSymbolSize());
		attribute("symbol-stroke-style", visualTimeRange.getSymbolStrokeStyle());
		end(visualTimeRange);
	}

	@Override
	public void visit(Comment comment) throws Exception {
		startShape(comment);
		attribute("url", comment.getUrl());
		attribute("alignment", comment.getAlignment());
		attribute("line-skip", comment.getLineSkip());
		attribute("font-size", comment.getFontSize());
		attribute("color", comment.getColor());
		attribute("font", comment.getFont());
		constraintRefs(comment);
		foreignShape(comment.getBox(), ScientificTagName.COMMENT_BOX);
		foreignShape(comment.getArrow(), ScientificTagName.COMMENT_ARROW);
		if (comment.getTextBox() != null) {
			// The text box is written by the base writer's serializeBox under the COMMENT_TEXT_BOX
			// role tag.
			entitiesXmlWriter.setNextTagName(ScientificTagName.COMMENT_TEXT_BOX);
			entitiesXmlWriter.serializeBox(comment.getTextBox());
			// The scientific namespace is restored in case serializeBox changed it before the
			// comment element is closed.
			entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
		}
		end(comment);
	}

	@Override
	public void visit(GeoGraph geoGraph) throws Exception {
		startShape(geoGraph);
		attribute("show-legend", geoGraph.getShowLegend());
		attribute("legend-columns", geoGraph.getLegendColumns());
		constraintRefs(geoGraph);
		point(geoGraph.getP1(), null);
		point(geoGraph.getP2(), null);
		point(geoGraph.getLegendPointOne(), ScientificTagName.LEGEND_POINT);
		point(geoGraph.getLegendPointTwo(), ScientificTagName.LEGEND_POINT);
		// The image keeps its own tag name, in the scientific namespace that is current.
		foreignShape(geoGraph.getImage(), null);
		if (geoGraph.getDataSets() != null) {
			for (GeoDataSet dataSet : geoGraph.getDataSets())
				visit(dataSet);
		}
		// The legend header is written after the data sets here, whereas the category graph writes
		// it before its captions.
		foreignShape(geoGraph.getLegendHeader(), ScientificTagName.LEGEND_HEADER);
		end(geoGraph);
	}

	@Override
	public void visit(GeoDataSet geoDataSet) throws Exception {
		startShape(geoDataSet);
		attribute("style", geoDataSet.getStyle());
		attribute("min", geoDataSet.getMin());
		attribute("max", geoDataSet.getMax());
		attribute("timezone", geoDataSet.getTimeZone() == null ? null : geoDataSet.getTimeZone().getID());
		attribute("stroke-style", geoDataSet.getStrokeStyle());
		attribute("fill-style", geoDataSet.getFillStyle());
		attribute("symbol", geoDataSet.getSymbol());
		attribute("symbol-size", geoDataSet.getSymbolSize());
		attribute("show-in-legend", geoDataSet.getShowInLegend());
		attribute("vector-dataset-id", geoDataSet.getVectorDataSetId());
		attribute("default-remark", geoDataSet.getDefaultRemark());
		attribute("annotation-font", geoDataSet.getAnnotationFont());
		attribute("annotation-alignment", geoDataSet.getAnnotationAlignment());
		attribute("annotation-angle", geoDataSet.getAnnotationAngle());
		attribute("annotation-font-size", geoDataSet.getAnnotationFontSize());
		attribute("annotation-x-labelspace", geoDataSet.getAnnotationXlabelspace());
		attribute("annotation-y-labelspace", geoDataSet.getAnnotationYlabelspace());
		constraintRefs(geoDataSet);
		// Each URL becomes its own URL element with the address as text; a null list writes none.
		if (geoDataSet.getUrls() != null) {
			for (String url : geoDataSet.getUrls()) {
				entitiesXmlWriter.startElement(ScientificTagName.URL);
				getWriter().writeCharacters(url);
				getWriter().writeEndElement();
			}
		}
		displayRules(geoDataSet.getDisplayRules());
		// The legend text is a shape of another module, written by the base visitor under the
		// LEGEND_TEXT role tag.
		foreignShape(geoDataSet.getLegendText(), ScientificTagName.LEGEND_TEXT);
		end(geoDataSet);
	}
}
