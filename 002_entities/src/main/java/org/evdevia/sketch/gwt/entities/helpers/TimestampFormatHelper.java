package org.evdevia.sketch.gwt.entities.helpers;

import com.google.gwt.i18n.client.DateTimeFormat;

/**
 * Date formats by locale, precision and style, with the same patterns as the server's
 * SketchDateFormat. Precision runs from years (0) over months, days, hours, minutes, seconds and
 * fractions (6) to times of day (7, 8); anything else is 2. The style is "short", "medium" or
 * "long"; a pattern a locale lacks for a style falls back to its medium pattern.
 */
public final class TimestampFormatHelper {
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

	private TimestampFormatHelper() {
	}

	public static DateTimeFormat getLocalizedDateFormat(String locale, int precision) {
		return getLocalizedDateFormat(locale, null, precision);
	}

	/**
	 * The locale is a language tag such as "de-CH" or "en_GB"; its language picks the patterns,
	 * and a null locale or another language gets numeric ones.
	 */
	public static DateTimeFormat getLocalizedDateFormat(String locale, String dateStyle, int precision) {
		if (precision < 0 || precision > 8)
			precision = 2;
		int variant = 1;
		if ("short".equals(dateStyle))
			variant = 0;
		else if ("long".equals(dateStyle))
			variant = 2;

		final String language = locale == null ? null : locale.split("[-_]")[0];
		final String[] formats;
		if ("de".equals(language))
			formats = DATE_FORMATS_DE;
		else if ("fr".equals(language))
			formats = DATE_FORMATS_FR;
		else if ("it".equals(language))
			formats = DATE_FORMATS_IT;
		else if ("en".equals(language))
			formats = DATE_FORMATS_GB;
		else
			formats = DATE_FORMATS_C;

		String fmt = formats[3 * precision + variant];
		if (fmt == null)
			fmt = formats[3 * precision + 1];
		return DateTimeFormat.getFormat(fmt);
	}
}
