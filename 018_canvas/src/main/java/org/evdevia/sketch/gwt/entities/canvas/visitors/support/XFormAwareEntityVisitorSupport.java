package org.evdevia.sketch.gwt.entities.canvas.visitors.support;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.containers.JsGroup;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.geom.JsTransformationMatrix;
import org.evdevia.sketch.gwt.entities.visitors.AbstrJsExtensibleShapeVisitorSupport;

/**
 * Tracks the transformation of the groups around the shape being visited. The scope maps the
 * shape's coordinates to the world; visitors that work from the world back to the shape (handles)
 * see its inverse as their transform. A null transform is the identity.
 */
public abstract class XFormAwareEntityVisitorSupport extends AbstrJsExtensibleShapeVisitorSupport {
	private final boolean worldToShape;

	private JsTransformationMatrix scope;

	protected XFormAwareEntityVisitorSupport(boolean worldToShape) {
		this.worldToShape = worldToShape;
	}

	public JsTransformationMatrix getTransform() {
		if (scope == null || !worldToShape)
			return scope;
		return inverse(scope);
	}

	/**
	 * The group's matrix applies inside the scope of the group itself.
	 */
	@Override
	public void processGroup(JsGroup jsGroup) {
		final JsTransformationMatrix outer = scope;
		scope = within(jsGroup.getTransformationMatrix(), outer);
		try {
			super.processGroup(jsGroup);
		} finally {
			scope = outer;
		}
	}

	/**
	 * Takes the scope from the groups the shape is nested in. A shape without a parent keeps the
	 * scope in which it is visited.
	 */
	public void switchToParentScope(JsAbstrShape shape) {
		if (shape.getParent() == null)
			return;
		JsTransformationMatrix m = null;
		for (JsAbstrShape p = shape.getParent(); p != null; p = p.getParent()) {
			if (JsGroup.SHAPE_TYPE.equals(p.getShapeType()))
				m = within(m, ((JsGroup) p).getTransformationMatrix());
		}
		scope = m;
	}

	private static JsTransformationMatrix within(JsTransformationMatrix inner, JsTransformationMatrix outer) {
		if (inner == null)
			return outer;
		return outer == null ? inner : inner.append(outer);
	}

	private static native JsTransformationMatrix inverse(JsTransformationMatrix m) /*-{
		var det = m.mxx * m.myy - m.mxy * m.myx;
		var mxx = m.myy / det, mxy = -m.mxy / det, myx = -m.myx / det, myy = m.mxx / det;
		return {
			tp : @org.evdevia.sketch.gwt.entities.geom.JsTransformationMatrix::SHAPE_TYPE,
			mxx : mxx,
			mxy : mxy,
			myx : myx,
			myy : myy,
			dx : -(mxx * m.dx + mxy * m.dy),
			dy : -(myx * m.dx + myy * m.dy)
		};
	}-*/;

	public JsPoint xf(JsPoint p) {
		return xf(p.getX(), p.getY());
	}

	/**
	 * Always a new point, with its type tag, so it may go into a shape.
	 */
	public JsPoint xf(double x, double y) {
		final JsTransformationMatrix t = getTransform();
		return t == null ? JsPoint.newInstance(x, y) : copy(t.transform(x, y));
	}

	/**
	 * m followed by the transform.
	 */
	public JsTransformationMatrix xf(JsTransformationMatrix m) {
		final JsTransformationMatrix t = getTransform();
		return t == null ? m : m.append(t);
	}

	public JsPoint ixf(JsPoint p) {
		return ixf(p.getX(), p.getY());
	}

	public JsPoint ixf(double x, double y) {
		final JsTransformationMatrix t = getTransform();
		return t == null ? JsPoint.newInstance(x, y) : copy(t.itransform(x, y));
	}

	private static JsPoint copy(JsPoint p) {
		return JsPoint.newInstance(p.getX(), p.getY());
	}
}
