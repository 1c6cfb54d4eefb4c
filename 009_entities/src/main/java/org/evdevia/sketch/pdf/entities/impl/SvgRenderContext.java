/*
 * Turns a sequence of PDF-style drawing calls into SVG elements written through a StAX
 * XMLStreamWriter. Path calls collect commands in currentPath; stroke, fill and fillAndStroke
 * write them as one path element styled from the current State and then empty the path, while clip
 * turns the path into a clip definition instead. The graphics state (transform, active clip, font,
 * colors, line style) lives in one State object, which save copies onto a stack and restore pops
 * back. Text and images get negated y values plus a scale(1,-1) so they sit right in a y-up space,
 * and the collected clip definitions are written only when close is called.
 */
package org.evdevia.sketch.pdf.entities.impl;

import java.awt.geom.AffineTransform;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.pdfbox.io.IOUtils;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.geom.TransformationMatrix;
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

public class SvgRenderContext implements IPdfRenderContext {
    private static final Logger log = LoggerFactory.getLogger(SvgRenderContext.class);

    private final AbstrEntitiesRenderer renderer;
    private final XMLStreamWriter writer;
    /**
     * Resolution passed to the PDF rasterizer when an embedded PDF image has to become a PNG.
     */
    private final double pdfResolution;
    /**
     * Commands added since the last paint or clip; writePath clears this list in place, while clip
     * swaps in a new list so the list handed to the ClipPath is left untouched.
     */
    private List<SvgPathCommand> currentPath = new ArrayList<>();
    /**
     * Clip definitions collected during drawing; nothing here is written until close calls
     * writeDefs.
     */
    private List<Def> defs = new ArrayList<>();
    // Maps each clip path id to the clip that was active when it was set.
    private Map<String, String> clipParents = new HashMap<>();
    /**
     * Counter behind fetchNextId, making each def id in this context distinct.
     */
    private long nextId = 0;

    /**
     * The text position is kept outside State, so save and restore leave it unchanged.
     */
    private double textX;
    private double textY;

    /**
     * A null field means the value was never set, and calculateCssProperties then omits that CSS
     * property. clone is shallow, which works because the setters and concatenate2CTM replace
     * field references rather than mutating the objects, so a copy saved on the stack never
     * changes.
     */
    private static class State implements Cloneable {
        private TransformationMatrix transform;
        private String clipPathRef;
        private Font font;
        private Double fontSize;
        private RGBAColor stroke;
        private RGBAColor fill;
        private Double thickness;
        private LineJoinStyle joinStyle;
        private LineCapStyle capStyle;
        private Double miterLimit;
        private LineDashStyle dashStyle;
        private Double dashLength;

        @Override
        public State clone() {
            try {
                return (State) super.clone();
            } catch (CloneNotSupportedException e) {
                // State implements Cloneable, so this branch cannot be reached in practice.
                throw new Error(e);
            }
        }
    }

    @FunctionalInterface
    private interface XmlRunnable {
        void call() throws XMLStreamException, IOException;
    }

    /**
     * Saved states, newest on top; restore pops from here.
     */
    private Deque<State> stack = new ArrayDeque<>();
    private State state = new State();

    /**
     * Namespace used for the href attribute of image elements.
     */
    private static final String xlinkNamespace = "http://www.w3.org/1999/xlink";

    public SvgRenderContext(AbstrEntitiesRenderer renderer, XMLStreamWriter writer, double pdfResolution) {
        this.renderer = renderer;
        this.writer = writer;
        this.pdfResolution = pdfResolution;
    }

    private String fetchNextId() {
        // Post-increment, so the first id is "i0", then "i1", and so on.
        return "i" + nextId++;
    }

    @Override
    public void close() throws IOException {
        if (!currentPath.isEmpty()) {
            log.warn("Closing SvgRenderingContext with active path, path will be discarded");
        }

        try {
            // Defs are written after all drawing elements; SVG resolves url(#id) references by id,
            // not by position, so the earlier elements still find their clips.
            writeDefs();
        } catch (XMLStreamException e) {
            throw new IOException(e);
        }
    }

    private void writeDefs() throws XMLStreamException {
        // The defs element is written even when no clip was ever set.
        writer.writeStartElement("defs");
        for (Def def : defs) {
            def.write(writer);
        }
        writer.writeEndElement();
    }

