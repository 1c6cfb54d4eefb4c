package org.evdevia.sketch.gwt.entities.canvas.visitors.impl;

import org.evdevia.sketch.gwt.entities.visitors.AbstrJsExtensibleShapeVisitorSupport;

/**
 * Holds the display name its extensions set for the shape visited last.
 */
public class EntitiesPrettyNameVisitor extends AbstrJsExtensibleShapeVisitorSupport {
	private String prettyName;

	public void setPrettyName(String prettyName) {
		this.prettyName = prettyName;
	}
}
