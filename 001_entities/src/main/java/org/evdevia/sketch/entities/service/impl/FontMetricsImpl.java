/*
 * Parses an AFM-style text font-metrics stream and answers width and extent queries for strings.
 * parseFontMetrics reads one line at a time through parseTokens and dispatches on the first token.
 * Section keywords pass the same reader and token list to parseGlyphInfos, parseKernData or
 * parseComposites, and each of these consumes lines up to its End marker. Every numeric value is
 * scaled by 0.001 on the way in. After parsing, the object is only read: getTextAdvance and
 * getTextBoundingBox walk a string by code point, adding advances and kerning, and toJSON writes
 * the parsed state with Gson's JsonWriter.
 */
package org.evdevia.sketch.entities.service.impl;

import com.google.gson.stream.JsonWriter;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.evdevia.sketch.entities.geom.BoundingBox;
import org.evdevia.sketch.entities.service.IFontInfoService;
import org.evdevia.sketch.entities.service.IFontMetrics;
import org.evdevia.sketch.entities.style.Font;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FontMetricsImpl implements IFontMetrics {
	private static final Logger log = LoggerFactory.getLogger(FontMetricsImpl.class);

	/**
	 * Advance width and bounding box of one character code, both already scaled by 0.001.
	 */
	private static class GlyphInfo {
		public final double advance;

		public final BoundingBox boundingBox;

		public GlyphInfo(double advance, BoundingBox boundingBox) {
			this.advance = advance;
			this.boundingBox = boundingBox;
		}
	}

	private final Font font;
	private double capHeight;
	private double xHeight;
	private BoundingBox fontBoundingBox;
	private double descender;
	private double ascender;
	private double underlinePosition;
	private double underlineThickness;
	/**
	 * Keyed by the numeric C value of each record; stays null until a StartCharMetrics section is
	 * parsed.
	 */
	private Map<Integer, GlyphInfo> glyphInfos;
	/**
	 * Keyed by makeKpKey(left, right); stays null when the stream has no StartKernData section,
	 * which getKerning and toJSON treat as no kerning.
	 */
	private Map<Long, Double> kernPairs;
	/**
	 * Sorted ascending, unmodifiable copy of the glyphInfos keys, built once right after the char
	 * metrics are parsed.
	 */
	private List<Integer> charCodes;

	/**
	 * Fields keep their default values until parseFontMetrics fills them.
	 */
	protected FontMetricsImpl(Font font) {
		this.font = font;
	}

	/**
	 * Clears tokens, then reads whitespace-separated tokens until terminator. Returns false only
	 * when EOF comes before any token or terminator, and returns true with an empty list for a
	 * blank line. With ';' as terminator, newlines count as whitespace, so a group may span lines.
	 * For example, "C 65 ;" read with ';' yields ["C", "65"]. No empty token is ever added,
	 * because each pass of the do loop starts on a non-whitespace, non-terminator character.
	 */
	private static final boolean parseTokens(Reader r, int terminator, List<String> tokens) throws IOException {
		tokens.clear();
		char buf[] = new char[64];
		int c;
		// '\n' is itself whitespace, so this loop must test for the terminator, or a newline
		// terminator would be skipped as blank space.
		while (Character.isWhitespace(c = r.read()))
			if (c == terminator)
				break;
		if (c == terminator)
			return true;
		if (c < 0)
			return false;
		do {
			int bufLen = 0;
			while (c >= 0 && !Character.isWhitespace(c) && c != terminator) {
				buf[bufLen++] = (char) c;
				c = r.read();
			}
			while (c >= 0 && Character.isWhitespace(c) && c != terminator)
				c = r.read();
			// EOF after at least one token but before the terminator raises EOFException, so a
			// last line without a trailing newline is an error.
			if (c < 0)
				throw new EOFException("Unexpected EOF parsing AFM file.");
			tokens.add(new String(buf, 0, bufLen));
		} while (c != terminator);
		return true;
	}

	/**
	 * Always throws and reports the reader's current line number; callers use it as a plain
	 * statement after a failed check.
	 */
	private static void throwUnexpected(LineNumberReader reader) throws IOException {
		throw new IOException("Syntax error in command in line [" + reader.getLineNumber() + "] of AFM file.");
	}

	/**
	 * Expects exactly "Keyword value". For example, "Ascender 718" returns 0.718.
	 */
	private static double parseDouble(LineNumberReader reader, List<String> tokens) throws IOException {
		if (tokens.size() != 2)
			throwUnexpected(reader);
		return 0.001d * Double.parseDouble(tokens.get(1));
	}

	/**
	 * Expects the keyword followed by four numbers. Each is scaled by 0.001 and passed to
	 * BoundingBox in stream order, so "FontBBox -166 -225 1000 931" becomes -0.166, -0.225, 1.0,
	 * 0.931.
	 */
	private static BoundingBox parseBBox(LineNumberReader reader, List<String> tokens) throws IOException {
		if (tokens.size() != 5)
			throwUnexpected(reader);
		return new BoundingBox(0.001d * Double.parseDouble(tokens.get(1)), 0.001d * Double.parseDouble(tokens.get(2)),
				0.001d * Double.parseDouble(tokens.get(3)), 0.001d * Double.parseDouble(tokens.get(4)));
	}

	/**
	 * Requires exactly the N keyword and one glyph name; the code comes from
	 * IFontInfoService.getCharCode.
	 */
	private static int parseGlyphName(IFontInfoService fi, LineNumberReader reader, List<String> tokens)
			throws IOException {
		if (tokens.size() != 2)
			throwUnexpected(reader);
		return fi.getCharCode(tokens.get(1));
	}

	/**
	 * Called with tokens holding "StartCharMetrics n". Reads n records, each made of
	 * ';'-terminated groups in the fixed order C, WX, N, B, and then requires an EndCharMetrics
	 * line. For example, "C 65 ; WX 667 ; N A ; B 14 0 654 718 ;" stores key 65 with advance
	 * 0.667.
	 */
	private static Map<Integer, GlyphInfo> parseGlyphInfos(IFontInfoService fi, LineNumberReader reader,
			List<String> /*OUT*/ tokens) throws IOException {
		if (tokens.size() != 2)
			throwUnexpected(reader);
		int n = Integer.parseInt(tokens.get(1));
		Map<Integer, GlyphInfo> ret = new HashMap<Integer, GlyphInfo>(n);
		for (int i = 0; i < n; ++i) {
			if (!parseTokens(reader, ';', tokens))
				throwUnexpected(reader);
			if (tokens.size() != 2 || !"C".equals(tokens.get(0)))
				throwUnexpected(reader);
			Integer charCode = Integer.valueOf(tokens.get(1));

			if (!parseTokens(reader, ';', tokens))
				throwUnexpected(reader);
			if (tokens.size() != 2 || !"WX".equals(tokens.get(0)))
				throwUnexpected(reader);
			double advance = 0.001d * Double.parseDouble(tokens.get(1));

			if (!parseTokens(reader, ';', tokens))
				throwUnexpected(reader);
			if (tokens.size() != 2 || !"N".equals(tokens.get(0)))
				throwUnexpected(reader);
			parseGlyphName(fi, reader, tokens);

			if (!parseTokens(reader, ';', tokens))
				throwUnexpected(reader);
			if (tokens.size() != 5 || !"B".equals(tokens.get(0)))
				throwUnexpected(reader);
			BoundingBox bbox = parseBBox(reader, tokens);

			ret.put(charCode, new GlyphInfo(advance, bbox));

			// Consumes the rest of the record line up to the newline, including any further groups
			// after B.
			parseTokens(reader, '\n', tokens);
		}
		// The line right after the n-th record must be EndCharMetrics alone; a blank line there
		// gives zero tokens and fails.
		if (!parseTokens(reader, '\n', tokens))
			throwUnexpected(reader);
		if (tokens.size() != 1 || !"EndCharMetrics".equals(tokens.get(0)))
			throwUnexpected(reader);
		log.debug("Successfully parsed [{}] glyph infos.", ret.size());
		return ret;
	}

	/**
	 * Packs c1 into the high 32 bits and c2 into the low 32 bits. For example, (65, 86) becomes 65
	 * * 2^32 + 86 = 279172874326.
	 */
	private static Long makeKpKey(int c1, int c2) {
		return ((long) c1 << 32) | c2;
	}

	/**
	 * Called with tokens holding "StartKernPairs n". Reads n lines of the form "KPX left right
	 * value", maps both names through fi and scales the value, so "KPX A V -70" stores -0.07. A
	 * pair dropped for a negative code still counts toward n.
	 */
	private static Map<Long, Double> parseKernPairs(IFontInfoService fi, LineNumberReader reader,
			List<String> /*OUT*/ tokens) throws IOException {
		if (tokens.size() != 2)
			throwUnexpected(reader);
		int n = Integer.parseInt(tokens.get(1));
		Map<Long, Double> ret = new HashMap<Long, Double>(n);
		for (int i = 0; i < n; ++i) {
			// Blank lines are skipped here and do not count toward n.
			do {
				if (!parseTokens(reader, '\n', tokens))
					throwUnexpected(reader);
			} while (tokens.size() == 0);

			if (tokens.size() != 4 || !"KPX".equals(tokens.get(0)))
				throwUnexpected(reader);

			int c1 = fi.getCharCode(tokens.get(1));
			int c2 = fi.getCharCode(tokens.get(2));
			Double kerning = Double.valueOf(tokens.get(3)) * 0.001d;

			if (c1 >= 0 && c2 >= 0) {
				Long k = makeKpKey(c1, c2);
				ret.put(k, kerning);
			} else
				log.debug("Found invalid kern pair [{}]", tokens);
		}
		// EndKernPairs must come on the line directly after the last pair.
		if (!parseTokens(reader, '\n', tokens))
			throwUnexpected(reader);
		if (tokens.size() != 1 || !"EndKernPairs".equals(tokens.get(0)))
			throwUnexpected(reader);

		log.debug("Successfully parsed [{}] kern pairs.", ret.size());
		return ret;
	}

	/**
	 * Tokens must hold the bare StartKernData keyword. Exactly one StartKernPairs block is
	 * accepted before EndKernData.
	 */
	private static Map<Long, Double> parseKernData(IFontInfoService fi, LineNumberReader reader,
			List<String> /*OUT*/ tokens) throws IOException {
		if (tokens.size() != 1)
			throwUnexpected(reader);
		if (!parseTokens(reader, '\n', tokens))
			throwUnexpected(reader);
		if (tokens.size() != 2 || !"StartKernPairs".equals(tokens.get(0)))
			throwUnexpected(reader);
		Map<Long, Double> ret = parseKernPairs(fi, reader, tokens);
		if (!parseTokens(reader, '\n', tokens))
			throwUnexpected(reader);
		if (tokens.size() != 1 || !"EndKernData".equals(tokens.get(0)))
			throwUnexpected(reader);
		return ret;
	}

	/**
	 * Reads n lines and discards them, so composite data is not kept. Unlike kern pairs, blank
	 * lines count toward n here. EndComposites must come next.
	 */
	private static void parseComposites(IFontInfoService fi, LineNumberReader reader, List<String> /*OUT*/ tokens)
			throws IOException {
		if (tokens.size() != 2)
			throwUnexpected(reader);
		int n = Integer.parseInt(tokens.get(1));
		for (int i = 0; i < n; ++i) {
			if (!parseTokens(reader, '\n', tokens))
				throwUnexpected(reader);
		}
		if (!parseTokens(reader, '\n', tokens))
			throwUnexpected(reader);
		if (tokens.size() != 1 || !"EndComposites".equals(tokens.get(0)))
			throwUnexpected(reader);
	}

	/**
	 * Decodes the stream as UTF-8 and closes the reader in the finally block, even when parsing
	 * throws. Unknown keywords must carry exactly one argument. Comment, FamilyName, FullName and
	 * Notice may carry any number of arguments.
	 */
	protected static IFontMetrics parseFontMetrics(Font font, IFontInfoService fi, InputStream is) throws IOException {
		LineNumberReader reader = new LineNumberReader(new InputStreamReader(is, "UTF-8"));
		try {
			List<String> tokens = new ArrayList<String>();
			FontMetricsImpl ret = new FontMetricsImpl(font);
			// Reading stops only at EOF; EndFontMetrics is checked for arity but does not end the
			// loop.
			while (FontMetricsImpl.parseTokens(reader, '\n', tokens)) {
				if (tokens.size() == 0)
					continue;
				String cmd = tokens.get(0);
				if ("UnderlinePosition".equals(cmd))
					ret.underlinePosition = FontMetricsImpl.parseDouble(reader, tokens);
				else if ("UnderlineThickness".equals(cmd))
					ret.underlineThickness = FontMetricsImpl.parseDouble(reader, tokens);
				else if ("Ascender".equals(cmd))
					ret.ascender = FontMetricsImpl.parseDouble(reader, tokens);
				else if ("Descender".equals(cmd))
					ret.descender = FontMetricsImpl.parseDouble(reader, tokens);
				else if ("CapHeight".equals(cmd))
					ret.capHeight = FontMetricsImpl.parseDouble(reader, tokens);
				else if ("XHeight".equals(cmd))
					ret.xHeight = FontMetricsImpl.parseDouble(reader, tokens);
				else if ("FontBBox".equals(cmd))
					ret.fontBoundingBox = FontMetricsImpl.parseBBox(reader, tokens);
				else if ("StartCharMetrics".equals(cmd)) {
					ret.glyphInfos = FontMetricsImpl.parseGlyphInfos(fi, reader, tokens);
					ArrayList<Integer> ccs = new ArrayList<Integer>(ret.glyphInfos.size());
					ccs.addAll(ret.glyphInfos.keySet());
					Collections.sort(ccs);
					ret.charCodes = Collections.unmodifiableList(ccs);
				} else if ("StartKernData".equals(cmd))
					ret.kernPairs = FontMetricsImpl.parseKernData(fi, reader, tokens);
				else if ("StartComposites".equals(cmd))
					FontMetricsImpl.parseComposites(fi, reader, tokens);
				else if ("EndFontMetrics".equals(cmd)) {
					if (tokens.size() != 1)
						FontMetricsImpl.throwUnexpected(reader);
				} else if (!("Comment".equals(cmd)) && !("FamilyName".equals(cmd)) && !("FullName".equals(cmd))
						&& !"Notice".equals(cmd)) {
					if (tokens.size() != 2)
						FontMetricsImpl.throwUnexpected(reader);
				}

			}
			// An ascender or descender that is absent or given as 0 falls back to the top or
			// bottom of FontBBox. In that case FontBBox must have been parsed.
			if (ret.ascender == 0.0)
				ret.ascender = ret.fontBoundingBox.getUry();
			if (ret.descender == 0.0)
				ret.descender = ret.fontBoundingBox.getLly();
			return ret;
		} finally {
			reader.close();
		}
	}

	@Override
	public Font getFont() {
		return font;
	}

	@Override
	public double getCapHeight() {
		return capHeight;
	}

	@Override
	public double getXHeight() {
		return xHeight;
	}

	@Override
	public BoundingBox getFontBoundingBox() {
		return fontBoundingBox;
	}

	@Override
	public double getDescender() {
		return descender;
	}

	@Override
	public double getAscender() {
		return ascender;
	}

	@Override
	public double getUnderlinePosition() {
		return underlinePosition;
	}

	@Override
	public double getUnderlineThickness() {
		return underlineThickness;
	}

	@Override
	public List<Integer> getCharCodes() {
		return charCodes;
	}

	@Override
	public boolean hasCharCode(int charCode) {
		return glyphInfos.containsKey(charCode);
	}

	/**
	 * An unknown code falls back to the entry for code 0 if one exists, and otherwise to 0.0.
	 */
	@Override
	public double getAdvance(int charCode) {
		GlyphInfo gi = glyphInfos.get(charCode);
		if (gi == null) {
			gi = glyphInfos.get(Integer.valueOf(0));
			return gi == null ? 0.0d : gi.advance;
		}
		return gi.advance;
	}

	/**
	 * Uses the same fallback as getAdvance; the last resort is an all-zero box.
	 */
	@Override
	public BoundingBox getGlyphBoundingBox(int charCode) {
		GlyphInfo gi = glyphInfos.get(charCode);
		if (gi == null) {
			gi = glyphInfos.get(Integer.valueOf(0));
			return gi == null ? new BoundingBox(0.0d, 0.0d, 0.0d, 0.0d) : gi.boundingBox;
		}
		return gi.boundingBox;
	}

	/**
	 * Returns 0.0 both when no kern table was parsed and when this ordered pair is absent from it.
	 */
	@Override
	public double getKerning(int charCode1, int charCode2) {
		if (kernPairs != null) {
			Double kerning = kernPairs.get(makeKpKey(charCode1, charCode2));
			if (kerning == null)
				return 0.0d;
			else
				return kerning.doubleValue();
		} else
			return 0.0d;
	}

	/**
	 * Walks the string by code point, so a surrogate pair counts as one character code. Kerning is
	 * added between each adjacent pair. For example, "AV" with advances 0.667 and 0.667 and a kern
	 * of -0.07 gives 1.264, and an empty string gives 0.0.
	 */
	@Override
	public double getTextAdvance(String text) {
		double ret = 0.0d;
		int lastCharCode = -1;
		for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
			int charCode = text.codePointAt(i);
			ret += getAdvance(charCode);
			if (lastCharCode >= 0)
				ret += getKerning(lastCharCode, charCode);
			lastCharCode = charCode;
		}
		return ret;
	}

	/**
	 * Places each glyph box at the pen x position: kerning is applied before the glyph and its
	 * advance after it. In the "AV" example above, A sits at 0 and V at 0.667 - 0.07 = 0.597.
	 */
	@Override
	public BoundingBox getTextBoundingBox(String text) {
		BoundingBox ret = new BoundingBox();
		double advance = 0.0d;
		int lastCharCode = -1;
		for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
			int charCode = text.codePointAt(i);
			if (lastCharCode >= 0)
				advance += getKerning(lastCharCode, charCode);
			ret.expandWithOffset(getGlyphBoundingBox(charCode), advance, 0);
			advance += getAdvance(charCode);
			lastCharCode = charCode;
		}
		return ret;
	}

	@Override
	public void toJSON(OutputStream os) throws IOException {
		Writer w = new OutputStreamWriter(os, "UTF-8");
		JsonWriter jw = new JsonWriter(w);
		try {
			jw.beginObject();

			jw.name("font").value(font.toString());
			jw.name("ascender").value(ascender);
			jw.name("capHeight").value(capHeight);
			jw.name("descender").value(descender);
			jw.name("underlinePosition").value(underlinePosition);
			jw.name("underlineThickness").value(underlineThickness);
			jw.name("ascender").value(ascender);
			jw.name("xHeight").value(xHeight);

			jw.name("glyphInfos");
			jw.beginObject();
			for (Map.Entry<Integer, GlyphInfo> e : glyphInfos.entrySet()) {
				jw.name(e.getKey().toString());
				jw.beginObject();
				GlyphInfo gi = e.getValue();
				jw.name("a").value(gi.advance);
				jw.name("bb");
				jw.beginObject();
				jw.name("llx").value(gi.boundingBox.getLlx());
				jw.name("lly").value(gi.boundingBox.getLly());
				jw.name("urx").value(gi.boundingBox.getUrx());
				jw.name("ury").value(gi.boundingBox.getUry());
				jw.endObject();
				jw.endObject();
			}
			jw.endObject();

			if (kernPairs != null) {
				jw.name("kernPairs");
				jw.beginObject();
				for (Map.Entry<Long, Double> e : kernPairs.entrySet()) {
					// Reverses makeKpKey, so the key 279172874326 is written as "65_86".
					long c1 = e.getKey() >>> 32;
					long c2 = e.getKey() & 0xFFFFFFFFL;
					jw.name(c1 + "_" + c2).value(e.getValue());
				}
				jw.endObject();
			}
			jw.endObject();
		} catch (Throwable e) {
			log.error("Error writing JSON font info for font [" + font + "]", e);
		} finally {
			jw.close();
		}
	}

}
