/*
 * Feeds every visible shape kind into a ShapeMapVisitor. The constructor hands this object to the
 * wrapped visitor as its VisibleShapeVisitor extension. Each of the nine visit methods then passes
 * its shape unchanged to that visitor's registerShape, so no shape kind is filtered or transformed
 * here and the map receives whatever the traversal visits.
 */
package org.evdevia.sketch.shapes.visitors;

import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.evdevia.sketch.entities.visitors.ShapeMapVisitor;
import org.evdevia.sketch.shapes.entities.Arc;
import org.evdevia.sketch.shapes.entities.Arrow;
import org.evdevia.sketch.shapes.entities.Ellipse;
import org.evdevia.sketch.shapes.entities.Image;
import org.evdevia.sketch.shapes.entities.Line;
import org.evdevia.sketch.shapes.entities.Polyline;
import org.evdevia.sketch.shapes.entities.Rectangle;
import org.evdevia.sketch.shapes.entities.StyledPoint;
import org.evdevia.sketch.shapes.entities.Text;

public class ShapeShapeMapVisitor implements VisibleShapeVisitor {
	private final ShapeMapVisitor baseVisitor;

	public ShapeShapeMapVisitor(ShapeMapVisitor baseVisitor) {
		super();
		this.baseVisitor = baseVisitor;
		// Registration is done here, so constructing the object is enough to attach it to the base
		// visitor.
		this.baseVisitor.setExtension(VisibleShapeVisitor.class, this);
	}

	/**
	 * Returns the wrapped visitor, the same one this object registered itself with.
	 */
	public ExtensibleShapeVisitor getShapeVisitor() {
		return baseVisitor;
	}

	public void visit(Line line) throws Exception {
		baseVisitor.registerShape(line);
	}

	public void visit(Rectangle rectangle) throws Exception {
		baseVisitor.registerShape(rectangle);
	}

	public void visit(Ellipse ellipse) throws Exception {
		baseVisitor.registerShape(ellipse);
	}

	public void visit(Polyline polyline) throws Exception {
		baseVisitor.registerShape(polyline);
	}

	public void visit(StyledPoint styledPoint) throws Exception {
		baseVisitor.registerShape(styledPoint);
	}

	public void visit(Arc arc) throws Exception {
		baseVisitor.registerShape(arc);
	}

	public void visit(Arrow arrow) throws Exception {
		baseVisitor.registerShape(arrow);
	}

	public void visit(Text text) throws Exception {
		baseVisitor.registerShape(text);
	}

	public void visit(Image image) throws Exception {
		baseVisitor.registerShape(image);
	}



}
