/*
 * Base for shapes that carry an optional fill and stroke style. It routes generic visitors to the
 * shape's VisibleShapeVisitor extension, and includes both styles in equality and hashing.
 * Subclasses supply the typed accept and the tag name.
 */
package org.evdevia.sketch.shapes.base;

import java.util.Objects;

import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.evdevia.sketch.shapes.visitors.VisibleShapeVisitor;
import org.evdevia.sketch.shapes.voc.VisibleShapeTagName;

/**
 * Base of the shapes drawn with a fill and a stroke style. Either style may be null.
 */
public abstract class AbstrVisibleShape extends AbstrShape {
	private static final long serialVersionUID = -5153839003566472271L;

	private FillStyle fillStyle;
	private StrokeStyle strokeStyle;

	public AbstrVisibleShape() {
		super();
	}

	public AbstrVisibleShape(final String id) {
		super(id);
	}

	/**
	 * Copy constructor for clone(). The styles are palette entries, so the copy shares them.
	 */
	protected AbstrVisibleShape(final AbstrVisibleShape src) throws CloneNotSupportedException {
		super(src);
		// Only the references are copied, so the clone and its source point at the same style
		// objects.
		this.fillStyle = src.fillStyle;
		this.strokeStyle = src.strokeStyle;
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}

	public void setFillStyle(final FillStyle fillStyle) {
		this.fillStyle = fillStyle;
	}

	public StrokeStyle getStrokeStyle() {
		return strokeStyle;
	}

	public void setStrokeStyle(final StrokeStyle strokeStyle) {
		this.strokeStyle = strokeStyle;
	}

	public abstract void accept(VisibleShapeVisitor visitor) throws Exception;

	/**
	 * Visitors without a VisibleShapeVisitor extension leave the shape unvisited.
	 */
	@Override
	public void accept(final ExtensibleShapeVisitor visitor) throws Exception {
		// The generic accept hands over to the subclass's typed accept. When no extension is
		// registered, the call returns without visiting.
		final VisibleShapeVisitor shapeVisitor = visitor.getExtension(VisibleShapeVisitor.class);
		if (shapeVisitor != null) {
			accept(shapeVisitor);
		}
	}

	@Override
	public abstract VisibleShapeTagName getTagName();

	@Override
	public int hashCode() {
		// Objects.hash accepts null styles, and the multiplier 31 mixes this hash with the one
		// from the superclass.
		return 31 * super.hashCode() + Objects.hash(fillStyle, strokeStyle);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		final AbstrVisibleShape other = (AbstrVisibleShape) obj;
		// Styles are compared with equals, not identity. Objects.equals also treats two null
		// styles as equal.
		return Objects.equals(fillStyle, other.fillStyle) && Objects.equals(strokeStyle, other.strokeStyle);
	}
}
