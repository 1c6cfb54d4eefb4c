/*
 * Builds property-tree entries for shape types through an EntitiesTreeWidgetVisitor, and registers
 * itself with it under "visibleShapesVisitor". Most visit methods open an entry, add property rows
 * and points, then close it with endEntity, so each opening call needs exactly one matching
 * endEntity. Polylines nest a "points" entry inside the shape entry. Shapes opened through
 * startVisibleShape also get fill and stroke style rows, which images, text, arrow points and
 * styled points do not. Arrow ends and polyline points are visited by passing the base visitor to
 * their accept method.
 */
package org.evdevia.sketch.gwt.shapes.canvas.visitors;

import com.google.gwt.core.client.JsArray;

import org.evdevia.gwt.extras.selection.CanvasObjectDisplay;
import org.evdevia.sketch.gwt.entities.canvas.editors.palettes.color.ColorPotRenderer;
import org.evdevia.sketch.gwt.entities.canvas.i18n.EntitiesMessages;
import org.evdevia.sketch.gwt.entities.canvas.i18n.EntityNameMessages;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesTreeWidgetVisitor;
import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.shapes.base.JsAbstrVisibleShape;
import org.evdevia.sketch.gwt.shapes.canvas.i18n.ShapeMessages;
import org.evdevia.sketch.gwt.shapes.canvas.i18n.ShapeNameMessages;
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

public class ShapeTreeWidgetVisitorImpl implements JsVisibleShapesVisitor {
	private final EntitiesTreeWidgetVisitor baseVisitor;
	
	public ShapeTreeWidgetVisitorImpl(EntitiesTreeWidgetVisitor baseVisitor) {
		this.baseVisitor = baseVisitor;
		baseVisitor.setExtension("visibleShapesVisitor", this);
	}

	@Override
	public JsExtensibleShapeVisitor getExtensibleVisitor() {
		return baseVisitor;
	}

	/**
	 * Opens an id entry for the shape and adds fill then stroke style rows, leaving the entry
	 * open. Callers add their own rows and must call endEntity.
	 */
	public void startVisibleShape(JsAbstrVisibleShape shape) {
		baseVisitor.startIdEntity(shape);
		baseVisitor.processFillStyle(shape.getFillStyle());
		baseVisitor.processStrokeStyle(shape.getStrokeStyle());
	}

	@Override
	public void visitArc(JsArc jsArc) {
		startVisibleShape(jsArc);
		baseVisitor.processPoint(jsArc.getP1());
		baseVisitor.processPoint(jsArc.getP2());
		baseVisitor.processPoint(jsArc.getP3());
		baseVisitor.endEntity();
	}

	@Override
	public void visitArrow(JsArrow jsArrow) {
		startVisibleShape(jsArrow);
		// The arrow ends go through accept rather than processPoint, so each end is handled as an
		// arrow point object and not as a bare coordinate.
		jsArrow.getP1().accept(baseVisitor);
		jsArrow.getP2().accept(baseVisitor);
		baseVisitor.endEntity();
	}

	@Override
	public void visitArrowPoint(JsArrowPoint jsArrowPoint) {
		// Opens the entry with startEntity rather than startIdEntity and adds no fill or stroke
		// rows. The style label reuses the arrowPointStyle message.
		baseVisitor.startEntity(jsArrowPoint);
		baseVisitor.addTextProperty(ShapeMessages.INSTANCE.arrowPointStyle(), jsArrowPoint.getPointStyle());
		baseVisitor.processPoint(jsArrowPoint.getPoint());
		baseVisitor.endEntity();
	}

