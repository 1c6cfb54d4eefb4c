/*
 * Lets a replacement pass over a sketch rewrite image URLs. The constructor hands this object to
 * the wrapped ReplacementVisitor as its VisibleShapeVisitor extension. The image visit then reads
 * that visitor's current id and replacement value, and every other shape kind is left untouched.
 */
package org.evdevia.sketch.shapes.visitors;

import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.evdevia.sketch.entities.visitors.ReplacementVisitor;
import org.evdevia.sketch.shapes.entities.Arc;
import org.evdevia.sketch.shapes.entities.Arrow;
import org.evdevia.sketch.shapes.entities.Ellipse;
import org.evdevia.sketch.shapes.entities.Image;
import org.evdevia.sketch.shapes.entities.Line;
import org.evdevia.sketch.shapes.entities.Polyline;
import org.evdevia.sketch.shapes.entities.Rectangle;
import org.evdevia.sketch.shapes.entities.StyledPoint;
import org.evdevia.sketch.shapes.entities.Text;

public class ShapeReplacementVisitor implements VisibleShapeVisitor {
	private final ReplacementVisitor baseVisitor;

	public ShapeReplacementVisitor(ReplacementVisitor baseVisitor) {
		super();
		this.baseVisitor = baseVisitor;
		// Registration happens in the constructor, so creating the object is all a caller needs to
		// do to attach it.
		this.baseVisitor.setExtension(VisibleShapeVisitor.class, this);
	}

	/**
	 * Returns the wrapped visitor, the same one this object registered itself with.
	 */
	public ExtensibleShapeVisitor getShapeVisitor() {
		return baseVisitor;
	}

	public void visit(Line line) throws Exception {
		// do nothing
	}

	public void visit(Rectangle rectangle) throws Exception {
		// do nothing
	}

	public void visit(Ellipse oval) throws Exception {
		// do nothing
	}

	public void visit(Polyline polyline) throws Exception {
		// do nothing
	}

	public void visit(StyledPoint styledPoint) throws Exception {
		// do nothing
	}

	public void visit(Arc arc) throws Exception {
		// do nothing
	}

	public void visit(Arrow arrow) throws Exception {
		// do nothing
	}

	public void visit(Text text) throws Exception {
		// do nothing
	}

	/**
	 * Only an id of exactly "url" changes the image; a null or any other id is ignored because
	 * "url".equals(...) is false. The replacement is set as-is, even when null.
	 */
	public void visit(Image image) throws Exception {
		String currentId = baseVisitor.getCurrentId();
		String replacement = baseVisitor.getReplacement();
		if ("url".equals(currentId)) {
			image.setUrl(replacement);
		}
	}
}
