/*
 * Serves one font's metrics as a read-only HTTP resource, whose content is the metrics JSON. The
 * digest is made by streaming that same JSON into the MessageDigest while counting bytes. This way
 * the digest and the returned length both describe exactly what writeToStream sends.
 */
package org.evdevia.sketch.entities.service.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Date;

import org.evdevia.sketch.entities.service.IFontMetrics;
import org.evdevia.util.http.HttpResource;

public class FontInfoResource implements HttpResource {

	private final IFontMetrics fontMetrics;
	
	public FontInfoResource(IFontMetrics fontMetrics) {
		this.fontMetrics = fontMetrics;
	}

	@Override
	public void close() throws IOException {
	}

	@Override
	public Date getLastModified() {
		// No modification time is known, so it returns null.
		return null;
	}

	@Override
	public boolean isReusable() {
		return true;
	}

	@Override
	public boolean isUpdateable() {
		return false;
	}

	/**
	 * Sends each byte to the digest and then discards it, keeping only a count. For example, 3
	 * writes of 10 bytes give a count of 30.
	 */
	private final class MiniDigestOs extends OutputStream {
		final MessageDigest md;
		long count;

		public MiniDigestOs(MessageDigest md) {
			this.md = md;
		}

		@Override
		public void write(int b) throws IOException {
			md.update((byte) b);
			++count;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			md.update(b, off, len);
			count += len;
		}
		
		public long getCount() {
			return count;
		}
	}
	
	@Override
	public long makeDigest(MessageDigest md) throws IOException {
		MiniDigestOs os = new MiniDigestOs(md);
		fontMetrics.toJSON(os);
		return os.getCount();
	}

	@Override
	public void readFromStream(InputStream is) throws IOException {
		// The content comes only from the font metrics and cannot be replaced.
		throw new UnsupportedOperationException();
	}

	@Override
	public void writeToStream(OutputStream os) throws IOException {
		fontMetrics.toJSON(os);
	}

}
