/*
 * Gathers the colors, stroke styles and fill styles used by scientific shapes into a
 * PaletteExtractor, acting as the scientific extension of that base visitor. The constructor
 * registers this object with base under ScientificShapeVisitor.class. Each visit method walks the
 * style-bearing parts of a shape and passes them to base. When base returns a non-null style or
 * color, the shape's field is replaced by it, so afterwards shapes refer to the objects base
 * handed back. When base returns null, the original stays. Shapes without styles of their own have
 * empty visit methods.
 */
package org.evdevia.sketch.scientific.palette;

import java.util.List;

import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.PaletteExtractor;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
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

public class ScientificPaletteExtractor implements ScientificShapeVisitor {
	/**
	 * Collects every style found. getShapeVisitor returns this same object typed as
	 * ExtensibleShapeVisitor.
	 */
	private final PaletteExtractor base;

	public PaletteExtractor getPaletteExtractor() {
		return base;
	}

	public ScientificPaletteExtractor(final PaletteExtractor base) {
		this.base = base;
		// Because registration happens in the constructor, creating an instance is enough to hook
		// it into base.
		this.base.setExtension(ScientificShapeVisitor.class, this);
	}

	public ExtensibleShapeVisitor getShapeVisitor() {
		return base;
	}

	// -------------------------------------------------------------------------------------------
	// --- ScientificShapeVisitor
	// -------------------------------------------------------------------------
	// -------------------------------------------------------------------------------------------

	@Override
	public void visit(final Axis axis) throws Exception {
		// The grid metric is visited directly through this.visit, so its lines are collected by
		// this class rather than by base.
		base.addConstraintsOfShape(axis);
		if (axis.getGridMetric() != null)
			this.visit(axis.getGridMetric());
	}

	@Override
	public void visit(final Caption caption) throws Exception {
	}

	@Override
	public void visit(final Category category) throws Exception {
	}

	@Override
	public void visit(final CategoryAxis categoryAxis) throws Exception {
	}

	@Override
	public void visit(final CategoryDataSet categoryDataSet) throws Exception {
		base.addConstraintsOfShape(categoryDataSet);
	}

	@Override
	public void visit(final CategoryGraph categoryGraph) throws Exception {
		// The abscissa and each ordinate go through visit(Axis), which picks up both their
		// constraints and their grid lines. A null abscissa or a null ordinate list is skipped.
		if (categoryGraph.getAbscissa() != null)
			this.visit(categoryGraph.getAbscissa());
		if (categoryGraph.getOrdinates() != null) {
			for (final Axis ordinate : categoryGraph.getOrdinates())
				this.visit(ordinate);
		}
	}

	@Override
	public void visit(final GridMetric grid) throws Exception {
		StrokeStyle s;
		// The regular and zero grid lines are handled independently, and each is replaced only
		// when base returns a style for it.
		s = base.addStrokeStyle(grid.getRegularLine());
		if (s != null)
			grid.setRegularLine(s);
		s = base.addStrokeStyle(grid.getZeroLine());
		if (s != null)
			grid.setZeroLine(s);
	}

	@Override
	public void visit(final DataSet series) throws Exception {
		base.addConstraintsOfShape(series);
		StrokeStyle s;
		s = base.addStrokeStyle(series.getLineStyle());
		if (s != null)
			series.setLineStyle(s);
	}

	@Override
	public void visit(final Graph graph) throws Exception {
		base.addConstraintsOfShape(graph);
		// The abscissa and the ordinate list are used directly here, so both must be non-null.
		this.visit(graph.getAbscissa());
		for (final Axis o : graph.getOrdinates())
			this.visit(o);
	}

