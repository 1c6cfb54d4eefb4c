/*
 * Parses an SVG stream with Batik into a graphics tree and paints it either into a new raster
 * image or onto a caller's Graphics2D. Both render methods go through parseDomDocument, which
 * builds the tree and reports the document size. Each method divides the requested size by that
 * document size to get its scale factors. The input stream is closed once parsing ends.
 */
package org.evdevia.sketch.pdf.entities.svg;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.EmbededExternalResourceSecurity;
import org.apache.batik.bridge.ExternalResourceSecurity;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgent;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.bridge.svg12.SVG12BridgeContext;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.util.ParsedURL;
import org.apache.batik.util.XMLResourceDescriptor;
import org.evdevia.sketch.pdf.entities.ISvgRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SvgRendererImpl implements ISvgRenderer {
	/** The logger of this class. */
	private static final Logger log = LoggerFactory.getLogger(SvgRendererImpl.class);

	private static final DocumentBuilderFactory DOCUMENT_BUILDER_FACTORY = DocumentBuilderFactory.newInstance();
	static {
		DOCUMENT_BUILDER_FACTORY.setNamespaceAware(true);
	}

	/**
	 * Pairs the paintable root node with the document size, which both render methods divide into
	 * the requested size.
	 */
	private static final class DocInfo {
		public final GraphicsNode root;
		public final Dimension2D docDim;

		public DocInfo(GraphicsNode root, Dimension2D docDim) {
			super();
			this.root = root;
			this.docDim = docDim;
		}
	}

	/**
	 * Closes the stream in the finally block whether building succeeds or throws, so callers
	 * cannot read from it afterwards.
	 */
	private static final DocInfo parseDomDocument(InputStream is) throws IOException {
		try {
			final String parser = XMLResourceDescriptor.getXMLParserClassName();
			final SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(parser) {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
					// When the parent resolves nothing, an empty source is returned so the parser
					// reads the entity as empty content.
					final InputSource source = super.resolveEntity(publicId, systemId);
					if (source != null)
						return source;
					return new InputSource(new StringReader(""));
				}
			};
			final Document doc = factory.createDocument("", is);
			// Only a version attribute of exactly "1.2" selects the SVG 1.2 bridge context; any
			// other value or an absent attribute uses the plain one.
			final boolean isSvg12 = "1.2".equals(doc.getDocumentElement().getAttribute("version"));
			final UserAgent userAgent = new UserAgentAdapter() {
				@Override
				public ExternalResourceSecurity getExternalResourceSecurity(ParsedURL resourceURL, ParsedURL docURL) {
					// Every external resource is checked with Batik's embedded-resource security
					// policy for that resource's URL.
					return new EmbededExternalResourceSecurity(resourceURL);
				}
			};
			BridgeContext bridgeContext;
			if (isSvg12)
				bridgeContext = new SVG12BridgeContext(userAgent);
			else
				bridgeContext = new BridgeContext(userAgent);
			final GVTBuilder builder = new GVTBuilder();
			final GraphicsNode root = builder.build(bridgeContext, doc);
			// The size comes from the bridge context after build has run on the document.
			return new DocInfo(root, bridgeContext.getDocumentSize());
		} finally {
			is.close();
		}
	}

	@Override
	public BufferedImage renderSvg(InputStream is, double nominalWidth, double nominalHeight, int imageType) throws IOException {
		final DocInfo doc = parseDomDocument(is);
		final GraphicsNode root = doc.root;
		final Dimension2D bounds = doc.docDim;
		if (log.isDebugEnabled()) {
			log.debug("Rendering SVG image with nominal size [{},{}].", nominalWidth, nominalHeight);
			log.debug("bounds [{}]", bounds);
			log.debug("geometryBounds [{}]", root.getGeometryBounds());
		}
		double hfac = nominalWidth / bounds.getWidth();
		double vfac = nominalHeight / bounds.getHeight();
		// Taking the smaller factor fits both nominal dimensions at the same aspect ratio, e.g. a
		// 100x50 document at nominal 300x300 gives factors 3 and 6, so 3 and a 300x150 image.
		double fac = Math.min(hfac, vfac);
		// Clamped to 0.2..55, so a 1000-unit-wide document asked for 10 pixels still renders 200
		// pixels wide.
		if (fac < 0.2)
			fac = 0.2;
		else if (fac > 55)
			fac = 55;
		// Rounding up keeps fractional edges inside the image.
		int width = (int) Math.ceil(bounds.getWidth() * fac);
		int height = (int) Math.ceil(bounds.getHeight() * fac);
		final BufferedImage img = new BufferedImage(width, height, imageType);
		final Graphics2D gfx = img.createGraphics();
		// Opaque image types get a white fill, because their fresh pixels would otherwise show as
		// black.
		if (img.getTransparency() == BufferedImage.OPAQUE) {
			gfx.setBackground(Color.WHITE);
			gfx.clearRect(0, 0, width, height);
		}
		gfx.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		try {
			// Scaling before painting maps document units to pixels.
			gfx.scale(fac, fac);
			root.paint(gfx);
			return img;
		} finally {
			gfx.dispose();
		}

	}

	/**
	 * Fits the document into the box (x, y, w, h). With keepAspect both axes use the smaller
	 * factor; when that is the horizontal one, h shrinks too. For example, a 100x50 document in a
	 * 200x200 box gets factor 2 and h = 100.
	 */
	public void renderSvg(Graphics2D target, InputStream is, double x, double y, double w, double h, boolean keepAspect)
			throws IOException {
		final DocInfo doc = parseDomDocument(is);
		final GraphicsNode root = doc.root;
		final Dimension2D bounds = doc.docDim;
		double hfac = w / bounds.getWidth();
		double vfac = h / bounds.getHeight();
		if (keepAspect) {
			if (hfac < vfac) {
				vfac = hfac;
				h = bounds.getHeight() * vfac;
			} else {
				hfac = vfac;
			}
		}
		// Scale into the target box, flipping the y axis.
		AffineTransform usr2dev = new AffineTransform(hfac, 0.0, 0.0, -vfac, x, y + h);
		// Both transform and clip are restored in the finally block, leaving the caller's graphics
		// state as it was even if painting throws.
		final AffineTransform originalTransform = target.getTransform();
		final Shape originalClip = target.getClip();
		try {
			// Clipping happens before the transform, so the box is in the target's current
			// coordinates; the document origin lands at (x, y + h).
			target.clip(new Rectangle2D.Double(x, y, w, h));
			target.transform(usr2dev);
			root.paint(target);
		} finally {
			target.setTransform(originalTransform);
			target.setClip(originalClip);
		}
	}

}
