/*
 * Draws a preview of a handle set on the canvas given by setCanvas. Lines and polygons become open
 * paths through their handles in order, rectangles the box between their first two handles, and
 * single points a small cross. Each drawing sits between setUpCanvas, which saves the context and
 * sets a blue style one pixel wide, and a restore, so the caller's style is unchanged afterwards.
 * Extensions for other families are kept by name.
 */
package org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.LineHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.PolygonHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.RectangleHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.SinglePointHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.AbstrPointHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.ShapeHandle;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IPointHandleSetVisitorExtension;

/**
 * Draws a thin outline of the shape a handle set stands for, one pixel wide at any scale.
 */
public class ManipulatorDrawVisitor implements IManipulatorDrawVisitor {
	private final Map<String, IPointHandleSetVisitorExtension> extensions = new HashMap<String, IPointHandleSetVisitorExtension>();

	/**
	 * Null until setCanvas is called, so setCanvas must come before any visit of a set that has
	 * handles.
	 */
	private IDashCanvasContext ctx;

	/**
	 * Pixels per world unit; dividing by it keeps line widths and marker sizes constant on screen.
	 */
	private double scale = 1.0;

	@Override
	public void setCanvas(IDashCanvasContext ctx, double scale) {
		this.ctx = ctx;
		this.scale = scale;
	}

	@Override
	public void setExtension(String name, IPointHandleSetVisitorExtension extension) {
		extensions.put(name, extension);
	}

	@Override
	public IPointHandleSetVisitorExtension getExtension(String name) {
		return extensions.get(name);
	}

	/**
	 * The colour of the outlines, as CSS.
	 */
	public String getStrokeStyle() {
		return "rgb(0,102,204)";
	}

	/**
	 * Saves the context and sets the outline style; the caller restores the context.
	 */
	public IDashCanvasContext setUpCanvas() {
		// Each call saves one state, so every caller must restore exactly once after drawing, as
		// each visit method here does right after stroking.
		ctx.save();
		ctx.setStrokeStyle(getStrokeStyle());
		ctx.setFillStyle(getStrokeStyle());
		// At scale 4 the width is 0.25 world units, which comes out as 1 pixel.
		ctx.setLineWidth(1.0 / scale);
		ctx.setDashPattern(null, 0);
		return ctx;
	}

	private void drawPath(AbstrPointHandleSet handleSet, boolean close) {
		final List<ShapeHandle> handles = handleSet.getHandles();
		// Returning before setUpCanvas keeps save and restore paired when there is nothing to
		// draw. With a single handle the path is a lone moveTo.
		if (handles == null || handles.isEmpty())
			return;
		setUpCanvas();
		ctx.beginPath();
		ctx.moveTo(handles.get(0).getX(), handles.get(0).getY());
		for (int i = 1; i < handles.size(); ++i)
			ctx.lineTo(handles.get(i).getX(), handles.get(i).getY());
		if (close)
			ctx.closePath();
		ctx.stroke();
		ctx.restore();
	}

	@Override
	public void visitLineHandleSet(LineHandleSet handleSet) {
		drawPath(handleSet, false);
	}

	@Override
	public void visitRectangleHandleSet(RectangleHandleSet handleSet) {
		final ShapeHandle h1 = handleSet.getHandle(0);
		final ShapeHandle h2 = handleSet.getHandle(1);
		// A set with fewer than two handles draws nothing, and any handles after the second are
		// ignored.
		if (h1 == null || h2 == null)
			return;
		setUpCanvas();
		// Width and height are signed differences: handles at (2,5) and (0,1) give a width of -2
		// and a height of -4.
		ctx.strokeRect(h1.getX(), h1.getY(), h2.getX() - h1.getX(), h2.getY() - h1.getY());
		ctx.restore();
	}

	@Override
	public void visitPolygonHandleSet(PolygonHandleSet handleSet) {
		// Polygons are stroked open, like lines, from the first handle to the last.
		drawPath(handleSet, false);
	}

	/**
	 * A small cross at the point.
	 */
	@Override
	public void visitSinglePointHandleSet(SinglePointHandleSet handleSet) {
		final ShapeHandle h = handleSet.getHandle(0);
		if (h == null)
			return;
		// Each arm reaches 5 pixels from the point along a diagonal; at scale 2, s is 2.5 world
		// units.
		final double s = 5.0 / scale;
		setUpCanvas();
		ctx.beginPath();
		ctx.moveTo(h.getX() - s, h.getY() - s);
		ctx.lineTo(h.getX() + s, h.getY() + s);
		ctx.moveTo(h.getX() - s, h.getY() + s);
		ctx.lineTo(h.getX() + s, h.getY() - s);
		ctx.stroke();
		ctx.restore();
	}
}
