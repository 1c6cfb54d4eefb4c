/*
 * Serves four generated images, each one colour and 20 by 20 (PNG, JPEG, inline SVG and a one-page
 * PDF), from an embedded HTTP server on a free loopback port. It then checks that the PDF, raster
 * and SVG entity renderers draw them from relative URLs resolved against that server.
 * drawsImagesByUrl starts the server and drives each renderer in turn, drawing supplies the scene,
 * and assertImages samples each image slot through assertColor's tolerant comparison. Only the PDF
 * pass adds an image whose URL answers 404. The server is stopped in a finally block whatever the
 * outcome.
 */
package org.evdevia.sketch.pdf.shapes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.util.PDFTextStripper;
import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.style.FillAlgorithm;
import org.evdevia.sketch.pdf.entities.EntitiesImageRenderer;
import org.evdevia.sketch.pdf.entities.EntitiesPdfRenderer;
import org.evdevia.sketch.pdf.entities.EntitiesSvgRenderer;
import org.evdevia.sketch.pdf.entities.IEntitiesImageRendererFactory;
import org.evdevia.sketch.pdf.entities.IEntitiesPdfRendererFactory;
import org.evdevia.sketch.pdf.entities.IEntitiesSvgRendererFactory;
import org.evdevia.sketch.pdf.entities.IPdfRenderer;
import org.evdevia.sketch.shapes.entities.Rectangle;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * J3: PNG, JPEG, SVG and PDF images served by a local HTTP server and drawn into PDF, raster
 * and SVG output; in PDF an image URL that answers 404 draws the error box and the rest renders.
 */
class ImagesJobTest {
	/**
	 * Each row pairs the name looked up by the server's handler with the MIME type set on the
	 * image entity; row i is placed at x = 10 + 80·i and must match COLORS[i].
	 */
	private static final String[][] IMAGES = { { "blue.png", "image/png" }, { "green.jpg", "image/jpeg" },
			{ "red.svg", "image/svg+xml" }, { "magenta.pdf", "application/pdf" } };
	/**
	 * Expected colour of each image in IMAGES order; image i is sampled at x = 35 + 80·i, the
	 * centre of its 50-wide slot, e.g. 195 for the SVG at index 2.
	 */
	private static final Color[] COLORS = { Color.BLUE, Color.GREEN, Color.RED, Color.MAGENTA };

