/*
 * Draws a chart axis into a PDF render context: the axis line, major and minor ticks, and tick
 * labels. drawAxis is the entry point. With no display range but with data-set info, it draws a
 * category axis whose sorted group names sit in equal slots between p1 and p2. Otherwise it hands
 * off to the logarithmic, linear or date tick routine, chosen from the display range. Each tick
 * routine maps a data value to a canvas point by linear interpolation between the axis end points
 * over the range's original min and max, swapping the end points for inverse ranges. Each passes
 * label text to drawTickLabel, which lays it out with a RichtextPdfRenderer and grows the caller's
 * bounding box. Date ticks also record TickInfo spans, which mergeTickRanges joins into coarser
 * spans for a second label row.
 */
package org.evdevia.sketch.pdf.scientific.axis;

import java.io.IOException;
import java.text.Collator;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.time.FastDateFormat;
import org.evdevia.sketch.entities.constraints.ConstraintHelper;
import org.evdevia.sketch.entities.geom.BoundingBox;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.helpers.SketchDateFormat;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.style.LineCapStyle;
import org.evdevia.sketch.entities.style.LineDashStyle;
import org.evdevia.sketch.pdf.entities.AbstrEntitiesRenderer;
import org.evdevia.sketch.pdf.entities.IPdfRenderContext;
import org.evdevia.sketch.pdf.richtext.RichtextPdfRenderer;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.entities.Paragraph;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.richtext.entities.SuperScriptText;
import org.evdevia.sketch.scientific.entities.Axis;
import org.evdevia.sketch.scientific.transform.DataSetInfo;
import org.evdevia.sketch.scientific.transform.DisplayRange;
import org.evdevia.sketch.scientific.transform.NameGroupedBarInfo;
import org.evdevia.sketch.scientific.transform.RangeHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static methods; the shared formatter timestampNf is the only static object they
 * reuse.
 */
public class AxisDrawHelper {

    private static final Logger log = LoggerFactory.getLogger(AxisDrawHelper.class);

	/**
	 * Distance, in drawing units, between a tick point and its label, measured along the
	 * normalised tick direction; category labels are also moved this far in y below the axis.
	 */
	private static final double STD_MARGIN = 5.;

	/**
	 * Fixed US locale, up to 12 integer and 12 fraction digits, and no grouping, so exponents in
	 * superscripts print the same for every caller locale; with no minimum fraction digits, an
	 * exponent of 6.0 prints as "6".
	 */
	private static NumberFormat timestampNf = NumberFormat.getNumberInstance(Locale.US);

	static {
        timestampNf.setMaximumIntegerDigits(12);
        timestampNf.setMaximumFractionDigits(12);
        timestampNf.setGroupingUsed(false);
    }
	
	/**
	 * Swaps horizontal and vertical alignment for text about to be turned a quarter turn. Vertical
	 * top, center and bottom become horizontal right, center and left. Horizontal right, center
	 * and left become vertical bottom, center and top. A value outside these cases leaves that
	 * setting as it was.
	 */
	private static void transformAlign(RichtextPdfRenderer r) {
		// The old horizontal alignment is saved first because the first switch overwrites it
		// before the second switch reads it.
		String tmp = r.getAlign();
		
		switch (r.getValign()) {
		case "top":
			r.setAlign("right");
			break;
		case "center":
			r.setAlign("center");
			break;
		case "bottom":
			r.setAlign("left");
			break;
		}
		
		switch (tmp) {
		case "right":
			r.setValign("bottom");
			break;
		case "center":
			r.setValign("center");
			break;
		case "left":
			r.setValign("top");
			break;
		}
	}
	
	/**
	 * Remaps the alignment, then rotates the coordinate system by pi/2 about (x, y) and draws at
	 * the new origin. The finally block restores the context so the rotation never reaches later
	 * drawing, even when drawing throws.
	 */
	private static void drawRotatedText(IPdfRenderContext ctx, RichtextPdfRenderer renderer, double x, double y) throws IOException {
		transformAlign(renderer);
		ctx.save();
		try {
			ctx.translateAndRotate(x, y, Math.PI / 2);
			renderer.drawMe(0, 0);
		} finally {
			ctx.restore();
		}
	}
	
