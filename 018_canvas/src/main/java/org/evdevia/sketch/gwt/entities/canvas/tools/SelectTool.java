/*
 * Turns the workbench's augmented mouse events into selection, handle drags, shape moves and hover
 * tooltips, keeping state between calls. Mouse down picks the mode: a hit on a handle of the first
 * selected shape sets dragged; otherwise the selection is replaced by the picked shape, which sets
 * moving, or by nothing. Mouse move updates that mode's state without touching the shape, and
 * onDrawToCanvas previews it. Mouse up applies it through the point movement or transform visitor,
 * then clears it. Each visitor is set up right before each use.
 */
package org.evdevia.sketch.gwt.entities.canvas.tools;

import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.PopupPanel;

import java.util.List;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;
import org.evdevia.sketch.gwt.entities.canvas.editors.entities.AbstrShapeEditor;
import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseDownEvent;
import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseMoveEvent;
import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseUpEvent;
import org.evdevia.sketch.gwt.entities.canvas.events.DrawToCanvasEvent;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.AbstrPointHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.ShapeHandle;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.impl.ManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.tools.base.IPluggableTool;
import org.evdevia.sketch.gwt.entities.canvas.visitors.factory.AbstrVisitorFactory;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesApplyPointMovementVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesAtributeExtensionVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesDistanceVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesHoverVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesPointHandleSetVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesTransformVisitor;
import org.evdevia.sketch.gwt.entities.canvas.workbench.Workbench;
import org.evdevia.sketch.gwt.entities.containers.JsShapeList;
import org.evdevia.sketch.gwt.entities.geom.JsTransformationMatrix;

/**
 * Selects the shape clicked and opens its editor; dragging one of its handles reshapes it,
 * dragging the shape elsewhere moves it. Hovering a shape shows its tooltip.
 */
public class SelectTool implements IPluggableTool {
	/**
	 * Pick distance and handle size in pixels.
	 */
	private static final double PICK = 5.0;

	private final Workbench workbench;

	private final EntitiesDistanceVisitor distanceVisitor;

	private final EntitiesHoverVisitor hoverVisitor;

	private final EntitiesPointHandleSetVisitor pointHandleSetVisitor;

	private final ManipulatorDrawVisitor manipulatorDrawVisitor;

	private final EntitiesApplyPointMovementVisitor applyPointMovementVisitor;

	private final EntitiesAtributeExtensionVisitor attributeExtensionVisitor;

	private final EntitiesTransformVisitor transformVisitor;

	private final EntitiesShapeEditorVisitor shapeEditorVisitor;

	/**
	 * Auto-hiding popup whose HTML is rebuilt on every redraw while a shape is hovered.
	 */
	private final PopupPanel tooltip = new PopupPanel(true);

	private final HTML tooltipText = new HTML();

	/**
	 * Shape under the mouse while neither dragging nor moving; set by mouse move, cleared by mouse
	 * down and cancel.
	 */
	private JsAbstrShape hovered;

	/**
	 * World position of the last hover move, handed to the hover visitor at draw time.
	 */
	private double hoverX;

	private double hoverY;

	/**
	 * The handles of the selected shape while one is dragged, else null.
	 */
	private AbstrPointHandleSet dragged;

	/**
	 * Index within dragged of the handle being moved; it means something only while dragged is
	 * set.
	 */
	private int dragIndex = -1;

	/**
	 * True from a mouse down on a shape until mouse up; the shape itself stays put until then.
	 */
	private boolean moving;

	private double startX;

	private double startY;

	/**
	 * World offset dragged so far, which the draw previews and mouse up applies; a press at
	 * (10,10) and a move to (13,6) give dx 3 and dy -4.
	 */
	private double dx;

	private double dy;

	/**
	 * Each visitor comes new from the factory and lasts for the tool's life, so its state is
	 * prepared before every use.
	 */
	public SelectTool(Workbench workbench, AbstrVisitorFactory vf) {
		this.workbench = workbench;
		this.distanceVisitor = vf.getDistanceVisitor();
		distanceVisitor.setTextMetricCache(workbench.getTextMetricCache());
		this.hoverVisitor = vf.getHoverVisitor();
		hoverVisitor.setLocale(LocaleInfo.getCurrentLocale().getLocaleName());
		this.pointHandleSetVisitor = vf.getPointHandleSetVisitor();
		this.manipulatorDrawVisitor = vf.getManipulatorDrawVisitor();
		this.applyPointMovementVisitor = vf.getApplyPointMovementVisitor();
		this.attributeExtensionVisitor = vf.getAttributeExtensionVisitor();
		this.transformVisitor = vf.getTransformVisitor();
		this.shapeEditorVisitor = vf.getShapeEditorVisitor();
		shapeEditorVisitor.setWorkbench(workbench);
		tooltip.setWidget(tooltipText);
		tooltip.setStyleName("gwt-entities-canvas-Tooltip");
	}

