/*
 * Describes the rich-text XML namespace: its URI, the default prefix "txt", and a schema input
 * obtained from RichtextSchemaHelper rather than built here.
 */
package org.evdevia.sketch.shapes.voc;

import org.evdevia.sketch.entities.voc.IEntityNamespaceDescription;
import org.evdevia.sketch.richtext.helpers.RichtextSchemaHelper;
import org.w3c.dom.ls.LSInput;

public class RichtextNamespaceDescription implements IEntityNamespaceDescription {

	public String getNsURI() {
		return "http://www.evdevia.org/sketch/richtext/1v0";
	}

	public String getDefaultPrefix() {
		return "txt";
	}

	public LSInput getSchemaInput() {
		return RichtextSchemaHelper.getSchemaInput();
	}

}
