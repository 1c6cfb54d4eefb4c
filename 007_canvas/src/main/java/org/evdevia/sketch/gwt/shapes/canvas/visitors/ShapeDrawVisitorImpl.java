/*
 * Draws arcs, arrows, ellipses, images, lines, polylines, rectangles, styled points and text onto
 * the canvas context of a wrapped EntitiesDrawVisitor, with which it registers itself on
 * construction. Most visit methods first call visitVisibleShape to apply the shape's fill and
 * stroke styles, falling back to transparent colours, and to open a new path before they build and
 * paint the geometry. The arrow, image and text visits change the transform, so they wrap their
 * work in save and restore and leave the shared context as it was. The base visitor also supplies
 * the output bounds, total scale and text metric cache that image and text drawing read.
 */
package org.evdevia.sketch.gwt.shapes.canvas.visitors;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;

import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.entities.canvas.helpers.BoundingBox;
import org.evdevia.sketch.gwt.entities.canvas.helpers.CanvasArc;
import org.evdevia.sketch.gwt.entities.canvas.helpers.CanvasStyledPointHelper;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.support.TextDrawVisitorHelper;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.richtext.voc.CtxTextAlign;
import org.evdevia.sketch.gwt.richtext.voc.CtxTextBaseline;
import org.evdevia.sketch.gwt.shapes.base.JsAbstrVisibleShape;
import org.evdevia.sketch.gwt.shapes.canvas.helpers.CanvasArcHelper;
import org.evdevia.sketch.gwt.shapes.canvas.helpers.CanvasArrowHelper;
import org.evdevia.sketch.gwt.shapes.canvas.helpers.CanvasEllipseHelper;
import org.evdevia.sketch.gwt.shapes.entities.JsArc;
import org.evdevia.sketch.gwt.shapes.entities.JsArrow;
import org.evdevia.sketch.gwt.shapes.entities.JsArrowPoint;
import org.evdevia.sketch.gwt.shapes.entities.JsEllipse;
import org.evdevia.sketch.gwt.shapes.entities.JsImage;
import org.evdevia.sketch.gwt.shapes.entities.JsImageTile;
import org.evdevia.sketch.gwt.shapes.entities.JsLine;
import org.evdevia.sketch.gwt.shapes.entities.JsNativeVectorImage;
import org.evdevia.sketch.gwt.shapes.entities.JsPolyLine;
import org.evdevia.sketch.gwt.shapes.entities.JsPolypoint;
import org.evdevia.sketch.gwt.shapes.entities.JsRectangle;
import org.evdevia.sketch.gwt.shapes.entities.JsStyledPoint;
import org.evdevia.sketch.gwt.shapes.entities.JsText;
import org.evdevia.sketch.gwt.shapes.entities.JsTiledImage;
import org.evdevia.sketch.gwt.shapes.visitors.JsVisibleShapesVisitor;

public class ShapeDrawVisitorImpl implements JsVisibleShapesVisitor {
    /**
     * Each debug message is built only after isDebugEnabled is checked, so no string concatenation
     * happens when debug logging is off.
     */
    private static final JsLog log = LogEngine.getLog("ShapeDrawVisitorImpl");

    /**
     * Supplies the canvas context and style processing that every visit method uses; all drawing
     * goes through its getCtx().
     */
    private final EntitiesDrawVisitor baseVisitor;

    /**
     * Registers this instance with the base visitor under the key "visibleShapesVisitor", so the
     * two are paired as soon as construction finishes.
     */
    public ShapeDrawVisitorImpl(EntitiesDrawVisitor bv) {
        baseVisitor = bv;
        baseVisitor.setExtension("visibleShapesVisitor", this);
    }

    public JsExtensibleShapeVisitor getExtensibleVisitor() {
        return baseVisitor;
    }

    /**
     * A missing fill or stroke style becomes fully transparent rgba(0,0,0,0) instead of keeping
     * whatever the previous shape left on the context, and beginPath discards earlier path
     * segments so they are not painted again with this shape.
     */
    protected void visitVisibleShape(JsAbstrVisibleShape shape) {
        if (shape.getFillStyle() != null)
            baseVisitor.processFillStyle(shape.getFillStyle());
        else
            baseVisitor.getCtx().setFillStyle("rgba(0,0,0,0)");
        if (shape.getStrokeStyle() != null)
            baseVisitor.processStrokeStyle(shape.getStrokeStyle());
        else
            baseVisitor.getCtx().setStrokeStyle("rgba(0,0,0,0)");
        baseVisitor.getCtx().beginPath();
    }

