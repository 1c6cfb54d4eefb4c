package org.evdevia.sketch.gwt.entities.base;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.constraints.JsPositionConstraint;
import org.evdevia.sketch.gwt.entities.constraints.JsRangeConstraint;
import org.evdevia.sketch.gwt.entities.visitors.JsConstraintVisitor;

/**
 * Overlay on a JS constraint object whose refs array lists the constraint refs that point at it.
 */
public class JsAbstrConstraint extends JsAbstrIdEntity {
	protected JsAbstrConstraint() {
	}

	public final native String getLabel() /*-{
											return this.label;
											}-*/;

	/**
	 * Returns null, not an empty array, until the first reference is added.
	 */
	public final native JsArray<JsAbstrConstraintRef> getReferences() /*-{
		if (this.refs == undefined)
			return null;
		return this.refs;
	}-*/;

	/**
	 * Creates the refs array on first use and does not check for duplicates.
	 */
	public final static native void addReference(JsAbstrConstraint constraint,
			JsAbstrConstraintRef ref) /*-{
		if (constraint.refs == undefined)
			constraint.refs = new Array();
		constraint.refs.push(ref);
	}-*/;

	/**
	 * Removes only the first entry identical (===) to ref; a missing array or an absent ref is
	 * ignored.
	 */
	public final static native void removeReference(JsAbstrConstraint constraint,
			JsAbstrConstraintRef ref) /*-{
		if (constraint.refs == undefined)
			return;
		for ( var i = 0; i < constraint.refs.length; ++i) {
			if (constraint.refs[i] === ref) {
				constraint.refs.splice(i, 1);
				return;
			}
		}
	}-*/;
	
	
	/**
	 * Dispatches on shapeType; other types are not visited.
	 */
	public final void accept(JsConstraintVisitor visitor) {
		if (JsRangeConstraint.SHAPE_TYPE.equals(getShapeType()))
			visitor.visitRangeConstraint((JsRangeConstraint) this);
		else if (JsPositionConstraint.SHAPE_TYPE.equals(getShapeType()))
			visitor.visitPositionConstraint((JsPositionConstraint) this);
	}
	

	/**
	 * Shallow copy of every enumerable property except refs; nested objects stay shared with the
	 * original.
	 */
	public final native JsAbstrConstraint cloneState() /*-{
		var retval = {};
		for (var propName in this) {
			if (propName == "refs")
				continue;
			retval[propName] = this[propName];
		}
		return retval;
	}-*/;

	/**
	 * Replaces all enumerable properties but refs with those of state, so anything else state
	 * lacks ends up removed.
	 */
	public final native void restoreState(JsAbstrConstraint state) /*-{
		for (var propName in this) {
			if (propName == "refs")
				continue;
			delete this[propName];
		}
		for (var propName in state) {
			this[propName] = state[propName];
		}
	}-*/;
}