	/**
	 * passedGridDelta gives the direction ticks point in; only its direction matters, because its
	 * length is divided out. moveLastMajorTick shifts the label of the major tick at the original
	 * p2 end by -2 in y. logMinIsZero labels the first logarithmic tick "0".
	 * renderNegativeNumbersPositive labels linear ticks with absolute values. The category branch
	 * uses only the x coordinates of p1 and p2 for slot positions and places every label at p1's
	 * y.
	 */
	public static void drawAxis(
			Axis axis, 
			AbstrEntitiesRenderer baseVisitor, 
			DisplayRange displayRange, 
			IPdfRenderContext context, 
			DataSetInfo dataSetInfo, 
			Point p1, 
			Point p2, 
			Point passedGridDelta, 
			BoundingBox currentBoundingBoxWithAxes, 
			Locale locale, 
			boolean moveLastMajorTick, 
			boolean logMinIsZero,
			boolean renderNegativeNumbersPositive) throws Exception {
        if (displayRange == null && dataSetInfo != null) {
	        NameGroupedBarInfo nameGroupedBarInfo = dataSetInfo.getNameGroupedBarInfo();
	        // The list returned here is sorted in place with a locale collator, so labels appear
	        // in alphabetical order for the given locale.
	        List<String> groupNames = nameGroupedBarInfo.getGroupNames();
	        
	        Collator collator = Collator.getInstance(locale);
	        Collections.sort(groupNames, new Comparator<String>() {
	        	@Override
	        	public int compare(String s1, String s2) {
	        		return collator.compare(s1, s2);
	        	}
	        });
	        
	        Double canvasMin = p1.getX();
	        Double canvasMax = p2.getX();
	        
	        // Example: p1.x = 100, p2.x = 400 and 3 groups give groupWidth 100. Separators fall at
	        // 200 and 300, and labels are centred at 150, 250 and 350.
	        Double groupWidth = (canvasMax - canvasMin) / nameGroupedBarInfo.getNumberOfGroups();
	        Double currGroupX = canvasMin;

	        // Draw an axis line
	        drawAxisLine(axis, context, p1, p2);
    		// Draw intermediate ticks
	        {
	            try {
	                context.save();
	                prepareContextForTickLine(axis, context);
	                // The tick direction is along y, with length |p2.x - p1.x|. The factor scales
	                // it to unit length, so each separator is exactly the axis tick size long.
	                Point gridDelta = new Point(0.0, p2.getX() - p1.getX());
	                Double factor = 1 / Math.hypot(gridDelta.getX(), gridDelta.getY());
    	    	    // Starts at 1 and stops before the group count, so separators are drawn only
    	    	    // between slots and never at the axis ends.
    	    	    for (int n = 1; n < nameGroupedBarInfo.getNumberOfGroups(); n++) {
    	    	        Point drawPoint = new Point(canvasMin + n * groupWidth, p1.getY());
    	    	        drawMajorTick(axis, context, gridDelta, drawPoint.getX(), drawPoint.getY(), factor);
    	    	    }
	            } finally {
	                context.restore();
	            }
	        }

	        for (int n = 0; n < groupNames.size(); n++) {
	            // Each label gets a fresh renderer. The line-break width equals the slot width, so
	            // long names wrap inside their own slot, and center/top alignment hangs the text
	            // from its anchor.
	            RichtextPdfRenderer renderer = new RichtextPdfRenderer(context);
	            renderer.setBaseVisitor(baseVisitor);
	            renderer.setColor("black");
	            renderer.setFont(axis.getScaleFont());
	            renderer.setFontSize(axis.getScaleFontSize());
	            renderer.setAlign("center");
	            renderer.setValign("top");
	            renderer.setLineBreakWidth(groupWidth);
	            renderer.setLineSkip(1.1);
	            SimpleText simpleText = new SimpleText();
	            simpleText.setText(groupNames.get(n));
	            renderer.visit(simpleText);
	            
	            double x = currGroupX + 0.5 * groupWidth;
	            // The label anchor sits STD_MARGIN below the axis line in y, at the centre of its
	            // slot.
	            double y = p1.getY() - STD_MARGIN;
	            
                if (axis.isRotateText()) {
                    drawRotatedText(context, renderer, x, y);
                } else {
                    renderer.drawMe(x, y);
                }
	            
	            currGroupX += groupWidth;
	        }
	        

        } else {
            // Draw an axis line
            drawAxisLine(axis, context, p1, p2);
            
            // Makes the tick direction a unit vector, so tick lengths come from the axis tick size
            // and label gaps come from STD_MARGIN. Example: delta (0, -2) gives fac 0.5 and the
            // direction (0, -1).
            double fac = 1 / Math.hypot(passedGridDelta.getX(), passedGridDelta.getY());
            // Set outside any save/restore, so the BUTT cap replaces the SQUARE cap that
            // drawAxisLine set and stays in effect after this method returns.
            context.setLineCap(LineCapStyle.BUTT);
            if (displayRange.isLogarithmic()) {
                // Draw logarithmic ticks
                drawLogarithmicTicks(axis, baseVisitor, displayRange, 
                        context, p1, p2, passedGridDelta, currentBoundingBoxWithAxes, locale, 
                        fac, moveLastMajorTick, logMinIsZero);
            } else if (displayRange.getTimeZone() == null) {
                // Draw linear ticks
                drawLinearTicks(axis, baseVisitor, displayRange, 
                        context, p1, p2, passedGridDelta, currentBoundingBoxWithAxes, locale, 
                        fac, moveLastMajorTick, renderNegativeNumbersPositive);
            } else {
                // Draw date ticks
                drawDateTicks(axis, baseVisitor, displayRange, 
                        context, p1, p2, passedGridDelta, currentBoundingBoxWithAxes, locale, 
                        fac, moveLastMajorTick);
            }
        }
	}

    /**
     * Applies the same stroke setup as drawAxisLine. It is used only inside the category branch's
     * save/restore block, so its changes end with that block.
     */
    private static void prepareContextForTickLine(Axis axis, IPdfRenderContext context) throws IOException {
        Double tickLineWidth = axis.getTickLineWidth();
        context.setDashPattern(LineDashStyle.SOLID, 0.);
        context.setLineWidth(tickLineWidth);
        context.setStrokingColor(RGBAColor.fromCss("black"));
        context.setLineCap(LineCapStyle.SQUARE);
    }

    /**
     * Sets solid black stroking at the tick line width and strokes one segment. The stroke
     * settings are left in place, so tick drawing that follows reuses them.
     */
    public static void drawAxisLine(Axis axis, IPdfRenderContext context, Point p1, Point p2) throws IOException {
        context.setDashPattern(LineDashStyle.SOLID, 0.);
        context.setLineWidth(axis.getTickLineWidth());
        context.setStrokingColor(RGBAColor.fromCss("black"));
        context.setLineCap(LineCapStyle.SQUARE);
        
        context.moveTo(p1.getX(), p1.getY());
        context.lineTo(p2.getX(), p2.getY());
        context.stroke();
    }

