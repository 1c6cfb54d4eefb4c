/*
 * Fits the scenery's drawing into a canvas of fixed pixel size and keeps one CanvasMetric, which
 * both the drawing transform and the mouse handlers use to convert between canvas pixels and world
 * points. Mouse events reach the active tool already in world coordinates. Scenery changes, tool
 * changes and selection changes all go through fireWorkCanvasRedraw, which merges requests into
 * one deferred redraw. A redraw paints the page white, draws the visible layers' shapes through
 * the draw visitor, which fills the shared text metric cache, and then lets the tool draw on top.
 * Shape editors appear one at a time in a non-modal dialog beside the canvas.
 */
package org.evdevia.sketch.gwt.entities.canvas.workbench;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsArrayString;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.canvas.context.DashCanvasContextImpl;
import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;
import org.evdevia.sketch.gwt.entities.canvas.editors.entities.AbstrShapeEditor;
import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseDownEvent;
import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseMoveEvent;
import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseUpEvent;
import org.evdevia.sketch.gwt.entities.canvas.events.DrawToCanvasEvent;
import org.evdevia.sketch.gwt.entities.canvas.helpers.BoundingBox;
import org.evdevia.sketch.gwt.entities.canvas.helpers.TextMetric;
import org.evdevia.sketch.gwt.entities.canvas.i18n.EntitiesMessages;
import org.evdevia.sketch.gwt.entities.canvas.tools.base.HasPluggableSceneryTools;
import org.evdevia.sketch.gwt.entities.canvas.tools.base.IPluggableTool;
import org.evdevia.sketch.gwt.entities.canvas.visitors.factory.AbstrVisitorFactory;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesImposeRangeConstraintVisitor;
import org.evdevia.sketch.gwt.entities.constraints.JsRangeConstraint;
import org.evdevia.sketch.gwt.entities.containers.JsLayer;
import org.evdevia.sketch.gwt.entities.containers.JsShapeList;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;

/**
 * The work canvas: it shows the page of the scenery, fitted into the canvas, and hands the mouse
 * events, in world coordinates, to the active tool, which draws over the page on each redraw.
 */
public class Workbench extends Composite implements HasPluggableSceneryTools {
	private static final double MARGIN = 10;

	private final Canvas canvas;

	private final IDashCanvasContext ctx;

	private final Scenery scenery;

	private final EntitiesDrawVisitor drawVisitor;

	private final Map<String, TextMetric> textMetricCache = new HashMap<String, TextMetric>();

	private final CanvasMetric metric;

	private final BoundingBox viewport;

	private IPluggableTool activeTool;

	private final JsFillStyle activeFillStyle;

	private final JsStrokeStyle activeStrokeStyle;

	private final String activeLayerId;

	private JsRangeConstraint activeRangeConstraint;

	private JsShapeList selection = JsShapeList.emptyInstance();

	private boolean redrawPending;

	private DialogBox editorDialog;

	private AbstrShapeEditor<?> editor;

