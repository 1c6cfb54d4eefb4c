/*
 * Gives scientific shape tag handlers a public setter, so a parent handler can pass in an existing
 * entity for them to fill.
 */
package org.evdevia.sketch.scientific.xml.handlers;

import org.evdevia.sketch.entities.xml.handlers.AbstrBasicTagHandler;
import org.evdevia.sketch.scientific.base.AbstrScientificShape;

public abstract class AbstrEntitySupportTagHandler<T extends AbstrScientificShape> extends AbstrBasicTagHandler<T> {
	public void setEntity(T entity) {
		this.entity = entity;
	}
}
