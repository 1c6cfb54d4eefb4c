/*
 * Base for palette elements; its three constructors only forward to AbstrIdEntity, which holds the
 * id.
 */
package org.evdevia.sketch.entities.base;

/**
 * Abstract base class for common palette elements.
 */
public abstract class AbstrPaletteElement extends AbstrIdEntity {

	private static final long serialVersionUID = 2240474981586686658L;

	public AbstrPaletteElement() {
		super();
	}
	
	public AbstrPaletteElement(String id) {
		super(id);
	}

	protected AbstrPaletteElement(AbstrPaletteElement element) {
		super(element);
	}
}
