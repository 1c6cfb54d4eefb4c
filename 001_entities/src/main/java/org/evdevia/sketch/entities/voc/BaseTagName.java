/*
 * Each constant ties a local name in the entities namespace to the xsi type written for it and to
 * the SAX handler class that parses it. Every constant reports the same prefix and URI, taken from
 * EntitiesNamespaceDescription. toString and getLocalName both give the local name.
 */
package org.evdevia.sketch.entities.voc;

import org.evdevia.sketch.entities.xml.handlers.impl.BoxTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.ColorPaletteTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.ColorTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.DrawingTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.FillStylePaletteTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.FillStyleTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.LayerTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.PageListTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.PageTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.PointTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.ShapeListTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.StrokeStylePaletteTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.StrokeStyleTagHandler;
import org.evdevia.util.xml.SAXTagHandler;

/**
 * Tags of documents, containers, palettes and geometry in the entities namespace. DRAWING and
 * LAYER are the root tags; their handlers are created reflectively.
 */
public enum BaseTagName implements IEnumTagName {
	/**
	 * Box.getTagName returns this constant.
	 */
	BOX("box", "boxType", BoxTagHandler.class),
	COLOR("color", "colorType", ColorTagHandler.class),
	COLOR_PALETTE("color-palette", "colorPaletteType", ColorPaletteTagHandler.class),
	DRAWING("drawing", "drawingType", DrawingTagHandler.class),
	/**
	 * EXTERNAL_LAYER, LAYER_REFERENCE and SHAPE_REFERENCE have an empty xsi type and a null
	 * handler, so any caller of getXMLTagHandler must allow for null. PAGE_LIST has a handler but
	 * no xsi type.
	 */
	EXTERNAL_LAYER("external-layer", "", null),
	FILL_STYLE("fill-style", "fillStyleType", FillStyleTagHandler.class),
	FILL_STYLE_PALETTE("fill-style-palette", "fillStylePaletteType", FillStylePaletteTagHandler.class),
	LAYER("layer", "layerType", LayerTagHandler.class),
	LAYER_REFERENCE("layer-ref", "", null),
	PAGE("page", "pageType", PageTagHandler.class),
	PAGE_LIST("page-list", "", PageListTagHandler.class),
	POINT("point", "pointType", PointTagHandler.class),
	SHAPE_LIST("shape-list", "shapeListType", ShapeListTagHandler.class),
	SHAPE_REFERENCE("shape-ref", "", null),
	STROKE_STYLE("stroke-style", "strokeStyleType", StrokeStyleTagHandler.class),
	STROKE_STYLE_PALETTE("stroke-style-palette", "strokeStylePaletteType", StrokeStylePaletteTagHandler.class);

	/**
	 * The value returned by both toString and getLocalName.
	 */
	private final String tag;
	private final String xsiType;
	/**
	 * Null for the external-layer and reference tags.
	 */
	private final Class<? extends SAXTagHandler> xmlClazz;

	BaseTagName(String n, String type, Class<? extends SAXTagHandler> xmlTagHandlerClazz) {
		this.tag = n;
		this.xsiType = type;
		this.xmlClazz = xmlTagHandlerClazz;
	}

	@Override
	public String toString() {
		return tag;
	}

	public Class<? extends SAXTagHandler> getXMLTagHandler() {
		return xmlClazz;
	}

	/**
	 * An empty string, never null, marks a tag without an xsi type.
	 */
	public String getXSIType() {
		return xsiType;
	}

	public String getLocalName() {
		return tag;
	}

	/**
	 * The same for every constant; the namespace is not stored per tag.
	 */
	public String getSchemaPrefix() {
		return EntitiesNamespaceDescription.NS_PREFIX;
	}

	public String getSchemaURI() {
		return EntitiesNamespaceDescription.NS_URI;
	}
}
