/*
 * Builds a two-point shape. A left press adds handle 0, and its release pins it and adds handle 1
 * at the same spot. Handle 1 then becomes curHandle and follows mouse moves. The next release pins
 * handle 1 and calls createAndRegisterShape. The mouse handlers and onDrawToCanvas share curHandle
 * and the handle set, and onDrawToCanvas paints the shape only once both points exist, along with
 * square handles for each point.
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

public abstract class AbstrCreateTwoPointShapeTool<H extends AbstrPointHandleSet, S extends JsAbstrShape> extends
		AbstrCreateShapeTool<H, S> {
	private static final JsLog log = LogEngine.getLog("AbstrCreateTwoPointShapeTool");

	public AbstrCreateTwoPointShapeTool(final IManipulatorDrawVisitor drawVisitor,
			final IManipulatorBoundingBoxVisitor bboxVisitor, final IExtensibleShapeFactory shapeFactory) {
		super(drawVisitor, bboxVisitor, shapeFactory);
	}

	public AbstrCreateTwoPointShapeTool(final IManipulatorDrawVisitor drawVisitor,
			final IManipulatorBoundingBoxVisitor bboxVisitor, final IExtensibleShapeFactory shapeFactory,
			IShapeEditorVisitor editorVisitor) {
		super(drawVisitor, bboxVisitor, shapeFactory, editorVisitor);
	}

	@Override
	public void onDrawToCanvas(DrawToCanvasEvent event) {
		if (log.isDebugEnabled()) {
			// scale here still holds the value set by the previous draw event.
			log.debug("Caught DrawToCanvasEvent. scale=[" + scale + "] selectionBox=[" + this.getHandleSet() + "]");
		}
		scale = event.getMetric().getScale();
		final IDashCanvasContext ctx = event.getCtx();
		final BoundingBox viewport = event.getViewport();

		// Returning before setUpCanvas keeps ctx.restore from running on a canvas that was never
		// set up.
		if (this.getHandleSet() == null) {
			return;
		}
		setUpCanvas(ctx);

		// With only one handle there is nothing to span, so just its square is painted.
		if ((this.getHandleSet() != null) && (this.getHandleSet().size() == 2)) {
			paintShape(ctx);
		}
		paintHandles(ctx, viewport);
		ctx.restore();
	}

	@Override
	public void onAugmentedMouseUp(AugmentedMouseUpEvent event) {
		if (curHandle != null) {
			curHandle.setX(event.getWorldX());
			curHandle.setY(event.getWorldY());
			curHandle = null;
			// Example: first click releases at size 1, so handle 1 is added and dragged by moves.
			// The second click releases at size 2, which creates the shape.
			if ((this.getHandleSet() != null) && (this.getHandleSet().size() < 2)) {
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
		// Moves only matter while a handle is pending; after the shape is created curHandle is
		// null and moves trigger no redraw.
		if (curHandle != null) {
			curHandle.setX(event.getWorldX());
			curHandle.setY(event.getWorldY());
			this.getWorkbench().fireWorkCanvasRedraw();
		}
	}

	@Override
	public void onAugmentedMouseDown(AugmentedMouseDownEvent event) {
		// Only the left button adds points; the cast assumes the event source is a MouseDownEvent.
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
		// Handle 1 is read only once it exists, so after the first press just one square is
		// painted.
		if (this.getHandleSet().size() > 1) {
			sh2 = this.getHandleSet().getHandle(1);
		}

		if (sh1 != null) {
			paintSquareHandle(ctx, sh1, false);
		}
		if (sh2 != null) {
			paintSquareHandle(ctx, sh2, false);
		}
	}

}
