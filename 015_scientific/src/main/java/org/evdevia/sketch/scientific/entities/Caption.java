/*
 * Describes a text caption placed next to a scientific shape: its font, size, line skip, label,
 * alignment and distance. The copy constructor copies the label through its clone method and
 * shares the other references; clone wraps that constructor. equals and hashCode cover the same
 * six fields on top of the superclass result.
 */
package org.evdevia.sketch.scientific.entities;

import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.scientific.base.AbstrScientificShape;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.scientific.voc.ScientificTagName;

public class Caption extends AbstrScientificShape {

	private static final long serialVersionUID = -8169440784950987670L;

	private Font font;
	private double fontSize;
	private double lineSkip;

	private ITextEntity label;
	private Alignment position;
	private double distance;

	public Caption() {
		super();
	}

	public Caption(String id) {
		super(id);
	}

	/**
	 * Sets up a deep copy of the label only; font and position are shared with the source object.
	 */
	public Caption(Caption caption) throws CloneNotSupportedException {
		super(caption);

		this.font = caption.font;
		this.fontSize = caption.fontSize;
		// A null label stays null, because calling clone on it would throw.
		if (caption.label == null)
			this.label = null;
		else
			this.label = (ITextEntity) caption.label.clone();
		this.lineSkip = caption.lineSkip;
		this.distance = caption.distance;
		this.position = caption.position;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public double getFontSize() {
		return fontSize;
	}

	public void setFontSize(double fontSize) {
		this.fontSize = fontSize;
	}

	public double getLineSkip() {
		return lineSkip;
	}

	/**
	 * Stores the value under lineSkip, whatever the parameter is called.
	 */
	public void setLineSkip(double lineSpace) {
		this.lineSkip = lineSpace;
	}

	public ITextEntity getLabel() {
		return label;
	}

	public void setLabel(ITextEntity label) {
		this.label = label;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double width) {
		this.distance = width;
	}

	@Override
	public void accept(ScientificShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds the copy through the copy constructor and passes it to the inherited
		// checkForEqualClone before returning it.
		Caption clone = new Caption(this);
		checkForEqualClone(clone);
		return clone;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		long temp;
		// Each double is folded to an int by XOR-ing the high and low halves of its bits. For
		// example, 1.0 has bits 0x3FF0000000000000 and folds to 0x3FF00000, while 0.0 folds to 0.
		temp = Double.doubleToLongBits(distance);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((font == null) ? 0 : font.hashCode());
		temp = Double.doubleToLongBits(fontSize);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		temp = Double.doubleToLongBits(lineSkip);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + ((position == null) ? 0 : position.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		Caption other = (Caption) obj;
		if (Double.doubleToLongBits(distance) != Double.doubleToLongBits(other.distance))
			return false;
		// font and position are compared by reference, not with equals.
		if (font != other.font)
			return false;
		if (Double.doubleToLongBits(fontSize) != Double.doubleToLongBits(other.fontSize))
			return false;
		if (label == null) {
			if (other.label != null)
				return false;
		} else if (!label.equals(other.label))
			return false;
		if (Double.doubleToLongBits(lineSkip) != Double.doubleToLongBits(other.lineSkip))
			return false;
		if (position != other.position)
			return false;
		return true;
	}

	@Override
	public IEnumTagName getTagName() {
		return ScientificTagName.CAPTION;
	}

	public void setPosition(Alignment position) {
		this.position = position;
	}

	public Alignment getPosition() {
		return position;
	}
}
