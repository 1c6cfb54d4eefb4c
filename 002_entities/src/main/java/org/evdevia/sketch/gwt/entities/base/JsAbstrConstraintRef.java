package org.evdevia.sketch.gwt.entities.base;

import org.evdevia.sketch.gwt.entities.visitors.JsConstraintRefVisitor;

/**
 * Links a constraint (stored as consid) to a shape; both ends are read directly from the JS
 * object.
 */
public class JsAbstrConstraintRef extends JsAbstrEntity {
	protected JsAbstrConstraintRef() {
	}

	public final native JsAbstrConstraint getConstraint() /*-{
															return this.consid;
															}-*/;

	public final native JsAbstrShape getShape()  /*-{
												return this.shape;
												}-*/;
	
	/**
	 * The visitor must have a function named like this ref's shapeType.
	 */
	public final native void accept(JsConstraintRefVisitor visitor) /*-{
		visitor[this.shapeType](this);
	}-*/;
	
	
}
