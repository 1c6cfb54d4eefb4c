/*
 * Computes how far a reference point held by an EntitiesDistanceVisitor lies from each kind of
 * sketch shape, passing every partial distance to that visitor's accumulate method. The
 * constructor registers this object as the wrapped visitor's "visibleShapesVisitor" extension, and
 * the reference point, current transform, precision and geometry helpers are all read from that
 * wrapped visitor. Each shape visit, other than the two for child points, first calls
 * switchToParentScope on its shape. It then either measures outline pieces (segments, cubic
 * Beziers, rectangles) or, for filled regions, sums winding numbers and accumulates zero when the
 * point lies inside.
 */
package org.evdevia.sketch.gwt.shapes.canvas.visitors;

import com.google.gwt.core.client.JsArray;

import java.util.List;

import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.entities.canvas.helpers.BoundingBox;
import org.evdevia.sketch.gwt.entities.canvas.helpers.CanvasArc;
import org.evdevia.sketch.gwt.entities.canvas.helpers.TextMetric;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesDistanceVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.support.XFormAwareEntityVisitorSupport;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.geom.JsTransformationMatrix;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.shapes.canvas.helpers.CanvasArcHelper;
import org.evdevia.sketch.gwt.shapes.canvas.visitors.support.XFormAwareShapeVisitorSupport;
import org.evdevia.sketch.gwt.shapes.entities.JsArc;
import org.evdevia.sketch.gwt.shapes.entities.JsArrow;
import org.evdevia.sketch.gwt.shapes.entities.JsArrowPoint;
import org.evdevia.sketch.gwt.shapes.entities.JsEllipse;
import org.evdevia.sketch.gwt.shapes.entities.JsImage;
import org.evdevia.sketch.gwt.shapes.entities.JsLine;
import org.evdevia.sketch.gwt.shapes.entities.JsPolyLine;
import org.evdevia.sketch.gwt.shapes.entities.JsPolypoint;
import org.evdevia.sketch.gwt.shapes.entities.JsRectangle;
import org.evdevia.sketch.gwt.shapes.entities.JsStyledPoint;
import org.evdevia.sketch.gwt.shapes.entities.JsText;
import org.evdevia.sketch.gwt.shapes.visitors.JsVisibleShapesVisitor;

public class ShapeDistanceVisitorImpl extends XFormAwareShapeVisitorSupport implements JsVisibleShapesVisitor {

    private static final JsLog log = LogEngine.getLog("DistanceVisitorImpl");

    /**
     * Wrapped visitor that owns the reference point, transform, precision, text metric cache and
     * accumulated result; every measurement in this class goes through it.
     */
    private final EntitiesDistanceVisitor baseVisitor;

    /**
     * Registers itself under "visibleShapesVisitor" on the given visitor, so the two must be built
     * together before any shape is visited.
     */
    public ShapeDistanceVisitorImpl(final EntitiesDistanceVisitor xFormVisitor) {
        super();
        this.baseVisitor = xFormVisitor;
        baseVisitor.setExtension("visibleShapesVisitor", this);
    }

    /**
     * Hands out the wrapped visitor, so callers dispatch through it rather than through this
     * object.
     */
    @Override
    public JsExtensibleShapeVisitor getExtensibleVisitor() {
        return baseVisitor;
    }

    /**
     * Supplies the wrapped visitor to the support class, so inherited xf calls use its current
     * transform.
     */
    @Override
    protected XFormAwareEntityVisitorSupport getEntityVisitorSupport() {
        return baseVisitor;
    }