	/**
	 * A canvas of width x height pixels; the active styles are the defaults of the drawing's
	 * palettes, the active layer the page's default layer.
	 */
	public Workbench(Scenery scenery, AbstrVisitorFactory visitorFactory, int width, int height) {
		this.scenery = scenery;
		this.canvas = Canvas.createIfSupported();
		// Coordinate space and CSS size are the same, so one pixel of a mouse event's position is
		// one canvas pixel, and the metric applies to it directly.
		canvas.setCoordinateSpaceWidth(width);
		canvas.setCoordinateSpaceHeight(height);
		canvas.setPixelSize(width, height);
		canvas.setStyleName("gwt-entities-canvas-Workbench");
		initWidget(canvas);
		this.ctx = new DashCanvasContextImpl(canvas.getContext2d());

		final double w = scenery.getDrawing().getWidth();
		final double h = scenery.getDrawing().getHeight();
		// The smaller ratio keeps the whole drawing inside the canvas with at least MARGIN on the
		// tighter side; e.g. a 620x420 canvas and a 600x400 drawing give min(600/600, 400/400) =
		// 1.
		final double scale = Math.min((width - 2 * MARGIN) / w, (height - 2 * MARGIN) / h);
		// dx centres the page horizontally, and dy puts world y = 0 at the bottom of the centred
		// page; with the numbers above, dx = 10 and dy = 410, so y = 400 maps to py = 10.
		this.metric = new CanvasMetric(scale, (width - scale * w) / 2, (height + scale * h) / 2);
		// The whole canvas, margins included, in world coordinates; canvas pixel y grows downward,
		// so the bottom pixel row gives the box's lower y. With the numbers above this is (-10,
		// -10) to (610, 410).
		this.viewport = new BoundingBox(metric.toWorldX(0), metric.toWorldY(height), metric.toWorldX(width),
				metric.toWorldY(0));

		this.drawVisitor = visitorFactory.getDrawVisitor();
		drawVisitor.setCanvas(ctx);
		drawVisitor.setTextMetricCache(textMetricCache);
		drawVisitor.setTotalScale(scale);
		drawVisitor.setOutputBoundingBox(viewport);
		drawVisitor.setLocale(LocaleInfo.getCurrentLocale().getLocaleName());
		// The scenery applies this visitor to a shape whenever a command sets a range constraint
		// ref on it.
		final EntitiesImposeRangeConstraintVisitor imposeRangeConstraintVisitor = visitorFactory.getImposeRangeConstraintVisitor();
		imposeRangeConstraintVisitor.setLocale(LocaleInfo.getCurrentLocale().getLocaleName());
		scenery.setImposeRangeConstraintVisitor(imposeRangeConstraintVisitor);

		// Fixed for the workbench's lifetime; nothing here reassigns these three.
		activeFillStyle = scenery.getDrawing().getFills().getDefaultElement();
		activeStrokeStyle = scenery.getDrawing().getStrokes().getDefaultElement();
		activeLayerId = scenery.getPage().getDefaultLayerId();

		canvas.addMouseDownHandler(new MouseDownHandler() {
			@Override
			public void onMouseDown(MouseDownEvent event) {
				// Keeps the browser from starting its own handling of the press, such as selecting
				// text, while a tool drags.
				event.preventDefault();
				if (activeTool != null)
					activeTool.onAugmentedMouseDown(new AugmentedMouseDownEvent(event, metric.toWorldX(event.getX()),
							metric.toWorldY(event.getY())));
			}
		});
		canvas.addMouseMoveHandler(new MouseMoveHandler() {
			@Override
			public void onMouseMove(MouseMoveEvent event) {
				if (activeTool != null)
					activeTool.onAugmentedMouseMove(new AugmentedMouseMoveEvent(event, metric.toWorldX(event.getX()),
							metric.toWorldY(event.getY())));
			}
		});
		canvas.addMouseUpHandler(new MouseUpHandler() {
			@Override
			public void onMouseUp(MouseUpEvent event) {
				if (activeTool != null)
					activeTool.onAugmentedMouseUp(new AugmentedMouseUpEvent(event, metric.toWorldX(event.getX()),
							metric.toWorldY(event.getY())));
			}
		});
		// The scenery calls this after each change and each event without a command; going through
		// the deferred redraw means several such calls in one event loop turn paint only once.
		scenery.setRedrawListener(new Command() {
			@Override
			public void execute() {
				fireWorkCanvasRedraw();
			}
		});
		fireWorkCanvasRedraw();
	}

	public CanvasMetric getMetric() {
		return metric;
	}

	/**
	 * The layouts of the texts drawn last, by shape id.
	 */
	public Map<String, TextMetric> getTextMetricCache() {
		return textMetricCache;
	}

	/**
	 * The shapes of the page's visible layers, in the order they are drawn.
	 */
	public List<JsAbstrShape> getVisibleShapes() {
		final List<JsAbstrShape> ret = new ArrayList<JsAbstrShape>();
		// Layer order follows the page's list of layer ids; an id with no layer in the drawing is
		// skipped, as is a hidden layer.
		final JsArrayString ids = scenery.getPage().getLayerIds();
		for (int i = 0; i < ids.length(); ++i) {
			final JsLayer layer = scenery.getDrawing().getLayerById(ids.get(i));
			if (layer == null || !layer.isVisible())
				continue;
			final JsArray<JsAbstrShape> shapes = layer.getShapes().getShapes();
			for (int j = 0; j < shapes.length(); ++j)
				ret.add(shapes.get(j));
		}
		return ret;
	}

	/**
	 * Cancels the tool active so far and activates the new one.
	 */
	public void setActiveTool(IPluggableTool tool) {
		// The old tool is cancelled before the new one activates, and the redraw removes what the
		// old tool had drawn on top.
		if (activeTool != null)
			activeTool.cancel();
		activeTool = tool;
		if (tool != null)
			tool.activate();
		fireWorkCanvasRedraw();
	}

