/*
 * Draws scientific shapes onto the canvas context of a wrapped entities draw visitor: graphs with
 * grids, axes, tick labels, data curves, annotations, captions and legends, and tables whose cells
 * and borders are laid out partition by partition. The visit methods and private helpers pass most
 * state through mutable fields rather than parameters. For graphs these are the current range,
 * axis endpoints, grid direction and component transformations; for the table cell or border being
 * drawn they are four corner coordinates. Each helper therefore relies on its caller having set
 * them first. visitGraph draws grids, axes, each data set twice per ordinate (unclipped, then
 * clipped), captions and the legend, and then clears its state. visitTable groups rows into
 * partitions that no row span crosses and renders each partition once per timestamp of its primary
 * data cells through renderHTablePartitionDown, with currentTime selecting what data and time-key
 * cells show.
 */
package org.evdevia.sketch.gwt.scientific.canvas.visitors;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsArrayInteger;
import com.google.gwt.core.client.JsArrayNumber;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.NumberFormat;

import java.util.Date;

import org.evdevia.gwt.extras.base.JsArrays;
import org.evdevia.gwt.extras.date.DateTimeHelper;
import org.evdevia.gwt.extras.date.TimeZoneRegistry;
import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;
import org.evdevia.sketch.gwt.entities.canvas.helpers.BoundingBox;
import org.evdevia.sketch.gwt.entities.canvas.helpers.CanvasStyledPointHelper;
import org.evdevia.sketch.gwt.entities.canvas.helpers.TextMetric;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.support.TextDrawVisitorHelper;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.helpers.TimestampFormatHelper;
import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.richtext.base.JsAbstrTextEntity;
import org.evdevia.sketch.gwt.richtext.entities.JsParagraph;
import org.evdevia.sketch.gwt.richtext.entities.JsSimpleText;
import org.evdevia.sketch.gwt.richtext.entities.JsSuperScriptText;
import org.evdevia.sketch.gwt.richtext.entities.JsTextStyle;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrTableCell;
import org.evdevia.sketch.gwt.scientific.canvas.helpers.ComponentTransformation;
import org.evdevia.sketch.gwt.scientific.canvas.helpers.ExtraRangeHelper;
import org.evdevia.sketch.gwt.scientific.entities.JsAxis;
import org.evdevia.sketch.gwt.scientific.entities.JsCaption;
import org.evdevia.sketch.gwt.scientific.entities.JsCellBorder;
import org.evdevia.sketch.gwt.scientific.entities.JsDataSet;
import org.evdevia.sketch.gwt.scientific.entities.JsDataUrlCell;
import org.evdevia.sketch.gwt.scientific.entities.JsGraph;
import org.evdevia.sketch.gwt.scientific.entities.JsGridMetric;
import org.evdevia.sketch.gwt.scientific.entities.JsRichtextCell;
import org.evdevia.sketch.gwt.scientific.entities.JsRichtextUrlCell;
import org.evdevia.sketch.gwt.scientific.entities.JsTable;
import org.evdevia.sketch.gwt.scientific.entities.JsTimeKeyCell;
import org.evdevia.sketch.gwt.scientific.entities.data.JsComponentInfo;
import org.evdevia.sketch.gwt.scientific.entities.data.JsDataPoint;
import org.evdevia.sketch.gwt.scientific.entities.data.JsRemoteRichtext;
import org.evdevia.sketch.gwt.scientific.entities.data.JsResultInfo;
import org.evdevia.sketch.gwt.scientific.entities.data.JsResultSet;
import org.evdevia.sketch.gwt.scientific.entities.data.JsTimeKeyedRichtextSet;
import org.evdevia.sketch.gwt.scientific.helpers.DisplayRange;
import org.evdevia.sketch.gwt.scientific.visitors.JsScientificShapesVisitor;

/**
 * One instance holds the drawing state of the graph or table being visited in its fields. A graph
 * or table visit must therefore finish before another one starts on the same instance. Drawing
 * primitives, stroke and fill handling and the locale all come from the wrapped visitor.
 */
public class ScientificDrawVisitorImpl implements JsScientificShapesVisitor {
    /**
     * Used for warnings about data that has not been loaded and for the table layout traces, which
     * are built only when debug logging is enabled.
     */
    private static final JsLog log = LogEngine.getLog("ScientificDrawVisitorImpl");
    /**
     * Distance between a tick and its label; also the exponent above which linear tick labels use exponential
     * notation
     */
    private static final double STD_MARGIN = 5.0;

    /**
     * Wrapped visitor that supplies the canvas context, the locale and stroke and fill style
     * handling; table cells and borders are passed to it through accept.
     */
    private final EntitiesDrawVisitor bv;
    // Current context holders
    private int currentOrdinateIndex;
    /**
     * Maps x data component values to canvas coordinates between the graph's left and right edges;
     * it is set only for the data set passes of visitGraph.
     */
    private ComponentTransformation currentXTrans;
    /**
     * Maps y data component values of the current ordinate to canvas coordinates; it is rebuilt
     * for every ordinate before its data sets are visited.
     */
    private ComponentTransformation currentYTrans;
    /**
     * False in the first data set pass of visitGraph, which draws only annotations; true in the
     * second pass, which runs after the plot rectangle is clipped and draws fills and lines.
     */
    private boolean isClippedContext;
    /**
     * Range of the axis being drawn. getMin, getMax and getNticks place the major ticks, while
     * getOriginalMin and getOriginalMax are the values mapped onto currentP1 and currentP2 and
     * bound what is drawn.
     */
    private DisplayRange currentRange;
    /**
     * Start of the axis line, where getOriginalMin of currentRange lands. In table rendering it is
     * the lower-left corner of the current partition copy.
     */
    private JsPoint currentP1;
    /**
     * End of the axis line, where getOriginalMax of currentRange lands. In table rendering it is
     * the upper-right corner of the current partition copy.
     */
    private JsPoint currentP2;
    /**
     * Vector from the axis line across the plot to the opposite edge. A grid line is this full
     * vector, and its direction orients tick marks and tick labels.
     */
    private JsPoint currentGridDelta;
    /**
     * Visibility ("min", "max" or "both") of the axis perpendicular to the one whose grid is
     * drawn. The grid methods use it to drop lines that would lie on that axis.
     */
    private String currentOtherAxisVisibility;
    /** This holds the bounding box, extended with the axes (that extend outside the bounding box) */
    private BoundingBox currentBoundingBoxWithAxes;
    /** Number format for drawing exponents */
    private final NumberFormat decNf;
    /**
     * Timestamp for the partition copy being rendered. It is null for draft rendering and holds
     * NaN when a partition has no data timestamps; the data and time-key cell visitors pick their
     * text from it.
     */
    private JsRemoteRichtext currentTime;
    /** Stores to-be-rendered x-coordinate of the lower-left corner of the current cell during table rendering. */
    private double p1X;
    /** Stores to-be-rendered y-coordinate of the lower-left corner of the current cell during table rendering. */
    private double p1Y;
    /**
     * Stores to-be-rendered x-coordinate of the upper-right corner of the current cell during table rendering.
     */
    private double p2X;
    /**
     * Stores to-be-rendered y-coordinate of the upper-right corner of the current cell during table rendering.
     */
    private double p2Y;

    /** This epsilon is used for computing exhaustion of a page */
    private static final double epsilon = 1e-5;

    /**
     * Registers this object under the key "scientificShapesVisitor" on the wrapped visitor. decNf
     * prints at most three decimals, so 2.5 gives "2.5" and 0.0001 gives "0".
     */
    public ScientificDrawVisitorImpl(EntitiesDrawVisitor bv) {
        this.bv = bv;
        this.bv.setExtension("scientificShapesVisitor", this);
        this.currentOrdinateIndex = -1;
        this.decNf = NumberFormat.getFormat("0.###");
    }

    /**
     * Returns the wrapped visitor, which is the one that handles the base entity shapes.
     */
    @Override
    public JsExtensibleShapeVisitor getExtensibleVisitor() {
        return bv;
    }

    /**
     * Builds the label for 10 to the power e. For e in (-3, 3) it gives a plain decimal, e.g. e=2
     * gives "100" and e=-2 gives "0.01". Otherwise it gives a paragraph with base "10" (or "-10"
     * when neg is true) and a superscript exponent, e.g. e=6 gives 10 with superscript 6.
     */
    private JsAbstrTextEntity makePowerOfTen(NumberFormat decNf, boolean neg, double e) {
        if (e > -3 && e < 3)
            return JsSimpleText.newInstance(decNf.format(Math.pow(10.0, e)));
        final JsParagraph p = JsParagraph.newInstance((JsArray<JsAbstrTextEntity>) JavaScriptObject.createArray(),
                JsTextStyle.newInstance(""));
        p.getContent().push(JsSimpleText.newInstance(neg ? "-10" : "10"));
        final JsSuperScriptText exp = JsSuperScriptText.newInstance((JsArray<JsAbstrTextEntity>) JavaScriptObject
                .createArray());
        exp.getContent().push(JsSimpleText.newInstance(this.decNf.format(e)));
        p.getContent().push(exp);
        return p;
    }

    /**
     * Builds the label for m times 10 to the power e. For e in (-3, 3) the product is formatted
     * directly, e.g. m=2.5, e=1 gives "25". Otherwise the mantissa is formatted with nf and
     * followed by "·10" and a superscript exponent, e.g. m=2.5, e=6 gives 2.5·10 with superscript
     * 6.
     */
    private JsAbstrTextEntity makeExponentialNumber(final NumberFormat nf, final double m, final double e) {
        if (e > -3 && e < 3)
            return JsSimpleText.newInstance(nf.format(m * Math.pow(10.0, e)));
        final JsParagraph p = JsParagraph.newInstance((JsArray<JsAbstrTextEntity>) JavaScriptObject.createArray(),
                JsTextStyle.newInstance(""));
        p.getContent().push(JsSimpleText.newInstance(nf.format(m) + "·10"));
        final JsSuperScriptText exp = JsSuperScriptText.newInstance((JsArray<JsAbstrTextEntity>) JavaScriptObject
                .createArray());
        exp.getContent().push(JsSimpleText.newInstance(decNf.format(e)));
        p.getContent().push(exp);
        return p;
    }

    /**
     * Draws a tick of half the axis tick size from (x0, y0) toward the plot. fac is 1 divided by
     * the grid delta length, so fac times the delta is a unit vector and the tick length is 0.5
     * times getTickSize canvas units whatever the plot size.
     */
    private void drawMinorTick(final JsAxis axis, final double x0, final double y0, final double fac) {
        bv.getCtx().beginPath();
        bv.getCtx().moveTo(x0, y0);
        bv.getCtx().lineTo(x0 + fac * 0.5 * axis.getTickSize() * currentGridDelta.getX(),
                y0 + fac * 0.5 * axis.getTickSize() * currentGridDelta.getY());
        bv.getCtx().stroke();
    }

    /**
     * Draws a full-length tick of getTickSize canvas units from (x0, y0) along the unit direction
     * of the grid delta, pointing into the plot.
     */
    private void drawMajorTick(final JsAxis axis, final double x0, final double y0, final double fac) {
        bv.getCtx().beginPath();
        bv.getCtx().moveTo(x0, y0);
        bv.getCtx().lineTo(x0 + fac * axis.getTickSize() * currentGridDelta.getX(),
                y0 + fac * axis.getTickSize() * currentGridDelta.getY());
        bv.getCtx().stroke();
    }

    /**
     * Convenience overload that wraps a plain string into simple text.
     */
    private void drawTickLabel(final JsAxis axis, final double x0, final double y0, final double fac, final String txt,
            final int order) {
        drawTickLabel(axis, x0, y0, fac, JsSimpleText.newInstance(txt), order);
    }

    /**
     * Places a tick label away from the plot, opposite to the grid delta, at STD_MARGIN units from
     * the tick. Each further label line (order) adds 1.1 times the scale font size: with font size
     * 10, order 1 moves the label 11 more units out. The text is drawn in a flipped, translated
     * frame, and its boxes extend the graph's bounding box.
     */
    private void drawTickLabel(final JsAxis axis, final double x0, final double y0, final double fac,
            final JsAbstrTextEntity txt, final int order) {
        double dx = fac * STD_MARGIN * currentGridDelta.getX();
        double dy = fac * STD_MARGIN * currentGridDelta.getY();
        // order 0 is the value label; order 1 is a second line such as the date context under day
        // or month labels.
        if (order > 0) {
            final double dd = order * axis.getScaleFontSize() * 1.1 * fac;
            dx += dd * currentGridDelta.getX();
            dy += dd * currentGridDelta.getY();
        }
        // save and restore keep the translation and y flip of this label from affecting later
        // drawing; the finally block restores even when text layout throws.
        bv.getCtx().save();
        try {
            bv.getCtx().translate(x0 - dx, y0 - dy);
            // Mirrors y around the label origin so text laid out downward shows upright in this
            // y-up drawing space.
            bv.getCtx().transform(1.0, 0.0, 0.0, -1.0, 0.0, 0.0);
            final TextDrawVisitorHelper vh = new TextDrawVisitorHelper();
            vh.setColor("black");
            vh.setPSFont(axis.getScaleFont());
            vh.setFontSize(axis.getScaleFontSize());
            // Aligns the label to face away from the plot. A delta pointing up means the axis is
            // at the bottom, so the text hangs below with valign top. Pointing down means the text
            // sits above. A positive x delta means a left axis, so the text is right-aligned.
            // Otherwise the text is left-aligned.
            if (currentGridDelta.getY() > 0.0) {
                vh.setValign("top");
                vh.setAlign("center");
            } else if (currentGridDelta.getY() < 0.0) {
                vh.setValign("bottom");
                vh.setAlign("center");
            } else if (currentGridDelta.getX() > 0.0) {
                vh.setValign("center");
                vh.setAlign("right");
            } else {
                vh.setValign("center");
                vh.setAlign("left");
            }
            vh.setCtx(bv.getCtx());
            txt.accept(vh);
            vh.drawMe();
            // The bounding box exists only inside visitGraph. Expanding it here lets captions be
            // placed outside the tick labels rather than on top of them.
            if (currentBoundingBoxWithAxes != null) {
                final TextMetric m = vh.getMetric();
                for (final BoundingBox b : m.getBoundingBoxes())
                    currentBoundingBoxWithAxes.expandWithOffset(b, x0 - dx, y0 - dy);
            }
        } finally {
            bv.getCtx().restore();
        }
    }

    /**
     * Draws major ticks with labels and minor ticks for a linear numeric axis. Values that need
     * many digits are written with a shared power of ten, chosen in engineering steps of three.
     */
    private void drawLinearTicks(final JsAxis axis, final double fac) {
        final int n = currentRange.getNticks();
        // Largest magnitude rounded down to a multiple of 3. For a maximum of 25000, log10 is
        // 4.40, divided by 3 gives 1.47, so maxExp is 3. For 2.5e6 it gives 6. The 0.001 keeps
        // exact powers such as 1000 from dropping one step through rounding in log10.
        final double maxExp = 3.0 * Math.floor(Math.log10(Math.max(Math.abs(currentRange.getMin()),
                Math.abs(currentRange.getMax())))
                / 3.0 + 0.001);
        final double expFac;
        // Only exponents above STD_MARGIN (so 6 and more) switch labels to the m·10^maxExp form;
        // for a range up to 2.5e6 every label value is scaled by 1e-6.
        if (maxExp > STD_MARGIN)
            expFac = Math.pow(10.0, -maxExp);
        else
            expFac = 1.0;
        // Decimal magnitude of the tick spacing after scaling. It decides how many decimals a tick
        // label needs: a spacing of 0.05 gives log10 of -1.30 and mag -2; 2e5 scaled by 1e-6 gives
        // 0.2 and mag -1.
        final int mag = (int) Math.floor(Math.log10(currentRange.getTickDistance() * expFac) + 0.001);
        final NumberFormat tickNf;
        // Spacings of 1 or more use decNf, which drops trailing zeros.
        if (mag >= 0)
            tickNf = decNf;
        else {
            // For negative mag the pattern has exactly -mag decimals, so every label shows the
            // same precision: mag -2 gives "0.00" and labels 0.05, 0.10, 0.15.
            final StringBuffer sb = new StringBuffer();
            sb.append("0.");
            for (int i = mag; i < 0; ++i)
                sb.append("0");
            tickNf = NumberFormat.getFormat(sb.toString());
        }
        // Major tick values are the n+1 points evenly spaced from getMin to getMax. With min 0,
        // max 10 and n 5 they are 0, 2, 4, 6, 8, 10. Only those within the original range are
        // drawn.
        for (int i = 0; i <= n; ++i) {
            final double v0 = (i * currentRange.getMax() + (n - i) * currentRange.getMin()) / n;
            if (v0 >= currentRange.getOriginalMin() && v0 <= currentRange.getOriginalMax()) {
                // f0 and f1 are the weights of v0 between the original limits, and they place the
                // tick linearly between currentP1 and currentP2. For original range 0..10, P1.x
                // 100, P2.x 300 and v0 2.5, f0 is 0.25 and x0 is 150.
                final double f0 = (v0 - currentRange.getOriginalMin())
                        / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                final double f1 = (currentRange.getOriginalMax() - v0)
                        / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                final double x0 = f0 * currentP2.getX() + f1 * currentP1.getX();
                final double y0 = f0 * currentP2.getY() + f1 * currentP1.getY();
                drawMajorTick(axis, x0, y0, fac);
                // expFac 1.0 means no shared exponent, so the plain formatted value is used;
                // otherwise the scaled mantissa is shown with the common power of ten.
                if (expFac == 1.0)
                    drawTickLabel(axis, x0, y0, fac, tickNf.format(v0), 0);
                else
                    drawTickLabel(axis, x0, y0, fac, makeExponentialNumber(tickNf, v0 * expFac, maxExp), 0);

            }
            // Minor ticks fill each interval after a major tick with getMinorTicksPerTick minus 1
            // steps. They are computed even when the major tick lies outside the range, so partial
            // intervals at both ends still get minor ticks. Those beyond the original limits are
            // skipped individually.
            double v = v0;
            for (int j = 1; j < currentRange.getMinorTicksPerTick(); ++j) {
                v += currentRange.getMinorTickDistance();
                if (v < currentRange.getOriginalMin() || v > currentRange.getOriginalMax())
                    continue;
                final double f0 = (v - currentRange.getOriginalMin())
                        / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                final double f1 = (currentRange.getOriginalMax() - v)
                        / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                final double x0 = f0 * currentP2.getX() + f1 * currentP1.getX();
                final double y0 = f0 * currentP2.getY() + f1 * currentP1.getY();
                drawMinorTick(axis, x0, y0, fac);
            }
        }
    }

