/*
 * Stand-in for the maker's utility library (org.evdevia.util.aop): the IFileDeleter that
 * META-INF/services provides; it deletes the file at once.
 */
package org.evdevia.util.aop;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileDeleter implements IFileDeleter {
	private static final Logger log = LoggerFactory.getLogger(FileDeleter.class);

	@Override
	public void deleteFile(File file) {
		try {
			Files.deleteIfExists(file.toPath());
		} catch (IOException e) {
			log.error("Unable to delete file [{}]", file, e);
		}
	}
}
