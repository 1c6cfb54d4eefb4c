/*
 * Describes the richtext namespace with default prefix txt, which is the prefix
 * LabelEntityXmlWriter passes to RichtextXmlWriter. It takes its schema from RichtextSchemaHelper.
 */
package org.evdevia.sketch.label.voc;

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