    /**
     * Draws half the length of a major tick along gridDelta scaled by fac. A negative fac, which
     * callers pass for outer ticks, flips the tick to the other side. Example: tick size 6 and
     * unit direction (0, 1) give a minor tick ending 3 units up.
     */
    private static void drawMinorTick(Axis axis, IPdfRenderContext context, Point gridDelta, double x0, double y0,
            double fac) throws IOException {
        context.moveTo(x0, y0);
        context.lineTo(
        		x0 + fac * 0.5 * axis.getTickSize() * gridDelta.getX(), 
        		y0 + fac * 0.5 * axis.getTickSize() * gridDelta.getY());
        context.stroke();
    }
    
    /**
     * Returns the vector from the tick's start to its end. drawTickLabel adds this vector to the
     * label position when outer ticks are on, so the label clears the outward tick. Example: tick
     * size 6, fac -1 and direction (0, 1) return (0, -6).
     */
    private static Point drawMajorTick(Axis axis, IPdfRenderContext context, Point gridDelta, double x0, double y0,
            double fac) throws IOException {
        context.moveTo(x0, y0);
        context.lineTo(
        		x0 + fac * axis.getTickSize() * gridDelta.getX(), 
        		y0 + fac * axis.getTickSize() * gridDelta.getY());
        context.stroke();
        return new Point(fac * axis.getTickSize() * gridDelta.getX(), fac * axis.getTickSize() * gridDelta.getY());
    }
    
    private static void drawTickLabel(
            Axis axis, 
            AbstrEntitiesRenderer baseVisitor, 
            IPdfRenderContext context, 
            Point gridDelta, 
            BoundingBox currentBoundingBoxWithAxes, 
            double x0, double y0, double fac, 
            String txt, 
            int order, Double offsetX, Double offsetY, Point tickOffset) throws Exception {
        // Wraps the plain string in a SimpleText and defers to the rich-text overload.
        drawTickLabel(axis, baseVisitor, context, gridDelta, currentBoundingBoxWithAxes, x0, y0, fac, new SimpleText(txt), order, offsetX, offsetY, tickOffset);
    }

    private static void drawTickLabel(
            Axis axis, 
            AbstrEntitiesRenderer baseVisitor, 
            IPdfRenderContext context, 
            Point gridDelta, 
            BoundingBox currentBoundingBoxWithAxes, 
            double x0, double y0, double fac, 
            ITextEntity txt, 
            int order, Double offsetX, Double offsetY, Point tickOffset
    ) throws Exception {
        // Callers pass the unflipped fac, so this offset has length STD_MARGIN along gridDelta. It
        // is subtracted from the tick point, which puts the label on the side opposite gridDelta,
        // whether ticks point in or out.
        double dx = fac * STD_MARGIN * gridDelta.getX();
        double dy = fac * STD_MARGIN * gridDelta.getY();

        // A positive order pushes the label out by that many text rows of 1.1 times the font size.
        // Example: font size 10 and order 1 add 11 units to the 5-unit margin, 16 in all. Date
        // axes use order 1 for their second label row.
        if (order > 0) {
            double dd = order * axis.getScaleFontSize() * 1.1 * fac;
            dx += dd * gridDelta.getX();
            dy += dd * gridDelta.getY();
        }
        
        context.save();
        try {
            RichtextPdfRenderer renderer = new RichtextPdfRenderer(context);
            renderer.setBaseVisitor(baseVisitor);
            renderer.setColor("black");
            renderer.setFont(axis.getScaleFont());
            renderer.setFontSize(axis.getScaleFontSize());
            // Alignment follows the direction the label moved in. A y component decides first
            // (positive gives top-anchored, negative gives bottom-anchored, both centred), then
            // the sign of x picks right or left alignment with vertical centring. A zero vector
            // falls through to left.
            if (gridDelta.getY() > 0.0) {
                renderer.setValign("top");
                renderer.setAlign("center");
            } else if (gridDelta.getY() < 0.0) {
                renderer.setValign("bottom");
                renderer.setAlign("center");
            } else if (gridDelta.getX() > 0.0) {
                renderer.setValign("center");
                renderer.setAlign("right");
            } else {
                renderer.setValign("center");
                renderer.setAlign("left");
            }
            // The text entity is laid out by the renderer here, before any draw position is known.
            txt.accept(renderer);
            // Null offsets count as zero.
            Point drawPoint = new Point(x0 - dx + (offsetX != null ? offsetX : 0.0), y0 - dy + (offsetY != null ? offsetY : 0.0));
            
            boolean outerTicks = axis.getOuterTicks() != null && axis.getOuterTicks();
            // The returned tick vector is added only for outer ticks, because inner ticks lie on
            // the other side of the axis from the label.
            if (tickOffset != null && outerTicks) {
                drawPoint = new Point(drawPoint.getX() + tickOffset.getX(), drawPoint.getY() + tickOffset.getY());
            }
            
            if (axis.isRotateText()) {
                drawRotatedText(context, renderer, drawPoint.getX(), drawPoint.getY());
            } else {
                renderer.drawMe(drawPoint);
            }
            
            // The box grows by the alignment box at the unshifted anchor (x0 - dx, y0 - dy); the
            // extra offsets and tick vector are not included.
            if (currentBoundingBoxWithAxes != null)
                currentBoundingBoxWithAxes.expand(renderer.getAlignmentBox(x0 - dx, y0 - dy));
        } finally {
            context.restore();
        }
    }

