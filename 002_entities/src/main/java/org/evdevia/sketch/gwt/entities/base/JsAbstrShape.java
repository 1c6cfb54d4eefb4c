package org.evdevia.sketch.gwt.entities.base;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.entities.constraints.JsRangeConstraintRef;
import org.evdevia.sketch.gwt.entities.events.ShapeEvent;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.entities.visitors.JsShapeDispatch;

/**
 * Overlay for shapes: a parent link, constraint refs kept under the property constraintRefs, and
 * listeners in changeEventCalls.
 */
public class JsAbstrShape extends JsAbstrIdEntity {
	/**
	 * The listener list is copied first, so listeners added or removed before delivery do not
	 * affect this event. Calls run later through the page's async function, never inside the
	 * caller. The event of a shape without listeners (a part just made) goes to the nearest of its
	 * parents that has listeners; a null shape or one without such a parent does nothing.
	 */
	public static final native void raiseEvent(JsAbstrShape shape, ShapeEvent evt) /*-{
		while (shape != null && shape.changeEventCalls == undefined)
			shape = shape.parent;
		if (shape == null) {
			return;
		}
		var clcopy = shape.changeEventCalls.slice(0);
		$wnd.async(function() {
			var javaevt = evt;
			for ( var i = 0; i < clcopy.length; ++i) {
				clcopy[i](javaevt);
			}
		});
	}-*/;

	/**
	 * True for any non-null object with a string shapeType, so constraints and refs pass as well.
	 */
	public static final native boolean isShape(JavaScriptObject obj)  /*-{
												return (obj != null) && (typeof obj.shapeType === 'string');
												}-*/;

	public static final void raiseChangeEvent(JsAbstrShape shape, ShapeCmd cmd) {
		raiseEvent(shape, ShapeEvent.newInstance(cmd));
	}

	/**
	 * Same as raiseChangeEvent, but the event is built with newSyntheticInstance.
	 */
	public static final void raiseSyntheticChangeEvent(JsAbstrShape shape, ShapeCmd cmd) {
		raiseEvent(shape, ShapeEvent.newSyntheticInstance(cmd));
	}

	protected JsAbstrShape() {
	}


	public final native JsAbstrShape getParent() /*-{
		if (this.parent == undefined)
			return null;
		return this.parent;
	}-*/;

	/**
	 * Null until a ref is added.
	 */
	public final native JsArray<JsAbstrConstraintRef> getConstraintRefs()
	/*-{
		if (this.constraintRefs == undefined)
			return null;
		return this.constraintRefs;
	}-*/;

	/**
	 * Appends all refs in order without dropping duplicates.
	 */
	public final static native void addConstraintRefs(JsAbstrShape shape,
			JsArray<JsAbstrConstraintRef> refs) /*-{
		if (shape.constraintRefs == undefined)
			shape.constraintRefs = new Array();
		for ( var i = 0; i < refs.length; ++i) {
			shape.constraintRefs.push(refs[i]);
		}
	}-*/;

	public final native void addConstraintRef(JsAbstrConstraintRef ref) /*-{
		if (this.constraintRefs == undefined)
			this.constraintRefs = new Array();
		this.constraintRefs.push(ref);
	}-*/;

	/**
	 * Removes only the first entry identical (===) to ref.
	 */
	public final native void removeConstraintRef(JsAbstrConstraintRef ref) /*-{
		if (this.constraintRefs == undefined)
			return;
		for ( var i = 0; i < this.constraintRefs.length; ++i) {
			if (this.constraintRefs[i] === ref) {
				this.constraintRefs.splice(i, 1);
				return;
			}
		}
	}-*/;

	/**
	 * First range ref found, or null; other ref types are skipped.
	 */
	public final JsRangeConstraintRef getRangeConstraintRef() {
		JsArray<JsAbstrConstraintRef> refs = getConstraintRefs();
		if (refs != null) {
			for (int i = 0; i < refs.length(); ++i) {
				JsAbstrConstraintRef r = refs.get(i);
				if (JsRangeConstraintRef.SHAPE_TYPE.equals(r.getShapeType()))
					return (JsRangeConstraintRef) r;
			}
		}
		return null;
	}
	
	public final void accept(JsExtensibleShapeVisitor visitor) {
		JsShapeDispatch.dispatch(this, visitor);
	}
}
