/*
 * Walks a tree of scientific shapes and registers each shape it reaches with the wrapped
 * ShapeMapVisitor. It recurses into scientific children through accept(this), and each parent is
 * registered before its children. Children from the base shape model, such as a geo graph's image
 * and a comment's box and arrow, go to the base visitor or its VisibleShapeVisitor extension
 * instead. A display rule of an unexpected type raises a RuntimeException that ends the walk.
 * Shapes already registered by then stay registered.
 */
package org.evdevia.sketch.scientific.visitors;

import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.evdevia.sketch.entities.visitors.ShapeMapVisitor;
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
import org.evdevia.sketch.shapes.visitors.VisibleShapeVisitor;

public class ScientificShapeMapVisitor implements ScientificShapeVisitor {
	/**
	 * Holds the registry that receives every registerShape call and that supplies the
	 * VisibleShapeVisitor extension.
	 */
	private ShapeMapVisitor baseVisitor;

	/**
	 * Self-registration under ScientificShapeVisitor.class lets the base visitor hand scientific
	 * shapes to this instance.
	 */
	public ScientificShapeMapVisitor(ShapeMapVisitor baseVisitor) {
		this.baseVisitor = baseVisitor;
		this.baseVisitor.setExtension(ScientificShapeVisitor.class, this);
	}

	public ExtensibleShapeVisitor getShapeVisitor() {
		return baseVisitor;
	}

	@Override
	public void visit(Axis axis) throws Exception {
		// The axis is registered before its grid metric, which is the only child an axis is
		// descended into.
		baseVisitor.registerShape(axis);
		if (axis.getGridMetric() != null) {
			axis.getGridMetric().accept(this);
		}
	}

	@Override
	public void visit(Caption caption) throws Exception {
		baseVisitor.registerShape(caption);
	}

	@Override
	public void visit(Category category) throws Exception {
		baseVisitor.registerShape(category);
	}

	@Override
	public void visit(CategoryAxis categoryAxis) throws Exception {
		baseVisitor.registerShape(categoryAxis);
	}

	@Override
	public void visit(CategoryDataSet categoryDataSet) throws Exception {
		baseVisitor.registerShape(categoryDataSet);
	}

	@Override
	public void visit(CategoryGraph categoryGraph) throws Exception {
		// Children are visited in a fixed order: captions, categories, data sets, abscissa, then
		// ordinates. Any null list or abscissa is skipped.
		baseVisitor.registerShape(categoryGraph);
		if (categoryGraph.getCaptions() != null) {
			for (Caption caption : categoryGraph.getCaptions()) {
				caption.accept(this);
			}
		}
		if (categoryGraph.getCategories() != null) {
			for (Category category : categoryGraph.getCategories()) {
				category.accept(this);
			}
		}
		if (categoryGraph.getDataSets() != null) {
			for (CategoryDataSet dataSet : categoryGraph.getDataSets()) {
				dataSet.accept(this);
			}
		}
		if (categoryGraph.getAbscissa() != null) {
			categoryGraph.getAbscissa().accept(this);
		}
		if (categoryGraph.getOrdinates() != null) {
			for (Axis ordinate : categoryGraph.getOrdinates()) {
				ordinate.accept(this);
			}
		}
	}

	@Override
	public void visit(GridMetric grid) throws Exception {
		baseVisitor.registerShape(grid);
	}

	@Override
	public void visit(DataSet dataSet) throws Exception {
		baseVisitor.registerShape(dataSet);
		// A data set accepts only DataSetDisplayRule children. A TableCellDisplayRule here, for
		// example, throws with that rule's class name.
		if (dataSet.getDisplayRules() != null) {
			for (AbstrDisplayRule displayRule : dataSet.getDisplayRules()) {
				if (displayRule instanceof DataSetDisplayRule) {
					((DataSetDisplayRule) displayRule).accept(this);
				} else {
					throw new RuntimeException("Found unsupported displayRule ["
							+ displayRule.getClass().getName() + "]");
				}
			}
		}
	}

	@Override
	public void visit(DataSetDisplayRule dataSetDisplayRule) throws Exception {
		baseVisitor.registerShape(dataSetDisplayRule);
	}

