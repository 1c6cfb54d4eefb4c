/*
 * Serializes a LabelLayout as a label-namespace element carrying its grid attributes. Palette
 * content, layers and pages follow, written by methods reused from EntitiesXmlWriter.
 */
package org.evdevia.sketch.label.xml;

import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.containers.Page;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.xml.serializers.EntitiesXmlWriter;
import org.evdevia.sketch.label.base.LabelLayout;

public class LabelPageXmlWriter extends EntitiesXmlWriter {

	public LabelPageXmlWriter(XMLStreamWriter writer) throws XMLStreamException {
		super(writer);
	}

	public void serializeLabelLayout(LabelLayout layout) throws Exception {
		setCurrentNamespace(LabelEntityXmlWriter.DEFAULT_NAMESPACE);
		startAbstrIdEntity(layout);
		// Width, height and the two gap margins are optional and written only when non-null. The
		// grid counts, outer margins and label size are always written.
		if (layout.getWidth() != null) {
			getWriter().writeAttribute("width", layout.getWidth().toString());
		}
		if (layout.getHeight() != null) {
			getWriter().writeAttribute("height", layout.getHeight().toString());
		}
		getWriter().writeAttribute("columns", String.valueOf(layout.getColumns()));
		getWriter().writeAttribute("rows", String.valueOf(layout.getRows()));
		getWriter().writeAttribute("margin-top", String.valueOf(layout.getTopMargin()));
		getWriter().writeAttribute("margin-left", String.valueOf(layout.getLeftMargin()));
		getWriter().writeAttribute("label-height", String.valueOf(layout.getLabelHeight()));
		getWriter().writeAttribute("label-width", String.valueOf(layout.getLabelWidth()));
		if (layout.getVerticalMargin() != null) {
			getWriter().writeAttribute("margin-vertical", String.valueOf(layout.getVerticalMargin()));
		}
		if (layout.getHorizontalMargin() != null) {
			getWriter().writeAttribute("margin-horizontal", String.valueOf(layout.getHorizontalMargin()));
		}
		// Called after all attributes, since StAX accepts attributes only while the start tag is
		// open.
		helpAbstrPaletteContainer(layout);
        for (Map.Entry<String, Layer> e: layout.getLayers().entrySet()) {
        	Layer layer = e.getValue();
        	// A null layer value is written by its key alone through serializeExternalLayer.
        	if (layer != null) {
        		serializeLayer(layer);
        	} else {
        		serializeExternalLayer(e.getKey());
        	}
        }		
        // The page list belongs to the base namespace, so the namespace is switched before it. A
        // null list writes no page-list element, and an empty one writes an empty element.
        if (layout.getPages() != null) {
        	setCurrentNamespace(DEFAULT_NAMESPACE);
        	startElement(BaseTagName.PAGE_LIST);
        	for (Page page: layout.getPages()) {
        		serializePage(page);
        	}
        	getWriter().writeEndElement();
        }
        endAbstrSerializableEntity(layout);
	}
}
