/*
 * Base for an SVG definition with a fixed id, which subclasses write as XML through an
 * XMLStreamWriter.
 */
package org.evdevia.sketch.pdf.entities.impl;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

abstract class Def {
    public final String id;
    
    public Def(String id) {
        this.id = id;
    }
    
    public abstract void write(XMLStreamWriter writer) throws XMLStreamException;

}
