/*
 * Draws sketch shapes (lines, rectangles, ellipses, polylines, points, arcs, arrows, text and
 * images) as PDF paths through the render context held by a shared entities renderer, acting as a
 * visitor extension registered on that renderer. Most visit methods follow one order: skip the
 * shape if its constraint points fall outside the visible time range, save graphics state, clip
 * for constraint refs, convert points through any shape constraint, draw, then restore in a
 * finally block. Ellipse, polyline and image skip that check and save, clip and restore, and draw
 * from their raw coordinates. When a shape has both stroke and fill, the path is built twice,
 * because PDF path-painting operators end the current path.
 */
package org.evdevia.sketch.pdf.shapes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.constraints.RangeConstraintRef;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.style.FillAlgorithm;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.evdevia.sketch.pdf.entities.AbstrEntitiesRenderer;
import org.evdevia.sketch.pdf.entities.IPdfRenderContext;
import org.evdevia.sketch.pdf.entities.helpers.AngularArc;
import org.evdevia.sketch.pdf.entities.helpers.EllipseDrawHelper;
import org.evdevia.sketch.pdf.entities.helpers.StyledPointDrawHelper;
import org.evdevia.sketch.pdf.richtext.RichtextPdfRenderer;
import org.evdevia.sketch.shapes.entities.Arc;
import org.evdevia.sketch.shapes.entities.Arrow;
import org.evdevia.sketch.shapes.entities.Ellipse;
import org.evdevia.sketch.shapes.entities.Image;
import org.evdevia.sketch.shapes.entities.Line;
import org.evdevia.sketch.shapes.entities.PolyPoint;
import org.evdevia.sketch.shapes.entities.Polyline;
import org.evdevia.sketch.shapes.entities.Rectangle;
import org.evdevia.sketch.shapes.entities.StyledPoint;
import org.evdevia.sketch.shapes.entities.Text;
import org.evdevia.sketch.shapes.entities.style.ArrowStyle;
import org.evdevia.sketch.shapes.entities.style.PolyPointType;
import org.evdevia.sketch.shapes.visitors.VisibleShapeVisitor;

public class ShapesPdfRenderer implements VisibleShapeVisitor {
	/**
	 * Shared renderer that owns the PDF context and the constraint, clipping and URL helpers;
	 * every drawing call goes through its getCtx().
	 */
	private final AbstrEntitiesRenderer baseVisitor;

	public ShapesPdfRenderer(AbstrEntitiesRenderer baseVisitor) {
		super();
		this.baseVisitor = baseVisitor;
		// Registering here means constructing the object is enough to hook it in, which the
		// provider relies on when it discards the new instance.
		this.baseVisitor.setExtension(VisibleShapeVisitor.class, this);
	}

	public ExtensibleShapeVisitor getShapeVisitor() {
		return baseVisitor;
	}

	@Override
	public void visit(Line line) throws Exception {
		// Returns before save(), so an invisible shape leaves the graphics state untouched and no
		// restore is needed.
		if (!baseVisitor.areShapeConstraintRefPointsInVisibleTimeRange(line))
			return;
		baseVisitor.getCtx().save();
		try {
			// Clipping happens after save() so the restore in finally removes it again for later
			// shapes.
			baseVisitor.clipForConstraintRefs(line);
			if (line.getStrokeStyle() != null) {
				baseVisitor.getCtx().setStrokeStyle(line.getStrokeStyle());
				// Endpoints are converted through the shape's constraints, so the drawn position
				// can differ from the stored getP1/getP2 values.
				Point p1 = baseVisitor.convertPointBasedOnPotentialShapeConstraint(baseVisitor,
						line, line.getP1(), false);
				Point p2 = baseVisitor.convertPointBasedOnPotentialShapeConstraint(baseVisitor,
						line, line.getP2(), false);
				baseVisitor.getCtx().drawLine(p1.getX(), p1.getY(), p2.getX(), p2.getY());
			}
		} finally {
			baseVisitor.getCtx().restore();
		}
	}

