/*
 * Maps each label XML element to its local name, its schema type and the SAX handler class that
 * reads it, and all constants report the label namespace's prefix and URI. The richtext handlers
 * are reused for simple-text and rich-text, and PAYLOAD and SIMPLETEXT share the schema type
 * String.
 */
package org.evdevia.sketch.label.voc;

import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.label.xml.handlers.Barcode1DTagHandler;
import org.evdevia.sketch.label.xml.handlers.BarcodePayloadTagHandler;
import org.evdevia.sketch.label.xml.handlers.BarcodeTextTagHandler;
import org.evdevia.sketch.label.xml.handlers.LabelLayoutTagHandler;
import org.evdevia.sketch.richtext.xml.handlers.RichtextTagHandler;
import org.evdevia.sketch.richtext.xml.handlers.SimpleTextTagHandler;
import org.evdevia.util.xml.SAXTagHandler;

public enum LabelTagName implements IEnumTagName {
	BARCODE1D ("barcode", "Barcode1DType", Barcode1DTagHandler.class),
	BARCODE_TEXT ("text", "BarcodeTextType", BarcodeTextTagHandler.class),
	LABEL_LAYOUT ("label-layout", "LabelLayoutType", LabelLayoutTagHandler.class),
	PAYLOAD ("payload", "String", BarcodePayloadTagHandler.class),
	RICHTEXT ("rich-text", "bodyType", RichtextTagHandler.class),
	SIMPLETEXT ("simple-text", "String", SimpleTextTagHandler.class);
	private final String tag;
	private final String xsiType;
	private final Class<? extends SAXTagHandler> xmlClazz;	
	
	/**
	 * The arguments are the local name, the xsi type and the handler class, in that order.
	 */
	LabelTagName(final String name, final String type, final Class<? extends SAXTagHandler> xmlTagHandlerClazz) {
		this.tag = name;
		this.xsiType = type;
		this.xmlClazz = xmlTagHandlerClazz;
	}
	
	/**
	 * Gives the XML local name, not the constant name, so LABEL_LAYOUT prints as label-layout.
	 */
	public String toString() {
		return tag;
	}

	@Override
	public Class<? extends SAXTagHandler> getXMLTagHandler() {
		return this.xmlClazz;
	}
	
	/**
	 * A linear, case-sensitive search on the local name: "payload" yields
	 * BarcodePayloadTagHandler, and an unknown or null name yields null.
	 */
	public static Class<? extends SAXTagHandler> getXMLTagHandlerForName(final String tagName) {
		for (final LabelTagName t: values()) {
			if (t.tag.equals(tagName)) {
				return t.xmlClazz;
			}
		}
		return null;
	}

	@Override
	public String getLocalName() {
		return this.tag;
	}

	@Override
	public String getXSIType() {
		return this.xsiType;
	}

	@Override
	public String getSchemaPrefix() {
		return LabelNamespaceDescription.NS_PREFIX;
	}

	@Override
	public String getSchemaURI() {
		return LabelNamespaceDescription.NS_URI;
	}
}
