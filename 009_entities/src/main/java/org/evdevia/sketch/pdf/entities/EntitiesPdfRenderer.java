/*
 * Turns entity drawings into a PDFBox document through a start, append and finish cycle, with one
 * PDF page per drawing page. startDocument creates the document and fresh per-document caches.
 * appendDrawing adds pages and hands each page's resources and content stream to renderPage inside
 * a PdfRenderContextImpl that is given this renderer. That renderer supplies transparency graphics
 * states, embedded TrueType subsets split into 256-code-point blocks, and cached XObjects.
 * finishDocument detaches the document and drops the caches. Embedded font programs are written to
 * scratch files held open by the renderer, so close(), which also closes sibling documents and
 * deletes those files, belongs after the returned document has been saved.
 */
package org.evdevia.sketch.pdf.entities;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.fontbox.ttf.TTFSubFont;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.encoding.DictionaryEncoding;
import org.apache.pdfbox.encoding.Encoding;
import org.apache.pdfbox.io.RandomAccess;
import org.apache.pdfbox.io.RandomAccessFile;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.graphics.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObject;
import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Page;
import org.evdevia.sketch.entities.service.IFontMetrics;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.pdf.entities.impl.PdfRenderContextImpl;
import org.evdevia.util.aop.IFileDeleter;
import org.evdevia.util.lang.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Throw-off rendering engine to convert an entity graph into PDF.<br/> 
 * Configured with a {@link IPdfFontCache} instance.
 *
 */
public class EntitiesPdfRenderer extends AbstrEntitiesRenderer implements Closeable {
	private static final Logger log = LoggerFactory.getLogger(EntitiesPdfRenderer.class);

	/**
	 * Maps an alpha to an integer number of 1/256 steps, clamped to 0..256 so that full opacity is
	 * 256 rather than 255; e.g. 0.3 gives round(76.8) = 77, and 1.2 gives 256.
	 */
	private static int roundAlpha(double a) {
		if (a <= 0)
			return 0;
		else if (a >= 1.0)
			return 256;
		else
			return (int) Math.round(a * 256);
	}

	/**
	 * Keeps one graphics state per kind and rounded alpha, so alphas that round alike share a
	 * dictionary; e.g. 0.3 and 0.301 both give 77.
	 */
	private class AlphaDictCache implements IAlphaDictCache {
		private final Map<String, PDExtendedGraphicsState> cache = new HashMap<String, PDExtendedGraphicsState>();

		@Override
		public String getStrokingKey(double alpha) {
			// The two prefixes keep stroking and non-stroking entries apart in the one shared map;
			// e.g. alpha 0.5 yields "ca128" here and "CA128" below.
			return "ca" + roundAlpha(alpha);
		}

		@Override
		public String getNonStrokingKey(double alpha) {
			return "CA" + roundAlpha(alpha);
		}

		@Override
		public PDExtendedGraphicsState getStrokingDict(double alpha) {
			String key = getStrokingKey(alpha);
			PDExtendedGraphicsState ret = cache.get(key);
			if (ret == null) {
				ret = new PDExtendedGraphicsState();
				// The stored constant is the rounded step, not the raw alpha: 0.3 becomes 77/256,
				// about 0.3008.
				ret.setStrokingAlphaConstant((float) (roundAlpha(alpha) / 256.0f));
				cache.put(key, ret);
			}
			return ret;
		}

		@Override
		public PDExtendedGraphicsState getNonStrokingDict(double alpha) {
			String key = getNonStrokingKey(alpha);
			PDExtendedGraphicsState ret = cache.get(key);
			if (ret == null) {
				ret = new PDExtendedGraphicsState();
				ret.setNonStrokingAlphaConstant((float) (roundAlpha(alpha) / 256.0f));
				cache.put(key, ret);
			}
			return ret;
		}

	}

