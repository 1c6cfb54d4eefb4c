/*
 * Holds one matrix that the caller sets before a visit and the extensions read; it is null until
 * set.
 */
package org.evdevia.sketch.gwt.entities.canvas.visitors.impl;

import org.evdevia.sketch.gwt.entities.geom.JsTransformationMatrix;
import org.evdevia.sketch.gwt.entities.visitors.AbstrJsExtensibleShapeVisitorSupport;

/**
 * Carries the matrix that its extensions apply to each shape visited.
 */
public class EntitiesTransformVisitor extends AbstrJsExtensibleShapeVisitorSupport {
	private JsTransformationMatrix transformationMatrix;

	public JsTransformationMatrix getTransformationMatrix() {
		return transformationMatrix;
	}

	public void setTransformationMatrix(JsTransformationMatrix transformationMatrix) {
		this.transformationMatrix = transformationMatrix;
	}
}
