package org.evdevia.sketch.entities.helpers;

import java.util.Locale;

/**
 * Converts locales to and from xs:language values such as "de-CH".
 */
public abstract class LocaleHelper {

	/**
	 * "de-CH" gives de_CH; null gives null.
	 */
	public static Locale fromXsLanguage(String xsLanguage) {
		return xsLanguage == null ? null : Locale.forLanguageTag(xsLanguage);
	}

	/**
	 * de_CH gives "de-CH"; null gives null.
	 */
	public static String toXsLanguage(Locale locale) {
		return locale == null ? null : locale.toLanguageTag();
	}
}
