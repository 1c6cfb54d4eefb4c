/*
 * Stand-in for the maker's GWT logging library (org.evdevia.gwt.tinylog.logging): a named log
 * that hands on to java.util.logging (debug is FINE, warn is WARNING, error is SEVERE).
 */
package org.evdevia.gwt.tinylog.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class JsLog {
	private final Logger logger;

	JsLog(Logger logger) {
		this.logger = logger;
	}

	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	public void debug(String message) {
		logger.fine(message);
	}

	public void info(String message) {
		logger.info(message);
	}

	public void warn(String message) {
		logger.warning(message);
	}

	public void error(String message) {
		logger.severe(message);
	}

	public void error(String message, Throwable t) {
		logger.log(Level.SEVERE, message, t);
	}
}
