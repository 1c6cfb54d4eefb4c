/*
 * Holds a comment shape: a framing Rectangle, an Arrow, a URI, a text Box and text styling
 * (alignment, line skip, font size, color, font). The copy constructor backs clone, and accept
 * dispatches to a ScientificShapeVisitor. equals and hashCode cover the inherited state plus all
 * nine fields.
 */
package org.evdevia.sketch.scientific.entities;

import java.net.URI;
import java.util.Objects;

import org.evdevia.sketch.entities.geom.Box;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.scientific.base.AbstrScientificShape;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.scientific.voc.ScientificTagName;
import org.evdevia.sketch.shapes.entities.Arrow;
import org.evdevia.sketch.shapes.entities.Rectangle;

public class Comment extends AbstrScientificShape {

	/**
	 * Fixed version for Java serialization; changing it makes streams written with the old value
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = -1060143413610750174L;
	private Rectangle box;
	private Arrow arrow;
	private URI url;
	private Box textBox;
	private Alignment alignment;
	private double lineSkip;
	private double fontSize;
	private RGBAColor color;
	private Font font;
	
	/**
	 * box, arrow and color are cloned and textBox goes through its copy constructor, so none of
	 * these is shared with the source. url, alignment and font are shared references. The source's
	 * box, arrow, textBox and color must be non-null, since each is dereferenced without a check.
	 */
	public Comment(Comment other) throws CloneNotSupportedException {
		super(other);
		this.box = (Rectangle) other.box.clone();
		this.arrow = (Arrow) other.arrow.clone();
		this.url = other.url;
		this.textBox = new Box(other.textBox);
		this.alignment = other.alignment;
		this.fontSize = other.fontSize;
		this.lineSkip = other.lineSkip;
		this.color = (RGBAColor) other.color.clone();
		this.font = other.font;
	}

	public Comment() {
	}

	@Override
	public IEnumTagName getTagName() {
		return ScientificTagName.COMMENT;
	}

	@Override
	public void accept(ScientificShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	/**
	 * Returns a copy built by the copy constructor, with the sharing described there.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return new Comment(this);
	}

	/**
	 * Hashes the inherited hash and all nine fields through Objects.hash, which boxes the two
	 * doubles; a field added here needs the same change in equals.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), box, arrow, url, textBox, alignment, lineSkip, fontSize, color, font);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!super.equals(obj)) return false;
		if (getClass() != obj.getClass()) return false;
		Comment other = (Comment) obj;
		// The doubles are compared by their bit patterns, so NaN equals NaN while 0.0 and -0.0
		// differ. This matches the Double hash used inside Objects.hash, keeping equals and
		// hashCode consistent.
		return Objects.equals(box, other.box) && Objects.equals(arrow, other.arrow) && Objects.equals(url, other.url)
				&& Objects.equals(textBox, other.textBox) && Objects.equals(alignment, other.alignment)
				&& Double.doubleToLongBits(lineSkip) == Double.doubleToLongBits(other.lineSkip)
				&& Double.doubleToLongBits(fontSize) == Double.doubleToLongBits(other.fontSize)
				&& Objects.equals(color, other.color) && Objects.equals(font, other.font);
	}

	public Rectangle getBox() {
		return box;
	}

	public void setBox(Rectangle box) {
		this.box = box;
	}

	public Arrow getArrow() {
		return arrow;
	}

	public void setArrow(Arrow arrow) {
		this.arrow = arrow;
	}

	public URI getUrl() {
		return url;
	}

	public void setUrl(URI url) {
		this.url = url;
	}

	public Box getTextBox() {
		return textBox;
	}

	public void setTextBox(Box textBox) {
		this.textBox = textBox;
	}

	public Alignment getAlignment() {
		return alignment;
	}

	public void setAlignment(Alignment alignment) {
		this.alignment = alignment;
	}

	public double getLineSkip() {
		return lineSkip;
	}

	public void setLineSkip(double lineSkip) {
		this.lineSkip = lineSkip;
	}

	public double getFontSize() {
		return fontSize;
	}

	public void setFontSize(double fontSize) {
		this.fontSize = fontSize;
	}

	public RGBAColor getColor() {
		return color;
	}

	public void setColor(RGBAColor color) {
		this.color = color;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

}