    /**
     * If the exponent is in (-3, 3), draws the entire number, otherwise draws a
     * superscript exponent.
     */
    private static ITextEntity makeExponentialNumber(NumberFormat nf, double m, double e) {
        if ((e > -3.0) && (e < 3.0)) {
            // Example: m = 1.5 and e = 2 print 150 through the caller's locale format.
            return new SimpleText(nf.format(m * Math.pow(10.0, e)));
        }
        // Example: m = 1.5 and e = 6 give "1.5·10" followed by a superscript "6", with the
        // exponent printed by the locale-independent timestampNf.
        Paragraph p = new Paragraph();
        p.getContent().add(new SimpleText(nf.format(m) + "\u00b710"));
        SuperScriptText exp = new SuperScriptText();
        exp.getContent().add(new SimpleText(timestampNf.format(e)));
        p.getContent().add(exp);
        return p;
    }

    private static void drawLinearTicks(
            Axis axis, 
            AbstrEntitiesRenderer baseVisitor, 
            DisplayRange displayRange, 
            IPdfRenderContext context,
            Point p1,
            Point p2,
            Point gridDelta,
            BoundingBox currentBoundingBoxWithAxes,
            Locale locale,
            double fac,
            boolean moveLastMajorTick,
            boolean renderNegativeNumbersPositive
    ) throws Exception {
        boolean outerTicks = axis.getOuterTicks() != null && axis.getOuterTicks();
        // Outer ticks are drawn with a negated factor, but labels still receive the plain fac.
        double tickDirectionFactor = outerTicks ? -1.0 : 1.0;
        
        NumberFormat decNf = NumberFormat.getNumberInstance(locale);
        decNf.setGroupingUsed(false);
        
        // Rounds the order of magnitude of the larger bound down to a multiple of 3. The 1e-3
        // absorbs floating error just below a multiple. Example: bounds -2 and 250000 give log10
        // 5.40, then 1.80 after dividing by 3, then 1, so maxExp 3. Bounds up to 4.2e7 give maxExp
        // 6. If both bounds are 0, log10 is negative infinity and expFac stays 1.
        double maxExp = 3 * Math.floor(Math.log10(Math.max(Math.abs(displayRange.getMin()), Math.abs(displayRange.getMax()))) / 3 + 1.e-3);
        double expFac;
        // Only when maxExp reaches 6 or more are labels scaled down and shown as mantissa times a
        // power of ten. For example, 40000000 becomes 40 with exponent 6.
        if (maxExp > 5) {
            expFac = Math.pow(10.0, -maxExp);
        } else {
            expFac = 1.0;
        }
        
        // This is the decimal order of the scaled tick spacing, and it sets how many fraction
        // digits every label keeps. Example: a spacing of 0.05 gives log10 -1.30, which floors to
        // -2, so labels show 2 fraction digits, as in 0.05 and 0.10.
        int mag = (int) Math.floor(Math.log10(displayRange.getTickDistance() * expFac) + 1.e-3);
        if (mag < 0) {
            decNf.setMinimumFractionDigits(-mag);
        }
        
        int n = displayRange.getNticks();
        Point oldP1 = p1;
        Point oldP2 = p2;
        // For an inverse range the end points are swapped, so originalMin maps to the original p2
        // and values run the other way along the axis. Fresh Points are made from the chosen ends.
        p1 = displayRange.isInverse() ? oldP2 : oldP1;
        p1 = new Point(p1.getX(), p1.getY());
        p2 = displayRange.isInverse() ? oldP1 : oldP2;
        p2 = new Point(p2.getX(), p2.getY());
        
        for (int i = 0; i <= n; ++i) {
            // Spreads n + 1 tick values evenly from the range's min to its max. Example: min 0,
            // max 100 and n = 4 give 0, 25, 50, 75 and 100.
            double v = ((i * displayRange.getMax() + (n - i) * displayRange.getMin()) / n);
            // Ticks computed from min and max that fall outside the original range are skipped;
            // their minor ticks are still considered below.
            if ((v >= displayRange.getOriginalMin()) && (v <= displayRange.getOriginalMax())) {
                // The tick is really within the drawing area
                double f0 = (v - displayRange.getOriginalMin()) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
                // f0 and f1 are interpolation weights that sum to 1. Example: original range 0 to
                // 100 and v = 25 give f0 0.25, f1 0.75, so x0 = 0.25·p2.x + 0.75·p1.x.
                double f1 = (displayRange.getOriginalMax() - v) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
                double x0 = f0 * p2.getX() + f1 * p1.getX();
                double y0 = f0 * p2.getY() + f1 * p1.getY();
                Point tickOffset = drawMajorTick(axis, context, gridDelta, x0, y0, tickDirectionFactor * fac);
                
                Double valueToDraw;
                if(renderNegativeNumbersPositive) {
                	valueToDraw = Math.abs(v);
                } else {
                	valueToDraw = v;
                }
                
                Double offsetX;
                Double offsetY;
                // With an inverse range, i == 0 maps to the swapped p1, which is the original p2.
                // So in both cases this selects the label at the original p2 end and moves it 2
                // units down in y.
                if(moveLastMajorTick && ((displayRange.isInverse() && i == 0) || (!displayRange.isInverse() && i == n))) {
                	offsetX = 0.0;
            		offsetY = -2.0;
                } else {
                	offsetX = 0.0;
            		offsetY = 0.0;
                }
                
                // When expFac is 1, labels are plain locale decimals. Otherwise the scaled
                // mantissa gets the common exponent maxExp, so every label on the axis shares one
                // power of ten.
                if (expFac == 1.0) {
                    drawTickLabel(axis, baseVisitor, context, gridDelta, currentBoundingBoxWithAxes, x0, y0, fac, 
                    		decNf.format(valueToDraw), 0, offsetX, offsetY, tickOffset);
                } else {
                    drawTickLabel(
                    		axis, baseVisitor, context, gridDelta, 
                    		currentBoundingBoxWithAxes, x0, y0, fac, 
                    		makeExponentialNumber(decNf, valueToDraw * expFac, maxExp), 
                    		0, offsetX, offsetY, tickOffset);
                }
            }
            
            // Adds minorTicksPerTick - 1 minor ticks after each major value, including after the
            // last one, by stepping v. Example: major at 0, minor distance 5 and 5 per tick give
            // minors at 5, 10, 15 and 20. Minors beyond the original range are skipped one by one.
            for (int j = 1; j < displayRange.getMinorTicksPerTick(); ++j) {
                v += displayRange.getMinorTickDistance();
                if ((v < displayRange.getOriginalMin()) || (v > displayRange.getOriginalMax())) {
                	// We are not inside the defining range of our values
                    continue;
                }
                double f0 = (v - displayRange.getOriginalMin()) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
                double f1 = (displayRange.getOriginalMax() - v) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
                double x0 = f0 * p2.getX() + f1 * p1.getX();
                double y0 = f0 * p2.getY() + f1 * p1.getY();
                drawMinorTick(axis, context, gridDelta, x0, y0, tickDirectionFactor * fac);
            }
        }
    }