	/**
	 * Splits each font into blocks of 256 code points and embeds one TrueType subset per font and
	 * block. A Font whose TrueType file is found neither under its name in fontNames nor under its
	 * free replacement's name fails with an IOException.
	 */
	private class PdfSubFontCache implements IPdfSubFontCache {
		/**
		 * Encoding dictionaries per Unicode block, shared by every font subset of that block.
		 */
		private final Map<Integer, COSDictionary> encodings = new HashMap<Integer, COSDictionary>();
		/**
		 * Embedded subsets keyed by font and block; reuse depends on Pair equality.
		 */
		private final Map<Pair<Font, Integer>, PDFont> fonts = new HashMap<Pair<Font, Integer>, PDFont>();
		/**
		 * PostScript names that are looked up in the font cache first.
		 */
		private final Map<Font, String> fontNames = new EnumMap<Font, String>(Font.class);
		/**
		 * Fallback family names, keyed only by the plain style; makeSubFont adds the bold and
		 * italic suffix.
		 */
		private final Map<Font, String> freeFontNames = new EnumMap<Font, String>(Font.class);

		public PdfSubFontCache() {
			fontNames.put(Font.ARIAL, "ArialMT");
			fontNames.put(Font.ARIAL_ITALIC, "Arial-ItalicMT");
			fontNames.put(Font.ARIAL_BOLD, "Arial-BoldMT");
			fontNames.put(Font.ARIAL_BOLD_ITALIC, "Arial-BoldItalicMT");

			fontNames.put(Font.TIMES_NEW_ROMAN, "TimesNewRomanPSMT");
			fontNames.put(Font.TIMES_NEW_ROMAN_ITALIC, "TimesNewRomanPS-ItalicMT");
			fontNames.put(Font.TIMES_NEW_ROMAN_BOLD, "TimesNewRomanPS-BoldMT");
			fontNames.put(Font.TIMES_NEW_ROMAN_BOLD_ITALIC, "TimesNewRomanPS-BoldItalicMT");

			fontNames.put(Font.COURIER_NEW, "CourierNewPSMT");
			fontNames.put(Font.COURIER_NEW_ITALIC, "CourierNewPS-ItalicMT");
			fontNames.put(Font.COURIER_NEW_BOLD, "CourierNewPS-BoldMT");
			fontNames.put(Font.COURIER_NEW_BOLD_ITALIC, "CourierNewPS-BoldItalicMT");

			fontNames.put(Font.VERDANA, "Verdana");
			fontNames.put(Font.VERDANA_ITALIC, "Verdana-Italic");
			fontNames.put(Font.VERDANA_BOLD, "Verdana-Bold");
			fontNames.put(Font.VERDANA_BOLD_ITALIC, "Verdana-BoldItalic");

			fontNames.put(Font.ARIAL_UNICODE_MS, "ArialUnicodeMS");

			fontNames.put(Font.HELVETICA_NARROW, "ArialNarrow");
			fontNames.put(Font.HELVETICA_NARROW_OBLIQUE, "ArialNarrow-Italic");
			fontNames.put(Font.HELVETICA_NARROW_BOLD, "ArialNarrow-Bold");
			fontNames.put(Font.HELVETICA_NARROW_BOLD_OBLIQUE, "ArialNarrow-BoldItalic");

			// Machines without these fonts may have the metric-compatible Liberation fonts, named
			// by family plus "-Bold", "-Italic" or "-BoldItalic".
			freeFontNames.put(Font.ARIAL, "LiberationSans");
			freeFontNames.put(Font.TIMES_NEW_ROMAN, "LiberationSerif");
			freeFontNames.put(Font.COURIER_NEW, "LiberationMono");
			freeFontNames.put(Font.VERDANA, "LiberationSans");
			freeFontNames.put(Font.ARIAL_UNICODE_MS, "LiberationSans");
			freeFontNames.put(Font.HELVETICA_NARROW, "LiberationSansNarrow");
		}

