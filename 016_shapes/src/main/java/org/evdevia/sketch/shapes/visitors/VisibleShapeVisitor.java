/*
 * Declares one visit method per visible shape kind, giving the base extension type a typed entry
 * point for lines, rectangles, ellipses, polylines, styled points, arcs, arrows, text areas and
 * images. Each method may throw any Exception, so an implementation can abort a traversal.
 */
package org.evdevia.sketch.shapes.visitors;

import org.evdevia.sketch.entities.visitors.ShapeVisitorExtension;
import org.evdevia.sketch.shapes.entities.Arc;
import org.evdevia.sketch.shapes.entities.Arrow;
import org.evdevia.sketch.shapes.entities.Ellipse;
import org.evdevia.sketch.shapes.entities.Image;
import org.evdevia.sketch.shapes.entities.Line;
import org.evdevia.sketch.shapes.entities.Polyline;
import org.evdevia.sketch.shapes.entities.Rectangle;
import org.evdevia.sketch.shapes.entities.StyledPoint;
import org.evdevia.sketch.shapes.entities.Text;

public interface VisibleShapeVisitor extends ShapeVisitorExtension {
	void visit(Line style) throws Exception;
	void visit(Rectangle style) throws Exception;
	void visit(Ellipse oval) throws Exception;
	void visit(Polyline style) throws Exception;
	void visit(StyledPoint style) throws Exception;
	void visit(Arc style) throws Exception;
	void visit(Arrow style) throws Exception;
	void visit(Text style) throws Exception;
	void visit(Image style) throws Exception;
}
