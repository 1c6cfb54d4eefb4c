/*
 * Undoable command that sets a named boolean property on a shape's JS object. It remembers the
 * value being replaced so that undo swaps the old and new values.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;

public class ChangeBooleanPropertyCmd extends ShapeCmd {
	private final JsAbstrShape shape;
	private final String propname;
	private final boolean oldValue;
	private final boolean newValue;

	/**
	 * A property that is absent, null or undefined reads as false. Undo of a first set therefore
	 * writes false explicitly instead of removing the property.
	 */
	public final static native boolean fetchOldValue(JsAbstrShape shape, String propname) /*-{
		if (shape[propname] == undefined)
			return false;
		return shape[propname];
	}-*/;

	public ChangeBooleanPropertyCmd(JsAbstrShape shape, String propname, boolean newValue) {
		this.shape = shape;
		this.propname = propname;
		this.newValue = newValue;
		// The old value is read here, so the command must be built before the shape is changed.
		this.oldValue = fetchOldValue(shape, propname);
	}

	/**
	 * Takes both values as given without reading the shape, which lets getUndoCmd reuse the values
	 * captured at construction.
	 */
	protected ChangeBooleanPropertyCmd(JsAbstrShape entity, String propname, boolean oldValue,
					boolean newValue) {
		this.shape = entity;
		this.propname = propname;
		this.newValue = newValue;
		this.oldValue = oldValue;
	}

	/**
	 * Writes the raw property only; no change event is raised here.
	 */
	@Override
	public final native void perform() /*-{
		var shape = this.@org.evdevia.sketch.gwt.entities.cmd.ChangeBooleanPropertyCmd::shape;
		var propname = this.@org.evdevia.sketch.gwt.entities.cmd.ChangeBooleanPropertyCmd::propname;
		var newValue = this.@org.evdevia.sketch.gwt.entities.cmd.ChangeBooleanPropertyCmd::newValue;
		shape[propname] = newValue;
	}-*/;

	public JsAbstrShape getShape() {
		return shape;
	}

	public String getPropName() {
		return propname;
	}

	public boolean getOldValue() {
		return oldValue;
	}

	public boolean getNewValue() {
		return newValue;
	}

	/**
	 * Swaps the values: old false and new true give a command that sets false, and its own undo
	 * sets true again.
	 */
	@Override
	public ShapeCmd getUndoCmd() {
		return new ChangeBooleanPropertyCmd(shape, propname, newValue, oldValue);
	}

	@Override
	public void accept(IShapeCmdVisitor visitor) {
		visitor.visit(this);
	}

}
