/*
 * Label shape for a one-dimensional barcode: type, bar and background colours, quiet-zone flag,
 * corner points, bar payload and an optional BarcodeText. Copying, equality and hashing cover all
 * of these fields on top of the base shape's. Visiting reaches only a LabelEntityVisitor
 * extension.
 */
package org.evdevia.sketch.label.entities;

import java.util.Arrays;
import java.util.Objects;

import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.evdevia.sketch.label.entities.types.Supported1DBarcodes;
import org.evdevia.sketch.label.visitors.LabelEntityVisitor;
import org.evdevia.sketch.label.voc.LabelTagName;

/**
 * A one-dimensional barcode drawn into the box spanned by p1 and p2. The payload holds its bars,
 * one bit each; the text below the bars is optional.
 */
public class Barcode1D extends AbstrShape {
	private static final long serialVersionUID = -2781232384468155937L;

	private Supported1DBarcodes type;
	private RGBAColor color;
	private RGBAColor backgroundColor;
	private boolean drawQuietZone;
	private Point p1;
	private Point p2;
	/**
	 * The setter stores and the getter returns this very array, so changing it afterwards changes
	 * the barcode; only the copy constructor copies it.
	 */
	private boolean[] payload;
	private BarcodeText text;

	public Barcode1D() {
	}

	public Barcode1D(String id) {
		super(id);
	}

	/**
	 * Copy constructor used by clone(). Points and palette colours are shared, the payload and the
	 * text are copied.
	 */
	protected Barcode1D(Barcode1D b) throws CloneNotSupportedException {
		super(b);
		type = b.type;
		color = b.color;
		backgroundColor = b.backgroundColor;
		drawQuietZone = b.drawQuietZone;
		p1 = b.p1;
		// Because the points are shared, moving a point in place moves it in both barcodes, while
		// replacing it through setP1 or setP2 affects only one.
		p2 = b.p2;
		payload = b.payload == null ? null : b.payload.clone();
		text = b.text == null ? null : (BarcodeText) b.text.clone();
	}

	public Supported1DBarcodes getType() {
		return type;
	}

	public void setType(Supported1DBarcodes type) {
		this.type = type;
	}

	public RGBAColor getColor() {
		return color;
	}

	public void setColor(RGBAColor color) {
		this.color = color;
	}

	public RGBAColor getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(RGBAColor backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public boolean isDrawQuietZone() {
		return drawQuietZone;
	}

	public void setDrawQuietZone(boolean drawQuietZone) {
		this.drawQuietZone = drawQuietZone;
	}

	public Point getP1() {
		return p1;
	}

	public void setP1(Point p1) {
		this.p1 = p1;
	}

	public Point getP2() {
		return p2;
	}

	public void setP2(Point p2) {
		this.p2 = p2;
	}

	public boolean[] getPayload() {
		return payload;
	}

	public void setPayload(boolean[] payload) {
		this.payload = payload;
	}

	public BarcodeText getText() {
		return text;
	}

	public void setText(BarcodeText text) {
		this.text = text;
	}

	/**
	 * Visitors without a LabelEntityVisitor extension leave the barcode unvisited.
	 */
	@Override
	public void accept(ExtensibleShapeVisitor visitor) throws Exception {
		final LabelEntityVisitor labelVisitor = visitor.getExtension(LabelEntityVisitor.class);
		if (labelVisitor != null)
			labelVisitor.visit(this);
	}

	@Override
	public LabelTagName getTagName() {
		return LabelTagName.BARCODE1D;
	}

	@Override
	public int hashCode() {
		// The payload is hashed by content with Arrays.hashCode, matching Arrays.equals in equals;
		// an array's own hash would differ for two equal payloads.
		return 31 * (31 * super.hashCode() + Arrays.hashCode(payload))
				+ Objects.hash(type, color, backgroundColor, drawQuietZone, p1, p2, text);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		// The cast assumes super.equals has already returned false for anything that is not a
		// Barcode1D.
		final Barcode1D other = (Barcode1D) obj;
		// The type is a Supported1DBarcodes constant and is compared with ==. The text is compared
		// with its own equals, so a cloned text still matches.
		return type == other.type && Objects.equals(color, other.color) && Objects.equals(backgroundColor, other.backgroundColor)
				&& drawQuietZone == other.drawQuietZone && Objects.equals(p1, other.p1) && Objects.equals(p2, other.p2)
				&& Arrays.equals(payload, other.payload) && Objects.equals(text, other.text);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		final Barcode1D copy = new Barcode1D(this);
		checkForEqualClone(copy);
		return copy;
	}
}