    @Override
    public void visitArc(JsArc arc) {
        visitVisibleShape(arc);
        // fromArc gets a tolerance of 1e-8; a null result is drawn as a straight segment from P1
        // to P3, with no fill.
        CanvasArc ca = CanvasArcHelper.fromArc(arc, 0.00000001);
        if (ca == null) {
            baseVisitor.getCtx().moveTo(arc.getP1().getX(), arc.getP1().getY());
            baseVisitor.getCtx().lineTo(arc.getP3().getX(), arc.getP3().getY());
            baseVisitor.getCtx().stroke();
        } else {
            baseVisitor.getCtx().arc(ca.getCenter().getX(), ca.getCenter().getY(), ca.getR(), ca.getAngle1(), ca.getAngle2(), ca.isAntiClockWise());
            baseVisitor.getCtx().stroke();
            // Here the fill is painted after the stroke, so it covers the inner half of the
            // outline; ellipses and polylines fill first.
            if (arc.getFillStyle() != null)
                baseVisitor.getCtx().fill();
        }
    }

    /**
     * Exchanges the p1 and p2 properties on the underlying JavaScript object, so each endpoint
     * keeps its own point style and size, and the arrow stays swapped after drawing.
     */
    private final native void swapPoints(JsArrow arrow)
    /*-{
        var tmp = arrow.p2;
        arrow.p2 = arrow.p1;
        arrow.p1 = tmp;
    }-*/;

    @Override
    public void visitArrow(JsArrow arrow) {
        if (log.isDebugEnabled())
            log.debug("visitArrow(" + arrow.getId() + ") called..");
        visitVisibleShape(arrow);

        baseVisitor.getCtx().save();

        // The length is symmetric in the two points, so taking it before any swap is fine; it
        // becomes the x extent of the line in the rotated frame.
        double l = Math.hypot(arrow.getP1().getPoint().getX() - arrow.getP2().getPoint().getX(),
                arrow.getP1().getPoint().getY() - arrow.getP2().getPoint().getY());

        // order the end points so that the line is drawn along the positive x axis after rotation
        if (arrow.getP1().getPoint().getX() != arrow.getP2().getPoint().getX()) {
            // Math.atan only returns angles between -pi/2 and pi/2, so P1 must be the left end.
            // Example: P1=(10,0), P2=(0,0) gives atan(0/-10)=0 and the line would run from P1 to
            // (20,0); after the swap P1=(0,0), P2=(10,0) and the line ends on the real P2.
            if (arrow.getP1().getPoint().getX() > arrow.getP2().getPoint().getX())
                swapPoints(arrow);
        } else {
            // For a vertical arrow dx is 0; with P1 at the lower y, dy/dx is +Infinity and atan
            // gives pi/2, which points from P1 to P2.
            if (arrow.getP1().getPoint().getY() > arrow.getP2().getPoint().getY())
                swapPoints(arrow);

        }

        // Moving the origin to P1 and rotating puts the arrow on the x axis from (0,0) to (l,0),
        // so the head helper always draws in one fixed direction.
        baseVisitor.getCtx().translate(arrow.getP1().getPoint().getX(), arrow.getP1().getPoint().getY());
        baseVisitor.getCtx().rotate(Math.atan(
                (arrow.getP2().getPoint().getY() - arrow.getP1().getPoint().getY()) /
                        (arrow.getP2().getPoint().getX() - arrow.getP1().getPoint().getX())));

        // Filled heads need a fill colour; when the arrow has none, its stroke colour is used, so
        // a stroke style must be present in that case.
        if (((arrow.getP1().getPointStyle() != null) && (arrow.getP1().getPointStyle().contains("filled"))) ||
                ((arrow.getP2().getPointStyle() != null) && (arrow.getP2().getPointStyle().contains("filled"))))
            if ((arrow.getFillStyle() == null))
                baseVisitor.getCtx().setFillStyle(arrow.getStrokeStyle().getColor().getCssColor());

        JsPoint pt1 = JsPoint.newInstance(0, 0);
        JsPoint pt2 = JsPoint.newInstance(l, 0);
        baseVisitor.getCtx().beginPath();
        baseVisitor.getCtx().moveTo(pt1.getX(), pt1.getY());
        baseVisitor.getCtx().lineTo(pt2.getX(), pt2.getY());
        baseVisitor.getCtx().stroke();
        // The start point is passed true and the end point false.
        CanvasArrowHelper.drawArrowPoint(baseVisitor.getCtx(), pt1, arrow.getP1().getPointStyle(), arrow.getP1().getSize(), true);
        CanvasArrowHelper.drawArrowPoint(baseVisitor.getCtx(), pt2, arrow.getP2().getPointStyle(), arrow.getP2().getSize(), false);


        // Undoes the translate, the rotate and any fill colour set above, so later shapes see the
        // context as before.
        baseVisitor.getCtx().restore();
    }