	/**
	 * Pixels per world unit: a world distance times this value gives pixels, as the PICK tests use
	 * it.
	 */
	private double getScale() {
		return workbench.getMetric().getScale();
	}

	/**
	 * The topmost shape within pick distance, or null.
	 */
	private JsAbstrShape pick(double x, double y) {
		final List<JsAbstrShape> shapes = workbench.getVisibleShapes();
		// Scans from the end of the list, so where shapes overlap the later one wins; at scale 2 a
		// shape within 2.5 world units is picked.
		for (int i = shapes.size() - 1; i >= 0; --i) {
			distanceVisitor.reset(x, y, 0.5 / getScale());
			shapes.get(i).accept(distanceVisitor);
			if (distanceVisitor.getDistance() * getScale() <= PICK)
				return shapes.get(i);
		}
		return null;
	}

	private JsAbstrShape getSelected() {
		final JsShapeList s = workbench.getSelection();
		// Only the first shape of the selection counts; a null or empty selection gives null.
		return s == null || s.getShapeCount() == 0 ? null : s.getShape(0);
	}

	private AbstrPointHandleSet handlesOf(JsAbstrShape shape) {
		// Clears the visitor's result first, so a shape without handles yields null rather than
		// the set of a shape visited earlier.
		pointHandleSetVisitor.setPointHandleSet(null);
		shape.accept(pointHandleSetVisitor);
		return pointHandleSetVisitor.getPointHandleSet();
	}

	@Override
	public void activate() {
		cancel();
	}

	@Override
	public void cancel() {
		dragged = null;
		moving = false;
		hovered = null;
		tooltip.hide();
	}

	@Override
	public void onAugmentedMouseDown(AugmentedMouseDownEvent event) {
		// Only the left button acts; the cast needs the event's source to be the GWT mouse down
		// event.
		if (NativeEvent.BUTTON_LEFT != ((MouseDownEvent) event.getSource()).getNativeButton())
			return;
		final double x = event.getWorldX();
		final double y = event.getWorldY();
		tooltip.hide();
		hovered = null;
		final JsAbstrShape selected = getSelected();
		// Handles win over shapes: a hit starts a handle drag and returns before the selection or
		// editor is touched.
		if (selected != null) {
			final AbstrPointHandleSet handles = handlesOf(selected);
			for (int i = 0; handles != null && i < handles.size(); ++i) {
				final ShapeHandle h = handles.getHandle(i);
				// The hit box is a square 2 * PICK pixels wide, twice the side of the square drawn
				// for a handle.
				if (Math.abs(h.getX() - x) * getScale() <= PICK && Math.abs(h.getY() - y) * getScale() <= PICK) {
					dragged = handles;
					dragIndex = i;
					return;
				}
			}
		}
		final JsAbstrShape shape = pick(x, y);
		// A miss leaves this list empty, so clicking empty space clears the selection.
		final JsShapeList selection = JsShapeList.emptyInstance();
		if (shape != null) {
			selection.appendShape(shape);
			moving = true;
			startX = x;
			startY = y;
			dx = 0;
			dy = 0;
			// The editor is rebuilt only when none is shown or the one shown belongs to another
			// shape; clearing the visitor's result first keeps a shape without an editor from
			// reopening the previous one.
			if (workbench.getShownEditor() == null || workbench.getShownEditor().getShape() != shape) {
				shapeEditorVisitor.setEditor(null);
				shape.accept(shapeEditorVisitor);
				if (shapeEditorVisitor.getEditor() != null)
					workbench.showEditor(shapeEditorVisitor.getEditor());
			}
		}
		workbench.setSelection(selection);
	}

	@Override
	public void onAugmentedMouseMove(AugmentedMouseMoveEvent event) {
		final double x = event.getWorldX();
		final double y = event.getWorldY();
		if (dragged != null) {
			// Moves only the handle within the set; the shape changes on mouse up.
			dragged.moveHandle(dragIndex, x, y);
		} else if (moving) {
			dx = x - startX;
			dy = y - startY;
		} else {
			hovered = pick(x, y);
			hoverX = x;
			hoverY = y;
			if (hovered == null) {
				tooltip.hide();
			} else {
				// The tooltip is placed 12 pixels right of and below the pointer in client
				// coordinates; it is shown during the redraw.
				final MouseMoveEvent e = (MouseMoveEvent) event.getSource();
				tooltip.setPopupPosition(e.getClientX() + 12, e.getClientY() + 12);
			}
		}
		// Redraws on every move so the preview, hover marks and tooltip follow the mouse.
		workbench.fireWorkCanvasRedraw();
	}

