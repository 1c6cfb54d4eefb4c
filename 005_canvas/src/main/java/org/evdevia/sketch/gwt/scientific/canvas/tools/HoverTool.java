/*
 * Acts only on mouse moves and canvas redraws; mouse down and up do nothing. A mouse move stores
 * the world position, picks a shape with the distance visitor, positions the tooltip and asks the
 * workbench to redraw. That redraw runs the hover visitor on the picked shape, which draws on the
 * canvas context and fills the HTML that becomes the tooltip text. setWorkBench must come first,
 * since the mouse handler reads the workbench.
 */
package org.evdevia.sketch.gwt.scientific.canvas.tools;

import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.PopupPanel;

import java.util.List;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseDownEvent;
import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseMoveEvent;
import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseUpEvent;
import org.evdevia.sketch.gwt.entities.canvas.events.DrawToCanvasEvent;
import org.evdevia.sketch.gwt.entities.canvas.tools.base.HasPluggableSceneryTools;
import org.evdevia.sketch.gwt.entities.canvas.tools.base.IPluggableTool;
import org.evdevia.sketch.gwt.entities.canvas.visitors.IHoverVisitor.HoverMode;
import org.evdevia.sketch.gwt.entities.canvas.visitors.factory.AbstrVisitorFactory;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesDistanceVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesHoverVisitor;
import org.evdevia.sketch.gwt.entities.canvas.workbench.Workbench;

/**
 * Shows the values of the shape under the mouse, picked in the tool's hover mode: for a graph the
 * data points near the mouse, or the values where the vertical or horizontal line through the
 * mouse crosses its data. They are marked on the canvas and listed in a tooltip.
 */
public class HoverTool implements IPluggableTool {
	/**
	 * Pick and snap distance in pixels.
	 */
	private static final double PICK = 5.0;

	private final EntitiesHoverVisitor hoverVisitor;

	private final EntitiesDistanceVisitor distanceVisitor;

	/**
	 * Built with autoHide set to true, so a click outside the popup closes it.
	 */
	private final PopupPanel tooltip = new PopupPanel(true);

	private final HTML tooltipText = new HTML();

	private Workbench workbench;

	/**
	 * The shape picked on the last mouse move, or null if none was picked; onDrawToCanvas draws
	 * nothing while it is null.
	 */
	private JsAbstrShape hovered;

	private double hoverX;

	private double hoverY;

	public HoverTool(AbstrVisitorFactory vf, HoverMode hoverMode) {
		this.hoverVisitor = vf.getHoverVisitor();
		hoverVisitor.setHoverMode(hoverMode);
		hoverVisitor.setLocale(LocaleInfo.getCurrentLocale().getLocaleName());
		this.distanceVisitor = vf.getDistanceVisitor();
		tooltip.setWidget(tooltipText);
		tooltip.setStyleName("gwt-entities-canvas-Tooltip");
	}

	/**
	 * The workbench must be a Workbench, which knows the shapes shown.
	 */
	public void setWorkBench(HasPluggableSceneryTools workbench) {
		// The cast throws a ClassCastException for any other HasPluggableSceneryTools.
		this.workbench = (Workbench) workbench;
		distanceVisitor.setTextMetricCache(this.workbench.getTextMetricCache());
	}

	@Override
	public void activate() {
		// Activation only clears any hover left over from an earlier use.
		cancel();
	}

	@Override
	public void cancel() {
		hovered = null;
		tooltip.hide();
	}

	@Override
	public void onAugmentedMouseDown(AugmentedMouseDownEvent event) {
	}

	@Override
	public void onAugmentedMouseUp(AugmentedMouseUpEvent event) {
	}

	/**
	 * Picks the topmost shape within pick distance.
	 */
	@Override
	public void onAugmentedMouseMove(AugmentedMouseMoveEvent event) {
		hoverX = event.getWorldX();
		hoverY = event.getWorldY();
		final double scale = workbench.getMetric().getScale();
		final List<JsAbstrShape> shapes = workbench.getVisibleShapes();
		hovered = null;
		// The loop walks from the end of the list down, so the topmost shape wins, and it stops at
		// the first hit.
		for (int i = shapes.size() - 1; i >= 0 && hovered == null; --i) {
			// The visitor is reset for each shape. 0.5 / scale is half a pixel in world units, for
			// example 0.25 at scale 2.
			distanceVisitor.reset(hoverX, hoverY, 0.5 / scale);
			shapes.get(i).accept(distanceVisitor);
			// The distance is in world units, so it is multiplied by scale before the comparison
			// with PICK pixels. At scale 2, a shape 2.0 world units away is 4 pixels away and is
			// picked.
			if (distanceVisitor.getDistance() * scale <= PICK)
				hovered = shapes.get(i);
		}
		if (hovered == null) {
			tooltip.hide();
		} else {
			// The source is cast to a DOM MouseMoveEvent to get client coordinates, and the
			// tooltip is placed 12 pixels right of and below the pointer.
			final MouseMoveEvent e = (MouseMoveEvent) event.getSource();
			tooltip.setPopupPosition(e.getClientX() + 12, e.getClientY() + 12);
		}
		// Redraws even when nothing is hovered, so the markers of a shape the mouse has left
		// disappear.
		workbench.fireWorkCanvasRedraw();
	}

	@Override
	public void onDrawToCanvas(DrawToCanvasEvent event) {
		if (hovered == null)
			return;
		final double scale = event.getMetric().getScale();
		final SafeHtmlBuilder html = new SafeHtmlBuilder();
		// save and restore around the visitor keep any canvas state it changes out of later
		// drawing.
		event.getCtx().save();
		// PICK / scale turns the 5-pixel snap distance into world units, for example 2.5 at scale
		// 2.
		hoverVisitor.setUp(hoverX, hoverY, scale, PICK / scale, html, event.getCtx());
		hovered.accept(hoverVisitor);
		event.getCtx().restore();
		tooltipText.setHTML(html.toSafeHtml());
		tooltip.show();
	}
}
