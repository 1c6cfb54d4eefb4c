/*
 * Stand-in for the maker's utility library (org.evdevia.util.http): a resource that ResourceServlet
 * serves.
 */
package org.evdevia.util.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Date;

public interface HttpResource {
	void close() throws IOException;

	/**
	 * Null when unknown.
	 */
	Date getLastModified();

	boolean isReusable();

	boolean isUpdateable();

	/**
	 * Feeds the content to the digest and returns the content's length in bytes.
	 */
	long makeDigest(MessageDigest md) throws IOException;

	void readFromStream(InputStream is) throws IOException;

	void writeToStream(OutputStream os) throws IOException;
}
