package org.evdevia.sketch.gwt.entities.canvas.helpers;

/**
 * What a transformation of a selection may do: every shape in it must allow translate, rotate,
 * scale and shear for the selection to allow it; one shape that needs uniform scaling makes the
 * whole selection scale uniformly.
 */
public class ShapeAttributeExtension {
	private boolean translate = true;

	private boolean rotate = true;

	private boolean scale = true;

	private boolean uniformScale = false;

	private boolean shear = true;

	public void appendTranslate(boolean allowed) {
		translate &= allowed;
	}

	public void appendRotate(boolean allowed) {
		rotate &= allowed;
	}

	public void appendScale(boolean allowed) {
		scale &= allowed;
	}

	public void appendUniformScale(boolean required) {
		uniformScale |= required;
	}

	public void appendShear(boolean allowed) {
		shear &= allowed;
	}

	public boolean isTranslate() {
		return translate;
	}
}
