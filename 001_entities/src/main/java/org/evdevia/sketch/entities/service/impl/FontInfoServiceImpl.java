/*
 * Loads a glyph list from a classpath resource beside this class, then answers lookups between
 * glyph names, character codes and character sequences. initialize must run before any lookup,
 * since every table starts empty. Code-to-name lookups binary-search a list sorted by code, while
 * name lookups use hash maps. Font metrics are parsed from a per-font ".afm" resource the first
 * time they are asked for, then cached.
 */
package org.evdevia.sketch.entities.service.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.evdevia.sketch.entities.service.IFontInfoService;
import org.evdevia.sketch.entities.service.IFontMetrics;
import org.evdevia.sketch.entities.style.Font;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FontInfoServiceImpl implements IFontInfoService {

	private static final Logger log = LoggerFactory.getLogger(FontInfoServiceImpl.class);

	/**
	 * Resolves names against this package's path, so "glyphlist.txt" becomes
	 * "org/evdevia/sketch/entities/service/impl/glyphlist.txt". A missing resource throws
	 * IllegalArgumentException instead of returning null.
	 */
	private final static InputStream openResource(String res) {
		String resPath = FontInfoServiceImpl.class.getPackage().getName().replace('.', '/') + '/' + res;
		InputStream ret = FontInfoServiceImpl.class.getClassLoader().getResourceAsStream(resPath);
		if (ret == null) {
			throw new IllegalArgumentException("Cannot find resource [" + resPath + "].");
		}
		return ret;
	}

	/**
	 * Ordering, equality and hash use only charCode, so a probe with a null name finds any entry
	 * with that code.
	 */
	private static class CharCodeEntry implements Comparable<CharCodeEntry> {
		public final int charCode;
		public final String glyphName;

		public CharCodeEntry(int charCode, String glyphName) {
			this.charCode = charCode;
			this.glyphName = glyphName;
		}

		@Override
		public int compareTo(CharCodeEntry o) {
			return charCode - o.charCode;
		}

		@Override
		public int hashCode() {
			return charCode;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (this.getClass() != obj.getClass())
				return false;
			CharCodeEntry other = (CharCodeEntry) obj;
			return this.charCode == other.charCode;
		}

	}

	/**
	 * May hold several entries with the same code; initialize sorts it by code.
	 */
	private final List<CharCodeEntry> charCodeToGlyphName = new ArrayList<CharCodeEntry>(5 * 1024);
	private final Map<String, Integer> glyphNameToCharCode = new HashMap<String, Integer>(5 * 1024);
	private final Map<String, String> glyphNameToCharSequence = new HashMap<String, String>(5 * 1024);

	/**
	 * Filled on demand by getFontMetrics; entries are never removed.
	 */
	private final Map<Font, IFontMetrics> fonMetricsCache = new EnumMap<Font, IFontMetrics>(Font.class);

	public FontInfoServiceImpl() {
	}

	public void initialize() throws IOException {
		InputStream is = openResource("glyphlist.txt");
		LineNumberReader reader = null;
		try {
			reader = new LineNumberReader(new InputStreamReader(is, "UTF-8"));
			String line;
			StringBuilder sb = new StringBuilder();
			// Each line is "name;hex" or "name;hex hex ...". Lines starting with "#" are skipped,
			// and a line without ';' throws with its line number.
			while ((line = reader.readLine()) != null) {
				if (line.startsWith("#"))
					continue;
				int i = line.indexOf(';');
				if (i < 0)
					throw new IllegalArgumentException("Error in line [" + reader.getLineNumber() + "] of glyphlist.txt");
				String name = line.substring(0, i);
				String dest = line.substring(i + 1);

				int j = dest.indexOf(' ');
				// A single code goes into all three tables. For example, "A;0041" gives code 65
				// and the sequence "A".
				if (j < 0) {
					Integer code = Integer.valueOf(dest, 16);
					charCodeToGlyphName.add(new CharCodeEntry(code, name));
					glyphNameToCharCode.put(name, code);
					sb.appendCodePoint(code);
					String val = sb.toString();
					sb.setLength(0);

					if (log.isTraceEnabled())
						log.trace("Adding single-character [{}={}]", name, val);
					glyphNameToCharSequence.put(name, val);
				} else {
					int lastj = 0;
					for (; j > 0; j = dest.indexOf(' ', lastj)) {
						String code_s = dest.substring(lastj, j);
						Integer code = Integer.valueOf(code_s, 16);
						sb.appendCodePoint(code);
						
						lastj = j + 1;
					}
					sb.appendCodePoint(Integer.valueOf(dest.substring(lastj), 16));
					String val = sb.toString();
					sb.setLength(0);
					
					if (log.isDebugEnabled())
						log.debug("Adding multi-character [{}={}]", name, val);
					glyphNameToCharSequence.put(name, val);
				}
			}
		} finally {
			// Sorting in finally leaves the list ordered even if parsing stops partway.
			// Collections.sort is stable, so entries with the same code keep file order, which
			// decides the name getGlyphName returns.
			Collections.sort(charCodeToGlyphName);
			if (reader != null)
				reader.close();
		}
	}

	public String getGlyphName(int charCode) {
		// The search can land anywhere in a run of equal codes. A code that isn't found gives a
		// made-up name, such as 0x1234 giving "uni1234"; codes above FFFF get more digits.
		int idx = Collections.binarySearch(charCodeToGlyphName, new CharCodeEntry(charCode, null));
		final String ret;
		if (idx >= 0) {
			// multiple names for the same code - return first...
			while (idx > 0 && charCodeToGlyphName.get(idx - 1).charCode == charCode)
				--idx;
			ret = charCodeToGlyphName.get(idx).glyphName;
		} else
			ret = String.format(Locale.ENGLISH, "uni%04X", charCode);
		return ret;
	}

	/**
	 * Walks back to the start of the run of equal codes, then collects the names forward. The list
	 * always has at least one element.
	 */
	public List<String> getAllGlyphNames(int charCode) {
		int idx = Collections.binarySearch(charCodeToGlyphName, new CharCodeEntry(charCode, null));
		List<String> ret = new ArrayList<String>(4);
		if (idx >= 0) {
			// multiple names for the same code - return all...
			while (idx > 0 && charCodeToGlyphName.get(idx - 1).charCode == charCode)
				--idx;
			while (idx < charCodeToGlyphName.size() && charCodeToGlyphName.get(idx).charCode == charCode) {
				ret.add(charCodeToGlyphName.get(idx).glyphName);
				++idx;
			}
		} else
			ret.add(String.format(Locale.ENGLISH, "uni%04X", charCode));
		return ret;
	}

	/**
	 * Undoes the "uni" naming, so "uni0041" gives 65. An unknown name, or a "uni" suffix that
	 * isn't hex, gives -1.
	 */
	public int getCharCode(String glyphName) {
		Integer ret = glyphNameToCharCode.get(glyphName);
		if (ret == null && glyphName.startsWith("uni")) {
			try {
				return Integer.parseInt(glyphName.substring(3), 16);
			} catch (NumberFormatException nfe) {
				// Nothing to do here...
			}
		}
		return ret == null ? -1 : ret.intValue();
	}

	/**
	 * NumberFormatException and the exception Character.toChars throws for an invalid code point
	 * are both IllegalArgumentException. Either one leaves the result null.
	 */
	public String getCharSequence(String glyphName) {
		String ret = glyphNameToCharSequence.get(glyphName);
		if (ret == null && glyphName.startsWith("uni")) {
			try {
				ret = String.valueOf(Character.toChars(Integer.parseInt(glyphName.substring(3), 16)));
			} catch (IllegalArgumentException e) {
				// Nothing to do here...
			}
		}
		return ret;
	}

	/**
	 * Locking on the Font constant means each font is parsed once, while different fonts can be
	 * parsed at the same time. A parse failure is rethrown unchecked and nothing is cached, so a
	 * later call tries again.
	 */
	public IFontMetrics getFontMetrics(Font font) {
		synchronized (font) {
			IFontMetrics ret = fonMetricsCache.get(font);
			if (ret != null)
				return ret;
			try {
				ret = FontMetricsImpl.parseFontMetrics(font, this, openResource(font.toString() + ".afm"));
			} catch (IOException ioe) {
				throw new RuntimeException("Error parsing font metrics for font [" + font.name() + "].", ioe);
			}
			// The EnumMap is shared across fonts, so puts are serialised on the map itself.
			synchronized (fonMetricsCache) {
				fonMetricsCache.put(font, ret);
			}
			return ret;
		}
	}

}
