/*
 * Translates drawing calls into operations on an AWT Graphics2D: paths, strokes, fills, clips,
 * text and embedded images. A path is built by moveTo, lineTo, curveTo and addRectangle, and is
 * consumed and cleared by stroke, fill, fillAndStroke or clip. Stroke parameters and the two
 * colors live in fields with dirty flags, and are pushed to the Graphics2D only just before
 * something is painted. The Graphics2D has a single current color, so the stroking and
 * non-stroking colors take turns in it, and the flags record which one it holds. save and restore
 * keep a stack of snapshots, and text is drawn only between beginText and endText, which flip the
 * y axis.
 */
package org.evdevia.sketch.pdf.entities.impl;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.service.IFontMetrics;
import org.evdevia.sketch.entities.style.FillAlgorithm;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.style.LineCapStyle;
import org.evdevia.sketch.entities.style.LineDashStyle;
import org.evdevia.sketch.entities.style.LineJoinStyle;
import org.evdevia.sketch.pdf.entities.AbstrEntitiesRenderer;
import org.evdevia.sketch.pdf.entities.IPdfRenderContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Graphics2DRenderContext implements IPdfRenderContext {

    private static final Logger log = LoggerFactory.getLogger(Graphics2DRenderContext.class);
    /**
     * Supplies font metrics, opens image URLs and provides the PDF and SVG renderers used by
     * drawImage.
     */
    private final AbstrEntitiesRenderer renderer;
    /**
     * Every call paints onto this target, and close() disposes it, so the context cannot be used
     * after close().
     */
    private final Graphics2D gfx;
    /**
     * The path under construction, or null when there is none; only moveTo and addRectangle create
     * it, so a path must begin with one of them before lineTo or curveTo.
     */
    private Path2D.Double path;
    /**
     * The six fields from here to dashPhase are the arguments of the BasicStroke that
     * propagateStroke builds; a null dash gives a solid line.
     */
    float width;
    int join;
    int cap;
    float miterlimit;
    float[] dash;
    float dashPhase;
    /**
     * The last style and length given to setDashPattern, compared there so that a repeated call
     * with the same values does not rebuild the dash array.
     */
    LineDashStyle dashStyle;
    double dashLength;
    /**
     * True when the stroke fields differ from the stroke currently set on gfx.
     */
    boolean strokeDirty;
    private Color strokingColor;
    private Color nonStrokingColor;
    /**
     * Each dirty flag is true when gfx's current color is not the matching logical color.
     */
    private boolean strokingColorDirty;
    private boolean nonStrokingColorDirty;
    /**
     * Stack of saved states, created on the first save(); the last element is the most recent.
     */
    List<GfxState> states;

    /**
     * Snapshot of clip, transform and stroke taken from the Graphics2D, together with the two
     * logical colors; gfx's current color is not stored, so restore works out the color flags
     * again.
     */
    private static class GfxState {
        private final Shape clip;
        private final AffineTransform transform;
        private final Stroke stroke;
        private final Color strokingColor;
        private final Color nonStrokingColor;

        /**
         * Captures the state at construction, so it must be created before the state it protects
         * is changed; the clip is read in the user space current at that moment.
         */
        public GfxState(Graphics2D gfx, Color strokingColor, Color nonStrokingColor) {
            this.clip = gfx.getClip();
            this.transform = gfx.getTransform();
            this.stroke = gfx.getStroke();
            this.strokingColor = strokingColor;
            this.nonStrokingColor = nonStrokingColor;
        }

        public void apply(Graphics2D gfx) {
            // The clip was taken in the saved user space, so that space is restored first.
            gfx.setTransform(this.transform);
            gfx.setClip(this.clip);
            gfx.setStroke(this.stroke);
        }

        public Color getStrokingColor() {
            return strokingColor;
        }

        public Color getNonStrokingColor() {
            return nonStrokingColor;
        }
    }

    /**
     * Defaults are width 1, butt caps, miter joins, miter limit 5 and a solid line; every flag
     * starts dirty so that the first painting call pushes all of them to gfx.
     */
    public Graphics2DRenderContext(AbstrEntitiesRenderer renderer, Graphics2D gfx) {
        this.gfx = gfx;
        this.renderer = renderer;

        this.width = 1;
        this.cap = BasicStroke.CAP_BUTT;
        this.join = BasicStroke.JOIN_MITER;
        this.miterlimit = 5;
        this.dash = null;
        this.dashPhase = 0;
        this.strokeDirty = true;

        // Color(int) ignores the top byte and builds an opaque color, so both colors start as
        // opaque black and share one instance.
        this.strokingColor = new Color(0x00000000);
        this.nonStrokingColor = this.strokingColor;
        this.strokingColorDirty = true;
        this.nonStrokingColorDirty = true;
    }

    /**
     * Rebuilds the stroke from all six fields at once; BasicStroke rejects values such as a
     * negative width, so a bad setter argument surfaces here at the next painting call, not in the
     * setter.
     */
    protected void propagateStroke() {
        gfx.setStroke(new BasicStroke(this.width, this.cap, this.join, this.miterlimit, this.dash, this.dashPhase));
        this.strokeDirty = false;
    }

    /**
     * Setting gfx to the stroking color leaves the non-stroking one dirty unless the two are
     * equal; for example, with both red, switching to stroking leaves the fill color clean.
     */
    protected void propagateStrokingColor() {
        gfx.setColor(this.strokingColor);
        this.strokingColorDirty = false;
        this.nonStrokingColorDirty = !this.strokingColor.equals(this.nonStrokingColor);
    }

    /**
     * Mirror of propagateStrokingColor: after this call gfx holds the fill color, and the stroking
     * color is stale unless it equals it.
     */
    protected void propagateNonStrokingColor() {
        gfx.setColor(this.nonStrokingColor);
        this.nonStrokingColorDirty = false;
        this.strokingColorDirty = !this.strokingColor.equals(this.nonStrokingColor);
    }

    @Override
    public void close() throws IOException {
        gfx.dispose();
    }

    @Override
    public void lineTo(double x, double y) throws IOException {
        path.lineTo(x, y);
    }

    /**
     * A later moveTo on an existing path starts a new subpath in that same path.
     */
    @Override
    public void moveTo(double x, double y) throws IOException {
        if (path == null) {
            path = new Path2D.Double();
        }
        path.moveTo(x, y);
    }

    /**
     * Appends a cubic Bézier segment with two control points, ending at (x3, y3).
     */
    @Override
    public void curveTo(double x1, double y1, double x2, double y2, double x3, double y3) throws IOException {
        path.curveTo(x1, y1, x2, y2, x3, y3);
    }

    /**
     * Negative sizes are normalised so the rectangle keeps its area; for example x=10, w=-4
     * becomes x=6, w=4. It is appended as a separate subpath, not joined to the previous point.
     */
    @Override
    public void addRectangle(double x, double y, double w, double h) throws IOException {
        if (path == null) {
            path = new Path2D.Double();
        }
        if (w < 0) {
            x += w;
            w = -w;
        }
        if (h < 0) {
            y += h;
            h = -h;
        }
        path.append(new Rectangle2D.Double(x, y, w, h), false);
    }

    /**
     * Paints one segment at once, independent of the current path, which it neither uses nor
     * clears.
     */
    @Override
    public void drawLine(double x1, double y1, double x2, double y2) throws IOException {
        if (strokeDirty) {
            propagateStroke();
        }
        if (strokingColorDirty) {
            propagateStrokingColor();
        }
        gfx.draw(new Line2D.Double(x1, y1, x2, y2));
    }

    @Override
    public void closePath() throws IOException {
        if (path != null) {
            path.closePath();
        }
    }

    /**
     * Brings the stroke and color up to date, draws the outline and discards the path; without a
     * path nothing happens.
     */
    @Override
    public void stroke() throws IOException {
        if (path != null) {
            if (strokeDirty) {
                propagateStroke();
            }
            if (strokingColorDirty) {
                propagateStrokingColor();
            }
            gfx.draw(path);
            path = null;
        }
    }

    /**
     * EVEN_ODD gives the even-odd rule and any other value gives non-zero winding; the stroke is
     * not needed for filling.
     */
    @Override
    public void fill(FillAlgorithm algorithm) throws IOException {
        if (path != null) {
            if (nonStrokingColorDirty) {
                propagateNonStrokingColor();
            }
            path.setWindingRule(algorithm == FillAlgorithm.EVEN_ODD ? Path2D.WIND_EVEN_ODD : Path2D.WIND_NON_ZERO);
            gfx.fill(path);
            path = null;
        }
    }

    /**
     * Fills with the non-stroking color and then draws the outline with the stroking color, so the
     * outline lies on top of the fill and gfx ends up holding the stroking color.
     */
    @Override
    public void fillAndStroke(FillAlgorithm algorithm) throws IOException {
        if (path != null) {
            if (strokeDirty) {
                propagateStroke();
            }
            path.setWindingRule(algorithm == FillAlgorithm.EVEN_ODD ? Path2D.WIND_EVEN_ODD : Path2D.WIND_NON_ZERO);
            if (nonStrokingColorDirty) {
                propagateNonStrokingColor();
            }
            gfx.fill(path);
            if (strokingColorDirty) {
                propagateStrokingColor();
            }
            gfx.draw(path);
            path = null;
        }
    }

    /**
     * Intersects the current clip with the path, so a clip can only shrink; only restore() brings
     * back a wider one. The path is used up without painting.
     */
    @Override
    public void clip(FillAlgorithm algorithm) throws IOException {
        if (path != null) {
            path.setWindingRule(algorithm == FillAlgorithm.EVEN_ODD ? Path2D.WIND_EVEN_ODD : Path2D.WIND_NON_ZERO);
            gfx.clip(path);
            path = null;
        }
    }

    @Override
    public void beginText() throws IOException {
        // flip the y axis so text is not drawn upside down; undone in endText()
        gfx.scale(1, -1);
    }

    /**
     * Metrics come from the renderer's font service, not from the font currently set on gfx.
     */
    @Override
    public IFontMetrics getFontMetrics(Font font) {
        return renderer.getFontInfoService().getFontMetrics(font);
    }

    /**
     * Maps family names to the Liberation family used in their place; Symbol has no entry and is
     * never replaced.
     */
    private static final Map<String, String> FREE_FAMILIES = Map.of("Arial", "Liberation Sans", "Arial Unicode MS", "Liberation Sans",
            "Helvetica", "Liberation Sans", "Verdana", "Liberation Sans", "Helvetica Narrow", "Liberation Sans Narrow", "Times",
            "Liberation Serif", "Times New Roman", "Liberation Serif", "Courier", "Liberation Mono", "Courier New", "Liberation Mono");

    /**
     * Obliques use the ITALIC style, any constant not listed falls back to plain Arial, and the
     * size is cut to an int, so 10.8 becomes 10.
     */
    @Override
    public void setFont(Font font, double size) throws IOException {
        java.awt.Font awtFont;
        switch (font) {
        case ARIAL:
            awtFont = new java.awt.Font("Arial", java.awt.Font.PLAIN, (int) size);
            break;
        case ARIAL_BOLD:
            awtFont = new java.awt.Font("Arial", java.awt.Font.BOLD, (int) size);
            break;
        case ARIAL_BOLD_ITALIC:
            awtFont = new java.awt.Font("Arial", java.awt.Font.BOLD | java.awt.Font.ITALIC, (int) size);
            break;
        case ARIAL_ITALIC:
            awtFont = new java.awt.Font("Arial", java.awt.Font.ITALIC, (int) size);
            break;
        case ARIAL_UNICODE_MS:
            awtFont = new java.awt.Font("Arial Unicode MS", java.awt.Font.PLAIN, (int) size);
            break;
        case COURIER:
            awtFont = new java.awt.Font("Courier", java.awt.Font.PLAIN, (int) size);
            break;
        case COURIER_BOLD:
            awtFont = new java.awt.Font("Courier", java.awt.Font.BOLD, (int) size);
            break;
        case COURIER_BOLD_OBLIQUE:
            awtFont = new java.awt.Font("Courier", java.awt.Font.BOLD | java.awt.Font.ITALIC, (int) size);
            break;
        case COURIER_OBLIQUE:
            awtFont = new java.awt.Font("Courier", java.awt.Font.ITALIC, (int) size);
            break;
        case COURIER_NEW:
            awtFont = new java.awt.Font("Courier New", java.awt.Font.PLAIN, (int) size);
            break;
        case COURIER_NEW_BOLD:
            awtFont = new java.awt.Font("Courier New", java.awt.Font.BOLD, (int) size);
            break;
        case COURIER_NEW_BOLD_ITALIC:
            awtFont = new java.awt.Font("Courier New", java.awt.Font.BOLD | java.awt.Font.ITALIC, (int) size);
            break;
        case COURIER_NEW_ITALIC:
            awtFont = new java.awt.Font("Courier New", java.awt.Font.ITALIC, (int) size);
            break;
        case HELVETICA:
            awtFont = new java.awt.Font("Helvetica", java.awt.Font.PLAIN, (int) size);
            break;
        case HELVETICA_BOLD:
            awtFont = new java.awt.Font("Helvetica", java.awt.Font.BOLD, (int) size);
            break;
        case HELVETICA_BOLD_OBLIQUE:
            awtFont = new java.awt.Font("Helvetica", java.awt.Font.BOLD | java.awt.Font.ITALIC, (int) size);
            break;
        case HELVETICA_OBLIQUE:
            awtFont = new java.awt.Font("Helvetica", java.awt.Font.ITALIC, (int) size);
            break;
        case HELVETICA_NARROW:
            awtFont = new java.awt.Font("Helvetica Narrow", java.awt.Font.PLAIN, (int) size);
            break;
        case HELVETICA_NARROW_BOLD:
            awtFont = new java.awt.Font("Helvetica Narrow", java.awt.Font.BOLD, (int) size);
            break;
        case HELVETICA_NARROW_BOLD_OBLIQUE:
            awtFont = new java.awt.Font("Helvetica Narrow", java.awt.Font.BOLD | java.awt.Font.ITALIC, (int) size);
            break;
        case HELVETICA_NARROW_OBLIQUE:
            awtFont = new java.awt.Font("Helvetica Narrow", java.awt.Font.ITALIC, (int) size);
            break;
        case SYMBOL:
            awtFont = new java.awt.Font("Symbol", java.awt.Font.PLAIN, (int) size);
            break;
        case TIMES_ROMAN:
            awtFont = new java.awt.Font("Times", java.awt.Font.PLAIN, (int) size);
            break;
        case TIMES_BOLD:
            awtFont = new java.awt.Font("Times", java.awt.Font.BOLD, (int) size);
            break;
        case TIMES_BOLD_ITALIC:
            awtFont = new java.awt.Font("Times", java.awt.Font.BOLD | java.awt.Font.ITALIC, (int) size);
            break;
        case TIMES_ITALIC:
            awtFont = new java.awt.Font("Times", java.awt.Font.ITALIC, (int) size);
            break;
        case TIMES_NEW_ROMAN:
            awtFont = new java.awt.Font("Times New Roman", java.awt.Font.PLAIN, (int) size);
            break;
        case TIMES_NEW_ROMAN_BOLD:
            awtFont = new java.awt.Font("Times New Roman", java.awt.Font.BOLD, (int) size);
            break;
        case TIMES_NEW_ROMAN_BOLD_ITALIC:
            awtFont = new java.awt.Font("Times New Roman", java.awt.Font.BOLD | java.awt.Font.ITALIC, (int) size);
            break;
        case TIMES_NEW_ROMAN_ITALIC:
            awtFont = new java.awt.Font("Times New Roman", java.awt.Font.ITALIC, (int) size);
            break;
        case VERDANA:
            awtFont = new java.awt.Font("Verdana", java.awt.Font.PLAIN, (int) size);
            break;
        case VERDANA_BOLD:
            awtFont = new java.awt.Font("Verdana", java.awt.Font.BOLD, (int) size);
            break;
        case VERDANA_BOLD_ITALIC:
            awtFont = new java.awt.Font("Verdana", java.awt.Font.BOLD | java.awt.Font.ITALIC, (int) size);
            break;
        case VERDANA_ITALIC:
            awtFont = new java.awt.Font("Verdana", java.awt.Font.ITALIC, (int) size);
            break;
        default:
            awtFont = new java.awt.Font("Arial", java.awt.Font.PLAIN, (int) size);
        }
        // A family that the machine lacks is drawn in its metric-compatible Liberation family.
        if (FREE_FAMILIES.containsKey(awtFont.getName()) && !awtFont.getFamily(Locale.ENGLISH).equals(awtFont.getName())) {
            // AWT resolves a name that is not installed to a fallback family, so, for example, a
            // missing Helvetica reports another family and is rebuilt as Liberation Sans with the
            // same style and size.
            awtFont = new java.awt.Font(FREE_FAMILIES.get(awtFont.getName()), awtFont.getStyle(), awtFont.getSize());
        }
        gfx.setFont(awtFont);
    }

    /**
     * Text position kept in the unflipped coordinate space and changed only by the two methods
     * below, never by the gfx transform.
     */
    private double textX;
    private double textY;

    @Override
    public void setTextPosition(double x, double y) throws IOException {
        this.textX = x;
        this.textY = y;
    }

    /**
     * Moves relative to the current position; for example (100, 700) moved by (0, -12) becomes
     * (100, 688).
     */
    @Override
    public void moveTextPosition(double dx, double dy) throws IOException {
        this.textX += dx;
        this.textY += dy;
    }

    /**
     * Only valid between beginText and endText: under the flipped axis, drawing at -textY lands at
     * textY in the unflipped space while the glyphs stay upright.
     */
    @Override
    public void drawString(String s) throws IOException {
        if (nonStrokingColorDirty) {
            propagateNonStrokingColor();
        }
        gfx.drawString(s, (float) textX, (float) -textY);
    }

    @Override
    public void endText() throws IOException {
        // A second scale(1, -1) cancels the one from beginText, because the two flips multiply to
        // the identity.
        gfx.scale(1, -1);
    }

    /**
     * Opens the URL through the renderer and chooses PDF, SVG or raster handling from the MIME
     * type; the finally block closes the stream on every path.
     */
    @Override
    public void drawImage(String url, String mimeType, double x, double y, double w, double h, boolean keepAspect)
            throws IOException {
        InputStream is = renderer.openUrl(url);
        try {
            // The nested PDF renderer works on the same Graphics2D, so save and restore undo any
            // transform, clip or stroke it changes; only its first page is drawn.
            if (mimeType.equals("application/pdf")) {
                save();
                try {
                    this.renderer.getPdfRenderer().renderPdf(this.gfx, is, 0, x, y, w, h, keepAspect);
                } finally {
                    restore();
                }
            } else {
                // SVG is drawn this way only when an SVG renderer exists; otherwise it goes to the
                // ImageIO lookup below.
                if ("image/svg+xml".equals(mimeType) && this.renderer.getSvgRenderer() != null) {
                    this.renderer.getSvgRenderer().renderSvg(this.gfx, is, x, y, w, h, keepAspect);
                } else {
                    // Both aliases are rewritten to image/bmp, the type that ImageIO's BMP reader
                    // is registered under.
                    if ("image/x-ms-bmp".equals(mimeType) || "image/x-bmp".equals(mimeType)) {
                        mimeType = "image/bmp";
                    }
                    Iterator<ImageReader> readers = ImageIO.getImageReadersByMIMEType(mimeType);
                    // Without a reader the image is only logged and skipped; the call does not
                    // fail.
                    if (!readers.hasNext()) {
                        log.error("No image reader for format [{}].", mimeType);
                    } else {
                        ImageReader reader = readers.next();
                        // createImageInputStream can return null, which the null check below
                        // allows for; only the first image in the stream is read.
                        ImageInputStream iis = ImageIO.createImageInputStream(is);
                        BufferedImage im;
                        try {
                            reader.setInput(iis);
                            im = reader.read(0);
                        } finally {
                            reader.dispose();
                            if (iis != null) {
                                iis.close();
                            }
                        }

                        // Scale factors from pixels to user units; for example a 200×100 image in
                        // a 50×50 box gives wfac 0.25 and hfac 0.5, and with keepAspect hfac
                        // becomes 0.25 and h 25, so the image is drawn 50×25.
                        double wfac = w / im.getWidth();
                        double hfac = h / im.getHeight();
                        if (keepAspect) {
                            if (wfac < hfac) {
                                hfac = wfac;
                                h = wfac * im.getHeight();
                            } else {
                                wfac = hfac;
                            }
                        }
                        // The negative y scale turns raster rows, which run downward, into a y-up
                        // user space, and translating by y+h puts the top row at y+h, so (x, y) is
                        // the lower-left corner.
                        gfx.drawImage(im, new AffineTransform(wfac, 0, 0, -hfac, x, y + h), null);
                    }
                }
            }
        } finally {
            is.close();
        }
    }

    /**
     * The stroke is pushed first so that the saved BasicStroke matches the fields, which lets
     * restore read them back from it.
     */
    @Override
    public void save() throws IOException {
        if (this.states == null) {
            this.states = new ArrayList<GfxState>();
        }
        if (strokeDirty) {
            propagateStroke();
        }
        this.states.add(new GfxState(this.gfx, this.strokingColor,
                this.nonStrokingColor));
    }

    /**
     * Pops the latest state or throws IOException when the stack is empty. A saved BasicStroke
     * refills the stroke fields, and any other stroke marks the stroke dirty. Clearing dashStyle
     * makes the next setDashPattern rebuild even for the same style. gfx's color is not restored,
     * so both color flags are compared with the color it now holds.
     */
    @Override
    public void restore() throws IOException {
        if (this.states == null || this.states.size() <= 0) {
            throw new IOException("restore() called without a previous call to save()");
        } else {
            GfxState state = this.states.remove(this.states.size() - 1);
            state.apply(this.gfx);
            if (state.stroke instanceof BasicStroke) {
                BasicStroke bs = (BasicStroke) state.stroke;
                this.cap = bs.getEndCap();
                this.dash = bs.getDashArray();
                this.dashPhase = bs.getDashPhase();
                this.join = bs.getLineJoin();
                this.width = bs.getLineWidth();
                this.miterlimit = bs.getMiterLimit();
                this.dashStyle = null;
                this.dashLength = 0;
                this.strokeDirty = false;
            } else {
                this.strokeDirty = true;
            }
            this.strokingColor = state.getStrokingColor();
            this.nonStrokingColor = state.getNonStrokingColor();

            Color col = gfx.getColor();
            this.strokingColorDirty = !col.equals(this.strokingColor);
            this.nonStrokingColorDirty = !col.equals(this.nonStrokingColor);
        }
    }

    /**
     * Components are passed as floats, so they must lie in 0..1 or the Color constructor throws;
     * the flag is set only when the new color differs from gfx's current color.
     */
    @Override
    public void setStrokingColor(RGBAColor color) throws IOException {
        this.strokingColor = new Color((float) color.getRed(), (float) color.getGreen(), (float) color.getBlue(),
                (float) color.getAlpha());
        this.strokingColorDirty = !gfx.getColor().equals(strokingColor);
    }

    @Override
    public void setNonStrokingColor(RGBAColor color) throws IOException {
        this.nonStrokingColor = new Color((float) color.getRed(), (float) color.getGreen(), (float) color.getBlue(),
                (float) color.getAlpha());
        this.nonStrokingColorDirty = !gfx.getColor().equals(nonStrokingColor);
    }

    /**
     * Any style not listed means miter; the stroke is marked dirty only on a real change, which
     * avoids building a new BasicStroke.
     */
    @Override
    public void setLineJoin(LineJoinStyle js) throws IOException {
        int join;
        switch (js) {
        case BEVEL:
            join = BasicStroke.JOIN_BEVEL;
            break;
        case ROUND:
            join = BasicStroke.JOIN_ROUND;
            break;
        default:
            join = BasicStroke.JOIN_MITER;
            break;
        }
        if (join != this.join) {
            this.join = join;
            this.strokeDirty = true;
        }
    }

    @Override
    public void setLineCap(LineCapStyle cs) throws IOException {
        int cap;
        switch (cs) {
        case ROUND:
            cap = BasicStroke.CAP_ROUND;
            break;
        case SQUARE:
            cap = BasicStroke.CAP_SQUARE;
            break;
        default:
            cap = BasicStroke.CAP_BUTT;
            break;
        }
        if (cap != this.cap) {
            this.cap = cap;
            this.strokeDirty = true;
        }
    }

    /**
     * The comparison is made after narrowing to float, the precision BasicStroke keeps.
     */
    @Override
    public void setMiterLimit(double ml) throws IOException {
        float mlf = (float) ml;
        if (mlf != this.miterlimit) {
            this.miterlimit = mlf;
            this.strokeDirty = true;
        }
    }

    /**
     * The patterns are in units of dashLength and are scaled by it, and the phase is 0.4 of the
     * length for the dash styles; for example dashLength 5 with DASHED gives phase 2.0. Any other
     * style gives a solid line.
     */
    @Override
    public void setDashPattern(LineDashStyle dashStyle, double dashLength) throws IOException {
        if (dashStyle != this.dashStyle || dashLength != this.dashLength) {
            this.dashStyle = dashStyle;
            this.dashLength = dashLength;

            final double[] pat;
            final double off;
            switch (dashStyle) {
            case DASHED:
                pat = PdfRenderContextImpl.DASHED_PATTERN;
                off = .4;
                break;
            case DOTTED:
                pat = PdfRenderContextImpl.DOTTED_PATTERN;
                off = 0;
                break;
            case DASH_DOT:
                pat = PdfRenderContextImpl.DASH_DOT_PATTERN;
                off = .4;
                break;
            case DASH_DOT_DOT:
                pat = PdfRenderContextImpl.DASH_DOT_DOT_PATTERN;
                off = .4;
                break;
            default:
                pat = null;
                off = 0;
                break;
            }

            if (pat == null) {
                this.dash = null;
            } else {
                this.dash = new float[pat.length];
                for (int i = 0; i < pat.length; ++i) {
                    this.dash[i] = (float) (pat[i] * dashLength);
                }
            }
            this.dashPhase = (float) (off * dashLength);
            this.strokeDirty = true;
        }
    }

    @Override
    public void setLineWidth(double thickness) throws IOException {
        float lwf = (float) thickness;
        if (this.width != lwf) {
            this.width = lwf;
            this.strokeDirty = true;
        }
    }

    /**
     * Applies all six properties through the setters, which only mark fields dirty; nothing
     * reaches gfx until the next painting call.
     */
    @Override
    public void setStrokeStyle(StrokeStyle strokeStyle) throws IOException {
        setStrokingColor(strokeStyle.getColor());
        setDashPattern(strokeStyle.getDashStyle(), strokeStyle.getDashLength());
        setLineWidth(strokeStyle.getThickness());
        setLineCap(strokeStyle.getCapStyle());
        setLineJoin(strokeStyle.getJoinStyle());
        setMiterLimit(strokeStyle.getMiterLimit());
    }

    /**
     * The arguments follow AffineTransform's order (m00, m10, m01, m11, m02, m12), and
     * Graphics2D.transform applies the new matrix before the existing one, that is, in the current
     * user space.
     */
    @Override
    public void concatenate2CTM(double mxx, double mxy, double myx, double myy, double dx, double dy) throws IOException {
        gfx.transform(new AffineTransform(mxx, mxy, myx, myy, dx, dy));
    }

    /**
     * The angle is in radians; at π/2 the matrix is (0, 1, -1, 0), so the point (1, 0) maps to
     * (dx, dy + 1).
     */
    @Override
    public void translateAndRotate(double dx, double dy, double angle) throws IOException {
        double ca = Math.cos(angle);
        double sa = Math.sin(angle);
        concatenate2CTM(ca, sa, -sa, ca, dx, dy);
    }
}
