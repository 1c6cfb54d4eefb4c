/*
 * Stand-in for the maker's utility library (org.evdevia.util.http): URL query helpers with UTF-8
 * URL encoding.
 */
package org.evdevia.util.http;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class UrlHelper {
	private UrlHelper() {
	}

	public static String encodeUtf8(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/**
	 * Appends name=value to the URL's query, the value URL encoded.
	 */
	public static String appendQueryParameterToUrl(String url, String name, String value) {
		return url + (url.indexOf('?') < 0 ? '?' : '&') + encodeUtf8(name) + '=' + encodeUtf8(value);
	}

	public static String appendQueryParameter(String url, String name, String value) {
		return appendQueryParameterToUrl(url, name, value);
	}

	/**
	 * Parses a query string into its decoded parameters in order; a bare key gets a null value.
	 */
	public static Map<String, List<String>> parseQuery(String query) {
		final Map<String, List<String>> ret = new LinkedHashMap<>();
		if (query == null || query.isEmpty())
			return ret;
		for (String part : query.split("&")) {
			if (part.isEmpty())
				continue;
			final int eq = part.indexOf('=');
			final String key = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
			final String value = eq < 0 ? null : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
			ret.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
		}
		return ret;
	}

	/**
	 * The first value of the parameter as an Integer; null when absent.
	 */
	public static Integer getIntegerParameter(Map<String, List<String>> query, String name) {
		if (query == null || query.get(name) == null || query.get(name).isEmpty() || query.get(name).get(0) == null)
			return null;
		return Integer.valueOf(query.get(name).get(0).trim());
	}
}
