/*
 * Factory for EntitiesSvgRenderer instances. It passes the constructor reference to the shared
 * base, and each request returns a fresh renderer wired by newRenderer.
 */
package org.evdevia.sketch.pdf.entities.impl;

import org.evdevia.sketch.pdf.entities.EntitiesSvgRenderer;
import org.evdevia.sketch.pdf.entities.IEntitiesSvgRendererFactory;

public class EntitiesSvgRendererFactoryImpl extends AbstrEntitiesRendererFactoryImpl<EntitiesSvgRenderer>
        implements IEntitiesSvgRendererFactory {

    public EntitiesSvgRendererFactoryImpl() {
        super(EntitiesSvgRenderer::new);
    }

    @Override
    public EntitiesSvgRenderer newEntitiesSvgRenderer() {
        return newRenderer();
    }

}