	@Override
	public void visit(Rectangle rectangle) throws Exception {
		if (!baseVisitor.areShapeConstraintRefPointsInVisibleTimeRange(rectangle))
			return;
		baseVisitor.getCtx().save();
		try {
			baseVisitor.clipForConstraintRefs(rectangle);
			Point p1 = baseVisitor.convertPointBasedOnPotentialShapeConstraint(baseVisitor,
					rectangle, rectangle.getP1(), false);
			Point p2 = baseVisitor.convertPointBasedOnPotentialShapeConstraint(baseVisitor,
					rectangle, rectangle.getP2(), false);
			if (rectangle.getStrokeStyle() != null) {
				baseVisitor.getCtx().setStrokeStyle(rectangle.getStrokeStyle());
				double x1 = p1.getX();
				double y1 = p1.getY();
				double x2 = p2.getX();
				double y2 = p2.getY();
				// Corners are normalized so any diagonal works: p1=(10,20), p2=(4,5) gives origin
				// (4,5), width 6, height 15.
				baseVisitor.getCtx().addRectangle(Math.min(x1, x2),
						Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
				baseVisitor.getCtx().stroke();
			}
			// A fill whose colour alpha is 0 is skipped entirely; the rectangle is added again
			// because the stroke above ended the previous path.
			if (rectangle.getFillStyle() != null && rectangle.getFillStyle().getColor().getAlpha() > 0) {
				baseVisitor.getCtx().setNonStrokingColor(rectangle.getFillStyle().getColor());
				double x1 = p1.getX();
				double y1 = p1.getY();
				double x2 = p2.getX();
				double y2 = p2.getY();
				baseVisitor.getCtx().addRectangle(Math.min(x1, x2),
						Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
				baseVisitor.getCtx().fill(rectangle.getFillStyle().getFillAlgorithm());
			}
		} finally {
			baseVisitor.getCtx().restore();
		}
	}

	@Override
	public void visit(Ellipse oval) throws Exception {
		// Uses the stored center and matrix terms directly, with no time-range check, clipping or
		// save/restore.
		if (oval.getStrokeStyle() != null) {
			baseVisitor.getCtx().setStrokeStyle(oval.getStrokeStyle());
			EllipseDrawHelper.drawEllipse(baseVisitor.getCtx(),
					oval.getCenter(), oval.getMxx(), oval.getMxy(), oval.getMyx(), oval.getMyy());
			baseVisitor.getCtx().stroke();
		}
		if (oval.getFillStyle() != null && oval.getFillStyle().getColor().getAlpha() > 0) {
			baseVisitor.getCtx().setNonStrokingColor(oval.getFillStyle().getColor());
			EllipseDrawHelper.drawEllipse(baseVisitor.getCtx(),
					oval.getCenter(), oval.getMxx(), oval.getMxy(), oval.getMyx(), oval.getMyy());
			baseVisitor.getCtx().fill(oval.getFillStyle().getFillAlgorithm());
		}
	}

	/**
	 * Turns a PolyPoint list into path operators, walking it with index i while open records
	 * whether a subpath has a current point. A point with any style other than CLOSE, CONTROL or
	 * END starts a subpath with moveTo, then continues it with lineTo. For example, A(plain),
	 * C1(CONTROL), C2(CONTROL), B(END) gives moveTo A and then curveTo(C1, C2, B). A CONTROL point
	 * must be followed by at least one more point, or get throws IndexOutOfBoundsException.
	 */
	private final void addPolypoints(List<PolyPoint> points) throws IOException {
		IPdfRenderContext ctx = baseVisitor.getCtx();
		int i = 0;
		boolean open = false;
		while (i < points.size()) {
			PolyPoint p, p1;
			p = points.get(i++);
			switch (p.getStyle()) {
			// CLOSE draws to its own point only when a subpath is open, then closes; the next
			// plain point starts a fresh subpath.
			case CLOSE:
				if (open)
					ctx.lineTo(p.getPoint().getX(), p.getPoint().getY());
				ctx.closePath();
				open = false;
				break;
			case CONTROL:
				// One CONTROL alone makes a curve whose second control point equals its end point:
				// C1(CONTROL), B gives curveTo(C1, B, B).
				p1 = points.get(i++);
				PolyPoint p2;
				if (p1.getStyle() == PolyPointType.CONTROL) {
					p2 = points.get(i++);
				} else {
					p2 = p1;
				}
				ctx.curveTo(p.getPoint().getX(), p.getPoint().getY(),
						p1.getPoint().getX(), p1.getPoint().getY(),
						p2.getPoint().getX(), p2.getPoint().getY());
				// The style of the curve's end point decides whether the subpath is closed, merely
				// ended, or left open.
				if (p2.getStyle() == PolyPointType.CLOSE) {
					ctx.closePath();
					open = false;
				} else if (p2.getStyle() == PolyPointType.END) {
					open = false;
				}
				break;
			case END:
				if (open)
					ctx.lineTo(p.getPoint().getX(), p.getPoint().getY());
				open = false;
				break;
			default:
				if (open) {
					ctx.lineTo(p.getPoint().getX(), p.getPoint().getY());
				} else {
					ctx.moveTo(p.getPoint().getX(), p.getPoint().getY());
					open = true;
				}
				break;
			}
		}
	}

	@Override
	public void visit(Polyline polyline) throws Exception {
		// The points are added again for the fill because the stroke consumed the first path.
		if (polyline.getStrokeStyle() != null) {
			baseVisitor.getCtx().setStrokeStyle(polyline.getStrokeStyle());
			addPolypoints(polyline.getPoints());
			baseVisitor.getCtx().stroke();
		}
		if (polyline.getFillStyle() != null && polyline.getFillStyle().getColor().getAlpha() > 0) {
			baseVisitor.getCtx().setNonStrokingColor(polyline.getFillStyle().getColor());
			addPolypoints(polyline.getPoints());
			baseVisitor.getCtx().fill(polyline.getFillStyle().getFillAlgorithm());
		}
	}

	@Override
	public void visit(StyledPoint styledPoint) throws Exception {
		if (!baseVisitor.areShapeConstraintRefPointsInVisibleTimeRange(styledPoint))
			return;
		baseVisitor.getCtx().save();
		try {
			baseVisitor.clipForConstraintRefs(styledPoint);
			Point point = baseVisitor.convertPointBasedOnPotentialShapeConstraint(baseVisitor,
					styledPoint, styledPoint.getPoint(), false);
			// Half the symbol size is handed to the helper, so a symbol size of 8 gives scale 4.
			double scale = styledPoint.getSymbolSize() * 0.5;
			// Colours are set only when present; otherwise the helper draws with whatever stroke
			// style and fill colour the context already holds.
			if (styledPoint.getStrokeStyle() != null)
				baseVisitor.getCtx().setStrokeStyle(styledPoint.getStrokeStyle());
			if (styledPoint.getFillStyle() != null)
				baseVisitor.getCtx().setNonStrokingColor(styledPoint.getFillStyle().getColor());
			StyledPointDrawHelper.drawStyledPoint(baseVisitor.getCtx(), point,
					styledPoint.getStyle(), scale);
		} finally {
			baseVisitor.getCtx().restore();
		}
	}

	@Override
	public void visit(Arc arc) throws Exception {
		if (!baseVisitor.areShapeConstraintRefPointsInVisibleTimeRange(arc))
			return;
		baseVisitor.getCtx().save();
		try {
			baseVisitor.clipForConstraintRefs(arc);
			Point p1 = baseVisitor.convertPointBasedOnPotentialShapeConstraint(baseVisitor,
					arc, arc.getP1(), false);
			Point p2 = baseVisitor.convertPointBasedOnPotentialShapeConstraint(baseVisitor,
					arc, arc.getP2(), false);
			Point p3 = baseVisitor.convertPointBasedOnPotentialShapeConstraint(baseVisitor,
					arc, arc.getP3(), false);
			// With tolerance 1e-8, a null result falls back to a stroked straight line from p1 to
			// p3, and no fill is drawn.
			AngularArc angularArc = AngularArc.fromThreePoints(p1, p2, p3, 1e-8);
			if (angularArc == null) {
				if (arc.getStrokeStyle() != null) {
					baseVisitor.getCtx().setStrokeStyle(arc.getStrokeStyle());
					baseVisitor.getCtx().drawLine(p1.getX(), p1.getY(), p3.getX(), p3.getY());
				}
			} else {
				if (arc.getStrokeStyle() != null) {
					baseVisitor.getCtx().setStrokeStyle(arc.getStrokeStyle());
					angularArc.drawToCtx(baseVisitor.getCtx());
					baseVisitor.getCtx().stroke();
				}
				if (arc.getFillStyle() != null && arc.getFillStyle().getColor().getAlpha() > 0) {
					baseVisitor.getCtx().setNonStrokingColor(arc.getFillStyle().getColor());
					angularArc.drawToCtx(baseVisitor.getCtx());
					baseVisitor.getCtx().fill(arc.getFillStyle().getFillAlgorithm());
				}
			}
		} finally {
			baseVisitor.getCtx().restore();
		}
	}

	/**
	 * Draws one arrow head in a local frame whose shaft lies on the x axis at y=0, with the tip at
	 * x; pointLeft makes the barbs reach toward +x. Fat heads are scale*0.5 to each side and slim
	 * heads scale*0.3: SINGLE with scale 10 at x=0 pointing left runs (10,5), (0,0), (10,-5).
	 * FILLED styles fill with the caller's non-stroking colour and nonzero winding.
	 */
	public static void drawArrowPoint(IPdfRenderContext ctx, double x, ArrowStyle style,
			double scale, boolean pointLeft) throws IOException {
		switch (style) {
		case SINGLE:
			if (pointLeft) {
				ctx.moveTo(x + scale, scale * 0.5);
				ctx.lineTo(x, 0);
				ctx.lineTo(x + scale, -scale * 0.5);
			} else {
				ctx.moveTo(x - scale, scale * 0.5);
				ctx.lineTo(x, 0);
				ctx.lineTo(x - scale, -scale * 0.5);
			}
			ctx.stroke();
			break;
		case DOUBLE:
			if (pointLeft) {
				ctx.moveTo(x + scale, scale * 0.5);
				ctx.lineTo(x, 0);
				ctx.lineTo(x + scale, -scale * 0.5);
				// The second chevron sits half a scale further back along the shaft.
				ctx.moveTo(x + scale * 1.5, scale * 0.5);
				ctx.lineTo(x + scale * 0.5, 0);
				ctx.lineTo(x + scale * 1.5, -scale * 0.5);
			} else {
				ctx.moveTo(x, 0);
				ctx.lineTo(x - scale, scale * 0.5);
				ctx.lineTo(x, 0);
				ctx.lineTo(x - scale, -scale * 0.5);
				ctx.moveTo(x - scale * 1.5, scale * 0.5);
				ctx.lineTo(x - scale * 0.5, 0);
				ctx.lineTo(x - scale * 1.5, -scale * 0.5);
			}
			ctx.stroke();
			break;
		case SOLID_FAT:
			if (pointLeft) {
				ctx.moveTo(x + scale, scale * 0.5);
				ctx.lineTo(x, 0);
				ctx.lineTo(x + scale, -scale * 0.5);
				ctx.closePath();
			} else {
				ctx.moveTo(x - scale, scale * 0.5);
				ctx.lineTo(x, 0);
				ctx.lineTo(x - scale, -scale * 0.5);
				ctx.closePath();
			}
			ctx.stroke();
			break;
		case SOLID_SLIM:
			if (pointLeft) {
				ctx.moveTo(x + scale, scale * 0.3);
				ctx.lineTo(x, 0);
				ctx.lineTo(x + scale, -scale * 0.3);
				ctx.closePath();
			} else {
				ctx.moveTo(x - scale, scale * 0.3);
				ctx.lineTo(x, 0);
				ctx.lineTo(x - scale, -scale * 0.3);
				ctx.closePath();
			}
			ctx.stroke();
			break;
		case FILLED_FAT:
			if (pointLeft) {
				ctx.moveTo(x + scale, scale * 0.5);
				ctx.lineTo(x, 0);
				ctx.lineTo(x + scale, -scale * 0.5);
				ctx.closePath();
			} else {
				ctx.moveTo(x - scale, scale * 0.5);
				ctx.lineTo(x, 0);
				ctx.lineTo(x - scale, -scale * 0.5);
				ctx.closePath();
			}
			ctx.fillAndStroke(FillAlgorithm.NON_ZERO_WINDING);
			break;
		case FILLED_SLIM:
			if (pointLeft) {
				ctx.moveTo(x + scale, scale * 0.3);
				ctx.lineTo(x, 0);
				ctx.lineTo(x + scale, -scale * 0.3);
				ctx.closePath();
			} else {
				ctx.moveTo(x - scale, scale * 0.3);
				ctx.lineTo(x, 0);
				ctx.lineTo(x - scale, -scale * 0.3);
				ctx.closePath();
			}
			ctx.fillAndStroke(FillAlgorithm.NON_ZERO_WINDING);
			break;
		}
	}

	@Override
	public void visit(Arrow arrow) throws Exception {
		if (!baseVisitor.areShapeConstraintRefPointsInVisibleTimeRange(arrow))
			return;
		baseVisitor.getCtx().save();
		try {
			baseVisitor.clipForConstraintRefs(arrow);
			Point p1 = baseVisitor.convertPointBasedOnPotentialShapeConstraint(baseVisitor,
					arrow, arrow.getP1().getPoint(), false);
			Point p2 = baseVisitor.convertPointBasedOnPotentialShapeConstraint(baseVisitor,
					arrow, arrow.getP2().getPoint(), false);
			// Length in user space; arrows shorter than 1e-8 return here, and the finally block
			// still restores the state.
			double l = Math.hypot(p1.getX() - p2.getX(), p1.getY() - p2.getY());
			if (l < 1e-8)
				return;
			// Set before the transform so filled arrow heads use the arrow's fill colour.
			if (arrow.getFillStyle() != null)
				baseVisitor.getCtx().setNonStrokingColor(arrow.getFillStyle().getColor());
			if (arrow.getStrokeStyle() != null) {
				baseVisitor.getCtx().setStrokeStyle(arrow.getStrokeStyle());
				// c and s are the cosine and sine of the direction, so the matrix maps local (l,0)
				// onto p2: p1=(0,0), p2=(3,4) gives l=5, c=0.6, s=0.8, and (5,0) becomes (3,4).
				double c = (p2.getX() - p1.getX()) / l;
				double s = (p2.getY() - p1.getY()) / l;
				baseVisitor.getCtx().concatenate2CTM(c, s, -s, c, p1.getX(), p1.getY());
				baseVisitor.getCtx().drawLine(0, 0, l, 0);
				// The P1 head points back toward the start and the P2 head points forward at the
				// far end.
				drawArrowPoint(baseVisitor.getCtx(), 0, arrow.getP1().getStyle(), arrow.getP1().getSize(), true);
				drawArrowPoint(baseVisitor.getCtx(), l, arrow.getP2().getStyle(), arrow.getP2().getSize(), false);
			}
		} finally {
			baseVisitor.getCtx().restore();
		}
	}

	@Override
	public void visit(Text text) throws Exception {
		if (!baseVisitor.areShapeConstraintRefPointsInVisibleTimeRange(text))
			return;
		baseVisitor.getCtx().save();
		try {
			baseVisitor.clipForConstraintRefs(text);
			Point point = baseVisitor.convertPointBasedOnPotentialShapeConstraint(baseVisitor,
					text, text.getPoint(), false);
			RichtextPdfRenderer richtextRenderer = new RichtextPdfRenderer(baseVisitor.getCtx());
			richtextRenderer.setBaseVisitor(baseVisitor);
			// Only range constraint refs are passed to the shared renderer while this text
			// renders; finally clears them again.
			if (text.getConstraintRefs() != null && text.getConstraintRefs().size() > 0) {
				List<AbstrConstraintRef> rangeConstraintRefs = new ArrayList<AbstrConstraintRef>();
				for (AbstrConstraintRef constraintRef : text.getConstraintRefs()) {
					if (constraintRef instanceof RangeConstraintRef)
						rangeConstraintRefs.add(constraintRef);
				}
				baseVisitor.setConstraintRefs(rangeConstraintRefs);
			}
			richtextRenderer.setAlignment(text.getAlignment());
			richtextRenderer.setColor(text.getColor().toString());
			richtextRenderer.setFont(text.getFont());
			richtextRenderer.setFontSize(text.getFontSize());
			richtextRenderer.setLineSkip(text.getLineSkip());
			// The text tree is visited first, so the renderer has its content before drawMe.
			text.getText().accept(richtextRenderer);
			if (text.getAngle() != 0.0) {
				baseVisitor.getCtx().save();
				try {
					// Rotation is about the anchor point: the origin is moved there and turned by
					// the angle in degrees converted to radians, and the nested save/restore
					// undoes both.
					baseVisitor.getCtx().translateAndRotate(point.getX(), point.getY(), Math.toRadians(text.getAngle()));
					richtextRenderer.drawMe(0, 0);
				} finally {
					baseVisitor.getCtx().restore();
				}
			} else {
				richtextRenderer.drawMe(point);
			}
			// The height of the drawn text is recorded on the shared renderer after drawing.
			baseVisitor.setLastRenderedShapeHeight(richtextRenderer.getOffsetHeight());
		} finally {
			// Runs even if rendering throws, so constraint refs never leak into the next shape.
			baseVisitor.setConstraintRefs(null);
			baseVisitor.getCtx().restore();
		}
	}

	@Override
	public void visit(Image image) throws Exception {
		// Raw corners are used without constraint conversion and normalized as in the rectangle
		// case; the URL is first passed through replaceUrlForShapeAndProp under the property name
		// "url".
		double x1 = image.getP1().getX();
		double y1 = image.getP1().getY();
		double x2 = image.getP2().getX();
		double y2 = image.getP2().getY();
		baseVisitor.getCtx().drawImage(baseVisitor.replaceUrlForShapeAndProp(image, "url", image.getUrl()),
			image.getMimeType(), Math.min(x1, x2), Math.min(y1, y2),
			Math.abs(x2 - x1), Math.abs(y2 - y1), image.isKeepAspectRatio());
	}

}
