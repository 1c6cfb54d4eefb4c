/*
 * Hooks entity-level replacement into a ReplacementVisitor; the constructor registers the new
 * visitor with the base, so it need not be kept.
 */
package org.evdevia.sketch.entities.visitors;

import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;

public class EntitiesReplacementVisitorProvider implements IShapeVisitorExtensionProvider<ReplacementVisitor>
{

    @Override
    public void addShapeVisitorExtension(ReplacementVisitor baseVisitor)
    {
        new EntitiesReplacementVisitor(baseVisitor);
    }

}