    @Override
    public void lineTo(double x, double y) throws IOException {
        currentPath.add(new LineToCommand(new Point(x, y)));
    }

    @Override
    public void moveTo(double x, double y) throws IOException {
        currentPath.add(new MoveToCommand(new Point(x, y)));
    }

    @Override
    public void curveTo(double x1, double y1, double x2, double y2, double x3, double y3)
            throws IOException {
        currentPath.add(new CubicBezierCommand(new Point(x1, y1), new Point(x2, y2), new Point(x3, y3)));
    }

    @Override
    public void addRectangle(double x, double y, double w, double h) throws IOException {
        // Corners are visited as (x,y), (x,y+h), (x+w,y+h), (x+w,y); for x=0, y=0, w=2, h=1 that
        // is (0,0), (0,1), (2,1), (2,0). This winding direction matters when rectangles are
        // combined under the non-zero fill rule.
        currentPath.addAll(Arrays.asList(
                new MoveToCommand(new Point(x, y)),
                new LineToCommand(new Point(x, y + h)),
                new LineToCommand(new Point(x + w, y + h)),
                new LineToCommand(new Point(x + w, y)),
                new ClosePathCommand()));
    }

    @Override
    public void drawLine(double x1, double y1, double x2, double y2) throws IOException {
        // The segment is added to whatever path is already pending, so earlier open commands are
        // stroked and cleared along with it.
        moveTo(x1, y1);
        lineTo(x2, y2);
        stroke();
    }

    @Override
    public void closePath() throws IOException {
        currentPath.add(new ClosePathCommand());
    }

    /**
     * With a clip set, the drawing is wrapped in one g element per active clip. XMLStreamException
     * is rethrown as IOException, and IOException from the action passes through.
     */
    private void withClipPath(XmlRunnable action) throws IOException {
        try {
            // The loop walks from the active clip through clipParents and opens one nested g per
            // clip. After clip A and then clip B, it writes g with url(#i1) around g with
            // url(#i0), so the content is clipped by both. depth counts the open elements so the
            // closing loop ends exactly that many.
            int depth = 0;
            for (String ref = state.clipPathRef; ref != null; ref = clipParents.get(ref)) {
                writer.writeStartElement("g");
                writer.writeAttribute("clip-path", calculateClipPath(ref));
                depth++;
            }
            action.call();
            for (; depth > 0; depth--) {
                writer.writeEndElement();
            }
        } catch (XMLStreamException e) {
            throw new IOException(e);
        }
    }

    /**
     * Style, geometry and transform are all read from the state at the time of the call, not at
     * the time the path commands were added.
     */
    private void writePath(boolean stroke, boolean fill, FillAlgorithm fillAlgorithm) throws IOException {
        withClipPath(() -> {
            writer.writeStartElement("path");
            writer.writeAttribute("style", calculateStyle(stroke, fill, fillAlgorithm, false));
            writer.writeAttribute("d", PathHelper.calculatePathData(currentPath));
            // Without a CTM the path coordinates are written unchanged.
            if (state.transform != null)
                writer.writeAttribute("transform", CssTransformFormatter.formatMatrix(state.transform));
            writer.writeEndElement();
        });
        currentPath.clear();
    }

    @Override
    public void stroke() throws IOException {
        // A null fill algorithm leaves out the fill-rule property entirely.
        writePath(true, false, null);
    }

    @Override
    public void fill(FillAlgorithm algorithm) throws IOException {
        writePath(false, true, algorithm);
    }

    @Override
    public void fillAndStroke(FillAlgorithm algorithm) throws IOException {
        writePath(true, true, algorithm);
    }

    @Override
    public void clip(FillAlgorithm algorithm) throws IOException {
        // The clip receives the transform active at this call, so later transform changes do not
        // apply to it.
        Def def = new ClipPath(fetchNextId(), currentPath, algorithm, state.transform);
        currentPath = new ArrayList<>();
        defs.add(def);
        // The newest clip is referenced and chained to the one active before it, so both apply.
        // restore() brings back the reference saved before.
        if (state.clipPathRef != null) {
            // clipParents entries are never removed, so a clip id keeps its parent link even after
            // restore has moved away from it.
            clipParents.put(def.id, state.clipPathRef);
        }
        // Because clipPathRef lives in State, restore brings back the clip that was active at the
        // matching save, while the def itself stays in defs.
        state.clipPathRef = def.id;
    }

