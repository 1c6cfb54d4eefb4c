package org.evdevia.sketch.entities.containers;

import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.geom.Box;
import org.evdevia.sketch.entities.geom.TransformationMatrix;
import org.evdevia.sketch.entities.helpers.EntityHelper;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.entities.voc.ShapeTagName;

/**
 * A group of shapes with an optional clip box and transformation.
 */
public class Group extends AbstrShape {

	private static final long serialVersionUID = -8807045372931487099L;

	private Box clipBox;

	private ShapeList shapes;

	private TransformationMatrix transformationMatrix;

	/**
	 * Creates an uninitialized Group.
	 * 
	 */
	public Group() {
	}

	/**
	 * Creates a group with the given id.
	 * 
	 * @param id
	 *            id to set for the new entity.
	 */
	public Group(String id) {
		super(id);
	}

	/**
	 * Creates a cloned Group.
	 * 
	 * @param g
	 *            group entity that shall be cloned.
	 * 
	 * @throws CloneNotSupportedException
	 *             if elements within the group do not support cloning.
	 */
	protected Group(Group g) throws CloneNotSupportedException {
		super(g);
		clipBox = g.clipBox != null ? (Box) g.clipBox.clone() : null;
		// Cloning the list clones every shape in it. A CloneNotSupportedException from any shape
		// aborts the whole group copy.
		shapes = g.shapes != null ? (ShapeList) g.shapes.clone() : null;
		transformationMatrix = g.transformationMatrix != null ? (TransformationMatrix) g.transformationMatrix
				.clone()
				: null;
	}

	/**
	 * Returns the clip box of this group.
	 * 
	 * @return the clip box of this group.
	 */
	public Box getClipBox() {
		return this.clipBox;
	}

	/**
	 * Sets the clip box of this group.
	 * 
	 * @param clipBox
	 *            the clip box to set.
	 */
	public void setClipBox(Box clipBox) {
		this.clipBox = clipBox;
	}

	/**
	 * Returns the list of shapes within this group, creating an empty one if
	 * none is set.
	 * 
	 * @return the list of shapes within this group.
	 */
	public ShapeList getShapes() {
		// The list is created on first access, so this getter never returns null. Calling it turns
		// a null field into an empty list. hashCode and equals read the field directly and see
		// that change.
		if (this.shapes == null)
			this.shapes = new ShapeList();
		return shapes;
	}

	/**
	 * Sets the shape list of this group.
	 * 
	 * @param shapes
	 *            the shape list to set.
	 */
	public void setShapes(ShapeList shapes) {
		// Null is accepted. The next getShapes() call replaces it with an empty list.
		this.shapes = shapes;
	}

	/**
	 * Sets a transformation that shall be applied to this group.
	 * 
	 * @param transformationMatrix
	 *            the transformation to apply to this group.
	 */
	public void setTransformationMatrix(TransformationMatrix transformationMatrix) {
		this.transformationMatrix = transformationMatrix;
	}

	/**
	 * Returns the transformation applied to this group.
	 * 
	 * @return the transformation applied to this group.
	 */
	public TransformationMatrix getTransformationMatrix() {
		return this.transformationMatrix;
	}

	@Override
	public void accept(ExtensibleShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public IEnumTagName getTagName() {
		return ShapeTagName.GROUP;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// The hash covers the same three members that equals compares.
		result = prime * result + ((this.shapes == null) ? 0 : shapes.hashCode());
		result = prime * result
				+ ((this.transformationMatrix == null) ? 0 : transformationMatrix
						.hashCode());
		result = prime * result + ((this.clipBox == null) ? 0 : clipBox.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		Group other = (Group) obj;
		return EntityHelper.areEqual(clipBox, other.clipBox)
				&& EntityHelper.areEqual(shapes, other.shapes)
				&& EntityHelper.areEqual(transformationMatrix,
						other.transformationMatrix);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy is handed to checkForEqualClone before it is returned.
		Group ret = new Group(this);
		checkForEqualClone(ret);
		return ret;
	}
}
