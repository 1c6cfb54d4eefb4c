package org.evdevia.sketch.gwt.entities.containers;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.geom.JsTransformationMatrix;

public class JsGroup extends JsAbstrShape {

	public static final String SHAPE_TYPE = "org.evdevia.sketch.entities.containers.Group";

	protected JsGroup() {
	}

	/**
	 * A group is itself a shape and owns its own shape list, so groups can nest. initialize() runs
	 * after the fields are set.
	 */
	public static final native JsGroup newInstance(final String _id, final JsTransformationMatrix _transformationMatrix,
			final JsShapeList _shapes) /*-{
		var x = {
			'@type' : 'org.evdevia.sketch.entities.containers.Group',
			id : _id,
			transformationMatrix : _transformationMatrix,
			shapes : _shapes
		};
		x.initialize();
		return x;
	}-*/;

	public final native JsTransformationMatrix getTransformationMatrix() /*-{
		return this.transformationMatrix;
	}-*/;

	public final native JsShapeList getShapes() /*-{
		return this.shapes;
	}-*/;

}