    /**
     * Nothing to open in SVG; each drawString writes a complete text element on its own.
     */
    @Override
    public void beginText() throws IOException {
    }

    @Override
    public IFontMetrics getFontMetrics(Font font) {
        return renderer.getFontInfoService().getFontMetrics(font);
    }

    @Override
    public void setFont(Font font, double size) throws IOException {
        // Applied when text is drawn: the font becomes family, style and weight through
        // fontProperties, and the size becomes font-size in px.
        state.font = font;
        state.fontSize = size;
    }

    @Override
    public void setTextPosition(double x, double y) throws IOException {
        textX = x;
        textY = y;
    }

    @Override
    public void moveTextPosition(double dx, double dy) throws IOException {
        // Moves are relative and add up; setTextPosition(10, 20) followed by moveTextPosition(5,
        // -2) leaves the position at (15, 18).
        textX += dx;
        textY += dy;
    }

    private String formatFlippedTransform() {
        // The scale(1,-1) comes after the CTM in the transform list, so it is applied to the
        // element's coordinates first. Glyphs and images, which SVG lays out with y pointing down,
        // are mirrored into the y-up space of the CTM.
        return state.transform == null ? "scale(1,-1)": CssTransformFormatter.formatMatrix(state.transform)+" scale(1,-1)";
    }

    @Override
    public void drawString(String s) throws IOException {
        withClipPath(() -> {
            writer.writeStartElement("text");
            writer.writeAttribute("style", calculateStyle(false, true, FillAlgorithm.NON_ZERO_WINDING, true));
            // Keeps runs of spaces in the string instead of letting the viewer collapse them.
            writer.writeAttribute("xml:space", "preserve");
            writer.writeAttribute("x", String.valueOf(textX));
            // Negated to cancel the scale(1,-1) from formatFlippedTransform; with textY = 100 the
            // attribute is -100, which the flip maps back to 100.
            writer.writeAttribute("y", String.valueOf(-textY));
            writer.writeAttribute("transform", formatFlippedTransform());
            writer.writeCharacters(s);
            writer.writeEndElement();
        });
    }

    @Override
    public void endText() throws IOException {
    }

