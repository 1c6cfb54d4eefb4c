/*
 * Extends a PaletteExtractor to the shape types of this module by acting as its
 * VisibleShapeVisitor extension. The constructor registers the instance with the base extractor,
 * so dispatch from the base reaches the visit methods here. Each visit hands the shape's
 * constraints and styles to the base and swaps in whatever style the base returns. Text is the
 * exception: it contributes its color instead of fill and stroke styles.
 */
package org.evdevia.sketch.shapes.palette;

import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.PaletteExtractor;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.evdevia.sketch.shapes.base.AbstrVisibleShape;
import org.evdevia.sketch.shapes.entities.Arc;
import org.evdevia.sketch.shapes.entities.Arrow;
import org.evdevia.sketch.shapes.entities.Ellipse;
import org.evdevia.sketch.shapes.entities.Image;
import org.evdevia.sketch.shapes.entities.Line;
import org.evdevia.sketch.shapes.entities.Polyline;
import org.evdevia.sketch.shapes.entities.Rectangle;
import org.evdevia.sketch.shapes.entities.StyledPoint;
import org.evdevia.sketch.shapes.entities.Text;
import org.evdevia.sketch.shapes.visitors.VisibleShapeVisitor;

public class ShapePaletteExtractor implements VisibleShapeVisitor {

	private final PaletteExtractor base;

	public PaletteExtractor getPaletteExtractor() {
		return this.base;
	}

	public ShapePaletteExtractor(final PaletteExtractor base) {
		super();
		this.base = base;
		// Registration happens here, so constructing the object is enough to attach it to the base
		// extractor.
		this.base.setExtension(VisibleShapeVisitor.class, this);
	}

	@Override
	public ExtensibleShapeVisitor getShapeVisitor() {
		return this.base;
	}

	/**
	 * Used by every visit except the Text one. A non-null style returned by the base replaces the
	 * shape's own style, and a null return leaves the shape unchanged.
	 */
	protected void addElementsOfVisibleShape(final AbstrVisibleShape shape) {
		base.addConstraintsOfShape(shape);

		final FillStyle f = base.addfillStyle(shape.getFillStyle());
		if (f != null)
			shape.setFillStyle(f);

		final StrokeStyle s = base.addStrokeStyle(shape.getStrokeStyle());
		if (s != null)
			shape.setStrokeStyle(s);
	}

	@Override
	public void visit(final Line line) throws Exception {
		addElementsOfVisibleShape(line);
	}

	@Override
	public void visit(final Rectangle rectangle) throws Exception {
		addElementsOfVisibleShape(rectangle);
	}

	@Override
	public void visit(final Ellipse oval) throws Exception {
		addElementsOfVisibleShape(oval);
	}

	@Override
	public void visit(final Polyline polyline) throws Exception {
		addElementsOfVisibleShape(polyline);
	}

	@Override
	public void visit(final StyledPoint styledPoint) throws Exception {
		addElementsOfVisibleShape(styledPoint);
	}

	@Override
	public void visit(final Arc arc) throws Exception {
		addElementsOfVisibleShape(arc);
	}

	@Override
	public void visit(final Arrow arrow) throws Exception {
		addElementsOfVisibleShape(arrow);
	}

	@Override
	public void visit(final Text text) throws Exception {
		// Text has no fill or stroke styles, so only its constraints and its color go to the base,
		// with the same replace-on-non-null rule.
		base.addConstraintsOfShape(text);

		final RGBAColor c = base.addColor(text.getColor());
		if (c != null)
			text.setColor(c);
	}

	@Override
	public void visit(final Image image) throws Exception {
		addElementsOfVisibleShape(image);
	}

}
