package org.evdevia.sketch.gwt.entities.containers;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsArrayString;

import org.evdevia.sketch.gwt.entities.base.JsAbstrEntity;
import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;

/**
 * Simple list of shapes, kept together with the list of their ids.
 *
 */
public class JsShapeList extends JsAbstrEntity {

	public static final String SHAPE_TYPE = "org.evdevia.sketch.entities.containers.ShapeList";

	protected JsShapeList() {
	}

	/**
	 * shapesIds is built from the shapes' ids.
	 */
	public static final native JsShapeList newInstance(final JsArray<JsAbstrShape> _shapes) /*-{
		var x = {
			shapeType : 'org.evdevia.sketch.entities.containers.ShapeList',
			shapes : _shapes
		};
		@org.evdevia.sketch.gwt.entities.containers.JsShapeList::initShapesIds(Lorg/evdevia/sketch/gwt/entities/containers/JsShapeList;)(x);
		return x;
	}-*/;

	/**
	 * Builds shapesIds and shapes directly as empty arrays.
	 */
	public static final native JsShapeList emptyInstance() /*-{
		return {
			shapesIds : [],
			shapes : [],
			shapeType : 'org.evdevia.sketch.entities.containers.ShapeList',
		};
	}-*/;

	/**
	 * Sets shapesIds parallel to shapes, e.g. after the shapes were read from JSON.
	 */
	public static final native void initShapesIds(final JsShapeList list) /*-{
		list.shapesIds = [];
		for (var i = 0; i < list.shapes.length; i++) {
			list.shapesIds.push(list.shapes[i].id);
		}
	}-*/;

	public final native JsArrayString getShapesIds() /*-{
		return this.shapesIds;
	}-*/;

	/**
	 * Visits shapes in list order, looking each one up by its ID.
	 */
	public final void acceptForAll(final JsExtensibleShapeVisitor visitor) {
		final JsArrayString ids = getShapesIds();
		for (int i = 0; i < ids.length(); i++) {
			final JsAbstrShape shape = getShapeById(ids.get(i));
			shape.accept(visitor);
		}
	}

	public final native JsArray<JsAbstrShape> getShapes() /*-{
		return this.shapes;
	}-*/;

	public final native JsAbstrShape getShape(final int index) /*-{
		return this.shapes[index];
	}-*/;

	public final native String getShapeId(final int index) /*-{
		return this.shapesIds[index];
	}-*/;

	/**
	 * The count comes from shapes, while isEmpty and the lookups use shapesIds. These agree only
	 * as long as every change updates both arrays together, as the insert, append and remove
	 * methods here do.
	 */
	public final native int getShapeCount() /*-{
		return this.shapes.length;
	}-*/;

	public final native boolean isEmpty() /*-{
		return (this.shapesIds.length == 0);
	}-*/;

	/**
	 * IDs are compared with loose equality (==). Returns null when no ID matches.
	 */
	public final native JsAbstrShape getShapeById(final String id) /*-{
		var ids = this.shapesIds;
		for (var i = 0; i < ids.length; i++) {
			if (id == ids[i]) {
				return this.shapes[i];
			}
		}
		return null;
	}-*/;

	public final native int findShapeById(final String id) /*-{
		var ids = this.shapesIds;
		for (var i = 0; i < ids.length; i++) {
			if (id == ids[i]) {
				return i;
			}
		}
		return -1;
	}-*/;

	public final native boolean containsShape(final String id) /*-{
		var ids = this.shapesIds;
		for (var i = 0; i < ids.length; i++) {
			if (id == ids[i]) {
				return true;
			}
		}
		return false;
	}-*/;

	/**
	 * Keeps shapesIds and shapes parallel by splicing both at the same index. Returns false and
	 * changes nothing if the ID is already present. splice clamps the index: in a list of 3,
	 * position 5 appends at index 3, and position -1 inserts before the last shape.
	 */
	public final native boolean insertShape(final JsAbstrShape shape, final int position) /*-{
		var id = shape.id;
		var ids = this.shapesIds;
		for (var i = 0; i < ids.length; i++) {
			if (id == ids[i]) return false;
		}
		this.shapesIds.splice(position, 0, id);
		this.shapes.splice(position, 0, shape);
		return true;
	}-*/;

	/**
	 * Writes at index ids.length in both arrays. Like insert, it rejects a duplicate ID by
	 * returning false.
	 */
	public final native boolean appendShape(final JsAbstrShape shape) /*-{
		var id = shape.id;
		var ids = this.shapesIds;
		for (var i = 0; i < ids.length; i++) {
			if (id == ids[i]) return false;
		}
		this.shapes[ids.length] = shape;
		this.shapesIds[ids.length] = id;
		return true;
	}-*/;

	/**
	 * A null or empty source does nothing. Shapes whose IDs already exist here are skipped without
	 * notice.
	 */
	public final void appendAll(final JsShapeList shapes) {
		if (shapes == null || shapes.isEmpty()) {
			return;
		}
		for (int i = 0; i < shapes.getShapeCount(); i++) {
			appendShape(shapes.getShape(i));
		}
	}

	public final boolean prependShape(final JsAbstrShape shape) {
		return insertShape(shape, 0);
	}

	/**
	 * Removes the entry from both arrays and returns its former index, or -1 when the ID is
	 * absent. Reinserting at that index restores the old order.
	 */
	public final native int removeShape(final String id) /*-{
		var ids = this.shapesIds;
		for (var i = 0; i < ids.length; i++) {
			if (id == ids[i]) {
				this.shapesIds.splice(i, 1);
				this.shapes.splice(i, 1);
				return i;
			}
		}
		return -1;
	}-*/;

}
