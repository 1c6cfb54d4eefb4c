package org.evdevia.sketch.entities.voc;

import org.w3c.dom.ls.LSInput;

/**
 * A namespace of the entity formats with its default prefix and the schema that describes it.
 */
public interface IEntityNamespaceDescription {

	String getNsURI();

	String getDefaultPrefix();

	LSInput getSchemaInput();
}
