/*
 * Builds scientific shapes from finished handle sets: a time or parametric graph from a
 * GraphHandleSet and a table from a TableHandleSet, chosen by the shape type string. Graph
 * creation orders the two corner handles and attaches default axes, grids and empty arrays; table
 * creation turns the handle set's column widths and row heights into a grid of empty text cells
 * plus a matching grid of borders. The base factory is only stored and returned.
 */
package org.evdevia.sketch.gwt.scientific.canvas.manipulators.factory;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsArrayNumber;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.AbstrHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.ShapeHandle;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IExtensibleShapeFactory;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IShapeFactoryExtension;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.richtext.entities.JsSimpleText;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrTableCell;
import org.evdevia.sketch.gwt.scientific.canvas.manipulators.GraphHandleSet;
import org.evdevia.sketch.gwt.scientific.canvas.manipulators.TableHandleSet;
import org.evdevia.sketch.gwt.scientific.entities.JsAxis;
import org.evdevia.sketch.gwt.scientific.entities.JsCellBorder;
import org.evdevia.sketch.gwt.scientific.entities.JsGraph;
import org.evdevia.sketch.gwt.scientific.entities.JsGridMetric;
import org.evdevia.sketch.gwt.scientific.entities.JsRichtextCell;
import org.evdevia.sketch.gwt.scientific.entities.JsTable;

public class ScientificShapeFactoryExtension implements IShapeFactoryExtension {
	private IExtensibleShapeFactory baseFactory;

	private JsGraph createGraph(String id, GraphHandleSet handleSet, boolean parametric) {
		ShapeHandle sh1 = handleSet.getHandle(0);
		ShapeHandle sh2 = handleSet.getHandle(1);
		ShapeHandle sh3 = handleSet.getHandle(2);
		ShapeHandle sh4 = handleSet.getHandle(3);

		// Legend width is the x distance from handle 2 to handle 3, e.g. 50 to 120 gives 70.
		double legendWidth = sh4.getX() - sh3.getX();

		// The swaps write into the handles themselves, so afterwards sh1 holds the smaller x and y
		// of the two corners whichever way they were dragged.
		if (sh1.getX() > sh2.getX()) {
			// Exchange sh1 and sh2 coordinates
			double tmpX = sh1.getX();
			sh1.setX(sh2.getX());
			sh2.setX(tmpX);
		}

		if (sh1.getY() > sh2.getY()) {
			// Exchange sh1 and sh2 coordinates
			double tmpY = sh1.getY();
			sh1.setY(sh2.getY());
			sh2.setY(tmpY);
		}

		JsGridMetric ag = JsGridMetric.getInstance(id + "_grid00", true, false, null, null,
				null);
		JsGridMetric og = JsGridMetric.getInstance(id + "_grid01", true, false, null,
				null, null);

		JsAxis abscissa;
		// Parametric graphs get a 0 to 1 abscissa, time graphs one from 0 to 60*60*24*365 =
		// 31,536,000 with a fixed time zone; the ordinate runs 0 to 1 in both cases.
		if (parametric)
			abscissa = JsAxis.getInstance(id + "_abscissa", 0, 1,
					12, true, 5, .5d, true, "linear", null, "Arial",
					10d, "min", ag, false, "medium");
		else
			abscissa = JsAxis.getInstance(id+"_abscissa", 0d, 60d*60*24*365, 12, true, 5d, .5d, true,
					"linear", "Europe/Berlin", "Arial", 10d, "min", ag, false,
					"medium");
		JsAxis ordinate = JsAxis.getInstance(id + "_ordinate01", 0, 1, 12, true, 5, .5d,
				true, "linear", null, "Arial", 10d, "min", og, false, "medium");

		JsArray<JsAxis> ordinates = (JsArray<JsAxis>) JsArray.createArray();
		ordinates.push(ordinate);

		JsGraph graph = JsGraph.getInstance(id, sh1.getPoint(), sh2.getPoint(), abscissa,
				ordinates, true, sh3.getPoint(), legendWidth, "", "Arial", 12d, 1d,
				(JsArray) JsArray.createArray(),
				(JsArray) JsArray.createArray());
		return graph;
	}