    /**
     * Walks major ticks by calendar steps from the range's min date, labelling each interval at
     * its midpoint, or each tick itself for hourly ticks. Every major tick inside the range opens
     * a TickInfo span that the next such tick closes. For month, day and hour units, these spans
     * are merged and labelled in a second row.
     */
    private static void drawDateTicks(
            Axis axis, 
            AbstrEntitiesRenderer baseVisitor, 
            DisplayRange displayRange, 
            IPdfRenderContext context,
            Point p1,
            Point p2,
            Point gridDelta,
            BoundingBox currentBoundingBoxWithAxes,
            Locale locale,
            double fac,
            boolean moveLastMajorTick
    ) throws Exception {
        
	    int n = displayRange.getNticks();
	    
        boolean outerTicks = axis.getOuterTicks() != null && axis.getOuterTicks();
        double tickDirectionFactor = outerTicks ? -1.0 : 1.0;
	    
	    boolean isFirst = true;
        
        // Calendar positions are turned into seconds (milliseconds × 0.001) so they can be
        // compared with the range's min and max.
        Calendar d = RangeHelper.calendarFromTs(displayRange.getTimeZone(), displayRange.getMin());

        // With day ticks spaced more than 5 apart, a tick on the 21st or later jumps to the next
        // month's start. Example: the 21st of a 31-day month advances by 1 + 31 - 21 = 11 in the
        // tick field.
        boolean isTenDays = (displayRange.getTickUnit() == 'd') && (displayRange.getTickDistance() > 5);

        // Pattern letters are FastDateFormat letters. Month ticks use a numeric, full or
        // abbreviated month depending on the date style. Year ticks use a two- or four-digit year.
        // Hour ticks print the hour with ":00". Any other unit uses its own letter as the pattern.
        String dfmt;
        switch (displayRange.getTickUnit()) {
        case 'M': 
            if ("short".equals(axis.getDateStyle()))
                dfmt = "MM";
            else if ("long".equals(axis.getDateStyle()))
                dfmt = "MMMM";
            else
                dfmt = "MMM";
            break;
        case 'H': 
            dfmt = "H:00";
            break;
        case 'y': 
            if ("short".equals(axis.getDateStyle()))
                dfmt = "yy"; 
            else
                dfmt = "yyyy";
            break;
        default:
            dfmt = String.valueOf(displayRange.getTickUnit());
            break;
        }
        
        FastDateFormat df = FastDateFormat.getInstance(dfmt, displayRange.getTimeZone(), locale);
        
        // Second-row formatter; it stays null for other units, such as years, so those axes get no
        // second row.
        SketchDateFormat subdf = null;
        switch (displayRange.getTickUnit()) {
        case 'M': 
            subdf = SketchDateFormat.getInstance(0, axis.getDateStyle(), displayRange.getTimeZone(), locale);
            break;
        case 'H': 
            subdf = SketchDateFormat.getInstance(2, axis.getDateStyle(), displayRange.getTimeZone(), locale);
            break;
        case 'd': 
            subdf = SketchDateFormat.getInstance(1, axis.getDateStyle(), displayRange.getTimeZone(), locale);
            break;
        default:
            break;
        }
        
        double v = (double) d.getTimeInMillis() * 0.001;
        
        // Each entry spans one major tick to the next in-range one. The last entry is left with no
        // end point, which mergeTickRanges relies on to drop it.
        List<TickInfo> tickRanges = new ArrayList<TickInfo>(n + 1);
        
        Point oldP1 = p1;
        Point oldP2 = p2;
        
        // As in the linear case, an inverse range swaps the ends and copies them into new Points.
        p1 = displayRange.isInverse() ? oldP2 : oldP1;
        p1 = new Point(p1.getX(), p1.getY());
        p2 = displayRange.isInverse() ? oldP1 : oldP2;
        p2 = new Point(p2.getX(), p2.getY());
        
        // Holds the vector of the most recent major tick. Interval labels and second-row labels
        // reuse it, and it stays null if no major tick lies in range.
        Point tickOffset = null;
        
        for (int i = 0; i <= n; ++i) {
            if ((v >= displayRange.getOriginalMin()) && (v <= displayRange.getOriginalMax())) {
                // The tick is really within the drawing area

                double f0 = (v - displayRange.getOriginalMin()) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
                double f1 = (displayRange.getOriginalMax() - v) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
                double x0 = f0 * p2.getX() + f1 * p1.getX();
                double y0 = f0 * p2.getY() + f1 * p1.getY();
                
                Point point = new Point(x0, y0);
                    
                // The previous open span is closed at this tick, using a clone of d for its end
                // date.
                if (tickRanges.size() > 0) {
                    TickInfo last = tickRanges.get(tickRanges.size() - 1);
                    last.setEndDate((Calendar) d.clone());
                    last.setEndPoint(point);
                    last.setEndValue(v);
                }
                tickRanges.add(new TickInfo(point, v, (Calendar) d.clone()));
                tickOffset = drawMajorTick(axis, context, gridDelta, x0, y0, tickDirectionFactor * fac);
                // Hourly labels sit on the tick itself; other units are labelled at the midpoint
                // of the interval, further down.
                if (displayRange.getTickUnit() == 'H') {
                    Double offsetX;
                    Double offsetY;
                    if (moveLastMajorTick && ((displayRange.isInverse() && i == 0) || (!displayRange.isInverse() && i == n))) {
                        offsetX = 0.0;
                        offsetY = -2.0;
                    } else {
                        offsetX = 0.0;
                        offsetY = 0.0;
                    }
                    
                    drawTickLabel(axis, baseVisitor, context, gridDelta, currentBoundingBoxWithAxes, x0, y0, fac, df.format(d), 0, offsetX, offsetY, tickOffset);
                }
            }
            Calendar next;
            // Applies the month-end jump described for isTenDays; otherwise d advances by the tick
            // distance cast to int.
            if (isTenDays && (d.get(Calendar.DAY_OF_MONTH) >= 21)) {
                next = RangeHelper.cloneAdd(d, displayRange.getTickCalendarField(), 1 + d.getActualMaximum(Calendar.DAY_OF_MONTH) - d.get(Calendar.DAY_OF_MONTH));
            } else {
                next = RangeHelper.cloneAdd(d, displayRange.getTickCalendarField(), (int) displayRange.getTickDistance());
            }
            double vnext = (double) next.getTimeInMillis() * 0.001;
            
            // Minor ticks start one minor step after d and continue while they are before the next
            // major tick. lastm ends on the last minor position before that tick and becomes the
            // end of a range label.
            Calendar m = RangeHelper.cloneAdd(d, displayRange.getMinorTickCalendarField(), (int) displayRange.getMinorTickDistance());

            Calendar lastm = m;
            while (m.before(next)) {
                double vm = (double) m.getTimeInMillis() * 0.001;
                if ((vm >= displayRange.getOriginalMin()) && (vm <= displayRange.getOriginalMax())) {
                    double f0 = (vm - displayRange.getOriginalMin()) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
                    double f1 = (displayRange.getOriginalMax() - vm) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
                    double x0 = f0 * p2.getX() + f1 * p1.getX();
                    double y0 = f0 * p2.getY() + f1 * p1.getY();
                    drawMinorTick(axis, context, gridDelta, x0, y0, tickDirectionFactor * fac);
                }
                lastm = m;

                m = RangeHelper.cloneAdd(m, displayRange.getMinorTickCalendarField(), (int) displayRange.getMinorTickDistance());
            }
            // For years subdivided by years, the range end is recomputed as one minor unit before
            // the first minor position the loop rejected. Example: a 5-year tick at 2000 with
            // 1-year minors stops at 2005, so the end is 2004.
            if ((displayRange.getTickUnit() == 'y') && (displayRange.getMinorTickUnit() == 'y')) {
                // For yearly ticks, the range ends one minor unit before the next tick.
                lastm = RangeHelper.cloneAdd(m, displayRange.getMinorTickCalendarField(), -1);
            }
            if (displayRange.getTickUnit() != 'H') {
                // The interval label goes at the midpoint between this tick and the next, and only
                // if that midpoint is inside the original range.
                double vmid = 0.5 * (v + vnext);
                if ((vmid >= displayRange.getOriginalMin()) && (vmid <= displayRange.getOriginalMax())) {
                    double f0 = (vmid - displayRange.getOriginalMin()) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
                    double f1 = (displayRange.getOriginalMax() - vmid) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
                    double x0 = f0 * p2.getX() + f1 * p1.getX();
                    double y0 = f0 * p2.getY() + f1 * p1.getY();
                    
                    Double offsetX;
                    Double offsetY;
                    if (moveLastMajorTick && ((displayRange.isInverse() && i == 0) || (!displayRange.isInverse() && i == n))) {
                        offsetX = 0.0;
                        offsetY = -2.0;
                    } else {
                        offsetX = 0.0;
                        offsetY = 0.0;
                    }
                    
                    // Intervals wider than one unit get a "start-end" label built from d and
                    // lastm. For the first yearly interval, the start is taken from the original
                    // minimum instead, so the label starts where the axis does.
                    if (displayRange.getTickDistance() > 1.0) {
                        String startDateString = df.format(d);
                        if (isFirst && (displayRange.getTickUnit() == 'y')) {
                            Calendar specialStart = RangeHelper.calendarFromTs(displayRange.getTimeZone(), displayRange.getOriginalMin());
                            startDateString = df.format(specialStart);
                        }
                        drawTickLabel(axis, baseVisitor, context, gridDelta, currentBoundingBoxWithAxes, x0, y0, fac, 
                                startDateString + "-" + df.format(lastm), 0, 
                                offsetX, offsetY, tickOffset);
                    } else {
                        drawTickLabel(axis, baseVisitor, context, gridDelta, currentBoundingBoxWithAxes, x0, y0, fac, df.format(d), 0, offsetX, offsetY, tickOffset);
                    }
                }
            }
            // Advances to the next tick even when this one was out of range, so ticks keep their
            // calendar alignment.
            d = next;
            v = vnext;
            
            isFirst = false;
        }
        
        // Merges the day, month or hour spans into runs of the same month, year or day, then
        // labels each run once at its midpoint with order 1, one row further from the axis.
        if (subdf != null) {
            mergeTickRanges(tickRanges, displayRange.getTickUnit(), displayRange, p1, p2);
            
            for (int i = 0; i < tickRanges.size(); ++i) {
                TickInfo tickRange = tickRanges.get(i);
                // The midpoint value is converted back to a calendar so the second-row formatter
                // labels the run by the date at its centre.
                double vmid = tickRange.getStartValue() + (tickRange.getEndValue() - tickRange.getStartValue()) / 2.0;
                Calendar midDate = RangeHelper.calendarFromTs(displayRange.getTimeZone(), vmid);
                
                double f0 = (vmid - displayRange.getOriginalMin()) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
                double f1 = (displayRange.getOriginalMax() - vmid) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
                double x0 = f0 * p2.getX() + f1 * p1.getX();
                double y0 = f0 * p2.getY() + f1 * p1.getY();
                
                drawTickLabel(axis, baseVisitor, context, gridDelta, currentBoundingBoxWithAxes, x0, y0, fac, subdf.format(midDate), 1, 0.0, 0.0, tickOffset);
            }
        }
    }

