/*
 * SAX content handler for scientific shape documents, built on the entities handler. It uses the
 * scientific namespace context, registers every ScientificTagName, and accepts GRAPH as a root
 * element.
 */
package org.evdevia.sketch.scientific.xml;

import org.evdevia.sketch.entities.xml.EntitiesContentHandler;
import org.evdevia.sketch.scientific.voc.ScientificNamespaceContext;
import org.evdevia.sketch.scientific.voc.ScientificTagName;

public class ScientificShapeContentHandler extends EntitiesContentHandler {

	public ScientificShapeContentHandler() {
		super(new ScientificNamespaceContext());
		addTagNames(ScientificTagName.values());
		addRootTagName(ScientificTagName.GRAPH);
	}
	

}
