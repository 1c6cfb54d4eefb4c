package org.evdevia.sketch.gwt.entities.base;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.palette.JsConstraintList;

/**
 * Elements live in the JS array property palette (constraints in a constraint list) and are found
 * by id with a linear scan.
 */
public class JsAbstrIdEntityList<E extends JsAbstrIdEntity> extends JsAbstrEntity {
	protected JsAbstrIdEntityList() {
	}

	/**
	 * Index of the first element with this id, or -1 when it is absent or the list is empty.
	 */
	public final int getPositionOfId(String id) {
		if (getPalette() == null || getPalette().length() == 0)
			return -1;
		JsArray<E> elements = getPalette();
		for (int pos = 0; pos < elements.length(); ++pos) {
			E e = elements.get(pos);
			// Assumes every element has a non-null id.
			if (e.getId().equals(id))
				return pos;
		}
		return -1;
	}

	/**
	 * The first match wins if ids repeat; null when none matches.
	 */
	public final E getElementById(String id) {
		if (getPalette() == null || getPalette().length() == 0)
			return null;
		JsArray<E> elements = getPalette();
		for (int i = 0; i < elements.length(); ++i) {
			E e = elements.get(i);
			if (e.getId().equals(id))
				return e;
		}
		return null;
	}

	public final int getSize() {
		if (getPalette() == null)
			return 0;
		return getPalette().length();
	}

	/**
	 * Gives null rather than undefined when the property was never set.
	 */
	public final native JsArray<E> getPalette() /*-{
		var p = this[@org.evdevia.sketch.gwt.entities.base.JsAbstrIdEntityList::elementsKey(Lorg/evdevia/sketch/gwt/entities/base/JsAbstrIdEntityList;)(this)];
		if (p == undefined)
			return null;
		return p;
	}-*/;

	public final native void setPalette(JsArray<E> palette) /*-{
		this[@org.evdevia.sketch.gwt.entities.base.JsAbstrIdEntityList::elementsKey(Lorg/evdevia/sketch/gwt/entities/base/JsAbstrIdEntityList;)(this)] = palette;
	}-*/;

	private static String elementsKey(JsAbstrIdEntityList<?> list) {
		return JsConstraintList.SHAPE_TYPE.equals(list.getShapeType()) ? "constraints" : "palette";
	}
}