    @Override
    public void visitArrowPoint(JsArrowPoint jsArrowPoint) {

    }

    @Override
    public final void visitEllipse(JsEllipse ellipse) {
        if (log.isDebugEnabled())
            log.debug("visitEllipse(" + ellipse.getId() + ") called..");

        visitVisibleShape(ellipse);

        // The helper builds the ellipse path; it is filled before stroking so the outline stays
        // fully visible on top.
        CanvasEllipseHelper.drawEllipse(baseVisitor.getCtx(), ellipse);
        if (ellipse.getFillStyle() != null)
            baseVisitor.getCtx().fill();
        baseVisitor.getCtx().stroke();
    }

    @Override
    public final void visitImage(JsImage image) {
        if (log.isDebugEnabled())
            log.debug("visitImage(" + image.getId() + ") called..");

        // Every branch changes the transform, the alpha or the font; the restore in finally undoes
        // this even if drawing throws.
        baseVisitor.getCtx().save();
        try {
            // The global alpha is set only when the value differs from exactly 1.0; otherwise the
            // context keeps its current alpha.
            if (image.getAlpha() != 1.0)
                baseVisitor.getCtx().setGlobalAlpha(image.getAlpha());
            baseVisitor.getCtx().translate(image.getP1().getX(), image.getP1().getY());
            // Width and height are measured from P1 to P2, with the origin already at P1.
            double h = image.getP2().getY() - image.getP1().getY();
            double w = image.getP2().getX() - image.getP1().getX();
            if (!image.isImageComplete() || image.isFailedToLoad()) {
                // The vertical flip makes text and pixels render upright; drawing at y=-h after
                // the flip covers the band from 0 to h before it, that is from P1 to P2.
                baseVisitor.getCtx().transform(1, 0, 0, -1, 0, 0);
                String loadText;
                if (image.isFailedToLoad())
                    loadText = "failed to load URL [" + image.getImageUrl() + "].";
                else
                    loadText = "loading URL [" + image.getImageUrl() + "]...";
                baseVisitor.getCtx().setStrokeStyle("rgb(0,0,0)");
                baseVisitor.getCtx().setFillStyle("rgb(255,255,255)");
                baseVisitor.getCtx().fillRect(0, -h, w, h);
                baseVisitor.getCtx().strokeRect(0, -h, w, h);
                baseVisitor.getCtx().setFillStyle("rgb(0,0,0)");
                baseVisitor.getCtx().setTextAlign(CtxTextAlign.CENTER.toString());
                baseVisitor.getCtx().setTextBaseline(CtxTextBaseline.MIDDLE.toString());
                baseVisitor.getCtx().setFont("bold 12px arial, sans-serif");
                // The last argument caps the text width at the box width, so a long URL is
                // narrowed rather than spilling outside the box.
                baseVisitor.getCtx().fillText(loadText, w / 2, -h / 2, w);
            } else if (image.getImage() != null) {
                baseVisitor.getCtx().transform(1, 0, 0, -1, 0, 0);
                // Both sides shrink to the smaller ratio. Example: a 200x100 box and a 400x100
                // image give wr=0.5 and hr=1, so h becomes 0.5*100=50 and the image is drawn
                // 200x50 from P1.
                if (image.isKeepAspectRatio()) {
                    double wr = w / image.getImage().getWidth();
                    double hr = h / image.getImage().getHeight();
                    if (wr > hr)
                        w = hr * image.getImage().getWidth();
                    else
                        h = wr * image.getImage().getHeight();
                }
                // After the flip, y from -h to 0 puts the image's top row at h and its bottom row
                // at P1.
                baseVisitor.getCtx().drawImage(image.getImage(), 0, -h, w, h);
            } else if (image.getVectorImage() != null) {
                JsNativeVectorImage vi = image.getVectorImage();
                // The vector image's own box from (llx,lly) to (urx,ury) is scaled to the shape
                // box; without keepAspectRatio the two scales differ and the image is stretched.
                double vi_h = vi.getUry() - vi.getLly();
                double vi_w = vi.getUrx() - vi.getLlx();
                double wr = w / vi_w;
                double hr = h / vi_h;
                if (image.isKeepAspectRatio()) {
                    wr = w / vi_w;
                    hr = h / vi_h;
                    if (wr > hr)
                        wr = hr;
                    else
                        hr = wr;
                }
                // Maps a vector point (x,y) to (wr*(x-llx), hr*(y-lly)) relative to P1, so the
                // vector box's lower-left corner sits at P1; unlike raster images, no flip is
                // applied.
                baseVisitor.getCtx().transform(wr, 0, 0, hr, -vi.getLlx() * wr, -vi.getLly() * hr);
                if (log.isDebugEnabled())
                    log.debug("draw vector image: image bounding box:" + vi.getLlx() + "," + vi.getLly() + "," + vi.getUrx() + "," + vi.getUry());
                JsArray<JsPoint> bounds = baseVisitor.getOutputBounds();
                // Without output bounds the whole vector box is drawn.
                if (bounds == null)
                    vi.drawToContext(baseVisitor.getCtx().getNativeContext(), vi.getLlx(), vi.getLly(), vi.getUrx(), vi.getUry());
                else {
                    BoundingBox bb = new BoundingBox();
                    for (int i = 0; i < bounds.length(); i++) {
                        JsPoint p = bounds.get(i);
                        // Each output bound point is mapped back into vector coordinates by
                        // inverting the translate and scale; for example, with P1.x=100, llx=0 and
                        // wr=2, an output x of 140 becomes 20.
                        bb.expandX(vi.getLlx() + (p.getX() - image.getP1().getX()) / wr);
                        bb.expandY(vi.getLly() + (p.getY() - image.getP1().getY()) / hr);
                    }
                    if (log.isDebugEnabled())
                        log.debug("draw vector image: raw output bounding box:" +
                                baseVisitor.getOutputBoundingBox().getLlx() + "," +
                                baseVisitor.getOutputBoundingBox().getLly() + "," +
                                baseVisitor.getOutputBoundingBox().getUrx() + "," +
                                baseVisitor.getOutputBoundingBox().getUry());
                    if (log.isDebugEnabled())
                        log.debug("draw vector image: transformed output bounding box:" +
                                bb.getLlx() + "," + bb.getLly() + "," + bb.getUrx() + "," + bb.getUry());
                    // Only the overlap of the vector box and the visible box is drawn: max clamps
                    // the lower corner and min the upper one.
                    vi.drawToContext(baseVisitor.getCtx().getNativeContext(),
                            Math.max(vi.getLlx(), bb.getLlx()),
                            Math.max(vi.getLly(), bb.getLly()),
                            Math.min(vi.getUrx(), bb.getUrx()),
                            Math.min(vi.getUry(), bb.getUry()));
                }
            } else if (image.getTiledImage() != null) {
                JsTiledImage vi = image.getTiledImage();
                double vi_h = vi.getUry() - vi.getLly();
                double vi_w = vi.getUrx() - vi.getLlx();
                double wr = w / vi_w;
                double hr = h / vi_h;
                if (image.isKeepAspectRatio()) {
                    wr = w / vi_w;
                    hr = h / vi_h;
                    if (wr > hr)
                        wr = hr;
                    else
                        hr = wr;
                }

                // The tiled source gets the visible region as points in its own coordinates,
                // mapped with the same inverse as for vector images, or null when the base visitor
                // has no output bounds.
                JsArray<JsPoint> bounds = baseVisitor.getOutputBounds();
                JsArray<JsPoint> bb;
                if (bounds == null)
                    bb = null;
                else {
                    bb = (JsArray<JsPoint>) JavaScriptObject.createArray();
                    for (int i = 0; i < bounds.length(); i++) {
                        JsPoint p = bounds.get(i);
                        bb.push(JsPoint.newInstance(vi.getLlx() + (p.getX() - image.getP1().getX()) / wr,
                                vi.getLly() + (p.getY() - image.getP1().getY()) / hr));
                    }
                }

                // The negative vertical scale flips y, unlike the vector-image transform.
                baseVisitor.getCtx().transform(wr, 0, 0, -hr, -vi.getLlx() * wr, -vi.getLly() * hr);

                // The requested resolution is 72 times the canvas total scale times the geometric
                // mean of the two scales. Example: total scale 2 and wr=hr=0.5 give 72*2*0.5=72.
                double resolution = 72.0 * baseVisitor.getTotalScale() * Math.sqrt(wr * hr);
                JsArray<JsImageTile> tiles = vi.getTiles(bb, resolution);
                // A null tile list draws nothing.
                if (tiles != null) {
                    if (log.isDebugEnabled())
                        log.debug("Fetched [" + tiles.length() + "] tiles at resolution [" + resolution + "].");
                    for (int i = 0; i < tiles.length(); i++) {
                        JsImageTile tile = tiles.get(i);
                        if (log.isDebugEnabled())
                            log.debug("Rendering tile [" + i + "] with bbox [" +
                                    tile.getLlx() + "," + tile.getLly() + "," + tile.getUrx() + "," + tile.getUry() + "].");
                        // Drawing from y=-ury to y=-lly means that, through the negated vertical
                        // scale, each tile's first pixel row lands at ury and its last at lly, so
                        // tiles are not mirrored.
                        baseVisitor.getCtx().drawImage(tile.getImage(),
                                tile.getLlx(),
                                -tile.getUry(),
                                tile.getUrx() - tile.getLlx(),
                                tile.getUry() - tile.getLly());
                    }
                }
            }
        } finally {
            baseVisitor.getCtx().restore();
        }
    }

