package org.evdevia.sketch.gwt.scientific.canvas.manipulators.visitors.impl;

import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.ShapeHandle;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IExtensiblePointHandleSetVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.impl.ManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.scientific.canvas.manipulators.GraphHandleSet;
import org.evdevia.sketch.gwt.scientific.canvas.manipulators.TableHandleSet;
import org.evdevia.sketch.gwt.scientific.canvas.manipulators.visitors.IScientificHandleSetVisitor;

/**
 * Draws the outline of a graph or table while it is created or reshaped: the plot area and the
 * legend line of a graph, the frame and the column and row lines of a table.
 */
public class ScientificManipulatorDrawVisitor implements IScientificHandleSetVisitor {

	private final ManipulatorDrawVisitor baseVisitor;

	public ScientificManipulatorDrawVisitor(ManipulatorDrawVisitor baseVisitor) {
		this.baseVisitor = baseVisitor;
		this.baseVisitor.setExtension("scientificShapesVisitor", this);
	}

	public IExtensiblePointHandleSetVisitor getExtensibleVisitor() {
		return baseVisitor;
	}

	/**
	 * The rectangle of handles 0 and 1, and the line from the legend point to the legend width
	 * handle.
	 */
	@Override
	public void visitGraphHandleSet(GraphHandleSet handleSet) {
		final ShapeHandle h1 = handleSet.getHandle(0);
		final ShapeHandle h2 = handleSet.getHandle(1);
		if (h1 == null || h2 == null)
			return;
		final IDashCanvasContext ctx = baseVisitor.setUpCanvas();
		ctx.strokeRect(h1.getX(), h1.getY(), h2.getX() - h1.getX(), h2.getY() - h1.getY());
		final ShapeHandle l1 = handleSet.getHandle(2);
		final ShapeHandle l2 = handleSet.getHandle(3);
		if (l1 != null && l2 != null) {
			ctx.beginPath();
			ctx.moveTo(l1.getX(), l1.getY());
			ctx.lineTo(l2.getX(), l2.getY());
			ctx.stroke();
		}
		ctx.restore();
	}

	/**
	 * The frame of handles 0 and 1 with a line at each column and row handle.
	 */
	@Override
	public void visitTableHandleSet(TableHandleSet handleSet) {
		final ShapeHandle h1 = handleSet.getHandle(0);
		final ShapeHandle h2 = handleSet.getHandle(1);
		if (h1 == null || h2 == null)
			return;
		final IDashCanvasContext ctx = baseVisitor.setUpCanvas();
		ctx.strokeRect(h1.getX(), h1.getY(), h2.getX() - h1.getX(), h2.getY() - h1.getY());
		ctx.beginPath();
		for (ShapeHandle c : handleSet.getColHandles()) {
			ctx.moveTo(c.getX(), h1.getY());
			ctx.lineTo(c.getX(), h2.getY());
		}
		for (ShapeHandle r : handleSet.getRowHandles()) {
			ctx.moveTo(h1.getX(), r.getY());
			ctx.lineTo(h2.getX(), r.getY());
		}
		ctx.stroke();
		ctx.restore();
	}
}
