/*
 * Renders one page of a PDF stream to a temporary PNG file with PDFBox, optionally cropped to a
 * bounding box and rotated. The caller owns the returned file, and a file created before a failure
 * is deleted again. The document is closed on every path.
 */
package org.evdevia.sketch.pdf.entities.impl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.evdevia.sketch.entities.geom.BoundingBox;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfBoxPdfRenderer extends AbstrPdfRenderer {
    private static final Logger log = LoggerFactory.getLogger(PdfBoxPdfRenderer.class);

    @Override
    public File renderPdfToPng(InputStream is, int ipage, double res) throws IOException {
        return renderPdfToPngTile(is, ipage, res, 0, null);
    }

    @Override
    public File renderPdfToPngTile(InputStream is, int ipage, double res, int rotation, BoundingBox bbox) throws IOException {
        PDDocument doc = PDDocument.load(is);
        File tmpToDelete = null;
        try {
            PDPage page = (PDPage) doc.getPrintable(ipage);

            if (bbox != null) {
                COSArray coords = new COSArray();
                // Each rotation maps the box into the page's unrotated axes by negating and
                // swapping coordinates; at 90 degrees, for example, (llx, lly, urx, ury) becomes
                // (-ury, llx, -lly, urx).
                switch (rotation) {
                    case 90:
                        coords.add(new COSFloat((float) -bbox.getUry()));
                        coords.add(new COSFloat((float) bbox.getLlx()));
                        coords.add(new COSFloat((float) -bbox.getLly()));
                        coords.add(new COSFloat((float) bbox.getUrx()));
                        break;

                    case 180:
                        coords.add(new COSFloat((float) -bbox.getUrx()));
                        coords.add(new COSFloat((float) -bbox.getUry()));
                        coords.add(new COSFloat((float) -bbox.getLlx()));
                        coords.add(new COSFloat((float) -bbox.getLly()));
                        break;

                    case 270:
                        coords.add(new COSFloat((float) bbox.getLly()));
                        coords.add(new COSFloat((float) -bbox.getUrx()));
                        coords.add(new COSFloat((float) bbox.getUry()));
                        coords.add(new COSFloat((float) -bbox.getLlx()));
                        break;

                    default:
                        coords.add(new COSFloat((float) bbox.getLlx()));
                        coords.add(new COSFloat((float) bbox.getLly()));
                        coords.add(new COSFloat((float) bbox.getUrx()));
                        coords.add(new COSFloat((float) bbox.getUry()));
                        break;
                }
                PDRectangle box = new PDRectangle(coords);
                page.setMediaBox(box);
                page.setCropBox(box);
                // Media box, crop box and rotation are changed only when a box is given; without
                // one the whole page is drawn as stored.
                page.setRotation(rotation);
            }

            File tmp = File.createTempFile("pdf2png_", ".png");
            tmpToDelete = tmp;
            // The resolution is rounded to whole dots per inch, and the image uses premultiplied
            // ARGB so transparency is kept in the PNG.
            BufferedImage img = page.convertToImage(BufferedImage.TYPE_INT_ARGB_PRE, (int) Math.round(res));
            ImageIO.write(img, "png", tmp);
            // Clearing the reference marks success, so the finally block keeps the file.
            tmpToDelete = null;

            return tmp;
        } finally {
            try {
                if (doc != null) {
                    doc.close();
                }
            } catch (IOException e) {
                log.warn("Error closing PDF document in PDF to PNG renderer", e);
            }
            // Runs even when closing the document failed, and a file that cannot be deleted is
            // only logged.
            if (tmpToDelete != null && !tmpToDelete.delete()) {
                log.warn("Error deleting temporary file [" + tmpToDelete + "] in PDF to PNG renderer.");
            }
        }
    }

}