    @Override
    public void visitLine(JsLine line) {
        if (log.isDebugEnabled())
            log.debug("visitLine(" + line.getId() + ") called..");
        visitVisibleShape(line);

        baseVisitor.getCtx().beginPath();
        baseVisitor.getCtx().moveTo(line.getP1().getX(), line.getP1().getY());
        baseVisitor.getCtx().lineTo(line.getP2().getX(), line.getP2().getY());

        // A line is only stroked; any fill style applied by visitVisibleShape is never painted.
        baseVisitor.getCtx().stroke();
    }

    @Override
    public void visitPolypoint(JsPolypoint jsPolypoint) {

    }

    @Override
    public final void visitPolyLine(JsPolyLine polyline) {
        if (log.isDebugEnabled())
            log.debug("visitPolyLine(" + polyline.getId() + ") called..");
        visitVisibleShape(polyline);

        baseVisitor.getCtx().beginPath();
        JsArray<JsPolypoint> points = polyline.getPoints();
        // open tells whether a subpath is in progress: the first point, and the first after an end
        // or close point, starts a subpath with moveTo, and later plain points extend it with
        // lineTo.
        boolean open = false;
        for (int i = 0; i < points.length(); i++) {
            JsPolypoint p = points.get(i);

            // An "end" point finishes the current subpath at that point without closing it.
            if ("end".equals(p.getPointStyle())) {
                if (open)
                    baseVisitor.getCtx().lineTo(p.getPoint().getX(), p.getPoint().getY());
                open = false;
            } else if ("close".equals(p.getPointStyle())) {
                if (open)
                    baseVisitor.getCtx().lineTo(p.getPoint().getX(), p.getPoint().getY());
                baseVisitor.getCtx().closePath();
                open = false;
            } else if ("control".equals(p.getPointStyle())) {
                // A control point takes up the next one or two points: after two controls in a row
                // the third point is the curve end, and after a single control the next point is
                // both second control and end. The index moves past them, so a control point must
                // be followed by its end point.
                JsPolypoint n1 = points.get(++i);
                JsPolypoint n2 = n1;
                if ("control".equals(n1.getPointStyle()))
                    n2 = points.get(++i);
                baseVisitor.getCtx().bezierCurveTo(p.getPoint().getX(), p.getPoint().getY(),
                        n1.getPoint().getX(), n1.getPoint().getY(),
                        n2.getPoint().getX(), n2.getPoint().getY());
                // The curve's end point may itself be close or end. Example: styles [plain, plain,
                // control, control, plain, close] give moveTo p0, lineTo p1, a curve through p2
                // and p3 to p4 with the subpath still open, then lineTo p5 and closePath.
                if ("close".equals(points.get(i).getPointStyle())) {
                    baseVisitor.getCtx().closePath();
                    open = false;
                }
                if ("end".equals(points.get(i).getPointStyle()))
                    open = false;
            } else if (open)
                baseVisitor.getCtx().lineTo(p.getPoint().getX(), p.getPoint().getY());
            else {
                baseVisitor.getCtx().moveTo(p.getPoint().getX(), p.getPoint().getY());
                open = true;
            }
        }
        // All subpaths are painted together at the end, fill first and stroke on top.
        if (polyline.getFillStyle() != null)
            baseVisitor.getCtx().fill();
        baseVisitor.getCtx().stroke();
    }

