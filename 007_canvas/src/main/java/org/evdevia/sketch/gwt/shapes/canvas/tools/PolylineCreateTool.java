/*
 * Lets the user draw a polyline point by point on the canvas. A left mouse-down creates the handle
 * set and its first handle, and each mouse-up pins the current handle and adds a new one that
 * mouse-move then drags, so while drawing the handle list ends with this rubber-band handle.
 * Clicking the first handle closes the polyline and clicking the last pinned one finishes it open;
 * both drop the rubber-band handle and call createAndRegisterShape, which builds the shape through
 * createShape. Each change asks the workbench for a redraw, which is painted in onDrawToCanvas.
 */
package org.evdevia.sketch.gwt.shapes.canvas.tools;

import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.MouseDownEvent;

import java.util.List;

import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;
import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseDownEvent;
import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseMoveEvent;
import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseUpEvent;
import org.evdevia.sketch.gwt.entities.canvas.events.DrawToCanvasEvent;
import org.evdevia.sketch.gwt.entities.canvas.helpers.BoundingBox;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.ShapeHandle;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IExtensibleShapeFactory;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.tools.base.AbstrCreateShapeTool;
import org.evdevia.sketch.gwt.shapes.canvas.i18n.ShapeMessages;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.PolylineHandleSet;
import org.evdevia.sketch.gwt.shapes.entities.JsPolyLine;

public class PolylineCreateTool extends AbstrCreateShapeTool<PolylineHandleSet, JsPolyLine> {
	private static final JsLog	log	= LogEngine.getLog("AbstrCreateThreePointShapeTool");

	public PolylineCreateTool(IManipulatorDrawVisitor drawVisitor, IManipulatorBoundingBoxVisitor bboxVisitor, 
			IExtensibleShapeFactory shapeFactory) {
		super(drawVisitor, bboxVisitor, shapeFactory);
	}
	
	@Override
	public void activate() {
		if (log.isDebugEnabled()) {
			log.debug("activate() called...");
		}

		super.activate();
		
		if (getWorkbench().getActiveFillStyle() == null && getWorkbench().getActiveStrokeStyle() == null) {
			alert(ShapeMessages.INSTANCE.noFillAndStrokeHeader(), ShapeMessages.INSTANCE.noFillAndStrokeText());
		}
	}

	@Override
	public void onDrawToCanvas(DrawToCanvasEvent event) {
		if (log.isDebugEnabled()) {
			// The logged scale is the one kept from the previous draw, because it is only updated
			// on the next line.
			log.debug("Caught DrawToCanvasEvent. scale=[" + scale + "] selectionBox=[" + getHandleSet() + "]");
		}
		
		scale = event.getMetric().getScale();
		IDashCanvasContext ctx = event.getCtx();
		BoundingBox viewport = event.getViewport();

		// Nothing is drawn until the first left click has created a handle set, but the scale
		// above is kept current anyway.
		if (getHandleSet() == null) {
			return;
		}

		setUpCanvas(ctx);
		
		// A visible segment needs two handles; right after the first click these are the pinned
		// point and the rubber-band handle.
		if (getHandleSet() != null && getHandleSet().size() > 1) {
			paintShape(ctx);
		}
		
		paintHandles(ctx, viewport);

		// Every path that reaches this line has gone through setUpCanvas before painting.
		ctx.restore();
	}

	@Override
	public void onAugmentedMouseUp(AugmentedMouseUpEvent event) {
		if (getHandleSet() == null) {
			return;
		}

		// Pinning the current handle at the release point and adding a new one at the same spot
		// makes the new one the handle that mouse-move drags, e.g. a click at (10,20) leaves
		// handles [(10,20),(10,20)] with the second current.
		if (curHandle != null) {
			curHandle.setX(event.getWorldX());
			curHandle.setY(event.getWorldY());
			
			if (getHandleSet().size() > 0) {
				curHandle = new ShapeHandle(event.getWorldX(), event.getWorldY());
				getHandleSet().addHandle(curHandle);
			}
		}
		
		getWorkbench().fireWorkCanvasRedraw();		
	}
	
