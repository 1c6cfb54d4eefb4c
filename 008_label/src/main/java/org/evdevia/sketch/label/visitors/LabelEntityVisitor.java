/*
 * Adds visit methods for the two label shapes to the shape visitor; LabelEntityXmlWriter
 * implements it to write them as XML.
 */
package org.evdevia.sketch.label.visitors;

import org.evdevia.sketch.entities.visitors.ShapeVisitorExtension;
import org.evdevia.sketch.label.entities.Barcode1D;
import org.evdevia.sketch.label.entities.BarcodeText;

/**
 * Visitor extension for the label specific entities.
 */
public interface LabelEntityVisitor extends ShapeVisitorExtension {
	void visit(Barcode1D barcode) throws Exception;
	void visit(BarcodeText barcodeText) throws Exception;
}