    @Override
    public void visitArc(final JsArc jsArc) {
        baseVisitor.switchToParentScope(jsArc);

        CanvasArc ca = CanvasArcHelper.fromArc(jsArc, baseVisitor.getPrecision());
        // When fromArc yields no circle, the arc is measured as the straight chord from P1 to P3.
        if (ca == null)
            baseVisitor.accumulate(baseVisitor.lineDistance(baseVisitor.xf(jsArc.getP1()), baseVisitor.xf(jsArc.getP3())));
        else if (baseVisitor.getTransform() == null && jsArc.getFillStyle() == null) {
            // Exact path, taken only with no transform and no fill. If the reference point's angle
            // from the centre lies inside the arc's sweep, the nearest arc point is on that ray
            // and the distance is |r − R|; for example, centre (0,0), R=5 and point (3,4) give r=5
            // and distance 0. Otherwise the nearest point is an endpoint, so both endpoint
            // distances are accumulated, untransformed because no transform is set.
            final double dx = baseVisitor.getRefX() - ca.getCenter().getX();
            final double dy = baseVisitor.getRefY() - ca.getCenter().getY();
            if (ca.containsAngle(Math.atan2(dy, dx))) {
                final double r = Math.hypot(dx, dy);
                baseVisitor.accumulate(Math.abs(r - ca.getR()));
            }
            else {
                baseVisitor.accumulate(baseVisitor.pointDistance(jsArc.getP1()));
                baseVisitor.accumulate(baseVisitor.pointDistance(jsArc.getP3()));
            }
        }
        else {
            // Otherwise the arc becomes a chain of cubic Beziers sharing endpoints, read as a
            // first point followed by triples; 7 points run the loop for i=0 and i=3, giving two
            // curves. Each point passes through xf so the transform applies.
            final JsArray<JsPoint> points = ca.toBezierPoints();
            // With no Bezier points only the transformed start point is measured.
            if (points == null)
                baseVisitor.accumulate(baseVisitor.pointDistance(baseVisitor.xf(jsArc.getP1())));
            else {
                JsPoint first = baseVisitor.xf(points.get(0));
                JsPoint p0 = first;
                double w = 0;
                for (int i = 0; i + 3 < points.length(); i += 3) {
                    final JsPoint p1 = baseVisitor.xf(points.get(i + 1));
                    final JsPoint p2 = baseVisitor.xf(points.get(i + 2));
                    final JsPoint p3 = baseVisitor.xf(points.get(i + 3));

                    if (jsArc.getFillStyle() != null)
                        w += baseVisitor.bezierWinding(p0.getX(), p0.getY(), p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY());

                    baseVisitor.accumulate(baseVisitor.bezierDistance(
                            p0.getX(), p0.getY(),
                            p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY()));
                    // The end of this curve becomes the start of the next one.
                    p0 = p3;
                }
                // A filled arc is closed by the chord from the last end back to the first point. A
                // nonzero total winding puts the point inside and yields 0; otherwise the chord is
                // measured as one more edge. Unfilled arcs leave the chord out.
                if (jsArc.getFillStyle() != null) {
                    w += baseVisitor.lineWinding(p0, first);
                    if (log.isDebugEnabled())
                        log.debug("visitArc: id=" + jsArc.getId() + "w=" + w);
                    if (w != 0.0)
                        baseVisitor.accumulate(0.0);
                    else
                        baseVisitor.accumulate(baseVisitor.lineDistance(p0, first));
                }
            }
        }
    }

    /**
     * Only the segment between the two arrow points is measured.
     */
    @Override
    public void visitArrow(final JsArrow jsArrow) {
        baseVisitor.switchToParentScope(jsArrow);
        baseVisitor.accumulate(baseVisitor.lineDistance(baseVisitor.xf(jsArrow.getP1().getPoint()),
                baseVisitor.xf(jsArrow.getP2().getPoint())));
    }