    /**
     * Tick values here are base-10 exponents, and labels print 10 raised to them. min and max are
     * the original bounds in ascending order, so range checks work for inverse ranges too.
     */
    private static void drawLogarithmicTicks(
	        Axis axis, 
	        AbstrEntitiesRenderer baseVisitor, 
	        DisplayRange displayRange, 
	        IPdfRenderContext context,
	        Point p1,
	        Point p2,
	        Point gridDelta,
	        BoundingBox currentBoundingBoxWithAxes,
	        Locale locale,
	        double fac,
	        boolean moveLastMajorTick,
	        boolean logMinIsZeroSetting
	) throws Exception {
	    NumberFormat decNf = NumberFormat.getNumberInstance(locale);
	    decNf.setGroupingUsed(false);
	    
	    boolean outerTicks = axis.getOuterTicks() != null && axis.getOuterTicks();
        double tickDirectionFactor = outerTicks ? -1.0 : 1.0;
	    
	    int n = displayRange.getNticks();
	    double min = Math.min(displayRange.getOriginalMin(), displayRange.getOriginalMax());
	    double max = Math.max(displayRange.getOriginalMin(), displayRange.getOriginalMax());
	    
	    Double axisRawMin = axis.getMin();
	    ConstraintHelper.getMinByConstraint(axisRawMin, axis);
	    
	    boolean logMinIsZero = logMinIsZeroSetting;
	    
	    for (int i = 0; i <= n; ++i) {
	        // Evenly spaced exponents from the range's min to its max. Example: min 0, max 3 and n
	        // = 3 give 0, 1, 2 and 3, labelled 1, 10, 100 and "10" with a superscript 3.
	        double v = ((i * displayRange.getMax() + (n - i) * displayRange.getMin()) / n);
	        Double offsetX;
            Double offsetY;
            // Selects the tick at the original p2 end, as in the linear case; the same offsets
            // also apply to the 2 and 5 labels inside this decade.
            if (moveLastMajorTick && ((displayRange.isInverse() && i == 0) || (!displayRange.isInverse() && i == n))) {
                offsetX = 0.0;
                offsetY = -2.0;
            } else {
                offsetX = 0.0;
                offsetY = 0.0;
            }
	        // The 1e-8 tolerance keeps end ticks that rounding places just outside the range.
	        if ((v >= min - 1.e-8) && (v <= max + 1.e-8)) {
	            // The tick is really within the drawing area
	            double f0 = (v - displayRange.getOriginalMin()) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
	            double f1 = (displayRange.getOriginalMax() - v) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
	            double x0 = f0 * p2.getX() + f1 * p1.getX();
	            double y0 = f0 * p2.getY() + f1 * p1.getY();

	            ITextEntity txt;
	            // With logMinIsZero, the first tick is labelled "0" instead of a power of ten.
	            if ((i == 0) && logMinIsZero) {
	                txt = new SimpleText("0");
	            } else {
	                // A descending range (max below min) gives negative labels.
	                txt = makePowerOfTen(decNf, (displayRange.getMax() < displayRange.getMin()), v);
	            }
	            
	            Point tickOffset = drawMajorTick(axis, context, gridDelta, x0, y0, tickDirectionFactor * fac);
                drawTickLabel(axis, baseVisitor, context, gridDelta, currentBoundingBoxWithAxes, x0, y0, fac, 
                        txt, 0, offsetX, offsetY, tickOffset);
	        }
	        
	        // Only at precision 3 and before the last major tick are intermediate ticks drawn
	        // inside the decade. With 10 minors per tick, j runs 1 to 9; otherwise j takes only 2
	        // and 5.
	        if ((displayRange.getPrecision() == 3) && (i < n)) {
	            int j0 = (displayRange.getMinorTicksPerTick() == 10) ? 1 : 2;
	            int dj = (displayRange.getMinorTicksPerTick() == 10) ? 1 : 3;
	            int j1 = (displayRange.getMinorTicksPerTick() == 10) ? 10 : 8;
	            for (int j = j0; j < j1; j += dj) {
	                // Places j at log10(j) of the tick distance past v. Example: distance 1 and v
	                // = 0 put j = 2 at 0.301 and j = 5 at 0.699.
	                double vv = v + (displayRange.getTickDistance()) * Math.log10(j);
	                if ((vv < min) || (vv > max)) {
	                    continue;
	                }
                    double f0 = (vv - displayRange.getOriginalMin()) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
                    double f1 = (displayRange.getOriginalMax() - vv) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
                    double x0 = f0 * p2.getX() + f1 * p1.getX();
                    double y0 = f0 * p2.getY() + f1 * p1.getY();
                    
                    // Positions 2 and 5 also get a full-length tick and a label j·10^v, such as
                    // 200 for v = 2. The case falls through to the break, and a minor tick is
                    // still drawn on the same spot.
                    switch (j) {
                    case 2:
                    case 5:
                        Point tickOffset = drawMajorTick(axis, context, gridDelta, x0, y0, tickDirectionFactor * fac);
                        drawTickLabel(
                                axis, baseVisitor, context, gridDelta, currentBoundingBoxWithAxes, x0, y0, fac,
                                makeExponentialNumber(decNf, (displayRange.getMax() > displayRange.getMin()) ? j : -j, v), 
                                0, offsetX, offsetY, tickOffset);
                    default:
                        break;
                    }
                    drawMinorTick(axis, context, gridDelta, x0, y0, tickDirectionFactor * fac);
	            }
	        }
	    }
	}

