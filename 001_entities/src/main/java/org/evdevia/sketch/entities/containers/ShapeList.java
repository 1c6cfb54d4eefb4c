package org.evdevia.sketch.entities.containers;

import org.evdevia.sketch.entities.base.AbstrIdEntityList;
import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.voc.IEnumTagName;

/**
 * A list of shapes.
 */
public class ShapeList extends AbstrIdEntityList<AbstrShape> {

	private static final long serialVersionUID = 9113744659000393241L;

	/**
	 * Creates an uninitialized shape list.
	 * 
	 */
	public ShapeList() {
	}

	/**
	 * Creates a cloned shape list.
	 * 
	 * @param shapeList
	 *            existing shape list that shall be cloned.
	 * 
	 * @throws CloneNotSupportedException
	 *             if shapes in the shape list do not support cloning
	 */
	protected ShapeList(ShapeList shapeList) throws CloneNotSupportedException {
		// The entries are copied by the AbstrIdEntityList copy constructor. It is protected, so
		// callers outside the package and subclasses copy through clone().
		super(shapeList);
	}

	@Override
	public IEnumTagName getTagName() {
		return BaseTagName.SHAPE_LIST;
	}

	/**
	 * Returns a cloned shape list and checks that the clone equals this list.
	 * 
	 * @return clone of the shape list
	 * 
	 * @throws CloneNotSupportedException
	 *             if shapes in the shape list do not support cloning
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		ShapeList ret = new ShapeList(this);
		checkForEqualClone(ret);
		return ret;
	}

	/**
	 * Dispatches to visitor.visit(ShapeList). ExtractDataUrlVisitor overrides that to walk every
	 * shape.
	 */
	public void accept(ExtensibleShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public String getEnclosedEntityTagName() {
		// Fixed tag name for each enclosed entry, the same for every shape type.
		return "entity";
	}
}
