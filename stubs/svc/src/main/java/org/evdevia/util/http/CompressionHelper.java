/*
 * Stand-in for the maker's utility library (org.evdevia.util.http): gzip compression of a response
 * when the client accepts it.
 */
package org.evdevia.util.http;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CompressionHelper {
	private static final Logger log = LoggerFactory.getLogger(CompressionHelper.class);

	private CompressionHelper() {
	}

	public static OutputStream setupResponseOutputStream(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		final String accept = req.getHeader("Accept-Encoding");
		if (accept != null && accept.toLowerCase().contains("gzip")) {
			resp.setHeader("Content-Encoding", "gzip");
			return new GZIPOutputStream(resp.getOutputStream());
		}
		return resp.getOutputStream();
	}

	public static void finishOutputStream(OutputStream os) throws IOException {
		if (os instanceof GZIPOutputStream)
			((GZIPOutputStream) os).finish();
		os.flush();
	}

	/**
	 * Sends the error status unless the response is already committed; the stream may be null
	 * when nothing has been written yet.
	 */
	public static void sendError(HttpServletResponse resp, OutputStream os, int status, String message) throws IOException {
		if (resp.isCommitted()) {
			log.error("Unable to send error [{} {}]: response already committed", status, message);
			return;
		}
		// Headers set for the error (e.g. a login URL) stay; only the body written so far and its
		// encoding go.
		resp.resetBuffer();
		resp.setHeader("Content-Encoding", null);
		resp.sendError(status, message);
	}

	public static void sendError(HttpServletResponse resp, OutputStream os, int status, String message, Throwable t) throws IOException {
		log.debug("Sending error [{} {}]", status, message, t);
		sendError(resp, os, status, message);
	}
}
