/*
 * Build step of 001_entities (run with "java FontAfm.java SRC DEST" from the pom): writes
 * glyphlist.txt and one <Font>.afm per constant of org.evdevia.sketch.entities.style.Font into DEST,
 * made from PDFBox's glyph list and standard AFMs in SRC, in the form FontMetricsImpl parses: no
 * blank lines, and "C" holds the Unicode code point of the glyph name (glyphs without one are left
 * out).
 */
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontAfm {

	/**
	 * "Font=Source*scale". Arial, TimesNewRoman and CourierNew are metric-compatible with Helvetica,
	 * Times and Courier; Helvetica-Narrow is Helvetica condensed to 82%. Verdana and ArialUnicodeMS
	 * have no free metrics: they fall back to Helvetica's.
	 */
	private static final String[] FONTS = { "Times-Roman", "Times-Bold", "Times-Italic", "Times-BoldItalic",
			"Helvetica", "Helvetica-Bold", "Helvetica-Oblique", "Helvetica-BoldOblique", "Courier", "Courier-Bold",
			"Courier-Oblique", "Courier-BoldOblique", "Symbol", "Helvetica-Narrow=Helvetica*0.82",
			"Helvetica-Narrow-Bold=Helvetica-Bold*0.82", "Helvetica-Narrow-Oblique=Helvetica-Oblique*0.82",
			"Helvetica-Narrow-BoldOblique=Helvetica-BoldOblique*0.82", "TimesNewRoman=Times-Roman",
			"TimesNewRoman-Bold=Times-Bold", "TimesNewRoman-Italic=Times-Italic",
			"TimesNewRoman-BoldItalic=Times-BoldItalic", "Arial=Helvetica", "Arial-Bold=Helvetica-Bold",
			"Arial-Italic=Helvetica-Oblique", "Arial-BoldItalic=Helvetica-BoldOblique", "CourierNew=Courier",
			"CourierNew-Bold=Courier-Bold", "CourierNew-Italic=Courier-Oblique",
			"CourierNew-BoldItalic=Courier-BoldOblique", "Verdana=Helvetica", "Verdana-Bold=Helvetica-Bold",
			"Verdana-Italic=Helvetica-Oblique", "Verdana-BoldItalic=Helvetica-BoldOblique",
			"ArialUnicodeMS=Helvetica" };

	public static void main(String[] args) throws Exception {
		Path src = Path.of(args[0]), dest = Path.of(args[1]);
		Files.createDirectories(dest);
		Files.copy(src.resolve("glyphlist.txt"), dest.resolve("glyphlist.txt"), StandardCopyOption.REPLACE_EXISTING);
		// Single-code lines only, the last one winning, as FontInfoServiceImpl reads them.
		Map<String, Integer> codes = new HashMap<>();
		for (String l : Files.readAllLines(src.resolve("glyphlist.txt"), StandardCharsets.ISO_8859_1))
			if (!l.startsWith("#") && l.indexOf(' ') < 0)
				codes.put(l.substring(0, l.indexOf(';')), Integer.valueOf(l.substring(l.indexOf(';') + 1), 16));
		for (String f : FONTS) {
			String[] p = (f.contains("=") ? f : f + "=" + f).split("[=*]");
			double s = p.length > 2 ? Double.parseDouble(p[2]) : 1.0;
			List<String> out = new ArrayList<>();
			int countLine = -1, count = 0;
			for (String l : Files.readAllLines(src.resolve("afm/" + p[1] + ".afm"))) {
				if (l.isBlank())
					continue;
				String[] t = l.trim().split("\\s*;\\s*|\\s+");
				if (t[0].equals("C")) {
					// C n ; WX w ; N name ; B llx lly urx ury ; [L ...]
					Integer c = codes.get(t[5]);
					if (c == null && t[5].matches("uni\\p{XDigit}{4,}"))
						c = Integer.valueOf(t[5].substring(3), 16);
					if (c == null)
						continue;
					out.add("C " + c + " ; WX " + sc(t[3], s) + " ; N " + t[5] + " ; B " + sc(t[7], s) + " " + t[8]
							+ " " + sc(t[9], s) + " " + t[10] + " ;");
					++count;
				} else if (t[0].equals("StartCharMetrics")) {
					countLine = out.size();
					out.add(l);
				} else if (t[0].equals("FontBBox"))
					out.add("FontBBox " + sc(t[1], s) + " " + t[2] + " " + sc(t[3], s) + " " + t[4]);
				else if (t[0].equals("KPX"))
					out.add("KPX " + t[1] + " " + t[2] + " " + sc(t[3], s));
				else
					out.add(l.trim());
			}
			out.set(countLine, "StartCharMetrics " + count);
			if (!p[0].equals(p[1]))
				out.add(1, "Comment " + p[0] + ": metrics of " + p[1] + (s != 1.0 ? " scaled horizontally by " + s : ""));
			Files.write(dest.resolve(p[0] + ".afm"), out);
		}
	}

	private static long sc(String v, double s) {
		return Math.round(Double.parseDouble(v) * s);
	}
}
