package org.evdevia.sketch.gwt.entities.canvas.tools.base;

import com.google.gwt.user.client.Window;

import org.evdevia.gwt.extras.contextmenu.IContextMenuProvider;
import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;
import org.evdevia.sketch.gwt.entities.canvas.helpers.BoundingBox;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.AbstrPointHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.ShapeHandle;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IExtensibleShapeFactory;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.IShapeEditorVisitor;

/**
 * Base of the tools that create a shape: the mouse places the handles of a handle set, the shape
 * factory builds the shape from them, and the shape goes to the workbench's active layer.
 */
public abstract class AbstrCreateShapeTool<H extends AbstrPointHandleSet, S extends JsAbstrShape> implements IPluggableTool {
	/**
	 * Side of a handle's square, and the pick distance, in pixels.
	 */
	protected static final double HANDLE_SIZE = 7.0;

	/**
	 * Pixels per world unit, from the last redraw.
	 */
	protected double scale = 1.0;

	/**
	 * The handle the mouse moves, or null.
	 */
	protected ShapeHandle curHandle;

	private final IManipulatorDrawVisitor drawVisitor;

	private final IExtensibleShapeFactory shapeFactory;

	private final IShapeEditorVisitor editorVisitor;

	private HasPluggableSceneryTools workbench;

	private IContextMenuProvider contextMenuProvider;

	private H handleSet;

	public AbstrCreateShapeTool(IManipulatorDrawVisitor drawVisitor, IManipulatorBoundingBoxVisitor bboxVisitor,
			IExtensibleShapeFactory shapeFactory) {
		this(drawVisitor, bboxVisitor, shapeFactory, null);
	}

	public AbstrCreateShapeTool(IManipulatorDrawVisitor drawVisitor, IManipulatorBoundingBoxVisitor bboxVisitor,
			IExtensibleShapeFactory shapeFactory, IShapeEditorVisitor editorVisitor) {
		this.drawVisitor = drawVisitor;
		this.shapeFactory = shapeFactory;
		this.editorVisitor = editorVisitor;
	}

	protected abstract H createHandleSet();

	/**
	 * The shape from the handle set, or null when the active styles don't allow one.
	 */
	protected abstract S createShape();

	public H getHandleSet() {
		return handleSet;
	}

	public void setHandleSet(H handleSet) {
		this.handleSet = handleSet;
	}

	public HasPluggableSceneryTools getWorkbench() {
		return workbench;
	}

	public void setWorkBench(HasPluggableSceneryTools workbench) {
		this.workbench = workbench;
		if (editorVisitor != null)
			editorVisitor.setWorkbench(workbench);
	}

	public void setContextMenuProvider(IContextMenuProvider contextMenuProvider) {
		this.contextMenuProvider = contextMenuProvider;
	}

	public IExtensibleShapeFactory getShapeFactory() {
		return shapeFactory;
	}

	@Override
	public void activate() {
		reset();
	}

	@Override
	public void cancel() {
		reset();
		if (workbench != null)
			workbench.fireWorkCanvasRedraw();
	}

	/**
	 * Forgets the handles placed so far.
	 */
	protected void reset() {
		handleSet = null;
		curHandle = null;
	}

	/**
	 * Builds the shape and adds it to the active layer in one GUI transaction, then starts over.
	 */
	protected void createAndRegisterShape() {
		final S shape = createShape();
		if (shape != null) {
			workbench.getScenery().startGuiTransaction();
			try {
				workbench.getScenery().addShapeToLayer(workbench.getActiveLayerId(), shape);
			} finally {
				workbench.getScenery().commitGuiTransaction();
			}
		}
		reset();
	}

	/**
	 * Opens the shape's editor on the workbench.
	 */
	protected void showEditor(S shape) {
		if (editorVisitor == null)
			return;
		editorVisitor.setWorkbench(workbench);
		shape.accept(editorVisitor);
		if (editorVisitor.getEditor() != null)
			workbench.showEditor(editorVisitor.getEditor());
	}

	protected void alert(String header, String text) {
		Window.alert(header + "\n\n" + text);
	}

	/**
	 * Saves the context and sets the style of the preview; the caller restores the context.
	 */
	protected void setUpCanvas(IDashCanvasContext ctx) {
		ctx.save();
		ctx.setStrokeStyle("rgb(0,102,204)");
		ctx.setFillStyle("rgb(0,102,204)");
		ctx.setLineWidth(1.0 / scale);
		ctx.setDashPattern(null, 0);
	}

	/**
	 * Draws the outline of the shape the handle set stands for.
	 */
	protected void paintShape(IDashCanvasContext ctx) {
		drawVisitor.setCanvas(ctx, scale);
		handleSet.accept(drawVisitor);
	}

	protected void paintHandles(IDashCanvasContext ctx, BoundingBox viewport) {
		if (handleSet == null)
			return;
		for (int i = 0; i < handleSet.size(); ++i)
			paintSquareHandle(ctx, handleSet.getHandle(i), handleSet.getHandle(i) == curHandle);
	}

	protected void paintSquareHandle(IDashCanvasContext ctx, ShapeHandle h, boolean highlighted) {
		if (h == null)
			return;
		final double s = HANDLE_SIZE / scale;
		ctx.setFillStyle(highlighted ? "rgb(255,153,0)" : "rgb(255,255,255)");
		ctx.fillRect(h.getX() - s / 2, h.getY() - s / 2, s, s);
		ctx.strokeRect(h.getX() - s / 2, h.getY() - s / 2, s, s);
	}

	protected void paintRoundHandle(IDashCanvasContext ctx, ShapeHandle h, boolean highlighted) {
		if (h == null)
			return;
		ctx.setFillStyle(highlighted ? "rgb(255,153,0)" : "rgb(255,255,255)");
		ctx.beginPath();
		ctx.arc(h.getX(), h.getY(), HANDLE_SIZE / scale / 2, 0, 2 * Math.PI, false);
		ctx.fill();
		ctx.stroke();
	}

	/**
	 * The lowest index of a handle within pick distance of the point, or -1.
	 */
	protected int getHandleIndex(double worldX, double worldY) {
		for (int i = 0; handleSet != null && i < handleSet.size(); ++i) {
			final ShapeHandle h = handleSet.getHandle(i);
			if (Math.abs(h.getX() - worldX) * scale <= HANDLE_SIZE && Math.abs(h.getY() - worldY) * scale <= HANDLE_SIZE)
				return i;
		}
		return -1;
	}
}
