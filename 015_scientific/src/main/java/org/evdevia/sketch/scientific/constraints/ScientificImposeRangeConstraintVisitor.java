/*
 * Adds scientific-shape support to the base range-constraint visitor by registering itself as that
 * visitor's ScientificShapeVisitor extension. Leaf shapes that carry a value range (Axis, DataSet,
 * GeoDataSet, DataUrlTableCell) get the constraint's time zone and the min and max with offset
 * from bv. Time-key cells get its precision and time zone. Container shapes (Graph, Table,
 * GeoGraph) do not change themselves; they hand each child back to bv.checkAndProcessShape, so bv
 * decides per child whether the constraint applies. Other shapes are left as they are.
 */
package org.evdevia.sketch.scientific.constraints;

import org.evdevia.sketch.entities.constraints.ImposeRangeConstraintVisitor;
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

public class ScientificImposeRangeConstraintVisitor implements ScientificShapeVisitor {
	/**
	 * Base visitor holding the range constraint and the computed offset bounds.
	 */
	private final ImposeRangeConstraintVisitor bv;

	/**
	 * Construction registers this instance as bv's scientific extension, so creating it is the
	 * whole setup.
	 */
	public ScientificImposeRangeConstraintVisitor(ImposeRangeConstraintVisitor bv) {
		super();
		this.bv = bv;
		this.bv.setExtension(ScientificShapeVisitor.class, this);
	}

	public ExtensibleShapeVisitor getShapeVisitor() {
		return bv;
	}

	/**
	 * Copies time zone, min and max from the constraint; the offset is applied by bv, not here.
	 */
	@Override
	public void visit(Axis axis) throws Exception {
		axis.setTimeZone(bv.getRangeConstraint().getTimeZone());
		axis.setMin(bv.getMinWithOffset());
		axis.setMax(bv.getMaxWithOffset());
	}
	@Override
	public void visit(Caption caption) throws Exception {
	}
	@Override
	public void visit(Category category) throws Exception {
	}
	@Override
	public void visit(CategoryAxis categoryAxis) throws Exception {
	}
	@Override
	public void visit(CategoryDataSet categoryDataSet) throws Exception {
	}
	@Override
	public void visit(CategoryGraph categoryGraph) throws Exception {
	}
	@Override
	public void visit(GridMetric grid) throws Exception {
	}
	@Override
	public void visit(DataSet ds) throws Exception {
		ds.setTimeZone(bv.getRangeConstraint().getTimeZone());
		ds.setMin(bv.getMinWithOffset());
		ds.setMax(bv.getMaxWithOffset());
	}
	/**
	 * Children go back through bv rather than being visited directly, so bv's shape check runs for
	 * the abscissa, each ordinate and each data set; a null data-set list is skipped.
	 */
	@Override
	public void visit(Graph graph) throws Exception {
		bv.checkAndProcessShape(graph.getAbscissa());
		for (Axis ax : graph.getOrdinates()) {
			bv.checkAndProcessShape(ax);
		}
		if (graph.getDataSets() != null) {
			for (DataSet ds : graph.getDataSets()) { 
				bv.checkAndProcessShape(ds);
			}
		}
	}
	/**
	 * Only cells are forwarded; a null cell list means there is nothing to constrain.
	 */
	@Override
	public void visit(Table table) throws Exception {
		if (table.getCells() != null) {
			for (AbstrTableCell<?> cell : table.getCells()) {
				bv.checkAndProcessShape(cell);
			}
		}
	}
	@Override
	public void visit(RichtextTableCell richtextTableCell) throws Exception {
	}
	@Override
	public void visit(RichtextUrlTableCell dataUrlTableCell) throws Exception {
	}
	/**
	 * Receives the same time zone and offset bounds as axes and data sets.
	 */
	@Override
	public void visit(DataUrlTableCell dataUrlTableCell) throws Exception {
		dataUrlTableCell.setTimeZone(bv.getRangeConstraint().getTimeZone());
		dataUrlTableCell.setMin(bv.getMinWithOffset());
		dataUrlTableCell.setMax(bv.getMaxWithOffset());
	}
	@Override
	public void visit(TableCellBorder tableCellBorder) throws Exception {
	}
	/**
	 * The cell's content is replaced by the constraint's time zone, and its precision is taken
	 * from the constraint.
	 */
	@Override
	public void visit(TimeKeyTableCell timeKeyTableCell) throws Exception {
		timeKeyTableCell.setPrecision(bv.getRangeConstraint().getPrecision());
		timeKeyTableCell.setContent(bv.getRangeConstraint().getTimeZone());
	}
	
	@Override
	public void visit(DataSetDisplayRule dataSetDisplayRule) throws Exception {
	}
	@Override
	public void visit(TableCellDisplayRule tableCellDisplayRule) throws Exception {
	}
	@Override
	public void visit(GeoDataSet geoDataSet) throws Exception {
		geoDataSet.setTimeZone(bv.getRangeConstraint().getTimeZone());
		geoDataSet.setMin(bv.getMinWithOffset());
		geoDataSet.setMax(bv.getMaxWithOffset());
	}
	/**
	 * Only geo data sets are forwarded to bv, and none when the list is null.
	 */
	@Override
	public void visit(GeoGraph geoGraph) throws Exception {
		if (geoGraph.getDataSets() != null) {
			for (GeoDataSet ds : geoGraph.getDataSets()) {
				bv.checkAndProcessShape(ds);
			}
		}
	}
	@Override
	public void visit(VisualTimeRange visualTimeRange) {
	}

	@Override
	public void visit(Comment comment) throws Exception {
	}

}
