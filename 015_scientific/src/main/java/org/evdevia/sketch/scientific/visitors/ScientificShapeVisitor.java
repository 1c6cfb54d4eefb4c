/*
 * Declares one visit overload for each scientific shape type, so a shape's dispatch reaches the
 * handler for its exact type. Implementations attach to a base visitor through setExtension keyed
 * by this interface and act as its scientific extension. Both implementations here do that in
 * their constructors. Every overload may throw any Exception, which callers must handle or pass
 * on.
 */
package org.evdevia.sketch.scientific.visitors;

import org.evdevia.sketch.entities.visitors.ShapeVisitorExtension;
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

/**
 * This interface defines the abstracted visitor logic to be implemented by
 * visitors.
 */
public interface ScientificShapeVisitor extends ShapeVisitorExtension {
	/**
	 * In both implementations, visiting an axis also covers its grid metric when the current id or
	 * the tree leads there.
	 */
	public void visit(Axis axis) throws Exception;

	public void visit(Caption caption) throws Exception;

	public void visit(Category category) throws Exception;

	public void visit(CategoryAxis categoryAxis) throws Exception;

	public void visit(CategoryDataSet categoryDataSet) throws Exception;

	public void visit(CategoryGraph categoryGraph) throws Exception;

	/**
	 * Reached from an axis, either when its grid metric is walked or when a replacement targets
	 * the metric's id.
	 */
	public void visit(GridMetric gridMetric) throws Exception;

	public void visit(DataSet dataSet) throws Exception;

	public void visit(DataSetDisplayRule dataSetDisplayRule) throws Exception;

	public void visit(Graph graph) throws Exception;

	public void visit(Comment comment) throws Exception;

	/**
	 * Implementations descend from here into the table's cells.
	 */
	public void visit(Table table) throws Exception;

	public void visit(RichtextTableCell richTextCellRef) throws Exception;

	public void visit(RichtextUrlTableCell dataUrlTableCell) throws Exception;

	public void visit(DataUrlTableCell dataUrlTableCell) throws Exception;

	/**
	 * Both implementations leave this handler empty.
	 */
	public void visit(TableCellBorder tableCellBorder) throws Exception;

	public void visit(TimeKeyTableCell timeKeyTableCell) throws Exception;

	public void visit(TableCellDisplayRule tableCellDisplayRule)
			throws Exception;

	/**
	 * Implementations may drop the throws clause, as the ones in this package do.
	 */
	public void visit(VisualTimeRange visualTimeRange) throws Exception;

	public void visit(GeoDataSet geoDataSet) throws Exception;

	/**
	 * A geo graph holds an image and geo data sets; implementations choose which of them to visit.
	 */
	public void visit(GeoGraph geoGraph) throws Exception;
}
