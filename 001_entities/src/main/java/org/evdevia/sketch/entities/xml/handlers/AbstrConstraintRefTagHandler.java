/*
 * Parses a constraint reference element. After the id is set, the "constraint-id" attribute is
 * resolved through the bound DeserializationContext, and the resulting constraint is attached to
 * the reference.
 */
package org.evdevia.sketch.entities.xml.handlers;

import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstrConstraintRefTagHandler<E extends AbstrConstraintRef> extends
		AbstrIdEntityTagHandler<E> {

	@Override
	public void startEntity(final String uri, final Attributes attr) throws SAXException {
		super.startEntity(uri, attr);
		
		/* We hook up the constraint reference here. */
		DeserializationContext ctxt = DeserializationContext.getInstance();
		// Resolution happens when the start tag is read, not when the element closes.
		entity.setConstraint(ctxt.resolveConstraintId(attr.getValue("constraint-id")));
	}

}