	@Override
	public void visitEllipse(JsEllipse jsEllipse) {
		startVisibleShape(jsEllipse);
		// The four matrix values are formatted with the shared decimalFormat. Only P1 is listed as
		// a point.
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.mxx(), EntitiesTreeWidgetVisitor.decimalFormat.format(jsEllipse.getMxx()));
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.mxy(), EntitiesTreeWidgetVisitor.decimalFormat.format(jsEllipse.getMxy()));
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.myx(), EntitiesTreeWidgetVisitor.decimalFormat.format(jsEllipse.getMyx()));
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.myy(), EntitiesTreeWidgetVisitor.decimalFormat.format(jsEllipse.getMyy()));
		baseVisitor.processPoint(jsEllipse.getP1());
		baseVisitor.endEntity();
	}

	@Override
	public void visitImage(JsImage jsImage) {
		// An image gets only its id entry, with no property rows.
		baseVisitor.startIdEntity(jsImage);
		baseVisitor.endEntity();
	}

	@Override
	public void visitLine(JsLine jsLine) {
		startVisibleShape(jsLine);
		baseVisitor.processPoint(jsLine.getP1());
		baseVisitor.processPoint(jsLine.getP2());
		baseVisitor.endEntity();
	}

	@Override
	public void visitPolyLine(JsPolyLine jsPolyLine) {
		startVisibleShape(jsPolyLine);
		JsArray<JsPolypoint> points = jsPolyLine.getPoints();
		// A null points array skips the nested "points" entry, but the shape entry still closes
		// below. A non-null empty array yields an empty "points" entry.
		if (null != points) {
			baseVisitor.startEntity(ShapeNameMessages.INSTANCE.points());
			for (int i = 0; i < points.length(); ++i)
				points.get(i).accept(baseVisitor);
			baseVisitor.endEntity();
		}
		baseVisitor.endEntity();
	}

	@Override
	public void visitPolypoint(JsPolypoint jsPolypoint) {
		// Opens no entry of its own, so the point row goes into whichever entry is currently open.
		baseVisitor.processPoint(jsPolypoint.getPoint());
	}

	@Override
	public void visitRectangle(JsRectangle jsRectangle) {
		startVisibleShape(jsRectangle);
		baseVisitor.processPoint(jsRectangle.getP1());
		baseVisitor.processPoint(jsRectangle.getP2());
		baseVisitor.endEntity();
	}

	@Override
	public void visitStyledPoint(JsStyledPoint jsStyledPoint) {
		baseVisitor.startEntity(jsStyledPoint);
		// Styled points use the same arrowPointStyle label as arrow points.
		baseVisitor.addTextProperty(ShapeMessages.INSTANCE.arrowPointStyle(), jsStyledPoint.getPointStyle());
		baseVisitor.processPoint(jsStyledPoint.getPoint());
		baseVisitor.endEntity();
	}

	@Override
	public void visitText(JsText jsText) {
		// Text uses startIdEntity directly, so it gets no fill or stroke rows.
		baseVisitor.startIdEntity(jsText);
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.alignment(), jsText.getAlignment());
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.font(), jsText.getFont());
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.alpha(), EntitiesTreeWidgetVisitor.decimalFormat.format(jsText.getAlpha()));
		baseVisitor.addTextProperty(ShapeMessages.INSTANCE.angle(), EntitiesTreeWidgetVisitor.decimalFormat.format(jsText.getAngle()));
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.fontsize(), EntitiesTreeWidgetVisitor.decimalFormat.format(jsText.getFontSize()));
		baseVisitor.addTextProperty(EntitiesMessages.INSTANCE.lineskip(), EntitiesTreeWidgetVisitor.decimalFormat.format(jsText.getLineSkip()));
		// The color is shown as a widget rendered by ColorPotRenderer instead of as a text row.
		CanvasObjectDisplay<JsColor> colorpot = new CanvasObjectDisplay<JsColor>(new ColorPotRenderer());
		colorpot.setValue(jsText.getColor());
		baseVisitor.addWidgetProperty(EntityNameMessages.INSTANCE.color(), colorpot);
		baseVisitor.processPoint(jsText.getP1());
		// The position comes first, then the text content, before the entry is closed.
		baseVisitor.processText(jsText.getText());
		baseVisitor.endEntity();
	}

}
