package org.evdevia.sketch.gwt.entities.base;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * Base overlay for all JS entities; shapeType is the type tag used for cloning and visitor
 * dispatch.
 */
public class JsAbstrEntity extends JavaScriptObject {
	protected JsAbstrEntity() {
	}


	public final native String getShapeType() /*-{
		return this.shapeType;
	}-*/;

	/**
	 * Picks the clone function by shapeType, and null yields null. Any other type alerts and
	 * throws, so each new cloneable type must be added here. The three prop- types share
	 * JsPropertyValue.clone. Groups get false as the second argument, and addRef is passed through
	 * unchanged.
	 */
	public final static native JsAbstrEntity cloneShape(
		JsAbstrEntity shape,
		boolean addRef
	)  /*-{
		var cshp;
		if (shape == null) {
			return null;
		} else if (shape.shapeType == "group") {
			cshp = JsGroup.clone(shape, false, addRef);
			return cshp;
		} else if (shape.shapeType == "freehandshape") {
			cshp = JsFreehandShape.clone(shape, addRef);
			return cshp;
		} else if (shape.shapeType == "genpointfreeform") {
			cshp = JsFreeFormShape.clone(shape, addRef);
			return cshp;
		} else if (shape.shapeType == "combispline") {
			cshp = JsCombiSpline.clone(shape, addRef);
			return cshp;
		} else if (shape.shapeType == "combipoly") {
			cshp = JsCombiPolygon.clone(shape, addRef);
			return cshp;
		} else if (shape.shapeType == "polybezier") {
			cshp = JsLineShape.clone(shape, addRef);
			return cshp;
		} else if (shape.shapeType == "prop-integer") {
			cshp = JsPropertyValue.clone(shape, addRef);
			return cshp;
		} else if (shape.shapeType == "prop-double") {
			cshp = JsPropertyValue.clone(shape, addRef);
			return cshp;
		} else if (shape.shapeType == "prop-boolean") {
			cshp = JsPropertyValue.clone(shape, addRef);
			return cshp;
		}
		alert("Ooops, cloning this object was not implemented: " + shape.shapeType);
		throw "foo";
	}-*/;
}
