/*
 * Factory for EntitiesPdfRenderer instances. On top of the collaborators wired by the shared base,
 * it sets a font cache and a file deleter on each renderer as the renderer is created.
 */
package org.evdevia.sketch.pdf.entities.impl;

import org.evdevia.sketch.pdf.entities.EntitiesPdfRenderer;
import org.evdevia.sketch.pdf.entities.IEntitiesPdfRendererFactory;
import org.evdevia.sketch.pdf.entities.IPdfFontCache;
import org.evdevia.util.aop.IFileDeleter;

public class EntitiesPdfRendererFactoryImpl extends AbstrEntitiesRendererFactoryImpl<EntitiesPdfRenderer>
        implements IEntitiesPdfRendererFactory {

    private IPdfFontCache fontCache;
    private IFileDeleter fileDeleter;

    public EntitiesPdfRendererFactoryImpl() {
        super(EntitiesPdfRenderer::new);
    }

    @Override
    public EntitiesPdfRenderer newEntitiesPdfRenderer() {
        // The base wiring, including the visitor extension, completes before the font cache and
        // file deleter are set, so the extender sees a renderer without them.
        EntitiesPdfRenderer ret = newRenderer();
        ret.setFontCache(fontCache);
        ret.setFileDeleter(fileDeleter);
        return ret;
    }

    public void setFontCache(IPdfFontCache fontCache) {
        this.fontCache = fontCache;
    }

    public IFileDeleter getFileDeleter() {
        return fileDeleter;
    }

    public void setFileDeleter(IFileDeleter fileDeleter) {
        this.fileDeleter = fileDeleter;
    }

}