	/**
	 * A dragged handle changes the shape; a dragged shape moves by the distance dragged, if it may
	 * be moved.
	 */
	@Override
	public void onAugmentedMouseUp(AugmentedMouseUpEvent event) {
		final JsAbstrShape selected = getSelected();
		// Computed before the state is cleared below. A handle drag counts as a change even if the
		// handle never moved, and a shape move counts even when its extension forbids translation.
		final boolean changes = selected != null && (dragged != null || moving && (dx != 0 || dy != 0));
		if (dragged != null && selected != null) {
			applyPointMovementVisitor.setPointHandleSet(dragged);
			selected.accept(applyPointMovementVisitor);
		} else if (moving && selected != null && (dx != 0 || dy != 0)) {
			attributeExtensionVisitor.reset();
			selected.accept(attributeExtensionVisitor);
			// Shapes whose attribute extension disallows translation stay where they are.
			if (attributeExtensionVisitor.getAttributeExtension().isTranslate()) {
				transformVisitor.setTransformationMatrix(translation(dx, dy));
				selected.accept(transformVisitor);
			}
		}
		if (changes)
			resetEditorLater(selected);
		dragged = null;
		moving = false;
		// dx and dy must return to 0; otherwise the next draw would shift the outline of the moved
		// shape a second time.
		dx = 0;
		dy = 0;
		workbench.fireWorkCanvasRedraw();
	}

	/**
	 * Once the shape's change events have run, the editor shown for it shows it as it is then.
	 */
	private void resetEditorLater(final JsAbstrShape shape) {
		// Runs after the current event handling ends; if another shape's editor is shown by then,
		// nothing is reset.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				final AbstrShapeEditor<?> editor = workbench.getShownEditor();
				if (editor != null && editor.getShape() == shape)
					editor.reset();
			}
		});
	}

	/**
	 * A plain JavaScript object tagged with the matrix shape type, with unit diagonal, zero
	 * off-diagonal entries and offsets dx, dy.
	 */
	private static native JsTransformationMatrix translation(double dx, double dy) /*-{
		return {
			tp : @org.evdevia.sketch.gwt.entities.geom.JsTransformationMatrix::SHAPE_TYPE,
			mxx : 1,
			mxy : 0,
			myx : 0,
			myy : 1,
			dx : dx,
			dy : dy
		};
	}-*/;

	/**
	 * Draws the outline and handles of the selected shape, as dragged so far, and the hover
	 * marks and tooltip of the shape under the mouse.
	 */
	@Override
	public void onDrawToCanvas(DrawToCanvasEvent event) {
		final IDashCanvasContext ctx = event.getCtx();
		final JsAbstrShape selected = getSelected();
		if (selected != null) {
			// During a handle drag the moved set is drawn; otherwise a fresh set is taken from the
			// shape.
			final AbstrPointHandleSet handles = dragged != null ? dragged : handlesOf(selected);
			if (handles != null) {
				ctx.save();
				// Previews a shape move; dx and dy are 0 at other times.
				ctx.translate(dx, dy);
				manipulatorDrawVisitor.setCanvas(ctx, getScale());
				handles.accept(manipulatorDrawVisitor);
				ctx.setStrokeStyle(manipulatorDrawVisitor.getStrokeStyle());
				ctx.setFillStyle("rgb(255,255,255)");
				ctx.setLineWidth(1 / getScale());
				// Handle side of PICK pixels expressed in world units; scale 2 gives 2.5.
				final double s = PICK / getScale();
				for (int i = 0; i < handles.size(); ++i) {
					final ShapeHandle h = handles.getHandle(i);
					ctx.beginPath();
					// Kind 0 draws a square; any other kind draws a circle of the same width.
					if (h.getKind() == 0)
						ctx.rect(h.getX() - s / 2, h.getY() - s / 2, s, s);
					else
						ctx.arc(h.getX(), h.getY(), s / 2, 0, 2 * Math.PI, false);
					ctx.fill();
					ctx.stroke();
				}
				ctx.restore();
			}
		}
		// Hover marks and the tooltip appear only when no drag or move is under way.
		if (hovered != null && dragged == null && !moving) {
			final SafeHtmlBuilder html = new SafeHtmlBuilder();
			ctx.save();
			// The visitor gets both the context and the builder; the builder's content becomes the
			// tooltip text.
			hoverVisitor.setUp(hoverX, hoverY, getScale(), PICK / getScale(), html, ctx);
			hovered.accept(hoverVisitor);
			ctx.restore();
			tooltipText.setHTML(html.toSafeHtml());
			tooltip.show();
		}
	}
}
