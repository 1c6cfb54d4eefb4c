package org.evdevia.sketch.gwt.entities.canvas.editors.entities;

import com.google.gwt.user.client.ui.Composite;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;

/**
 * Editor panel of one shape. fireChanges raises the edited values on the shape as commands; reset
 * shows the shape's values again.
 */
public abstract class AbstrShapeEditor<T extends JsAbstrShape> extends Composite {
	private final T shape;

	private final EntitiesShapeEditorVisitor baseVisitor;

	protected AbstrShapeEditor(T shape, EntitiesShapeEditorVisitor bv) {
		this.shape = shape;
		this.baseVisitor = bv;
	}

	public T getShape() {
		return shape;
	}

	/**
	 * The visitor that built this editor; it makes the property widgets.
	 */
	public EntitiesShapeEditorVisitor getBaseVisitor() {
		return baseVisitor;
	}

	/**
	 * The display name of the shape's kind, the editor's title.
	 */
	public abstract String getShapeName();

	public abstract void reset();

	public abstract void fireChanges();
}