    /**
     * Draws ticks for a time axis by walking calendar dates in the range's time zone from getMin,
     * stepping with DateTimeHelper. Ticks therefore follow real month and day lengths instead of a
     * fixed numeric spacing. Hour ticks carry their label at the tick; other units label the
     * middle of each interval.
     */
    private void drawDateTicks(final JsAxis axis, final double fac) {
        final int n = currentRange.getNticks();
        // Date corresponding to the first major tick value in the axis time zone; it is advanced
        // in place of a numeric value so unit arithmetic works on calendar fields.
        Date d = TimeZoneRegistry.INSTANCE.convertTimeStamp(currentRange.getMin(), currentRange.getTimeZoneId());
        // Day ticks more than 5 days apart use a three-per-month scheme: from the 21st the next
        // tick is the 1st of the following month rather than 10 days on.
        final boolean isTenDays = currentRange.getTickUnit() == 'd' && currentRange.getTickDistance() > 5.0;
        String dfmt;
        // Pattern for the value label by tick unit: years as "yy" or "yyyy", months as "MM", "MMM"
        // or "MMMM" by date style, hours as "H:00". Any other unit letter is used as the pattern
        // itself, so 'd' prints the day of the month.
        if (currentRange.getTickUnit() == 'y') {
            if ("short".equals(axis.getDateStyle()))
                dfmt = "yy";
            else
                dfmt = "yyyy";
        } else if (currentRange.getTickUnit() == 'M') {
            if ("short".equals(axis.getDateStyle()))
                dfmt = "MM";
            else if ("long".equals(axis.getDateStyle()))
                dfmt = "MMMM";
            else
                dfmt = "MMM";
        } else if (currentRange.getTickUnit() == 'H')
            dfmt = "H:00";
        else
            dfmt = String.valueOf(currentRange.getTickUnit());
        // subdf, when set, formats a second label line (order 1). It comes from a localized format
        // whose style index depends on the tick unit; units other than day, month and hour get no
        // second line.
        final DateTimeFormat df = DateTimeFormat.getFormat(dfmt);
        DateTimeFormat subdf = null;
        final String loc = bv.getLocale();
        switch (currentRange.getTickUnit()) {
        case 'd':
            subdf = TimestampFormatHelper.getLocalizedDateFormat(loc, axis.getDateStyle(), 1);
            break;
        case 'M':
            subdf = TimestampFormatHelper.getLocalizedDateFormat(loc, axis.getDateStyle(), 0);
            break;
        case 'H':
            subdf = TimestampFormatHelper.getLocalizedDateFormat(loc, axis.getDateStyle(), 2);
            break;
        }
        // Numeric axis value of the current tick date, comparable with the original range limits.
        double v = TimeZoneRegistry.INSTANCE.convertDate(d, currentRange.getTimeZoneId());
        for (int i = 0; i <= n; ++i) {
            if (v >= currentRange.getOriginalMin() && v <= currentRange.getOriginalMax()) {
                final double f0 = (v - currentRange.getOriginalMin())
                        / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                final double f1 = (currentRange.getOriginalMax() - v)
                        / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                final double x0 = f0 * currentP2.getX() + f1 * currentP1.getX();
                final double y0 = f0 * currentP2.getY() + f1 * currentP1.getY();
                drawMajorTick(axis, x0, y0, fac);
                // Hour ticks are labeled at the tick itself. The second-line label appears only at
                // the 12:00 tick, so it shows once per day.
                if (currentRange.getTickUnit() == 'H') {
                    drawTickLabel(axis, x0, y0, fac, df.format(d), 0);
                    if (subdf != null && d.getHours() == 12)
                        drawTickLabel(axis, x0, y0, fac, subdf.format(d), 1);
                }
                // Month ticks get the second-line label at month index 6 (July, since Date months
                // count from 0), near the middle of a year.
                if (subdf != null && currentRange.getTickUnit() == 'M' && d.getMonth() == 6)
                    drawTickLabel(axis, x0, y0, fac, subdf.format(d), 1);
            }
            // The next major tick is computed before the minor ticks so the minor loop can stop at
            // it. With ten-day ticks on the 21st of a 31-day month, the step is 1+31-21 = 11 days,
            // which lands on the 1st of the following month.
            final Date next;
            if (isTenDays && d.getDate() >= 21)
                next = DateTimeHelper.addToPart(d, currentRange.getTickUnit(),
                        1 + DateTimeHelper.getDaysPerMonth(d) - d.getDate());
            else
                next = DateTimeHelper.addToPart(d, currentRange.getTickUnit(), (int) currentRange.getTickDistance());
            final double vnext = TimeZoneRegistry.INSTANCE.convertDate(next, currentRange.getTimeZoneId());
            // lastm ends up as the last minor tick before the next major tick, which closes range
            // labels. With ten-day ticks starting on the 1st and daily minor ticks it is the 10th,
            // giving the label "1-10".
            Date lastm;
            Date m = DateTimeHelper.addToPart(d, currentRange.getMinorTickUnit(),
                    (int) currentRange.getMinorTickDistance());
            lastm = m;
            // Minor ticks are generated from the current major date in minor units until they
            // reach the next major date, so their count adapts to month length.
            while (m.before(next)) {
                final double vm = TimeZoneRegistry.INSTANCE.convertDate(m, currentRange.getTimeZoneId());
                if (vm >= currentRange.getOriginalMin() && vm <= currentRange.getOriginalMax()) {
                    final double f0 = (vm - currentRange.getOriginalMin())
                            / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                    final double f1 = (currentRange.getOriginalMax() - vm)
                            / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                    final double x0 = f0 * currentP2.getX() + f1 * currentP1.getX();
                    final double y0 = f0 * currentP2.getY() + f1 * currentP1.getY();
                    drawMinorTick(axis, x0, y0, fac);
                    // With daily minor ticks, the second-line label is placed once per month at
                    // the 16th, near the middle of the month.
                    if (subdf != null && currentRange.getMinorTickUnit() == 'd' && m.getDate() == 16)
                        drawTickLabel(axis, x0, y0, fac, subdf.format(m), 1);
                }
                lastm = m;
                m = DateTimeHelper.addToPart(m, currentRange.getMinorTickUnit(),
                        (int) currentRange.getMinorTickDistance());
            }
            // For units other than hours, the label is centred between this tick and the next one,
            // because it names the whole interval.
            if (currentRange.getTickUnit() != 'H') {
                final double vmid = 0.5 * (v + vnext);
                if (vmid >= currentRange.getOriginalMin() && vmid <= currentRange.getOriginalMax()) {
                    final double f0 = (vmid - currentRange.getOriginalMin())
                            / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                    final double f1 = (currentRange.getOriginalMax() - vmid)
                            / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                    final double x0 = f0 * currentP2.getX() + f1 * currentP1.getX();
                    final double y0 = f0 * currentP2.getY() + f1 * currentP1.getY();
                    // Multi-unit intervals show their first and last date, e.g. "1-10";
                    // single-unit intervals show just the date.
                    if (currentRange.getTickDistance() > 1.0)
                        drawTickLabel(axis, x0, y0, fac, df.format(d) + "-" + df.format(lastm), 0);
                    else
                        drawTickLabel(axis, x0, y0, fac, df.format(d), 0);
                    // For daily ticks one day apart, a single second-line label is drawn under the
                    // middle interval (i equal to n/2), rather than under every day.
                    if (subdf != null && currentRange.getTickUnit() == 'd' && currentRange.getTickDistance() == 1.0
                            && i == n / 2)
                        drawTickLabel(axis, x0, y0, fac, subdf.format(d), 1);
                }
            }
            // Moves to the next interval; d and v always describe the same tick.
            d = next;
            v = vnext;
        }
    }

    /**
     * Draws ticks for a logarithmic axis, where range values are decimal exponents: a value of 3
     * is labeled 10 with superscript 3. A reversed range (getMax below getMin) is labeled with
     * negated values.
     */
    private void drawLogarithmicTicks(final JsAxis axis, final double fac) {
        final int n = currentRange.getNticks();
        // min and max are sorted because the original limits may be reversed, and the bounds test
        // needs them in ascending order.
        final double min = Math.min(currentRange.getOriginalMin(), currentRange.getOriginalMax());
        final double max = Math.max(currentRange.getOriginalMin(), currentRange.getOriginalMax());
        for (int i = 0; i <= n; ++i) {
            // Same evenly spaced positions as the linear case, but each position is an exponent,
            // so consecutive ticks are whole decades when the tick distance is 1.
            final double v0 = (i * currentRange.getMax() + (n - i) * currentRange.getMin()) / n;
            if (v0 >= min && v0 <= max) {
                final double f0 = (v0 - currentRange.getOriginalMin())
                        / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                final double f1 = (currentRange.getOriginalMax() - v0)
                        / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                final double x0 = f0 * currentP2.getX() + f1 * currentP1.getX();
                final double y0 = f0 * currentP2.getY() + f1 * currentP1.getY();
                final JsAbstrTextEntity txt = makePowerOfTen(decNf, currentRange.getMax() < currentRange.getMin(), v0);
                drawMajorTick(axis, x0, y0, fac);
                drawTickLabel(axis, x0, y0, fac, txt, 0);
            }
            // Precision 3 adds ticks inside each decade except after the last one. With 10 minor
            // ticks per tick, j runs 1 to 9; otherwise only 2 and 5. Each sits at v0 plus the tick
            // distance times log10(j), so j=2 with distance 1 is 0.301 above v0.
            if (currentRange.getPrecision() == 3) {
                if (i < n) {
                    final int j0 = currentRange.getMinorTicksPerTick() == 10 ? 1 : 2;
                    final int dj = currentRange.getMinorTicksPerTick() == 10 ? 1 : 3;
                    final int j1 = currentRange.getMinorTicksPerTick() == 10 ? 10 : 8;
                    for (int j = j0; j < j1; j += dj) {
                        // j=1 gives vv equal to v0, so the decade itself also receives a minor
                        // tick on top of its major tick.
                        final double vv = v0 + currentRange.getTickDistance() * Math.log10(j);
                        if (vv >= min && vv <= max) {
                            final double f0 = (vv - currentRange.getOriginalMin())
                                    / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                            final double f1 = (currentRange.getOriginalMax() - vv)
                                    / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                            final double x0 = f0 * currentP2.getX() + f1 * currentP1.getX();
                            final double y0 = f0 * currentP2.getY() + f1 * currentP1.getY();
                            // The 2 and 5 positions also get a full tick and a label such as 2·10
                            // with superscript 3 for v0=3, or "20" for v0=1, since
                            // makeExponentialNumber writes small exponents as plain numbers. The
                            // sign of j follows the range direction.
                            switch (j) {
                            case 2:
                            case 5:
                                drawMajorTick(axis, x0, y0, fac);
                                drawTickLabel(
                                        axis,
                                        x0,
                                        y0,
                                        fac,
                                        makeExponentialNumber(decNf, currentRange.getMax() > currentRange.getMin() ? j
                                                : -j, v0), 0);
                                break;
                            default:
                                break;
                            }
                            drawMinorTick(axis, x0, y0, fac);
                        }

                    }
                }
            }
        }
    }

    /**
     * Draws the axis as a solid black segment from currentP1 to currentP2 with the axis tick line
     * width. The dash pattern is cleared so a dashed style from earlier drawing does not carry
     * over.
     */
    protected void drawAxisLine(final JsAxis axis) {
        bv.getCtx().setDashPattern(null, 0.0);
        bv.getCtx().setLineWidth(axis.getTickLineWidth());
        bv.getCtx().setStrokeStyle("black");
        bv.getCtx().setLineCap("square");
        bv.getCtx().beginPath();
        bv.getCtx().moveTo(currentP1.getX(), currentP1.getY());
        bv.getCtx().lineTo(currentP2.getX(), currentP2.getY());
        bv.getCtx().stroke();
    }

    /**
     * Fills the rectangle between the current cell corners (p1X, p1Y) and (p2X, p2Y) with the cell
     * background. save and restore keep the fill style change local.
     */
    private void drawCellFill(final JsAbstrTableCell cell) {
        final IDashCanvasContext ctx = bv.getCtx();
        ctx.save();
        try {
            ctx.setFillStyle(cell.getBackgroundColor().getCssColor());
            final double w = p2X - p1X;
            final double h = p2Y - p1Y;
            ctx.beginPath();
            ctx.rect(p1X, p1Y, w, h);
            ctx.fill();
        } finally {
            ctx.restore();
        }
    }

    /**
     * Draws cell content inside the cell corners after padding. The alignment string is
     * "vertical-horizontal", e.g. "top-left" gives valign "top" and align "left". The anchor moves
     * to the matching edge or centre of the padded box: for p1X 0, p2X 100 and padding 5 on each
     * side, "center" puts x at 50.
     */
    private void drawCellText(final JsAbstrTableCell cell, final JsAbstrTextEntity content) {
        double x = p1X + cell.getPaddingLeft();
        double y = p1Y + cell.getPaddingBottom();
        final double w = p2X - (x + cell.getPaddingRight());
        final double h = p2Y - (y + cell.getPaddingTop());
        final IDashCanvasContext ctx = bv.getCtx();
        final TextDrawVisitorHelper vh = new TextDrawVisitorHelper();
        final String align = cell.getAlignment().split("-")[1];
        final String valign = cell.getAlignment().split("-")[0];

        // For "left" or any other value the anchor stays at the padded left edge.
        if ("center".equals(align))
            x += w / 2.0;
        else if ("right".equals(align))
            x += w;

        // For "bottom" or any other value the anchor stays at the padded bottom edge.
        if ("center".equals(valign))
            y += h / 2.0;
        else if ("top".equals(valign))
            y += h;

        vh.setCtx(ctx);
        vh.setPSFont(cell.getFont());
        vh.setFontSize(cell.getFontSize());
        vh.setAlign(align);
        vh.setValign(valign);
        vh.setLineSkip(cell.getLineSkip());
        vh.setColor(cell.getTextColor().getCssColor());
        // Text is laid out before the context is changed, so the helper measures with the
        // configured font and line skip.
        content.accept(vh);
        try {
            ctx.save();
            // Clipping to the unpadded cell rectangle hides text that overflows the cell instead
            // of letting it spill into neighbours.
            ctx.beginPath();
            ctx.rect(p1X, p1Y, p2X - p1X, p2Y - p1Y);
            ctx.clip();
            ctx.translate(x, y);
            // The cell angle is in degrees and rotates the text around its anchor point; a zero
            // angle skips the rotation.
            if (cell.getAngle() != 0.0)
                ctx.rotate(Math.toRadians(cell.getAngle()));
            ctx.transform(1.0, 0.0, 0.0, -1.0, 0.0, 0.0);
            vh.drawMe();
        } finally {
            ctx.restore();
        }
    }

    /**
     * Draws the axis line, then ticks and labels along currentP1 to currentP2. Logarithmic ranges
     * are checked first, then ranges without a time zone are drawn as linear, and the rest as
     * dates. The caller must set currentRange, currentP1, currentP2 and currentGridDelta
     * beforehand.
     */
    @Override
    public void visitAxis(final JsAxis axis) {
        drawAxisLine(axis);
        // Inverse length of the grid delta, so tick helpers can turn the delta into a unit
        // direction; for a delta of (0, 300) fac is 1/300.
        final double fac = 1.0 / Math.hypot(currentGridDelta.getX(), currentGridDelta.getY());
        // Butt caps keep tick ends at their exact length, unlike the square caps set for the axis
        // line.
        bv.getCtx().setLineCap("butt");
        if (currentRange.isLogarithmic()) {
            drawLogarithmicTicks(axis, fac);
        } else if (currentRange.getTimeZoneId() == null) {
            drawLinearTicks(axis, fac);
        } else
            drawDateTicks(axis, fac);
    }

    /**
     * Draws one grid line across the whole plot, from the point on the axis along the full grid
     * delta. The zero value is drawn with the zero stroke only when the grid metric asks for
     * highlighting.
     */
    private void drawGridLine(final JsGridMetric gridMetric, final double x0, final double y0, final boolean zero) {
        if (zero && gridMetric.isHighlightZero())
            bv.processStrokeStyle(gridMetric.getZeroStroke());
        else
            bv.processStrokeStyle(gridMetric.getRegularStroke());
        bv.getCtx().beginPath();
        bv.getCtx().moveTo(x0, y0);
        bv.getCtx().lineTo(x0 + currentGridDelta.getX(), y0 + currentGridDelta.getY());
        bv.getCtx().stroke();

    }

    /**
     * Draws a minor grid line across the plot with the subtick line style.
     */
    private void drawMinorGridLine(final JsGridMetric gridMetric, final double x0, final double y0) {
        bv.processStrokeStyle(gridMetric.getSubtickLineStyle());
        bv.getCtx().beginPath();
        bv.getCtx().moveTo(x0, y0);
        bv.getCtx().lineTo(x0 + currentGridDelta.getX(), y0 + currentGridDelta.getY());
        bv.getCtx().stroke();
    }

    /**
     * Draws linear grid lines at the major tick values and, when a subtick style exists, at the
     * minor tick values. Lines close to a visible perpendicular axis are dropped so they do not
     * overdraw it.
     */
    private void drawLinearGrid(final JsGridMetric gridMetric) {
        final int n = currentRange.getNticks();
        // Tolerance for treating a tick value as zero. For a span of 10 it is 1e-7, so
        // interpolation residues such as 1e-16 still count as zero for highlighting.
        final double d = (currentRange.getMax() - currentRange.getMin()) * 1e-8;
        double vmin = currentRange.getOriginalMin();
        double vmax = currentRange.getOriginalMax();
        // Narrowing by 1 percent of a tick distance excludes a tick exactly at the axis end: with
        // tick distance 2 the lower bound moves up by 0.02.
        if (currentOtherAxisVisibility.equals("min") || currentOtherAxisVisibility.equals("both"))
            vmin += 0.01 * currentRange.getTickDistance();
        if (currentOtherAxisVisibility.equals("max") || currentOtherAxisVisibility.equals("both"))
            vmax -= 0.01 * currentRange.getTickDistance();
        for (int i = 0; i <= n; ++i) {
            final double v0 = (i * currentRange.getMax() + (n - i) * currentRange.getMin()) / n;
            if (v0 >= vmin && v0 <= vmax) {
                final double f0 = (v0 - currentRange.getOriginalMin())
                        / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                final double f1 = (currentRange.getOriginalMax() - v0)
                        / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                final double x0 = f0 * currentP2.getX() + f1 * currentP1.getX();
                final double y0 = f0 * currentP2.getY() + f1 * currentP1.getY();
                // The zero flag allows the zero stroke when the value lies within the tolerance d
                // of zero.
                drawGridLine(gridMetric, x0, y0, Math.abs(v0) < d);
            }
            // Minor lines are drawn only when a subtick line style is set; they step from each
            // major value like the minor ticks.
            if (null != gridMetric.getSubtickLineStyle()) {
                double v = v0;
                for (int j = 1; j < currentRange.getMinorTicksPerTick(); ++j) {
                    v += currentRange.getMinorTickDistance();
                    if (v < vmin || v > vmax)
                        continue;
                    final double f0 = (v - currentRange.getOriginalMin())
                            / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                    final double f1 = (currentRange.getOriginalMax() - v)
                            / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                    final double x0 = f0 * currentP2.getX() + f1 * currentP1.getX();
                    final double y0 = f0 * currentP2.getY() + f1 * currentP1.getY();
                    drawMinorGridLine(gridMetric, x0, y0);
                }
            }
        }
    }

