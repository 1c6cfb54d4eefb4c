/*
 * Replaces wildcards of the form ${ConstraintN}, ${ConstraintN(opt)} or ${ConstraintN(opt,opt)} in
 * a text with values of the N-th entry, counting from 1, of the constraint references set through
 * setConstraintRefs. A range constraint yields its label and its min and max, shifted by the
 * reference's offset. These are formatted as numbers or, when the constraint has a time zone, as
 * dates via SketchDateFormat. Options pick the label, the start or end alone, or a precision.
 * Without a wildcard, a thread-bound simple text count of 1 makes the whole text become the first
 * constraint's output.
 */
package org.evdevia.sketch.pdf.entities.helpers;

import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.constraints.RangeConstraint;
import org.evdevia.sketch.entities.constraints.RangeConstraintRef;
import org.evdevia.sketch.entities.constraints.ShapeConstraintRef;
import org.evdevia.sketch.entities.helpers.CalendarRangeHelper;
import org.evdevia.sketch.entities.helpers.SketchDateFormat;
import org.evdevia.sketch.pdf.entities.ITextPreprocessor;
import org.evdevia.util.aop.ThreadLocalManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConstraintTextPreprocessor implements ITextPreprocessor {
	private static final Logger log = LoggerFactory.getLogger(ConstraintTextPreprocessor.class);

	/**
	 * Letters y to s give levels 0 to 5, and digits 0 to 16 give the same number; the level caps
	 * fraction digits for numbers and is handed to SketchDateFormat for dates.
	 */
	private static final Map<String,Integer> PRECISION_OPTIONS;
	
	private final Locale locale;
	
	private List<AbstrConstraintRef> constraintRefs;
	static {
		PRECISION_OPTIONS = new HashMap<String, Integer>();
		PRECISION_OPTIONS.put("y", 0);
		PRECISION_OPTIONS.put("M", 1);
		PRECISION_OPTIONS.put("d", 2);
		PRECISION_OPTIONS.put("h", 3);
		PRECISION_OPTIONS.put("m", 4);
		PRECISION_OPTIONS.put("s", 5);
		
		PRECISION_OPTIONS.put("0", 0);
		PRECISION_OPTIONS.put("1", 1);
		PRECISION_OPTIONS.put("2", 2);
		PRECISION_OPTIONS.put("3", 3);
		PRECISION_OPTIONS.put("4", 4);
		PRECISION_OPTIONS.put("5", 5);
		PRECISION_OPTIONS.put("6", 6);
		PRECISION_OPTIONS.put("7", 7);
		PRECISION_OPTIONS.put("8", 8);
		PRECISION_OPTIONS.put("9", 9);
		PRECISION_OPTIONS.put("10", 10);
		PRECISION_OPTIONS.put("11", 11);
		PRECISION_OPTIONS.put("12", 12);
		PRECISION_OPTIONS.put("13", 13);
		PRECISION_OPTIONS.put("14", 14);
		PRECISION_OPTIONS.put("15", 15);
		PRECISION_OPTIONS.put("16", 16);
	}
	public ConstraintTextPreprocessor(Locale locale) {
		super();
		this.locale = locale;
	}
	public void setConstraintRefs(List<AbstrConstraintRef> constraintRefs) {
		this.constraintRefs = constraintRefs;
	}
	/**
	 * Group 1 is the number, and groups 3 and 5 hold the first and optional second option, each
	 * made of word characters.
	 */
	protected static final Pattern CONSTRAINT_RX = Pattern.compile("\\$\\{Constraint(\\d+)(\\((\\w+)(,(\\w+))?\\))?\\}");
	@Override
	public String preprocess(String txt) {
		if (constraintRefs == null || constraintRefs.size() == 0)
			return txt;
		
		Matcher matcher = CONSTRAINT_RX.matcher(txt);
		
		StringBuffer sb = new StringBuffer();
		
		boolean firstIteration = true;
		Boolean matchFound = null;
		while (true) {
			int n;
			if (matcher.find()) {
				matchFound = true;
				// Converts the 1-based number to an index; a number too large for int throws
				// NumberFormatException.
				n = Integer.valueOf(matcher.group(1)).intValue() - 1;
			} else {
				Integer numberOfSimpleTexts = (Integer) ThreadLocalManager.getBoundResource(SIMPLE_TEXT_COUNT_THREAD_LOCAL_KEY);
				// No wildcard on the first pass and exactly one simple text counted: the first ref
				// is rendered with default options. matchFound stays false, so neither
				// appendReplacement nor appendTail runs, and the result holds only the generated
				// text, not txt.
				if (firstIteration && numberOfSimpleTexts != null && numberOfSimpleTexts.intValue() == 1 && constraintRefs != null && constraintRefs.size() > 0) {
					matchFound = false;
					n = 0;
				} else {
					if (matchFound == null || matchFound)
						matcher.appendTail(sb);
					break;
				}
			}
			firstIteration = false;
			// Skipping without appendReplacement leaves the wildcard where it is, and the next
			// append copies it unchanged; ${Constraint0} gives n = -1, for example.
			if (n < 0 || n >= constraintRefs.size()) {
				log.warn("Illegal constraint number in wildcard [{}].", matcher.group());
				continue;
			}
			AbstrConstraintRef cstr = constraintRefs.get(n);
			if (cstr instanceof ShapeConstraintRef)
				// Shape constraints produce no text.
				continue;
			if (!(cstr instanceof RangeConstraintRef)) {
				log.warn("Constraint for wildcard [{}] is no range constraint.", matchFound ? matcher.group() : txt);
				continue;
			}
			RangeConstraintRef rcr = (RangeConstraintRef) cstr;
			RangeConstraint rc = (RangeConstraint)cstr.getConstraint();
			
			int part = 0;
			int precision = rc.getPrecision();
			// i takes 3 and 5, the two option groups. An absent group is null, which matches no
			// string and has no map entry, so the defaults stay; a later option of the same kind
			// wins. Example: ${Constraint2(End,3)} renders only the second ref's max with up to 3
			// fraction digits.
			for (int i=3; i<7; i+=2) {
				String option = matchFound ? matcher.group(i) : "";
				
				if ("Start".equals(option)) {
					part = 1;
				}
				else if ("End".equals(option)) {
					part = 2;
				}
				else if ("Name".equals(option)) {
					part = 3;
				}
				else {
					Integer po = PRECISION_OPTIONS.get(option);
					if (po != null)
						precision = po.intValue();
				}
			}

			if (matchFound)
				matcher.appendReplacement(sb, "");
			if (part == 3) { 
				sb.append(rc.getLabel());
				continue;
			}
			
			Format format;
			Object from, to;
			if (rc.getTimeZone() == null) {
				NumberFormat nf = NumberFormat.getNumberInstance(locale);
				nf.setMaximumFractionDigits(precision);
				// No grouping, and precision caps the fraction digits. Example: min 1.5, max 2.25,
				// offset 1, precision 2, label L, English locale gives "L: 2.5 - 3.25".
				nf.setGroupingUsed(false);
				format = nf;		
				
				from = rc.getMin() + rcr.getOffset();
				to = rc.getMax() + rcr.getOffset();
			} else {
				format = SketchDateFormat.getInstance(precision, rc.getTimeZone(), locale);
				
				Calendar ca = Calendar.getInstance(rc.getTimeZone());
				// min and max are seconds, turned into rounded milliseconds; offsets below 0.0001
				// in magnitude are not applied.
				ca.setTimeInMillis(Math.round(rc.getMin() * 1000.0));
				Calendar cb = Calendar.getInstance(rc.getTimeZone());
				cb.setTimeInMillis(Math.round(rc.getMax() * 1000.0));
				
				if (Math.abs(rcr.getOffset()) >= 0.0001) {
					CalendarRangeHelper.addDelta(ca, rcr.getOffset());
					CalendarRangeHelper.addDelta(cb, rcr.getOffset());
				}
				
				from = ca;
				to = cb;
			}
			// Part 0 writes "label: from - to", part 1 only from, and part 2 only to.
			if (part == 0) {
				sb.append(rc.getLabel());
				sb.append(": ");
			}
			if (part == 0 || part == 1) {
				format.format(from, sb, new FieldPosition(0));
			}
			if (part == 0) {
				sb.append(" - ");
			}
			if (part == 0 || part == 2) {
				format.format(to, sb, new FieldPosition(0));
			}
			
		}
		return sb.toString();
	}

	
	/**
	 * Key of the thread-bound simple text count read by preprocess; when nothing is bound there,
	 * the no-wildcard fallback never applies.
	 */
	private static final String SIMPLE_TEXT_COUNT_THREAD_LOCAL_KEY = "org.evdevia.sketch.richtext.entities::SimpleTextCount";
}
