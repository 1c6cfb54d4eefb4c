/*
 * Factory for EntitiesImageRenderer instances. It passes the constructor reference to the shared
 * base, and each request returns a fresh renderer wired by newRenderer.
 */
package org.evdevia.sketch.pdf.entities.impl;

import org.evdevia.sketch.pdf.entities.EntitiesImageRenderer;
import org.evdevia.sketch.pdf.entities.IEntitiesImageRendererFactory;

public class EntitiesImageRendererFactoryImpl extends AbstrEntitiesRendererFactoryImpl<EntitiesImageRenderer>
        implements IEntitiesImageRendererFactory {

    public EntitiesImageRendererFactoryImpl() {
        super(EntitiesImageRenderer::new);
    }

    @Override
    public EntitiesImageRenderer newEntitiesImageRenderer() {
        return newRenderer();
    }

}
