package org.evdevia.sketch.gwt.entities.base;

/**
 * An abstract palette is a collection of elements with a default element selected by id.
 */
public class JsAbstrPalette <E extends JsAbstrPaletteElement> extends JsAbstrIdEntityList<E> {
	protected JsAbstrPalette() {
	}

	/**
	 * Null when no default id is set or no element carries it.
	 */
	public final E getDefaultElement() {
		if (getDefaultId() == null)
			return null;
		return getElementById(getDefaultId());
	}

	public final native String getDefaultId() /*-{
												return this.defaultId;
												}-*/;

	/**
	 * The id is not checked against the elements.
	 */
	public final native void setDefaultId(String id) /*-{
														this.defaultId = id;
														}-*/;

}
