package org.evdevia.sketch.pdf.entities.impl;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.fontbox.ttf.RAFDataStream;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.evdevia.sketch.pdf.entities.IPdfFontCache;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Maps PostScript font names to TrueType files found under a font path; scanFontNames must run
 * before createFont or loadFont, since the map is null until then.
 */
public class PdfFontCacheImpl implements IPdfFontCache {

	private static final Logger log = LoggerFactory.getLogger(PdfFontCacheImpl.class);

	/** Filter for font directories and readable TTF files. */
	private static final FileFilter FILE_FILTER_INSTANCE = new FileFilter() {

		@Override
		public boolean accept(File pathname) {
			// Directories are accepted so scanFontDir can recurse into them; the extension check
			// accepts only all-lowercase or all-uppercase spellings.
			return pathname.isDirectory() || 
					(pathname.isFile() && pathname.canRead() && 
					(pathname.getName().endsWith(".ttf") || pathname.getName().endsWith(".TTF")));
		}
	};
	
	/**
	 * Default font path, a list of directories separated
	 * by the path separator. Subdirectories are scanned as well.
	 */
	public static String DEFAULT_FONT_PATH;
	
	static {
		// Find out the default font path by operating system.
		String osName = System.getProperty("os.name");
		if (osName.toLowerCase().contains("window")) {
			DEFAULT_FONT_PATH = System.getenv("SystemRoot") + "\\fonts";
		} else if (osName.toLowerCase().startsWith("mac os x")) {
			DEFAULT_FONT_PATH = "/Library/Fonts";
		} else {
			// Assume x11
			DEFAULT_FONT_PATH = "/usr/X11R6/lib/X11/fonts" + 
				":" + "/usr/share/fonts" +
				':' + "/usr/local/share/fonts";
		}
	}
	
	private static String parseFontName(File f) throws IOException {
		RAFDataStream raf = new RAFDataStream(f, "r");
		try {
			/*int version =*/ raf.read32Fixed();
			// The table directory header is version (4 bytes), then table count, searchRange,
			// entrySelector and rangeShift (2 bytes each).
			int numberOfTables = raf.readUnsignedShort();
			/*int searchRange =*/ raf.readUnsignedShort();
			/*int entrySelector =*/ raf.readUnsignedShort();
			/*int rangeShift =*/ raf.readUnsignedShort();

			// Each table record is 16 bytes: tag, checksum, offset and length.
			for (int i = 0; i < numberOfTables; i++) {
				String name = raf.readString(4);
				/*checkSum*/ raf.readUnsignedInt();
				long offset = raf.readUnsignedInt();
				/*length*/ raf.readUnsignedInt();
				if ("name".equals(name)) {
					// Found the name table.
					raf.seek(offset);
					/*format*/ raf.readUnsignedShort();
					// The name table header is format, count and storage offset, 6 bytes in all.
					int numberOfNameRecords = raf.readUnsignedShort();
					/*storage offset*/ raf.readUnsignedShort();
					for (int j = 0; j < numberOfNameRecords; j++) {
						int platformId = raf.readUnsignedShort();
						int platformEncodingId = raf.readUnsignedShort();
						/* languageId */ raf.readUnsignedShort();
						int nameId = raf.readUnsignedShort();
						int stringLength = raf.readUnsignedShort();
						int stringOffset = raf.readUnsignedShort();
						
						// Returns the first record with a non-blank string; later matching records
						// are not read.
						if (nameId == 6 && platformEncodingId != 3) {
							// Name ID 6 holds the PostScript name.
							
							// Jump to the string data of this record.
							raf.seek(offset + 6 + numberOfNameRecords * 2 * 6 + stringOffset);
							// And now get the postscript name substring.
							String psname;
							
							String charset = "ISO-8859-1";
							if (platformId == 3 && platformEncodingId == 1) {
								charset = "UTF-16";
							} else if (platformId == 2) {
								if (platformEncodingId == 0) {
									charset = "US-ASCII";
								} else if (platformEncodingId == 1) {
									charset = "ISO-10646-1";
								} else if (platformEncodingId == 2) {
									charset = "ISO-8859-1";
								}									
							}

							psname = raf.readString(stringLength, charset).trim();

							if (psname.length() > 0) {
								log.debug("Font [{}] is in file [{}]", psname, f);
								return psname;
							}
							// Return to the next name record.
							raf.seek(offset + 6 + (j + 1) * 2 * 6);
						}
					}
					// PostScript name not found
					break;
				}
			}
			
			// No appropriate name found, giving up
			throw new IOException("TTF file [" + f + "] does not contain a PostScript font name.");
		} finally {
			raf.close();
		}
	}
	
