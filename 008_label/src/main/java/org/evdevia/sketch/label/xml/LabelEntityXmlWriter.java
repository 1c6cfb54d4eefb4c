/*
 * Writes the label shapes as XML by plugging into an EntitiesXmlWriter's shape writer as its
 * LabelEntityVisitor extension. Each visit sets the label namespace, opens the shape element and
 * writes the shape's own attributes. It then lets the shape writer add the common parts, writes
 * the label children and closes the entity. A barcode's nested text goes back through the shape
 * writer so it is dispatched like any other shape, and text content is delegated to a
 * RichtextXmlWriter.
 */
package org.evdevia.sketch.label.xml;

import javax.xml.stream.XMLStreamWriter;

import org.evdevia.sketch.entities.voc.IEntityNamespaceDescription;
import org.evdevia.sketch.entities.xml.serializers.EntitiesXmlWriter;
import org.evdevia.sketch.entities.xml.serializers.ShapeXmlWriter;
import org.evdevia.sketch.label.entities.Barcode1D;
import org.evdevia.sketch.label.entities.BarcodeText;
import org.evdevia.sketch.label.visitors.LabelEntityVisitor;
import org.evdevia.sketch.label.voc.LabelNamespaceDescription;
import org.evdevia.sketch.label.voc.LabelTagName;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.richtext.entities.TextBody;
import org.evdevia.sketch.richtext.xml.RichtextXmlWriter;

/**
 * Serializes the label specific entities to XML.
 */
public class LabelEntityXmlWriter implements LabelEntityVisitor {
	public static final IEntityNamespaceDescription DEFAULT_NAMESPACE = new LabelNamespaceDescription();
	private final EntitiesXmlWriter entitiesXmlWriter;

	public LabelEntityXmlWriter(final EntitiesXmlWriter writer) {
		this.entitiesXmlWriter = writer;
		// Because registration happens in the constructor, construction alone wires the extension
		// in, and the shape writer then holds this object.
		this.entitiesXmlWriter.getShapeWriter().setExtension(LabelEntityVisitor.class, this);
	}
    public ShapeXmlWriter getShapeVisitor() {
    	return entitiesXmlWriter.getShapeWriter();
    }

	protected XMLStreamWriter getWriter() {
		return entitiesXmlWriter.getWriter();
	}

	protected EntitiesXmlWriter getEntitiesWriter() {
		return entitiesXmlWriter;
	}

	@Override
	public void visit(final Barcode1D barcode) throws Exception {
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
    	getShapeVisitor().startAbstrShape(barcode);
		// Attributes must come before helpAbstrShape and any child element, because StAX accepts
		// attributes only while the start tag is open.
		getWriter().writeAttribute("type", barcode.getType().toString());
		getWriter().writeAttribute("color", barcode.getColor().getId());
		if (barcode.getBackgroundColor() != null) {
			getWriter().writeAttribute("background-color", barcode.getBackgroundColor().getId());
		}
		// Written only when true, so its value is always "true" and a false flag leaves no
		// attribute.
		if (barcode.isDrawQuietZone()) {
			getWriter().writeAttribute("draw-quiet-zone", String.valueOf(barcode.isDrawQuietZone()));
		}
    	getShapeVisitor().helpAbstrShape(barcode);
		// Constraint references switch to the entities namespace; the children are in the label
		// namespace.
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
        getEntitiesWriter().serializePoint(barcode.getP1());
        getEntitiesWriter().serializePoint(barcode.getP2());
        // Each payload bit becomes one character, so [true, false, true] is written as the text
        // 101 inside the payload element.
        final StringBuffer buf = new StringBuffer();

        for (final Boolean b: barcode.getPayload()) {
        	buf.append(b.booleanValue() ? "1" : "0");
        }
        getEntitiesWriter().startElement(LabelTagName.PAYLOAD);
        getWriter().writeCharacters(buf.toString());
        getWriter().writeEndElement();
        // The text is optional. When present it is handed to the shape visitor so it is dispatched
        // like any other shape.
        if (barcode.getText() != null) {
        	barcode.getText().accept(getShapeVisitor());
        }
    	getEntitiesWriter().endAbstrSerializableEntity(barcode);
	}

	@Override
	public void visit(final BarcodeText barcodeText) throws Exception {
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
    	getShapeVisitor().startAbstrShape(barcodeText);
		getWriter().writeAttribute("font", barcodeText.getFont().toString());
		getWriter().writeAttribute("font-size", String.valueOf(barcodeText.getFontSize()));
		getWriter().writeAttribute("alignment", barcodeText.getTextAlignment().toString());
		getWriter().writeAttribute("margin", String.valueOf(barcodeText.getTextMargin()));
		if (barcodeText.getMaxTextWidth() != null) {
			getWriter().writeAttribute("max-width", barcodeText.getMaxTextWidth().toString());
		}
    	getShapeVisitor().helpAbstrShape(barcodeText);
		entitiesXmlWriter.setCurrentNamespace(DEFAULT_NAMESPACE);
    	final ITextEntity text = barcodeText.getText();
    	// The wrapper element is simple-text for a SimpleText and rich-text for any other text
    	// entity.
    	if (SimpleText.class.isInstance(text)) {
        	entitiesXmlWriter.startElement(LabelTagName.SIMPLETEXT);
    	} else {
        	entitiesXmlWriter.startElement(LabelTagName.RICHTEXT);
    	}
		// The txt prefix matches the default prefix of RichtextNamespaceDescription.
		final RichtextXmlWriter richtextWriter = new RichtextXmlWriter(getWriter(), "txt");
		// A TextBody's children are written straight into the wrapper, so the body itself adds no
		// element; other entities write themselves.
		if (TextBody.class.isInstance(text)) {
			TextBody tb = (TextBody) text;
			for (final ITextEntity e: tb.getContent()) {
				e.accept(richtextWriter);
			}
		} else {
			text.accept(richtextWriter);
		}
        // Closes the simple-text or rich-text wrapper before the entity is ended.
        getWriter().writeEndElement();

    	getEntitiesWriter().endAbstrSerializableEntity(barcodeText);
	}
}