		/**
		 * FontBox's TTFSubFont writes the base font's number of horizontal metrics as the glyph
		 * count of the subset's post table, so the subset cannot be read back when that number
		 * exceeds the subset's glyphs. The glyph count of the subset's maxp table is put in its
		 * place.
		 */
		private void setPostGlyphCount(byte[] ttf) {
			ByteBuffer b = ByteBuffer.wrap(ttf);
			int maxp = -1, post = -1;
			// A 12-byte header, whose bytes 4-5 hold the table count, comes before the table
			// directory; each 16-byte record holds tag, checksum, offset and length, which puts
			// the tag at 12+16i and the offset at 20+16i.
			for (int i = 0; i < b.getShort(4); i++) {
				int tag = b.getInt(12 + 16 * i), offset = b.getInt(20 + 16 * i);
				if (tag == 0x6d617870) // "maxp"
					maxp = offset;
				else if (tag == 0x706f7374) // "post"
					post = offset;
			}
			// The post table keeps its glyph count 32 bytes in, after its fixed header, and maxp
			// keeps numGlyphs at byte 4; if either table is absent, the bytes stay as written.
			if (maxp >= 0 && post >= 0)
				b.putShort(post + 32, b.getShort(maxp + 4));
		}

		/**
		 * Resolves a TrueType font by PostScript name and writes a subset holding the block's 256
		 * code points. The subset is stored in a scratch stream and wrapped as a PDTrueTypeFont
		 * whose byte codes 0-255 map onto that block.
		 */
		private PDFont makeSubFont(Font font, int uniBlock) throws IOException {
			// Load core font structure from font cache
			String psName = fontNames.get(font);
			TrueTypeFont baseFont = getFontCache().loadFont(psName);
			// Fallback name is the base family from freeFontNames plus a style suffix; e.g.
			// ARIAL_BOLD_ITALIC gives "LiberationSans-BoldItalic" when unbold() and unitalic()
			// each return a different Font and together reduce it to ARIAL.
			if (baseFont == null) {
				String style = (font != font.unbold() ? "Bold" : "") + (font != font.unitalic() ? "Italic" : "");
				psName = freeFontNames.get(font.unbold().unitalic()) + (style.isEmpty() ? "" : "-" + style);
				baseFont = getFontCache().loadFont(psName);
			}
			if (baseFont == null)
				throw new IOException("No TrueType font for [" + font + "] found in the font path.");
			// Write out a subset of the font
			String suffix = String.format(Locale.ENGLISH, "-U%04X", 256 * uniBlock);
			// The suffix gives the block's first code point in four hex digits, e.g. block 1 gives
			// "-U0100", which keeps the subsets of one font apart.
			TTFSubFont subFont = new TTFSubFont(baseFont, suffix);
			// Byte code i of this subset stands for code point 256*uniBlock+i, matching the
			// Differences written by getSubEncoding.
			for (int i = 0; i < 256; ++i)
				subFont.addCharCode(256 * uniBlock + i);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			subFont.writeToStream(bos);
			byte[] sfBytes = bos.toByteArray();
			// Patched before loadTTF below reads the bytes back.
			setPostGlyphCount(sfBytes);
			ByteArrayInputStream bis = new ByteArrayInputStream(sfBytes);
			// Push the font to the Cos Document TTF stream
			COSStream subFontStream = newScratchStream("shape_font_", ".ttf", bis, null, false);
			// Length1 records the size of the uncompressed TrueType program, which PDF requires
			// for an embedded TrueType font.
			subFontStream.setInt("Length1", sfBytes.length);
			// WinAnsiEncoding based encoding with the glyph names of this unicode block as differences
			COSDictionary subEnc = getSubEncoding(uniBlock);
			Encoding encoding = new DictionaryEncoding(subEnc);
			PDTrueTypeFont docFont = PDTrueTypeFont.loadTTF(new PDStream(subFontStream), encoding);
			COSDictionary dict = (COSDictionary) docFont.getCOSObject();
			// Both the COS Encoding entry and the PDFont-level encoding are set, so the written
			// dictionary and PDFBox's own text encoding agree on the block's glyph names.
			dict.setItem(COSName.ENCODING, subEnc);
			docFont.setFontEncoding(encoding);
			// TTFSubFont copies only the Windows name records of language 0, which fonts seldom
			// have, so the subset may come without its PostScript name.
			if (docFont.getBaseFont() == null) {
				docFont.setBaseFont(psName + suffix);
				docFont.getFontDescriptor().setFontName(psName + suffix);
			}
			return docFont;
		}

