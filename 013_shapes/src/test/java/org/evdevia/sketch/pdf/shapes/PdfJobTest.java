package org.evdevia.sketch.pdf.shapes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.util.PDFTextStripper;
import org.evdevia.sketch.pdf.entities.EntitiesPdfRenderer;
import org.evdevia.sketch.pdf.entities.IEntitiesPdfRendererFactory;
import org.junit.jupiter.api.Test;

/**
 * J1: a drawing with every shape kind and rich text rendered to PDF through the registered
 * factory; standard fonts for WinAnsi text, TrueType subsets from the machine's fonts for the
 * rest and for the families that are not standard.
 */
class PdfJobTest {

	@Test
	void rendersAllShapesAndTextToPdf() throws Exception {
		try (RenderTestSupport support = new RenderTestSupport()) {
			final EntitiesPdfRenderer renderer = support.service(IEntitiesPdfRendererFactory.class).newEntitiesPdfRenderer();
			try (PDDocument doc = renderer.renderDrawing(RenderTestSupport.allShapes())) {
				doc.save(new File("target/job1.pdf"));
				assertEquals(2, doc.getNumberOfPages());
				final PDPage page = (PDPage) doc.getDocumentCatalog().getAllPages().get(0);
				assertEquals(400f, page.getMediaBox().getWidth());
				final Map<String, String> fonts = page.getResources().getFonts().values().stream()
						.collect(Collectors.toMap(PDFont::getBaseFont, PDFont::getSubType, (a, b) -> a));
				assertEquals("Type1", fonts.get("Times-Roman"));
				assertTrue(fonts.keySet().stream().anyMatch(f -> f.startsWith("LiberationSansNarrow") && f.endsWith("-U0100")), fonts.toString());
				// č is 0x0D in its block: written escaped, as a raw carriage return would read as a line feed
				assertFalse(new String(page.getContents().getByteArray(), StandardCharsets.ISO_8859_1).contains("\r"));

				final PDFTextStripper stripper = new PDFTextStripper();
				final String text = stripper.getText(doc);
				for (String s : new String[] { "Arial bold italic H2O Łódź ≥ ∑", "Times New Roman Dvořák", "Verdana Œuvre",
						"Helvetica Narrow Łódź č", "Helvetica Łódź page 1 of 2", "Helvetica Łódź page 2 of 2", "Times Ť \n" })
					assertTrue(text.contains(s), s + " in " + text);
			} finally {
				renderer.close();
			}
		}
	}
}
