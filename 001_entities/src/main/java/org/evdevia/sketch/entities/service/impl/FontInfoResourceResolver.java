/*
 * Resolves request paths of the form "/<font name>.json" to a resource holding that font's metrics
 * JSON.
 */
package org.evdevia.sketch.entities.service.impl;

import java.io.IOException;

import org.evdevia.sketch.entities.service.IFontInfoService;
import org.evdevia.sketch.entities.service.IFontMetrics;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.util.http.HttpResource;
import org.evdevia.util.http.HttpResourceResolver;

public class FontInfoResourceResolver implements HttpResourceResolver {

	private IFontInfoService fontInfoService;

	@Override
	public HttpResource resolveResource(String resPath, int bufferSize) throws IOException {
		// Returns null for paths it doesn't handle. For "/Foo.json" (length 9), substring(1, 4)
		// gives the name "Foo". An unknown font also gives null.
		if (!resPath.startsWith("/") || !resPath.endsWith(".json"))
			return null;
		Font font = Font.getFontForName(resPath.substring(1, resPath.length() - 5));
		if (font == null)
			return null;
		// setFontInfoService must have been called before this point.
		IFontMetrics fontMetrics = fontInfoService.getFontMetrics(font);
		return new FontInfoResource(fontMetrics);
	}

	public void setFontInfoService(IFontInfoService fontInfoService) {
		this.fontInfoService = fontInfoService;
	}

}
