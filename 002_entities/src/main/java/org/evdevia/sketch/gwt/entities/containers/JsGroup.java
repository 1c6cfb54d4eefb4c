package org.evdevia.sketch.gwt.entities.containers;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.geom.JsTransformationMatrix;

public class JsGroup extends JsAbstrShape {

	public static final String SHAPE_TYPE = "org.evdevia.sketch.entities.containers.Group";

	protected JsGroup() {
	}

	/**
	 * A group is itself a shape and owns its own shape list, so groups can nest.
	 */
	public static final native JsGroup newInstance(final String _id, final JsTransformationMatrix _transformationMatrix,
			final JsShapeList _shapes) /*-{
		var x = {
			shapeType : 'org.evdevia.sketch.entities.containers.Group',
			id : _id,
			transMatrix : _transformationMatrix,
			shapes : _shapes
		};
		return x;
	}-*/;

	public final native JsTransformationMatrix getTransformationMatrix() /*-{
		return this.transMatrix;
	}-*/;

	public final native JsShapeList getShapes() /*-{
		return this.shapes;
	}-*/;

}