    @Override
    public final void visitRectangle(JsRectangle rectangle) {
        if (log.isDebugEnabled())
            log.debug("visitRectangle(" + rectangle.getId() + ") called..");

        visitVisibleShape(rectangle);

        // Width and height are negative when P2 lies left of or below P1; the rectangle then
        // extends from P1 in that direction.
        double w = rectangle.getP2().getX() - rectangle.getP1().getX();
        double h = rectangle.getP2().getY() - rectangle.getP1().getY();
        // fillRect runs even without a fill style because visitVisibleShape then set a transparent
        // fill, so it paints nothing visible; the same holds for the stroke.
        baseVisitor.getCtx().fillRect(rectangle.getP1().getX(), rectangle.getP1().getY(), w, h);
        baseVisitor.getCtx().strokeRect(rectangle.getP1().getX(), rectangle.getP1().getY(), w, h);
    }

    @Override
    public final void visitStyledPoint(JsStyledPoint spoint) {
        if (log.isDebugEnabled())
            log.debug("visitStyledPoint(" + spoint.getId() + ") called..");
        visitVisibleShape(spoint);
        JsPoint point = spoint.getPoint();
        // The helper is given half the symbol size, for example 5 for a symbol size of 10.
        double scale = spoint.getSymbolSize() * 0.5;
        CanvasStyledPointHelper.drawStyledPoint(baseVisitor.getCtx(), point, spoint.getPointStyle(), scale);
    }

