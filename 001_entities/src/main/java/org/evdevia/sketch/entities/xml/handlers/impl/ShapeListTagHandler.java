/*
 * Specialises the generic id-entity list handler for shapes.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.containers.ShapeList;
import org.evdevia.sketch.entities.xml.handlers.AbstrIdEntityListTagHandler;

public class ShapeListTagHandler extends AbstrIdEntityListTagHandler<ShapeList, AbstrShape> {
	@Override
	protected void initEntity() {
		// Supplies a ShapeList only when no container exists yet.
		if (entity == null) {
			entity = new ShapeList();
		}
	}

}
