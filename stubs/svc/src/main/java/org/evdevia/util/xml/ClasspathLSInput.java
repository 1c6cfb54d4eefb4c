/*
 * Stand-in for the maker's utility library (org.evdevia.util.xml): an LSInput that reads a
 * resource from the class path, used to hand XML schemas to the schema factory.
 */
package org.evdevia.util.xml;

import java.io.InputStream;
import java.io.Reader;

import org.w3c.dom.ls.LSInput;

public class ClasspathLSInput implements LSInput {
	private final ClassLoader classLoader;
	private final String resourcePath;
	private String publicId;
	private String systemId;
	private String baseURI;

	public ClasspathLSInput(String resourcePath, String publicId, String systemId, String baseURI) {
		this(ClasspathLSInput.class.getClassLoader(), resourcePath, publicId, systemId, baseURI);
	}

	public ClasspathLSInput(ClassLoader classLoader, String resourcePath, String publicId, String systemId, String baseURI) {
		this.classLoader = classLoader;
		this.resourcePath = resourcePath;
		this.publicId = publicId;
		this.systemId = systemId;
		this.baseURI = baseURI;
	}

	@Override
	public InputStream getByteStream() {
		return classLoader.getResourceAsStream(resourcePath);
	}

	@Override
	public void setByteStream(InputStream byteStream) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Reader getCharacterStream() {
		return null;
	}

	@Override
	public void setCharacterStream(Reader characterStream) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getStringData() {
		return null;
	}

	@Override
	public void setStringData(String stringData) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getSystemId() {
		return systemId;
	}

	@Override
	public void setSystemId(String systemId) {
		this.systemId = systemId;
	}

	@Override
	public String getPublicId() {
		return publicId;
	}

	@Override
	public void setPublicId(String publicId) {
		this.publicId = publicId;
	}

	@Override
	public String getBaseURI() {
		return baseURI;
	}

	@Override
	public void setBaseURI(String baseURI) {
		this.baseURI = baseURI;
	}

	@Override
	public String getEncoding() {
		return null;
	}

	@Override
	public void setEncoding(String encoding) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean getCertifiedText() {
		return false;
	}

	@Override
	public void setCertifiedText(boolean certifiedText) {
		throw new UnsupportedOperationException();
	}
}