    /**
     * Draws date grid lines by the same calendar walk as drawDateTicks. It narrows the ends by 1
     * percent of the average tick spacing, (vmax - vmin) divided by the tick count, where the
     * perpendicular axis is visible.
     */
    private void drawDateGrid(final JsGridMetric gridMetric) {
        final int n = currentRange.getNticks();
        Date d = TimeZoneRegistry.INSTANCE.convertTimeStamp(currentRange.getMin(), currentRange.getTimeZoneId());
        final boolean isTenDays = currentRange.getTickUnit() == 'd' && currentRange.getTickDistance() > 5.0;
        double vmin = currentRange.getOriginalMin();
        double vmax = currentRange.getOriginalMax();
        if (currentOtherAxisVisibility.equals("min") || currentOtherAxisVisibility.equals("both"))
            vmin += 0.01 * (vmax - vmin) / currentRange.getNticks();
        if (currentOtherAxisVisibility.equals("max") || currentOtherAxisVisibility.equals("both"))
            vmax -= 0.01 * (vmax - vmin) / currentRange.getNticks();

        for (int i = 0; i <= n; ++i) {
            final double v = TimeZoneRegistry.INSTANCE.convertDate(d, currentRange.getTimeZoneId());
            // Strict comparisons skip a line lying exactly on the original limits, where the frame
            // lines are drawn anyway.
            if (v > vmin && v < vmax) {
                final double f0 = (v - currentRange.getOriginalMin())
                        / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                final double f1 = (currentRange.getOriginalMax() - v)
                        / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                final double x0 = f0 * currentP2.getX() + f1 * currentP1.getX();
                final double y0 = f0 * currentP2.getY() + f1 * currentP1.getY();
                drawGridLine(gridMetric, x0, y0, false);
            }
            final Date next;
            // Uses the same ten-day rule as drawDateTicks so grid lines line up with the ticks.
            if (isTenDays && d.getDate() >= 21)
                next = DateTimeHelper.addToPart(d, currentRange.getTickUnit(),
                        1 + DateTimeHelper.getDaysPerMonth(d) - d.getDate());
            else
                next = DateTimeHelper.addToPart(d, currentRange.getTickUnit(), (int) currentRange.getTickDistance());
            // Minor date lines are generated in minor units up to the next major date, only when a
            // subtick style exists.
            if (null != gridMetric.getSubtickLineStyle()) {
                Date m = DateTimeHelper.addToPart(d, currentRange.getMinorTickUnit(),
                        (int) currentRange.getMinorTickDistance());
                while (m.before(next)) {
                    final double vm = TimeZoneRegistry.INSTANCE.convertDate(m, currentRange.getTimeZoneId());
                    if (vm >= vmin && vm <= vmax) {
                        final double f0 = (vm - currentRange.getOriginalMin())
                                / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                        final double f1 = (currentRange.getOriginalMax() - vm)
                                / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                        final double x0 = f0 * currentP2.getX() + f1 * currentP1.getX();
                        final double y0 = f0 * currentP2.getY() + f1 * currentP1.getY();
                        drawMinorGridLine(gridMetric, x0, y0);
                    }
                    m = DateTimeHelper.addToPart(m, currentRange.getMinorTickUnit(),
                            (int) currentRange.getMinorTickDistance());
                }
            }
            d = next;
        }
    }

