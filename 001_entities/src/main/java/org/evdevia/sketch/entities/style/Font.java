package org.evdevia.sketch.entities.style;

/**
 * The fonts a drawing may name. toString() gives the external name, which is also the name of the
 * font's metrics resource; the variants of a family share its family name.
 */
public enum Font {
	TIMES_ROMAN("Times-Roman", "Times", false, false),
	TIMES_BOLD("Times-Bold", "Times", true, false),
	TIMES_ITALIC("Times-Italic", "Times", false, true),
	TIMES_BOLD_ITALIC("Times-BoldItalic", "Times", true, true),
	HELVETICA("Helvetica", "Helvetica", false, false),
	HELVETICA_BOLD("Helvetica-Bold", "Helvetica", true, false),
	HELVETICA_OBLIQUE("Helvetica-Oblique", "Helvetica", false, true),
	HELVETICA_BOLD_OBLIQUE("Helvetica-BoldOblique", "Helvetica", true, true),
	HELVETICA_NARROW("Helvetica-Narrow", "Helvetica-Narrow", false, false),
	HELVETICA_NARROW_BOLD("Helvetica-Narrow-Bold", "Helvetica-Narrow", true, false),
	HELVETICA_NARROW_OBLIQUE("Helvetica-Narrow-Oblique", "Helvetica-Narrow", false, true),
	HELVETICA_NARROW_BOLD_OBLIQUE("Helvetica-Narrow-BoldOblique", "Helvetica-Narrow", true, true),
	COURIER("Courier", "Courier", false, false),
	COURIER_BOLD("Courier-Bold", "Courier", true, false),
	COURIER_OBLIQUE("Courier-Oblique", "Courier", false, true),
	COURIER_BOLD_OBLIQUE("Courier-BoldOblique", "Courier", true, true),
	TIMES_NEW_ROMAN("TimesNewRoman", "TimesNewRoman", false, false),
	TIMES_NEW_ROMAN_BOLD("TimesNewRoman-Bold", "TimesNewRoman", true, false),
	TIMES_NEW_ROMAN_ITALIC("TimesNewRoman-Italic", "TimesNewRoman", false, true),
	TIMES_NEW_ROMAN_BOLD_ITALIC("TimesNewRoman-BoldItalic", "TimesNewRoman", true, true),
	ARIAL("Arial", "Arial", false, false),
	ARIAL_BOLD("Arial-Bold", "Arial", true, false),
	ARIAL_ITALIC("Arial-Italic", "Arial", false, true),
	ARIAL_BOLD_ITALIC("Arial-BoldItalic", "Arial", true, true),
	COURIER_NEW("CourierNew", "CourierNew", false, false),
	COURIER_NEW_BOLD("CourierNew-Bold", "CourierNew", true, false),
	COURIER_NEW_ITALIC("CourierNew-Italic", "CourierNew", false, true),
	COURIER_NEW_BOLD_ITALIC("CourierNew-BoldItalic", "CourierNew", true, true),
	VERDANA("Verdana", "Verdana", false, false),
	VERDANA_BOLD("Verdana-Bold", "Verdana", true, false),
	VERDANA_ITALIC("Verdana-Italic", "Verdana", false, true),
	VERDANA_BOLD_ITALIC("Verdana-BoldItalic", "Verdana", true, true),
	ARIAL_UNICODE_MS("ArialUnicodeMS", "ArialUnicodeMS", false, false),
	SYMBOL("Symbol", "Symbol", false, false);

	private final String value;
	private final String family;
	private final boolean bold;
	private final boolean italic;

	Font(String value, String family, boolean bold, boolean italic) {
		this.value = value;
		this.family = family;
		this.bold = bold;
		this.italic = italic;
	}

	public String toString() {
		return value;
	}

	/**
	 * Matches the external name exactly. Gives null for unknown or null input.
	 */
	public static Font getFontForName(String name) {
		for (Font f : values())
			if (f.value.equals(name))
				return f;
		return null;
	}

	/**
	 * The variant of the same family with the given weight and slant; the font itself where the
	 * family has no such variant.
	 */
	private Font variant(boolean b, boolean i) {
		for (Font f : values())
			if (f.family.equals(family) && f.bold == b && f.italic == i)
				return f;
		return this;
	}

	public Font bold() {
		return variant(true, italic);
	}

	public Font unbold() {
		return variant(false, italic);
	}

	public Font italic() {
		return variant(bold, true);
	}

	public Font unitalic() {
		return variant(bold, false);
	}
}
