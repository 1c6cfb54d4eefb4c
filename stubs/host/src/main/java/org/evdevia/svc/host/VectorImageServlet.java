/*
 * Stand-in for the vector image service that image shapes of MIME type vector/native+json load,
 * which lies outside the product: it answers GET <name>.svg with the image in the form the browser
 * client evaluates, {llx, lly, urx, ury, draw: function(ctx)}, computed from the SVG file of that
 * name in its folder. The SVG's width and height give the bounds from (0, 0); its rect, polygon
 * and polyline elements are drawn with their fill, stroke and stroke-width, y up.
 */
package org.evdevia.svc.host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VectorImageServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private final Path folder;

	public VectorImageServlet(Path folder) {
		this.folder = folder;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		final Path file = req.getPathInfo() == null ? null : folder.resolve(req.getPathInfo().substring(1)).normalize();
		if (file == null || !file.startsWith(folder.normalize()) || !Files.isRegularFile(file)) {
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		final Element svg;
		try {
			svg = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()).getDocumentElement();
		} catch (Exception e) {
			throw new IOException("Unable to read SVG file [" + file + "]", e);
		}
		final double height = Double.parseDouble(svg.getAttribute("height"));
		final StringBuilder draw = new StringBuilder("c.save();c.transform(1,0,0,-1,0," + height + ");");
		for (Node n = svg.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			final Element e = (Element) n;
			if ("rect".equals(e.getTagName())) {
				draw.append("c.beginPath();c.rect(").append(e.getAttribute("x")).append(',').append(e.getAttribute("y")).append(',')
						.append(e.getAttribute("width")).append(',').append(e.getAttribute("height")).append(");");
			} else if ("polygon".equals(e.getTagName()) || "polyline".equals(e.getTagName())) {
				final String[] xy = e.getAttribute("points").trim().split("[\\s,]+");
				draw.append("c.beginPath();c.moveTo(").append(xy[0]).append(',').append(xy[1]).append(");");
				for (int i = 2; i + 1 < xy.length; i += 2)
					draw.append("c.lineTo(").append(xy[i]).append(',').append(xy[i + 1]).append(");");
				if ("polygon".equals(e.getTagName()))
					draw.append("c.closePath();");
			} else
				continue;
			if (!e.getAttribute("fill").isEmpty() && !"none".equals(e.getAttribute("fill")))
				draw.append("c.fillStyle='").append(e.getAttribute("fill")).append("';c.fill();");
			if (!e.getAttribute("stroke").isEmpty() && !"none".equals(e.getAttribute("stroke")))
				draw.append("c.strokeStyle='").append(e.getAttribute("stroke")).append("';c.lineWidth=")
						.append(e.getAttribute("stroke-width").isEmpty() ? "1" : e.getAttribute("stroke-width")).append(";c.stroke();");
		}
		draw.append("c.restore();");
		resp.setContentType("application/json");
		resp.setCharacterEncoding("UTF-8");
		resp.getWriter().write("{\"llx\":0,\"lly\":0,\"urx\":" + svg.getAttribute("width") + ",\"ury\":" + height
				+ ",\"draw\":function(c){" + draw + "}}");
	}
}
