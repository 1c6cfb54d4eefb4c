/*
 * Checks FontInfoServiceImpl's per-glyph metrics and its tables between glyph names and code
 * points, using one instance initialized once and shared through the IFontInfoService interface.
 */
package org.evdevia.sketch.entities.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.evdevia.sketch.entities.service.IFontInfoService;
import org.evdevia.sketch.entities.service.IFontMetrics;
import org.evdevia.sketch.entities.style.Font;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FontInfoServiceImplTest {

	private static IFontInfoService fi;

	@BeforeAll
	static void initialize() throws Exception {
		FontInfoServiceImpl impl = new FontInfoServiceImpl();
		impl.initialize();
		fi = impl;
	}

	@Test
	void textAdvanceWithKerning() {
		// Metric values are fractions of an em.
		IFontMetrics fm = fi.getFontMetrics(Font.HELVETICA);
		// A and V are 667/1000 em wide, the pair A V kerns by -70.
		assertEquals(-0.070, fm.getKerning('A', 'V'), 1e-9);
		// The text advance is the sum of the glyph advances plus the pair kerning: 0.667 + 0.667 -
		// 0.070 = 1.264.
		assertEquals(0.667 + 0.667 - 0.070, fm.getTextAdvance("AV"), 1e-9);
		// Keyed by Unicode code point, not by the AFM's standard encoding.
		assertEquals(0.191, fm.getAdvance('\''), 1e-9);
		assertEquals(0.556, fm.getAdvance('é'), 1e-9);
		assertEquals(0.718, fm.getAscender(), 1e-9);
	}

	@Test
	void glyphNamesAndCodes() {
		assertEquals("A", fi.getGlyphName(0x41));
		// A code point may have several glyph names; all of them are returned, in this order.
		assertEquals(List.of("nbspace", "nonbreakingspace"), fi.getAllGlyphNames(0xA0));
		// A code point without a named glyph gets the name "uni" followed by its hex value.
		assertEquals("uni10FFFF", fi.getGlyphName(0x10FFFF));
		assertEquals(0x20AC, fi.getCharCode("Euro"));
		// A name of the form "uni" plus hex digits is parsed back into that code point.
		assertEquals(0x263A, fi.getCharCode("uni263A"));
		// An unknown glyph name gives -1 rather than an exception.
		assertEquals(-1, fi.getCharCode("no-such-glyph"));
		// One glyph name can stand for a sequence of two characters.
		assertEquals("\u05D3\u05B2", fi.getCharSequence("dalethatafpatah"));
	}
}
