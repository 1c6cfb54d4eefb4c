/*
 * Registers the label vocabulary with the shape XML service: all label tag names, the label and
 * richtext namespaces, and label-layout as the one root element.
 */
package org.evdevia.sketch.label.xml;

import org.evdevia.sketch.entities.service.IShapeXmlServiceExtension;
import org.evdevia.sketch.entities.voc.IEntityNamespaceDescription;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.label.voc.LabelNamespaceDescription;
import org.evdevia.sketch.label.voc.LabelTagName;
import org.evdevia.sketch.label.voc.RichtextNamespaceDescription;

public class LabelXmlServiceExtension implements IShapeXmlServiceExtension {

	@Override
	public IEnumTagName[] getTagNames() {
		return LabelTagName.values();
	}

	@Override
	public IEntityNamespaceDescription[] getNamespaces() {
		// The richtext namespace is listed too, because barcode text elements carry richtext
		// content under the txt prefix.
		return new IEntityNamespaceDescription[] {
			new LabelNamespaceDescription (),
			new RichtextNamespaceDescription ()
		};
	}

	/**
	 * A label layout is read as a document of its own.
	 */
	@Override
	public IEnumTagName[] getRootTagNames() {
		return new IEnumTagName[] { LabelTagName.LABEL_LAYOUT };
	}

}
