/*
 * Places a shape by a single point. A left-button press adds one handle, moving the mouse drags
 * it, and releasing pins it at the release point and calls createAndRegisterShape. The mouse
 * handlers share the curHandle field and the handle set with onDrawToCanvas. The handlers request
 * a repaint, and onDrawToCanvas then draws the shape and its one square handle. The scale field is
 * refreshed from each draw event's metric before anything is painted.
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
import org.evdevia.sketch.gwt.entities.canvas.visitors.IShapeEditorVisitor;

/**
 * H is the handle set the tool fills as the user clicks; S is the shape type it produces.
 */
public abstract class AbstrCreateOnePointShapeTool<H extends AbstrPointHandleSet, S extends JsAbstrShape> extends
		AbstrCreateShapeTool<H, S> {
	private static final JsLog log = LogEngine.getLog("AbstrCreateOnePointShapeTool");

	public AbstrCreateOnePointShapeTool(final IManipulatorDrawVisitor drawVisitor,
			final IManipulatorBoundingBoxVisitor bboxVisitor, final IExtensibleShapeFactory shapeFactory) {
		super(drawVisitor, bboxVisitor, shapeFactory);
	}

	public AbstrCreateOnePointShapeTool(final IManipulatorDrawVisitor drawVisitor,
			final IManipulatorBoundingBoxVisitor bboxVisitor, final IExtensibleShapeFactory shapeFactory,
			IShapeEditorVisitor editorVisitor) {
		super(drawVisitor, bboxVisitor, shapeFactory, editorVisitor);
	}

	@Override
	public void onDrawToCanvas(DrawToCanvasEvent event) {
		// scale is logged before it is reassigned below, so the message shows the scale from the
		// previous draw.
		if (log.isDebugEnabled()) {
			log.debug("Caught DrawToCanvasEvent. scale=[" + scale + "] selectionBox=[" + this.getHandleSet() + "]");
		}
		scale = event.getMetric().getScale();
		final IDashCanvasContext ctx = event.getCtx();
		final BoundingBox viewport = event.getViewport();

		// With no handle set nothing has been clicked yet, and returning here skips setUpCanvas,
		// so ctx.restore is reached only after the canvas was set up.
		if (this.getHandleSet() == null) {
			return;
		}
		setUpCanvas(ctx);

		if (this.getHandleSet() != null) {
			paintShape(ctx);
		}
		paintHandles(ctx, viewport);
		ctx.restore();
	}

	@Override
	public void onAugmentedMouseUp(AugmentedMouseUpEvent event) {
		// curHandle is non-null only between a press and its release; clearing it before creating
		// the shape means a later move event no longer drags this handle.
		if (curHandle != null) {
			curHandle.setX(event.getWorldX());
			curHandle.setY(event.getWorldY());
			curHandle = null;
			if (this.getHandleSet() != null) {
				createAndRegisterShape();
			}
		}
		// A redraw is requested on every release, including releases that did not end a drag.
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
	public void onAugmentedMouseDown(AugmentedMouseDownEvent event) {
		// Only the left button places handles; the cast assumes the event source is a
		// MouseDownEvent.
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

		// Only handle 0 is painted, since this tool uses just one point.
		final ShapeHandle sh1 = this.getHandleSet().getHandle(0);
		if (sh1 != null) {
			paintSquareHandle(ctx, sh1, false);
		}
	}

}
