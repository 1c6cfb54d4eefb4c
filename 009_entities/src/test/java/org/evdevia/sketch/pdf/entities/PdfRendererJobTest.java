/*
 * Starts every Component that ServiceLoader finds against a hand-built ServiceContext, then takes
 * the IPdfRenderer from the shared registry. It checks the bounding box, a full-page raster and a
 * tile raster of a one-page PDF built in memory. The test runs twice: once with a Ghostscript path
 * configured and once with an empty path. The started components are stopped at the end.
 */
package org.evdevia.sketch.pdf.entities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.evdevia.sketch.entities.geom.BoundingBox;
import org.evdevia.svc.api.Component;
import org.evdevia.svc.api.ComponentManager;
import org.evdevia.svc.api.ConfigurationEngine;
import org.evdevia.svc.api.ServiceContext;
import org.evdevia.svc.api.ServiceRegistry;
import org.evdevia.util.lang.Pair;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * J4: the IPdfRenderer service of the started components, with Ghostscript (the host's setting)
 * and without it (PDFBox), on a 200x100 page turned by 90 degrees whose left half is blue.
 */
class PdfRendererJobTest {

	@ParameterizedTest
	@ValueSource(strings = { "/usr/bin/gs", "" })
	void rasterizesMeasuresAndTilesAPage(String ghostscriptPath) throws Exception {
		final ServiceRegistry registry = new ServiceRegistry();
		// The context offers only three services: the registry, a configuration holding
		// ghostscriptPath under the "org.evdevia.sketch.pdf.entities" key, and a component
		// manager.
		final Map<Class<?>, Object> services = Map.of(ServiceRegistry.class, registry, ConfigurationEngine.class,
				new ConfigurationEngine(Map.of("org.evdevia.sketch.pdf.entities", Map.of("ghostscriptPath", ghostscriptPath))),
				ComponentManager.class, new ComponentManager());
		final ServiceContext context = new ServiceContext() {
			@Override
			public <T> Optional<T> getService(Class<T> serviceClass) {
				// Any other class comes back as an empty Optional instead of throwing.
				return Optional.ofNullable(serviceClass.cast(services.get(serviceClass)));
			}
		};
		final List<Component> started = new ArrayList<>();
		// Components start in ServiceLoader order and are recorded so that the same instances can
		// be stopped afterwards.
		for (Component c : ServiceLoader.load(Component.class)) {
			c.start(context);
			started.add(c);
		}
		// get() throws if no started component registered an IPdfRenderer.
		final IPdfRenderer renderer = registry.getService(IPdfRenderer.class).get();
		final byte[] pdf = turnedPage();

		// The 200x100 media box, turned by 90, is reported in its upright frame: 100 wide and 200
		// high below the origin, so lly is -200 and urx is 100.
		final Pair<BoundingBox, Integer> bb = renderer.getBoundingBox(new ByteArrayInputStream(pdf), 0);
		assertEquals(90, bb.getSecond());
		assertEquals(-200., bb.getFirst().getLly());
		assertEquals(100., bb.getFirst().getUrx());

		// Upright the page is 100 wide and 200 high, blue in its upper half.
		final BufferedImage full = read(renderer.renderPdfToPng(new ByteArrayInputStream(pdf), 0, 72.));
		// At 72 dpi one PDF unit is one pixel, so the upright page gives 100x200 pixels.
		assertEquals(100, full.getWidth());
		assertEquals(200, full.getHeight());
		// Row 50 lies in the blue upper half and row 150 in the lower half, which is left
		// unpainted.
		assertEquals(Color.BLUE.getRGB(), full.getRGB(50, 50));
		assertNotEquals(Color.BLUE.getRGB(), full.getRGB(50, 150));

		// The tile of the upper half at 144 dpi is all blue.
		final BufferedImage tile = read(renderer.renderPdfToPngTile(new ByteArrayInputStream(pdf), 0, 144., 90, new BoundingBox(0, -100, 100, 0)));
		// The box (0,-100)-(100,0) is 100 units square and uses the same frame as getBoundingBox;
		// at 144/72 = 2 pixels per unit it gives 200x200 pixels.
		assertEquals(200, tile.getWidth());
		assertEquals(200, tile.getHeight());
		// Two opposite corners, each 10 pixels in from the edge, show that the tile holds only the
		// blue half.
		assertEquals(Color.BLUE.getRGB(), tile.getRGB(10, 10));
		assertEquals(Color.BLUE.getRGB(), tile.getRGB(190, 190));
		for (Component c : started)
			c.stop(context);
	}

	/**
	 * The renderer answers with files, and this deletes each one in finally, even when reading
	 * fails.
	 */
	private static BufferedImage read(File png) throws Exception {
		try {
			return ImageIO.read(png);
		} finally {
			png.delete();
		}
	}

	private static byte[] turnedPage() throws Exception {
		try (PDDocument doc = new PDDocument()) {
			final PDPage page = new PDPage(new PDRectangle(200, 100));
			page.setRotation(90);
			doc.addPage(page);
			// The content stream is closed before save so that its fill is written into the page.
			final PDPageContentStream cs = new PDPageContentStream(doc, page);
			cs.setNonStrokingColor(Color.BLUE);
			// This fills x 0..100 of the 200-wide media box, the left half, which becomes the
			// upper half once the page is turned.
			cs.fillRect(0, 0, 100, 100);
			cs.close();
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			doc.save(bos);
			return bos.toByteArray();
		}
	}
}