		@Override
		public PDFont getSubFont(Font font, int uniBlock) throws IOException {
			Pair<Font, Integer> key = new Pair<Font, Integer>(font, uniBlock);
			PDFont ret = fonts.get(key);
			if (ret == null) {
				ret = makeSubFont(font, uniBlock);
				fonts.put(key, ret);
			}
			return ret;
		}

		@Override
		public COSDictionary getSubEncoding(int uniBlock) {
			COSDictionary ret = encodings.get(uniBlock);
			if (ret == null) {
				ret = new COSDictionary();
				ret.setName("Type", "Encoding");
				ret.setName("BaseEncoding", "WinAnsiEncoding");
				// Block 0 keeps WinAnsi for codes 0-127 and lists names only for 128-255; other
				// blocks override all 256 codes, e.g. block 3 lists names for U+0300 to U+03FF
				// starting at code 0.
				int start = (uniBlock == 0 ? 128 : 0);
				COSArray differences = new COSArray();
				differences.add(COSInteger.get(start));
				for (int i = start; i < 256; ++i) {
					int code = uniBlock * 256 + i;
					// Glyph names depend only on the code point, not on the font, which is why one
					// encoding serves every font of a block.
					String name = getFontInfoService().getGlyphName(code);
					differences.add(COSName.getPDFName(name));
				}
				ret.setItem("Differences", differences);
				encodings.put(uniBlock, ret);
			}
			return ret;
		}

		@Override
		public IFontMetrics getFontMetrics(Font font) {
			return getFontInfoService().getFontMetrics(font);
		}
	}

	/**
	 * Source of the TrueType base fonts; must be set before any font subset is built.
	 */
	private IPdfFontCache fontCache;
	/**
	 * Optional; when it is null, close() deletes scratch files with File.delete.
	 */
	private IFileDeleter fileDeleter;
	private PDDocument document;
	private IAlphaDictCache alphaDictCache;
	private IPdfSubFontCache subFontCache;
	/**
	 * Passed to every page content stream; true by default.
	 */
	private boolean compress = true;
	/**
	 * Scratch files and their open storages outlive finishDocument and are released only by
	 * close(), because the returned document's font streams live in them.
	 */
	private List<File> scratchFiles;
	private List<RandomAccess> scratchStorages;
	private Map<String, PDXObject> xobjectCache;
	/**
	 * Other documents that this renderer closes in close().
	 */
	private List<PDDocument> siblings;

	public PDDocument getDocument() {
		return document;
	}

	public void addSibling(PDDocument sibling) {
		if (siblings == null)
			siblings = new ArrayList<PDDocument>();
		siblings.add(sibling);
	}

	/**
	 * Must run before appendDrawing; it also creates the caches that the render contexts read
	 * through the getters.
	 */
	public void startDocument() throws IOException {
		document = new PDDocument();
		alphaDictCache = new AlphaDictCache();
		subFontCache = new PdfSubFontCache();
		xobjectCache = new HashMap<String, PDXObject>();
	}

	/**
	 * Appends a drawing, potentially with multiple pages to the current document.
	 * @param drawing
	 * @throws Exception
	 */
	public void appendDrawing(Drawing drawing) throws Exception {
		// Every page of the drawing gets the same media box, built from the drawing's width and
		// height.
		boolean success = false;
		try {
			PDRectangle rect = new PDRectangle((float) drawing.getWidth().doubleValue(), (float) drawing.getHeight()
					.doubleValue());
			List<Page> pages = drawing.getPages();
			// A drawing without a page list still yields one page, rendered with index 0.
			int effectiveNumberOfPages = (pages == null ? 1 : pages.size());
			for (int ipage = 0; ipage < effectiveNumberOfPages; ++ipage) {
				PDPage pg = new PDPage(rect);
				document.addPage(pg);
				// false replaces the page's contents rather than appending to them; compress
				// selects a compressed content stream.
				PDPageContentStream pageContent = new PDPageContentStream(document, pg, false, compress);
				PdfRenderContextImpl ctx = new PdfRenderContextImpl(this, pg.getResources(), pageContent,
						3);
				renderPage(drawing, ctx, ipage);
			}
			success = true;
		} finally {
			// On failure the document is closed and the caches are dropped before the exception
			// propagates. Pages added by earlier calls are lost too, and startDocument must run
			// again before another append.
			if (!success) {
				try {
					finishDocument().close();
				} catch (IOException e) {
					log.warn("Error closing PDF document upon rendering error", e);
				}
			}
		}
	}

