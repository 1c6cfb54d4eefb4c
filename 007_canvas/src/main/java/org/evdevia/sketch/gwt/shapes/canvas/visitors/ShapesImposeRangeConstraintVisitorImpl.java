/*
 * Rewrites a text shape's content so that it describes the range constraint held by an
 * EntitiesImposeRangeConstraintVisitor; every other visible shape type is visited with no effect.
 * The text is the constraint label, ": ", the minimum, " - " and the maximum. The bounds are
 * appended as they are, or, when the constraint has a timezone, converted to dates, shifted by the
 * base visitor's offset and formatted for its locale. The result goes back through the base
 * visitor as a command that sets the shape's "text" property.
 */
package org.evdevia.sketch.gwt.shapes.canvas.visitors;

import com.google.gwt.i18n.client.DateTimeFormat;

import java.util.Date;

import org.evdevia.gwt.extras.date.DateTimeHelper;
import org.evdevia.gwt.extras.date.TimeZoneRegistry;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesImposeRangeConstraintVisitor;
import org.evdevia.sketch.gwt.entities.cmd.ChangeObjectPropertyCmd;
import org.evdevia.sketch.gwt.entities.constraints.JsRangeConstraint;
import org.evdevia.sketch.gwt.entities.helpers.TimestampFormatHelper;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.richtext.entities.JsSimpleText;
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

public class ShapesImposeRangeConstraintVisitorImpl implements JsVisibleShapesVisitor {
	private EntitiesImposeRangeConstraintVisitor baseVisitor;

	public ShapesImposeRangeConstraintVisitorImpl(EntitiesImposeRangeConstraintVisitor baseVisitor) {
		this.baseVisitor = baseVisitor;
		// Registers this instance on the base visitor under "visibleShapesVisitor", the key
		// getExtensibleVisitor's counterpart uses to reach it.
		this.baseVisitor.setExtension("visibleShapesVisitor", this);
	}

	@Override
	public JsExtensibleShapeVisitor getExtensibleVisitor() {
		return baseVisitor;
	}

	/**
	 * This visit and the others up to visitText are empty, so only text shapes are changed.
	 */
	@Override
	public void visitArc(JsArc jsArc) {
	}

	@Override
	public void visitArrow(JsArrow jsArrow) {
	}

	@Override
	public void visitArrowPoint(JsArrowPoint jsArrowPoint) {
	}

	@Override
	public void visitEllipse(JsEllipse jsEllipse) {
	}

	@Override
	public void visitImage(JsImage jsImage) {
	}

	@Override
	public void visitLine(JsLine jsLine) {
	}

	@Override
	public void visitPolyLine(JsPolyLine jsPolyLine) {
	}

	@Override
	public void visitPolypoint(JsPolypoint jsPolypoint) {
	}

	@Override
	public void visitRectangle(JsRectangle jsRectangle) {
	}

	@Override
	public void visitStyledPoint(JsStyledPoint jsStyledPoint) {
	}

	@Override
	public void visitText(JsText jsText) {
		JsRangeConstraint rangeConstraint = baseVisitor.getRangeConstraint();
		String text = rangeConstraint.getLabel() + ": ";

		// Without a timezone the bounds go through plain string concatenation, so a label "L"
		// yields "L: " + min + " - " + max with no formatting applied.
		if (rangeConstraint.getTimezone() == null) {
			text += rangeConstraint.getMin();
			text += " - ";
			text += rangeConstraint.getMax();
		} else {
			Date min = TimeZoneRegistry.INSTANCE.convertTimeStamp(rangeConstraint.getMin(), rangeConstraint.getTimezone());
			Date max = TimeZoneRegistry.INSTANCE.convertTimeStamp(rangeConstraint.getMax(), rangeConstraint.getTimezone());
			// An offset whose magnitude is below 0.0001 counts as zero and leaves both dates
			// unshifted; for example, 0.00005 skips the shift.
			if (Math.abs(baseVisitor.getOffset()) >= 0.0001) {
				min = DateTimeHelper.addDelta(min, baseVisitor.getOffset());
				max = DateTimeHelper.addDelta(max, baseVisitor.getOffset());
			}

			int precision = rangeConstraint.getPrecision();
			// A precision outside 0..6 falls back to 2: -1 and 7 both become 2, while 0 and 6 are
			// kept.
			if (precision < 0 || precision > 6)
				precision = 2;

			String locale = baseVisitor.getLocale();
			// The same format object renders both bounds, so they always share precision and
			// locale.
			DateTimeFormat df = TimestampFormatHelper.getLocalizedDateFormat(locale, precision);
			text += df.format(min);
			text += " - ";
			text += df.format(max);
		}

		JsSimpleText simpleText = JsSimpleText.newInstance(text);
		// The new text is wrapped in a JsSimpleText and raised as a command through the base
		// visitor instead of being set on the shape directly.
		baseVisitor.raiseShapeCmd(jsText, new ChangeObjectPropertyCmd(jsText, "text", simpleText));
	}

}
