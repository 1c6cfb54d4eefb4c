/*
 * Applies one replacement value to a property of a scientific shape. It is steered by the current
 * id, the replacement text and the path level held in the wrapped ReplacementVisitor. The
 * constructor registers the instance as that visitor's ScientificShapeVisitor extension. Each
 * visit first offers the id to processConstraintRefs, which hands a matching range or position
 * constraint ref to the EntitiesVisitor extension. Otherwise the id is matched against a child's
 * id (grid metric, data set, table cell) or a property name, and the text is parsed into that
 * property's type. Descending into a child is always wrapped in incrementPathLevel and
 * decrementPathLevel, so the level is restored afterwards.
 */
package org.evdevia.sketch.scientific.visitors;

import java.net.URI;
import java.util.List;
import java.util.TimeZone;

import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.constraints.PositionConstraintRef;
import org.evdevia.sketch.entities.constraints.RangeConstraintRef;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.visitors.EntitiesVisitor;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.evdevia.sketch.entities.visitors.ReplacementVisitor;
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
import org.evdevia.sketch.scientific.entities.types.AutoscaleMode;
import org.evdevia.sketch.scientific.entities.types.AxisVisibility;
import org.evdevia.sketch.scientific.entities.types.ScaleType;

public class ScientificReplacementVisitor implements ScientificShapeVisitor {
	/**
	 * Shared source of the current id, the replacement text and the path level, and the registry
	 * through which the EntitiesVisitor extension is looked up.
	 */
	private ReplacementVisitor baseVisitor;

	/**
	 * Registration happens here, so constructing the object is enough to attach it; the provider
	 * relies on this and keeps no reference.
	 */
	public ScientificReplacementVisitor(ReplacementVisitor baseVisitor) {
		this.baseVisitor = baseVisitor;
		this.baseVisitor.setExtension(ScientificShapeVisitor.class, this);
	}

	public ExtensibleShapeVisitor getShapeVisitor() {
		return baseVisitor;
	}

