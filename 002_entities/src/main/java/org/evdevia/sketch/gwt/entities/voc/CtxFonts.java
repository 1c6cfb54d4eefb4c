/*
 * Font names built from a family name plus a style suffix after a hyphen. ALL_FONTS lists every
 * one of the 34 declared constants, with each family grouped as regular, italic or oblique, bold,
 * then bold-italic.
 */
package org.evdevia.sketch.gwt.entities.voc;

public interface CtxFonts {
	/**
	 * For Times, the regular face carries the suffix Roman, while the other families use the bare
	 * family name for the regular face.
	 */
	public final static String TIMES_ROMAN						= "Times-Roman";
	public final static String TIMES_BOLD						= "Times-Bold";	
	public final static String TIMES_ITALIC						= "Times-Italic";
	public final static String TIMES_BOLD_ITALIC				= "Times-BoldItalic";
		
	
	/**
	 * Helvetica and Courier name their slanted faces Oblique, whereas the Times, Times New Roman,
	 * Arial, Courier New and Verdana families use Italic.
	 */
	public final static String HELVETICA						= "Helvetica";
	public final static String HELVETICA_BOLD					= "Helvetica-Bold";
	public final static String HELVETICA_OBLIQUE				= "Helvetica-Oblique";
	public final static String HELVETICA_BOLD_OBLIQUE			= "Helvetica-BoldOblique";
	
	/**
	 * The narrow variant adds a second hyphenated part, Narrow, before the style suffix.
	 */
	public final static String HELVETICA_NARROW					= "Helvetica-Narrow";
	public final static String HELVETICA_NARROW_BOLD			= "Helvetica-Narrow-Bold";
	public final static String HELVETICA_NARROW_OBLIQUE			= "Helvetica-Narrow-Oblique";
	public final static String HELVETICA_NARROW_BOLD_OBLIQUE	= "Helvetica-Narrow-BoldOblique";

	public final static String COURIER							= "Courier";
	public final static String COURIER_BOLD						= "Courier-Bold";
	public final static String COURIER_OBLIQUE					= "Courier-Oblique";
	public final static String COURIER_BOLD_OBLIQUE				= "Courier-BoldOblique";
	
	/**
	 * The multi-word family names are joined without spaces, as in TimesNewRoman and CourierNew.
	 */
	public final static String TIMES_NEW_ROMAN					= "TimesNewRoman";
	public final static String TIMES_NEW_ROMAN_BOLD				= "TimesNewRoman-Bold";
	public final static String TIMES_NEW_ROMAN_ITALIC			= "TimesNewRoman-Italic";
	public final static String TIMES_NEW_ROMAN_BOLD_ITALIC		= "TimesNewRoman-BoldItalic";
	
	public final static String ARIAL							= "Arial";
	public final static String ARIAL_BOLD						= "Arial-Bold";
	public final static String ARIAL_ITALIC						= "Arial-Italic";
	public final static String ARIAL_BOLD_ITALIC				= "Arial-BoldItalic";
	
	public final static String COURIER_NEW						= "CourierNew";
	public final static String COURIER_NEW_BOLD					= "CourierNew-Bold";
	public final static String COURIER_NEW_ITALIC				= "CourierNew-Italic";
	public final static String COURIER_NEW_BOLD_ITALIC			= "CourierNew-BoldItalic";
	
	public final static String VERDANA							= "Verdana";
	public final static String VERDANA_BOLD						= "Verdana-Bold";
	public final static String VERDANA_ITALIC					= "Verdana-Italic";
	public final static String VERDANA_BOLD_ITALIC				= "Verdana-BoldItalic";
	
	/**
	 * This font and Symbol each come in a single face, with no style variants.
	 */
	public final static String ARIAL_UNICODE_MS					= "ArialUnicodeMS";
	
	public final static String SYMBOL							= "Symbol";
	
	/**
	 * The order here puts italic or oblique before bold, not the bold-first order of the
	 * declarations above.
	 */
	public final static String ALL_FONTS[] = {
		TIMES_ROMAN, TIMES_ITALIC, TIMES_BOLD, TIMES_BOLD_ITALIC,
		HELVETICA, HELVETICA_OBLIQUE, HELVETICA_BOLD, HELVETICA_BOLD_OBLIQUE,
		HELVETICA_NARROW, HELVETICA_NARROW_OBLIQUE, HELVETICA_NARROW_BOLD,
		HELVETICA_NARROW_BOLD_OBLIQUE,
		COURIER, COURIER_OBLIQUE, COURIER_BOLD, COURIER_BOLD_OBLIQUE,
		TIMES_NEW_ROMAN, TIMES_NEW_ROMAN_ITALIC, TIMES_NEW_ROMAN_BOLD, TIMES_NEW_ROMAN_BOLD_ITALIC,
		ARIAL, ARIAL_ITALIC, ARIAL_BOLD, ARIAL_BOLD_ITALIC,
		COURIER_NEW, COURIER_NEW_ITALIC, COURIER_NEW_BOLD, COURIER_NEW_BOLD_ITALIC,
		VERDANA, VERDANA_ITALIC, VERDANA_BOLD, VERDANA_BOLD_ITALIC,
		ARIAL_UNICODE_MS, 
		SYMBOL 
	};
	
}
