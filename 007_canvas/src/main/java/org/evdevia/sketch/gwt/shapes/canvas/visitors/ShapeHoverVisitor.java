/*
 * Adds hover text for shape types to an EntitiesHoverVisitor. The constructor registers the
 * instance with the base visitor under the key "visibleShapesVisitor". Each visit method then
 * writes a localized shape name, a newline and the shape's id into the base visitor's HTML
 * builder, always through the builder's escaping append methods. When the base visitor returns no
 * builder, the visit methods write nothing. Arrow points and polypoints never write anything.
 */
package org.evdevia.sketch.gwt.shapes.canvas.visitors;

import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesHoverVisitor;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.entities.visitors.JsShapeVisitorExtension;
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

public class ShapeHoverVisitor implements JsShapeVisitorExtension, JsVisibleShapesVisitor {
	/**
	 * Wrapped hover visitor that supplies the HTML builder each visit method writes into, and the
	 * object returned by getExtensibleVisitor.
	 */
	final EntitiesHoverVisitor baseVisitor; 

	public ShapeHoverVisitor(EntitiesHoverVisitor baseVisitor) {
		super();
		this.baseVisitor = baseVisitor;
		// baseVisitor is assigned before registration, so the field is already set if the base
		// visitor calls back into this object while registering it.
		baseVisitor.setExtension("visibleShapesVisitor", this);
	}

	@Override
	public void visitArc(JsArc jsArc) {
		// A null builder means there is nothing to write to, so the shape is skipped. The newline
		// after the name puts the id on its own line: a name N and an id 7 produce "N", a line
		// break, then "7". The remaining visit methods repeat this pattern with their own message.
		if (null != baseVisitor.getHtmlBuilder()) {
			baseVisitor.getHtmlBuilder().appendEscapedLines(ShapeNameMessages.INSTANCE.arc() + "\n");
			baseVisitor.getHtmlBuilder().appendEscaped(jsArc.getId());
		}
	}

	@Override
	public void visitArrow(JsArrow jsArrow) {
		if (null != baseVisitor.getHtmlBuilder()) {
			baseVisitor.getHtmlBuilder().appendEscapedLines(ShapeNameMessages.INSTANCE.arrow() + "\n");
			baseVisitor.getHtmlBuilder().appendEscaped(jsArrow.getId());
		}
	}

	/**
	 * Arrow points add no hover text of their own.
	 */
	@Override
	public void visitArrowPoint(JsArrowPoint jsArrowPoint) {
	}

	@Override
	public void visitEllipse(JsEllipse jsEllipse) {
		if (null != baseVisitor.getHtmlBuilder()) {
			baseVisitor.getHtmlBuilder().appendEscapedLines(ShapeNameMessages.INSTANCE.ellipse() + "\n");
			baseVisitor.getHtmlBuilder().appendEscaped(jsEllipse.getId());
		}
	}

	@Override
	public void visitImage(JsImage jsImage) {
		if (null != baseVisitor.getHtmlBuilder()) {
			baseVisitor.getHtmlBuilder().appendEscapedLines(ShapeNameMessages.INSTANCE.image() + "\n");
			baseVisitor.getHtmlBuilder().appendEscaped(jsImage.getId());
		}
	}

	@Override
	public void visitLine(JsLine jsLine) {
		if (null != baseVisitor.getHtmlBuilder()) {
			baseVisitor.getHtmlBuilder().appendEscapedLines(ShapeNameMessages.INSTANCE.line() + "\n");
			baseVisitor.getHtmlBuilder().appendEscaped(jsLine.getId());
		}
	}

	@Override
	public void visitPolyLine(JsPolyLine jsPolyLine) {
		if (null != baseVisitor.getHtmlBuilder()) {
			baseVisitor.getHtmlBuilder().appendEscapedLines(ShapeNameMessages.INSTANCE.polyLine() + "\n");
			baseVisitor.getHtmlBuilder().appendEscaped(jsPolyLine.getId());
		}
	}

	/**
	 * Polypoints add no hover text of their own.
	 */
	@Override
	public void visitPolypoint(JsPolypoint jsPolypoint) {
	}

	@Override
	public void visitRectangle(JsRectangle jsRectangle) {
		if (null != baseVisitor.getHtmlBuilder()) {
			baseVisitor.getHtmlBuilder().appendEscapedLines(ShapeNameMessages.INSTANCE.rectangle() + "\n");
			baseVisitor.getHtmlBuilder().appendEscaped(jsRectangle.getId());
		}
	}

	@Override
	public void visitStyledPoint(JsStyledPoint jsStyledPoint) {
		if (null != baseVisitor.getHtmlBuilder()) {
			baseVisitor.getHtmlBuilder().appendEscapedLines(ShapeNameMessages.INSTANCE.styledPoint() + "\n");
			baseVisitor.getHtmlBuilder().appendEscaped(jsStyledPoint.getId());
		}
	}

	@Override
	public void visitText(JsText jsText) {
		if (null != baseVisitor.getHtmlBuilder()) {
			baseVisitor.getHtmlBuilder().appendEscapedLines(ShapeNameMessages.INSTANCE.text() + "\n");
			baseVisitor.getHtmlBuilder().appendEscaped(jsText.getId());
		}
	}

	/**
	 * Returns the hover visitor this extension was registered with.
	 */
	@Override
	public JsExtensibleShapeVisitor getExtensibleVisitor() {
		return baseVisitor;
	}
}
