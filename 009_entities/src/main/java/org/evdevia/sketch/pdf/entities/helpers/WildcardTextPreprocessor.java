/*
 * Replaces ${name} placeholders in text with values from the renderer, the current time, the
 * logged-in user or a map supplied by the caller. preprocess first collects every placeholder
 * name, then checks each one against the fixed names in turn, falls back to the extra map, and
 * replaces every occurrence of the placeholder with the result. Placeholders that match nothing
 * stay in the text unchanged. Dates are formatted either by a one-letter precision code through
 * SketchDateFormat or by a longer pattern converted for DateTimeFormatter, with second precision
 * as the fallback when that pattern fails to parse.
 */
package org.evdevia.sketch.pdf.entities.helpers;

import java.text.NumberFormat;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.evdevia.sketch.entities.helpers.SketchDateFormat;
import org.evdevia.sketch.pdf.entities.AbstrEntitiesRenderer;
import org.evdevia.sketch.pdf.entities.ITextPreprocessor;
import org.evdevia.util.aop.ThreadLocalManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WildcardTextPreprocessor implements ITextPreprocessor {
	private static final Logger log = LoggerFactory.getLogger(WildcardTextPreprocessor.class);

	private AbstrEntitiesRenderer bv;

	/**
	 * When null, the extra-name lookup is skipped; values may be numbers, strings, zoned
	 * date-times or any other object.
	 */
	private Map<String, Object> additionalWildcards = null;

	public WildcardTextPreprocessor(AbstrEntitiesRenderer bv, Map<String, Object> additionalWildcards) {
		this.bv = bv;
		this.additionalWildcards = additionalWildcards;
	}

	/**
	 * Scans left to right for ${ and the next }, collecting the text between them; for example, "a
	 * ${X} b ${Y(2)}" yields [X, Y(2)]. A ${ with no closing brace is stepped past, duplicates are
	 * kept, and a name always ends at the first } after its ${.
	 */
	private static List<String> getStringParameterNames(String s) {
		List<String> parameterNames = new ArrayList<>();

		int startSearchIndex = 0;

		do {
			int startIndex = s.indexOf("${", startSearchIndex);
			int endIndex = s.indexOf("}", startIndex);

			String parameterName;
			if (startIndex == -1) {
				startSearchIndex = -1;
			} else if (endIndex == -1) {
				startSearchIndex = startIndex + 2;
			} else {
				parameterName = s.substring(startIndex + 2, endIndex);
				parameterNames.add(parameterName);
				startSearchIndex = endIndex + 1;
			}
		} while (startSearchIndex != -1 && startSearchIndex < s.length());

		return parameterNames;
	}

	/**
	 * Maps the one-letter codes, from year down to second, to the precision level passed to
	 * SketchDateFormat; formatPrecisionDate turns any code not found here into 5.
	 */
	private static final Map<String, Integer> precisionMap = new HashMap<String, Integer>();
	static {
		precisionMap.put("y", 0);
		precisionMap.put("M", 1);
		precisionMap.put("d", 2);
		precisionMap.put("h", 3);
		precisionMap.put("m", 4);
		precisionMap.put("s", 5);
	};
	/**
	 * The maximum number of fraction digits for numeric extra values when the argument is absent
	 * or not an integer.
	 */
	private static int defaultNumberOfPlaces = 4;
	/**
	 * Splits an extra wildcard into a name (group 1) and an optional argument in parentheses
	 * (group 3); for example, "Total(2)" gives name "Total" and argument "2", while "Total" leaves
	 * group 3 null.
	 */
	private static final Pattern additionalWildcardPattern = Pattern.compile("^([^(]*)(\\(([^)]*)\\))?$");

	private Integer getPrecisionFromWildcardParameters(List<String> parameters) {
		for (String parameter : parameters) {
			if ("y".equals(parameter))
				return 0;
			if ("M".equals(parameter))
				return 1;
			if ("d".equals(parameter))
				return 2;
			if ("h".equals(parameter))
				return 3;
			if ("m".equals(parameter))
				return 4;
			if ("s".equals(parameter))
				return 5;
		}
		return null;
	}

	/**
	 * A null or non-numeric argument, such as "x", makes parseInt throw NumberFormatException,
	 * which yields the default of 4.
	 */
	private Integer getNumberOfPlaces(String precisionName) {
		try {
			return Integer.parseInt(precisionName);
		} catch (NumberFormatException e) {
			return defaultNumberOfPlaces;
		}
	}

	/**
	 * A null or unknown code formats at second precision (5); for extra values the time zone
	 * passed here is null.
	 */
	private String formatPrecisionDate(ZonedDateTime dateTime, TimeZone timeZone, String precisionName) {
		Integer precision = precisionMap.get(precisionName);
		if (precision == null)
			precision = 5;

		SketchDateFormat format = SketchDateFormat.getInstance(precision, timeZone, bv.getLocale());
		return format.format(GregorianCalendar.from(dateTime));
	}

	private String formatPatternDate(ZonedDateTime dateTime, String pattern) {
		DateTimeFormatter format = DateTimeFormatter.ofPattern(pattern, bv.getLocale());
		return format.format(dateTime);
	}

	/**
	 * Numbers use the renderer's locale and at most the requested fraction digits, so 3.14159 with
	 * "2" gives 3.14 in an English locale; date-times reuse the code-or-pattern logic, so their
	 * argument may be a one-letter code or a pattern.
	 */
	private String formatAdditionalWildcard(Object value, String precisionName) {
		if (value == null)
			return "";
		if (value instanceof Number) {
			NumberFormat format = NumberFormat.getInstance(bv.getLocale());
			format.setMaximumFractionDigits(getNumberOfPlaces(precisionName));
			return format.format(((Number) value).doubleValue());
		}
		if (value instanceof String)
			return (String) value;
		if (value instanceof ZonedDateTime) {
			ZonedDateTime dateTime = (ZonedDateTime) value;
			return getDatePatternReplacement(null, dateTime, precisionName);
		}
		return value.toString();
	}

	@Override
	public String preprocess(String s) {
		List<String> wildcards = getStringParameterNames(s);

		for (String wildcard : wildcards) {
			String replacement = null;

			// Uses startsWith rather than equals, so a number or a (pattern) suffix is accepted;
			// the time is taken in the renderer's default zone, and the number after the name is
			// optional.
			if (wildcard.startsWith("PrintTimeStamp")) {
				TimeZone defaultTimeZone = bv.getDefaultTimeZone();

				ZonedDateTime now = ZonedDateTime.ofInstant(Instant.now(), defaultTimeZone.toZoneId());

				WildcardInfo wildcardInfo = WildcardHelper.parseNumberedWildcard(wildcard, "PrintTimeStamp", false);

				if (wildcardInfo.getError() != null) {
					replacement = wildcard; // invalid wildcard, replaced by its bare name
				} else {
					String pattern = null;
					// Only the first parameter is used, as a precision code or a date pattern;
					// without one, the date is formatted at second precision.
					if (wildcardInfo.getParameters().size() > 0) {
						pattern = wildcardInfo.getParameters().get(0);
						if (wildcardInfo.getParameters().size() > 1) {
						}
					}
					replacement = getDatePatternReplacement(defaultTimeZone, now, pattern);
				}
			} else if (wildcard.equals("PrintUser")) {
				replacement = ThreadLocalManager.getLoginPrincipal().getName();
			} else if (wildcard.equals("Page")) {
				replacement = bv.getCurrentPage() != null ? bv.getCurrentPage().getLabel() : "";
			} else if (wildcard.equals("PageNumber")) {
				replacement = Integer.valueOf(bv.getPageNumber()).toString();
			} else if (wildcard.equals("NumberOfPages")) {
				replacement = Integer.valueOf(bv.getNumberOfPages()).toString();
			} else if (wildcard.equals("DocumentName")) {
				replacement = bv.getDocumentName();
			} else if (wildcard.equals("DocumentPath")) {
				replacement = bv.getDocumentPath();
			} else if (wildcard.equals("TableLineNumber")) {
				Integer tableLineNumber = bv.getTableLineNumber();
				replacement = (tableLineNumber != null ? String.valueOf(tableLineNumber) : "");
			} else if (additionalWildcards != null) {
				Matcher matcher = additionalWildcardPattern.matcher(wildcard);
				if (matcher.matches()) {
					String name = matcher.group(1);
					String precision = matcher.group(3);
					if (additionalWildcards.containsKey(name))
						replacement = formatAdditionalWildcard(additionalWildcards.get(name), precision);
				}
			}

			// A null replacement leaves the placeholder in place; String.replace swaps every
			// occurrence, so a name that appears twice in the list finds nothing left to replace
			// the second time.
			if (replacement != null) {
				s = s.replace("${" + wildcard + "}", replacement);
			}
		}

		return s;
	}

	private String getDatePatternReplacement(TimeZone defaultTimeZone, ZonedDateTime value, String pattern) {
		// A null or one-character pattern is treated as a precision code, such as "d"; anything
		// longer is converted through CldrPatternConverter, and a parse error falls back to second
		// precision.
		if (pattern == null || pattern.length() == 1) {
			return formatPrecisionDate(value, defaultTimeZone, pattern);
		} else {
			try {
				return formatPatternDate(value, CldrPatternConverter.transformPattern(pattern));
			} catch (CldrPatternParser.DateTimePatternParseError e) {
				return formatPrecisionDate(value, defaultTimeZone, "s");
			}
		}
	}
}
