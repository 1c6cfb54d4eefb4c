/*
 * Base for scientific-module shapes: a generic extensible visitor is routed to its scientific
 * extension, so subclasses implement only the scientific accept overload and never see the base
 * visitor directly.
 */
package org.evdevia.sketch.scientific.base;

import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;

public abstract class AbstrScientificShape extends AbstrShape {
	private static final long serialVersionUID = -7773525148676931704L;

	public AbstrScientificShape() {
	}

	public AbstrScientificShape(String id) {
		super(id);
	}

	protected AbstrScientificShape(AbstrScientificShape entity) {
		super(entity);
	}

	public abstract void accept(ScientificShapeVisitor v) throws Exception;

	@Override
	public final void accept(ExtensibleShapeVisitor v) throws Exception {
		// When no scientific extension is registered on the visitor, the shape is skipped
		// silently; being final, this lookup cannot be bypassed by subclasses.
		ScientificShapeVisitor sv = v.getExtension(ScientificShapeVisitor.class);
		if (sv != null) {
			accept(sv);
		}
	}
}
