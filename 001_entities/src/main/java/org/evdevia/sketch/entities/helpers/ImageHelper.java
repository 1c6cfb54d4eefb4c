/*
 * Guesses a MIME type from the leading bytes of a file by comparing them with fixed signatures,
 * reporting XML as SVG. The byte-array overloads check a window of a buffer. The stream overload
 * reads up to 12 bytes, closes the stream, and passes what it read to the same check.
 */
package org.evdevia.sketch.entities.helpers;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ImageHelper {
	private static final Logger log = LoggerFactory.getLogger(ImageHelper.class);
	private static final byte[] PDF_HEAD = {37, 80, 68, 70};
	private static final byte[] XML_HEAD = {60, 63, 120, 109, 108};
	private static final byte[] PNG_HEAD = {(byte) 0x89, 80, 78, 71, 13, 10, 26, 10};
	private static final byte[] JFIF_HEAD = {(byte) 0xFF, (byte) 0xd8, (byte) 0xff};
	private static final byte[] TIFF_LITTLE_HEAD = {73, 73, 42, 0};
	private static final byte[] TIFF_BIG_HEAD = {77, 77, 0, 42};
	private static final byte[] BMP_HEAD = {66, 77};
	private static final byte[] GIF87A_HEAD = {71, 73, 70, 56, 55, 97};
	private static final byte[] GIF89A_HEAD = {71, 73, 70, 56, 57, 97};
	
	/**
	 * Returns true when the alen bytes of a from aoff equal those of b from boff. It returns false
	 * when the window blen is shorter than alen, so a truncated header never matches and b is not
	 * read past the window.
	 */
	private static boolean compareRanges(final byte[] a, final int aoff, final int alen, final byte[] b, final int boff, final int blen) {
		if (blen < alen)
			return false;
		for (int i=0; i<alen; ++i) {
			if (a[aoff+i] != b[boff+i])
				return false;
		}
		return true;
	}

	private static boolean compareRanges(final byte[] a, final byte[] b, final int boff, final int blen) {
		return compareRanges(a, 0, a.length, b, boff, blen);
	}

	public static final String guessImageMimeType(final byte[] head, final int offset, final int len) {
		if (head == null)
			return null;

		// Signatures are tried in this order, and the first match wins. When nothing matches, the
		// result is null.
		if (compareRanges(PDF_HEAD, head, offset, len))
			return "application/pdf";
		else if (compareRanges(PNG_HEAD, head, offset, len))
			return "image/png";
		else if (compareRanges(XML_HEAD, head, offset, len))
			return "image/svg+xml";
		else if (compareRanges(JFIF_HEAD, head, offset, len))
			return "image/jpeg";
		else if (compareRanges(GIF87A_HEAD, head, offset, len) || compareRanges(GIF89A_HEAD, head, offset, len))
			return "image/gif";
		else if (compareRanges(TIFF_LITTLE_HEAD, head, offset, len) || compareRanges(TIFF_BIG_HEAD, head, offset, len))
			return "image/tiff";
		else if (compareRanges(BMP_HEAD, head, offset, len))
			return "image/x-ms-bmp";
		else
			return null;
	}
	
	public static final String guessImageMimeType(final byte[] head) {
		return guessImageMimeType(head, 0, head.length);
	}
	
	public static final String guessImageMimeType(InputStream is) throws IOException {
		try {
			// Twelve bytes cover the longest signature here, which is eight bytes.
			byte[] head = new byte[12];
			int nread = 0;
			while (nread < head.length) {
				int n = is.read(head, nread, head.length-nread);
				// read returns -1 at end of stream. A short stream leaves nread smaller, which
				// narrows the window compared against the signatures.
				if (n <= 0)
					break;
				nread += n;
			}
			return guessImageMimeType(head, 0, nread);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				log.warn("Error closing input stream for image MIME type", e);
			}
		}
	}
}
