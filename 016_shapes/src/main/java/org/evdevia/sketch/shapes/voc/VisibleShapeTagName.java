/*
 * Maps each element of the shapes vocabulary to its local tag name, its XSI type name and the SAX
 * handler class that parses it, and lets callers look up a handler class from a tag string. Every
 * constant reports the shapes namespace URI and prefix, including the rich-text and simple-text
 * entries.
 */
package org.evdevia.sketch.shapes.voc;

import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.richtext.xml.handlers.RichtextTagHandler;
import org.evdevia.sketch.richtext.xml.handlers.SimpleTextTagHandler;
import org.evdevia.sketch.shapes.xml.handlers.impl.ArcTagHandler;
import org.evdevia.sketch.shapes.xml.handlers.impl.ArrowPointTagHandler;
import org.evdevia.sketch.shapes.xml.handlers.impl.ArrowTagHandler;
import org.evdevia.sketch.shapes.xml.handlers.impl.EllipseTagHandler;
import org.evdevia.sketch.shapes.xml.handlers.impl.ImageTagHandler;
import org.evdevia.sketch.shapes.xml.handlers.impl.LineTagHandler;
import org.evdevia.sketch.shapes.xml.handlers.impl.PolyPointTagHandler;
import org.evdevia.sketch.shapes.xml.handlers.impl.PolylineTagHandler;
import org.evdevia.sketch.shapes.xml.handlers.impl.RectangleTagHandler;
import org.evdevia.sketch.shapes.xml.handlers.impl.StyledPointTagHandler;
import org.evdevia.sketch.shapes.xml.handlers.impl.TextTagHandler;
import org.evdevia.util.xml.SAXTagHandler;

/**
 * Needed for the double casts through the raw Class type, which are used for handler class
 * literals that do not type-check directly as Class<? extends SAXTagHandler>.
 */
@SuppressWarnings("unchecked")
public enum VisibleShapeTagName implements IEnumTagName {
	ARC("arc", "arcType", (Class<? extends SAXTagHandler>) (Class) ArcTagHandler.class),
	ARROW("arrow", "arrowType", (Class<? extends SAXTagHandler>) (Class) ArrowTagHandler.class),
	ARROW_POINT("arrow-point", "arrowPointType", ArrowPointTagHandler.class),
	ELLIPSE("ellipse", "ellipseType", (Class<? extends SAXTagHandler>) (Class) EllipseTagHandler.class),
	IMAGE("image", "imageType", (Class<? extends SAXTagHandler>) (Class) ImageTagHandler.class),
	LINE("line", "lineType", (Class<? extends SAXTagHandler>) (Class) LineTagHandler.class),
	POLYLINE("polyline", "polylineType", (Class<? extends SAXTagHandler>) (Class) PolylineTagHandler.class),
	POLYPOINT("polypoint", "polyPointType", PolyPointTagHandler.class),
	RECTANGLE("rectangle", "rectangleType", (Class<? extends SAXTagHandler>) (Class) RectangleTagHandler.class),
	/**
	 * Uses a handler from the rich-text package while still belonging to the shapes namespace; its
	 * XSI type is "bodyType".
	 */
	RICHTEXT("rich-text", "bodyType", RichtextTagHandler.class),
	SIMPLETEXT("simple-text", "String", SimpleTextTagHandler.class),
	STYLED_POINT("styled-point", "styledPointType", (Class<? extends SAXTagHandler>) (Class) StyledPointTagHandler.class),
	/**
	 * The tag is "text-area", not "text", so lookups and toString use that spelling.
	 */
	TEXT("text-area", "formattedTextType", (Class<? extends SAXTagHandler>) (Class) TextTagHandler.class);

	private final String tag;
	private final String xsiType;
	private final Class<? extends SAXTagHandler> xmlClazz;

	VisibleShapeTagName(String n, String type, Class<? extends SAXTagHandler> xmlTagHandlerClazz) {
		this.tag = n;
		this.xsiType = type;
		this.xmlClazz = xmlTagHandlerClazz;
	}

	/**
	 * Returns the XML tag, not the constant name: TEXT prints as "text-area".
	 */
	@Override
	public String toString() {
		return tag;
	}

	public Class<? extends SAXTagHandler> getXMLTagHandler() {
		return xmlClazz;
	}

	/**
	 * Scans the constants in declaration order with a case-sensitive match. "image" yields
	 * ImageTagHandler, while "Image", an unknown tag or null yields null, so callers must check
	 * the result.
	 */
	public static Class<? extends SAXTagHandler> getXMLTagHandlerForName(String tagName) {
		for (VisibleShapeTagName t : values()) {
			if (t.tag.equals(tagName)) {
				return t.xmlClazz;
			}
		}
		return null;
	}

	public String getXSIType() {
		return xsiType;
	}

	public String getLocalName() {
		return tag;
	}

	public String getSchemaPrefix() {
		return ShapesNamespaceDescription.NS_PREFIX;
	}

	public String getSchemaURI() {
		return ShapesNamespaceDescription.NS_URI;
	}

}
