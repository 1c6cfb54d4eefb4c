/*
 * Stand-in for the maker's utility library (org.evdevia.util.aop): deletes temporary files.
 */
package org.evdevia.util.aop;

import java.io.File;

public interface IFileDeleter {
	void deleteFile(File file);
}
