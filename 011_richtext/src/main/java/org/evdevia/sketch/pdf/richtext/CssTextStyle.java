package org.evdevia.sketch.pdf.richtext;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The CSS style attribute of a paragraph or spanned text, parsed as "k:v;k:v". Keys and values are
 * trimmed and lowercased, since the renderer matches font families by lowercase names; a part that
 * does not split into exactly two pieces on ':' is dropped. For example, "Font-Family: Arial;
 * font-size:12px" gives font-family "arial" and font-size "12px". Absent properties are null.
 */
public class CssTextStyle {
	private final Map<String, String> properties = new HashMap<String, String>();

	public CssTextStyle(String cssStyle) {
		for (String part : cssStyle.split(";")) {
			String[] kv = part.split(":");
			if (kv.length == 2)
				properties.put(kv[0].trim().toLowerCase(Locale.ENGLISH), kv[1].trim().toLowerCase(Locale.ENGLISH));
		}
	}

	public String getFontSize() {
		return properties.get("font-size");
	}

	public String getFontFamily() {
		return properties.get("font-family");
	}

	public String getFontStyle() {
		return properties.get("font-style");
	}

	public String getFontWeight() {
		return properties.get("font-weight");
	}

	public String getTextDecoration() {
		return properties.get("text-decoration");
	}

	public String getTextAlign() {
		return properties.get("text-align");
	}
}
