/*
 * Label shape for the text shown with a barcode: font, size, alignment, margin, optional maximum
 * width and a text entity. Copying, equality and hashing cover all of these on top of the base
 * shape, and only a visitor with a LabelEntityVisitor extension gets to visit it.
 */
package org.evdevia.sketch.label.entities;

import java.util.Objects;

import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.evdevia.sketch.label.visitors.LabelEntityVisitor;
import org.evdevia.sketch.label.voc.LabelTagName;
import org.evdevia.sketch.richtext.base.ITextEntity;

/**
 * The plain or rich text printed with a barcode, in a font and size, aligned with a margin to the
 * bars. The maximum text width is optional (null).
 */
public class BarcodeText extends AbstrShape {
	private static final long serialVersionUID = 8001520870786271553L;

	private Font font;
	private double fontSize;
	private Alignment textAlignment;
	private double textMargin;
	/**
	 * Boxed so that null can mean no maximum; equals compares it with Objects.equals, so two nulls
	 * match.
	 */
	private Double maxTextWidth;
	private ITextEntity text;

	public BarcodeText() {
	}

	public BarcodeText(String id) {
		super(id);
	}

	/**
	 * Copy constructor used by clone(); the text is cloned.
	 */
	protected BarcodeText(BarcodeText t) throws CloneNotSupportedException {
		super(t);
		font = t.font;
		fontSize = t.fontSize;
		textAlignment = t.textAlignment;
		textMargin = t.textMargin;
		maxTextWidth = t.maxTextWidth;
		// Only the text entity is cloned. The maximum width is an immutable Double, so sharing it
		// is enough.
		text = t.text == null ? null : (ITextEntity) t.text.clone();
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

	public Alignment getTextAlignment() {
		return textAlignment;
	}

	public void setTextAlignment(Alignment textAlignment) {
		this.textAlignment = textAlignment;
	}

	public double getTextMargin() {
		return textMargin;
	}

	public void setTextMargin(double textMargin) {
		this.textMargin = textMargin;
	}

	public Double getMaxTextWidth() {
		return maxTextWidth;
	}

	public void setMaxTextWidth(Double maxTextWidth) {
		this.maxTextWidth = maxTextWidth;
	}

	public ITextEntity getText() {
		return text;
	}

	public void setText(ITextEntity text) {
		this.text = text;
	}

	/**
	 * Visitors without a LabelEntityVisitor extension leave the text unvisited.
	 */
	@Override
	public void accept(ExtensibleShapeVisitor visitor) throws Exception {
		final LabelEntityVisitor labelVisitor = visitor.getExtension(LabelEntityVisitor.class);
		if (labelVisitor != null)
			labelVisitor.visit(this);
	}

	@Override
	public LabelTagName getTagName() {
		return LabelTagName.BARCODE_TEXT;
	}

	@Override
	public int hashCode() {
		// Objects.hash boxes the doubles, and Double.hashCode agrees with the Double.compare used
		// in equals: 0.0 and -0.0 differ in both, and NaN matches NaN in both.
		return 31 * super.hashCode() + Objects.hash(font, fontSize, textAlignment, textMargin, maxTextWidth, text);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		final BarcodeText other = (BarcodeText) obj;
		// Font and alignment are compared with ==, so they match only when they are the same
		// instance.
		return font == other.font && Double.compare(fontSize, other.fontSize) == 0 && textAlignment == other.textAlignment
				&& Double.compare(textMargin, other.textMargin) == 0 && Objects.equals(maxTextWidth, other.maxTextWidth)
				&& Objects.equals(text, other.text);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		final BarcodeText copy = new BarcodeText(this);
		checkForEqualClone(copy);
		return copy;
	}
}