	@Override
	public void onAugmentedMouseMove(AugmentedMouseMoveEvent event) {
		// Before the first click there is no current handle, so pointer moves are ignored.
		if (curHandle != null) {
			curHandle.setX(event.getWorldX());
			curHandle.setY(event.getWorldY());
			
			getWorkbench().fireWorkCanvasRedraw();
		}
	}

	@Override
	public void onAugmentedMouseDown(AugmentedMouseDownEvent event) {
		// Only the left button places or finishes points; the cast requires the event source to be
		// a MouseDownEvent.
		if (NativeEvent.BUTTON_LEFT != ((MouseDownEvent) event.getSource()).getNativeButton()) {
			return;
		}
		
		double curX = event.getWorldX();
		double curY = event.getWorldY();

		if (log.isDebugEnabled()) {
			log.debug("caught mouseDownEvent...");
		}

		// The first left click creates the handle set, which the draw and mouse-up handlers test
		// for null.
		if (getHandleSet() == null) {
			setHandleSet(createHandleSet());
		}
		
		int handleSetSize = getHandleSet().size();
		
		// With two or more handles the click may hit an existing one; index handleSetSize-1 is the
		// rubber-band handle, so only 0 and handleSetSize-2 are checked.
		if (handleSetSize > 1) {
			int potIndex = getHandleIndex(curX, curY);

			// clicking the first handle closes the polyline
			if (potIndex == 0) {
				// The rubber-band handle sits at the click position, so removing it keeps the
				// clicked point from appearing twice in the shape.
				getHandleSet().getHandles().remove(handleSetSize - 1);
				getHandleSet().setClosed(true);

				createAndRegisterShape();

				return;
			// clicking the last placed handle finishes an open polyline
			} else if (potIndex == handleSetSize - 2) {
				getHandleSet().getHandles().remove(handleSetSize - 1);
				
				createAndRegisterShape();

				return;
			}
		}
		
		// After the first point curHandle stays set, so later clicks add nothing here and the next
		// handle comes from mouse-up instead.
		if (curHandle == null) {
			curHandle = new ShapeHandle(curX, curY);
			getHandleSet().addHandle(curHandle);
		}
	}

	/**
	 * Every handle is painted plain and then the current handle is painted again highlighted, so
	 * it ends up on top.
	 */
	protected void paintHandles(IDashCanvasContext ctx, BoundingBox viewport) {
		if (getHandleSet() == null || getHandleSet().getHandles() == null || getHandleSet().size() == 0) {
			return;
		}
		
		List<ShapeHandle> handles = getHandleSet().getHandles();
		
		for (ShapeHandle sh : handles) {
			paintSquareHandle(ctx, sh, false);
		}
		
		paintSquareHandle(ctx, curHandle, true);
	}

	@Override
	protected JsPolyLine createShape() {
		// With no active style at all no shape is built and null is returned.
		if (getWorkbench().getActiveFillStyle() == null && getWorkbench().getActiveStrokeStyle() == null) {
			return null;
		}

		String newId = getWorkbench().getScenery().getIdGenerator().generateId(JsPolyLine.class);
		JsPolyLine shape = (JsPolyLine) getShapeFactory().createShape(newId, getHandleSet(), "org.evdevia.sketch.shapes.entities.Polyline");
		
		shape.setStrokeStyle(getWorkbench().getActiveStrokeStyle());
		
		// Fill is applied only to closed or stroke-less polylines; an open polyline with a stroke
		// style gets no fill even when a fill style is active.
		if (getHandleSet().isClosed() || shape.getStrokeStyle() == null) {
			shape.setFillStyle(getWorkbench().getActiveFillStyle());
		}

		return shape;
	}

	@Override
	protected PolylineHandleSet createHandleSet() {
		return new PolylineHandleSet();
	}

}
