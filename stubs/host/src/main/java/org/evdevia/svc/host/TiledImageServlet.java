/*
 * Stand-in for the tile service that image shapes of MIME type tiles/quad-tree load, which lies
 * outside the product: it serves each image file of its folder (PNG, GIF or JPEG) as tiles, one
 * pixel per point with (0, 0) at its lower left corner. GET <name>?mimeType=application/json
 * answers the bounds {llx, lly, urx, ury}; GET <name>?mimeType=image/png&bbox=llx,lly,urx,ury&
 * resolution=dpi answers that part of the image as a PNG of (urx - llx) * dpi / 72 pixels wide.
 */
package org.evdevia.svc.host;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TiledImageServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private final Path folder;

	public TiledImageServlet(Path folder) {
		this.folder = folder;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		final Path file = req.getPathInfo() == null ? null : folder.resolve(req.getPathInfo().substring(1)).normalize();
		if (file == null || !file.startsWith(folder.normalize()) || !Files.isRegularFile(file)) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		final BufferedImage image = ImageIO.read(file.toFile());
		if ("application/json".equals(req.getParameter("mimeType"))) {
			resp.setContentType("application/json");
			resp.getWriter().write("{\"llx\":0,\"lly\":0,\"urx\":" + image.getWidth() + ",\"ury\":" + image.getHeight() + "}");
			return;
		}
		if (!"image/png".equals(req.getParameter("mimeType")) || req.getParameter("bbox") == null || req.getParameter("resolution") == null) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "mimeType application/json, or image/png with bbox and resolution");
			return;
		}
		final String[] bbox = req.getParameter("bbox").split(",");
		final double llx = Double.parseDouble(bbox[0]), lly = Double.parseDouble(bbox[1]);
		final double urx = Double.parseDouble(bbox[2]), ury = Double.parseDouble(bbox[3]);
		final double k = Double.parseDouble(req.getParameter("resolution")) / 72;
		final BufferedImage tile = new BufferedImage(Math.max(1, (int) Math.round((urx - llx) * k)),
				Math.max(1, (int) Math.round((ury - lly) * k)), BufferedImage.TYPE_INT_ARGB);
		final Graphics2D g = tile.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		// Image rows run downwards, so the tile's top edge ury is row height - ury.
		g.drawImage(image, 0, 0, tile.getWidth(), tile.getHeight(), (int) Math.round(llx), (int) Math.round(image.getHeight() - ury),
				(int) Math.round(urx), (int) Math.round(image.getHeight() - lly), null);
		g.dispose();
		resp.setContentType("image/png");
		ImageIO.write(tile, "png", resp.getOutputStream());
	}
}
