/*
 * Serves a font's metrics as JSON for a request path that names the font, streaming the bytes
 * through a pipe. The returned input end is read by the caller while a pooled worker thread asks
 * the injected service for the metrics and writes them into the output end. initialize and
 * setFontInfoService must run before any request.
 */
package org.evdevia.sketch.entities.service.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.evdevia.sketch.entities.service.IFontInfoService;
import org.evdevia.sketch.entities.service.IFontMetrics;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.util.http.ResourceServlet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FontInfoServlet extends ResourceServlet {

	private static final long serialVersionUID = -111784693920820802L;

	private static final Logger log = LoggerFactory.getLogger(FontInfoServlet.class);

	private IFontInfoService fontInfoService;

	private ExecutorService executorService;

	@Override
	protected InputStream getResourceAsStream(String resPath) {
		assert resPath.startsWith("/");
		assert resPath.endsWith(".json");
		// Strips the leading slash and the five-character ".json" suffix, so "/Serif.json" becomes
		// "Serif".
		final Font font = Font.getFontForName(resPath.substring(1, resPath.length() - 5));
		if (font == null)
			return null;

		// The font metrics are written on a worker thread into a pipe read by the caller.
		final PipedOutputStream pos = new PipedOutputStream();
		PipedInputStream pis = new PipedInputStream();
		try {
			// Connecting before the task is submitted means the writer never meets an unconnected
			// pipe.
			pis.connect(pos);
		} catch (IOException e) {
			throw new RuntimeException("Caught I/O exception delivering JSON font info for font [" + font + "]", e);
		}

		executorService.submit(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				try {
					IFontMetrics fm = fontInfoService.getFontMetrics(font);
					fm.toJSON(pos);
				} catch (Throwable e) {
					log.error("Caught exception delivering JSON font info for font [" + font + "]", e);
				} finally {
					// Closing in finally ends the reader's stream even after a failure, so the
					// reader does not block waiting.
					pos.close();
				}
				return null;
			}
		});

		return pis;
	}

	public String getServletInfo() {
		return FontInfoServlet.class.getSimpleName();
	}

	public void initialize() {
		executorService = Executors.newCachedThreadPool();
	}

	public void destroy() {
		if (executorService != null) {
			// shutdownNow interrupts writers still running.
			executorService.shutdownNow();
			executorService = null;
		}
	}

	public void setFontInfoService(IFontInfoService fontInfoService) {
		this.fontInfoService = fontInfoService;
	}

}