	/**
	 * Returns true only when a constraint ref whose id equals the current id is a
	 * RangeConstraintRef or PositionConstraintRef. It visits that ref one path level deeper and
	 * stops at that first handled match. A matching ref of another type is skipped and the scan
	 * goes on. A null list, or no handled match, gives false. Example: refs "c1" and "c2", current
	 * id "c2", a PositionConstraintRef, leads to an EntitiesVisitor visit and true, and the caller
	 * then skips its own property handling.
	 */
	private boolean processConstraintRefs(AbstrShape shape) throws Exception {
		if (shape.getConstraintRefs() != null) {
			final String currentId = baseVisitor.getCurrentId();
			final EntitiesVisitor entitiesVisitor = (EntitiesVisitor) baseVisitor
					.getExtension(EntitiesVisitor.class);

			final List<AbstrConstraintRef> constraintRefs = shape
					.getConstraintRefs();
			for (AbstrConstraintRef constraintRef : constraintRefs) {
				if (constraintRef.getId().equals(currentId)) {
					if (constraintRef instanceof RangeConstraintRef) {
						baseVisitor.incrementPathLevel();
						entitiesVisitor
								.visit((RangeConstraintRef) constraintRef);
						baseVisitor.decrementPathLevel();

						return true;
					} else if (constraintRef instanceof PositionConstraintRef) {
						baseVisitor.incrementPathLevel();
						entitiesVisitor
								.visit((PositionConstraintRef) constraintRef);
						baseVisitor.decrementPathLevel();

						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	public void visit(Axis axis) throws Exception {
		// Both values are read before processConstraintRefs runs; that call restores the path
		// level before returning.
		final String currentId = baseVisitor.getCurrentId();
		final String replacement = baseVisitor.getReplacement();

		if (!processConstraintRefs(axis)) {
			// A grid metric whose id matches takes priority over the property names below. A grid
			// metric with id "min" is visited instead of setting the axis minimum.
			if (axis.getGridMetric() != null
					&& axis.getGridMetric().getId().equals(currentId)) {
				baseVisitor.incrementPathLevel();
				visit(axis.getGridMetric());
				baseVisitor.decrementPathLevel();
			} else if ("min".equals(currentId)) {
				// Double.parseDouble throws NumberFormatException for non-numeric text, while text
				// such as "1e3" gives 1000.0.
				axis.setMin(Double.parseDouble(replacement));
			} else if ("max".equals(currentId)) {
				axis.setMax(Double.parseDouble(replacement));
			} else if ("nTicks".equals(currentId)) {
				// Integer.parseInt accepts only whole numbers, so "2.5" throws
				// NumberFormatException.
				axis.setnTicks(Integer.parseInt(replacement));
			} else if ("subticks".equals(currentId)) {
				// Boolean.valueOf, like parseBoolean below, yields true only for "true" in any
				// letter case and false for anything else, without throwing.
				axis.setSubticks(Boolean.valueOf(replacement));
			} else if ("tickSize".equals(currentId)) {
				axis.setTickSize(Double.parseDouble(replacement));
			} else if ("tickLineWidth".equals(currentId)) {
				axis.setTickLineWidth(Double.parseDouble(replacement));
			} else if ("autoscaleMode".equals(currentId)) {
				axis.setAutoscaleMode(AutoscaleMode.getForString(replacement));
			} else if ("type".equals(currentId)) {
				axis.setType(ScaleType.getForString(replacement));
			} else if ("timeZone".equals(currentId)) {
				// TimeZone.getTimeZone falls back to GMT for an unrecognised zone id instead of
				// failing.
				axis.setTimeZone(TimeZone.getTimeZone(replacement));
			} else if ("dateStyle".equals(currentId)) {
				axis.setDateStyle(replacement);
			} else if ("scaleFont".equals(currentId)) {
				axis.setScaleFont(Font.getFontForName(replacement));
			} else if ("scaleFontSize".equals(currentId)) {
				axis.setScaleFontSize(Double.parseDouble(replacement));
			} else if ("visibility".equals(currentId)) {
				axis.setVisibility(AxisVisibility.getForString(replacement));
			} else if ("rotateText".equals(currentId)) {
				axis.setRotateText(Boolean.parseBoolean(replacement));
			}
		}
	}

	@Override
	public void visit(Caption caption) throws Exception {
		// Captions take only constraint-ref replacements; the boolean result is not needed because
		// there is nothing else to try.
		processConstraintRefs(caption);
	}

	/**
	 * These empty handlers make replacements aimed at categories, category axes, category data
	 * sets and category graphs have no effect.
	 */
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

	/**
	 * Reached from the Axis visit when the grid metric's id matched; only its constraint refs can
	 * be replaced.
	 */
	@Override
	public void visit(GridMetric gridMetric) throws Exception {
		processConstraintRefs(gridMetric);
	}

	@Override
	public void visit(DataSet dataSet) throws Exception {
		final String currentId = baseVisitor.getCurrentId();
		final String replacement = baseVisitor.getReplacement();

		// dataUrl is stored as the raw text, while min and max are parsed as doubles.
		if (!processConstraintRefs(dataSet)) {
			if ("dataUrl".equals(currentId)) {
				dataSet.setDataUrl(replacement);
			} else if ("min".equals(currentId)) {
				dataSet.setMin(Double.parseDouble(replacement));
			} else if ("max".equals(currentId)) {
				dataSet.setMax(Double.parseDouble(replacement));
			}
		}
	}

	@Override
	public void visit(DataSetDisplayRule dataSetDisplayRule) throws Exception {
	}

	@Override
	public void visit(Graph graph) throws Exception {
		final String currentId = baseVisitor.getCurrentId();
		// The && short-circuits, so data sets are searched only when no constraint ref was handled
		// and the list is not null. The loop does not stop at a match, so every data set sharing
		// the id receives the replacement.
		if (!processConstraintRefs(graph) && graph.getDataSets() != null) {
			final List<DataSet> dataSets = graph.getDataSets();
			for (DataSet dataSet : dataSets) {
				if (dataSet.getId().equals(currentId)) {
					baseVisitor.incrementPathLevel();
					visit(dataSet);
					baseVisitor.decrementPathLevel();
				}
			}
		}
	}

	@Override
	public void visit(Table table) throws Exception {
		// The result is ignored, so the cell scan below runs even when a constraint ref was
		// handled.
		processConstraintRefs(table);

		final String currentId = baseVisitor.getCurrentId();

		for (AbstrTableCell<?> cell : table.getCells()) {
			if (cell.getId().equals(currentId)) {
				baseVisitor.incrementPathLevel();
				// Only the two URL cell types are dispatched; another cell type with a matching id
				// just has its path level raised and lowered.
				if (cell instanceof DataUrlTableCell) {
					visit((DataUrlTableCell) cell);
				} else if (cell instanceof RichtextUrlTableCell) {
					visit((RichtextUrlTableCell) cell);
				}
				baseVisitor.decrementPathLevel();
			}

		}
	}

	@Override
	public void visit(RichtextTableCell richtextTableCell) throws Exception {
		processConstraintRefs(richtextTableCell);
	}

	@Override
	public void visit(RichtextUrlTableCell richtextUrlTableCell)
			throws Exception {
		final String currentId = baseVisitor.getCurrentId();
		final String replacement = baseVisitor.getReplacement();

		// Within a matched cell, "content" replaces the cell text as given.
		if (!processConstraintRefs(richtextUrlTableCell)) {
			if ("content".equals(currentId)) {
				richtextUrlTableCell.setContent(replacement);
			}
		}
	}

	@Override
	public void visit(DataUrlTableCell dataUrlTableCell) throws Exception {
		final String currentId = baseVisitor.getCurrentId();
		final String replacement = baseVisitor.getReplacement();

		if (!processConstraintRefs(dataUrlTableCell)) {
			if ("content".equals(currentId)) {
				dataUrlTableCell.setContent(replacement);
			}
		}
	}

	@Override
	public void visit(TableCellBorder tableCellBorder) throws Exception {
	}

	/**
	 * Time key cells accept only constraint-ref replacements.
	 */
	@Override
	public void visit(TimeKeyTableCell timeKeyTableCell) throws Exception {
		processConstraintRefs(timeKeyTableCell);

	}

	@Override
	public void visit(TableCellDisplayRule tableCellDisplayRule)
			throws Exception {
	}

	@Override
	public void visit(GeoDataSet geoDataSet) throws Exception {
	}

	@Override
	public void visit(GeoGraph geoGraph) throws Exception {
	}

	/**
	 * Declared without throws, which an override may do.
	 */
	@Override
	public void visit(VisualTimeRange visualTimeRange) {
	}

	@Override
	public void visit(Comment comment) throws Exception {
		if (!processConstraintRefs(comment)) {
			if ("url".equals(baseVisitor.getCurrentId())) {
				// new URI throws URISyntaxException on malformed text, which propagates through
				// this method's throws clause.
				comment.setUrl(new URI(baseVisitor.getReplacement()));
			}
		}
	}

}
