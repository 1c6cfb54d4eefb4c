/*
 * Stand-in for the maker's GWT logging library (org.evdevia.gwt.tinylog.logging): hands out named
 * logs and reads their levels from a JSON file, e.g. {"root": "info", "ImageUrlEditor": "debug"}
 * (levels debug, info, warn, error; "root" is every log without a level of its own).
 */
package org.evdevia.gwt.tinylog.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;

public final class LogEngine {
	private static final JsLog log = getLog("LogEngine");

	private LogEngine() {
	}

	public static JsLog getLog(String name) {
		return new JsLog(Logger.getLogger(name));
	}

	/**
	 * Loads the levels asynchronously; a missing or broken file leaves the levels as they are.
	 */
	public static void loadJSONConfigFromURL(String url) {
		try {
			new RequestBuilder(RequestBuilder.GET, url).sendRequest(null, new RequestCallback() {
				@Override
				public void onResponseReceived(Request request, Response response) {
					if (response.getStatusCode() != Response.SC_OK) {
						log.warn("No log configuration at [" + url + "], status " + response.getStatusCode());
						return;
					}
					try {
						configure(JSONParser.parseStrict(response.getText()).isObject());
					} catch (RuntimeException e) {
						log.error("Unable to read log configuration [" + url + "]", e);
					}
				}

				@Override
				public void onError(Request request, Throwable exception) {
					log.error("Unable to load log configuration [" + url + "]", exception);
				}
			});
		} catch (RequestException e) {
			log.error("Unable to load log configuration [" + url + "]", e);
		}
	}

	private static void configure(JSONObject config) {
		for (String name : config.keySet()) {
			final JSONValue v = config.get(name);
			final JSONString level = v == null ? null : v.isString();
			if (level != null)
				Logger.getLogger("root".equals(name) ? "" : name).setLevel(toLevel(level.stringValue()));
		}
	}

	private static Level toLevel(String level) {
		switch (level.toLowerCase()) {
		case "debug":
			return Level.FINE;
		case "warn":
			return Level.WARNING;
		case "error":
			return Level.SEVERE;
		default:
			return Level.INFO;
		}
	}
}