	/**
	 * Hands the document to the caller, who then owns it, and resets the per-document state;
	 * scratch files and siblings stay with the renderer until close().
	 */
	public PDDocument finishDocument() {
		PDDocument ret = document;
		document = null;
		setLocale(null);
		alphaDictCache = null;
		subFontCache = null;
		xobjectCache = null;
		return ret;
	}

	/**
	 * Runs the whole start, append and finish cycle for one drawing.
	 */
	public PDDocument renderDrawing(Drawing drawing) throws Exception {
		startDocument();
		appendDrawing(drawing);
		return finishDocument();
	}

	public IPdfFontCache getFontCache() {
		return fontCache;
	}

	public void setFontCache(IPdfFontCache fontCache) {
		this.fontCache = fontCache;
	}

	public IFileDeleter getFileDeleter() {
		return fileDeleter;
	}

	public void setFileDeleter(IFileDeleter fileDeleter) {
		this.fileDeleter = fileDeleter;
	}

	public IAlphaDictCache getAlphaDictCache() {
		return alphaDictCache;
	}

	public IPdfSubFontCache getSubFontCache() {
		return subFontCache;
	}

	public boolean isCompress() {
		return compress;
	}

	public void setCompress(boolean compress) {
		this.compress = compress;
	}

	/**
	 * Works only between startDocument and finishDocument, while xobjectCache exists.
	 */
	public PDXObject getCachedXObject(String key) {
		return xobjectCache.get(key);
	}

	public void cacheXObject(String key, PDXObject value) {
		xobjectCache.put(key, value);
	}

	@Override
	public void close() throws IOException {
		if (document != null) {
			document.close();
			document = null;
		}
		if (siblings != null) {
			for (PDDocument sibling : siblings)
				sibling.close();
			siblings = null;
		}
		if (scratchStorages != null) {
			for (RandomAccess storage : scratchStorages)
				storage.close();
			scratchStorages = null;
		}
		if (scratchFiles != null) {
			for (File f : scratchFiles) {
				if (fileDeleter == null)
					f.delete();
				else
					fileDeleter.deleteFile(f);
			}
			scratchFiles = null;
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Releases the same resources if close() was never called.
		close();
	}

	/**
	 * Created in the default temp directory and tracked so that close() deletes it.
	 */
	public File newScratchFile(String prefix, String suffix) throws IOException {
		File f = File.createTempFile(prefix, suffix);
		if (scratchFiles == null)
			scratchFiles = new ArrayList<File>();
		scratchFiles.add(f);
		return f;
	}

	/**
	 * Opens a storage on a new scratch file; close() closes it before the file is deleted.
	 */
	public RandomAccessFile newScratchStorage(String prefix, String suffix) throws IOException {
		RandomAccessFile storage = new RandomAccessFile(newScratchFile(prefix, suffix), "rw");
		if (scratchStorages == null)
			scratchStorages = new ArrayList<RandomAccess>();
		scratchStorages.add(storage);
		return storage;
	}

	/**
	 * Copies the whole input in 4096-byte chunks into a new COSStream backed by a scratch storage.
	 * It closes both the output and the given input stream, including on failure.
	 */
	public COSStream newScratchStream(String prefix, String suffix, InputStream is, COSBase filters, boolean filtered) throws IOException {
		OutputStream output = null;
		try {
		    RandomAccess storage = newScratchStorage(prefix, suffix);
		    COSStream stream = new COSStream( storage );
		    if (filters != null)
		    	stream.setFilters( filters );
		    if( filtered )
		    {
		        output = stream.createFilteredStream();
		    }
		    else
		    {
		        output = stream.createUnfilteredStream();
		    }
		    byte[] buffer = new byte[4096];
		    int amountRead = -1;
		    while( (amountRead = is.read(buffer)) != -1 )
		    {
		        output.write( buffer, 0, amountRead );
		    }
		    return stream;
		} finally {
			if (output != null)
				output.close();
			if (is != null)
				is.close();
		}
	}
}
