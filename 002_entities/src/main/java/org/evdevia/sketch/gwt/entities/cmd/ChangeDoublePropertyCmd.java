/*
 * Undoable command that sets a named numeric property on a shape's JS object. It keeps the
 * replaced value so that undo swaps the old and new values.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;

public class ChangeDoublePropertyCmd extends ShapeCmd {
	private final JsAbstrShape shape;
	private final String propname;
	private final double oldValue;
	private final double newValue;

	/**
	 * An absent, null or undefined property reads as 1. For example, setting an unset property to
	 * 0.5 and then undoing leaves it at 1 rather than removing it.
	 */
	public final static native double fetchOldValue(JsAbstrShape shape, String propname) /*-{
		if (shape[propname] == undefined)
			return 1;
		return shape[propname];
	}-*/;

	public ChangeDoublePropertyCmd(JsAbstrShape shape, String propname, double newValue) {
		this.shape = shape;
		this.propname = propname;
		this.newValue = newValue;
		// The old value is read at construction, so the shape must not be changed before the
		// command is built.
		this.oldValue = fetchOldValue(shape, propname);
	}

	/**
	 * Takes both values as given without reading the shape, so getUndoCmd keeps the captured
	 * value.
	 */
	protected ChangeDoublePropertyCmd(JsAbstrShape shape, String propname, double oldValue,
					double newValue) {
		this.shape = shape;
		this.propname = propname;
		this.newValue = newValue;
		this.oldValue = oldValue;
	}

	/**
	 * Writes the raw property only; no event is raised here.
	 */
	@Override
	public final native void perform() /*-{
		var shape = this.@org.evdevia.sketch.gwt.entities.cmd.ChangeDoublePropertyCmd::shape;
		var propname = this.@org.evdevia.sketch.gwt.entities.cmd.ChangeDoublePropertyCmd::propname;
		var newValue = this.@org.evdevia.sketch.gwt.entities.cmd.ChangeDoublePropertyCmd::newValue;
		shape[propname] = newValue;
	}-*/;

	public JsAbstrShape getShape() {
		return shape;
	}

	public String getPropName() {
		return propname;
	}

	public double getOldValue() {
		return oldValue;
	}

	public double getNewValue() {
		return newValue;
	}

	/**
	 * For example, old 1 and new 0.5 give an undo that sets 1, and that undo's own undo sets 0.5
	 * again.
	 */
	@Override
	public ShapeCmd getUndoCmd() {
		return new ChangeDoublePropertyCmd(shape, propname, newValue, oldValue);
	}

	@Override
	public void accept(IShapeCmdVisitor visitor) {
		visitor.visit(this);
	}

}
