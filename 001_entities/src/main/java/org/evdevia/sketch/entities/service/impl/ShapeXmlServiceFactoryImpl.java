/*
 * Creates the XML reading, validating and writing helpers for shapes, combining the namespaces,
 * schemas and tag names that the bound extensions contribute. The namespace context and the
 * compiled schema are built lazily, together, by setupNsCtxSchema. Binding or unbinding an
 * extension clears both, so the next request rebuilds them from the current extension set. The
 * extension set and this cached pair are only touched under the instance lock.
 * newEntitiesXmlWriter needs setShapeVisitorExtender to have been called first, because it uses
 * the extender without checking it.
 */
package org.evdevia.sketch.entities.service.impl;

import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.ValidatorHandler;

import org.evdevia.sketch.entities.service.IShapeVisitorExtender;
import org.evdevia.sketch.entities.service.IShapeXmlServiceExtension;
import org.evdevia.sketch.entities.service.IShapeXmlServiceFactory;
import org.evdevia.sketch.entities.voc.EntityNamespaceContext;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.entities.xml.EntitiesContentHandler;
import org.evdevia.sketch.entities.xml.serializers.EntitiesXmlWriter;
import org.evdevia.sketch.entities.xml.serializers.ShapeXmlWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class ShapeXmlServiceFactoryImpl implements IShapeXmlServiceFactory {
	private static final Logger log = LoggerFactory.getLogger(ShapeXmlServiceFactoryImpl.class);
	private static final XMLOutputFactory xmlOutputFactory = XMLOutputFactory.newInstance();
	
	static {
		// Repairing mode makes the writer declare namespaces itself for any element written with a
		// namespace URI.
		xmlOutputFactory.setProperty("javax.xml.stream.isRepairingNamespaces", true);
	}
	
	private void setupNsCtxSchema() {
		nsctx = new EntityNamespaceContext();
		for (IShapeXmlServiceExtension e : extensions)
			nsctx.addExtensionNamespaces(e.getNamespaces());
		final SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
		// Schema imports and includes are resolved through the namespace context, which therefore
		// has to exist before compiling.
		schemaFactory.setResourceResolver(nsctx);
		try {
			// All base and extension schema sources are compiled into one Schema, so a single
			// validator covers every namespace.
			schema = schemaFactory.newSchema(nsctx.getAllSchemaSources());
		} catch (SAXException e) {
			throw new RuntimeException("Unable to parse shape namespaces", e);
		}		
	}
	
	/**
	 * A null schema means the cache was never built or was cleared by a bind or unbind; the lock
	 * stops a rebuild from overlapping with those changes.
	 */
	protected synchronized Schema getSchema() {
		if (schema == null)
			setupNsCtxSchema();
		return schema;
	}

	/**
	 * A HashSet, so binding an equal extension twice keeps only one entry.
	 */
	private final Set<IShapeXmlServiceExtension> extensions = new HashSet<IShapeXmlServiceExtension>();
	private EntityNamespaceContext nsctx;
	private Schema schema;
	private IShapeVisitorExtender shapeVisitorExtender;

	@Override
	public synchronized EntitiesContentHandler newContentHandler() {
		if (nsctx == null)
			setupNsCtxSchema();
		// The handler receives the context current at this call, and later binds do not affect it.
		EntitiesContentHandler entitiesContentHandler = new EntitiesContentHandler(nsctx);
		for (IShapeXmlServiceExtension e : extensions) {
			entitiesContentHandler.addTagNames(e.getTagNames());
			for (IEnumTagName root : e.getRootTagNames())
				entitiesContentHandler.addRootTagName(root);
		}
		return entitiesContentHandler;
	}

	@Override
	public ValidatorHandler newValidatorHandler() {
		final Schema schema = getSchema();
		return schema.newValidatorHandler();
	}

	public synchronized void xmlServiceExtensionBound(IShapeXmlServiceExtension extension) {
		if (log.isDebugEnabled()) 
			log.debug("xmlSerivceExtensionBound: extension=[{}].", extension);
		if (extension == null)
			return;
		extensions.add(extension);
		// Both caches are cleared together, so the checks on either field stay consistent.
		schema = null;
		nsctx = null;
	}

	public synchronized void xmlServiceExtensionUnbound(IShapeXmlServiceExtension extension) {
		if (log.isDebugEnabled()) 
			log.debug("xmlSerivceExtensionBound: extension=[{}].", extension);
		if (extension == null)
			return;
		// Unbinding an unknown extension only logs a warning, but the caches are still cleared.
		if (! extensions.remove(extension)) {
			log.warn("IXmlReaderExtension [{}] has not been bound before.", extension);
		}
		schema = null;
		nsctx = null;
	}
	
	@Override
	public XMLStreamWriter newXMLStreamWriter(OutputStream os) throws XMLStreamException {
		// The writer is created outside the lock; only the shared namespace context needs
		// guarding.
		final XMLStreamWriter ret = xmlOutputFactory.createXMLStreamWriter(os, "UTF-8");
		synchronized (this) {
			if (nsctx == null) 
				setupNsCtxSchema();
			nsctx.bindNamespaces(ret);
		}
		return ret;
	}
	

	@Override
	public EntitiesXmlWriter newEntitiesXmlWriter(OutputStream os) throws XMLStreamException {
		final XMLStreamWriter xsw = newXMLStreamWriter(os);
		final EntitiesXmlWriter ret = new EntitiesXmlWriter(xsw);
		// Registers extension visitors on the writer's shape writer; this fails if no extender has
		// been set.
		shapeVisitorExtender.extendBaseVisitor(ret.getShapeWriter(), ShapeXmlWriter.class);
		return ret;
	}

	
	public IShapeVisitorExtender getShapeVisitorExtender() {
		return shapeVisitorExtender;
	}

	public void setShapeVisitorExtender(IShapeVisitorExtender shapeVisitorExtender) {
		this.shapeVisitorExtender = shapeVisitorExtender;
	}

}
