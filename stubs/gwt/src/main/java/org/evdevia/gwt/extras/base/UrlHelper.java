/*
 * Stand-in for the maker's GWT widget library (org.evdevia.gwt.extras.base): URL query helpers.
 */
package org.evdevia.gwt.extras.base;

import com.google.gwt.http.client.URL;

public final class UrlHelper {
	private UrlHelper() {
	}

	public static String appendQueryParameter(String url, String name, String value) {
		return url + (url.indexOf('?') < 0 ? "?" : "&") + URL.encodeQueryString(name) + "=" + URL.encodeQueryString(value);
	}
}