	@Override
	public void visit(Graph graph) throws Exception {
		baseVisitor.registerShape(graph);
		// Unlike the lists below, the abscissa is not checked for null, so this visit needs a
		// graph that has one.
		graph.getAbscissa().accept(this);

		if (graph.getCaptions() != null) {
			for (Caption caption : graph.getCaptions()) {
				caption.accept(this);
			}
		}
		if (graph.getDataSets() != null) {
			for (DataSet dataSet : graph.getDataSets()) {
				dataSet.accept(this);
			}
		}
		if (graph.getOrdinates() != null) {
			for (Axis ordinate : graph.getOrdinates()) {
				ordinate.accept(this);
			}
		}
	}

	@Override
	public void visit(Table table) throws Exception {
		baseVisitor.registerShape(table);
		if (table.getCells() != null) {
			for (AbstrTableCell<?> cell : table.getCells()) {
				// accept dispatches each cell to the overload for its concrete type.
				cell.accept(this);
			}
		}
	}

	@Override
	public void visit(RichtextTableCell richtextTableCell) throws Exception {
		// Rich text cells are registered without walking display rules, unlike the URL cell types.
		baseVisitor.registerShape(richtextTableCell);

	}

	@Override
	public void visit(RichtextUrlTableCell dataUrlTableCell) throws Exception {
		baseVisitor.registerShape(dataUrlTableCell);
		// URL cells allow only TableCellDisplayRule children; any other rule type throws.
		if (dataUrlTableCell.getDisplayRules() != null) {
			for (AbstrDisplayRule displayRule : dataUrlTableCell
					.getDisplayRules()) {
				if (displayRule instanceof TableCellDisplayRule) {
					((TableCellDisplayRule) displayRule).accept(this);
				} else {
					throw new RuntimeException("Found unsupported displayRule ["
							+ displayRule.getClass().getName() + "]");
				}
			}
		}
	}

	@Override
	public void visit(DataUrlTableCell dataUrlTableCell) throws Exception {
		baseVisitor.registerShape(dataUrlTableCell);
		if (dataUrlTableCell.getDisplayRules() != null) {
			for (AbstrDisplayRule displayRule : dataUrlTableCell
					.getDisplayRules()) {
				if (displayRule instanceof TableCellDisplayRule) {
					((TableCellDisplayRule) displayRule).accept(this);
				} else {
					throw new RuntimeException("Found unsupported displayRule ["
							+ displayRule.getClass().getName() + "]");
				}
			}
		}
	}

	/**
	 * Borders are not registered.
	 */
	@Override
	public void visit(TableCellBorder tableCellBorder) throws Exception {
	}

	@Override
	public void visit(TimeKeyTableCell timeKeyTableCell) throws Exception {
		baseVisitor.registerShape(timeKeyTableCell);

	}

	@Override
	public void visit(TableCellDisplayRule tableCellDisplayRule)
			throws Exception {
		baseVisitor.registerShape(tableCellDisplayRule);
	}

	@Override
	public void visit(GeoDataSet geoDataSet) throws Exception {
		baseVisitor.registerShape(geoDataSet);
		// Geo data sets follow the same rule as plain data sets: only DataSetDisplayRule children
		// are allowed.
		if (geoDataSet.getDisplayRules() != null) {
			for (AbstrDisplayRule displayRule : geoDataSet.getDisplayRules()) {
				if (displayRule instanceof DataSetDisplayRule) {
					((DataSetDisplayRule) displayRule).accept(this);
				} else {
					throw new RuntimeException("Found unsupported displayRule ["
							+ displayRule.getClass().getName() + "]");
				}
			}
		}
	}

	@Override
	public void visit(GeoGraph geoGraph) throws Exception {
		baseVisitor.registerShape(geoGraph);
		if (geoGraph.getImage() != null) {
			// The image is handed to the base visitor's VisibleShapeVisitor extension rather than
			// to this class.
			final VisibleShapeVisitor visibleShapeVisitor = (VisibleShapeVisitor) baseVisitor
					.getExtension(VisibleShapeVisitor.class);
			geoGraph.getImage().accept(visibleShapeVisitor);
		}
		if (geoGraph.getDataSets() != null) {
			for (GeoDataSet geoDataSet : geoGraph.getDataSets()) {
				geoDataSet.accept(this);
			}
		}

	}

	@Override
	public void visit(VisualTimeRange visualTimeRange) {
		// Nothing to do

	}

	@Override
	public void visit(Comment comment) throws Exception {
		baseVisitor.registerShape(comment);
		if (comment.getBox() != null) {
			// Box and arrow are accepted by the base visitor itself, so their own handlers in the
			// base model do the registering.
			comment.getBox().accept(baseVisitor);
		}
		if (comment.getArrow() != null) {
			comment.getArrow().accept(baseVisitor);
		}
	}
}
