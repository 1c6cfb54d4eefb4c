/*
 * Stand-in for the maker's utility library (org.evdevia.util.http): serves resources on GET, from a
 * delegate resolver or else from getResourceAsStream. A missing resource answers 404; a resolved
 * one carries an ETag, Last-Modified if known and Cache-Control with the configured max age.
 */
package org.evdevia.util.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResourceServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private static final int BUFFER_SIZE = 8192;

	private String resourcePath = "";
	private transient HttpResourceResolver delegateResolver;
	private int maxAgeSeconds;

	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	public void setDelegateResolver(HttpResourceResolver delegateResolver) {
		this.delegateResolver = delegateResolver;
	}

	public void setMaxAgeSeconds(int maxAgeSeconds) {
		this.maxAgeSeconds = maxAgeSeconds;
	}

	/**
	 * Opens the resource when no delegate resolver is set; null when there is none.
	 */
	protected InputStream getResourceAsStream(String resPath) {
		return getServletContext().getResourceAsStream(resPath);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		final String resPath = resourcePath + (req.getPathInfo() == null ? "/" : req.getPathInfo());
		if (delegateResolver == null) {
			try (InputStream is = getResourceAsStream(resPath)) {
				if (is == null) {
					resp.sendError(HttpServletResponse.SC_NOT_FOUND);
					return;
				}
				setHeaders(resp, resPath);
				is.transferTo(resp.getOutputStream());
			}
			return;
		}
		final HttpResource res = delegateResolver.resolveResource(resPath, BUFFER_SIZE);
		if (res == null) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		try {
			final MessageDigest md = MessageDigest.getInstance("SHA-256");
			final long length = res.makeDigest(md);
			final String etag = '"' + HexFormat.of().formatHex(md.digest()) + '"';
			resp.setHeader("ETag", etag);
			if (res.getLastModified() != null)
				resp.setDateHeader("Last-Modified", res.getLastModified().getTime());
			setHeaders(resp, resPath);
			if (etag.equals(req.getHeader("If-None-Match"))) {
				resp.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
				return;
			}
			resp.setContentLengthLong(length);
			res.writeToStream(resp.getOutputStream());
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		} finally {
			res.close();
		}
	}

	private void setHeaders(HttpServletResponse resp, String resPath) {
		resp.setHeader("Cache-Control", "max-age=" + maxAgeSeconds);
		final String type = resPath.endsWith(".json") ? "application/json" : URLConnection.guessContentTypeFromName(resPath);
		if (type != null)
			resp.setContentType(type);
	}
}
