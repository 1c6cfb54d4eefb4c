/*
 * Describes the rich-text XML namespace to the entity framework: a fixed namespace URI, the
 * default prefix "txt", and a schema input delegated to RichtextSchemaHelper.
 */
package org.evdevia.sketch.scientific.voc;

import org.evdevia.sketch.entities.voc.IEntityNamespaceDescription;
import org.evdevia.sketch.richtext.helpers.RichtextSchemaHelper;
import org.w3c.dom.ls.LSInput;

public class RichtextNamespaceDescription implements IEntityNamespaceDescription {

	@Override
	public String getNsURI() {
		return "http://www.evdevia.org/sketch/richtext/1v0";
	}

	@Override
	public String getDefaultPrefix() {
		return "txt";
	}

	@Override
	public LSInput getSchemaInput() {
		return RichtextSchemaHelper.getSchemaInput();
	}


}