    @Override
    public void visitText(JsText text) {
        if (log.isDebugEnabled())
            log.debug("visitText(" + text.getId() + ") called..");
        baseVisitor.getCtx().save();
        try {
            baseVisitor.getCtx().translate(text.getP1().getX(), text.getP1().getY());
            // The angle is in degrees; any value within 0.00001 of zero skips the rotate call.
            if (Math.abs(text.getAngle()) > 0.00001) {
                baseVisitor.getCtx().rotate(Math.toRadians(text.getAngle()));
            }
            // Flips the y axis, as for images, so the text is drawn upright.
            baseVisitor.getCtx().transform(1, 0, 0, -1, 0, 0);
            TextDrawVisitorHelper textDrawHelper = new TextDrawVisitorHelper();
            textDrawHelper.setCtx(baseVisitor.getCtx());
            textDrawHelper.setLineSkip(text.getLineSkip());
            textDrawHelper.setColor(text.getColor().getCssColor());
            textDrawHelper.setFontSize(text.getFontSize());
            textDrawHelper.setPSFont(text.getFont());
            // The alignment is read as "vertical-horizontal": "top-left" gives valign "top" and
            // align "left"; a value without a hyphen makes the [1] index throw.
            if (text.getAlignment() != null) {
                textDrawHelper.setAlign(text.getAlignment().split("-")[1]);
                textDrawHelper.setValign(text.getAlignment().split("-")[0]);
            }
            // accept passes the text content to the helper, and only then does drawMe paint it.
            text.getText().accept(textDrawHelper);
            textDrawHelper.drawMe();
            // When the base visitor keeps a metric cache, the metric from this drawing is stored
            // under the text id.
            if (baseVisitor.getTextMetricCache() != null)
            {
                if (log.isDebugEnabled())
                    log.debug("adding metric for text id=["+text.getId() +"] metric=["+textDrawHelper.getMetric()+"]");
                baseVisitor.getTextMetricCache().put(text.getId(), textDrawHelper.getMetric());
            }
        } finally {
            // Undoes the translate, rotation and flip even if drawing threw.
            baseVisitor.getCtx().restore();
        }
    }
}
