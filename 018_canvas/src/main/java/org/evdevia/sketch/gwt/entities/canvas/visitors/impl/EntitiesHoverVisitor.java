package org.evdevia.sketch.gwt.entities.canvas.visitors.impl;

import com.google.gwt.safehtml.shared.SafeHtmlBuilder;

import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;
import org.evdevia.sketch.gwt.entities.canvas.visitors.IHoverVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.support.XFormAwareEntityVisitorSupport;

/**
 * Describes the shape under the mouse: its extensions write the tooltip into the HTML builder
 * and may mark the hovered values on the context, which takes world coordinates.
 */
public class EntitiesHoverVisitor extends XFormAwareEntityVisitorSupport implements IHoverVisitor {
	private double worldX;

	private double worldY;

	private double scale = 1.0;

	private double snapDistance;

	private HoverMode hoverMode = HoverMode.SNAP_DISTANCE;

	private SafeHtmlBuilder htmlBuilder;

	private IDashCanvasContext ctx;

	private String locale;

	public EntitiesHoverVisitor() {
		super(false);
	}

	/**
	 * Sets the mouse position and the scale in pixels per world unit for the next visits; the
	 * snap distance is in world units.
	 */
	public void setUp(double worldX, double worldY, double scale, double snapDistance, SafeHtmlBuilder htmlBuilder,
			IDashCanvasContext ctx) {
		this.worldX = worldX;
		this.worldY = worldY;
		this.scale = scale;
		this.snapDistance = snapDistance;
		this.htmlBuilder = htmlBuilder;
		this.ctx = ctx;
	}

	public double getWorldX() {
		return worldX;
	}

	public double getWorldY() {
		return worldY;
	}

	public double getScale() {
		return scale;
	}

	public double getSnapDistance() {
		return snapDistance;
	}

	public HoverMode getHoverMode() {
		return hoverMode;
	}

	public void setHoverMode(HoverMode hoverMode) {
		this.hoverMode = hoverMode;
	}

	/**
	 * Null when no tooltip is wanted.
	 */
	public SafeHtmlBuilder getHtmlBuilder() {
		return htmlBuilder;
	}

	public IDashCanvasContext getCtx() {
		return ctx;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}
}