	/**
	 * Exponents strictly between -3 and 3 print as full decimals, for example 0.01 or 100. Larger
	 * ones print as "10" or "-10" with the exponent as superscript, for example "10" with a
	 * superscript 5.
	 */
	private static ITextEntity makePowerOfTen(NumberFormat decNf, boolean neg, double e) {
        if ((e > -3.0) && (e < 3.0)) {
            if (neg) {
                return new SimpleText(decNf.format(-Math.pow(10.0, e)));
            }
            return new SimpleText(decNf.format(Math.pow(10.0, e)));
        }
        Paragraph p = new Paragraph();
        p.getContent().add(new SimpleText(neg ? "-10" : "10"));
        SuperScriptText exp = new SuperScriptText();
        exp.getContent().add(new SimpleText(timestampNf.format(e)));
        p.getContent().add(exp);
        return p;
    }

    /**
     * Drops the last, still-open span, then joins runs of consecutive spans whose start dates
     * share a year (month ticks), a month (day ticks) or a day of the year (hour ticks). Other
     * units are left unmerged. Each joined span runs from its first start to the next run's start.
     * The final run ends at originalMax and at p2, with no end date.
     */
    private static final void mergeTickRanges(List<TickInfo> tickRanges, char tickUnit, DisplayRange displayRange, Point p1, Point p2) {
        if (tickRanges.isEmpty()) {
            return;
        }
        TickInfo lastTickRange = tickRanges.get(tickRanges.size() - 1);
        if (lastTickRange.getEndPoint() == null) {
            tickRanges.remove(tickRanges.size() - 1);
        }
        // Calendar field whose change starts a new merged range
        Integer componentGetter;
        if (tickUnit == 'M') {
            componentGetter = Calendar.YEAR;
        } else if (tickUnit == 'd') {
            componentGetter = Calendar.MONTH;
        } else if (tickUnit == 'H') {
            componentGetter = Calendar.DAY_OF_YEAR;
        } else {
            componentGetter = null;
        }
        if (componentGetter != null) {
            
        	int tickIndex = 0;
            int lastMergeIndex = 0;
            TickInfo tickRange;
            Integer currentComponent = null;
            int newComponent;
            Calendar date;
            while (tickIndex < tickRanges.size()) {
                tickRange = tickRanges.get(tickIndex);
                date = tickRange.getStartDate();
                newComponent = date.get(componentGetter);
                // On a change, the run starting at lastMergeIndex is replaced by one span ending
                // where this range starts. The entries in between are removed, which moves
                // tickIndex back to lastMergeIndex + 1. The loop then continues without advancing,
                // and the same range is read again as the first of the new run.
                if ((currentComponent != null) && (newComponent != currentComponent)) {
                    TickInfo lastMergeRange = tickRanges.get(lastMergeIndex);
                    TickInfo newTickRange = new TickInfo(lastMergeRange.getStartPoint(), lastMergeRange.getStartValue(), lastMergeRange.getStartDate());
                    newTickRange.setEndDate(tickRange.getStartDate());
                    newTickRange.setEndValue(tickRange.getStartValue());
                    newTickRange.setEndPoint(tickRange.getStartPoint());
                    tickRanges.set(lastMergeIndex, newTickRange);
                    // Example: months J, J, J, F, F. At index 3, span 0 becomes J to the first F,
                    // and indices 2 and 1 are removed, giving [J*, F, F] with tickIndex 1. The
                    // trailing step then gives [J*, F*].
                    while (tickIndex > lastMergeIndex + 1) {
                        tickRanges.remove(--tickIndex);
                    }
                    lastMergeIndex = tickIndex;
                    currentComponent = newComponent;
                    continue;
                }
                currentComponent = newComponent;
                ++tickIndex;
            }
            // The last run is closed at the end of the original range, using p2, which is the
            // swapped end point drawDateTicks passes in.
            if (lastMergeIndex < tickIndex) {
                TickInfo lastMergeRange = tickRanges.get(lastMergeIndex);
                TickInfo newTickRange = new TickInfo(lastMergeRange.getStartPoint(), lastMergeRange.getStartValue(), lastMergeRange.getStartDate());
                newTickRange.setEndValue(displayRange.getOriginalMax());
                newTickRange.setEndPoint(p2);
                tickRanges.set(lastMergeIndex, newTickRange);
                while (tickIndex > lastMergeIndex + 1) {
                    tickRanges.remove(--tickIndex);
                }
            }
        }
    }
}