	@Override
	public void visit(final Table table) throws Exception {
		// Border entries are visited first, row by row, with null entries skipped. Then each cell
		// is handed this visitor through accept, so time-key and data-url cells can reach the
		// visit methods below that collect their inner borders.
		for (final List<TableCellBorder> row : table.getCellBorders()) {
			for (final TableCellBorder border : row) {
				if (border != null)
					border.accept(this);
			}
		}

		for (final AbstrTableCell<?> cell : table.getCells())
			cell.accept(this);
	}

	@Override
	public void visit(final RichtextTableCell richtextTableCell) throws Exception {
	}

	@Override
	public void visit(final RichtextUrlTableCell dataUrlTableCell) throws Exception {
	}

	@Override
	public void visit(final DataUrlTableCell dataUrlTableCell) throws Exception {
		final TableCellBorder border = dataUrlTableCell.getInnerBorder();
		if (border != null)
			border.accept(this);
	}

	@Override
	public void visit(final TimeKeyTableCell timeKeyTableCell) throws Exception {
		// Only the inner border carries a style here, and it is visited like the table's own
		// borders.
		final TableCellBorder border = timeKeyTableCell.getInnerBorder();
		if (border != null)
			border.accept(this);
	}

	@Override
	public void visit(final TableCellBorder tableCellBorder) throws Exception {
		// Only the border's stroke counts; it is replaced when base returns a style.
		final StrokeStyle s = base.addStrokeStyle(tableCellBorder.getStroke());
		if (s != null)
			tableCellBorder.setStroke(s);
	}

	@Override
	public void visit(final DataSetDisplayRule dataSetDisplayRule) throws Exception {
		StrokeStyle s;
		FillStyle f;
		// Stroke and fill are collected separately, so either may be replaced without the other.
		s = base.addStrokeStyle(dataSetDisplayRule.getStrokeStyle());
		if (s != null)
			dataSetDisplayRule.setStrokeStyle(s);
		f = base.addfillStyle(dataSetDisplayRule.getFillStyle());
		if (f != null)
			dataSetDisplayRule.setFillStyle(f);
	}

	@Override
	public void visit(final TableCellDisplayRule tableCellDisplayRule) throws Exception {
		RGBAColor c;
		// Background and text colors each go through addColor and are replaced by a non-null
		// result.
		c = base.addColor(tableCellDisplayRule.getBackgroundColor());
		if (c != null)
			tableCellDisplayRule.setBackgroundColor(c);
		c = base.addColor(tableCellDisplayRule.getTextColor());
		if (c != null)
			tableCellDisplayRule.setTextColor(c);
	}

	@Override
	public void visit(final GeoDataSet geoDataSet) throws Exception {
	}

	@Override
	public void visit(final GeoGraph geoGraph) throws Exception {
	}

	@Override
	public void visit(final VisualTimeRange visualTimeRange) {
		// Three styles are collected: the range outline, its fill, and the stroke of its point
		// symbol, all handled by the same replace-if-returned pattern.
		final StrokeStyle strokeStyle = base.addStrokeStyle(visualTimeRange.getStrokeStyle());
		if (strokeStyle != null)
			visualTimeRange.setStrokeStyle(strokeStyle);
		final FillStyle fillStyle = base.addfillStyle(visualTimeRange.getFillStyle());
		if (fillStyle != null)
			visualTimeRange.setFillStyle(fillStyle);
		final StrokeStyle symbolStrokeStyle = base.addStrokeStyle(visualTimeRange.getSymbolStrokeStyle());
		if (symbolStrokeStyle != null)
			visualTimeRange.setSymbolStrokeStyle(symbolStrokeStyle);
	}

	@Override
	public void visit(final Comment comment) throws Exception {
		// The box and the arrow are handed to base itself rather than to this visitor, so base's
		// own visit methods handle their styles. The comment's color is added, but the returned
		// value is not written back.
		base.addConstraintsOfShape(comment);
		if (comment.getBox() != null)
			comment.getBox().accept(base);
		if (comment.getArrow() != null)
			comment.getArrow().accept(base);
		base.addColor(comment.getColor());
	}

}
