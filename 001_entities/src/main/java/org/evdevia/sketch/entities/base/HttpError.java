/*
 * Unchecked exception built from a failed HttpURLConnection. fromConnection reads the response
 * body once and keeps the raw bytes and the connection. It puts the status code and the UTF-8
 * decoded body into the message.
 */
package org.evdevia.sketch.entities.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import org.evdevia.util.io.IOUtil;

public class HttpError extends RuntimeException {
	private HttpURLConnection conn;
	private byte[] body;

	private HttpError(HttpURLConnection conn, String message, byte[] body) {
		super(message);
		this.conn = conn;
		this.body = body;
	}

	public HttpURLConnection getConn() {
		return conn;
	}

	public byte[] getBody() {
		return body;
	}

	public String getBodyString() {
		return new String(body, StandardCharsets.UTF_8);
	}

	public int getStatus() {
		try {
			// Reads the code from the kept connection; fromConnection already fetched it, so an
			// IOException here is not expected and is rethrown unchecked.
			return conn.getResponseCode();
		} catch (IOException e) {
			throw new RuntimeException("should be impossible", e);
		}
	}

	public static final HttpError fromConnection(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		ByteArrayOutputStream bodyTmp = new ByteArrayOutputStream();
		// Prefers the error stream and falls back to the normal input stream; try-with-resources
		// closes whichever one was used.
		try (InputStream stream = conn.getErrorStream() != null ? conn.getErrorStream() : conn.getInputStream()) {
			IOUtil.copyStreams(stream, bodyTmp);
		}
		byte[] body = bodyTmp.toByteArray();
		String message = "Http error " + code + ": " + new String(body, StandardCharsets.UTF_8);
		return new HttpError(conn, message, body);
	}
}