	@Test
	void drawsImagesByUrl() throws Exception {
		// Keys are request paths without their leading slash; missing.png is deliberately absent
		// so that it answers 404.
		final Map<String, byte[]> files = Map.of("blue.png", raster("png", Color.BLUE), "green.jpg", raster("jpg", Color.GREEN), "red.svg",
				"<svg xmlns='http://www.w3.org/2000/svg' width='20' height='20'><rect width='20' height='20' fill='#ff0000'/></svg>"
						.getBytes(StandardCharsets.UTF_8),
				"magenta.pdf", pdf());
		// Port 0 lets the system pick a free port, which is read back when the base URL is built;
		// a backlog of 0 takes the default.
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// substring(1) drops the leading slash, so /blue.png looks up blue.png.
			final byte[] body = files.get(exchange.getRequestURI().getPath().substring(1));
			// A length of -1 declares an empty body for the 404; for 200 the exact length is
			// declared before the bytes are written.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				exchange.getResponseBody().write(body);
			// Closing the exchange ends the response, so the renderer's read of the body
			// completes.
			exchange.close();
		});
		// The renderers resolve image URLs against base, so the server must be listening before
		// any of them runs.
		server.start();
		try (RenderTestSupport support = new RenderTestSupport()) {
			// The trailing slash makes a relative name such as blue.png resolve to a path directly
			// under the root.
			final URL base = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
			// The raster and SVG passes use this drawing without the missing image; the PDF pass
			// builds its own drawing that includes it.
			final Drawing drawing = drawing(false);

			final EntitiesPdfRenderer pdfRenderer = support.service(IEntitiesPdfRendererFactory.class).newEntitiesPdfRenderer();
			pdfRenderer.setContextUrl(base);
			final ByteArrayOutputStream pdf = new ByteArrayOutputStream();
			// The 404 must not fail the PDF rendering; instead the error box's message has to
			// appear in the extracted text.
			try (PDDocument doc = pdfRenderer.renderDrawing(drawing(true))) {
				doc.save(pdf);
				doc.save(new File("target/job3.pdf"));
				assertTrue(new PDFTextStripper().getText(doc).contains("Image URL [missing.png] not found."));
			} finally {
				// The renderer is closed after the document, even when an assertion fails.
				pdfRenderer.close();
			}
			// Page 0 of the saved bytes is rendered back to a PNG at 72 dpi so that its pixels can
			// be sampled at the same points as the raster output.
			final File png = support.service(IPdfRenderer.class).renderPdfToPng(new ByteArrayInputStream(pdf.toByteArray()), 0, 72);
			try {
				assertImages(ImageIO.read(png), true);
			} finally {
				// The temporary PNG is removed whether or not the check passes.
				png.delete();
			}

			final EntitiesImageRenderer imageRenderer = support.service(IEntitiesImageRendererFactory.class).newEntitiesImageRenderer();
			imageRenderer.setContextUrl(base);
			final BufferedImage raster = imageRenderer.renderDrawingPage(drawing, 0);
			ImageIO.write(raster, "png", new File("target/job3.png"));
			assertImages(raster, false);

			final EntitiesSvgRenderer svgRenderer = support.service(IEntitiesSvgRendererFactory.class).newEntitiesSvgRenderer();
			svgRenderer.setContextUrl(base);
			final ByteArrayOutputStream svg = new ByteArrayOutputStream();
			svgRenderer.renderDrawingPage(drawing, 0, svg);
			Files.write(new File("target/job3.svg").toPath(), svg.toByteArray());
			// Images are inlined; the PDF page comes as a PNG made by Ghostscript at the default 72 dpi.
			final Matcher m = Pattern.compile("xlink:href=\"data:([^;]*);base64,([^\"]*)\"").matcher(svg.toString(StandardCharsets.UTF_8));
			// The data URIs appear in drawing order; the PDF image is embedded as PNG, so the
			// fourth expected type is image/png rather than application/pdf.
			for (String type : new String[] { "image/png", "image/jpeg", "image/svg+xml", "image/png" }) {
				assertTrue(m.find());
				assertEquals(type, m.group(1));
			}
			// After the loop, m still holds the fourth match (the PDF page), whose base64 data is
			// decoded and read as an image.
			final BufferedImage page = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(m.group(2))));
			// A width of 20 pixels is the 20-point page at 72 dpi.
			assertEquals(20, page.getWidth());
			assertEquals(Color.MAGENTA.getRGB(), page.getRGB(10, 10));
		} finally {
			// stop(0) closes the server at once, without waiting for open exchanges.
			server.stop(0);
		}
	}

	/**
	 * Four images of 50 by 50 in a row by relative URL, then (for PDF) one whose URL answers 404
	 * and a black rectangle drawn after it.
	 */
	private static Drawing drawing(boolean withMissing) {
		final Layer layer = new Layer("images");
		for (int i = 0; i < IMAGES.length; i++)
			layer.addEntity(RenderTestSupport.image("i" + i, 10 + 80 * i, 25, 50, 50, IMAGES[i][0], IMAGES[i][1]));
		if (withMissing) {
			// The missing image takes the next slot, from x 330 to 380, where its error box is
			// drawn.
			layer.addEntity(RenderTestSupport.image("missing", 330, 25, 50, 50, "missing.png", "image/png"));
			// This narrow bar from x 385 to 395 is added after the failed image, to show that the
			// entities following it still render.
			final Rectangle after = new Rectangle("after");
			after.setP1(new Point(385, 25));
			after.setP2(new Point(395, 75));
			after.setFillStyle(RenderTestSupport.fill("#000000", FillAlgorithm.NON_ZERO_WINDING));
			layer.addEntity(after);
		}
		final Drawing d = RenderTestSupport.drawing(400, 100, layer);
		// drawing() starts with an empty page list, so the single page showing layer images is
		// added here.
		d.getPages().add(RenderTestSupport.page("p", "images"));
		return d;
	}

	private static void assertImages(BufferedImage image, boolean withMissing) {
		for (int i = 0; i < COLORS.length; i++)
			assertColor(COLORS[i], image, 35 + 80 * i, 50);
		if (withMissing) {
			// The error box's frame, its inside above the message, then the rectangle.
			assertColor(Color.BLACK, image, 331, 50);
			assertColor(Color.WHITE, image, 355, 35);
			assertColor(Color.BLACK, image, 390, 50);
		}
	}

	private static void assertColor(Color expected, BufferedImage image, int x, int y) {
		// Passing true keeps the alpha byte, so a fully transparent pixel can be recognised.
		final Color c = new Color(image.getRGB(x, y), true);
		// A fully transparent pixel passes only when white is expected.
		final boolean white = c.getAlpha() == 0 && expected.equals(Color.WHITE);
		// The summed channel difference must stay below 60 to allow for JPEG and antialiasing
		// shifts; for example, a green read as (2,250,4) differs by 2+5+4 = 11. The failure
		// message shows x and the colour found.
		assertTrue(white || Math.abs(c.getRed() - expected.getRed()) + Math.abs(c.getGreen() - expected.getGreen())
				+ Math.abs(c.getBlue() - expected.getBlue()) < 60, x + ": " + c);
	}

	private static byte[] raster(String format, Color color) throws Exception {
		// TYPE_INT_RGB has no alpha, so the same image can be written as JPEG as well as PNG.
		final BufferedImage im = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
		final java.awt.Graphics2D g = im.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 20, 20);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, format, out);
		return out.toByteArray();
	}

	private static byte[] pdf() throws Exception {
		try (PDDocument doc = new PDDocument()) {
			// A 20-by-20-point page filled entirely with magenta.
			final PDPage page = new PDPage(new PDRectangle(20, 20));
			doc.addPage(page);
			final PDPageContentStream cs = new PDPageContentStream(doc, page);
			cs.setNonStrokingColor(Color.MAGENTA);
			cs.fillRect(0, 0, 20, 20);
			// The content stream is closed before saving, so that its drawing operators are
			// written out.
			cs.close();
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}
}
