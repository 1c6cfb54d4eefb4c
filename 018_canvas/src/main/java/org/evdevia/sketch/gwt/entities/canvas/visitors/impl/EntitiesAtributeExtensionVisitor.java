package org.evdevia.sketch.gwt.entities.canvas.visitors.impl;

import org.evdevia.sketch.gwt.entities.canvas.helpers.ShapeAttributeExtension;
import org.evdevia.sketch.gwt.entities.visitors.AbstrJsExtensibleShapeVisitorSupport;

/**
 * Collects what a transformation of all shapes visited since the last reset may do; each visit
 * starts an entity and appends what its shape allows.
 */
public class EntitiesAtributeExtensionVisitor extends AbstrJsExtensibleShapeVisitorSupport {
	private ShapeAttributeExtension attributeExtension = new ShapeAttributeExtension();

	private int shapeCount;

	public void reset() {
		attributeExtension = new ShapeAttributeExtension();
		shapeCount = 0;
	}

	public void startEntity() {
		++shapeCount;
	}

	/**
	 * The number of entities started so far, the current one included.
	 */
	public int getShapeCount() {
		return shapeCount;
	}

	public ShapeAttributeExtension getAttributeExtension() {
		return attributeExtension;
	}

	public void appendTranslate(boolean allowed) {
		attributeExtension.appendTranslate(allowed);
	}

	public void appendRotate(boolean allowed) {
		attributeExtension.appendRotate(allowed);
	}

	public void appendScale(boolean allowed) {
		attributeExtension.appendScale(allowed);
	}

	public void appendUniformScale(boolean required) {
		attributeExtension.appendUniformScale(required);
	}

	public void appendShear(boolean allowed) {
		attributeExtension.appendShear(allowed);
	}
}