	/** Used to do the assignment between font names and files defining the fonts. */
	private Map<String, File> fontCache;
	private String fontPath = DEFAULT_FONT_PATH;
	
	private void scanFontDir(File fontDir) {
		if (fontDir.isDirectory()) {
			if (log.isDebugEnabled()) {
				log.debug("Scanning font directory [" + fontDir + "]...");
			}
			int initialSize = fontCache.size();
			File[] ttfFiles = fontDir.listFiles(FILE_FILTER_INSTANCE);
			// listFiles returns null if the directory cannot be read.
			if (ttfFiles == null) {
				ttfFiles = new File[0];
			}
			for (File ttfFile : ttfFiles) {
				if (ttfFile.isDirectory()) {
					// Recursion has no depth limit.
					scanFontDir(ttfFile);
				} else {
					try {
						String name = parseFontName(ttfFile);
						if (log.isDebugEnabled()) {
							log.debug("Font [" + name + "] found in file [" + ttfFile + "].");
						}
						
						// A name found in a later file replaces the earlier entry.
						fontCache.put(name, ttfFile);
					} catch (Throwable t) {
						log.warn("Error parsing TTF font file [" + ttfFile + "]: {}", t.getMessage());
						if (log.isDebugEnabled()) {
							log.debug("Detailed parse exception for TTF font file [" + ttfFile + "]", t);
						}
					}
				}
			}
			if (log.isDebugEnabled()) {
				// Includes fonts from subdirectories; names that replace existing entries are not
				// counted.
				log.debug("Found [" + (fontCache.size() - initialSize) + "] fonts in directory [" + fontDir + "].");
			}
		} else {
			if (log.isDebugEnabled()) {
				if (fontDir.exists()) {
					log.debug("Font directory [" + fontDir + "] exists, but is not a directory.");
				} else {
					log.debug("Font directory [" + fontDir + "] does not exist.");
				}
			}
		}
	}
	
	public void scanFontNames() {
		// Each scan builds a fresh map, so entries from a previous path are dropped.
		fontCache = new HashMap<String, File>(256);
		int lastPos = 0;
		do {
			// "/a:/b" yields "/a" then "/b"; an empty segment gives new File(""), which is only
			// logged as missing.
			int pos = fontPath.indexOf(File.pathSeparatorChar, lastPos);
			String fontDirName;
			if (pos < 0) {
				fontDirName = fontPath.substring(lastPos);
			} else {
				fontDirName = fontPath.substring(lastPos, pos);
			}
			lastPos = pos + 1;
			
			File fontDir = new File(fontDirName);
			scanFontDir(fontDir);
			
			if (pos >= 0) {
				// Next round...
				continue;
			}
			break;
		} while (true);
		
		log.info("Found [" + fontCache.size() + "] fonts in path [" + fontPath + "].");
	}

	/**
	 * Getter of property fontPath.
	 * 
	 * @return Returns the value of property fontPath.
	 */
	public String getFontPath() {
		return fontPath;
	}

	/**
	 * Setter of property fontPath.
	 * 
	 * @param fontPath
	 *            New value of property fontPath.
	 */
	public void setFontPath(String fontPath) {
		// Null or empty keeps the previous path; call scanFontNames again for a new path to take
		// effect.
		if (fontPath != null && fontPath.length() > 0) {
			this.fontPath = fontPath;
		}
	}

	@Override
	public PDFont createFont(String name, PDDocument document) throws IOException {
		// Check standard fonts first, as these do not get visible in the cache.
		PDType1Font sf = PDType1Font.getStandardFont(name);
		if (sf != null) {
			return sf;
		}
		
		File entry = fontCache.get(name);
		if (entry == null) {
			return null;
		}
		
		PDTrueTypeFont ret = PDTrueTypeFont.loadTTF(document, entry);
		
		return ret;
	}
	
	@Override
	public TrueTypeFont loadFont(String name) throws IOException {
		File entry = fontCache.get(name);
		if (entry == null) {
			return null;
		}
		
		TTFParser parser = new TTFParser();
		return parser.parseTTF(entry);
	}
}
