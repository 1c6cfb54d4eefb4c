/*
 * Stand-in for the maker's utility library (org.evdevia.util.http): locales as xs:language values.
 */
package org.evdevia.util.http;

import java.util.Locale;

public final class LocaleHelper {
	private LocaleHelper() {
	}

	/**
	 * "de-CH" gives de_CH; null for null.
	 */
	public static Locale localeFromXsLanguage(String xsLanguage) {
		return xsLanguage == null ? null : Locale.forLanguageTag(xsLanguage);
	}
}