    @Override
    public void visitEllipse(final JsEllipse jsEllipse) {
        baseVisitor.switchToParentScope(jsEllipse);

        // Standard kappa constant 4(√2−1)/3, which makes a cubic Bezier approximate a quarter
        // circle.
        double BETA = 0.5522847498307935;
        // m maps the unit circle onto the ellipse: unit point (u,v) goes to (dx + mxx·u + myx·v,
        // dy + mxy·u + myy·v). The four curves run (1,0)→(0,1)→(−1,0)→(0,−1)→(1,0); the first uses
        // unit control points (1,BETA) and (BETA,1).
        JsTransformationMatrix m = xf(jsEllipse);
        if (jsEllipse.getFillStyle() != null) {
            double w = 0;
            w += baseVisitor.bezierWinding(m.getDx() + m.getMxx(), m.getDy() + m.getMxy(),
                    m.getDx() + m.getMxx() + BETA * m.getMyx(), m.getDy() + m.getMxy() + BETA * m.getMyy(),
                    m.getDx() + BETA * m.getMxx() + m.getMyx(), m.getDy() + BETA * m.getMxy() + m.getMyy(),
                    m.getDx() + m.getMyx(), m.getDy() + m.getMyy());
            w += baseVisitor.bezierWinding(m.getDx() + m.getMyx(), m.getDy() + m.getMyy(),
                    m.getDx() - BETA * m.getMxx() + m.getMyx(), m.getDy() - BETA * m.getMxy() + m.getMyy(),
                    m.getDx() - m.getMxx() + BETA * m.getMyx(), m.getDy() - m.getMxy() + BETA * m.getMyy(),
                    m.getDx() - m.getMxx(), m.getDy() - m.getMxy());
            w += baseVisitor.bezierWinding(m.getDx() - m.getMxx(), m.getDy() - m.getMxy(),
                    m.getDx() - m.getMxx() - BETA * m.getMyx(), m.getDy() - m.getMxy() - BETA * m.getMyy(),
                    m.getDx() - BETA * m.getMxx() - m.getMyx(), m.getDy() - BETA * m.getMxy() - m.getMyy(),
                    m.getDx() - m.getMyx(), m.getDy() - m.getMyy());
            w += baseVisitor.bezierWinding(m.getDx() - m.getMyx(), m.getDy() - m.getMyy(),
                    m.getDx() + BETA * m.getMxx() - m.getMyx(), m.getDy() + BETA * m.getMxy() - m.getMyy(),
                    m.getDx() + m.getMxx() - BETA * m.getMyx(), m.getDy() + m.getMxy() - BETA * m.getMyy(),
                    m.getDx() + m.getMxx(), m.getDy() + m.getMxy());
            // Nonzero winding means the point is inside the fill, so 0 is accumulated and the
            // method returns before the outline is measured.
            if (w != 0.0) {
                baseVisitor.accumulate(0.0);
                return;
            }
        }

        // Unfilled, or outside the fill: the same four quarters are measured as outline curves.
        baseVisitor.accumulate(baseVisitor.bezierDistance(m.getDx() + m.getMxx(), m.getDy() + m.getMxy(),
                m.getDx() + m.getMxx() + BETA * m.getMyx(), m.getDy() + m.getMxy() + BETA * m.getMyy(),
                m.getDx() + BETA * m.getMxx() + m.getMyx(), m.getDy() + BETA * m.getMxy() + m.getMyy(),
                m.getDx() + m.getMyx(), m.getDy() + m.getMyy()));
        baseVisitor.accumulate(baseVisitor.bezierDistance(m.getDx() + m.getMyx(), m.getDy() + m.getMyy(),
                m.getDx() - BETA * m.getMxx() + m.getMyx(), m.getDy() - BETA * m.getMxy() + m.getMyy(),
                m.getDx() - m.getMxx() + BETA * m.getMyx(), m.getDy() - m.getMxy() + BETA * m.getMyy(),
                m.getDx() - m.getMxx(), m.getDy() - m.getMxy()));
        baseVisitor.accumulate(baseVisitor.bezierDistance(m.getDx() - m.getMxx(), m.getDy() - m.getMxy(),
                m.getDx() - m.getMxx() - BETA * m.getMyx(), m.getDy() - m.getMxy() - BETA * m.getMyy(),
                m.getDx() - BETA * m.getMxx() - m.getMyx(), m.getDy() - BETA * m.getMxy() - m.getMyy(),
                m.getDx() - m.getMyx(), m.getDy() - m.getMyy()));
        baseVisitor.accumulate(baseVisitor.bezierDistance(m.getDx() - m.getMyx(), m.getDy() - m.getMyy(),
                m.getDx() + BETA * m.getMxx() - m.getMyx(), m.getDy() + BETA * m.getMxy() - m.getMyy(),
                m.getDx() + m.getMxx() - BETA * m.getMyx(), m.getDy() + m.getMxy() - BETA * m.getMyy(),
                m.getDx() + m.getMxx(), m.getDy() + m.getMxy()));
    }

    @Override
    public void visitImage(final JsImage jsImage) {
        baseVisitor.switchToParentScope(jsImage);
        // Images always count as filled, and the corners P1 and P2 are passed without xf; the
        // call's result is not handed to accumulate here.
        baseVisitor.rectDistance(jsImage.getP1(), jsImage.getP2(), true);
    }

    @Override
    public void visitLine(final JsLine jsLine) {
        baseVisitor.switchToParentScope(jsLine);
        baseVisitor.accumulate(baseVisitor.lineDistance(baseVisitor.xf(jsLine.getP1()), baseVisitor.xf(jsLine.getP2())));
    }

