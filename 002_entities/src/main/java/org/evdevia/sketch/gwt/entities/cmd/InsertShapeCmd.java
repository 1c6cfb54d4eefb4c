package org.evdevia.sketch.gwt.entities.cmd;

import com.google.gwt.core.client.JavaScriptException;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraint;
import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraintRef;
import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.containers.JsShapeList;

/**
 * Command that inserts one shape into a shape list at a fixed position. Its undo deletes the same
 * shape from that same position.
 */
public class InsertShapeCmd extends ShapeCmd {

	private final JsShapeList shapeList;

	private final JsAbstrShape shape;

	private final int position;

	/**
	 * Raises the style reference counts of the shape (it joins the shapeRefs of each color, fill
	 * and stroke style it holds) and the reference count of every constraint it refers to, whose
	 * refs learn their shape. A shape with no constraint refs only gets its style counts raised.
	 */
	public static final native void incrementRefCounts(JsAbstrShape shape) /*-{
		for (var p in shape) {
			var style = shape[p];
			if (@org.evdevia.sketch.gwt.entities.cmd.InsertShapeCmd::isStyle(Lcom/google/gwt/core/client/JavaScriptObject;)(style)) {
				if (style.shapeRefs == undefined)
					style.shapeRefs = [];
				style.shapeRefs.push(shape);
			}
		}
		var refs = shape.constraintRefs;
		if (refs != null) {
			for (var i = 0; i < refs.length; i++) {
				var ref = refs[i];
				ref.shape = shape;
				ref.constraint.referenceCount += 1;
			}
		}
	}-*/;

	/**
	 * True for a color, fill style or stroke style, the palette elements a shape refers to.
	 */
	static final native boolean isStyle(JavaScriptObject o) /*-{
		return o != null && (o.shapeType == @org.evdevia.sketch.gwt.entities.palette.JsColor::SHAPE_TYPE
				|| o.shapeType == @org.evdevia.sketch.gwt.entities.palette.JsFillStyle::SHAPE_TYPE
				|| o.shapeType == @org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle::SHAPE_TYPE);
	}-*/;

	public InsertShapeCmd(final JsShapeList _shapeList, final JsAbstrShape _shape, final int _position) {
		shapeList = _shapeList;
		shape = _shape;
		position = _position;
	}

	public InsertShapeCmd(final JsShapeList _shapeList, final JsAbstrShape _shape) {
		shapeList = _shapeList;
		shape = _shape;
		// The position is fixed when the command is built: the shape count at that moment, which
		// means appending. Later inserts into the list do not move it.
		position = shapeList.getShapeCount();
	}

	@Override
	public void perform() {
		// If the ID is a duplicate, the list stays unchanged and the method throws before any
		// count is raised. This leaves reference counts balanced.
		if (!shapeList.insertShape(shape, position)) {
			throw new JavaScriptException("duplicate-shape-id", "Duplicate shape ID [" + shape.getId() + "].");
		}
		incrementRefCounts(shape);
		final JsArray<JsAbstrConstraintRef> refs = shape.getConstraintRefs();
		if (refs != null) {
			for (int i = 0; i < refs.length(); i++) {
				final JsAbstrConstraintRef r = refs.get(i);
				// Each ref is registered with its own constraint, once per ref, after the counts
				// are raised.
				JsAbstrConstraint.addReference(r.getConstraint(), r);
			}
		}
	}

	public JsShapeList getShapeList() {
		return shapeList;
	}

	public JsAbstrShape getShape() {
		return shape;
	}

	public int getPosition() {
		return position;
	}

	@Override
	public ShapeCmd getUndoCmd() {
		// Undo removes the same shape object from the position it was inserted at.
		return new DeleteShapeCmd(shapeList, shape, position);
	}

	@Override
	public void accept(final IShapeCmdVisitor visitor) {
		visitor.visit(this);
	}

}
