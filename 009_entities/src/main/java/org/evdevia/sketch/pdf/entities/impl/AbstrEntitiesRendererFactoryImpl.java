/*
 * Builds renderers of one concrete type. The subclass passes a Supplier that creates each
 * instance, and newRenderer hands it the font info service, SVG and PDF renderers, shape visitor
 * extender and acceptable HTTP error list held here. It then lets the extender extend the
 * renderer's visitor for its runtime class. The setters must run before renderers are made. Each
 * renderer keeps the references that were current when it was created, so later setter calls do
 * not reach renderers already made.
 */
package org.evdevia.sketch.pdf.entities.impl;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.evdevia.sketch.entities.service.IFontInfoService;
import org.evdevia.sketch.entities.service.IShapeVisitorExtender;
import org.evdevia.sketch.pdf.entities.AbstrEntitiesRenderer;
import org.evdevia.sketch.pdf.entities.IPdfRenderer;
import org.evdevia.sketch.pdf.entities.ISvgRenderer;

public abstract class AbstrEntitiesRendererFactoryImpl<T extends AbstrEntitiesRenderer> {
    private final Supplier<T> constructor;
    private IFontInfoService fontInfoService;
    private IShapeVisitorExtender shapeVisitorExtender;
    private ISvgRenderer svgRenderer;
    private IPdfRenderer pdfRenderer;
    private List<Integer> acceptableHttpErrors;

    public AbstrEntitiesRendererFactoryImpl(Supplier<T> constructor) {
        this.constructor = constructor;
    }

    public void setAcceptableHttpErrors(List<Integer> acceptableHttpErrors) {
        this.acceptableHttpErrors = acceptableHttpErrors;
    }

    /**
     * Parses a comma-separated list of codes and drops empty pieces, so "404,,500" gives [404,
     * 500] and "" gives an empty list. Pieces are not trimmed, so " 500" or any other non-number
     * throws NumberFormatException.
     */
    public void setAcceptableHttpErrorsAsString(String acceptableHttpErrors) {
        setAcceptableHttpErrors(Arrays.stream(acceptableHttpErrors.split(","))
                .filter(a -> !a.isEmpty())
                .map(Integer::valueOf)
                .collect(Collectors.toList()));
    }

    protected T newRenderer() {
        T ret = constructor.get();
        ret.setFontInfoService(fontInfoService);
        ret.setSvgRenderer(svgRenderer);
        ret.setPdfRenderer(pdfRenderer);
        ret.setShapeVisitorExtender(shapeVisitorExtender);
        ret.setAcceptableHttpErrors(acceptableHttpErrors);
        // Called after all setters, so the extender receives an already wired renderer.
        // shapeVisitorExtender must be set, otherwise a NullPointerException ends creation.
        shapeVisitorExtender.extendBaseVisitor(ret, ret.getClass());
        return ret;
    }

    public void setFontInfoService(IFontInfoService fontInfoService) {
        this.fontInfoService = fontInfoService;
    }

    public void setShapeVisitorExtender(IShapeVisitorExtender shapeVisitorExtender) {
        this.shapeVisitorExtender = shapeVisitorExtender;
    }

    public ISvgRenderer getSvgRenderer() {
        return svgRenderer;
    }

    public void setSvgRenderer(ISvgRenderer svgRenderer) {
        this.svgRenderer = svgRenderer;
    }

    /**
     * Clears the SVG renderer only if it is the departing instance.
     */
    public void unsetSvgRenderer(ISvgRenderer svgRenderer) {
        // Compares by identity, so an equal but distinct renderer leaves the field untouched.
        if (this.svgRenderer == svgRenderer)
            this.svgRenderer = null;
    }

    public IPdfRenderer getPdfRenderer() {
        return pdfRenderer;
    }

    public void setPdfRenderer(IPdfRenderer pdfRenderer) {
        this.pdfRenderer = pdfRenderer;
    }
}
