/*
 * Reads page geometry from a PDF with PDFBox and draws a page onto a Java2D Graphics2D, taking the
 * page's crop box and rotation into account both times. Each method loads the whole document from
 * the stream and picks the page by zero-based index. Each closes the document in a finally block,
 * where a failure to close is only logged.
 */
package org.evdevia.sketch.pdf.entities.impl;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.pdfviewer.PageDrawer;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.evdevia.sketch.entities.geom.BoundingBox;
import org.evdevia.sketch.pdf.entities.IPdfRenderer;
import org.evdevia.util.lang.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstrPdfRenderer implements IPdfRenderer {
    private static final Logger log = LoggerFactory.getLogger(AbstrPdfRenderer.class);

    @Override
    public Pair<BoundingBox,Integer> getBoundingBox(InputStream is, int ipage) throws IOException {
        PDDocument doc = PDDocument.load(is);
        try {
            PDPage page = (PDPage)doc.getPrintable(ipage);
            PDRectangle rect = page.findCropBox();
            BoundingBox bbox = new BoundingBox();
            Integer rotation = page.getRotation();
            if (rotation == null) {
                rotation = 0;
            }
            switch (rotation) {
            case 90:
                bbox.setLlx(rect.getLowerLeftY());
                bbox.setLly(-rect.getUpperRightX());
                bbox.setUrx(rect.getUpperRightY());
                bbox.setUry(-rect.getLowerLeftX());
                break;
            case 180:
                bbox.setLlx(-rect.getUpperRightX());
                bbox.setLly(-rect.getUpperRightY());
                bbox.setUrx(-rect.getLowerLeftX());
                bbox.setUry(-rect.getLowerLeftY());
                break;
            case 270:
                bbox.setLlx(-rect.getUpperRightY());
                bbox.setLly(rect.getLowerLeftX());
                bbox.setUrx(-rect.getLowerLeftY());
                bbox.setUry(rect.getUpperRightX());
                break;
            default:
                bbox.setLlx(rect.getLowerLeftX());
                bbox.setLly(rect.getLowerLeftY());
                bbox.setUrx(rect.getUpperRightX());
                bbox.setUry(rect.getUpperRightY());
                break;
            }
            return new Pair<>(bbox, rotation);
        } finally {
            try {
                doc.close();
            } catch (IOException e) {
                log.warn("Error closing PDF document", e);
            }
        }
    }

    
    @Override
    public void renderPdf(Graphics2D gfx, InputStream is, int ipage, double x, double y, double w, double h, boolean keepAspect) throws IOException {
        PDDocument doc = PDDocument.load(is);
        try {
            PDPage page = (PDPage)doc.getPrintable(ipage);
            PageDrawer drawer = new PageDrawer();
            PDRectangle mbox = page.findCropBox();
            Dimension dim = new Dimension();
            dim.setSize(mbox.getWidth(), mbox.getHeight());
            int angle = page.getRotation()==null?0:page.getRotation();
            Dimension rdim;
            // A quarter turn swaps width and height. The scale factors are therefore computed
            // against the turned size rdim, while drawPage still receives dim, the unturned crop
            // box size.
            if (Math.abs(angle%180)==90) {
                rdim = new Dimension();
                rdim.setSize(mbox.getHeight(), mbox.getWidth());
            } else {
                rdim = dim;
            }
            double wfac = w / rdim.getWidth();
            double hfac = h / rdim.getHeight();
            // With keepAspect the smaller factor wins and the other side shrinks. A turned 792x612
            // page drawn into w=396, h=400 gives wfac 0.5 and hfac about 0.654, so hfac becomes
            // 0.5 and h becomes 306, keeping the top-left corner at (x, y).
            if (keepAspect) {
                if (wfac < hfac) {
                    hfac = wfac;
                    h = wfac * rdim.getHeight();
                } else {
                    wfac = hfac;
                    w = hfac * rdim.getWidth();
                }
            }
            // Each matrix scales the page, flips PDF's upward y into Java2D's downward y and turns
            // the page, and its translation keeps the result inside the target box. The default
            // case maps point (0,0) to (x, y+h). Negative angles share a case with their positive
            // equivalents.
            switch (angle%360) {
            case 90: case -270:
                gfx.transform(new AffineTransform(0,-hfac,-wfac,0, x+w,y+h));
                break;
            case 180: case -180:
                gfx.transform(new AffineTransform(-wfac,0,0,hfac, x+w,y));
                break;
            case 270: case -90:
                gfx.transform(new AffineTransform(0,hfac,wfac,0, x,y));
                break;
            default:
                gfx.transform(new AffineTransform(wfac,0,0,-hfac, x,y+h));
                break;
            }

            drawer.drawPage(gfx, page, dim);
        } finally {
            try {
                if (doc != null) {
                    doc.close();
                }
            } catch (IOException e) {
                log.warn("Error closing PDF document in PDF to PNG renderer", e);
            }
        }
    }
}
