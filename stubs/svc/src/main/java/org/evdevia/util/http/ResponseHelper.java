/*
 * Stand-in for the maker's utility library (org.evdevia.util.http): response header helpers.
 */
package org.evdevia.util.http;

import javax.servlet.http.HttpServletResponse;

public final class ResponseHelper {
	private ResponseHelper() {
	}

	public static void setNoCacheHeaders(HttpServletResponse resp) {
		resp.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
		resp.setHeader("Pragma", "no-cache");
		resp.setDateHeader("Expires", 0);
	}
}
