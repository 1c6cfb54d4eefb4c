/*
 * Adds scientific-shape support to the base position-constraint visitor by registering itself as
 * that visitor's ScientificShapeVisitor extension. The base visitor decides whether a shape is the
 * target (checkShape), which role is being moved (getRole) and how a point is clamped
 * (constrainPoint and its per-axis variants); this class only applies those results to the P1/P2
 * corners of Graph and Table. Every other scientific shape is ignored.
 */
package org.evdevia.sketch.scientific.constraints;

import org.evdevia.sketch.entities.constraints.ImposePositionConstraintVisitor;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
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

public class ScientificImposePositionConstraintVisitor implements ScientificShapeVisitor {
	/**
	 * Base visitor that owns the constraint state; all checks and point transformations are
	 * delegated to it.
	 */
	private final ImposePositionConstraintVisitor bv;

	/**
	 * Construction has a side effect: the new instance becomes bv's scientific extension, so
	 * creating it is enough to hook it in.
	 */
	public ScientificImposePositionConstraintVisitor(ImposePositionConstraintVisitor bv) {
		super();
		this.bv = bv;
		this.bv.setExtension(ScientificShapeVisitor.class, this);
	}

	/**
	 * Gives back the wrapped base visitor, the object callers actually pass to shapes.
	 */
	public ExtensibleShapeVisitor getShapeVisitor() {
		return bv;
	}
	
	/**
	 * Shapes that have no visit body here keep their position unchanged under this constraint.
	 */
	@Override
	public void visit(Axis axis) throws Exception {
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
	}
	/**
	 * Applies the constraint to one corner of the rectangle spanned by P1 and P2; the graph is
	 * untouched unless bv accepts it as the constrained shape.
	 */
	@Override
	public void visit(Graph graph) throws Exception {
		if (! bv.checkShape(graph)) {
			return;
		}
		// Role 0 moves P1 and role 1 moves P2 on both axes; role 2 moves the corner (P1.x, P2.y),
		// so only P1's x and P2's y are constrained; role 3 moves (P2.x, P1.y). Any other role
		// leaves the graph unchanged.
		switch (bv.getRole()) {
		case 0:
			graph.setP1(bv.constrainPoint(graph.getP1()));
			break;
		case 1:
			graph.setP2(bv.constrainPoint(graph.getP2()));
			break;
		case 2:
			graph.setP1(bv.constrainPointX(graph.getP1()));
			graph.setP2(bv.constrainPointY(graph.getP2()));
			break;
		case 3:
			graph.setP1(bv.constrainPointY(graph.getP1()));
			graph.setP2(bv.constrainPointX(graph.getP2()));
			break;
		}
	}
	/**
	 * Same corner-role handling as for Graph, applied to the table's P1/P2 bounds.
	 */
	@Override
	public void visit(Table graph) throws Exception {
		if (! bv.checkShape(graph)) {
			return;
		}
		switch (bv.getRole()) {
		case 0:
			graph.setP1(bv.constrainPoint(graph.getP1()));
			break;
		case 1:
			graph.setP2(bv.constrainPoint(graph.getP2()));
			break;
		case 2:
			graph.setP1(bv.constrainPointX(graph.getP1()));
			graph.setP2(bv.constrainPointY(graph.getP2()));
			break;
		case 3:
			graph.setP1(bv.constrainPointY(graph.getP1()));
			graph.setP2(bv.constrainPointX(graph.getP2()));
			break;
		}
	}
	@Override
	public void visit(RichtextTableCell richtextTableCell) throws Exception {
	}
	@Override
	public void visit(RichtextUrlTableCell dataUrlTableCell) throws Exception {
	}
	@Override
	public void visit(DataUrlTableCell dataUrlTableCell) throws Exception {
	}
	@Override
	public void visit(TableCellBorder tableCellBorder) throws Exception {
	}
	@Override
	public void visit(TimeKeyTableCell timeKeyTableCell) throws Exception {
	}
	@Override
	public void visit(DataSetDisplayRule dataSetDisplayRule) throws Exception {
	}
	@Override
	public void visit(TableCellDisplayRule tableCellDisplayRule) throws Exception {
	}
	@Override
	public void visit(GeoDataSet geoDataSet) throws Exception {
	}
	@Override
	public void visit(GeoGraph geoGraph) throws Exception {
	}

	@Override
	public void visit(VisualTimeRange visualTimeRange) {
	}

	@Override
	public void visit(Comment comment) throws Exception {
	}

}