    private String makeBase64(InputStream stream) throws IOException {
        // The Base64 wrapper is closed by try-with-resources before toString, which flushes the
        // last partial group and its padding. The output is ASCII, so the default charset used by
        // toString does not matter.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (OutputStream encodingStream = Base64.getEncoder().wrap(output)) {
            IOUtils.copy(stream, encodingStream);
            stream.close();
        }
        return output.toString();
    }

    /**
     * Pairs an image stream with its MIME type so the PDF conversion can replace both at once.
     */
    private static class StreamWithType {
        public final String mimeType;
        public final InputStream stream;

        public StreamWithType(String mimeType, InputStream stream) {
            this.mimeType = mimeType;
            this.stream = stream;
        }
    }

    private StreamWithType ensureSupportedFormat(StreamWithType stream) throws IOException {
        // Only PDF is converted; it is rendered to a PNG at pdfResolution and read back from a
        // temporary file. Every other MIME type is embedded exactly as given.
        if ("application/pdf".equals(stream.mimeType)) {
            File pngFile = renderer.getPdfRenderer().renderPdfToPng(stream.stream, 0, pdfResolution);
            // The temporary PNG stays on disk until the JVM exits.
            pngFile.deleteOnExit();
            return new StreamWithType("image/png", new FileInputStream(pngFile));
        } else {
            return stream;
        }
    }

    private String makeDataUrl(StreamWithType stream) throws IOException {
        StringBuilder builder = new StringBuilder();
        // Builds the form data:<mime>;base64,<payload>, so the image is embedded in the SVG and
        // the whole encoded image is held in memory.
        builder.append("data:");
        builder.append(stream.mimeType);
        builder.append(";base64,");
        builder.append(makeBase64(stream.stream));
        return builder.toString();
    }

    @Override
    public void drawImage(String url, String mimeType, double x, double y, double w, double h, boolean keepAspect)
            throws IOException {
        withClipPath(() -> {
            writer.writeStartElement("image");
            writer.writeAttribute("x", String.valueOf(x));
            // The PDF box spans y to y+h upward, and after the flip the SVG box from -y-h to -y
            // covers exactly that range. For y = 10 and h = 5 the attribute is -15, the box covers
            // -15 to -10, and the flip maps that to 10 to 15 with the image's top row at 15.
            writer.writeAttribute("y", String.valueOf(-y-h));
            writer.writeAttribute("width", String.valueOf(w));
            writer.writeAttribute("height", String.valueOf(h));
            // if keepAspect is set, we align at the lower left corner, like in PDF
            writer.writeAttribute("preserveAspectRatio", keepAspect ? "xMinYMax" : "none");
            writer.writeAttribute("transform", formatFlippedTransform());

            // The image is opened from the renderer, converted if it is a PDF, then encoded inline
            // as the href value.
            writer.writeAttribute(xlinkNamespace, "href",
                    makeDataUrl(ensureSupportedFormat(new StreamWithType(mimeType, renderer.openUrl(url)))));
            writer.writeEndElement();
        });
    }

    private String calculateStyle(boolean stroke, boolean fill, FillAlgorithm fillAlgorithm, boolean isText) {
        return CssProperty.formatStyle(calculateCssProperties(stroke, fill, fillAlgorithm, isText));
    }

    /**
     * Style values are read only when the path is written, so a change made while a path is open
     * applies to the whole path, including its earlier segments.
     */
    private void warnNonEmptyPath(String message) {
        if (!currentPath.isEmpty()) {
            log.warn(message);
        }
    }

    private String calculateClipPath(String clipPathRef) {
        return "url(#" + clipPathRef + ")";
    }

    @Override
    public void save() throws IOException {
        // A copy is pushed so that later setter calls on state do not reach the saved entry.
        stack.push(state.clone());
    }

    @Override
    public void restore() throws IOException {
        // Popping an empty ArrayDeque throws NoSuchElementException, so each restore needs an
        // earlier save.
        state = stack.pop();
    }

    private int convertDoubleToByteColor(double color) {
        // Truncates rather than rounds, so 0.5 becomes 127 and 1.0 becomes 255.
        return (int) (color * 255.0);
    }

    private String formatCssColor(RGBAColor color) {
        // Red 1.0, green 0.5, blue 0.0 gives "#ff7f00"; alpha is not part of the hex code and is
        // written separately as an opacity.
        return String.format("#%02x%02x%02x",
                convertDoubleToByteColor(color.getRed()),
                convertDoubleToByteColor(color.getGreen()),
                convertDoubleToByteColor(color.getBlue()));
    }

    private String formatDashArray(LineDashStyle dashStyle, double dashLength) {
        // Each segment is scaled by dashLength; segments {3, 1} with length 2 give "6.0 2.0".
        return Arrays.stream(dashStyle.getSegments())
                .mapToObj(d -> d * dashLength)
                .map(d -> String.valueOf(d))
                .collect(Collectors.joining(" "));
    }

    /**
     * Static table from each Font constant to its CSS family, style and weight properties; fonts
     * missing from it fall back to Arial in getFontProperties.
     */
    private static final EnumMap<Font, Collection<CssProperty>> fontProperties = new EnumMap<>(Font.class);

    static {
        EnumMap<Font, Collection<CssProperty>> fp = fontProperties;
        // These property instances are shared by many table entries.
        StringCssProperty normalFontWeight = new StringCssProperty("font-weight", "normal");
        StringCssProperty boldFontWeight = new StringCssProperty("font-weight", "bold");
        StringCssProperty normalFontStyle = new StringCssProperty("font-style", "normal");
        StringCssProperty italicFontStyle = new StringCssProperty("font-style", "italic");
        StringCssProperty obliqueFontStyle = new StringCssProperty("font-style", "oblique");

        fp.put(Font.ARIAL, Arrays.asList(new StringCssProperty("font-family", "Arial"), normalFontStyle, normalFontWeight));
        fp.put(Font.ARIAL_BOLD, Arrays.asList(new StringCssProperty("font-family", "Arial"), normalFontStyle, boldFontWeight));
        fp.put(Font.ARIAL_BOLD_ITALIC, Arrays.asList(new StringCssProperty("font-family", "Arial"), italicFontStyle, boldFontWeight));
        fp.put(Font.ARIAL_ITALIC, Arrays.asList(new StringCssProperty("font-family", "Arial"), italicFontStyle, normalFontWeight));
        fp.put(Font.ARIAL_UNICODE_MS, Arrays.asList(new StringCssProperty("font-family", "Arial Unicode Ms"), normalFontStyle, normalFontWeight));
        fp.put(Font.COURIER, Arrays.asList(new StringCssProperty("font-family", "Courier"), normalFontStyle, normalFontWeight));
        fp.put(Font.COURIER_BOLD, Arrays.asList(new StringCssProperty("font-family", "Courier"), normalFontStyle, boldFontWeight));
        fp.put(Font.COURIER_BOLD_OBLIQUE, Arrays.asList(new StringCssProperty("font-family", "Courier"), obliqueFontStyle, boldFontWeight));
        fp.put(Font.COURIER_OBLIQUE, Arrays.asList(new StringCssProperty("font-family", "Courier"), obliqueFontStyle, normalFontWeight));
        fp.put(Font.COURIER_NEW, Arrays.asList(new StringCssProperty("font-family", "Courier New"), normalFontStyle, normalFontWeight));
        fp.put(Font.COURIER_NEW_BOLD, Arrays.asList(new StringCssProperty("font-family", "Courier New"), normalFontStyle, boldFontWeight));
        fp.put(Font.COURIER_NEW_BOLD_ITALIC, Arrays.asList(new StringCssProperty("font-family", "Courier New"), italicFontStyle, boldFontWeight));
        fp.put(Font.COURIER_NEW_ITALIC, Arrays.asList(new StringCssProperty("font-family", "Courier New"), italicFontStyle, normalFontWeight));
        fp.put(Font.HELVETICA, Arrays.asList(new StringCssProperty("font-family", "Helvetica"), normalFontStyle, normalFontWeight));
        fp.put(Font.HELVETICA_BOLD, Arrays.asList(new StringCssProperty("font-family", "Helvetica"), normalFontStyle, boldFontWeight));
        fp.put(Font.HELVETICA_BOLD_OBLIQUE, Arrays.asList(new StringCssProperty("font-family", "Helvetica"), obliqueFontStyle, boldFontWeight));
        fp.put(Font.HELVETICA_OBLIQUE, Arrays.asList(new StringCssProperty("font-family", "Helvetica"), obliqueFontStyle, normalFontWeight));
        fp.put(Font.HELVETICA_NARROW, Arrays.asList(new StringCssProperty("font-family", "Helvetica Narrow"), normalFontStyle, normalFontWeight));
        fp.put(Font.HELVETICA_NARROW_BOLD, Arrays.asList(new StringCssProperty("font-family", "Helvetica Narrow"), normalFontStyle, boldFontWeight));
        fp.put(Font.HELVETICA_NARROW_BOLD_OBLIQUE, Arrays.asList(new StringCssProperty("font-family", "Helvetica Narrow"), obliqueFontStyle, boldFontWeight));
        fp.put(Font.HELVETICA_NARROW_OBLIQUE, Arrays.asList(new StringCssProperty("font-family", "Helvetica Narrow"), obliqueFontStyle, normalFontWeight));
        fp.put(Font.SYMBOL, Arrays.asList(new StringCssProperty("font-family", "Symbol"), normalFontStyle, normalFontWeight));
        fp.put(Font.TIMES_ROMAN, Arrays.asList(new StringCssProperty("font-family", "Times"), normalFontStyle, normalFontWeight));
        fp.put(Font.TIMES_BOLD, Arrays.asList(new StringCssProperty("font-family", "Times"), normalFontStyle, boldFontWeight));
        fp.put(Font.TIMES_BOLD_ITALIC, Arrays.asList(new StringCssProperty("font-family", "Times"), italicFontStyle, boldFontWeight));
        fp.put(Font.TIMES_ITALIC, Arrays.asList(new StringCssProperty("font-family", "Times"), italicFontStyle, normalFontWeight));
        fp.put(Font.TIMES_NEW_ROMAN, Arrays.asList(new StringCssProperty("font-family", "Times New Roman"), normalFontStyle, normalFontWeight));
        fp.put(Font.TIMES_NEW_ROMAN_BOLD, Arrays.asList(new StringCssProperty("font-family", "Times New Roman"), normalFontStyle, boldFontWeight));
        fp.put(Font.TIMES_NEW_ROMAN_BOLD_ITALIC, Arrays.asList(new StringCssProperty("font-family", "Times New Roman"), italicFontStyle, boldFontWeight));
        fp.put(Font.TIMES_NEW_ROMAN_ITALIC, Arrays.asList(new StringCssProperty("font-family", "Times New Roman"), italicFontStyle, normalFontWeight));
        fp.put(Font.VERDANA, Arrays.asList(new StringCssProperty("font-family", "Verdana"), normalFontStyle, normalFontWeight));
        fp.put(Font.VERDANA_BOLD, Arrays.asList(new StringCssProperty("font-family", "Verdana"), normalFontStyle, boldFontWeight));
        fp.put(Font.VERDANA_BOLD_ITALIC, Arrays.asList(new StringCssProperty("font-family", "Verdana"), italicFontStyle, boldFontWeight));
        fp.put(Font.VERDANA_ITALIC, Arrays.asList(new StringCssProperty("font-family", "Verdana"), italicFontStyle, normalFontWeight));
    }

    private static Collection<CssProperty> getFontProperties(Font font) {
        // A font with no entry falls back to the Arial properties; the assert only runs when
        // assertions are enabled.
        Collection<CssProperty> ret = fontProperties.get(font);
        if (ret == null) {
            ret = fontProperties.get(Font.ARIAL);
            assert (ret != null) : "default font has no defined properties.";
        }
        return ret;
    }

    private Collection<CssProperty> calculateCssProperties(boolean stroke, boolean fill, FillAlgorithm fillAlgorithm,
                                                           boolean isText) {
        // When stroke or fill is off, "none" is written explicitly. When it is on but no color was
        // ever set, no color property is written, so the SVG default applies. Text calls this with
        // fill on and stroke off.
        List<CssProperty> ret = new ArrayList<>();
        if (!stroke) {
            ret.add(new StringCssProperty("stroke", "none"));
        } else if (state.stroke != null) {
            ret.add(new StringCssProperty("stroke", formatCssColor(state.stroke)));
            ret.add(new StringCssProperty("stroke-opacity", String.valueOf(state.stroke.getAlpha())));
        }
        if (!fill) {
            ret.add(new StringCssProperty("fill", "none"));
        } else if (state.fill != null) {
            ret.add(new StringCssProperty("fill", formatCssColor(state.fill)));
            ret.add(new StringCssProperty("fill-opacity", String.valueOf(state.fill.getAlpha())));
        }
        if (fillAlgorithm != null) {
            // The SVG fill-rule keyword comes from PathHelper's table for the given algorithm.
            ret.add(new StringCssProperty("fill-rule", PathHelper.fillAlgorithmValue.get(fillAlgorithm)));
        }
        if (state.font != null) {
            ret.addAll(getFontProperties(state.font));
        }
        if (state.fontSize != null) {
            // Font size is written in px, so one unit of size equals one user unit.
            ret.add(new StringCssProperty("font-size", state.fontSize.toString() + "px"));
        }
        if (state.thickness != null) {
            ret.add(new StringCssProperty("stroke-width", state.thickness.toString()));
        }
        if (state.joinStyle != null) {
            ret.add(new StringCssProperty("stroke-linejoin", state.joinStyle.toString()));
        }
        if (state.capStyle != null) {
            ret.add(new StringCssProperty("stroke-linecap", state.capStyle.toString()));
        }
        if (state.miterLimit != null) {
            ret.add(new StringCssProperty("stroke-miterlimit", state.miterLimit.toString()));
        }
        // Checks that dash style and dash length are set together, as setDashPattern always does.
        assert (((state.dashStyle == null) ? 1 : 0) == ((state.dashLength == null) ? 1 : 0));
        if (state.dashStyle != null) {
            // The offset is 0.4 times the dash length; a dash length of 5 gives an offset of 2.0.
            ret.add(new StringCssProperty("stroke-dashoffset", Double.toString(0.4 * state.dashLength)));
            ret.add(new StringCssProperty("stroke-dasharray",
                    (state.dashStyle == LineDashStyle.SOLID) ?
                            ("none") : (formatDashArray(state.dashStyle, state.dashLength))));
        }
        if (isText) {
            // keep spaces as written so the text width matches the measured width
            ret.add(new StringCssProperty("white-space", "pre"));
        }
        return ret;
    }

    @Override
    public void setStrokingColor(RGBAColor color) throws IOException {
        warnNonEmptyPath("Changed stroke while path is open, " +
                "Only the last style set before drawing the path will apply.");
        state.stroke = color;
    }

    @Override
    public void setNonStrokingColor(RGBAColor color) throws IOException {
        warnNonEmptyPath("Changed fill while path is open, " +
                "Only the last style set before drawing the path will apply.");
        state.fill = color;
    }

    @Override
    public void setLineJoin(LineJoinStyle js) throws IOException {
        warnNonEmptyPath("Changed joinStyle while path is open, " +
                "Only the last style set before drawing the path will apply.");
        state.joinStyle = js;
    }

    @Override
    public void setLineCap(LineCapStyle js) throws IOException {
        warnNonEmptyPath("Changed capStyle while path is open, " +
                "Only the last style set before drawing the path will apply.");
        state.capStyle = js;
    }

    @Override
    public void setMiterLimit(double ml) throws IOException {
        warnNonEmptyPath("Changed miterLimit while path is open, " +
                "Only the last style set before drawing the path will apply.");
        state.miterLimit = ml;
    }

    @Override
    public void setDashPattern(LineDashStyle dashStyle, double dashLength) throws IOException {
        // A null dash style is rejected with NullPointerException before the state changes.
        Objects.requireNonNull(dashStyle);
        warnNonEmptyPath("Changed dashPattern while path is open, " +
                "Only the last style set before drawing the path will apply.");
        state.dashStyle = dashStyle;
        state.dashLength = dashLength;
    }

    @Override
    public void setLineWidth(double thickness) throws IOException {
        warnNonEmptyPath("Changed thickness while path is open, " +
                "Only the last style set before drawing the path will apply.");
        state.thickness = thickness;
    }

    @Override
    public void setStrokeStyle(StrokeStyle strokeStyle) throws IOException {
        // Each setter logs its own warning, so an open path can cause several warnings. A null
        // dash style throws here after width, join, cap and miter limit are already stored, and
        // the color is then not set.
        setLineWidth(strokeStyle.getThickness());
        setLineJoin(strokeStyle.getJoinStyle());
        setLineCap(strokeStyle.getCapStyle());
        setMiterLimit(strokeStyle.getMiterLimit());
        setDashPattern(strokeStyle.getDashStyle(), strokeStyle.getDashLength());
        setStrokingColor(strokeStyle.getColor());
    }

    @Override
    public void concatenate2CTM(double mxx, double mxy, double myx, double myy, double dx, double dy)
            throws IOException {
        warnNonEmptyPath("Changed transform while path is open, " +
                "Only the last transform set before drawing the path will apply.");
        // Holds the new matrix on its own, so it becomes the CTM directly when none has been set
        // yet.
        TransformationMatrix transform = new TransformationMatrix();
        transform.setMxx(mxx);
        transform.setMxy(mxy);
        transform.setMyx(myx);
        transform.setMyy(myy);
        transform.setDx(dx);
        transform.setDy(dy);
        if (state.transform == null) {
            state.transform = transform;
        } else {
            // AffineTransform takes (m00, m10, m01, m11, m02, m12), so mxy maps to shearY and myx
            // to shearX. The reads below use the same mapping. concatenate applies the added
            // matrix to points before the existing one; with a translation of (10,0) and an added
            // scale of 2, the point (1,0) becomes (2,0) and then (12,0).
            AffineTransform current = new AffineTransform(
                    state.transform.getMxx(), state.transform.getMxy(),
                    state.transform.getMyx(), state.transform.getMyy(),
                    state.transform.getDx(), state.transform.getDy());
            AffineTransform added = new AffineTransform(mxx, mxy, myx, myy, dx, dy);
            current.concatenate(added);
            TransformationMatrix combined = new TransformationMatrix();
            combined.setDx(current.getTranslateX());
            combined.setDy(current.getTranslateY());
            combined.setMxx(current.getScaleX());
            combined.setMyy(current.getScaleY());
            combined.setMxy(current.getShearY());
            combined.setMyx(current.getShearX());
            state.transform = combined;
        }
    }

    @Override
    public void translateAndRotate(double dx, double dy, double angle) throws IOException {
        double ca = Math.cos(angle);
        double sa = Math.sin(angle);
        // The angle is in radians. For angle π/2, ca is about 0 and sa is 1, so the point (1,0)
        // maps to (dx, dy+1): the rotation turns counterclockwise in a y-up space, and the
        // translation is applied after it, in the parent space.
        concatenate2CTM(ca, sa, -sa, ca, dx, dy);
    }
}
