/*
 * Computes the extent of each visible shape kind by feeding points and cubic Bezier curves into a
 * shared entities bounding-box visitor. The constructor registers this object on that visitor
 * under "visibleShapesVisitor". The same visitor is also returned as the entity support for the
 * inherited xf helpers. Where a transform is active, every point is passed through xf before it is
 * added. Some shapes add extra corners in that case, because an axis-aligned pair no longer spans
 * the transformed shape. Text relies on text metrics cached by shape id and adds nothing when
 * those metrics are absent.
 */
package org.evdevia.sketch.gwt.shapes.canvas.visitors;

import com.google.gwt.core.client.JsArray;

import java.util.List;

import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.entities.canvas.helpers.BoundingBox;
import org.evdevia.sketch.gwt.entities.canvas.helpers.CanvasArc;
import org.evdevia.sketch.gwt.entities.canvas.helpers.TextMetric;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesBoundingBoxVisitor;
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

public class ShapeBoundingBoxVisitorImpl extends XFormAwareShapeVisitorSupport
		implements JsVisibleShapesVisitor {

	private static final JsLog log = LogEngine.getLog("BoundingBoxVisitorImpl");
	
	/**
	 * Collects every point and curve added here and provides xf, getTransform and the text metric
	 * cache.
	 */
	private final EntitiesBoundingBoxVisitor entitiesBoundingBoxVisitor;
	
	public ShapeBoundingBoxVisitorImpl(EntitiesBoundingBoxVisitor entitiesBoundingBoxVisitor) {
		super();
		this.entitiesBoundingBoxVisitor = entitiesBoundingBoxVisitor;
		this.entitiesBoundingBoxVisitor.setExtension("visibleShapesVisitor", this);
	}
	
	@Override
	protected XFormAwareEntityVisitorSupport getEntityVisitorSupport() {
		return entitiesBoundingBoxVisitor;
	}

	@Override
	public JsExtensibleShapeVisitor getExtensibleVisitor() {
		return entitiesBoundingBoxVisitor;
	}

	@Override
	public void visitArc(JsArc jsArc) {
		// With 1E-8 as the tolerance, a null result means the three points give no usable circle,
		// so only the transformed endpoints p1 and p3 are added.
		final CanvasArc ca = CanvasArcHelper.fromArc(jsArc, 1E-8);
		
		if (ca == null) {
			entitiesBoundingBoxVisitor.addPoint(entitiesBoundingBoxVisitor.xf(jsArc.getP1()));
			entitiesBoundingBoxVisitor.addPoint(entitiesBoundingBoxVisitor.xf(jsArc.getP3()));
		}
		else if (entitiesBoundingBoxVisitor.getTransform() == null && jsArc.getFillStyle() == null) {
			entitiesBoundingBoxVisitor.addPoint(jsArc.getP1());
			entitiesBoundingBoxVisitor.addPoint(jsArc.getP3());
			
			// check for possible corners
			if (ca.containsAngle(0)) 
				entitiesBoundingBoxVisitor.addPoint(ca.getCenter().getX() + ca.getR(), ca.getCenter().getY()); 
			if (ca.containsAngle(Math.PI / 2)) 
				entitiesBoundingBoxVisitor.addPoint(ca.getCenter().getX(), ca.getCenter().getY() + ca.getR()); 
			if (ca.containsAngle(Math.PI)) 
				entitiesBoundingBoxVisitor.addPoint(ca.getCenter().getX() - ca.getR(), ca.getCenter().getY()); 
			if (ca.containsAngle(-Math.PI / 2)) 
				entitiesBoundingBoxVisitor.addPoint(ca.getCenter().getX(), ca.getCenter().getY() - ca.getR()); 
		}
		else {
			// Otherwise the arc is flattened into Bezier points, which stay valid after
			// transformation. Point 0 is the start, followed by groups of three (control, control,
			// end), so seven points give two curves.
			final JsArray<JsPoint> points = ca.toBezierPoints();
			if (points == null) {
				entitiesBoundingBoxVisitor.addPoint(entitiesBoundingBoxVisitor.xf(jsArc.getP1()));
			}
			else {
				int i = 0;
				JsPoint start = entitiesBoundingBoxVisitor.xf(points.get(i));
				while (i < points.length() - 1) {
					final JsPoint p1 = entitiesBoundingBoxVisitor.xf(points.get(++i));
					final JsPoint p2 = entitiesBoundingBoxVisitor.xf(points.get(++i));
					final JsPoint p3 = entitiesBoundingBoxVisitor.xf(points.get(++i));
					entitiesBoundingBoxVisitor.addBezier(start.getX(), start.getY(), 
							p1.getX(), p1.getY(), p2.getX(), p2.getY(), p3.getX(), p3.getY());
					// Each segment's end becomes the next segment's start, so consecutive curves
					// share their joining point.
					start = p3;
				}
			}
		}
	}

	@Override
	public void visitArrow(JsArrow jsArrow) {
		entitiesBoundingBoxVisitor.addPoint(entitiesBoundingBoxVisitor.xf(jsArrow.getP1().getPoint()));
		entitiesBoundingBoxVisitor.addPoint(entitiesBoundingBoxVisitor.xf(jsArrow.getP2().getPoint()));
	}

	@Override
	public void visitArrowPoint(JsArrowPoint jsArrowPoint) {
	}

	@Override
	public void visitEllipse(JsEllipse jsEllipse) {
		// This is the standard cubic Bezier constant for a quarter circle, 4(√2−1)/3.
		final double BETA = 0.552284749830793498;
		final JsTransformationMatrix m = xf(jsEllipse);
		
		// Each call is one quarter of the ellipse, going from +x axis to +y axis, then to −x, to
		// −y and back to +x. A unit circle with no transform gives the first quarter as (1,0),
		// (1,β), (β,1), (0,1).
		entitiesBoundingBoxVisitor.addBezier(
				m.getDx() + m.getMxx(), m.getDy() + m.getMxy(), 
				m.getDx() + m.getMxx() + BETA * m.getMyx(), m.getDy() + m.getMxy() + BETA * m.getMyy(), 
				m.getDx() + BETA * m.getMxx() + m.getMyx(), m.getDy() + BETA * m.getMxy() + m.getMyy(), 
				m.getDx() + m.getMyx(), m.getDy() + m.getMyy());
		entitiesBoundingBoxVisitor.addBezier(
				m.getDx() + m.getMyx(), m.getDy() + m.getMyy(), 
				m.getDx() - BETA * m.getMxx() + m.getMyx(), m.getDy() - BETA * m.getMxy() + m.getMyy(), 
				m.getDx() - m.getMxx() + BETA * m.getMyx(), m.getDy() - m.getMxy() + BETA * m.getMyy(), 
				m.getDx() - m.getMxx(), m.getDy() - m.getMxy());
		entitiesBoundingBoxVisitor.addBezier(
				m.getDx() - m.getMxx(), m.getDy() - m.getMxy(), 
				m.getDx() - m.getMxx() - BETA * m.getMyx(), m.getDy() - m.getMxy() - BETA * m.getMyy(), 
				m.getDx() - BETA * m.getMxx() - m.getMyx(), m.getDy() - BETA * m.getMxy() - m.getMyy(), 
				m.getDx() - m.getMyx(), m.getDy() - m.getMyy());
		entitiesBoundingBoxVisitor.addBezier(
				m.getDx() - m.getMyx(), m.getDy() - m.getMyy(), 
				m.getDx() + BETA * m.getMxx() - m.getMyx(), m.getDy() + BETA * m.getMxy() - m.getMyy(), 
				m.getDx() + m.getMxx() - BETA * m.getMyx(), m.getDy() + m.getMxy() - BETA * m.getMyy(), 
				m.getDx() + m.getMxx(), m.getDy() + m.getMxy());
	}

	@Override
	public void visitImage(JsImage jsImage) {
		entitiesBoundingBoxVisitor.addPoint(entitiesBoundingBoxVisitor.xf(jsImage.getP1()));
		entitiesBoundingBoxVisitor.addPoint(entitiesBoundingBoxVisitor.xf(jsImage.getP2()));
		// Under a rotation or shear, the two stored corners do not span the shape, so the other
		// two corners are transformed too. For example, p1=(0,0) and p2=(4,2) also add (0,2) and
		// (4,0).
		if (entitiesBoundingBoxVisitor.getTransform() != null) {
			entitiesBoundingBoxVisitor.addPoint(entitiesBoundingBoxVisitor.xf(jsImage.getP1().getX(), jsImage.getP2().getY()));
			entitiesBoundingBoxVisitor.addPoint(entitiesBoundingBoxVisitor.xf(jsImage.getP2().getX(), jsImage.getP1().getY()));
		}
	}

	@Override
	public void visitLine(JsLine jsLine) {
		entitiesBoundingBoxVisitor.addPoint(entitiesBoundingBoxVisitor.xf(jsLine.getP1()));
		entitiesBoundingBoxVisitor.addPoint(entitiesBoundingBoxVisitor.xf(jsLine.getP2()));
	}

	@Override
	public void visitPolyLine(JsPolyLine jsPolyLine) {
		final JsArray<JsPolypoint> points = jsPolyLine.getPoints();
		if (points == null) 
			return;
		
		JsPolypoint prev = null;
		for (int i = 0; i < points.length(); ++i) {
			final JsPolypoint p = points.get(i);
			// The first point is always an anchor. Any point not styled "control" is simply added
			// and becomes the start of the next curve.
			if (prev == null || !"control".equals(p.getPointStyle())) {
				entitiesBoundingBoxVisitor.addPoint(xf(p));
				prev = p;
				continue;
			}
				
			// A control point consumes the points after it by advancing i inside the loop.
			final JsPolypoint n = points.get(++i);
			final JsPoint start = entitiesBoundingBoxVisitor.xf(prev.getPoint());
			final JsPoint p1 = entitiesBoundingBoxVisitor.xf(p.getPoint());
			final JsPoint p2 = entitiesBoundingBoxVisitor.xf(n.getPoint());
			// Two controls in a row form a full cubic to the point after them. For example, the
			// styles anchor, control, control, anchor give one cubic from point 0 to point 3.
			if ("control".equals(n.getPointStyle())) {
				final JsPolypoint nn = points.get(++i);
				final JsPoint p3 = entitiesBoundingBoxVisitor.xf(nn.getPoint());
				entitiesBoundingBoxVisitor.addBezier(
						start.getX(), start.getY(), 
						p1.getX(), p1.getY(), 
						p2.getX(), p2.getY(), 
						p3.getX(), p3.getY());
				prev = nn;
			}
			else {
				// A single control before an anchor is written as a cubic whose second control
				// equals its end point.
				entitiesBoundingBoxVisitor.addBezier(
						start.getX(), start.getY(), 
						p1.getX(), p1.getY(), 
						p2.getX(), p2.getY(), 
						p2.getX(), p2.getY());
				prev = n;
			}
		}
	}

	@Override
	public void visitPolypoint(JsPolypoint jsPolypoint) {
	}

	@Override
	public void visitRectangle(JsRectangle jsRectangle) {
		entitiesBoundingBoxVisitor.addPoint(entitiesBoundingBoxVisitor.xf(jsRectangle.getP1()));
		entitiesBoundingBoxVisitor.addPoint(entitiesBoundingBoxVisitor.xf(jsRectangle.getP2()));
		// Same reasoning as for images: the extra corners matter only when a transform is active.
		if (entitiesBoundingBoxVisitor.getTransform() != null) {
			entitiesBoundingBoxVisitor.addPoint(entitiesBoundingBoxVisitor.xf(jsRectangle.getP1().getX(), jsRectangle.getP2().getY()));
			entitiesBoundingBoxVisitor.addPoint(entitiesBoundingBoxVisitor.xf(jsRectangle.getP2().getX(), jsRectangle.getP1().getY()));
		}
	}

	@Override
	public void visitStyledPoint(JsStyledPoint jsStyledPoint) {
		// The symbol is taken as a square of its full size centred on the transformed point; the
		// size itself is not transformed. Size 8 at (10,10) adds (6,6) and (14,14).
		final JsPoint p = entitiesBoundingBoxVisitor.xf(jsStyledPoint.getPoint());
		final double scale = jsStyledPoint.getSymbolSize() * 0.5;
		
		entitiesBoundingBoxVisitor.addPoint(p.getX() - scale, p.getY() - scale);
		entitiesBoundingBoxVisitor.addPoint(p.getX() + scale, p.getY() + scale);
	}

	@Override
	public void visitText(JsText jsText) {
		// With no cache, no metric for this id, or no boxes, the text adds nothing to the bounds.
		if (entitiesBoundingBoxVisitor.getTextMetricCache() == null) 
			return;
		
		final TextMetric metric = entitiesBoundingBoxVisitor.getTextMetricCache().get(jsText.getId());
		
		if (log.isDebugEnabled()) 
			log.debug("fetched metric for id=[" + jsText.getId() + "] metric=[" + metric + "]");
		if (metric == null) 
			return;
		
		final List<BoundingBox> bboxes = metric.getBoundingBoxes();
		if (bboxes == null) 
			return;

		final double radians = Math.toRadians(jsText.getAngle());
		final double sa = Math.sin(radians);
		final double ca = Math.cos(radians);
		
		// Rotates by the text angle and then moves to p1, and the result is passed through the
		// current transform. At angle 0 the box corners are simply offset by p1.
		final JsTransformationMatrix t = entitiesBoundingBoxVisitor.xf(
				JsTransformationMatrix.newInstance(ca, -sa, sa, ca, jsText.getP1().getX(), jsText.getP1().getY()));
		
		for (BoundingBox bbox : bboxes) {
			if (log.isDebugEnabled()) 
				log.debug("adding points: llx=[" + bbox.getLlx() + "] lly=[" + bbox.getLly() 
						+ "] urx=[" + bbox.getUrx() + "] ury=[" + bbox.getUry() + "]");
			// All four corners are added because rotation moves the extremes off the stored
			// lower-left and upper-right pair.
			entitiesBoundingBoxVisitor.addPoint(t.transform(bbox.getLlx(), bbox.getLly()));
			entitiesBoundingBoxVisitor.addPoint(t.transform(bbox.getLlx(), bbox.getUry()));
			entitiesBoundingBoxVisitor.addPoint(t.transform(bbox.getUrx(), bbox.getUry()));
			entitiesBoundingBoxVisitor.addPoint(t.transform(bbox.getUrx(), bbox.getLly()));
		}
	}

}
