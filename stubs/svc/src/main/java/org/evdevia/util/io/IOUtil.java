/*
 * Stand-in for the maker's utility library (org.evdevia.util.io): stream helpers.
 */
package org.evdevia.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IOUtil {
	private IOUtil() {
	}

	/**
	 * Copies the whole input to the output, then closes both.
	 */
	public static void copyStreams(InputStream is, OutputStream os) throws IOException {
		try (is; os) {
			is.transferTo(os);
		}
	}
}