    /**
     * Draws grid lines at decade positions of a logarithmic axis. With precision 3 it adds minor
     * lines at factors 2 and 5 within each decade, whatever the minor tick count.
     */
    private void drawLogarithmicGrid(final JsGridMetric gridMetric) {
        final int n = currentRange.getNticks();
        // Zero tolerance as in the linear grid; here zero is an exponent value, i.e. the decade of
        // 1.
        final double d = Math.abs(currentRange.getMax() - currentRange.getMin()) * 1e-8;
        double vmin = Math.min(currentRange.getOriginalMin(), currentRange.getOriginalMax());
        double vmax = Math.max(currentRange.getOriginalMin(), currentRange.getOriginalMax());
        // Narrows by 1 percent of the average tick spacing, computed on the sorted limits so
        // reversed ranges work.
        if (currentOtherAxisVisibility.equals("min") || currentOtherAxisVisibility.equals("both"))
            vmin += 0.01 * (vmax - vmin) / currentRange.getNticks();
        if (currentOtherAxisVisibility.equals("max") || currentOtherAxisVisibility.equals("both"))
            vmax -= 0.01 * (vmax - vmin) / currentRange.getNticks();
        for (int i = 0; i <= n; ++i) {
            final double v0 = (i * currentRange.getMax() + (n - i) * currentRange.getMin()) / n;
            if (v0 > vmin && v0 < vmax) {
                final double f0 = (v0 - currentRange.getOriginalMin())
                        / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                final double f1 = (currentRange.getOriginalMax() - v0)
                        / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                final double x0 = f0 * currentP2.getX() + f1 * currentP1.getX();
                final double y0 = f0 * currentP2.getY() + f1 * currentP1.getY();
                drawGridLine(gridMetric, x0, y0, Math.abs(v0) < d);
            }
            if (null != gridMetric.getSubtickLineStyle()) {
                if (currentRange.getPrecision() == 3) {
                    if (i < n) {
                        // j takes only the values 2 and 5, offset by log10(j) times the tick
                        // distance from the decade.
                        for (int j = 2; j < 8; j += 3) {
                            final double vv = v0 + currentRange.getTickDistance() * Math.log10(j);
                            if (vv > vmin && vv < vmax) {
                                final double f0 = (vv - currentRange.getOriginalMin())
                                        / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                                final double f1 = (currentRange.getOriginalMax() - vv)
                                        / (currentRange.getOriginalMax() - currentRange.getOriginalMin());
                                final double x0 = f0 * currentP2.getX() + f1 * currentP1.getX();
                                final double y0 = f0 * currentP2.getY() + f1 * currentP1.getY();
                                drawMinorGridLine(gridMetric, x0, y0);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses the grid drawing method in the same order as visitAxis: logarithmic, then linear
     * when the range has no time zone, then date. Callers must set currentRange, currentP1,
     * currentP2, currentGridDelta and currentOtherAxisVisibility first.
     */
    @Override
    public void visitGridMetric(final JsGridMetric gridMetric) {
        if (currentRange.isLogarithmic())
            drawLogarithmicGrid(gridMetric);
        else if (currentRange.getTimeZoneId() == null)
            drawLinearGrid(gridMetric);
        else
            drawDateGrid(gridMetric);
    }

    /**
     * Draws a caption just outside currentBoundingBoxWithAxes, the plot box grown by the tick
     * labels, with a 5 unit gap. The position string picks the anchor. Corner captions are rotated
     * by a quarter of pi (45 degrees) and side captions by half of pi (90 degrees), with alignment
     * chosen so the text grows away from the box.
     */
    @Override
    public void visitCaption(final JsCaption caption) {
        bv.getCtx().save();
        try {
            final TextDrawVisitorHelper vh = new TextDrawVisitorHelper();
            vh.setColor("black");
            vh.setPSFont(caption.getFont());
            vh.setFontSize(caption.getFontSize());
            vh.setLineSkip(caption.getLineSkip());
            // The bounding box exists only during visitGraph, so captions can be drawn only from
            // there.
            final BoundingBox bb = currentBoundingBoxWithAxes;
            if ("top-left".equals(caption.getPosition())) {
                vh.setValign("center");
                vh.setAlign("right");
                bv.getCtx().translate(bb.getLlx() - 5.0, bb.getUry() + 5.0);
                bv.getCtx().rotate(-0.25 * Math.PI);
            } else if ("top-center".equals(caption.getPosition())) {
                vh.setValign("bottom");
                vh.setAlign("center");
                bv.getCtx().translate(0.5 * (bb.getLlx() + bb.getUrx()), bb.getUry() + 5.0);
            } else if ("top-right".equals(caption.getPosition())) {
                vh.setValign("center");
                vh.setAlign("left");
                bv.getCtx().translate(bb.getUrx() + 5.0, bb.getUry() + 5.0);
                bv.getCtx().rotate(0.25 * Math.PI);
            } else if ("bottom-left".equals(caption.getPosition())) {
                vh.setValign("center");
                vh.setAlign("right");
                bv.getCtx().translate(bb.getLlx() - 5.0, bb.getLly() - 5.0);
                bv.getCtx().rotate(0.25 * Math.PI);
            } else if ("bottom-center".equals(caption.getPosition())) {
                vh.setValign("top");
                vh.setAlign("center");
                bv.getCtx().translate(0.5 * (bb.getLlx() + bb.getUrx()), bb.getLly() - 5.0);
            } else if ("bottom-right".equals(caption.getPosition())) {
                vh.setValign("center");
                vh.setAlign("left");
                bv.getCtx().translate(bb.getUrx() + 5.0, bb.getLly() - 5.0);
                bv.getCtx().rotate(-0.25 * Math.PI);
            } else if ("center-left".equals(caption.getPosition())) {
                vh.setValign("bottom");
                vh.setAlign("center");
                bv.getCtx().translate(bb.getLlx() - 5.0, 0.5 * (bb.getLly() + bb.getUry()));
                bv.getCtx().rotate(0.5 * Math.PI);
            } else if ("center-center".equals(caption.getPosition())) {
                vh.setValign("center");
                vh.setAlign("center");
                bv.getCtx().translate(0.5 * (bb.getLlx() + bb.getUrx()), 0.5 * (bb.getLly() + bb.getUry()));
            } else {
                // Any other position string, such as "center-right", puts the caption at the right
                // side, rotated 90 degrees.
                vh.setValign("bottom");
                vh.setAlign("center");
                bv.getCtx().translate(bb.getUrx() + 5.0, 0.5 * (bb.getLly() + bb.getUry()));
                bv.getCtx().rotate(-0.5 * Math.PI);
            }
            // Flips y so the text laid out downward appears upright in the y-up drawing space.
            bv.getCtx().transform(1.0, 0.0, 0.0, -1.0, 0.0, 0.0);
            vh.setCtx(bv.getCtx());
            caption.getLabel().accept(vh);
            vh.drawMe();
        } finally {
            bv.getCtx().restore();
        }
    }

    /**
     * Draws box-and-whisker glyphs. Component 0 is x, and components 1 to 5 are the y values of
     * the lower whisker, box bottom, middle line, box top and upper whisker. Components from index
     * 6 on are drawn as symbols. Points missing any of the first six components are skipped.
     */
    private final void drawBoxWhiskerDataset(final JsDataSet ds, final JsArray<JsDataPoint> dps) {
        final IDashCanvasContext ctx = bv.getCtx();
        // w is the half width of the box and whiskers, with a minimum of 3; a symbol size of 2
        // still gives a box 6 units wide. scale is unaffected by the minimum.
        double w = ds.getSymbolSize();
        final double scale = ds.getSymbolSize() * 0.5;
        if (w <= 3.0)
            w = 3.0;
        for (int i = 0; i < dps.length(); ++i) {
            final JsDataPoint dp = dps.get(i);
            if (!dp.hasV(0) || !dp.hasV(1) || !dp.hasV(2) || !dp.hasV(3) || !dp.hasV(4) || !dp.hasV(5))
                continue;
            final double x = currentXTrans.transformComponent(dp.getV(0));
            final double y1 = currentYTrans.transformComponent(dp.getV(1));
            final double y2 = currentYTrans.transformComponent(dp.getV(2));
            final double y3 = currentYTrans.transformComponent(dp.getV(3));
            final double y4 = currentYTrans.transformComponent(dp.getV(4));
            final double y5 = currentYTrans.transformComponent(dp.getV(5));
            // The box is filled with the fill style that visitDataSet applied before calling this
            // method; no fill is drawn without a fill style.
            if (ds.getFillStyle() != null) {
                ctx.beginPath();
                ctx.moveTo(x - w, y2);
                ctx.lineTo(x + w, y2);
                ctx.lineTo(x + w, y4);
                ctx.lineTo(x - w, y4);
                ctx.closePath();
                ctx.fill();
            }
            // Outline parts are drawn as separate paths: lower whisker bar, lower stem, box,
            // middle line, upper stem, upper whisker bar.
            if (ds.getLineStyle() != null) {
                ctx.beginPath();
                ctx.moveTo(x - w, y1);
                ctx.lineTo(x + w, y1);
                ctx.stroke();
                ctx.beginPath();
                ctx.moveTo(x, y1);
                ctx.lineTo(x, y2);
                ctx.stroke();
                ctx.beginPath();
                ctx.moveTo(x - w, y2);
                ctx.lineTo(x + w, y2);
                ctx.lineTo(x + w, y4);
                ctx.lineTo(x - w, y4);
                ctx.closePath();
                ctx.stroke();
                ctx.beginPath();
                ctx.moveTo(x - w, y3);
                ctx.lineTo(x + w, y3);
                ctx.stroke();
                ctx.beginPath();
                ctx.moveTo(x, y4);
                ctx.lineTo(x, y5);
                ctx.stroke();
                ctx.beginPath();
                ctx.moveTo(x - w, y5);
                ctx.lineTo(x + w, y5);
                ctx.stroke();
            }
            // Extra components are drawn individually as symbols at the same x; missing ones are
            // skipped.
            for (int j = 6; j < dp.getSize(); ++j) {
                if (dp.hasV(j)) {
                    final double y = currentYTrans.transformComponent(dp.getV(j));
                    CanvasStyledPointHelper.drawStyledPoint(ctx, JsPoint.newInstance(x, y), ds.getSymbol(), scale);
                }
            }
        }
    }

    /**
     * Draws one curve whose x is component ic0 and y is component ic1. "interpolate" draws lines
     * and symbols, "line" lines only and "point" symbols only. "bar" draws vertical bars only for
     * chronological and parametrized mappings. Points lacking either component break the line.
     */
    private final void drawLineDataset(final JsDataSet ds, final JsArray<JsDataPoint> dps, int ic0, int ic1,
            final String interpolationType) {
        final IDashCanvasContext ctx = bv.getCtx();
        if ("interpolate".equals(ds.getGraphStyle()) || "line".equals(ds.getGraphStyle())) {
            // CONST_UNTIL_NEXT holds each value until the next x, giving a step line: from (0,1)
            // to (2,3) it draws to (2,1) and then up to (2,3). The vertical part is skipped when
            // the level does not change.
            final boolean const_until_next = "CONST_UNTIL_NEXT".equals(interpolationType);
            if (const_until_next) {
                int open = 0;
                double x, y, lastx = 0.0, lasty = 0.0;
                for (int i = 0; i < dps.length(); ++i) {
                    final JsDataPoint dp = dps.get(i);
                    // A point with x but no y first extends the current level to that x, so the
                    // last step keeps its width before the line ends.
                    if (!dp.hasV(ic0) || !dp.hasV(ic1)) {
                        // End line since we lack a y-value
                        // But if this point still has an x-value,
                        // extend the last level up to it first
                        if (open > 0 && dp.hasV(ic0)) {
                            x = currentXTrans.transformComponent(dp.getV(ic0));
                            ctx.lineTo(x, lasty);
                        }
                        if (open > 0)
                            ctx.stroke();
                        open = 0;
                        continue;
                    }
                    x = currentXTrans.transformComponent(dp.getV(ic0));
                    y = currentYTrans.transformComponent(dp.getV(ic1));
                    if (open > 0) {
                        ctx.lineTo(x, lasty);
                        if (lasty != y)
                            ctx.lineTo(x, y);
                    } else {
                        ctx.beginPath();
                        ctx.moveTo(x, y);
                    }
                    lastx = x;
                    lasty = y;
                    ++open;
                }
                // An unfinished step line is continued toward the right canvas edge and ends in a
                // small wave of three Bezier segments that marks an open end. Below 30 units of
                // room the wave shrinks: with lastx 280 and canvas max 295, scale is 0.5 and the
                // line reaches 282.5 before a wave ending at 290.
                if (open > 0) {
                    x = currentXTrans.getCanvasMax();
                    if (x > lastx) {
                        double scale = (x - lastx) / 30.0;
                        scale = (scale > 1.0) ? 1.0 : scale;
                        ctx.lineTo(x - 25.0 * scale, lasty);
                        ctx.bezierCurveTo(x - 23.0 * scale, lasty, x - 22.0 * scale, lasty + 3.0 * scale, x - 20.0
                                * scale, lasty + 3.0 * scale);
                        ctx.bezierCurveTo(x - 18.0 * scale, lasty + 3.0 * scale, x - 17.0 * scale, lasty - 3.0 * scale,
                                x - 15.0 * scale, lasty - 3.0 * scale);
                        ctx.bezierCurveTo(x - 13.0 * scale, lasty - 3.0 * scale, x - 12.0 * scale, lasty, x - 10.0
                                * scale, lasty);
                    }
                    ctx.stroke();
                }
            } else {
                // In linear mode a path is opened only at the second point of a run. A run of
                // exactly one point is drawn as a symbol instead, so isolated values stay visible;
                // mx and my hold the first point of the run.
                final double scale = ds.getSymbolSize() * 0.5;
                int open = 0;
                double x, y, mx = 0.0, my = 0.0;
                for (int i = 0; i < dps.length(); ++i) {
                    final JsDataPoint dp = dps.get(i);
                    if (!dp.hasV(ic0) || !dp.hasV(ic1)) {
                        // End line since we lack either x or y
                        if (open == 1)
                            CanvasStyledPointHelper.drawStyledPoint(ctx, JsPoint.newInstance(mx, my), ds.getSymbol(),
                                    scale);
                        else if (open > 1)
                            ctx.stroke();
                        open = 0;
                        continue;
                    }
                    x = currentXTrans.transformComponent(dp.getV(ic0));
                    y = currentYTrans.transformComponent(dp.getV(ic1));
                    if (open > 0) {
                        if (open == 1) {
                            ctx.beginPath();
                            ctx.moveTo(mx, my);
                        }
                        ctx.lineTo(x, y);
                    } else {
                        mx = x;
                        my = y;
                    }
                    ++open;
                }
                // Closes the last run the same way as a gap: a single point becomes a symbol and
                // longer runs are stroked.
                if (open == 1)
                    CanvasStyledPointHelper.drawStyledPoint(ctx, JsPoint.newInstance(mx, my), ds.getSymbol(), scale);
                else if (open > 1)
                    ctx.stroke();
            }

        }
        // Symbols are drawn for every point with both components; "interpolate" reaches this block
        // as well as the line block above, so it shows both.
        if ("interpolate".equals(ds.getGraphStyle()) || "point".equals(ds.getGraphStyle())) {
            final double scale = ds.getSymbolSize() * 0.5;
            for (int i = 0; i < dps.length(); ++i) {
                final JsDataPoint dp = dps.get(i);
                if (!dp.hasV(ic0) || !dp.hasV(ic1))
                    continue;
                final double x = currentXTrans.transformComponent(dp.getV(ic0));
                final double y = currentYTrans.transformComponent(dp.getV(ic1));
                CanvasStyledPointHelper.drawStyledPoint(ctx, JsPoint.newInstance(x, y), ds.getSymbol(), scale);
            }
        }
        if ("bar".equals(ds.getGraphStyle())) {
            if ("chronological".equals(ds.getDataMapping()) || "parametrized".equals(ds.getDataMapping())) {
                // Bars start at the canvas position of the y component minimum and go to each
                // point's value, one stroked segment per point.
                final double y0 = currentYTrans.transformComponent(currentYTrans.getComponentMin());
                for (int i = 0; i < dps.length(); ++i) {
                    final JsDataPoint dp = dps.get(i);
                    if (!dp.hasV(ic0) || !dp.hasV(ic1))
                        continue;
                    final double x = currentXTrans.transformComponent(dp.getV(ic0));
                    final double y = currentYTrans.transformComponent(dp.getV(ic1));
                    ctx.beginPath();
                    ctx.moveTo(x, y0);
                    ctx.lineTo(x, y);
                    ctx.stroke();
                }
            }
        }
    }

    /**
     * Fills the area of curve ic0/ic1. For non-parametrized mappings each run is closed down to
     * the bottom canvas edge (getCanvasMin of the y transformation). Parametrized curves are
     * filled as the polygon of their points. All runs of the step form share one path that is
     * filled once at the end.
     */
    private final void drawFilledDataset(final JsDataSet ds, final JsArray<JsDataPoint> dps, int ic0, int ic1,
            final String interpolationType) {
        final IDashCanvasContext ctx = bv.getCtx();
        final boolean parametrized = "parametrized".equals(ds.getDataMapping());
        final boolean const_until_next = "CONST_UNTIL_NEXT".equals(interpolationType);
        ctx.beginPath();
        if (const_until_next) {
            int open = 0;
            double x, y, lastx = 0.0, lasty = 0.0;
            double firstx = Double.NaN;
            for (int i = 0; i < dps.length(); ++i) {
                final JsDataPoint dp = dps.get(i);
                if (dp.hasV(ic0) && dp.hasV(ic1)) {
                    x = currentXTrans.transformComponent(dp.getV(ic0));
                    y = currentYTrans.transformComponent(dp.getV(ic1));
                    // firstx remembers where the current run started, so the area can later be
                    // closed back along the bottom edge to that x.
                    if (Double.isNaN(firstx))
                        firstx = x;
                    if (open > 0) {
                        ctx.lineTo(x, lasty);
                        if (lasty != y)
                            ctx.lineTo(x, y);
                    } else {
                        ctx.moveTo(x, y);
                    }
                    lastx = x;
                    lasty = y;
                    ++open;
                } else {
                    // End line since we lack a y-value
                    // But if this point still has an x-value,
                    // extend the last level up to it first
                    if (open > 0 && dp.hasV(ic0)) {
                        x = currentXTrans.transformComponent(dp.getV(ic0));
                        ctx.lineTo(x, lasty);
                        lastx = x;
                    }
                    // At a gap the run is closed along the bottom edge to its start, and firstx is
                    // cleared so the closing at the end is skipped unless a new run starts.
                    if (open > 0 && !parametrized) {
                        ctx.lineTo(lastx, currentYTrans.getCanvasMin());
                        ctx.lineTo(firstx, currentYTrans.getCanvasMin());
                        firstx = Double.NaN;
                    }
                    open = 0;
                }
            }
            // An open step line gets the same wave ending as in drawLineDataset; lastx then moves
            // to the wave end so the area is closed from there.
            if (open > 0) {
                x = currentXTrans.getCanvasMax();
                if (x > lastx) {
                    double scale = (x - lastx) / 30.0;
                    scale = (scale > 1.0) ? 1.0 : scale;
                    ctx.lineTo(x - 25.0 * scale, lasty);
                    ctx.bezierCurveTo(x - 23.0 * scale, lasty, x - 22.0 * scale, lasty + 3.0 * scale,
                            x - 20.0 * scale, lasty + 3.0 * scale);
                    ctx.bezierCurveTo(x - 18.0 * scale, lasty + 3.0 * scale, x - 17.0 * scale, lasty - 3.0 * scale,
                            x - 15.0 * scale, lasty - 3.0 * scale);
                    ctx.bezierCurveTo(x - 13.0 * scale, lasty - 3.0 * scale, x - 12.0 * scale, lasty,
                            x - 10.0 * scale, lasty);
                    lastx = x - 10.0 * scale;
                }
            }
            // Closes the final run down to the bottom edge and back to its first x.
            if (!parametrized && !Double.isNaN(firstx)) {
                ctx.lineTo(lastx, currentYTrans.getCanvasMin());
                ctx.lineTo(firstx, currentYTrans.getCanvasMin());
            }
            ctx.fill();
        } else {
            // In linear mode points lacking a component are skipped without ending the area, so
            // the outline connects across gaps.
            int open = 0;
            double x, y, lastx = 0.0;
            for (int i = 0; i < dps.length(); ++i) {
                final JsDataPoint dp = dps.get(i);
                // Non-parametrized areas start on the bottom edge under the first point and end on
                // the bottom edge under the last point.
                if (!dp.hasV(ic0) || !dp.hasV(ic1))
                    continue;
                x = currentXTrans.transformComponent(dp.getV(ic0));
                y = currentYTrans.transformComponent(dp.getV(ic1));
                if (open > 0)
                    ctx.lineTo(x, y);
                else if (parametrized) {
                    ctx.beginPath();
                    ctx.moveTo(x, y);
                } else {
                    ctx.beginPath();
                    ctx.moveTo(x, currentYTrans.getCanvasMin());
                    ctx.lineTo(x, y);
                }
                lastx = x;
                ++open;
            }
            if (open > 0) {
                if (!parametrized)
                    ctx.lineTo(lastx, currentYTrans.getCanvasMin());
                ctx.fill();
            }
        }
    }

    /**
     * For every point with x (component 0) and both bounds, draws a vertical segment from the
     * lower bound ic0 to the upper bound ic1, used for the bar style of min-max mappings.
     */
    private final void drawMinMaxConn(final JsArray<JsDataPoint> dps, int ic0, int ic1) {
        final IDashCanvasContext ctx = bv.getCtx();
        for (int i = 0; i < dps.length(); ++i) {
            final JsDataPoint dp = dps.get(i);
            if (!dp.hasV(0) || !dp.hasV(ic0) || !dp.hasV(ic1))
                continue;
            ctx.beginPath();
            ctx.moveTo(currentXTrans.transformComponent(dp.getV(0)), currentYTrans.transformComponent(dp.getV(ic0)));
            ctx.lineTo(currentXTrans.transformComponent(dp.getV(0)), currentYTrans.transformComponent(dp.getV(ic1)));
            ctx.stroke();
        }
    }

    /**
     * Completes a band started by drawMinMaxArea. It walks back from point i-1 to point i0 along
     * the upper component ic1, then closes and fills the path. The points in that span must have x
     * and ic1, since values are read without checks. In step mode each earlier level is drawn
     * first at the later point's x, mirroring the forward steps.
     */
    private final void closeMinMaxArea(final JsArray<JsDataPoint> dps, final int ic1, final IDashCanvasContext ctx,
            final int i0, int i, final boolean constUntilNext) {
        double lastx = Double.NaN;
        while (--i >= i0) {
            final JsDataPoint dp = dps.get(i);
            final double x = currentXTrans.transformComponent(dp.getV(0));
            final double y = currentYTrans.transformComponent(dp.getV(ic1));
            if (constUntilNext && !Double.isNaN(lastx))
                ctx.lineTo(lastx, y);
            ctx.lineTo(x, y);
            lastx = x;
        }
        ctx.closePath();
        ctx.fill();
    }

    /**
     * Fills the band between lower component ic0 and upper component ic1 against x in component 0.
     * Each run goes forward along the lower values and back along the upper values, and runs end
     * at points missing values. The caller sets the fill style.
     */
    private final void drawMinMaxArea(final JsArray<JsDataPoint> dps, int ic0, int ic1, final String interpolationType) {
        final IDashCanvasContext ctx = bv.getCtx();
        final boolean const_until_next = "CONST_UNTIL_NEXT".equals(interpolationType);
        if (const_until_next) {
            // i0 is the index of the first point of the open run, or -1 when no run is open.
            int i0 = -1;
            double x, y, lastx = 0.0, lasty = 0.0;
            for (int i = 0; i < dps.length(); ++i) {
                JsDataPoint dp = dps.get(i);
                if (dp.hasV(ic0) && dp.hasV(ic1)) {
                    x = currentXTrans.transformComponent(dp.getV(0));
                    y = currentYTrans.transformComponent(dp.getV(ic0));
                    // The forward edge follows the step shape in CONST_UNTIL_NEXT mode, like
                    // drawLineDataset.
                    if (i0 >= 0) {
                        ctx.lineTo(x, lasty);
                        if (lasty != y)
                            ctx.lineTo(x, y);
                    } else {
                        ctx.beginPath();
                        ctx.moveTo(x, y);
                        i0 = i;
                    }
                    lastx = x;
                    lasty = y;
                } else {
                    // End area since we lack a y-value
                    // But if this point still has an x-value,
                    // extend the last level up to it first
                    if (i0 >= 0 && dp.hasV(ic0)) {
                        lastx = currentXTrans.transformComponent(dp.getV(0));
                        ctx.lineTo(lastx, lasty);
                    }
                    // At a gap the outline rises at lastx to the previous point's upper value, and
                    // closeMinMaxArea then returns along the upper values to the run start.
                    if (i0 >= 0) {
                        dp = dps.get(i - 1);
                        lasty = currentYTrans.transformComponent(dp.getV(ic1));
                        ctx.lineTo(lastx, lasty);
                        closeMinMaxArea(dps, ic1, ctx, i0, i, const_until_next);
                    }
                    i0 = -1;
                }
            }
            // An open run at the end gets the wave ending on the lower edge. A mirrored wave then
            // leads back along the last upper value before the run is closed. Without room toward
            // the canvas edge the outline simply rises to the last upper value.
            if (i0 >= 0) {
                x = currentXTrans.getCanvasMax();
                if (x > lastx) {
                    double scale = (x - lastx) / 30.0;
                    scale = (scale > 1.0) ? 1.0 : scale;
                    ctx.lineTo(x - 25.0 * scale, lasty);
                    ctx.bezierCurveTo(x - 23.0 * scale, lasty, x - 22.0 * scale, lasty + 3.0 * scale,
                            x - 20.0 * scale, lasty + 3.0 * scale);
                    ctx.bezierCurveTo(x - 18.0 * scale, lasty + 3.0 * scale, x - 17.0 * scale, lasty - 3.0 * scale,
                            x - 15.0 * scale, lasty - 3.0 * scale);
                    ctx.bezierCurveTo(x - 13.0 * scale, lasty - 3.0 * scale, x - 12.0 * scale, lasty,
                            x - 10.0 * scale, lasty);
                    JsDataPoint dp = dps.get(dps.length() - 1);
                    lasty = currentYTrans.transformComponent(dp.getV(ic1));
                    ctx.lineTo(x - 10.0 * scale, lasty);
                    ctx.bezierCurveTo(x - 12.0 * scale, lasty, x - 13.0 * scale, lasty - 3.0 * scale,
                            x - 15.0 * scale, lasty - 3.0 * scale);
                    ctx.bezierCurveTo(x - 17.0 * scale, lasty - 3.0 * scale, x - 18.0 * scale, lasty + 3.0 * scale,
                            x - 20.0 * scale, lasty + 3.0 * scale);
                    ctx.bezierCurveTo(x - 22.0 * scale, lasty + 3.0 * scale, x - 23.0 * scale, lasty, x - 25.0 * scale,
                            lasty);
                } else {
                    JsDataPoint dp = dps.get(dps.length() - 1);
                    lasty = currentYTrans.transformComponent(dp.getV(ic1));
                    ctx.lineTo(lastx, lasty);
                }
                closeMinMaxArea(dps, ic1, ctx, i0, dps.length(), const_until_next);
            }
        } else {
            // Linear mode connects the lower values point by point and closes each run at the
            // first point lacking x or a bound.
            int i0 = -1;
            for (int i = 0; i < dps.length(); ++i) {
                final JsDataPoint dp = dps.get(i);
                if (!dp.hasV(0) || !dp.hasV(ic0) || !dp.hasV(ic1)) {
                    // End area since we lack either x or one of the y-values
                    if (i0 >= 0) {
                        closeMinMaxArea(dps, ic1, ctx, i0, i, const_until_next);
                        i0 = -1;
                    }
                    continue;
                }
                final double x = currentXTrans.transformComponent(dp.getV(0));
                final double y = currentYTrans.transformComponent(dp.getV(ic0));
                if (i0 < 0) {
                    i0 = i;
                    ctx.beginPath();
                    ctx.moveTo(x, y);
                } else
                    ctx.lineTo(x, y);
            }
            if (i0 >= 0)
                closeMinMaxArea(dps, ic1, ctx, i0, dps.length(), const_until_next);
        }
    }

    /**
     * Cycles dash styles: dashed, dotted, dash-dot, dash-dot-dot, solid, then back to dashed. Any
     * other value, including null, yields "dashed". minmidmax uses it so the middle line differs
     * from the outer ones.
     */
    private static final String nextDashStyle(final String dashStyle) {
        final String d;
        if ("dashed".equals(dashStyle))
            d = "dotted";
        else if ("dotted".equals(dashStyle))
            d = "dash-dot";
        else if ("dash-dot".equals(dashStyle))
            d = "dash-dot-dot";
        else if ("dash-dot-dot".equals(dashStyle))
            d = "solid";
        else
            d = "dashed";
        return d;
    }

    /**
     * Draws annotation texts with their symbols, and optionally marks extreme values, for curve
     * ic0/ic1 in the given colour. It runs in the unclipped pass, so it checks canvas bounds
     * itself and skips points outside the plot.
     */
    private final void drawAnnotations(final JsDataSet ds, final int ic0, final int ic1, final JsColor color) {
        final JsArray<JsDataPoint> dps = ds.getResultSet().getData();
        // Draw the actual visible annotations (that are within the clipping area)
        for (int i = 0; i < dps.length(); ++i) {
            final JsDataPoint dp = dps.get(i);
            // Only points with annotation text and an x value get a label; a missing y puts the
            // label on the bottom edge.
            if (null == dp.getAnn() || !dp.hasV(ic0))
                continue;
            final double x = currentXTrans.transformComponent(dp.getV(ic0));
            final double y;
            if (dp.hasV(ic1))
                y = currentYTrans.transformComponent(dp.getV(ic1));
            else
                y = currentYTrans.getCanvasMin();

            if (x < currentXTrans.getCanvasMin() || x > currentXTrans.getCanvasMax()
                    || y < currentYTrans.getCanvasMin() || y > currentYTrans.getCanvasMax())
                continue;
            final TextDrawVisitorHelper vh = new TextDrawVisitorHelper();
            vh.setCtx(bv.getCtx());
            vh.setPSFont(ds.getAnnotationFont());
            vh.setFontSize(ds.getAnnotationFontSize());
            // The annotation alignment uses the same "vertical-horizontal" form as cell alignment,
            // e.g. "bottom-center".
            vh.setAlign(ds.getAnnotationAlignment().split("-")[1]);
            vh.setValign(ds.getAnnotationAlignment().split("-")[0]);
            vh.setColor(color.getCssColor());
            JsSimpleText.newInstance(dp.getAnn()).accept(vh);
            bv.getCtx().save();
            try {
                // The label is offset from the point by the x and y label spaces, then rotated by
                // the annotation angle in degrees around that offset point.
                bv.getCtx().translate(x + ds.getAnnotationXlabelspace(), y + ds.getAnnotationYlabelspace());
                if (ds.getAnnotationAngle() != 0.0)
                    bv.getCtx().rotate(Math.toRadians(ds.getAnnotationAngle()));
                bv.getCtx().transform(1.0, 0.0, 0.0, -1.0, 0.0, 0.0);
                vh.drawMe();
            } finally {
                bv.getCtx().restore();
            }
            // The point symbol is drawn after the text is restored, so it is not rotated or
            // flipped.
            CanvasStyledPointHelper.drawStyledPoint(bv.getCtx(), JsPoint.newInstance(x, y), ds.getSymbol(),
                    ds.getSymbolSize() * 0.5);
        }

        // If this data set wants the minima and maxima indicated, of course only then
        if (ds.isShowMinmax()) {
            // Marks points equal to the component minimum or maximum, and for parametrized data
            // also to the x extremes. Only components with a valid range take part. In a run of
            // consecutive hits only the first and last points get a symbol; e.g. three
            // neighbouring points at the maximum get two symbols.
            boolean hasXRange = false;
            boolean hasYRange = false;
            double xmin = 0.0, xmax = 0.0, ymin = 0.0, ymax = 0.0;
            hasYRange = ds.getResultSet().getResultInfo().getComponent(ic1).hasValidRange();
            ymin = ds.getResultSet().getResultInfo().getComponent(ic1).getMin();
            ymax = ds.getResultSet().getResultInfo().getComponent(ic1).getMax();
            if ("parametrized".equals(ds.getDataMapping())) {
                hasXRange = ds.getResultSet().getResultInfo().getComponent(ic0).hasValidRange();
                xmin = ds.getResultSet().getResultInfo().getComponent(ic0).getMin();
                xmax = ds.getResultSet().getResultInfo().getComponent(ic0).getMax();
            }
            // status 0 means no run, 1 means one hit has been marked, and 2 means later hits are
            // pending with lastx and lasty holding the latest one.
            int status = 0;
            double lastx = 0.0, lasty = 0.0;
            for (int i = 0; i < dps.length(); ++i) {
                final JsDataPoint dp = dps.get(i);
                boolean hit = false;
                if (dp.hasV(ic0) && dp.hasV(ic1)
                        && (hasYRange && (dp.getV(ic1) == ymin || dp.getV(ic1) == ymax)
                        || hasXRange && (dp.getV(ic0) == xmin || dp.getV(ic0) == xmax))) {
                    final double x = currentXTrans.transformComponent(dp.getV(ic0));
                    final double y = currentYTrans.transformComponent(dp.getV(ic1));
                    if (x >= currentXTrans.getCanvasMin() && x <= currentXTrans.getCanvasMax()
                            && y >= currentYTrans.getCanvasMin() && y <= currentYTrans.getCanvasMax()) {
                        hit = true;
                        if (status == 0) {
                            CanvasStyledPointHelper.drawStyledPoint(bv.getCtx(), JsPoint.newInstance(x, y),
                                    ds.getSymbol(), ds.getSymbolSize() * 0.5);
                            status = 1;
                        } else {
                            status = 2;
                            lastx = x;
                            lasty = y;
                        }
                    }
                }
                // When a run ends, its last pending hit is marked; a run of one point was already
                // marked on entry.
                if (!hit) {
                    if (status == 2)
                        CanvasStyledPointHelper.drawStyledPoint(bv.getCtx(), JsPoint.newInstance(lastx, lasty),
                                ds.getSymbol(), ds.getSymbolSize() * 0.5);
                    status = 0;
                }

            }
            // Marks the pending last hit of a run that reaches the end of the data.
            if (status == 2)
                CanvasStyledPointHelper.drawStyledPoint(bv.getCtx(), JsPoint.newInstance(lastx, lasty),
                        ds.getSymbol(), ds.getSymbolSize() * 0.5);
        }
    }

    /**
     * Draws one data set for the current ordinate, with the styles of the data set applied first.
     * In the unclipped pass it draws annotations; in the clipped pass it draws fills, lines, bars
     * or boxes according to the data mapping. visitGraph calls it once per ordinate and pass.
     */
    @Override
    public void visitDataSet(final JsDataSet dataset) {
        final JsResultSet rs = dataset.getResultSet();
        final JsArrayInteger to = dataset.getTargetOrdinates();
        // A data set without target ordinates is drawn only while the first ordinate (or none) is
        // current, so it is not repeated for every ordinate.
        if ((to == null || !(to.length() > 0)) && currentOrdinateIndex > 0)
            return;
        // Data that has not arrived yet is skipped with a warning; the graph is drawn without it.
        if (rs == null) {
            log.warn("data set with URL [" + dataset.getDataUrl() + "] is not yet loaded.");
            return;
        }
        final JsArray<JsDataPoint> dps = rs.getData();
        final JsArray<JsComponentInfo> cps = rs.getResultInfo().getComponents();
        final IDashCanvasContext ctx = bv.getCtx();
        JsColor annotationColor = null;
        // The line style is applied first and gives the annotation colour; the fill style gives it
        // only when there is no line style. A data set with neither style draws nothing.
        if (dataset.getLineStyle() != null) {
            bv.processStrokeStyle(dataset.getLineStyle());
            annotationColor = dataset.getLineStyle().getColor();
        }
        if (dataset.getFillStyle() != null) {
            bv.processFillStyle(dataset.getFillStyle());
            if (null == annotationColor)
                annotationColor = dataset.getFillStyle().getColor();
        }
        if (null == annotationColor)
            return;
        // Butt caps make bar ends match the data values exactly.
        if ("bar".equals(dataset.getGraphStyle()))
            ctx.setLineCap("butt");
        // Chronological data has x in component 0 and one curve per further component. Component
        // ic belongs to curve index ic-1, so with three components curves 0 and 1 use components 1
        // and 2. ExtraRangeHelper decides whether that curve belongs to the current ordinate.
        if ("chronological".equals(dataset.getDataMapping())) {
            if (dps.length() > 0) {
                for (int ic = 1; ic < cps.length(); ++ic) {
                    if (!ExtraRangeHelper.checkTargetOrdinate(to, ic - 1, currentOrdinateIndex))
                        continue;
                    // In the clipped pass fills are drawn before lines so lines stay on top.
                    if (isClippedContext) {
                        if (dataset.getFillStyle() != null)
                            drawFilledDataset(dataset, dps, 0, ic, rs.getResultInfo().getInterpolationType());
                        if (dataset.getLineStyle() != null)
                            drawLineDataset(dataset, dps, 0, ic, rs.getResultInfo().getInterpolationType());
                    } else
                        drawAnnotations(dataset, 0, ic, annotationColor);
                }
            }
        } else if ("parametrized".equals(dataset.getDataMapping())) {
            if (dps.length() > 0) {
                // Parametrized data stores each curve as an x, y pair: components 1 and 2 are
                // curve 0, 3 and 4 curve 1. A trailing unpaired component is ignored.
                for (int ic = 1; ic + 1 < cps.length(); ic += 2) {
                    if (!ExtraRangeHelper.checkTargetOrdinate(to, (ic - 1) / 2, currentOrdinateIndex))
                        continue;
                    if (isClippedContext) {
                        if (dataset.getFillStyle() != null)
                            drawFilledDataset(dataset, dps, ic, ic + 1, rs.getResultInfo().getInterpolationType());
                        if (dataset.getLineStyle() != null)
                            drawLineDataset(dataset, dps, ic, ic + 1, rs.getResultInfo().getInterpolationType());
                    } else
                        drawAnnotations(dataset, ic, ic + 1, annotationColor);
                }
            }
        } else if ("minmax".equals(dataset.getDataMapping())) {
            if (dps.length() > 0) {
                // Min-max data stores a lower and upper component per curve, plotted against
                // component 0.
                for (int ic = 1; ic + 1 < cps.length(); ic += 2) {
                    if (!ExtraRangeHelper.checkTargetOrdinate(to, (ic - 1) / 2, currentOrdinateIndex))
                        continue;
                    if (isClippedContext) {
                        // The band is filled when a fill style exists; the bar style joins bounds
                        // by vertical segments, otherwise both bounds are drawn as lines.
                        if (dataset.getFillStyle() != null)
                            drawMinMaxArea(dps, ic, ic + 1, rs.getResultInfo().getInterpolationType());
                        if ("bar".equals(dataset.getGraphStyle())) {
                            if (dataset.getLineStyle() != null)
                                drawMinMaxConn(dps, ic, ic + 1);
                        } else {
                            if (dataset.getLineStyle() != null) {
                                // Without a fill style, the band is tinted with the line colour at
                                // alpha 0.2; save and restore keep this fill from affecting the
                                // next curve.
                                if (dataset.getFillStyle() == null) {
                                    ctx.save();
                                    try {
                                        final JsColor c = JsColor.newInstance("",
                                                dataset.getLineStyle().getColor().getRed(), dataset.getLineStyle()
                                                        .getColor().getGreen(), dataset.getLineStyle().getColor()
                                                        .getBlue(), 0.2);
                                        ctx.setFillStyle(c.getCssColor());
                                        drawMinMaxArea(dps, ic, ic + 1, rs.getResultInfo().getInterpolationType());
                                    } finally {
                                        ctx.restore();
                                    }
                                }
                                drawLineDataset(dataset, dps, 0, ic, rs.getResultInfo().getInterpolationType());
                                drawLineDataset(dataset, dps, 0, ic + 1, rs.getResultInfo().getInterpolationType());
                            }
                        }
                    } else {
                        drawAnnotations(dataset, 0, ic, annotationColor);
                        drawAnnotations(dataset, 0, ic + 1, annotationColor);
                    }
                }
            }
        } else if ("minmidmax".equals(dataset.getDataMapping())) {
            if (dps.length() > 0) {
                // Min-mid-max data uses triples per curve: the band spans the first and third
                // components and the middle one is drawn as its own line.
                for (int ic = 1; ic + 2 < cps.length(); ic += 3) {
                    if (!ExtraRangeHelper.checkTargetOrdinate(to, (ic - 1) / 3, currentOrdinateIndex))
                        continue;
                    if (isClippedContext) {
                        if (dataset.getFillStyle() != null)
                            drawMinMaxArea(dps, ic, ic + 2, rs.getResultInfo().getInterpolationType());
                        if ("bar".equals(dataset.getGraphStyle())) {
                            if (dataset.getLineStyle() != null)
                                drawMinMaxConn(dps, ic, ic + 2);
                        } else {
                            if (dataset.getLineStyle() != null) {
                                drawLineDataset(dataset, dps, 0, ic, rs.getResultInfo().getInterpolationType());
                                drawLineDataset(dataset, dps, 0, ic + 2, rs.getResultInfo().getInterpolationType());
                            }
                        }
                        // The middle line gets the next dash style in the cycle so it can be told
                        // apart from the bounds. save and restore undo both the dash change and
                        // the tinted band fill.
                        if (dataset.getLineStyle() != null) {
                            ctx.save();
                            try {
                                final String d = nextDashStyle(dataset.getLineStyle().getDashStyle());
                                EntitiesDrawVisitor.setDashStyleToCanvasContext(ctx, d, dataset.getLineStyle()
                                        .getDashLength());
                                // Inside the saved state, the middle curve (component ic+1) is
                                // drawn with the changed dash style.
                                drawLineDataset(dataset, dps, 0, ic + 1, rs.getResultInfo().getInterpolationType());
                                if (!"bar".equals(dataset.getGraphStyle())) {
                                    if (dataset.getFillStyle() == null) {
                                        final JsColor c = JsColor.newInstance("",
                                                dataset.getLineStyle().getColor().getRed(), dataset.getLineStyle()
                                                        .getColor().getGreen(), dataset.getLineStyle().getColor()
                                                        .getBlue(), 0.2);
                                        ctx.setFillStyle(c.getCssColor());
                                        drawMinMaxArea(dps, ic, ic + 2, rs.getResultInfo().getInterpolationType());
                                    }
                                }
                            } finally {
                                ctx.restore();
                            }
                        }
                    } else {
                        drawAnnotations(dataset, 0, ic + 1, annotationColor);
                    }
                }
            }
        } else if ("boxwhisker".equals(dataset.getDataMapping())) {
            // Box-whisker data forms a single curve, target index 0, drawn only in the clipped
            // pass.
            if (!ExtraRangeHelper.checkTargetOrdinate(to, 0, currentOrdinateIndex))
                return;
            if (isClippedContext)
                drawBoxWhiskerDataset(dataset, dps);
        } else {
            log.warn("data mapping [" + dataset.getDataMapping() + "] not implemented for data set with URL ["
                    + dataset.getDataUrl() + "].");
        }
    }

    /**
     * Starts a legend sample path along height y from x -30 to -5, left of the text origin.
     * Loading data sets get a wave in the middle, and data sets that failed to load get a zigzag.
     * The path is left open for the caller to stroke, or to extend and fill.
     */
    private void drawDataSetLegend(final JsDataSet ds, final double y) {
        final IDashCanvasContext ctx = bv.getCtx();
        ctx.beginPath();
        ctx.moveTo(-30.0, y);
        if (ds.isLoading()) {
            ctx.lineTo(-25.0, y);
            ctx.bezierCurveTo(-23.0, y, -22.0, y + 4.0, -20.0, y + 4.0);
            ctx.bezierCurveTo(-18.0, y + 4.0, -17.0, y - 4.0, -15.0, y - 4.0);
            ctx.bezierCurveTo(-13.0, y - 4.0, -12.0, y, -10.0, y);
        } else if (ds.isFailedToLoad()) {
            ctx.lineTo(-21.5, y);
            ctx.lineTo(-19.0, y + 5.0);
            ctx.lineTo(-16.0, y - 5.0);
            ctx.lineTo(-13.5, y);
        }
        ctx.lineTo(-5.0, y);
    }

    /**
     * Draws a whole graph in a saved context. The order is the x grid, the first ordinate's grid,
     * the ordinate axes, frame lines for sides without an axis, the x axes, the data sets in two
     * passes, captions and finally the legend. The finally block restores the context and clears
     * the shared state.
     */
    @Override
    public void visitGraph(final JsGraph graph) {
        final IDashCanvasContext ctx = bv.getCtx();
        ctx.save();
        try {
            final JsPoint p1 = graph.getP1();
            final JsPoint p2 = graph.getP2();
            final double w = p2.getX() - p1.getX();
            final double h = p2.getY() - p1.getY();

            final JsAxis xAxis = graph.getAbscissa();
            // One display range for the abscissa and one per ordinate, indexed like getOrdinates.
            final DisplayRange xRange = ExtraRangeHelper.getXDisplayRange(graph);
            final DisplayRange[] yRanges = ExtraRangeHelper.getYDisplayRanges(graph);

            // p3 is the corner with p2's x and p1's y, and p4 the corner with p1's x and p2's y;
            // with p1 and p2 the two other corners they describe the plot rectangle.
            final JsPoint p3 = JsPoint.newInstance(graph.getP2().getX(), graph.getP1().getY());
            final JsPoint p4 = JsPoint.newInstance(graph.getP1().getX(), graph.getP2().getY());
            // The x grid is laid along p1 to p3 with lines reaching the p4 side. Lines at the ends
            // are dropped according to the first ordinate's visibility.
            if (null != xAxis.getGridMetric() && xAxis.getGridMetric().isShow()) {
                currentP1 = p1;
                currentP2 = p3;
                currentGridDelta = JsPoint.newInstance(p4.getX() - p1.getX(), p4.getY() - p1.getY());
                currentRange = xRange;
                currentOrdinateIndex = -1;
                if (graph.getOrdinates().length() > 0)
                    currentOtherAxisVisibility = graph.getOrdinates().get(0).getVisibility();
                else
                    currentOtherAxisVisibility = null;
                visitGridMetric(xAxis.getGridMetric());
            }
            // Width already used by axes on each side. Each axis beyond the first on a side is
            // shifted 30 units along the grid delta.
            double leftIndent = 0.0;
            double rightIndent = 0.0;
            // Starts as the plot rectangle; drawTickLabel enlarges it with every tick label so
            // captions land outside them.
            currentBoundingBoxWithAxes = new BoundingBox(graph.getP1().getX(), graph.getP1().getY(), graph.getP2()
                    .getX(), graph.getP2().getY());
            for (int i = 0; i < graph.getOrdinates().length(); ++i) {
                currentOrdinateIndex = i;
                currentRange = yRanges[i];
                currentOtherAxisVisibility = xAxis.getVisibility();
                final JsAxis yAxis = graph.getOrdinates().get(i);
                // Only the first ordinate draws a grid; its lines run from the p1 to p4 edge
                // across to the p3 side.
                if (i == 0) {
                    if (null != yAxis.getGridMetric() && yAxis.getGridMetric().isShow()) {
                        currentGridDelta = JsPoint.newInstance(p3.getX() - p1.getX(), p3.getY() - p1.getY());
                        currentP1 = p1;
                        currentP2 = p4;
                        visitGridMetric(yAxis.getGridMetric());
                    }
                }
                // A min-side ordinate lies on the p1 to p4 edge. The first one drawn sits on the
                // edge, and each later one is moved by the accumulated indent along the unit grid
                // delta: fac is leftIndent divided by the delta length.
                if (yAxis.getVisibility().equals("min") || yAxis.getVisibility().equals("both")) {
                    currentGridDelta = JsPoint.newInstance(p3.getX() - p1.getX(), p3.getY() - p1.getY());
                    if (leftIndent == 0.0) {
                        currentP1 = p1;
                        currentP2 = p4;
                    } else {
                        final double ld = Math.hypot(currentGridDelta.getX(), currentGridDelta.getY());
                        final double fac = leftIndent / ld;
                        currentP1 = JsPoint
                                .newInstance(p1.getX() + fac * currentGridDelta.getX(), p1.getY() + fac
                                        * currentGridDelta.getY());
                        currentP2 = JsPoint
                                .newInstance(p4.getX() + fac * currentGridDelta.getX(), p4.getY() + fac
                                        * currentGridDelta.getY());
                    }
                    leftIndent += 30.0;
                    visitAxis(yAxis);
                }
                // A max-side ordinate points its delta back toward p1. The last ordinate always
                // sits on the p3 to p2 edge; others are moved by the accumulated right indent.
                if (yAxis.getVisibility().equals("max") || yAxis.getVisibility().equals("both")) {
                    currentGridDelta = JsPoint.newInstance(p1.getX() - p3.getX(), p1.getY() - p3.getY());
                    if (i == graph.getOrdinates().length() - 1) {
                        currentP1 = p3;
                        currentP2 = p2;
                    } else {
                        final double ld = Math.hypot(currentGridDelta.getX(), currentGridDelta.getY());
                        final double fac = rightIndent / ld;
                        currentP1 = JsPoint.newInstance(p3.getX() - fac * currentGridDelta.getX(), p3.getY() - fac
                                * currentGridDelta.getY());
                        currentP2 = JsPoint.newInstance(p2.getX() - fac * currentGridDelta.getX(), p2.getY() - fac
                                * currentGridDelta.getY());
                    }
                    rightIndent += 30.0;
                    visitAxis(yAxis);
                }
            }
            // Sides where no ordinate was drawn still get a plain frame line, using the first
            // ordinate's line width.
            if (graph.getOrdinates().length() > 0) {
                final JsAxis yAxis = graph.getOrdinates().get(0);
                if (leftIndent == 0.0) {
                    currentP1 = p1;
                    currentP2 = p4;
                    drawAxisLine(yAxis);
                }
                if (rightIndent == 0.0) {
                    currentP1 = p3;
                    currentP2 = p2;
                    drawAxisLine(yAxis);
                }
            }
            // The abscissa state is set for the bottom edge p1 to p3. currentOtherAxisVisibility
            // is cleared because axis drawing does not read it.
            currentRange = xRange;
            currentOrdinateIndex = -1;
            currentOtherAxisVisibility = null;
            currentP1 = p1;
            currentP2 = p3;
            // Hidden axis sides are still drawn as a plain line so the plot frame stays closed.
            if (xAxis.getVisibility().equals("min") || xAxis.getVisibility().equals("both")) {
                currentGridDelta = JsPoint.newInstance(p4.getX() - p1.getX(), p4.getY() - p1.getY());
                visitAxis(xAxis);
            } else {
                drawAxisLine(xAxis);
            }
            // The top edge runs from p4 to p2 with its delta pointing down toward p1.
            currentP1 = p4;
            currentP2 = p2;
            if (xAxis.getVisibility().equals("max") || xAxis.getVisibility().equals("both")) {
                currentGridDelta = JsPoint.newInstance(p1.getX() - p4.getX(), p1.getY() - p4.getY());
                visitAxis(xAxis);
            } else {
                drawAxisLine(xAxis);
            }
            // Both data set passes run inside one saved state, so the clip set between them is
            // removed by the restore in finally.
            try {
                ctx.save();
                currentXTrans = ExtraRangeHelper.getComponentTransformation(p1.getX(), p2.getX(), xAxis, xRange);
                // The first pass is unclipped: visitDataSet only draws annotations, which check
                // plot bounds themselves.
                isClippedContext = false;
                for (int i = 0; i < graph.getOrdinates().length(); ++i) {
                    final JsAxis yAxis = graph.getOrdinates().get(i);
                    currentOrdinateIndex = i;
                    currentYTrans = ExtraRangeHelper.getComponentTransformation(p1.getY(), p2.getY(), yAxis,
                            yRanges[i]);
                    for (int j = 0; j < graph.getDataSets().length(); ++j) {
                        final JsDataSet ds = graph.getDataSets().get(j);
                        visitDataSet(ds);
                    }
                }
                // The clip confines the second pass, which draws fills and lines, to the plot
                // rectangle.
                ctx.beginPath();
                ctx.rect(p1.getX(), p1.getY(), w, h);
                ctx.clip();
                isClippedContext = true;
                for (int i = 0; i < graph.getOrdinates().length(); ++i) {
                    final JsAxis yAxis = graph.getOrdinates().get(i);
                    currentOrdinateIndex = i;
                    currentYTrans = ExtraRangeHelper.getComponentTransformation(p1.getY(), p2.getY(), yAxis,
                            yRanges[i]);
                    for (int j = 0; j < graph.getDataSets().length(); ++j) {
                        final JsDataSet ds = graph.getDataSets().get(j);
                        visitDataSet(ds);
                    }
                }
            } finally {
                ctx.restore();
            }

            // Captions come after the clip is removed so they can sit outside the plot, around the
            // bounding box built by the axes.
            final JsArray<JsCaption> captions = graph.getCaptions();
            if (captions != null)
                for (int i = 0; i < captions.length(); ++i) {
                    final JsCaption caption = captions.get(i);
                    visitCaption(caption);
                }
            // The legend is drawn in a frame moved to the legend point and flipped so y grows
            // downward. Each entry moves the frame down by its text height. These transforms stay
            // in effect until the final restore.
            if (graph.isShowLegends()) {
                ctx.translate(graph.getLegendPoint().getX(), graph.getLegendPoint().getY());
                ctx.transform(1.0, 0.0, 0.0, -1.0, 0.0, 0.0);
                // lh sums the heights of the header and all entries and is stored on the graph as
                // the legend height.
                double lh = 0.0;
                if (graph.getLegendHeader() != null && graph.getLegendHeader().length() > 0) {
                    final TextDrawVisitorHelper vh = new TextDrawVisitorHelper();
                    vh.setPSFont(graph.getLegendFont());
                    vh.setFontSize(graph.getLegendFontSize());
                    vh.setLineSkip(graph.getLegendLineSkip());
                    vh.setLineBreakWidth(graph.getLegendWidth());
                    vh.setCtx(bv.getCtx());
                    JsSimpleText.newInstance(graph.getLegendHeader()).accept(vh);
                    vh.drawMe();
                    ctx.translate(0.0, vh.getTotalHeight());
                    lh += vh.getTotalHeight();
                }
                // Shifts the text origin 30 units right, leaving x -30 to -5 for the sample.
                bv.getCtx().translate(+30.0, 0.0);
                for (int j = 0; j < graph.getDataSets().length(); ++j) {
                    final JsDataSet ds = graph.getDataSets().get(j);
                    if (ds.getFillStyle() != null) {
                        bv.processFillStyle(ds.getFillStyle());
                        // A fill sample covers the band from 0.3 times the font size down to the
                        // full font size below the entry top.
                        double y = graph.getLegendFontSize() * 0.3;
                        drawDataSetLegend(ds, y);
                        final double yb = graph.getLegendFontSize();
                        ctx.lineTo(-5.0, yb);
                        ctx.lineTo(-30.0, yb);
                        ctx.fill();
                    }
                    // Line samples are drawn for every graph style except "point". They sit at 0.3
                    // times the font size above a fill sample, or at 0.6 times it when there is no
                    // fill.
                    if (ds.getLineStyle() != null && !"point".equals(ds.getGraphStyle())) {
                        bv.processStrokeStyle(ds.getLineStyle());
                        final double y = ds.getLineStyle() != null && ds.getFillStyle() != null ? graph
                                .getLegendFontSize() * 0.3 : graph.getLegendFontSize() * 0.6;
                        drawDataSetLegend(ds, y);
                        ctx.stroke();
                    }
                    // Point and interpolate styles also show their symbol at x -17.5, the middle
                    // of the sample, at the same height as the line sample.
                    if (ds.getLineStyle() != null
                            && ("point".equals(ds.getGraphStyle()) || "interpolate".equals(ds.getGraphStyle()))) {
                        bv.processStrokeStyle(ds.getLineStyle());
                        final double y = ds.getLineStyle() != null && ds.getFillStyle() != null ? graph
                                .getLegendFontSize() * 0.3 : graph.getLegendFontSize() * 0.6;
                        final double scale = ds.getSymbolSize() * 0.5;
                        CanvasStyledPointHelper.drawStyledPoint(ctx, JsPoint.newInstance(-17.5, y), ds.getSymbol(),
                                scale);
                    }
                    final TextDrawVisitorHelper vh = new TextDrawVisitorHelper();
                    vh.setFont(graph.getLegendFont());
                    vh.setFontSize(graph.getLegendFontSize());
                    vh.setLineSkip(graph.getLegendLineSkip());
                    // The text line-break width is reduced by the 30 units used by the sample.
                    vh.setLineBreakWidth(graph.getLegendWidth() - 30.0);
                    vh.setCtx(bv.getCtx());
                    final String txt;
                    // With show-minmax and loaded data, the label is followed by the extreme
                    // values. The pattern has one optional decimal per precision step: precision 2
                    // gives "0.##", so 3.14159 prints as "3.14".
                    if (ds.isShowMinmax() && ds.getResultSet() != null) {
                        int i = ds.getMinmaxPrecision();
                        final StringBuffer fsb = new StringBuffer("0.");
                        for (; i > 0; --i)
                            fsb.append('#');
                        final NumberFormat nf = NumberFormat.getFormat(fsb.toString());

                        final StringBuffer sb = new StringBuffer();
                        sb.append(ds.getLabel());
                        final JsResultInfo ri = ds.getResultSet().getResultInfo();
                        if ("parametrized".equals(ds.getDataMapping())) {
                            Double xmin = null, xmax = null, ymin = null, ymax = null;
                            // For parametrized data, x extremes are taken over every odd component
                            // and y extremes over every even component from 2. The text reads
                            // "label, min=(x,y), max=(x,y)", with "-" for missing values.
                            for (i = 1; i + 1 < ri.getComponents().length(); i += 2) {
                                JsComponentInfo rc = ri.getComponents().get(i);
                                // The first component seeds each extreme even without a valid
                                // range; later components replace it only when their range is
                                // valid.
                                if (xmin == null || (rc.hasValidRange() && rc.getMin() < xmin))
                                    xmin = rc.getMin();
                                if (xmax == null || (rc.hasValidRange() && rc.getMax() > xmax))
                                    xmax = rc.getMax();
                                rc = ri.getComponents().get(i + 1);
                                if (ymin == null || (rc.hasValidRange() && rc.getMin() < ymin))
                                    ymin = rc.getMin();
                                if (ymax == null || (rc.hasValidRange() && rc.getMax() > ymax))
                                    ymax = rc.getMax();
                            }
                            sb.append(", min=(");
                            sb.append(xmin == null ? "-" : nf.format(xmin.doubleValue()));
                            sb.append(",");
                            sb.append(ymin == null ? "-" : nf.format(ymin.doubleValue()));
                            sb.append("), max=(");
                            sb.append(xmax == null ? "-" : nf.format(xmax.doubleValue()));
                            sb.append(",");
                            sb.append(ymax == null ? "-" : nf.format(ymax.doubleValue()));
                            sb.append(")");
                        } else {
                            Double min = null, max = null;
                            // Other mappings take the extremes over all components after component
                            // 0, so every curve and bound of the data set counts.
                            for (i = 1; i < ri.getComponents().length(); ++i) {
                                final JsComponentInfo rc = ri.getComponents().get(i);
                                if (min == null || (rc.hasValidRange() && rc.getMin() < min))
                                    min = rc.getMin();
                                if (max == null || (rc.hasValidRange() && rc.getMax() > max))
                                    max = rc.getMax();
                            }
                            if (min != null) {
                                sb.append(", min=");
                                sb.append(nf.format(min.doubleValue()));
                            }
                            if (max != null) {
                                sb.append(", max=");
                                sb.append(nf.format(max.doubleValue()));
                            }
                        }
                        txt = sb.toString();
                    } else
                        txt = ds.getLabel();
                    JsSimpleText.newInstance(txt).accept(vh);
                    vh.drawMe();
                    ctx.translate(0.0, vh.getTotalHeight());
                    lh += vh.getTotalHeight();
                }
                // Stores the total legend height on the graph.
                graph.setLegendHeight(lh);
            }
        } finally {
            // Clearing every graph field after the restore keeps stale axis or transformation data
            // from reaching later visits, including table rendering, which reuses currentP1 and
            // currentP2.
            ctx.restore();
            currentOrdinateIndex = -1;
            currentOtherAxisVisibility = null;
            currentXTrans = null;
            currentYTrans = null;
            currentRange = null;
            currentP1 = null;
            currentP2 = null;
            currentGridDelta = null;
            currentBoundingBoxWithAxes = null;
        }
    }

    /**
     * Prepares the row loop. For vertical foldouts p2Y starts at the top of the partition; for
     * horizontal foldouts, where table columns play the role of rows, p1X starts at its left edge.
     */
    private void initialize2YForRowLoop(final String foldoutDirection) {
        if (this.isVerticalFoldout(foldoutDirection)) {
            p2Y = this.currentP2.getY();
        } else if (this.isHorizontalFoldout(foldoutDirection)) {
            p1X = this.currentP1.getX();
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * Prepares a row's column walk. For vertical foldouts p1X returns to the partition's left
     * edge; for horizontal foldouts p2Y returns to its top.
     */
    private void initialize1XForColumnLoop(final String foldoutDirection) {
        if (this.isVerticalFoldout(foldoutDirection)) {
            p1X = this.currentP1.getX();
        } else if (this.isHorizontalFoldout(foldoutDirection)) {
            p2Y = this.currentP2.getY();
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * Starts a cell's extent along the row at its leading edge: p2X = p1X for vertical foldouts,
     * p1Y = p2Y for horizontal ones.
     */
    private void initialize2XForCellRender(final String foldoutDirection) {
        if (this.isVerticalFoldout(foldoutDirection)) {
            p2X = p1X;
        } else if (this.isHorizontalFoldout(foldoutDirection)) {
            p1Y = p2Y;
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * Extends the cell by one spanned logical column: rightward by a column width for vertical
     * foldouts, downward by a row height for horizontal ones.
     */
    private void increment2XByCellWidth(final JsTable table, final String foldoutDirection, final int column) {
        if (this.isVerticalFoldout(foldoutDirection)) {
            p2X += this.getColumnWidth(table, foldoutDirection, column);
        } else if (this.isHorizontalFoldout(foldoutDirection)) {
            p1Y -= this.getColumnWidth(table, foldoutDirection, column);
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * Starts the cell's extent across rows at the row's edge: p1Y = p2Y for vertical foldouts, p2X
     * = p1X for horizontal ones.
     */
    private void initialize1YForCellRender(final String foldoutDirection) {
        if (this.isVerticalFoldout(foldoutDirection)) {
            p1Y = p2Y;
        } else if (this.isHorizontalFoldout(foldoutDirection)) {
            p2X = p1X;
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * Extends the cell by one spanned logical row: downward by a row height for vertical foldouts,
     * rightward by a column width for horizontal ones.
     */
    private void decrement1YByCellHeight(final JsTable table, final String foldoutDirection, final int row) {
        if (this.isVerticalFoldout(foldoutDirection)) {
            p1Y -= this.getRowHeight(table, foldoutDirection, row);
        } else if (this.isHorizontalFoldout(foldoutDirection)) {
            p2X += this.getRowHeight(table, foldoutDirection, row);
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * Moves the column cursor to the end of the cell just drawn, so the next cell starts where
     * this one ends.
     */
    private void increment1XToEndOfCell(final String foldoutDirection) {
        if (this.isVerticalFoldout(foldoutDirection)) {
            p1X = p2X;
        } else if (this.isHorizontalFoldout(foldoutDirection)) {
            p2Y = p1Y;
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * Skips one logical column, used for positions covered by a span from an earlier row and for
     * empty positions after the cells run out.
     */
    private void increment1XByColumnWidth(final JsTable table, final String foldoutDirection, final int column) {
        if (this.isVerticalFoldout(foldoutDirection)) {
            p1X += this.getColumnWidth(table, foldoutDirection, column);
        } else if (this.isHorizontalFoldout(foldoutDirection)) {
            p2Y -= this.getColumnWidth(table, foldoutDirection, column);
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * Advances to the next logical row: down by the row height for vertical foldouts, right by the
     * column width for horizontal ones.
     */
    private void decrement2YByRowHeight(final JsTable table, final String foldoutDirection, final int row) {
        if (this.isVerticalFoldout(foldoutDirection)) {
            p2Y -= this.getRowHeight(table, foldoutDirection, row);
        } else if (this.isHorizontalFoldout(foldoutDirection)) {
            p1X += this.getRowHeight(table, foldoutDirection, row);
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * Sets a starting x for the border pass. The vertical-foldout renderer replaces p1X and p1Y
     * with currentP1 and currentP2 values itself.
     */
    private void initialize1XForBorderLoop(final String foldoutDirection) {
        if (this.isVerticalFoldout(foldoutDirection)) {
            p1X = this.currentP1.getX();
        } else if (this.isHorizontalFoldout(foldoutDirection)) {
            p2X = this.currentP1.getX();
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * Sets a starting y for the border pass from the top of the current partition.
     */
    private void initialize1YForBorderLoop(final String foldoutDirection) {
        if (this.isVerticalFoldout(foldoutDirection)) {
            p1Y = this.currentP2.getY();
        } else if (this.isHorizontalFoldout(foldoutDirection)) {
            p2Y = this.currentP2.getY();
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * Uses the table's own foldout direction.
     */
    protected void renderHTablePartitionDown(final JsTable table, final int row0, final int rown, final int cell0,
            final boolean first, final boolean last) {
        this.renderHTablePartitionDown(table, row0, rown, cell0, first, last, table.getFoldoutDirection());
    }

    /**
     * Lays out logical rows row0 up to rown, exclusive, taking cells in order from index cell0.
     * Each cell gets its corner fields and is passed to the wrapped visitor, and the borders are
     * drawn afterwards. When last is false, the inner border of the cell ending in each column
     * replaces that column's bottom border, so the copy shows a partition separator.
     */
    protected void renderHTablePartitionDown(final JsTable table, final int row0, final int rown, final int cell0,
            final boolean first, final boolean last, final String foldoutDirection) {
        if (log.isDebugEnabled()) {
            log.debug("Called renderHTablePartitionDown for row0 = " + row0 + ", rown = " + rown + ", cell0 = " + cell0
                    + ", first = " + first + ", last = " + last);
        }
        int icell = cell0;
        // coverage[j] counts how many more rows column j is taken by a cell from an earlier row.
        // It starts empty because visitTable ends partitions only where no span continues.
        int[] coverage = this.constructEmptyCoverageArray(table, foldoutDirection);
        JsCellBorder[] innerBorder;
        if (last) {
            innerBorder = null;
        } else {
            innerBorder = new JsCellBorder[this.getNumberOfColumns(table, foldoutDirection)];
        }
        // The trace prints the p1 values in both positions.
        this.initialize2YForRowLoop(foldoutDirection);
        if (log.isDebugEnabled()) {
            log.debug("Render: After initialize2YForRowLoop: p1 = (" + p1X + ", " + p1Y + "), p2 = (" + p1X + ", "
                    + p1Y + ")");
        }
        // for rows...
        for (int i = row0; i < rown; ++i) {
            this.initialize1XForColumnLoop(foldoutDirection);
            if (log.isDebugEnabled()) {
                log.debug("==> After initialize1XForColumnLoop: p1 = (" + p1X + ", " + p1Y + "), p2 = (" + p1X + ", "
                        + p1Y + ")" + ", i = " + i);
            }
            // for columns...
            int j = 0;
            // A logical row is complete when every logical column is either covered by a spanning
            // cell or consumed by a cell or empty space.
            while (j < this.getNumberOfColumns(table, foldoutDirection)) {
                // The column is taken by a cell of an earlier row, so the cursor skips it without
                // drawing.
                if (coverage[j] > 0) {
                    this.increment1XByColumnWidth(table, foldoutDirection, j);
                    j++;
                    if (log.isDebugEnabled()) {
                        log.debug("==> Cell covered by multi-row cell from prev. row, p1 = (" + p1X + ", " + p1Y
                                + "), p2 = (" + p1X + ", " + p1Y + "), j = " + j);
                    }
                    continue;
                }
                // Once all cells are used, remaining positions stay empty. They are marked covered
                // for this row only, and their inner border is cleared.
                if (icell >= table.getCells().length()) {
                    // For empty cells, coverage is always "1". Otherwise, we will not recognize the case where
                    // two or more multi-cells cover the empty space from (j,i) to (j+1,i+k), for some k
                    // larger than 1.
                    coverage[j] = 1;
                    if (innerBorder != null) {
                        innerBorder[j] = null;
                    }
                    this.increment1XByColumnWidth(table, foldoutDirection, j);
                    if (log.isDebugEnabled()) {
                        log.debug("==> No cells left, after increment1XByColumnWidth: p1 = (" + p1X + ", " + p1Y
                                + "), p2 = (" + p1X + ", " + p1Y + "), j = " + j);
                    }
                    j++;
                    continue;
                }
                // Cells are consumed strictly in order, filling the free positions of each row
                // from left to right.
                final JsAbstrTableCell cell = table.getCells().get(icell++);
                this.initialize2XForCellRender(foldoutDirection);
                if (log.isDebugEnabled()) {
                    log.debug("==> After initialize2XForCellRender: p1 = (" + p1X + ", " + p1Y + "), p2 = (" + p1X
                            + ", " + p1Y + ")" + ", icell = " + icell);
                }
                // for columns with row spans...
                for (int jj = j; jj < j + this.getColumnSpan(table, foldoutDirection, cell); ++jj) {
                    // Every column the cell spans is marked with the cell's row span. A cell with
                    // column span 2 and row span 3 at column 1 sets coverage[1] and coverage[2] to
                    // 3, which blocks those columns for the next two rows.
                    coverage[jj] = this.getRowSpan(table, foldoutDirection, cell);
                    if (innerBorder != null) {
                        innerBorder[jj] = cell.getInnerBorder();
                    }
                    this.increment2XByCellWidth(table, foldoutDirection, jj);
                    if (log.isDebugEnabled()) {
                        log.debug("==> After increment2XByCellWidth: p1 = (" + p1X + ", " + p1Y + "), p2 = (" + p1X
                                + ", " + p1Y + ")" + ", jj = " + jj);
                    }
                }
                this.initialize1YForCellRender(foldoutDirection);
                if (log.isDebugEnabled()) {
                    log.debug("==> After initialize1YForCellRender: p1 = (" + p1X + ", " + p1Y + "), p2 = (" + p1X
                            + ", " + p1Y + ")");
                }
                // for rows with column spans...
                for (int ii = i; ii < i + this.getRowSpan(table, foldoutDirection, cell); ++ii) {
                    // The cell's far edge moves across every row it spans, so a multi-row cell is
                    // drawn once at full size.
                    this.decrement1YByCellHeight(table, foldoutDirection, ii);
                    if (log.isDebugEnabled()) {
                        log.debug("==> After decrement1YByCellHeight: p1 = (" + p1X + ", " + p1Y + "), p2 = (" + p1X
                                + ", " + p1Y + "), ii = " + ii);
                    }
                }
                if (log.isDebugEnabled()) {
                    log.debug("==> Painting with p1 = (" + p1X + "," + p1Y + ") and p2 = (" + p2X + "," + p2Y
                            + ")");
                }
                // The cell is drawn through the wrapped visitor; the cell visit methods here read
                // the corner fields set above.
                cell.accept(bv);
                this.increment1XToEndOfCell(foldoutDirection);
                // The column index jumps past all columns the cell spans.
                j += this.getColumnSpan(table, foldoutDirection, cell);
                if (log.isDebugEnabled()) {
                    log.debug("==> After increment1XToEndOfCell: p1 = (" + p1X + ", " + p1Y + "), p2 = (" + p1X
                            + ", " + p1Y + "), j = " + j);
                }
            }
            // One row is done, so every coverage count drops by one; columns without a span go
            // negative, which still counts as free.
            for (int j1 = 0; j1 < this.getNumberOfColumns(table, foldoutDirection); ++j1) {
                coverage[j1]--;
            }
            this.decrement2YByRowHeight(table, foldoutDirection, i);
            if (log.isDebugEnabled()) {
                log.debug("==> Advancing in Y direction, after decrement2YByRowHeight: p1 = (" + p1X + ", " + p1Y
                        + "), p2 = (" + p1X + ", " + p1Y + "), i = " + i);
            }
        }
        // The rows are drawn; the borders of the partition follow, in the layout of the foldout
        // direction.
        this.initialize1XForBorderLoop(foldoutDirection);
        this.initialize1YForBorderLoop(foldoutDirection);
        if (log.isDebugEnabled()) {
            log.debug("Calculating borders...: cellBorders.length is " + table.getCellBorders().length());
            for (int n = 0; n < table.getCellBorders().length(); ++n) {
                final JsArray<JsCellBorder> borderArray = table.getCellBorders().get(n);
                for (int m = 0; m < borderArray.length(); ++m) {
                    final JsCellBorder border = borderArray.get(m);
                    if (border == null) {
                        log.debug("borders[" + n + "][" + m + "] = null");
                    } else {
                        log.debug("borders[" + n + "][" + m + "] not null with orientation " + border.getOrientation());
                    }
                }
            }
        }
        if (this.isVerticalFoldout(foldoutDirection)) {
            this.renderBordersForVerticalFoldout(table, innerBorder, row0, rown, first);
        } else { // Horizontal foldout
            this.renderBordersForHorizontalFoldout(table, innerBorder, row0, rown, first);
        }
    }

    private void renderBordersForVerticalFoldout(JsTable table, JsCellBorder[] innerBorder, int row0, int rown,
            boolean first) {
        // Borders are stored as 2R+1 arrays for R rows. Even index r holds the horizontal borders
        // along boundary r/2, and odd r holds the vertical borders of row (r-1)/2. The first
        // partition starts at its top boundary (row0*2); later copies start at row0*2+1 because
        // the preceding copy already drew that boundary. The walk ends at the partition's bottom
        // boundary rown*2. For rows 0 to 2 of the first copy it visits r = 0 to 4.
        p1X = this.currentP1.getX();
        p1Y = this.currentP2.getY();
        if (log.isDebugEnabled()) {
            log.debug("Starting renderBordersForVerticalFoldout with this.p1X = " + p1X + ", this.p1Y = " + p1Y);
        }
        // for each border array...
        for (int r = (first ? row0 * 2 : row0 * 2 + 1); r < table.getCellBorders().length()
                && r <= rown * 2; ++r) {
            JsArray<JsCellBorder> row = table.getCellBorders().get(r);
            if (log.isDebugEnabled()) {
                log.debug("==> Processing r = " + r);
            }
            // rowHeight stays 0 on boundary arrays, so segments there are horizontal; on row
            // arrays it is the row height, so segments are vertical.
            double rowHeight = 0;
            // for odd r (row of actual cell contents), decrement y by height
            if (r % 2 == 1) {
                // r/2 is integer division, so r = 3 reads the height of row 1; p1Y moves to the
                // bottom of that row before its vertical borders are drawn.
                rowHeight = table.getRowHeights().get((int) Math.floor(r / 2));
                p1Y -= rowHeight;
                if (log.isDebugEnabled()) {
                    log.debug("====> Setting rowHeight to " + rowHeight + ", decrementing this.p1Y to " + p1Y);
                }
            }
            // for each border...
            int startB = 0;
            if (log.isDebugEnabled()) {
                log.debug("==> Starting b loop with startB = " + startB + ", endB = " + (row.length() - 1));
            }
            // Each array is drawn from its first border across the table width.
            for (int b = startB;

            b < row.length(); b++) {
                // On the bottom boundary of a partition that is not last, the stored inner border
                // of a column is used when one exists; otherwise the table's own border is used.
                JsCellBorder border;
                // if this is not the last partition, this is the last border array and we have an inner border
                // for this column, use that inner border, otherwise the regular one
                if (innerBorder != null && r == rown * 2 && b < innerBorder.length
                        && innerBorder[b] != null) {
                    border = innerBorder[b];
                    if (log.isDebugEnabled()) {
                        log.debug("====> Using inner border for r = " + r + " and b = " + b);
                    }
                } else {
                    border = row.get(b);
                    if (log.isDebugEnabled()) {
                        log.debug("====> Using cell border for r = " + r + " and b = " + b);
                    }
                }
                // On boundary arrays each segment is one column wide; on row arrays the segment
                // has zero width and spans the row height.
                double colWidth = 0;
                // for even r (row of borders), increment x by column width
                if (r % 2 == 0) {
                    colWidth = table.getColWidths().get(b);
                }
                p2X = p1X + colWidth;
                p2Y = p1Y + rowHeight;
                if (log.isDebugEnabled()) {
                    log.debug("====> Drawing with: p1x = " + p1X + ", p1y = " + p1Y + ", p2x = " + p2X + ", p2Y = "
                            + p2Y + ", colWidth = " + colWidth);
                    log.debug("====> stroke = " + border.getStroke() + ", orientation = " + border.getOrientation()
                            + ", shape: " + border.getShapeType());
                }
                // The border is drawn through the wrapped visitor; visitCellBorder strokes from
                // (p1X, p1Y) to (p2X, p2Y).
                border.accept(bv);
                // advance to next border/cell
                // if we have just rendered a horizontal border, move to its end
                // (the y position is the same)
                // if we have just rendered a vertical border, advance x by the column width
                if (rowHeight == 0.0) {
                    // After a horizontal segment the next one starts at its end.
                    p1X = p2X;
                    p1Y = p2Y;
                    if (log.isDebugEnabled()) {
                        log.debug("====> Setting this.p1X to " + p1X + " and this.p1Y to " + p1Y);
                    }
                } else {
                    // After a vertical segment x moves by the width of column b; the last border
                    // of a row has no column and moves by 0.
                    colWidth = b < table.getColWidths().length() ? table.getColWidths().get(b) : 0.0;
                    p1X += colWidth;
                    p2X += colWidth;
                    if (log.isDebugEnabled()) {
                        log.debug("====> Setting colWidth to " + colWidth + ", this.p1X to " + p1X + " and this.p2X to "
                                + p1Y);
                    }
                }
            }
            // Returns to the table's left edge, which is the partition's left edge for vertical
            // foldouts.
            p1X = table.getP1().getX();
            if (log.isDebugEnabled()) {
                log.debug("==> Setting this.p1X back to " + p1X);
            }
        }
    }

    private void renderBordersForHorizontalFoldout(JsTable table, JsCellBorder[] innerBorder, int row0, int rown,
            boolean first) {
        // For horizontal foldouts a partition is a range of table columns, row0 to rown - 1. Every
        // border array of the table is visited, limited to those columns. p1X starts at the
        // partition's left edge and p1Y at its top.
        p1X = this.currentP1.getX();
        p1Y = this.currentP2.getY();
        if (log.isDebugEnabled()) {
            log.debug("Starting renderBordersForHorizontalFoldout with this.p1X = " + p1X + ", this.p1Y = " + p1Y
                    + ", row0 = " + row0 + ", rown = " + rown + ", first = " + first);
        }
        // for each border array...
        for (int r = 0; r < 2 * table.getRowHeights().length() + 1; ++r) {
            // Index r has the same meaning as in the vertical case: even r holds horizontal
            // borders, odd r vertical borders within a row.
            JsArray<JsCellBorder> row = table.getCellBorders().get(r);
            if (log.isDebugEnabled()) {
                log.debug("==> Processing r = " + r);
            }
            double rowHeight = 0;
            // for odd r (row of actual cell contents), decrement y by height
            if (r % 2 == 1) {
                // Moves to the bottom of table row (r-1)/2 before its vertical borders are drawn.
                rowHeight = table.getRowHeights().get((int) Math.floor(r / 2));
                p1Y -= rowHeight;
                if (log.isDebugEnabled()) {
                    log.debug("====> Setting rowHeight to " + rowHeight + ", decrementing this.p1Y to " + p1Y);
                }
            }
            // for each border...
            int startB = row0 + ((first || r % 2 == 0) ? 0 : 1);
            // Horizontal borders cover columns startB to rown - 1; vertical borders run to index
            // rown, the right edge of the partition. For a later copy with row0 2 and rown 4, even
            // arrays draw borders 2 and 3 and odd arrays draw 3 and 4.
            int endB = rown - (r % 2 == 0 ? 1 : 0);
            if (log.isDebugEnabled()) {
                log.debug("==> Starting b loop with startB = " + startB + ", endB = " + endB);
            }
            // Each array draws only the borders of the partition's columns, bounded by the array
            // length.
            for (int b = startB; b <= endB && b < row.length(); b++) {
                JsCellBorder border;
                // if we have an inner border
                // array, use that inner border array when
                // we have an odd number (i.e. we are
                // in the actual cell grid, not the border grid)
                // and we are at the end of the
                // partition
                if (innerBorder != null && r % 2 == 1 && b == endB && b < innerBorder.length
                        && innerBorder[b] != null) {
                    // The rightmost vertical border of a partition that is not last uses the
                    // stored inner border of that row when one exists.
                    border = innerBorder[b];
                    if (log.isDebugEnabled()) {
                        log.debug("====> Using inner border for r = " + r + " and b = " + b);
                    }
                } else {
                    border = row.get(b);
                    if (log.isDebugEnabled()) {
                        log.debug("====> Using cell border for r = " + r + " and b = " + b);
                    }
                }
                double colWidth = 0;
                // for even r (row of borders), increment x by column width
                if (r % 2 == 0) {
                    colWidth = table.getColWidths().get(b);
                }
                // A later copy skips the leading vertical border, drawn by the preceding copy, so
                // its first vertical border sits one column width (column b-1) to the right of the
                // partition edge.
                if (b == startB && r % 2 == 1 && !first) {
                    p1X += table.getColWidths().get(b - 1);
                }
                // Horizontal segments end one column width to the right; vertical segments end one
                // row height above p1Y.
                p2X = p1X + colWidth;
                p2Y = p1Y + rowHeight;

                if (log.isDebugEnabled()) {
                    log.debug("====> Drawing with: p1x = " + p1X + ", p1y = " + p1Y + ", p2x = " + p2X + ", p2Y = "
                            + p2Y + ", colWidth = " + colWidth);
                    log.debug("====> stroke = " + border.getStroke() + ", orientation = " + border.getOrientation()
                            + ", shape: " + border.getShapeType());
                }
                border.accept(bv);
                // advance to next border/cell
                // if we have just rendered a horizontal border, move to its end
                // (the y position is the same)
                // if we have just rendered a vertical border, advance x by the column width
                if (rowHeight == 0.0) {
                    p1X = p2X;
                    p1Y = p2Y;
                    if (log.isDebugEnabled()) {
                        log.debug("====> Setting this.p1X to " + p1X + " and this.p1Y to " + p1Y);
                    }
                } else {
                    // After a vertical segment x moves by the width of column b, or by 0 beyond
                    // the last column.
                    colWidth = b < table.getColWidths().length() ? table.getColWidths().get(b) : 0.0;
                    p1X += colWidth;
                    p2X += colWidth;
                    if (log.isDebugEnabled()) {
                        log.debug("====> Setting colWidth to " + colWidth + ", this.p1X to " + p1X + " and this.p2X to "
                                + p1Y);
                    }
                }
            }
            // Returns to the partition's left edge for the next border array.
            p1X = this.currentP1.getX();
            if (log.isDebugEnabled()) {
                log.debug("==> Setting this.p1X back to " + p1X);
            }
        }
    }

    private boolean isUpFoldout(String foldoutDirection) {
        return "up".equals(foldoutDirection);
    }

    private boolean isDownFoldout(String foldoutDirection) {
        return "down".equals(foldoutDirection);
    }

    private boolean isLeftFoldout(String foldoutDirection) {
        return "left".equals(foldoutDirection);
    }

    private boolean isRightFoldout(String foldoutDirection) {
        return "right".equals(foldoutDirection);
    }

    /**
     * Every direction-dependent helper throws IllegalArgumentException for anything other than
     * "up", "down", "left" or "right".
     */
    private boolean isVerticalFoldout(String foldoutDirection) {
        return this.isUpFoldout(foldoutDirection) || this.isDownFoldout(foldoutDirection);
    }

    private boolean isHorizontalFoldout(String foldoutDirection) {
        return this.isLeftFoldout(foldoutDirection) || this.isRightFoldout(foldoutDirection);
    }

    /**
     * A new int array starts with zero in every entry, meaning no column is covered.
     */
    private int[] constructEmptyCoverageArray(JsTable table, String foldoutDirection) {
        int numberOfColumns = this.getNumberOfColumns(table, foldoutDirection);
        return new int[numberOfColumns];
    }

    /**
     * For horizontal foldouts table rows act as logical columns, because partitions are cut across
     * columns instead of rows.
     */
    private int getNumberOfColumns(JsTable table, String foldoutDirection) {
        if (this.isVerticalFoldout(foldoutDirection)) {
            return table.getColWidths().length();
        } else if (this.isHorizontalFoldout(foldoutDirection)) {
            return table.getRowHeights().length();
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * Logical rows are the direction in which partitions are cut: table rows for vertical
     * foldouts, table columns for horizontal ones.
     */
    private int getNumberOfRows(JsTable table, String foldoutDirection) {
        if (this.isVerticalFoldout(foldoutDirection)) {
            return table.getRowHeights().length();
        } else if (this.isHorizontalFoldout(foldoutDirection)) {
            return table.getColWidths().length();
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * Start coordinate of the partition flow: the table's top y (getP2) for vertical foldouts and
     * its left x (getP1) for horizontal ones. Later helpers use this one value as an x or a y
     * depending on direction.
     */
    private double getUpperEdgeY(JsTable table, String foldoutDirection) {
        if (this.isUpFoldout(foldoutDirection)) {
            return table.getP2().getY();
        } else if (this.isDownFoldout(foldoutDirection)) {
            return table.getP2().getY();
        } else if (this.isLeftFoldout(foldoutDirection)) {
            return table.getP1().getX();
        } else if (this.isRightFoldout(foldoutDirection)) {
            return table.getP1().getX();
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * The span across a logical row: column span for vertical foldouts, row span for horizontal
     * ones.
     */
    private int getColumnSpan(JsTable table, String foldoutDirection, JsAbstrTableCell cell) {
        if (this.isVerticalFoldout(foldoutDirection)) {
            return cell.getColSpan();
        } else if (this.isHorizontalFoldout(foldoutDirection)) {
            return cell.getRowSpan();
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * The span along logical rows: row span for vertical foldouts, column span for horizontal
     * ones.
     */
    private int getRowSpan(JsTable table, String foldoutDirection, JsAbstrTableCell cell) {
        if (this.isVerticalFoldout(foldoutDirection)) {
            return cell.getRowSpan();
        } else if (this.isHorizontalFoldout(foldoutDirection)) {
            return cell.getColSpan();
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * Size of a logical column, taken from column widths or row heights by direction.
     */
    private double getColumnWidth(JsTable table, String foldoutDirection, int column) {
        if (this.isVerticalFoldout(foldoutDirection)) {
            return table.getColWidths().get(column);
        } else if (this.isHorizontalFoldout(foldoutDirection)) {
            return table.getRowHeights().get(column);
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * Size of a logical row, taken from row heights or column widths by direction.
     */
    private double getRowHeight(JsTable table, String foldoutDirection, int row) {
        if (this.isVerticalFoldout(foldoutDirection)) {
            return table.getRowHeights().get(row);
        } else if (this.isHorizontalFoldout(foldoutDirection)) {
            return table.getColWidths().get(row);
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * Start coordinate for the first copy of a partition. Down and right copies begin at y and
     * walk toward the far edge; y is replaced by that edge when the first copy would reach it. Up
     * and left copies are stacked back toward y, so the start lies as far out as the table allows
     * but not beyond one partition size per timestamp.
     */
    private double getCurrTimestampLoopY(JsTable table, JsArrayNumber timeStamps, String foldoutDirection, double y,
            double partitionHeight) {
        if (this.isDownFoldout(foldoutDirection)) {
            if (y - partitionHeight <= table.getP1().getY()) {
                return table.getP1().getY();
            }
            return y;
        } else if (this.isUpFoldout(foldoutDirection)) {
            if (y - partitionHeight <= table.getP1().getY()) {
                return y;
            }
            // With y 500, bottom 100, partition height 100 and 2 timestamps, lowerY steps to 200
            // and the limit 500 - 2*100 gives 300. Copies then occupy 300 to 400 and 400 to 500.
            double lowerY = y;
            while (lowerY - partitionHeight > table.getP1().getY()) {
                lowerY -= partitionHeight;
            }
            return Math.max(lowerY, y - timeStamps.length() * partitionHeight);
        } else if (this.isRightFoldout(foldoutDirection)) {
            if (y + partitionHeight >= table.getP2().getX()) {
                return table.getP2().getX();
            }
            return y;
        } else if (this.isLeftFoldout(foldoutDirection)) {
            // With left edge 0, right edge 500, partition width 100 and 2 timestamps, rightY steps
            // to 400 and the limit 0 + 2*100 gives 200. Copies then occupy 100 to 200 and 0 to
            // 100.
            double rightY = y;
            if (rightY + partitionHeight >= table.getP2().getX()) {
                return y;
            }
            while (rightY + partitionHeight < table.getP2().getX()) {
                rightY += partitionHeight;
            }
            return Math.min(rightY, y + timeStamps.length() * partitionHeight);
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * Sets currentP1 and currentP2 to the box of one partition copy. It spans the table's full
     * width (or height) and partitionHeight along the flow: below y for down, above y for up,
     * right of y for right, left of y for left.
     */
    private void constructCurrentP1P2ForPartitionRender(JsTable table, String foldoutDirection, double y,
            double partitionHeight) {
        if (this.isDownFoldout(foldoutDirection)) {
            currentP1 = JsPoint.newInstance(table.getP1().getX(), y - partitionHeight);
            currentP2 = JsPoint.newInstance(table.getP2().getX(), y);
        } else if (this.isUpFoldout(foldoutDirection)) {
            currentP1 = JsPoint.newInstance(table.getP1().getX(), y);
            currentP2 = JsPoint.newInstance(table.getP2().getX(), y + partitionHeight);
        } else if (this.isRightFoldout(foldoutDirection)) {
            currentP1 = JsPoint.newInstance(y, table.getP1().getY());
            currentP2 = JsPoint.newInstance(y + partitionHeight, table.getP2().getY());
        } else if (this.isLeftFoldout(foldoutDirection)) {
            currentP1 = JsPoint.newInstance(y - partitionHeight, table.getP1().getY());
            currentP2 = JsPoint.newInstance(y, table.getP2().getY());
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * Position of the next copy: one partition size further along the direction in which copies
     * are stacked.
     */
    private double adjustYByPartitionHeight(String foldoutDirection, double y, double partitionHeight) {
        if (this.isDownFoldout(foldoutDirection)) {
            return y - partitionHeight;
        } else if (this.isUpFoldout(foldoutDirection)) {
            return y + partitionHeight;
        } else if (this.isRightFoldout(foldoutDirection)) {
            return y + partitionHeight;
        } else if (this.isLeftFoldout(foldoutDirection)) {
            return y - partitionHeight;
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * Tells whether the copy after the current one would fail the end-of-page check, so the
     * current copy must draw the closing border. For down it tests the next copy's check early:
     * currY minus two partition heights against the bottom. epsilon absorbs rounding from summed
     * row heights.
     */
    private boolean willEndOfPageBeReachedNextTime(JsTable table, String foldoutDirection, double origY, double currY,
            double partitionHeight) {
        boolean retValue;
        if (this.isDownFoldout(foldoutDirection)) {
            retValue = currY - 2.0 * partitionHeight - epsilon <= table.getP1().getY();
        } else if (this.isUpFoldout(foldoutDirection)) {
            retValue = currY + partitionHeight + epsilon >= origY;
        } else if (this.isRightFoldout(foldoutDirection)) {
            retValue = currY + 2.0 * partitionHeight + epsilon >= table.getP2().getX();
        } else if (this.isLeftFoldout(foldoutDirection)) {
            retValue = currY - partitionHeight - epsilon <= origY;
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
        if (log.isDebugEnabled()) {
            log.debug("==> willEndOfPageBeReachedNextTime called for foldout " + foldoutDirection + ", origY = "
                    + origY + ", currY = " + currY + ", epsilon = " + epsilon + ", partitionHeight = "
                    + partitionHeight + ", returning " + retValue);
        }
        return retValue;
    }

    /**
     * Stops copies that would pass the table edge (down, right), or reach the partition's original
     * position where stacking began (up, left). epsilon lets a copy that ends exactly on the edge
     * through despite rounding.
     */
    private boolean isEndOfPageReachedForY(JsTable table, String foldoutDirection, double origY, double currY,
            double partitionHeight) {
        if (this.isDownFoldout(foldoutDirection)) {
            return currY - partitionHeight - epsilon <= table.getP1().getY();
        } else if (this.isUpFoldout(foldoutDirection)) {
            return currY + epsilon >= origY;
        } else if (this.isRightFoldout(foldoutDirection)) {
            return currY + partitionHeight + epsilon >= table.getP2().getX();
        } else if (this.isLeftFoldout(foldoutDirection)) {
            return currY - epsilon <= origY;
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * Start of the next partition: down and right continue from after the last copy. Up and left
     * continue from startY, the far end of this partition's copies.
     */
    private double computeYAfterTimeStampLoop(String foldoutDirection, double y, double startY) {
        if (this.isDownFoldout(foldoutDirection)) {
            return y;
        } else if (this.isUpFoldout(foldoutDirection)) {
            return startY;
        } else if (this.isRightFoldout(foldoutDirection)) {
            return y;
        } else if (this.isLeftFoldout(foldoutDirection)) {
            return startY;
        } else {
            throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
        }
    }

    /**
     * Renders the whole table once, top down, as a single first and last partition. currentTime is
     * null, so data and time-key cells show the "t" placeholder instead of values.
     */
    public void renderDraftTable(final JsTable table) {
        if (log.isDebugEnabled()) {
            log.debug("Called renderDraftTable");
        }
        currentTime = null;
        currentP1 = table.getP1();
        currentP2 = table.getP2();
        renderHTablePartitionDown(table, 0, table.getRowHeights().length(), 0, true, true, "down");
    }

    /** Renders the table partition by partition, repeating each partition once per timestamp of its data cells */
    @Override
    public void visitTable(JsTable table) {
        // Partitions are runs of logical rows that no row span crosses. Primary data cells of a
        // partition provide a sorted set of timestamps, and the partition is drawn once per
        // timestamp with currentTime set. Rendering stops when the next copy would pass the table
        // box.
        if (log.isDebugEnabled()) {
            log.debug("Starting visitTable");
            log.debug("==========================================================================");
            JsArray<JsAbstrTableCell> cells = table.getCells();
            for (int n = 0; n < cells.length(); ++n) {
                JsAbstrTableCell cell = cells.get(n);
                log.debug("Cell " + n + " has colspan " + cell.getColSpan() + " and rowspan " + cell.getRowSpan());
            }
        }
        String foldoutDirection = table.getFoldoutDirection();
        // Same coverage bookkeeping as renderHTablePartitionDown, used here only to find partition
        // ends and the cells of each partition.
        int[] coverage = this.constructEmptyCoverageArray(table, foldoutDirection);
        double y = this.getUpperEdgeY(table, foldoutDirection);
        // y is the coordinate where the next partition starts: a y for vertical foldouts, an x for
        // horizontal ones.
        double partitionHeight = 0.0; // accumulated height of the rows in the current partition
        int icell = 0;
        int cell0 = 0;
        // Collects the timestamps of the current partition in ascending order without duplicates.
        JsArrayNumber timestamps = JavaScriptObject.createArray().cast();
        int i0 = 0;
        // for rows...
        for (int i = 0; i < this.getNumberOfRows(table, foldoutDirection); ++i) {
            // for columns...
            for (int j = 0; j < this.getNumberOfColumns(table, foldoutDirection); ++j) {
                // Debug trace of the layout loop.
                if (log.isDebugEnabled()) {
                    log.debug("Starting main loop of visitTable with foldout " + foldoutDirection
                            + " for: i = " + i + "; j = " + j + "; icell = " + icell + "; y = " + y);
                }
                // if cell (j,i) is covered by another cell, do nothing
                if (coverage[j] > 0) {
                    // Position taken by a span from an earlier row.
                    continue;
                }
                // if all table data cells have been visited, set coverage to 1 (this lets us
                // display empty space where
                // no cells are defined)
                if (icell >= table.getCells().length()) {
                    // For empty cells, coverage is always "1". Otherwise, we will not recognize the case where
                    // two or more multi-cells cover the empty space from (j,i) to (j+1,i+k), for some k
                    // larger than 1.
                    coverage[j] = 1;
                    // Empty positions after the last cell are covered for one row only.
                    continue;
                }
                if (log.isDebugEnabled()) {
                    log.debug("==> coverage[" + j + "] <= 0, icell < " + table.getCells().length());
                }
                JsAbstrTableCell cell = table.getCells().get(icell++);
                // for columns that need to be "covered" because
                // of row spans...
                for (int jj = j; jj < j + this.getColumnSpan(table, foldoutDirection, cell); ++jj) {
                    // Marks the columns of a spanning cell as in renderHTablePartitionDown, so
                    // both walks consume cells identically.
                    coverage[jj] = this.getRowSpan(table, foldoutDirection, cell);
                    if (log.isDebugEnabled()) {
                        log.debug("==> Setting coverage[" + jj + "] to " + coverage[jj]);
                    }
                }
                // Only data URL cells with disposition "primary" contribute timestamps; all other
                // cells only take part in layout.
                if (!cell.getShapeType().equals("org.evdevia.sketch.scientific.entities.DataUrlTableCell")) {
                    continue;
                }
                JsDataUrlCell duc = (JsDataUrlCell) cell;
                if (!"primary".equals(duc.getDisposition())) {
                    continue;
                }
                JsTimeKeyedRichtextSet rs = duc.getResultSet();
                if (rs == null) {
                    log.warn("==> Data cell with URL [" + duc.getContent() + "] is not yet loaded.");
                    continue;
                }
                int numberOfNewTimeStamps = 0;
                // Each timestamp is inserted at the index given by JsArrays.lowerBound after
                // checking that the value there differs. With [10, 30], t 20 is inserted at 1,
                // giving [10, 20, 30], and t 30 is skipped.
                for (int ir = 0; ir < rs.length(); ++ir) {
                    double t = rs.get(ir).getTimestamp();
                    int ip = JsArrays.lowerBound(timestamps, t);
                    if (ip < timestamps.length() && timestamps.get(ip) == t) {
                        continue;
                    }
                    JsArrays.insert(timestamps, ip, t);
                    numberOfNewTimeStamps++;
                }
                if (log.isDebugEnabled()) {
                    log.debug("==> Inserted " + numberOfNewTimeStamps + " timestamps.");
                }
            }
            // decrement all the coverage entries (since we have added a
            // row separator row)
            boolean endOfPartition = true;
            // A column still covered after the decrement means a span reaches into the next row,
            // so the partition cannot end here.
            for (int j = 0; j < this.getNumberOfColumns(table, foldoutDirection); ++j) {
                if (--coverage[j] > 0) {
                    endOfPartition = false;
                }
            }
            // increment our partition height
            partitionHeight += this.getRowHeight(table, foldoutDirection, i);
            // partitionHeight sums the sizes of all logical rows in the partition so far.
            if (log.isDebugEnabled()) {
                log.debug("EndOfPartition = " + endOfPartition + ", partitionHeight = " + partitionHeight);
            }
            // decide whether to render this partition
            if (!endOfPartition) {
                // The partition continues into the next row.
                continue;
            }

            // A partition without timestamps is still drawn once, with a NaN timestamp, so data
            // cells show "-".
            if (timestamps.length() == 0) {
                timestamps.push(Double.NaN);
            }

            final double origY = y;
            // origY is where this partition begins; startY is where its first copy goes, computed
            // by getCurrTimestampLoopY.
            final double startY = this.getCurrTimestampLoopY(table, timestamps, foldoutDirection, y, partitionHeight);
            double currY = startY;
            if (log.isDebugEnabled()) {
                log.debug("Initialized origY = " + origY + ", startY = currY = " + startY + ", y = " + y);
            }
            boolean endOfPageReached = false;
            for (int ip = 0; ip < timestamps.length(); ++ip) {
                // Stops as soon as a copy would pass the edge; copies beyond the table box are not
                // drawn.
                if (this.isEndOfPageReachedForY(table, foldoutDirection, origY, currY, partitionHeight)) {
                    if (log.isDebugEnabled()) {
                        log.debug("End of page is reached.");
                    }
                    endOfPageReached = true;
                    break;
                }
                this.constructCurrentP1P2ForPartitionRender(table, foldoutDirection, currY, partitionHeight);
                currentTime = JsRemoteRichtext.getInstance(timestamps.get(ip), null);
                if (log.isDebugEnabled()) {
                    log.debug("Before render: Setting currentP1 to (" + this.currentP1.getX() + ", "
                            + this.currentP1.getY() + ") " + " and currentP2 to (" + this.currentP2.getX()
                            + ", " + this.currentP2.getY() + "); " + " i0 = " + i0 + "; i = " + i
                            + "; ip = " + ip + "; timestamps.length = " + timestamps.length());
                }
                boolean endOfPageNextTime = this.willEndOfPageBeReachedNextTime(table, foldoutDirection, origY,
                        currY, partitionHeight);
                // isFirstRow makes a copy draw the partition's top border. For down and right only
                // the very first copy of the table does. For up and left, copies are stacked in
                // reverse, so the top is the last timestamp of the first partition or the copy
                // after which the page ends.
                boolean isFirstRow = (this.isDownFoldout(foldoutDirection) || this.isRightFoldout(foldoutDirection))
                        && (i0 == 0 && ip == 0)
                        || (this.isUpFoldout(foldoutDirection) || this.isLeftFoldout(foldoutDirection))
                        && (i0 == 0 && ip == timestamps.length() - 1
                                || endOfPageNextTime);
                // isLastRow makes a copy use the table's bottom borders instead of inner borders.
                // For down and right it is the last timestamp or the copy before the page ends;
                // for up and left it is the first timestamp, drawn at the lowest position.
                boolean isLastRow = (this.isDownFoldout(foldoutDirection) || this.isRightFoldout(foldoutDirection))
                        && (ip == timestamps.length() - 1
                                || endOfPageNextTime)
                        || (this.isUpFoldout(foldoutDirection) || this.isLeftFoldout(foldoutDirection))
                        && (ip == 0);
                // Renders logical rows i0 to i with cells starting at cell0; the four-argument
                // form takes the direction from the table.
                renderHTablePartitionDown(table, i0, i + 1, cell0, isFirstRow, isLastRow);
                currY = this.adjustYByPartitionHeight(foldoutDirection, currY, partitionHeight);
                if (log.isDebugEnabled()) {
                    log.debug("Adjusted currY to " + currY + ", startY = " + startY + ", origY = " + origY
                            + ", y = " + y);
                }
            }
            // The table box is full, so later partitions are not drawn at all.
            if (endOfPageReached) {
                break;
            }

            y = this.computeYAfterTimeStampLoop(foldoutDirection, currY, startY);

            // Starts the next partition after row i with an empty timestamp set and the first cell
            // not yet consumed.
            timestamps.setLength(0);
            partitionHeight = 0.0;
            i0 = i + 1;
            cell0 = icell;
        } // for (i)
    } // visitTable

    /**
     * Strokes a border from (p1X, p1Y) to (p2X, p2Y) as set by the border renderers. A null border
     * or one without a stroke draws nothing. save and restore keep its stroke style from leaking.
     */
    @Override
    public void visitCellBorder(final JsCellBorder cellBorder) {
        if (null == cellBorder || null == cellBorder.getStroke())
            return;
        final IDashCanvasContext ctx = bv.getCtx();
        ctx.save();
        try {
            bv.processStrokeStyle(cellBorder.getStroke());
            ctx.beginPath();
            ctx.moveTo(p1X, p1Y);
            ctx.lineTo(p2X, p2Y);
            ctx.stroke();
        } finally {
            ctx.restore();
        }

    }

    /**
     * Fills the background first so the text is drawn on top; either part is skipped when missing.
     */
    @Override
    public void visitRichtextCell(final JsRichtextCell cell) {
        if (null != cell.getBackgroundColor())
            drawCellFill(cell);
        if (null != cell.getContent())
            drawCellText(cell, cell.getContent());
    }

    /**
     * Same as rich text cells, with the text taken from the URL cell.
     */
    @Override
    public void visitRichtextUrlCell(final JsRichtextUrlCell cell) {
        if (null != cell.getBackgroundColor())
            drawCellFill(cell);
        if (null != cell.getText())
            drawCellText(cell, cell.getText());
    }

    /**
     * Draws the value of this cell for the current timestamp. Draft rendering shows "t", and a NaN
     * timestamp or unloaded data shows "-". Otherwise the result set is searched by timestamp and
     * only an exact match shows its text.
     */
    @Override
    public void visitDataUrlCell(final JsDataUrlCell cell) {
        if (null != cell.getBackgroundColor())
            drawCellFill(cell);
        if (null == currentTime)
            drawCellText(cell, JsSimpleText.newInstance("t"));
        else if (Double.isNaN(currentTime.getTimestamp()) || null == cell.getResultSet())
            drawCellText(cell, JsSimpleText.newInstance("-"));
        else {
            final int ip = JsArrays.lowerBound((JsArray<JsRemoteRichtext>) cell.getResultSet(), currentTime,
                    JsRemoteRichtext.getTimestampComparator());
            if (ip < cell.getResultSet().length()
                    && cell.getResultSet().get(ip).getTimestamp() == currentTime.getTimestamp()) {
                drawCellText(cell, cell.getResultSet().get(ip).getText());
            } else {
                drawCellText(cell, JsSimpleText.newInstance("-"));
            }
        }
    }

    /**
     * Shows the current timestamp: "t" in draft rendering and "-" for a NaN timestamp. With
     * content, the timestamp is formatted by a localized format and the content is passed along;
     * precision outside 0 to 6 falls back to 2. Without content the raw number is printed, e.g.
     * "1.5E12".
     */
    @Override
    public void visitTimeKeyCell(final JsTimeKeyCell cell) {
        if (null != cell.getBackgroundColor())
            drawCellFill(cell);
        if (null == currentTime) {
            drawCellText(cell, JsSimpleText.newInstance("t"));
        } else if (Double.isNaN(currentTime.getTimestamp())) {
            drawCellText(cell, JsSimpleText.newInstance("-"));
        } else if (null != cell.getContent()) {
            int p = cell.getPrecision();
            if (p < 0 || p > 6)
                p = 2;
            final DateTimeFormat df = TimestampFormatHelper.getLocalizedDateFormat(bv.getLocale(), p);
            final String ts = TimeZoneRegistry.INSTANCE.formatDateTime(df, currentTime.getTimestamp(),
                    cell.getContent());
            drawCellText(cell, JsSimpleText.newInstance(ts));

        } else {
            drawCellText(cell, JsSimpleText.newInstance(Double.toString(currentTime.getTimestamp())));
        }
    }
}
