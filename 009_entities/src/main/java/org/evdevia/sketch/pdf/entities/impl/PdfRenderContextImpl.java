/*
 * Writes PDF page content operators for a drawing interface: paths, painting, stroke style,
 * clipping, text and images. Most operators go out as raw text through appendRawCommands, with
 * numbers formatted by the shared NumberFormat; a few go through PDPageContentStream methods. The
 * colour setters collect alpha ExtGState dictionaries in a map, and close() hands that map to the
 * page resources, so close must come after all drawing. drawString either uses a standard Type 1
 * font directly or splits the text into runs of 256-code subfonts, with a best-fit single-byte
 * table parsed once at class load. drawImage turns URL content into a form, JPEG or pixel-map
 * XObject, caches it in the renderer and places it with a scaling transform.
 */
package org.evdevia.sketch.pdf.entities.impl;

import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.NumberFormat;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.io.RandomAccessFile;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDJpeg;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDPixelMap;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectForm;
import org.apache.pdfbox.util.Matrix;
import org.evdevia.sketch.entities.base.HttpError;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.service.IFontMetrics;
import org.evdevia.sketch.entities.style.FillAlgorithm;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.style.LineCapStyle;
import org.evdevia.sketch.entities.style.LineDashStyle;
import org.evdevia.sketch.entities.style.LineJoinStyle;
import org.evdevia.sketch.pdf.entities.EntitiesPdfRenderer;
import org.evdevia.sketch.pdf.entities.IPdfRenderContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfRenderContextImpl implements IPdfRenderContext {
    /**
     * Sets the SVG raster size and is part of the SVG cache key: a width of 10.2 pt becomes
     * ceil(10.2 * 216 / 72) = ceil(30.6) = 31 pixels.
     */
    private static final double DEFAULT_SVG_RESOLUTION = 216.0; // 3 times 72 mapping 1pt to 3 pixels

    private static final Logger log = LoggerFactory.getLogger(PdfRenderContextImpl.class);

    /**
     * The dash arrays and this offset are fractions that setDashPattern multiplies by the dash
     * factor, so DASHED with factor 10 writes "[8 2]4 d".
     */
    public static final double DASHED_OFFSET = 0.4;
    public static final double DASHED_PATTERN[] = new double[] { 0.8, 0.2 };
    public static final double DOTTED_PATTERN[] = new double[] { 0.2, 0.2 };
    public static final double DASH_DOT_PATTERN[] = new double[] { 0.8, 0.2, 0.2, 0.2 };
    public static final double DASH_DOT_DOT_PATTERN[] = new double[] { 0.8, 0.2, 0.2, 0.2, 0.2, 0.2 };

    /**
     * Supplies the sub-font and metrics caches, the alpha dictionary cache, scratch storage, URL
     * opening and the XObject cache.
     */
    private final EntitiesPdfRenderer renderer;
    /**
     * Receives the collected graphics states in close(); it is not otherwise changed here.
     */
    private final PDResources        resources;
    private final PDPageContentStream      cs;
    /**
     * Formats every raw number in US locale, without grouping, with at most the precision given to
     * the constructor.
     */
    private final NumberFormat             nf;

    /**
     * Created lazily on the first colour call and keyed by the ExtGState name written after "/";
     * it stays null when no colour is set, and close() then leaves the resources alone.
     */
    private Map<String, PDExtendedGraphicsState> alphaResources;

    private Font    font;
    /**
     * Non-null only when setFont found a standard Type 1 font of that name; drawString then tries
     * the best-fit table before the sub-fonts.
     */
    private PDType1Font t1Font;
    /**
     * When non-null, drawString takes the sub-font path and pulls glyph fonts for each 256-code
     * block of this font; when null, PDFBox's own drawString is used.
     */
    private Font    unicodeFont;
    private double  fontSize;

    /**
     * Only the Helvetica, Times and Courier families have entries, so any other standard font
     * leaves unicodeFont null in setFont and draws through its Type 1 font alone.
     */
    private static final EnumMap<Font, Font> unicodeReplacements = new EnumMap<Font, Font>(Font.class);
    static {
        unicodeReplacements.put(Font.HELVETICA, Font.ARIAL);
        unicodeReplacements.put(Font.HELVETICA_BOLD, Font.ARIAL_BOLD);
        unicodeReplacements.put(Font.HELVETICA_OBLIQUE, Font.ARIAL_ITALIC);
        unicodeReplacements.put(Font.HELVETICA_BOLD_OBLIQUE, Font.ARIAL_BOLD_ITALIC);
        unicodeReplacements.put(Font.TIMES_ROMAN, Font.TIMES_NEW_ROMAN);
        unicodeReplacements.put(Font.TIMES_BOLD, Font.TIMES_NEW_ROMAN_BOLD);
        unicodeReplacements.put(Font.TIMES_ITALIC, Font.TIMES_NEW_ROMAN_ITALIC);
        unicodeReplacements.put(Font.TIMES_BOLD_ITALIC, Font.TIMES_NEW_ROMAN_BOLD_ITALIC);
        unicodeReplacements.put(Font.COURIER, Font.COURIER_NEW);
        unicodeReplacements.put(Font.COURIER_BOLD, Font.COURIER_NEW_BOLD);
        unicodeReplacements.put(Font.COURIER_OBLIQUE, Font.COURIER_NEW_ITALIC);
        unicodeReplacements.put(Font.COURIER_BOLD_OBLIQUE, Font.COURIER_NEW_BOLD_ITALIC);
    }

    /**
     * Maps a Unicode code point to a byte of the single-byte code page. Only the MBTABLE section
     * is read: ';' comments are cut off, blank lines skipped, and reading stops at WCTABLE.
     */
    private static final Map<Integer, Integer> unicodeToWinAnsiMap;
    static {
        unicodeToWinAnsiMap = new HashMap<Integer, Integer>(256);
        // The name is resolved relative to this class's package, and a missing resource fails
        // class initialisation.
        InputStream is = PdfRenderContextImpl.class.getResourceAsStream("bestfit1252.txt"); //$NON-NLS-1$
        if (is == null)
            throw new RuntimeException("Cannot find resource [bestfit1252.txt]."); //$NON-NLS-1$
        try {
            try (LineNumberReader reader = new LineNumberReader(new InputStreamReader(is, "US-ASCII"))) { //$NON-NLS-1$
                String line;
                int nMappings = -1;
                while ((line = reader.readLine()) != null) {
                    int scp = line.indexOf(';');
                    if (scp >= 0)
                        line = line.substring(0, scp);
                    line = line.trim();
                    if (line.isEmpty())
                        continue;
                    // Everything after the WCTABLE header is ignored, so only the
                    // multibyte-to-Unicode table fills the map.
                    if (line.startsWith("WCTABLE ")) //$NON-NLS-1$
                        break;
                    if (line.startsWith("MBTABLE ")) { //$NON-NLS-1$
                        // "MBTABLE " is 8 characters long, so the rest of the line is the number
                        // of entries the section declares.
                        nMappings = Integer.parseInt(line.substring(8));
                    }

                    // Lines before the MBTABLE header are skipped because nMappings is still -1
                    // there.
                    if (nMappings > 0 && line.startsWith("0x")) { //$NON-NLS-1$
                        // Each entry must be exactly "0xNN", a tab, then the Unicode value; the
                        // check reads index 4, so a shorter line throws
                        // StringIndexOutOfBoundsException instead.
                        if (line.charAt(4) != 0x09)
                            throw new RuntimeException(
                                    "MTABLE line [" + reader.getLineNumber() + "] in resource [bestfit1252.txt] is not tab-separated at character no. 4.");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        // Example: "0x41\t0x0041" stores key 0x41 (the code point) with value 0x41
                        // (the byte). A later line with the same code point overwrites the earlier
                        // one, which shrinks the size below the declared count.
                        Integer cp = Integer.decode(line.substring(0, 4));
                        Integer uc = Integer.decode(line.substring(5));
                        unicodeToWinAnsiMap.put(uc, cp);
                    }
                }
                // With no MBTABLE header, nMappings stays -1 and this always throws, because the
                // map size can't be negative.
                if (nMappings != unicodeToWinAnsiMap.size())
                    throw new RuntimeException(
                            "MTABLE in resource [bestfit1252.txt] contains only [" + unicodeToWinAnsiMap.size() + "] mappings instead of the annonced amount of [" + nMappings + "]."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
        } catch (IOException e) {
            // Any exception thrown from this static block becomes an ExceptionInInitializerError,
            // and the class cannot be used afterwards.
            throw new RuntimeException("Error parsing resource [bestfit1252.txt]", e); //$NON-NLS-1$
        }
    }

    /**
     * precision caps the fraction digits of every number appended: with precision 2, 3.14159
     * prints as "3.14" and 1234.5 as "1234.5", with no thousands separator.
     */
    public PdfRenderContextImpl(EntitiesPdfRenderer renderer, PDResources resources, PDPageContentStream cs, int precision) {
        this.cs = cs;
        this.nf = NumberFormat.getInstance(Locale.US);
        nf.setGroupingUsed(false);
        nf.setMaximumFractionDigits(precision);
        this.renderer = renderer;
        this.resources = resources;
    }

    /**
     * Adds no separator; callers put the spaces and the operator after it.
     */
    protected void appendDouble(double d) throws IOException {
        cs.appendRawCommands(nf.format(d));
    }

    protected void appendSpace() throws IOException {
        cs.appendRawCommands(" "); //$NON-NLS-1$
    }

    protected void appendString(String s) throws IOException {
        cs.appendRawCommands(s);
    }

    /**
     * Writes "x y" with no leading or trailing space; each caller adds the space or the operator.
     */
    protected void appendPoint(double x, double y) throws IOException {
        appendDouble(x);
        appendSpace();
        appendDouble(y);
    }

    /**
     * Writes only the three RGB components, formatted as RGBAColor returns them; alpha is handled
     * separately through an ExtGState in the colour setters.
     */
    protected void appendColor(RGBAColor col) throws IOException {
        appendString(nf.format(col.getRed()));
        appendSpace();
        appendString(nf.format(col.getGreen()));
        appendSpace();
        appendString(nf.format(col.getBlue()));
    }

    @Override
    public void lineTo(double x, double y) throws IOException {
        appendPoint(x, y);
        appendString(" l\n"); //$NON-NLS-1$
    }

    @Override
    public void moveTo(double x, double y) throws IOException {
        appendPoint(x, y);
        appendString(" m\n"); //$NON-NLS-1$
    }

    @Override
    public void curveTo(double x1, double y1, double x2, double y2, double x3, double y3) throws IOException {
        appendPoint(x1, y1);
        appendSpace();
        appendPoint(x2, y2);
        appendSpace();
        appendPoint(x3, y3);
        appendString(" c\n"); //$NON-NLS-1$
    }

    @Override
    public void closePath() throws IOException {
        cs.closeSubPath();
    }

    @Override
    public void stroke() throws IOException {
        cs.stroke();
    }

    @Override
    public void fill(FillAlgorithm algorithm) throws IOException {
        if (algorithm == FillAlgorithm.EVEN_ODD)
            appendString("f*\n"); //$NON-NLS-1$
        else
            appendString("f\n"); //$NON-NLS-1$
    }

    @Override
    public void fillAndStroke(FillAlgorithm algorithm) throws IOException {
        if (algorithm == FillAlgorithm.EVEN_ODD)
            appendString("B*\n"); //$NON-NLS-1$
        else
            appendString("B\n"); //$NON-NLS-1$
    }

    @Override
    public void save() throws IOException {
        cs.saveGraphicsState();
    }

    @Override
    public void restore() throws IOException {
        cs.restoreGraphicsState();
    }

    @Override
    public void setStrokingColor(RGBAColor color) throws IOException {
        appendColor(color);
        appendString(" RG\n"); //$NON-NLS-1$

        String key = renderer.getAlphaDictCache().getStrokingKey(color.getAlpha());
        if (alphaResources == null || !alphaResources.containsKey(key)) {
            if (alphaResources == null)
                alphaResources = new HashMap<String, PDExtendedGraphicsState>();
            alphaResources.put(key, renderer.getAlphaDictCache().getStrokingDict(color.getAlpha()));
        }
        appendString("/"); //$NON-NLS-1$
        appendString(key);
        appendString(" gs\n"); //$NON-NLS-1$
    }

    @Override
    public void setNonStrokingColor(RGBAColor color) throws IOException {
        appendColor(color);
        appendString(" rg\n"); //$NON-NLS-1$

        String key = renderer.getAlphaDictCache().getNonStrokingKey(color.getAlpha());
        if (alphaResources == null || !alphaResources.containsKey(key)) {
            if (alphaResources == null)
                alphaResources = new HashMap<String, PDExtendedGraphicsState>();
            alphaResources.put(key, renderer.getAlphaDictCache().getNonStrokingDict(color.getAlpha()));
        }
        appendString("/"); //$NON-NLS-1$
        appendString(key);
        appendString(" gs\n"); //$NON-NLS-1$
    }

    @Override
    public void setLineJoin(LineJoinStyle js) throws IOException {
        switch (js) {
        case MITER:
            appendString("0 j\n"); //$NON-NLS-1$
            break;
        case ROUND:
            appendString("1 j\n"); //$NON-NLS-1$
            break;
        case BEVEL:
            appendString("2 j\n"); //$NON-NLS-1$
            break;
        }
    }

    @Override
    public void setLineCap(LineCapStyle cs) throws IOException {
        switch (cs) {
        case BUTT:
            appendString("0 J\n"); //$NON-NLS-1$
            break;
        case ROUND:
            appendString("1 J\n"); //$NON-NLS-1$
            break;
        case SQUARE:
            appendString("2 J\n"); //$NON-NLS-1$
            break;
        }
    }

    @Override
    public void setMiterLimit(double ml) throws IOException {
        appendDouble(ml);
        appendString(" M\n"); //$NON-NLS-1$
    }

    @Override
    public void setStrokeStyle(StrokeStyle style) throws IOException {
        setStrokingColor(style.getColor());
        setLineCap(style.getCapStyle());
        setLineJoin(style.getJoinStyle());
        setMiterLimit(style.getMiterLimit());
        setDashPattern(style.getDashStyle(), style.getDashLength());
        setLineWidth(style.getThickness());
    }

    @Override
    public void setLineWidth(double thickness) throws IOException {
        appendDouble(thickness);
        appendString(" w\n"); //$NON-NLS-1$
    }

    @Override
    public void addRectangle(double x, double y, double w, double h) throws IOException {
        appendPoint(x, y);
        appendSpace();
        appendPoint(w, h);
        appendString(" re\n"); //$NON-NLS-1$
    }

    @Override
    public void clip(FillAlgorithm algorithm) throws IOException {
        if (algorithm == FillAlgorithm.EVEN_ODD)
            appendString("W* n\n"); //$NON-NLS-1$
        else
            appendString("W n\n"); //$NON-NLS-1$
    }

    @Override
    public IFontMetrics getFontMetrics(Font font) {
        return renderer.getSubFontCache().getFontMetrics(font);
    }

    @Override
    public void beginText() throws IOException {
        cs.beginText();
    }

    @Override
    public void setFont(Font font, double size) throws IOException {
        this.font = font;
        this.fontSize = size;
        this.t1Font = PDType1Font.getStandardFont(font.toString());
        if (t1Font == null) {
            unicodeFont = this.font;
        }
        else {
            unicodeFont = unicodeReplacements.get(this.font);
            if (unicodeFont == null) {
                cs.setFont(t1Font, (float) this.fontSize);
            }
        }
    }

    @Override
    public void setTextPosition(double x, double y) throws IOException {
        cs.setTextTranslation(x, y);
    }

    @Override
    public void moveTextPosition(double dx, double dy) throws IOException {
        appendPoint(dx, dy);
        appendString(" Td\n"); //$NON-NLS-1$
    }

    @Override
    public void endText() throws IOException {
        cs.endText();
    }


    @Override
    public void setDashPattern(LineDashStyle style, double dashFactor) throws IOException {
        double pat[], off;
        switch (style) {
            case DASHED:
                pat = DASHED_PATTERN;
                off = DASHED_OFFSET;
                break;
            case DOTTED:
                pat = DOTTED_PATTERN;
                off = 0.0;
                break;
            case DASH_DOT:
                pat = DASH_DOT_PATTERN;
                off = DASHED_OFFSET;
                break;
            case DASH_DOT_DOT:
                pat = DASH_DOT_DOT_PATTERN;
                off = DASHED_OFFSET;
                break;
            default:
                pat = null;
                off = 0.0;
        }
        appendString("["); //$NON-NLS-1$
        if (pat != null) {
            int i = 0;
            // The first element is written without a leading space, and each later one with a
            // space before it, so the array has no stray separators.
            appendString(nf.format(pat[i++] * dashFactor));
            while (i < pat.length) {
                appendSpace();
                appendDouble(pat[i++] * dashFactor);
            }
        }
        appendString("]"); //$NON-NLS-1$
        appendDouble(off * dashFactor);
        appendString(" d\n"); //$NON-NLS-1$
    }

    /**
     * Writes the first n bytes as a PDF literal string. NUL becomes the octal escape \000, and CR
     * becomes \r so a reader does not treat it as a line end. Parentheses, '%' and backslash get a
     * backslash in front, and all other bytes pass through unchanged.
     */
    private void quoteString(byte[] bytes, int n) throws IOException {
        cs.appendRawCommands('(');
        for (int i = 0; i < n; i++) {
            if (bytes[i] == 0) {
                cs.appendRawCommands("\\000"); //$NON-NLS-1$
            }
            else if (bytes[i] == '\r') {
                cs.appendRawCommands("\\r"); //$NON-NLS-1$
            }
            else {
                if (bytes[i] == '(' || bytes[i] == ')' || bytes[i] == '%' || bytes[i] == '\\')
                    cs.appendRawCommands('\\');
                cs.appendRawCommands(bytes[i]);
            }
        }
        cs.appendRawCommands(')');
    }

    @Override
    public void drawString(String s) throws IOException {
        if (unicodeFont != null) {
            IFontMetrics fm = renderer.getSubFontCache().getFontMetrics(font);
            IFontMetrics uniFm = renderer.getSubFontCache().getFontMetrics(unicodeFont);
            byte chunk[] = new byte[2048];
            int nChunk = 0, code, block, lastCode = -1, lastBlock = -1;
            double kern;
            boolean isTJopen = false;
            for (int i = 0; i < s.length(); i = s.offsetByCodePoints(i, 1)) {
                code = s.codePointAt(i);
                // Control codes 1 to 31 are dropped with a warning. Code 0 is not dropped and
                // passes through as the placeholder byte.
                if (code >= 1 && code <= 31) {
                    log.warn("Skipping ASCII control character [{}] at point [{}] in string [{}].", code, i, s);
                    continue;
                }
                // A code that neither the requested font's metrics nor the replacement font's
                // metrics report becomes 0, so it is drawn with block 0's glyph for byte 0.
                if (fm.hasCharCode(code) || (uniFm != fm && uniFm.hasCharCode(code))) {
                    // nothing to do
                }
                else {
                    code = 0;
                }
                block = code / 256;

                // For standard Type 1 fonts, a code found in the best-fit table is written as that
                // byte in the Type 1 font itself. Block -2 marks this, and it can't clash with a
                // real block, which is never negative.
                if (t1Font != null) {
                    Integer cp = unicodeToWinAnsiMap.get(code);
                    if (cp != null) {
                        code = cp.intValue();
                        block = -2;
                    }
                }

                // The first character selects its font before any string is written; lastBlock is
                // set here, so the block-change check below does not switch the font again.
                if (lastBlock == -1) {
                    if (block == -2) {
                        cs.setFont(t1Font, (float) fontSize);
                    }
                    else {
                        PDFont sf = renderer.getSubFontCache().getSubFont(unicodeFont, block);
                        cs.setFont(sf, (float) fontSize);
                    }
                    lastBlock = block;
                }

                kern = 0;
                // No kerning next to the 0 placeholder or before the first character. Kerning is
                // looked up in the requested font's metrics using the codes as they will be
                // written.
                if (lastCode > 0 && code > 0) {
                    kern = fm.getKerning(lastCode, code);
                }
                // TJ numbers are in thousandths of text space and positive values move left, hence
                // the negation: a kern of 0.125 writes -125.0. String.valueOf is used here, not
                // the precision-limited format.
                if (kern != 0) {
                    if (!isTJopen) {
                        cs.appendRawCommands('[');
                        isTJopen = true;
                    }
                    quoteString(chunk, nChunk);
                    nChunk = 0;
                    cs.appendRawCommands(String.valueOf(kern*-1000.0));
                }

                // A run ends when the block changes or the chunk buffer is full. Pending bytes are
                // written, the array is closed with TJ, and the font for the new block is set.
                // When only the buffer is full, the same font is set again.
                if (block != lastBlock || nChunk >= chunk.length) {
                    if (nChunk > 0) {
                        if (!isTJopen) {
                            cs.appendRawCommands('[');
                            isTJopen = true;
                        }
                        quoteString(chunk, nChunk);
                        nChunk = 0;
                    }
                    if (isTJopen) {
                        cs.appendRawCommands("]TJ\n"); //$NON-NLS-1$
                        isTJopen = false;
                    }

                    if (block == -2) {
                        cs.setFont(t1Font, (float) fontSize);
                    }
                    else {
                        PDFont sf = renderer.getSubFontCache().getSubFont(unicodeFont, block);
                        cs.setFont(sf, (float) fontSize);
                    }
                }

                // The cast keeps the low 8 bits, the position inside the block's sub-font or the
                // best-fit byte for block -2.
                chunk[nChunk++] = (byte) code;
                lastCode = code;
                lastBlock = block;
            }
            // Writes the bytes still pending after the loop and closes the array, so every "["
            // written above gets its "]TJ".
            if (nChunk > 0) {
                if (!isTJopen) {
                    cs.appendRawCommands('[');
                    isTJopen = true;
                }
                quoteString(chunk, nChunk);
            }
            if (isTJopen) {
                cs.appendRawCommands("]TJ\n");  //$NON-NLS-1$
            }
        }
        else {
            // Uses the Tf that setFont already wrote for a standard font with no replacement.
            cs.drawString(s);
        }
    }

    /**
     * Maps two opposite BBox corners through the form Matrix and takes the min and max. Example:
     * BBox 0 0 100 50 with the 90-degree matrix (0,-1,1,0) gives 0 -100 50 0, width 50 and height
     * 100. Two corners give the exact box for scalings and quarter turns such as those set in
     * drawImage.
     */
    protected static PDRectangle getFinalBBox(PDXObjectForm form) {
        PDRectangle rect = form.getBBox();
        Matrix matrix = form.getMatrix();
        if (matrix != null) {
            AffineTransform preTransform = matrix.createAffineTransform();
            Point2D p1 = new Point2D.Double(rect.getLowerLeftX(), rect.getLowerLeftY());
            Point2D p2 = new Point2D.Double(rect.getUpperRightX(), rect.getUpperRightY());
            Point2D p1d = new Point2D.Double();
            Point2D p2d = new Point2D.Double();
            preTransform.transform(p1, p1d);
            preTransform.transform(p2, p2d);
            rect = new PDRectangle();
            rect.setLowerLeftX((float) Math.min(p1d.getX(), p2d.getX()));
            rect.setUpperRightX((float) Math.max(p1d.getX(), p2d.getX()));
            rect.setLowerLeftY((float) Math.min(p1d.getY(), p2d.getY()));
            rect.setUpperRightY((float) Math.max(p1d.getY(), p2d.getY()));
        }
        return rect;
    }

    /**
     * Image XObjects fill the unit square, so scaling by w and h and translating to x, y places
     * them. Forms are scaled so their transformed BBox fills w by h. Example: BBox 0 -100 50 0
     * with w 25 and h 50 scales by 0.5 and translates y by +50, so the bottom edge lands at y.
     */
    protected void drawXObject(Object xobj, double x, double y, double w, double h) throws IOException {
        PDXObject img = (PDXObject) xobj;
        AffineTransform transform;
        if (img instanceof PDXObjectForm) {
            PDXObjectForm form = (PDXObjectForm) img;
            PDRectangle rect = getFinalBBox(form);
            double xf = w / rect.getWidth(), yf = h / rect.getHeight();
            transform = new AffineTransform(xf, 0, 0, yf, x - rect.getLowerLeftX() * xf, y - rect.getLowerLeftY() * yf);
        }
        else {
            transform = new AffineTransform(w, 0, 0, h, x, y);
        }
        cs.drawXObject(img, transform);
    }

    /**
     * Builds a form with a 2 pt black outline inset 1 pt from the rectangle and the message in 6
     * pt Helvetica under resource name F0. Example: a 100 by 40 rect writes "1.0 1.0 98.0 38.0
     * re", with the text at 4.0, 18.0. Callers pass rectangles with their origin at 0, 0.
     */
    private PDXObjectForm errorXFormObj(String errMsg, PDRectangle rect) throws IOException {
        RandomAccessFile storage = renderer.newScratchStorage("shape_img_", ".frm");  //$NON-NLS-1$//$NON-NLS-2$
        COSStream fs = new COSStream(storage);
        OutputStream os = fs.createUnfilteredStream();
        OutputStreamWriter osw = new OutputStreamWriter(os, "ISO8859-1");  //$NON-NLS-1$
        osw.append("q\n");  //$NON-NLS-1$
        osw.append("2 w\n");  //$NON-NLS-1$
        osw.append("5 M\n");  //$NON-NLS-1$
        osw.append("0 J\n");  //$NON-NLS-1$
        osw.append("0 j\n");  //$NON-NLS-1$
        osw.append("[] 0 d\n"); //$NON-NLS-1$

        // Stroke black, do not fill
        osw.append("0 g\n"); //$NON-NLS-1$
        osw.append("0 G\n"); //$NON-NLS-1$
        osw.append(String.valueOf(rect.getLowerLeftX()+1.0));
        osw.append(" "); //$NON-NLS-1$
        osw.append(String.valueOf(rect.getLowerLeftY()+1.0));
        osw.append(" "); //$NON-NLS-1$
        osw.append(String.valueOf(rect.getWidth()-2.0));
        osw.append(" "); //$NON-NLS-1$
        osw.append(String.valueOf(rect.getHeight()-2.0));
        osw.append(" re\nS\n"); //$NON-NLS-1$

        // Render error message in 6pt Helvetica, vertically centered
        COSString msg = new COSString(errMsg);
        osw.append("BT\n"); //$NON-NLS-1$
        osw.append("/F0 6 Tf\n"); //$NON-NLS-1$
        osw.append("1 0 0 1 "); //$NON-NLS-1$
        osw.append(String.valueOf(rect.getLowerLeftX()+4.0));
        osw.append(" "); //$NON-NLS-1$
        osw.append(String.valueOf(rect.getLowerLeftY()+rect.getHeight()*0.5-2.0));
        osw.append(" Tm\n"); //$NON-NLS-1$
        // The string object writes to the raw stream, so the writer's buffer must be flushed
        // first; without this the Tm line would appear after the string.
        osw.flush();
        msg.writePDF(os);
        osw.append("Tj\nET\n"); //$NON-NLS-1$
        osw.append("Q\n"); //$NON-NLS-1$

        osw.close();
        os.close();

        // Form type 1 with the given rectangle as BBox, so drawXObject scales it to the requested
        // size like any other form.
        PDXObjectForm xf = new PDXObjectForm(fs);
        xf.setBBox(rect);
        xf.setFormType(1);

        PDResources resources = new PDResources();
        xf.setResources(resources);
        Map<String, PDFont> fonts = new HashMap<String, PDFont>();
        fonts.put("F0", PDType1Font.HELVETICA); //$NON-NLS-1$
        resources.setFonts(fonts);

        return xf;
    }

    @Override
    public void drawImage(String url, String mimeType, double x, double y, double w, double h, boolean keepAspect) throws IOException {
        // Images are cached by URL and MIME type. SVG rasters also add their pixel size, because
        // the raster depends on the drawn size: w = 100 pt gives 300 pixels.
        String cacheKey = url + "\n" + mimeType; //$NON-NLS-1$

        if ("image/svg+xml".equals(mimeType) && renderer.getSvgRenderer() != null) { //$NON-NLS-1$
            int sw = (int)Math.ceil(w * DEFAULT_SVG_RESOLUTION / 72.0), sh = (int)Math.ceil(h * DEFAULT_SVG_RESOLUTION / 72.0);
            cacheKey = cacheKey + "\n" + sw + "\n" + sh; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }

        Object cachedXObject = renderer.getCachedXObject(cacheKey);

        InputStream is = null;
        // A cache hit skips opening the URL, so is stays null and the finally block has nothing to
        // close.
        if (cachedXObject == null) {
            log.info("Loading image with MIME type [{}] from URL [{}]...", mimeType, url);
            try {
                is = renderer.openUrl(url);
                log.info("Sucessfully loaded image with MIME type [{}] from URL [{}].", mimeType, url);
            } catch (FileNotFoundException | HttpError e) {
                log.warn("Image with MIME type [{}] from URL [{}] could not be found, will render an error.", mimeType, url);
            }
        }
        else {
            log.info("Adding reference to cached XObject for image with MIME type [{}] and URL [{}].", mimeType, url);
        }

        try {
            boolean error = false;
            // A missing URL becomes an error form. It is drawn but never cached, so a later call
            // tries the URL again. A missing file or an HTTP error status leads here; other I/O
            // errors propagate.
            if (cachedXObject == null && is == null) {
                PDRectangle rect = new PDRectangle((float) w, (float) h);
                cachedXObject = errorXFormObj("Image URL [" + url + "] not found.", rect);  //$NON-NLS-1$//$NON-NLS-2$
                error = true;
            }

            // Distinguish based on mime type:
            if (mimeType.equals("application/pdf")) { //$NON-NLS-1$
                PDXObjectForm xf;
                if (cachedXObject == null) {
                    // Page 0 of the loaded document becomes a form: its content is copied,
                    // flate-compressed, into a scratch stream, and its crop box becomes the form
                    // BBox. The form shares the page's resources, so the document is handed to the
                    // renderer instead of being closed here.
                    COSStream pdcs = renderer.newScratchStream("shape_img_", ".pdf", is, null, true);  //$NON-NLS-1$ //$NON-NLS-2$
                    PDDocument doc = PDDocument.load(pdcs.getUnfilteredStream());
                    renderer.addSibling(doc);
                    PDPage page = (PDPage) doc.getPrintable(0);
                    PDRectangle rect = page.findCropBox();

                    // Create new COSStream from contents:

                    COSStream ctnt = renderer.newScratchStream("shape_img_", ".cnt", page.getContents().createInputStream(), //$NON-NLS-1$ //$NON-NLS-2$
                            COSName.FLATE_DECODE, false);

                    xf = new PDXObjectForm(ctnt);
                    xf.setBBox(rect);
                    xf.setFormType(1);

                    // Handle rotation
                    int angle = (page.getRotation() == null) ? 0 : page.getRotation();
                    // Java's % keeps the sign, so negative Rotate values need their own cases; 450
                    // reduces to 90. Values that are not multiples of 90 leave the form unrotated.
                    switch (angle % 360) {
                        case 0:
                        default:
                            break;
                        case 90:
                        case -270:
                            xf.setMatrix(new AffineTransform(0, -1, 1, 0, 0, 0));
                            break;
                        case 180:
                        case -180:
                            xf.setMatrix(new AffineTransform(-1, 0, 0, -1, 0, 0));
                            break;
                        case 270:
                        case -90:
                            xf.setMatrix(new AffineTransform(0, 1, -1, 0, 0, 0));
                    }

                    xf.setResources(page.getResources());
                    cachedXObject = xf;
                }
                else {
                    xf = (PDXObjectForm) cachedXObject;
                }

                // Shrinks the side with the larger factor so the content keeps its proportions,
                // anchored at the bottom-left, not centred. Example: BBox 200 by 100 into 100 by
                // 100 gives wfac 0.5 and hfac 1, so h becomes 50.
                if (keepAspect) {
                    PDRectangle bbox = getFinalBBox(xf);
                    double wfac = w / bbox.getWidth(), hfac = h / bbox.getHeight();
                    if (wfac > hfac)
                        w = hfac * bbox.getWidth();
                    else if (hfac > wfac)
                        h = wfac * bbox.getHeight();
                }
            }
            else if (mimeType.equals("image/jpeg")) { //$NON-NLS-1$
                PDJpeg jpeg;
                if (cachedXObject == null) {
                    // The JPEG bytes are stored unchanged under DCTDecode. Width, height and a
                    // gray or RGB colour space are read from a decode of that stream; if the
                    // decode returns null, these stay unset and the aspect step is skipped.
                    COSStream jpcs = renderer.newScratchStream("shape_img_", ".jpg", is, COSName.DCT_DECODE, true);  //$NON-NLS-1$//$NON-NLS-2$
                    PDStream jpgs = new PDStream(jpcs);

                    jpeg = new PDJpeg(jpgs);
                    COSDictionary dic = jpeg.getCOSStream();
                    dic.setItem(COSName.SUBTYPE, COSName.IMAGE);
                    dic.setItem(COSName.TYPE, COSName.XOBJECT);

                    BufferedImage image2 = jpeg.getRGBImage();
                    if (image2 != null) {
                        boolean gray = (image2.getColorModel().getColorSpace().getType() == ColorSpace.TYPE_GRAY);
                        jpeg.setBitsPerComponent(8);
                        jpeg.setColorSpace(gray ? new PDDeviceGray() : PDDeviceRGB.INSTANCE);
                        jpeg.setHeight(image2.getHeight());
                        jpeg.setWidth(image2.getWidth());
                    }

                    cachedXObject = jpeg;
                }
                else if (cachedXObject instanceof PDJpeg) {
                    jpeg = (PDJpeg) cachedXObject;
                }
                else {
                    jpeg = null;
                }

                if (keepAspect && jpeg != null && jpeg.getWidth() > 0 && jpeg.getHeight() > 0) {
                    double wfac = w / jpeg.getWidth(), hfac = h / jpeg.getHeight();
                    if (wfac > hfac)
                        w = hfac * jpeg.getWidth();
                    else if (hfac > wfac)
                        h = wfac * jpeg.getHeight();
                }

            }
            else { // try to load via the SVG renderer or ImageIO
                PDPixelMap pm = null;
                if (cachedXObject == null) {
                    BufferedImage im = null;
                    if ("image/svg+xml".equals(mimeType) && renderer.getSvgRenderer() != null) { //$NON-NLS-1$
                        // SVG is rendered at 3 pixels per point. Everything else uses the first
                        // ImageIO reader registered for the MIME type and reads image 0; the
                        // reader is disposed even if reading fails.
                        im = renderer.getSvgRenderer().renderSvg(is, w * DEFAULT_SVG_RESOLUTION / 72.0, h * DEFAULT_SVG_RESOLUTION / 72.0, 2);
                    }
                    else {
                        // The alias only changes the reader lookup; the cache key already holds
                        // the MIME type as given.
                        if ("image/x-ms-bmp".equals(mimeType) || "image/x-bmp".equals(mimeType)) //$NON-NLS-1$ //$NON-NLS-2$
                            mimeType = "image/bmp"; //$NON-NLS-1$
                        Iterator<ImageReader> readers = ImageIO.getImageReadersByMIMEType(mimeType);
                        if (readers.hasNext()) {
                            ImageReader reader = readers.next();
                            try (ImageInputStream iis = ImageIO.createImageInputStream(is)) {
                                reader.setInput(iis);
                                im = reader.read(0);
                            } finally {
                                reader.dispose();
                            }
                        }
                    }

                    // No reader or no image gives an error form that is drawn but not cached.
                    if (im == null) {
                        PDRectangle rect = new PDRectangle((float) w, (float) h);
                        cachedXObject = errorXFormObj("Unsupported format [" + mimeType + "] found.", rect);  //$NON-NLS-1$//$NON-NLS-2$
                        log.error("No image reader for format [{}].", mimeType);
                        error = true;
                    }
                    else {
                        // This local variable shadows the content-stream field for the rest of the
                        // block, so here cs is the pixel data stream.
                        COSStream cs = new COSStream(renderer.newScratchStorage("shape_img_rgb_", ".tmp"));  //$NON-NLS-1$//$NON-NLS-2$
                        cs.setFilters(COSName.FLATE_DECODE);

                        COSStream alphaCs = null;
                        if (im.getColorModel().hasAlpha()) {
                            alphaCs = new COSStream(renderer.newScratchStorage("shape_img_alpha_", ".tmp"));  //$NON-NLS-1$//$NON-NLS-2$
                            alphaCs.setFilters(COSName.FLATE_DECODE);
                        }

                        OutputStream os, alphaOs;
                        try (OutputStream tos = cs.createUnfilteredStream()) {
                            os = tos;
                            try (OutputStream taos = (alphaCs == null) ? null : alphaCs.createUnfilteredStream()) {
                                alphaOs = taos;

                                // Writes rows top to bottom with three bytes per pixel taken from
                                // the ARGB int. write keeps the low 8 bits, so 0x80FF0000 gives FF
                                // 00 00 for colour and 80 for alpha. Only images whose colour
                                // model has alpha get an alpha stream.
                                for (int i = 0; i < im.getHeight(); i++) {
                                    for (int j = 0; j < im.getWidth(); j++) {
                                        int rgb = im.getRGB(j, i);
                                        os.write(rgb >> 16);
                                        os.write(rgb >> 8);
                                        os.write(rgb);
                                        if (alphaOs != null)
                                            alphaOs.write(rgb >> 24);
                                    }
                                }
                            }
                        }

                        pm = new PDPixelMap(new PDStream(cs));
                        COSDictionary dic = pm.getCOSStream();
                        dic.setItem(COSName.SUBTYPE, COSName.IMAGE);
                        dic.setItem(COSName.TYPE, COSName.XOBJECT);
                        pm.setBitsPerComponent(8);
                        pm.setColorSpace(PDDeviceRGB.INSTANCE);
                        pm.setHeight(im.getHeight());
                        pm.setWidth(im.getWidth());

                        // The alpha bytes become an 8-bit DeviceGray image of the same size,
                        // linked as the pixel map's SMask.
                        if (alphaCs != null) {
                            alphaCs.setItem(COSName.SUBTYPE, COSName.IMAGE);
                            alphaCs.setItem(COSName.TYPE, COSName.XOBJECT);
                            alphaCs.setItem(COSName.WIDTH, COSInteger.get(im.getWidth()));
                            alphaCs.setItem(COSName.HEIGHT, COSInteger.get(im.getHeight()));
                            alphaCs.setItem(COSName.COLORSPACE, COSName.DEVICEGRAY);
                            alphaCs.setItem(COSName.BITS_PER_COMPONENT, COSInteger.get(8));
                            dic.setItem(COSName.SMASK, alphaCs);
                        }

                        cachedXObject = pm;
                    }
                }
                else if (cachedXObject instanceof PDPixelMap) {
                    pm = (PDPixelMap) cachedXObject;
                }

                // Uses the raster size in pixels; for SVG that is the size rendered from w and h
                // above.
                if (keepAspect && pm != null) {
                    double wfac = w / pm.getWidth(), hfac = h / pm.getHeight();
                    if (wfac > hfac)
                        w = hfac * pm.getWidth();
                    else if (hfac > wfac)
                        h = wfac * pm.getHeight();
                }
            }

            // Draws first and then caches; a failure in drawXObject leaves the entry uncached.
            drawXObject(cachedXObject, x, y, w, h);
            if (!error) {
                renderer.cacheXObject(cacheKey, (PDXObject) cachedXObject);
            }
        } finally {
            // The URL stream is closed whether or not conversion failed; an error on closing is
            // only logged, so the original exception, if any, is the one that propagates.
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                    log.warn("Error closing image input stream for url +[" + url +"]", e); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
    }

    @Override
    public void concatenate2CTM(double mxx, double mxy, double myx, double myy, double dx, double dy) throws IOException {
        cs.concatenate2CTM(mxx, mxy, myx, myy, dx, dy);
    }

    @Override
    public void drawLine(double x1, double y1, double x2, double y2) throws IOException {
        moveTo(x1, y1);
        lineTo(x2, y2);
        stroke();
    }

    @Override
    public void translateAndRotate(double dx, double dy, double angle) throws IOException {
        double ca = Math.cos(angle), sa = Math.sin(angle);
        cs.concatenate2CTM(ca, sa, -sa, ca, dx, dy);
    }

    @Override
    public void close() throws IOException {
        if (alphaResources != null)
            resources.setGraphicsStates(alphaResources);
        cs.close();
    }
}
