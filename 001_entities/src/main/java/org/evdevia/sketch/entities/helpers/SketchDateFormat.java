/*
 * Formats dates and times with a commons-lang FastDateFormat chosen either from an explicit
 * pattern or from a precision level, a style and the locale's language. When the pattern uses an
 * abbreviated month name, the text is post-processed to drop the dot after it. Every format
 * overload goes through the delegate and then convertDateString. Double arguments are taken as
 * seconds since the epoch and rounded to milliseconds.
 */
package org.evdevia.sketch.entities.helpers;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SketchDateFormat extends Format {
	private static final long serialVersionUID = 1962647383372747365L;

	/**
	 * Read at index 3*precision+variant, with precision 0 to 8 and variant 0, 1 or 2 for short,
	 * default and long. Here, for example, precision 2 short is index 6, which is null and falls
	 * back to index 7, dd.MM.yyyy; long is index 8, dd.MMM yyyy; precision 7 default is index 22,
	 * HH:mm.
	 */
	private static final String[] DATE_FORMATS_DE = {
		"yy", "yyyy", null, 
		"MM/yyyy", "MMM yyyy", "MMMM yyyy", null,
		"dd.MM.yyyy", "dd.MMM yyyy", null,
		"dd.MM.yyyy HH", "dd.MMM yyyy HH", null,
		"dd.MM.yyyy HH:mm", "dd.MMM yyyy HH:mm", null, 
		"dd.MM.yyyy HH:mm:ss", "dd.MMM yyyy HH:mm:ss", null, 
		"dd.MM.yyyy HH:mm:ss.S", "dd.MMM yyyy HH:mm:ss.S", null,
		"HH:mm", null, null,
		"HH:mm:ss", null
	};
	private static final String[] DATE_FORMATS_GB = {
		"yy", "yyyy", null, 
		"MM/yyyy", "MMM/yyyy", "MMMM/yyyy", null,
		"dd/MM/yyyy", "dd/MMM/yyyy", null,
		"dd/MM/yyyy HH", "dd/MMM/yyyy HH", null,
		"dd/MM/yyyy HH:mm", "dd/MMM/yyyy HH:mm", null, 
		"dd/MM/yyyy HH:mm:ss", "dd/MMM/yyyy HH:mm:ss", null, 
		"dd/MM/yyyy HH:mm:ss.S", "dd/MMM/yyyy HH:mm:ss.S", null,
		"HH:mm", null, null,
		"HH:mm:ss", null
	};
	private static final String[] DATE_FORMATS_FR = {
		"yy", "yyyy", null, 
		"MM/yyyy", "MMM/yyyy", "MMMM/yyyy", null,
		"dd.MM.yyyy", "dd.MMM yyyy", null,
		"dd.MM.yyyy HH", "dd.MMM yyyy HH", null,
		"dd.MM.yyyy HH:mm", "dd.MMM yyyy HH:mm", null, 
		"dd.MM.yyyy HH:mm:ss", "dd.MMM yyyy HH:mm:ss", null, 
		"dd.MM.yyyy HH:mm:ss.S", "dd.MMM yyyy HH:mm:ss.S", null,
		"HH:mm", null, null,
		"HH:mm:ss", null
	};
	private static final String[] DATE_FORMATS_IT = {
		"yy", "yyyy", null, 
		"MM/yyyy", "MMM yyyy", "MMMM yyyy", null,
		"dd.MM.yyyy", "dd.MMM yyyy", null,
		"dd.MM.yyyy HH", "dd.MMM yyyy HH", null,
		"dd.MM.yyyy HH:mm", "dd.MMM yyyy HH:mm", null, 
		"dd.MM.yyyy HH:mm:ss", "dd.MMM yyyy HH:mm:ss", null, 
		"dd.MM.yyyy HH:mm:ss.S", "dd.MMM yyyy HH:mm:ss.S", null,
		"HH:mm", null, null,
		"HH:mm:ss", null
	};
	/**
	 * Only the default variant is filled in, so every style gives the same pattern, e.g. precision
	 * 1 gives index 4, yyyy-MM.
	 */
	private static final String[] DATE_FORMATS_C = {
		null, "yyyy", null, 
		null, "yyyy-MM", null,
		null, "yyyy-MM-dd", null,
		null, "yyyy-MM-dd HH", null,
		null, "yyyy-MM-dd HH:mm", null, 
		null, "yyyy-MM-dd HH:mm:ss", null, 
		null, "yyyy-MM-dd HH:mm:ss.S", null,
		null, "HH:mm", null,
		null, "HH:mm:ss", null
	};
	
	/**
	 * Finds three Ms preceded by a non-M character, or three Ms at the start of the pattern
	 * followed by a non-M.
	 */
	private static final Pattern DETECT_SHORT_MONTH_REGEXP = Pattern.compile("[^M]MMM|^MMM[^M]");
	/**
	 * Finds a run of two or more letters ending in a dot. In "05.Jan. 14", the digits fail the
	 * letter class, so the match is "Jan.".
	 */
	private static final Pattern REPLACE_SHORT_MONTH_DOT_REGEXP = Pattern.compile("\\p{IsAlphabetic}{2,}\\.");
	
	private final FastDateFormat delegate;
	private final boolean removeShortMonthDot;
	
	private static final Logger log = LoggerFactory.getLogger(SketchDateFormat.class);
	
	protected SketchDateFormat(final FastDateFormat delegate) {
		this.delegate = delegate;
		String fmt = delegate.getPattern();
		// If the pattern contains a short month name ("MMM" in contrast 
		// to "MMMM"), convertDateString(...) deletes the dot following 
		// the month name in the formatted string.
		removeShortMonthDot = DETECT_SHORT_MONTH_REGEXP.matcher(fmt).find();
		if (log.isDebugEnabled()) {
			log.debug("Constructed SketchDateFormat with format [" + fmt + "] and removeShortMonthDot = [" + removeShortMonthDot + "]");
		}
	}
	
	public static SketchDateFormat getInstance(final String pattern, final TimeZone timeZone, final Locale locale) {
		return new SketchDateFormat(FastDateFormat.getInstance(pattern, timeZone, locale));
	}

	public static SketchDateFormat getInstance(final int precision, final TimeZone timeZone, final Locale locale) {
		return getInstance(precision, null, timeZone, locale);
	}
	
	public static SketchDateFormat getInstance(int precision, final String style, final TimeZone timeZone, final Locale locale) {
		// An out-of-range precision becomes 2, the day-level formats. Any style other than "short"
		// or "long", null included, gives variant 1.
		if (precision < 0 || precision > 8) {
			precision = 2;
		}
		
		int variant = 1;
		if ("short".equals(style)) {
			variant = 0;
		} else if ("long".equals(style)) {
			variant = 2;
		}
		
		String fmt;
		
		String[] formats;
		// A null locale and any language other than de, fr, it or en use the C table.
		if (locale == null) {
			formats = DATE_FORMATS_C;
		} else if ("de".equals(locale.getLanguage())) {
			formats = DATE_FORMATS_DE;
		} else if ("fr".equals(locale.getLanguage())) {
			formats = DATE_FORMATS_FR;
		} else if ("it".equals(locale.getLanguage())) {
			formats = DATE_FORMATS_IT;
		} else if ("en".equals(locale.getLanguage())) {
			formats = DATE_FORMATS_GB;
		} else {
			formats = DATE_FORMATS_C;
		}

		fmt = formats[3*precision + variant];
		// Falls back to variant 1 of the same precision, which is non-null in every table.
		if (fmt == null)
			fmt = formats[3*precision + 1];
		
		FastDateFormat df = FastDateFormat.getInstance(fmt, timeZone, locale);
		return new SketchDateFormat(df);
	}
	
	@Override
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {

		// Doubles are routed to the seconds overload, so Format.format(Object) accepts seconds.
		// Other objects are appended to toAppendTo by the delegate, and a new buffer with the
		// converted text of that whole buffer is returned.
		if (obj instanceof Double) {
			return format(((Double)obj).doubleValue(), toAppendTo);
		}

		StringBuffer rawFormatted = delegate.format(obj, toAppendTo, pos);
		
		// Transmogrify if necessary
		return new StringBuffer(convertDateString(rawFormatted.toString()));
	}
	
	private String convertDateString(final String rawString) {
		
		if (log.isDebugEnabled()) {
			log.debug("Converting DateString [" + rawString + "]");
		}
		
		if (removeShortMonthDot) {
			if (log.isDebugEnabled()) {
				log.debug("... removeShortMonthDot set");
			}
			
			// Only the first match is changed: cutting at end-1 removes just its dot, e.g.
			// "05.Jan. 14" becomes "05.Jan 14". Without the flag or a match, the text is returned
			// unchanged.
			Matcher matcher = REPLACE_SHORT_MONTH_DOT_REGEXP.matcher(rawString);
			boolean found = matcher.find();
			if (found) {
				int end = matcher.end();
				String convertedString = rawString.substring(0, end - 1) + rawString.substring(end);
				if (log.isDebugEnabled()) {
					log.debug("... found Regexp with end [" + end + "]; convertedString is [" + convertedString + "]");
				}
				return convertedString;
			}
			else {
				return rawString;
			}
		}
		else {
			return rawString;
		}
	}
	
	public String getPattern() {
		return delegate.getPattern();
	}
	
	public TimeZone getTimeZone() {
		return delegate.getTimeZone();
	}
	
	public Locale getLocale() {
		return delegate.getLocale();
	}

	public String format(double seconds) {
		// Seconds are multiplied by 1000 and rounded to the nearest millisecond, e.g. 1.0004 s
		// gives 1000 ms and 1.0006 s gives 1001 ms.
		return convertDateString(delegate.format(new Date(Math.round(seconds * 1e3d))));
	}

	public String format(long millis) {
		return convertDateString(delegate.format(millis));
	}

	public String format(Date date) {
		return convertDateString(delegate.format(date));
	}

	public String format(Calendar calendar) {
		return convertDateString(delegate.format(calendar));
	}

	public StringBuffer format(double seconds, StringBuffer buf) {
		// Appends the converted text to buf and returns buf, like the other buffer overloads.
		String formatted = format(new Date(Math.round(seconds * 1e3d)));
		return buf.append(formatted);
	}

	public StringBuffer format(long millis, StringBuffer buf) {
		String formatted = format(millis);
		return buf.append(formatted);
	}

	public StringBuffer format(Date date, StringBuffer buf) {
		String formatted = format(date);
		return buf.append(formatted);
	}

	public StringBuffer format(Calendar calendar, StringBuffer buf) {
		String formatted = format(calendar);
		return buf.append(formatted);
	}

	@Override
	public Object parseObject(String source, ParsePosition pos) {
		// Leaves the index at 0, so Format.parseObject(String) throws ParseException for any
		// input.
		pos.setIndex(0);
		pos.setErrorIndex(0);
		return null;
	}
}
