/*
 * Holds a layer's shapes in a ShapeList that starts empty, plus a visibility flag and a label, on
 * top of the palettes and constraints of AbstrPaletteContainer. addEntity appends to that list and
 * recreates it if it was set to null. equals and hashCode compare shapes, visibility and label
 * after the inherited members.
 */
package org.evdevia.sketch.entities.containers;

import org.evdevia.sketch.entities.base.AbstrPaletteContainer;
import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.helpers.EntityHelper;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.voc.IEnumTagName;

/**
 * A layer of a drawing: its shapes, an optional label and a visibility flag (visible by default).
 * A layer may also stand alone as a document.
 */
public class Layer extends AbstrPaletteContainer {

	private static final long serialVersionUID = -2512016536466346389L;

	private ShapeList entities = new ShapeList();

	/**
	 * A primitive, so it cannot be unset; a new layer stays visible until setVisible(false).
	 */
	private boolean visible = true;

	private String label;

	public Layer() {
	}

	public Layer(String id) {
		super(id);
	}

	/**
	 * Deep copy; the shape list is cloned.
	 */
	public Layer(Layer layer) throws CloneNotSupportedException {
		super(layer);
		// A null shape list stays null in the copy instead of becoming an empty list.
		entities = layer.entities != null ? (ShapeList) layer.entities.clone() : null;
		visible = layer.visible;
		label = layer.label;
	}

	public ShapeList getEntities() {
		return entities;
	}

	public void setEntities(ShapeList entities) {
		this.entities = entities;
	}

	public void addEntity(AbstrShape shape) {
		// Guards against an earlier setEntities(null); without it, add would throw a
		// NullPointerException.
		if (entities == null)
			entities = new ShapeList();
		entities.add(shape);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public IEnumTagName getTagName() {
		return BaseTagName.LAYER;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new Layer(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((entities == null) ? 0 : entities.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (visible ? 1231 : 1237);
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		Layer other = (Layer) obj;
		return visible == other.visible && EntityHelper.areEqual(entities, other.entities)
				&& EntityHelper.areEqual(label, other.label);
	}
}