	private JsTable createTable(String newId, TableHandleSet handleSet) {
		ShapeHandle sh1 = handleSet.getHandle(0);
		ShapeHandle sh2 = handleSet.getHandle(1);

		// Corners are crossed because the table set has y growing upwards with handle 0 on top: p1
		// takes the left x and lower y, p2 the right x and upper y.
		JsPoint p1 = JsPoint.newInstance(sh1.getX(), sh2.getY());
		JsPoint p2 = JsPoint.newInstance(sh2.getX(), sh1.getY());

		JsArrayNumber colWidths = (JsArrayNumber) JsArrayNumber.createArray();
		double cw[] = handleSet.calcColWidths();
		for (double d : cw)
			colWidths.push(d);

		JsArrayNumber rowHeights = (JsArrayNumber) JsArrayNumber.createArray();
		double rh[] = handleSet.calcRowHeights();
		for (double d : rh)
			rowHeights.push(d);

		JsArray<JsAbstrTableCell> cells = (JsArray<JsAbstrTableCell>) JsArray
				.createArray();
		// One cell per column and row pair, e.g. 3 columns and 2 rows give 6 cells with ids ending
		// -cell_0 to -cell_5.
		int cl = colWidths.length() * rowHeights.length();
		for (int i = 0; i < cl; i++) {
			String cellId = newId + "-cell_" + i;
			JsRichtextCell cell = JsRichtextCell.getInstance(cellId, 1, 1, null, null,
					"center-center", 0, "Arial", 12d, 1, 2, 2, 2, 2, JsSimpleText
							.newInstance(""));
			cells.push(cell);
		}

		JsArray<JsArray<JsCellBorder>> cellBorders = (JsArray<JsArray<JsCellBorder>>) JsArray
				.createArray();
		// Border rows alternate: even rows hold one horizontal border per column, odd rows one
		// vertical border per column plus one; e.g. 2 rows and 3 columns give 5 border rows of 3,
		// 4, 3, 4 and 3.
		int r = rowHeights.length() * 2 + 1;
		for (int rc = 0; rc < r; rc++) {
			boolean vertical = rc % 2 != 0;
			int c = vertical ? colWidths.length() + 1 : colWidths.length();

			JsArray<JsCellBorder> borderRow = (JsArray<JsCellBorder>) JsArray
					.createArray();
			for (int cc = 0; cc < c; cc++) {
				String borderId = newId + "-r_" + rc + "-c_" + cc;
				JsCellBorder cb = JsCellBorder.getInstance(borderId, vertical ? "vertical"
						: "horizontal", null);
				borderRow.push(cb);
			}
			cellBorders.push(borderRow);
		}

		JsTable table = JsTable.getInstance(newId, p1, p2, "down", "ascending", 0,
				colWidths, rowHeights, cells, cellBorders);
		return table;
	}

	/**
	 * Returns null when the type is unknown or the handle set has the wrong class for it.
	 */
	public JsAbstrShape createShape(String newId, AbstrHandleSet handleSet,
			String shapeType) {
		if ("org.evdevia.sketch.scientific.entities.Graph.time".equals(shapeType)) {
			if (handleSet instanceof GraphHandleSet)
				return createGraph(newId, (GraphHandleSet) handleSet, false);
		} else if ("org.evdevia.sketch.scientific.entities.Graph.relative".equals(shapeType)) {
			if (handleSet instanceof GraphHandleSet)
				return createGraph(newId, (GraphHandleSet) handleSet, true);
		} else if ("org.evdevia.sketch.scientific.entities.Table".equals(shapeType)
				&& handleSet instanceof TableHandleSet)
			return createTable(newId, (TableHandleSet) handleSet);
		else {
			return null;
		}
		return null;
	}

	public void setExtensibleShapeFactory(IExtensibleShapeFactory baseFactory) {
		this.baseFactory = baseFactory;
	}

	public IExtensibleShapeFactory getExtensibleShapeFactory() {
		return baseFactory;
	}

}