	@Override
	public void fireWorkCanvasRedraw() {
		// The flag stays set until the deferred command runs, so extra requests are dropped. It is
		// cleared before redraw(), so a request made during drawing schedules one more pass.
		if (redrawPending)
			return;
		redrawPending = true;
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
				redrawPending = false;
				redraw();
			}
		});
	}

	private void redraw() {
		// Cleared in raw pixel coordinates, before the metric transform is applied.
		ctx.clearRect(0, 0, canvas.getCoordinateSpaceWidth(), canvas.getCoordinateSpaceHeight());
		ctx.save();
		try {
			// Applied inside the outer save, so the final restore undoes it; the page rectangle is
			// then filled in world units, from 0 to the drawing's width and height.
			metric.apply(ctx);
			ctx.setFillStyle("rgb(255,255,255)");
			ctx.fillRect(0, 0, scenery.getDrawing().getWidth(), scenery.getDrawing().getHeight());
			for (JsAbstrShape shape : getVisibleShapes()) {
				// Each shape draws between its own save and restore, so a transform or style it
				// sets does not carry over to the next shape.
				ctx.save();
				try {
					shape.accept(drawVisitor);
				} finally {
					ctx.restore();
				}
			}
			// The tool draws last, still in world coordinates, so its overlay lies above every
			// shape.
			if (activeTool != null)
				activeTool.onDrawToCanvas(new DrawToCanvasEvent(ctx, metric, viewport));
		} finally {
			ctx.restore();
		}
	}

	@Override
	public JsFillStyle getActiveFillStyle() {
		return activeFillStyle;
	}

	@Override
	public JsStrokeStyle getActiveStrokeStyle() {
		return activeStrokeStyle;
	}

	@Override
	public String getActiveLayerId() {
		return activeLayerId;
	}

	@Override
	public JsRangeConstraint getActiveRangeConstraint() {
		return activeRangeConstraint;
	}

	@Override
	public Scenery getScenery() {
		return scenery;
	}

	public JsShapeList getSelection() {
		return selection;
	}

	@Override
	public void setSelection(JsShapeList selection) {
		this.selection = selection;
		fireWorkCanvasRedraw();
	}

	/**
	 * The editor shown, or null when its dialog is closed.
	 */
	public AbstrShapeEditor<?> getShownEditor() {
		// An editor whose dialog was closed with its button is still held, but is not reported.
		return editorDialog != null && editorDialog.isShowing() ? editor : null;
	}

	/**
	 * In a dialog beside the canvas, or as near to it as the window lets the dialog be seen whole;
	 * it replaces the one shown before.
	 */
	@Override
	public void showEditor(final AbstrShapeEditor<?> editor) {
		if (editorDialog != null)
			editorDialog.hide();
		// Neither auto-hiding nor modal, so the canvas stays usable while the editor is open.
		editorDialog = new DialogBox(false, false);
		editorDialog.setText(editor.getShapeName());
		this.editor = editor;
		final VerticalPanel panel = new VerticalPanel();
		final HorizontalPanel buttons = new HorizontalPanel();
		buttons.add(new Button(EntitiesMessages.INSTANCE.apply(), new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				editor.fireChanges();
			}
		}));
		buttons.add(new Button(EntitiesMessages.INSTANCE.reset(), new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				editor.reset();
			}
		}));
		// The close button hides the dialog it was built for, even after a later showEditor has
		// replaced editorDialog.
		final DialogBox dialog = editorDialog;
		buttons.add(new Button(EntitiesMessages.INSTANCE.close(), new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				dialog.hide();
			}
		}));
		panel.add(editor);
		panel.add(buttons);
		editorDialog.setWidget(panel);
		// Shown before it is positioned, because the dialog's offset size is only known once it is
		// displayed.
		editorDialog.show();
		// Aims 10 pixels right of the canvas at the canvas's top, then moves left or up just
		// enough to keep the dialog inside the window, but never past 0; e.g. a canvas at left 100
		// and 620 wide, a 1000-pixel window and a 400-pixel dialog give min(730, 600) = 600.
		editorDialog.setPopupPosition(Math.max(0, Math.min(getAbsoluteLeft() + getOffsetWidth() + 10, Window.getClientWidth()
				- editorDialog.getOffsetWidth())), Math.max(0, Math.min(getAbsoluteTop(), Window.getClientHeight() - editorDialog.getOffsetHeight())));
	}
}
