/*
 * Serialises a rich-text entity tree to XML through a caller-supplied XMLStreamWriter. Each
 * container visit opens an element, visits its children through accept, then closes the element,
 * so the nesting of the output follows the tree. It uses the same namespace URI the content
 * handler requires, so the output can be parsed back. The caller owns the writer, including
 * starting and ending the document.
 */
package org.evdevia.sketch.richtext.xml;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.evdevia.sketch.richtext.base.AbstrTextEntity;
import org.evdevia.sketch.richtext.base.IStyledText;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.entities.BoldText;
import org.evdevia.sketch.richtext.entities.ItalicText;
import org.evdevia.sketch.richtext.entities.Paragraph;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.richtext.entities.SpannedText;
import org.evdevia.sketch.richtext.entities.SubScriptText;
import org.evdevia.sketch.richtext.entities.SuperScriptText;
import org.evdevia.sketch.richtext.entities.TextBody;
import org.evdevia.sketch.richtext.visitors.SerialisationVisitorSupport;

public class RichtextXmlWriter extends SerialisationVisitorSupport {
    private final XMLStreamWriter writer;
    /**
     * Prefix for every emitted element; all elements share one namespace.
     */
    private final String textPrefix;


    public RichtextXmlWriter(XMLStreamWriter writer, String shapesPrefix) {
        this.writer = writer;
        this.textPrefix = shapesPrefix;
    }

    private void startElement(String localName) throws XMLStreamException {
        // writeStartElement binds nothing by itself, so declaring the prefix for the namespace is
        // left to the writer's configuration or to the caller.
        writer.writeStartElement(textPrefix, localName, "http://www.evdevia.org/sketch/richtext/1v0");
    }

    private void startEntity(ITextEntity entity) throws XMLStreamException {
        startElement(entity.getTagName().toString());
    }

    /**
     * The style attribute must be written right after the start tag, before any child content,
     * because XMLStreamWriter only accepts attributes on a start tag that is still open. A null
     * style writes no attribute.
     */
    private void startEntity(IStyledText entity) throws XMLStreamException {
        startEntity((ITextEntity) entity);
        if (entity.getStyle() != null)
            writer.writeAttribute("style", entity.getStyle());
    }


    private void processText(AbstrTextEntity<?> entity) throws Exception {
        // Content is iterated without a null check, so every container passed here must return a
        // non-null list, unlike in the counting visitor.
        for (ITextEntity e : entity.getContent())
            e.accept(this);
    }


    @Override
    public void visit(BoldText boldText) throws Exception {
        startEntity(boldText);
        processText(boldText);
        writer.writeEndElement();
    }

    @Override
    public void visit(ItalicText italicText) throws Exception {
        startEntity(italicText);
        processText(italicText);
        writer.writeEndElement();
    }

    @Override
    public void visit(Paragraph paragraph) throws Exception {
        // The cast selects the overload that also writes the style attribute; SpannedText below
        // relies on the same choice.
        startEntity((IStyledText) paragraph);
        processText(paragraph);
        writer.writeEndElement();
    }

    @Override
    public void visit(SimpleText simpleText) throws Exception {
        // Text that is empty or whitespace only is dropped; any other text is written unchanged,
        // surrounding spaces included. For example, "  " emits nothing, while " a " emits " a ".
        if (simpleText.getText() != null && !simpleText.getText().trim().equals(""))
            writer.writeCharacters(simpleText.getText());
    }

    @Override
    public void visit(SpannedText spannedText) throws Exception {
        startEntity((IStyledText) spannedText);
        processText(spannedText);
        writer.writeEndElement();
    }

    @Override
    public void visit(SubScriptText subScriptText) throws Exception {
        startEntity(subScriptText);
        processText(subScriptText);
        writer.writeEndElement();
    }

    @Override
    public void visit(SuperScriptText superScriptText) throws Exception {
        startEntity(superScriptText);
        processText(superScriptText);
        writer.writeEndElement();
    }

    @Override
    public void visit(TextBody textBody) throws Exception {
        // writeEndElement closes the most recently opened element, so each visit must open exactly
        // one element before processing its children for the tags to stay balanced.
        startEntity(textBody);
        processText(textBody);
        writer.writeEndElement();
    }
}
