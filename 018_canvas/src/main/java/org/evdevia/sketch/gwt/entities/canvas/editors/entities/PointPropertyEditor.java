package org.evdevia.sketch.gwt.entities.canvas.editors.entities;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DoubleBox;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;

import org.evdevia.sketch.gwt.entities.canvas.helpers.BoundingBox;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;

/**
 * Edits the x and y of a point. Values outside the valid box are moved to its edge; a null or
 * empty box allows any point.
 */
public class PointPropertyEditor extends Composite {
	private final BoundingBox validBBox;

	private final DoubleBox x = new DoubleBox();

	private final DoubleBox y = new DoubleBox();

	private JsPoint value;

	public PointPropertyEditor(BoundingBox validBBox, JsPoint point) {
		this.validBBox = validBBox;
		final HorizontalPanel p = new HorizontalPanel();
		x.setVisibleLength(8);
		y.setVisibleLength(8);
		p.add(new Label("x"));
		p.add(x);
		p.add(new Label("y"));
		p.add(y);
		initWidget(p);
		setValue(point);
	}

	/**
	 * The point shown; an unreadable field keeps the coordinate it was given.
	 */
	public JsPoint getValue() {
		double vx = x.getValue() == null ? value.getX() : x.getValue();
		double vy = y.getValue() == null ? value.getY() : y.getValue();
		if (validBBox != null && !validBBox.isEmpty()) {
			vx = Math.max(validBBox.getLlx(), Math.min(validBBox.getUrx(), vx));
			vy = Math.max(validBBox.getLly(), Math.min(validBBox.getUry(), vy));
		}
		return JsPoint.newInstance(vx, vy);
	}

	public void setValue(JsPoint point) {
		this.value = point;
		x.setValue(point.getX());
		y.setValue(point.getY());
	}
}
