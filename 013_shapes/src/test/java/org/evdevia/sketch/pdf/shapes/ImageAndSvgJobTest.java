/*
 * Inside a RenderTestSupport that try-with-resources closes, renders page 0 of the allShapes
 * drawing through the image factory at 144 dpi and through the SVG factory, and writes each output
 * under target/. It checks red pixels and unpainted spots at fixed drawing coordinates. The SVG is
 * rasterised back at 400x200, one pixel per unit, so its checks use scale 1.
 */
package org.evdevia.sketch.pdf.shapes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.pdf.entities.EntitiesImageRenderer;
import org.evdevia.sketch.pdf.entities.EntitiesSvgRenderer;
import org.evdevia.sketch.pdf.entities.IEntitiesImageRendererFactory;
import org.evdevia.sketch.pdf.entities.IEntitiesSvgRendererFactory;
import org.evdevia.sketch.pdf.entities.ISvgRenderer;
import org.junit.jupiter.api.Test;

/**
 * J2: the first page of the drawing of every shape kind rendered to a raster image and to SVG
 * through the registered factories; the SVG is read back through the registered SVG renderer.
 */
class ImageAndSvgJobTest {
	/**
	 * ARGB values for opaque red and opaque white.
	 */
	private static final int RED = 0xffff0000, WHITE = 0xffffffff;

	@Test
	void rendersAPageToImageAndSvg() throws Exception {
		try (RenderTestSupport support = new RenderTestSupport()) {
			final Drawing drawing = RenderTestSupport.allShapes();
			final EntitiesImageRenderer imageRenderer = support.service(IEntitiesImageRendererFactory.class).newEntitiesImageRenderer();
			imageRenderer.setResolution(144);
			final BufferedImage png = imageRenderer.renderDrawingPage(drawing, 0);
			ImageIO.write(png, "png", new File("target/job2.png"));
			// 144 dpi is twice 72, so the 400x200 page gives 800x400 pixels, matching scale 2
			// below.
			assertEquals(800, png.getWidth());
			assertEquals(400, png.getHeight());
			assertShapes(png, 2);

			final EntitiesSvgRenderer svgRenderer = support.service(IEntitiesSvgRendererFactory.class).newEntitiesSvgRenderer();
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			svgRenderer.renderDrawingPage(drawing, 0, out);
			Files.write(new File("target/job2.svg").toPath(), out.toByteArray());
			final String svg = out.toString(StandardCharsets.UTF_8);
			// Checks that the even-odd fill rule is kept as CSS and that the footer text with its
			// non-ASCII letters is written as element text.
			assertTrue(svg.contains("fill-rule:evenodd"), svg);
			assertTrue(svg.contains(">Helvetica Łódź page 1 of 2<"), svg);
			final BufferedImage back = support.service(ISvgRenderer.class).renderSvg(new ByteArrayInputStream(out.toByteArray()), 400, 200,
					BufferedImage.TYPE_INT_ARGB);
			ImageIO.write(back, "png", new File("target/job2-svg.png"));
			assertShapes(back, 1);
		}
	}

	/**
	 * The red rectangle (moved up by its group), the nested clips and the empty centre of the
	 * even-odd star.
	 */
	private static void assertShapes(BufferedImage image, int scale) {
		// Coordinates are in drawing units with y growing up a 200-high page; 200 - y converts
		// them to image rows, which grow downward, before scaling. For example, (120,125) at scale
		// 2 becomes pixel (240,150).
		assertEquals(RED, image.getRGB(120 * scale, (200 - 125) * scale));
		assertEquals(RED, image.getRGB(260 * scale, (200 - 117) * scale));
		final int outside = image.getRGB(300 * scale, (200 - 117) * scale);
		// The PNG background is white, while the ARGB render of the SVG may leave it transparent;
		// >>> 24 takes the alpha byte.
		assertTrue(outside == WHITE || outside >>> 24 == 0, Integer.toHexString(outside));
		assertEquals(RED, image.getRGB(14 * scale, (200 - 61) * scale));
		final int centre = image.getRGB(30 * scale, (200 - 68) * scale);
		// The star's centre must stay unpainted, since the even-odd rule leaves it empty.
		assertTrue(centre == WHITE || centre >>> 24 == 0, Integer.toHexString(centre));
	}
}
