/*
 * Stand-in for the maker's utility library (org.evdevia.util.http): finds the resource for a path
 * that ResourceServlet serves.
 */
package org.evdevia.util.http;

import java.io.IOException;

public interface HttpResourceResolver {
	/**
	 * Returns null when there is no resource for the path.
	 */
	HttpResource resolveResource(String resPath, int bufferSize) throws IOException;
}
