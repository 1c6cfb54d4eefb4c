package org.evdevia.sketch.gwt.shapes.canvas.visitors.support;

import org.evdevia.sketch.gwt.entities.canvas.visitors.support.XFormAwareEntityVisitorSupport;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.geom.JsTransformationMatrix;
import org.evdevia.sketch.gwt.shapes.entities.JsEllipse;
import org.evdevia.sketch.gwt.shapes.entities.JsPolypoint;

public abstract class XFormAwareShapeVisitorSupport {

	protected abstract XFormAwareEntityVisitorSupport getEntityVisitorSupport();

	/**
	 * A null transform counts as identity; in that case a new point with the same coordinates is
	 * returned.
	 */
	protected JsPoint xf(JsPolypoint p) {
		if (getEntityVisitorSupport().getTransform() == null)
			return JsPoint.newInstance(p.getPoint().getX(), p.getPoint().getY());
		return getEntityVisitorSupport().getTransform().transform(p.getPoint().getX(), p.getPoint().getY());
	}

	/**
	 * The ellipse's own matrix uses P1 as translation and Mxx..Myy as linear part. When a
	 * transform is set, it is appended to this matrix.
	 */
	protected JsTransformationMatrix xf(JsEllipse e) {
		JsTransformationMatrix m = JsTransformationMatrix.newInstance(e.getMxx(), e.getMxy(), e.getMyx(), e.getMyy(),
				e.getP1().getX(), e.getP1().getY());
		if (getEntityVisitorSupport().getTransform() == null) {
			return m;
		}
		return m.append(getEntityVisitorSupport().getTransform());
	}

}
