/*
 * Builds a three-point shape from three clicks. The first press adds handle 0, and each release
 * pins the dragged handle and, while fewer than three exist, adds the next handle at the release
 * point. That new handle becomes curHandle and follows the mouse without a button held. The third
 * release calls createAndRegisterShape. The mouse handlers and onDrawToCanvas share curHandle and
 * the handle set: the draw shows a preview line after two points, the finished shape at three, and
 * every handle.
 */
package org.evdevia.sketch.gwt.shapes.canvas.tools.base;

import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.MouseDownEvent;

import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;
import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseDownEvent;
import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseMoveEvent;
import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseUpEvent;
import org.evdevia.sketch.gwt.entities.canvas.events.DrawToCanvasEvent;
import org.evdevia.sketch.gwt.entities.canvas.helpers.BoundingBox;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.AbstrPointHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.ShapeHandle;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IExtensibleShapeFactory;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.tools.base.AbstrCreateShapeTool;

public abstract class AbstrCreateThreePointShapeTool<H extends AbstrPointHandleSet, S extends JsAbstrShape> extends
		AbstrCreateShapeTool<H, S> {
	private static final JsLog log = LogEngine.getLog("AbstrCreateThreePointShapeTool");

	public AbstrCreateThreePointShapeTool(final IManipulatorDrawVisitor drawVisitor, final IManipulatorBoundingBoxVisitor bboxVisitor, final IExtensibleShapeFactory shapeFactory) {
		super(drawVisitor, bboxVisitor, shapeFactory);
	}

	@Override
	public void onDrawToCanvas(final DrawToCanvasEvent event) {
		if (log.isDebugEnabled()) {
			log.debug("Caught DrawToCanvasEvent. scale=[" + scale + "] selectionBox=[" + this.getHandleSet() + "]");
		}
		scale = event.getMetric().getScale();
		final IDashCanvasContext ctx = event.getCtx();
		final BoundingBox viewport = event.getViewport();

		if (this.getHandleSet() == null) {
			return;
		}
		setUpCanvas(ctx);

		final H handles = this.getHandleSet();
		if (handles != null) {
			// The shape is painted only when all three handles exist; with two of them a straight
			// preview line joins handles 0 and 1.
			if (handles.size() == 3) {
				paintShape(ctx);
			} else if (handles.size() > 1) {
				// drag a line
				final ShapeHandle sh1 = handles.getHandle(0);
				final ShapeHandle sh2 = handles.getHandle(1);

				ctx.beginPath();
				ctx.moveTo(sh1.getX(), sh1.getY());
				ctx.lineTo(sh2.getX(), sh2.getY());
				ctx.stroke();
			}
		}
		paintHandles(ctx, viewport);
		ctx.restore();
	}

	@Override
	public void onAugmentedMouseUp(final AugmentedMouseUpEvent event) {
		if (curHandle != null) {
			curHandle.setX(event.getWorldX());
			curHandle.setY(event.getWorldY());
			curHandle = null;
			// Example: press at A adds handle 0, and release adds handle 1 as curHandle. The
			// second release pins handle 1 and adds handle 2. The third release finds size 3 and
			// creates the shape. A press while curHandle is set adds nothing, so each click after
			// the first only moves the pending handle.
			if ((this.getHandleSet() != null) && (this.getHandleSet().size() < 3)) {
				curHandle = new ShapeHandle(event.getWorldX(), event.getWorldY());
				this.getHandleSet().addHandle(curHandle);
			} else if (this.getHandleSet() != null) {
				createAndRegisterShape();
			}
		}
		this.getWorkbench().fireWorkCanvasRedraw();
	}

	@Override
	public void onAugmentedMouseMove(AugmentedMouseMoveEvent event) {
		if (curHandle != null) {
			curHandle.setX(event.getWorldX());
			curHandle.setY(event.getWorldY());
			this.getWorkbench().fireWorkCanvasRedraw();
		}
	}

	@Override
	public void onAugmentedMouseDown(final AugmentedMouseDownEvent event) {
		// Only the left button acts; the cast assumes the event source is a MouseDownEvent.
		if (NativeEvent.BUTTON_LEFT != ((MouseDownEvent) event.getSource()).getNativeButton()) {
			return;
		}

		if (log.isDebugEnabled()) {
			log.debug("caught mouseDownEvent...");
		}

		if (this.getHandleSet() == null) {
			this.setHandleSet(createHandleSet());
		}

		// There is currently no handle being dragged
		if (curHandle == null) {
			curHandle = new ShapeHandle(event.getWorldX(), event.getWorldY());
			this.getHandleSet().addHandle(curHandle);
		}
	}

	@Override
	protected void paintHandles(IDashCanvasContext ctx, BoundingBox viewport) {
		if ((this.getHandleSet() == null) || (this.getHandleSet().getHandles() == null) || this.getHandleSet().size() == 0) {
			return;
		}

		final ShapeHandle sh1 = this.getHandleSet().getHandle(0);
		ShapeHandle sh2 = null;
		// Handles 1 and 2 are read only when present, so the first clicks show fewer squares
		// without an index error.
		if (this.getHandleSet().size() > 1) {
			sh2 = this.getHandleSet().getHandle(1);
		}
		ShapeHandle sh3 = null;
		if (this.getHandleSet().size() > 2) {
			sh3 = this.getHandleSet().getHandle(2);
		}
		if (sh1 != null) {
			paintSquareHandle(ctx, sh1, false);
		}
		if (sh2 != null) {
			paintSquareHandle(ctx, sh2, false);
		}
		if (sh3 != null) {
			paintSquareHandle(ctx, sh3, false);
		}
	}

}