    @Override
    public void visitPolyLine(final JsPolyLine jsPolyLine) {
        baseVisitor.switchToParentScope(jsPolyLine);
        JsArray<JsPolypoint> points = jsPolyLine.getPoints();
        // A polyline without a point array contributes nothing.
        if (points == null)
            return;

        final int n = points.length();
        // first holds the start of the current subpath and prev the last end point; both are reset
        // after a close, so the next point starts a new subpath. w sums the winding over every
        // subpath.
        JsPoint first = null;
        JsPoint prev = null;
        double w = 0.0;
        final boolean filled = jsPolyLine.getFillStyle() != null;
        for (int i = 0; i < n; i++) {
            JsPolypoint pp = points.get(i);
            JsPoint p = xf(pp);

            // A "control" point starts a curve: it is the first control point and the next point
            // is the second. If that one is also a control, the point after it is the end;
            // otherwise the second point doubles as the end. So A, C1, C2, B give the curve
            // A,C1,C2,B, and A, C, B give A,C,B,B. A control point must be followed by at least
            // one more point, and i skips every point it consumes.
            if ("control".equals(pp.getPointStyle())) {
                JsPoint p1 = p;
                pp = points.get(++i);
                JsPoint p2 = xf(pp);
                if ("control".equals(pp.getPointStyle())) {
                    pp = points.get(++i);
                    p = xf(pp);
                }
                else
                    p = p2;

                // A curve at the very start of a subpath has no start point and is not measured.
                if (prev != null) {
                    baseVisitor.accumulate(baseVisitor.bezierDistance(
                            prev.getX(), prev.getY(), p1.getX(), p1.getY(), p2.getX(), p2.getY(),
                            p.getX(), p.getY()));
                    if (filled) {
                        w += baseVisitor.bezierWinding(prev.getX(), prev.getY(), p1.getX(), p1.getY(), p2.getX(), p2.getY(), p.getX(), p.getY());
                    }
                }
            }
            else {
                if (prev != null) {
                    baseVisitor.accumulate(baseVisitor.lineDistance(prev, p));
                    if (filled)
                        w += baseVisitor.lineWinding(prev, p);
                }
            }

            // pp now refers to the end point, so a curve can close its subpath; the closing edge
            // back to first is both measured and wound.
            if ("close".equals(pp.getPointStyle())) {
                if (first != null) {
                    baseVisitor.accumulate(baseVisitor.lineDistance(p, first));
                    if (filled)
                        w += baseVisitor.lineWinding(p, first);
                }
                first = prev = null;
            }
            else {
                prev = p;
                if (first == null)
                    first = p;
            }
        }

        // An open last subpath is closed for winding only, without measuring that edge. A nonzero
        // total means the point is inside, and 0 is accumulated on top of the edge distances.
        if (filled) {
            if (first != null && prev != null)
                w += baseVisitor.lineWinding(prev, first);
            if (w != 0.0)
                baseVisitor.accumulate(0.0);
        }
    }

    @Override
    public void visitRectangle(final JsRectangle jsRectangle) {
        baseVisitor.switchToParentScope(jsRectangle);
        baseVisitor.rectDistance(jsRectangle.getP1(), jsRectangle.getP2(), jsRectangle.getFillStyle() != null);
    }

    @Override
    public void visitStyledPoint(final JsStyledPoint jsStyledPoint) {
        baseVisitor.switchToParentScope(jsStyledPoint);
        baseVisitor.accumulate(baseVisitor.pointDistance(baseVisitor.xf(jsStyledPoint.getPoint())));
    }

    @Override
    public void visitText(final JsText jsText) {
        baseVisitor.switchToParentScope(jsText);

        // With no cache, or no metric for this id, the text is measured as its anchor point P1
        // alone.
        List<BoundingBox> bboxes = null;
        if (baseVisitor.getTextMetricCache() != null) {
            TextMetric metric = baseVisitor.getTextMetricCache().get(jsText.getId());
            if (metric != null)
                bboxes = metric.getBoundingBoxes();
        }
        if (bboxes == null) {
            baseVisitor.accumulate(baseVisitor.pointDistance(baseVisitor.xf(jsText.getP1())));
            return;
        }

        // A matrix rotating by the text angle around P1 is passed through xf, then maps each box's
        // text-local corners onto canvas points.
        final double a = Math.toRadians(jsText.getAngle());
        final double sa = Math.sin(a);
        final double ca = Math.cos(a);
        JsTransformationMatrix t =
                baseVisitor.xf(JsTransformationMatrix.newInstance(ca, -sa, sa, ca, jsText.getP1().getX(), jsText.getP1().getY()));
        for (BoundingBox bbox : bboxes) {
            final JsPoint pp1 = t.transform(bbox.getLlx(), bbox.getLly());
            final JsPoint pp2 = t.transform(bbox.getLlx(), bbox.getUry());
            final JsPoint pp3 = t.transform(bbox.getUrx(), bbox.getUry());
            final JsPoint pp4 = t.transform(bbox.getUrx(), bbox.getLly());
            // Text boxes count as filled whatever the fill style. A nonzero winding around the
            // four transformed edges accumulates 0 and returns at once, skipping the remaining
            // boxes; otherwise all four edges are measured.
            double w = baseVisitor.lineWinding(pp1, pp2) + baseVisitor.lineWinding(pp2, pp3) + baseVisitor.lineWinding(pp3, pp4) + baseVisitor.lineWinding(pp4, pp1);
            if (w != 0.0) {
                baseVisitor.accumulate(0.0);
                return;
            }
            baseVisitor.accumulate(baseVisitor.lineDistance(pp1, pp2));
            baseVisitor.accumulate(baseVisitor.lineDistance(pp2, pp3));
            baseVisitor.accumulate(baseVisitor.lineDistance(pp3, pp4));
            baseVisitor.accumulate(baseVisitor.lineDistance(pp4, pp1));
        }
    }

    @Override
    public void visitArrowPoint(final JsArrowPoint jsArrowPoint) {
        // ignore, nothing to do, this is a child of "arrow"
    }

    @Override
    public void visitPolypoint(final JsPolypoint jsPolypoint) {
        // ignore, nothing to do, this is a child of "polyLine"
    }

}
