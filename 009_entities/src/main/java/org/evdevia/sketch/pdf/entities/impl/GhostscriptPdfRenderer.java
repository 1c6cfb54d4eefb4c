/*
 * Renders a PDF page to a PNG file by running the external Ghostscript program whose path is given
 * at construction. runGhostscript writes the input stream to a temporary file, runs Ghostscript on
 * one page, drains its output and returns the output file, which is left for the caller to delete.
 * renderPdfToPngTile renders only a box of the page: it fixes the media size and shifts the page
 * with a PostScript matrix.
 */
package org.evdevia.sketch.pdf.entities.impl;

import java.awt.geom.AffineTransform;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.geom.BoundingBox;
import org.evdevia.util.io.IOUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GhostscriptPdfRenderer extends AbstrPdfRenderer {
    private static final Logger log = LoggerFactory.getLogger(GhostscriptPdfRenderer.class);

    private final String ghostscriptPath;

    public GhostscriptPdfRenderer(String ghostscriptPath) {
        this.ghostscriptPath = ghostscriptPath;
    }

    private File runGhostscript(InputStream is, int ipage, String... additionalArguments) throws IOException {
        File tmpOut = File.createTempFile("pdf2png_out_", ".png");
        File tmpIn = File.createTempFile("pdf2png_in_", ".png");
        File tmpToDelete = tmpOut;
        try {
            List<String> cmdLine = new ArrayList<>();
            IOUtil.copyStreams(is, new FileOutputStream(tmpIn));
            cmdLine.add(ghostscriptPath);
            cmdLine.add("-sDEVICE=pngalpha");
            cmdLine.add("-sOutputFile=" + tmpOut.getAbsolutePath());
            cmdLine.add("-dBATCH");
            cmdLine.add("-dNOPAUSE");
            cmdLine.add("-dUseCropBox");
            // Ghostscript counts pages from 1, so the zero-based ipage is shifted by one. Equal
            // first and last pages limit the output to that single page.
            cmdLine.add("-dFirstPage=" + (ipage + 1));
            cmdLine.add("-dLastPage=" + (ipage + 1));
            // Extra arguments come before -f, so any -c PostScript they carry runs before the file
            // is processed, and -f also ends the -c token list.
            for (String arg : additionalArguments) {
                cmdLine.add(arg);
            }
            cmdLine.add("-f");
            cmdLine.add(tmpIn.getAbsolutePath());

            ProcessBuilder pb = new ProcessBuilder(cmdLine);
            // Merging stderr into stdout lets a single loop drain all output, so the process
            // cannot stall on a full pipe that nobody reads.
            pb.redirectErrorStream(true);

            Process process = pb.start();

            InputStream pis = process.getInputStream();
            LineNumberReader reader = null;
            try {
                reader = new LineNumberReader(new InputStreamReader(pis, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (log.isDebugEnabled()) {
                        log.debug("ghostscript output [{}]", line);
                    }
                }
            } catch (IOException e) {
                log.error("Error reading input stream of process " + cmdLine, e);
            } finally {
                try {
                    if (reader == null) {
                        pis.close();
                    } else {
                        reader.close();
                    }
                } catch (IOException e) {
                    log.warn("Error closing input stream for process", e);
                }
            }
            // Only exit code 0 counts as success. Any other code throws IOException, and the
            // finally block then deletes the output file.
            try {
                int ret = process.waitFor();
                if (0 != process.waitFor()) {
                    throw new IOException("Process " + cmdLine + " failed with error code [" + ret + "]");
                }
                log.info("Process {} finished with success.", cmdLine);
                // Clearing tmpToDelete keeps the output file for the caller. On every failure path
                // it still points at tmpOut, so the file is removed.
                tmpToDelete = null;
                return tmpOut;
            } catch (InterruptedException e) {
                process.destroy();
                throw new IOException(e);
            }
        } finally {
            // Cleanup failures are only logged, so the returned file or the thrown exception stays
            // the outcome.
            if (tmpToDelete != null && !tmpToDelete.delete()) {
                log.warn("Error deleting temporary output file [" + tmpToDelete + "] in PDF to PNG renderer.");
            }
            if (tmpIn != null && !tmpIn.delete()) {
                log.warn("Error deleting temporary input  file [" + tmpIn + "] in PDF to PNG renderer.");
            }
            try {
                is.close();
            } catch (IOException e) {
                log.warn("Error closing input stream in PDF to PNG renderer", e);
            }
        }
    }

    @Override
    public File renderPdfToPng(InputStream is, int ipage, double res) throws IOException {
        return runGhostscript(is, ipage, "-r" + res);
    }

    @Override
    public File renderPdfToPngTile(InputStream is, int ipage, double res, int rotation, BoundingBox bbox)
            throws IOException {
        if (bbox == null) {
            return renderPdfToPng(is, ipage, res);
        }

        double width = bbox.getUrx() - bbox.getLlx();
        double height = bbox.getUry() - bbox.getLly();

        // Ghostscript turns the page by its rotation itself and puts the lower-left corner of the
        // turned crop box at the origin, so bbox (in turned page coordinates, as getBoundingBox
        // gives them) is taken relative to that corner.
        byte[] pdf;
        try (is) {
            // The PDF is buffered because it is read twice: once by PDFBox for the page box and
            // once by Ghostscript.
            pdf = is.readAllBytes();
        }
        BoundingBox page = getBoundingBox(new ByteArrayInputStream(pdf), ipage).getFirst();

        // Pixels per point, since PDF uses 72 points per inch: res 144 gives fac 2.
        double fac = res / 72;
        // Composed outer to inner: flip y into image rows, scale to pixels, move bbox's lower-left
        // corner to the origin.
        AffineTransform transform = new AffineTransform(1.0, 0.0, 0.0, -1.0, 0.0, height * fac);
        transform.scale(fac, fac);
        transform.translate(page.getLlx() - bbox.getLlx(), page.getLly() - bbox.getLly());

        StringBuffer commands = new StringBuffer();
        double[] mm = new double[6];

        // The BeginPage procedure replaces the current matrix when the page starts, and getMatrix
        // yields the six values in PostScript matrix order. With fac 2, height 100, page corner
        // (0,0) and bbox corner (50,50), the matrix is [2.0 0.0 0.0 -2.0 -100.0 300.0], which maps
        // point (50,50) to pixel (0,200) and point (150,150) to pixel (200,0).
        commands.append("<</BeginPage{[");
        transform.getMatrix(mm);
        for (int i = 0; i < 6; i++) {
            if (i > 0) {
                commands.append(' ');
            }
            commands.append(mm[i]);
        }
        commands.append("] setmatrix");

        commands.append("}>> setpagedevice");

        // The device size in points is set to the tile size, and FIXEDMEDIA stops the PDF's own
        // page size from replacing it. A 100x100 point tile at res 144 becomes a 200x200 pixel
        // image.
        return runGhostscript(new ByteArrayInputStream(pdf), ipage, "-r" + res, "-dDEVICEWIDTHPOINTS=" + width, "-dDEVICEHEIGHTPOINTS=" + height, "-dFIXEDMEDIA", "-c", commands.toString());
    }
}
