/*
 * Creates XML tooling for shapes: a content handler for parsing, a validator handler, and two
 * writers over an output stream, either a plain StAX writer or the entities writer. Both writer
 * methods may fail with XMLStreamException.
 */
package org.evdevia.sketch.entities.service;

import java.io.OutputStream;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.validation.ValidatorHandler;

import org.evdevia.sketch.entities.xml.EntitiesContentHandler;
import org.evdevia.sketch.entities.xml.serializers.EntitiesXmlWriter;

public interface IShapeXmlServiceFactory {

	EntitiesContentHandler newContentHandler();

	ValidatorHandler newValidatorHandler();

	XMLStreamWriter newXMLStreamWriter(OutputStream os) throws XMLStreamException;

	EntitiesXmlWriter newEntitiesXmlWriter(OutputStream os) throws XMLStreamException;

}
