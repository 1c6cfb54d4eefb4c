package org.evdevia.sketch.gwt.entities.palette;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraint;
import org.evdevia.sketch.gwt.entities.base.JsAbstrIdEntityList;

public class JsConstraintList extends JsAbstrIdEntityList<JsAbstrConstraint> {
	public final static String SHAPE_TYPE = "org.evdevia.sketch.entities.constraints.ConstraintList";
	
	protected JsConstraintList() {
	}
	
	/**
	 * The array is kept by reference. Unlike the palettes, this list has no id field.
	 */
	public final static native JsConstraintList newInstance(JsArray<JsAbstrConstraint> constraints) /*-{
		var ret = {
			shapeType: @org.evdevia.sketch.gwt.entities.palette.JsConstraintList::SHAPE_TYPE,
			constraints: constraints
		};
		return ret;
	}-*/;

	/**
	 * Every call returns a new list with its own empty constraints array.
	 */
	public final static native JsConstraintList emptyInstance() /*-{
		var ret = {
			shapeType: @org.evdevia.sketch.gwt.entities.palette.JsConstraintList::SHAPE_TYPE,
			constraints: []
		};
		return ret;
	}-*/;
}
