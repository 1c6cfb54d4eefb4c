package org.evdevia.sketch.gwt.entities.base;

public class JsAbstrPaletteElement extends JsAbstrIdEntity {
	protected JsAbstrPaletteElement() {
	}

	/**
	 * Number of entries in shapeRefs, or 0 when that array was never created.
	 */
	public final native int getShapeRefCount() /*-{
												if (this.shapeRefs != undefined)
													return this.shapeRefs.length;
												return 0;
												}-*/;
}
