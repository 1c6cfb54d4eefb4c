/*
 * Builds a Table from its element. Attributes set the fold-out direction, data order and header
 * line count. Child elements go to sub-handlers for the two corner points, column widths, row
 * heights, border matrix and cells. Their results are copied into the table only in closeTag, so
 * an absent child leaves the matching property unset. Constraint references are offered to the
 * base shape handler first.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.xml.handlers.impl.PointTagHandler;
import org.evdevia.sketch.scientific.entities.Table;
import org.evdevia.sketch.scientific.entities.types.DataOrder;
import org.evdevia.sketch.scientific.entities.types.FoldoutDirection;
import org.evdevia.sketch.scientific.voc.ScientificTagName;
import org.evdevia.sketch.scientific.xml.handlers.AbstrScientificShapeTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TableTagHandler extends AbstrScientificShapeTagHandler<Table> {

	/**
	 * Handlers for the first and second point children; pointc is the index of the next slot to
	 * fill.
	 */
	private final PointTagHandler tagHandlers[] = new PointTagHandler[2];
	private byte pointc;
	/**
	 * Column widths and row heights use the same list handler. Each instance is told which child
	 * element to read: width entries for columns, height entries for rows.
	 */
	private DoubleListTagHandler colWidthsTagHandler;
	private DoubleListTagHandler rowHeightsTagHandler;
	private BorderMatrixTagHandler bordersTagHandler;
	private CellListTagHandler cellsTagHandler;

	public TableTagHandler() {
		super();
	}

	@Override
	public void processCharacters(final char[] ch, final int start, final int length) throws SAXException {
	}

	@Override
	public void startEntity(final String uri, final Attributes attr) throws SAXException {
		super.startEntity(uri, attr);
		final String foldout = attr.getValue("direction");
		// Each attribute is optional; when one is absent, the table keeps its current value.
		if (foldout != null)
			entity.setDirection(FoldoutDirection.getForString(foldout));
		final String dataOrder = attr.getValue("data-order");
		if (dataOrder != null)
			entity.setDataOrder(DataOrder.getForString(dataOrder));
		final String headerLines = attr.getValue("header-lines");
		// Integer.parseInt accepts "2" but throws NumberFormatException for "2.0" or an empty
		// value.
		if (headerLines != null)
			entity.setHeaderLines(Integer.parseInt(headerLines));
	}

	@Override
	public SAXTagHandler startChildElement(final String uri, final String localName, final String name,
		final Attributes atts)
			throws SAXException {
		// Constraint references are read by the base handler.
		final SAXTagHandler r = super.startChildElement(uri, localName, name, atts);
		if (r != null)
			return r;
		// The first point child fills slot 0 and becomes P1; the second fills slot 1 and becomes
		// P2.
		if (localName.equals(BaseTagName.POINT.getLocalName())) {
			final byte i = pointc;
			pointc++;
			this.tagHandlers[i] = new PointTagHandler();
			this.tagHandlers[i].startEntity(uri, atts);
			return this.tagHandlers[i];
		}
		else if (localName.equals(ScientificTagName.COLUMNS.getLocalName())) {
			colWidthsTagHandler = new DoubleListTagHandler(ScientificTagName.WIDTH);
			return colWidthsTagHandler;
		}
		else if (localName.equals(ScientificTagName.ROWS.getLocalName())) {
			rowHeightsTagHandler = new DoubleListTagHandler(ScientificTagName.HEIGHT);
			return rowHeightsTagHandler;
		}
		else if (localName.equals(ScientificTagName.BORDERS.getLocalName())) {
			bordersTagHandler = new BorderMatrixTagHandler();
			return bordersTagHandler;
		}
		else if (localName.equals(ScientificTagName.CELLS.getLocalName())) {
			cellsTagHandler = new CellListTagHandler();
			return cellsTagHandler;
		}
		// An unrecognised child gets no handler.
		return null;
	}

	@Override
	public void closeTag(final String uri, final String localName, final String name) throws SAXException {
		// The base handler closes first. Then each recorded handler's result is applied; for
		// example, a columns child listing three widths sets a three-entry column width list.
		super.closeTag(uri, localName, name);
		if (tagHandlers[0] != null)
			entity.setP1((Point)tagHandlers[0].getParsedEntity());
		if (tagHandlers[1] != null)
			entity.setP2((Point)tagHandlers[1].getParsedEntity());
		if (colWidthsTagHandler != null)
			entity.setColumnWidths(colWidthsTagHandler.getValues());
		if (rowHeightsTagHandler != null)
			entity.setRowHeights(rowHeightsTagHandler.getValues());
		if (bordersTagHandler != null)
			entity.setCellBorders(bordersTagHandler.getBorderMatrix());
		if (cellsTagHandler != null)
			entity.setCells(cellsTagHandler.getCells());
	}

	@Override
	protected void initEntity() {
		// An entity already placed in the handler is kept rather than replaced.
		if (entity == null)
			entity = new Table();
	}

}
