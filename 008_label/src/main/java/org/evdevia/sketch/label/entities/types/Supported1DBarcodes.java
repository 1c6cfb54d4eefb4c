/*
 * Lists the 1D barcode symbologies with display names. getForString matches the display name
 * exactly, so "Code39" gives CODE39 while "CODE39" or null give null.
 */
package org.evdevia.sketch.label.entities.types;

public enum Supported1DBarcodes {
	CODE128 ("Code128"),
	CODE39 ("Code39"),
	CODE93 ("Code93");
	private final String name;

	Supported1DBarcodes(final String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	public static Supported1DBarcodes getForString(final String barcodeName) {
		for (final Supported1DBarcodes barcode: values()) {
			if (barcode.toString().equals(barcodeName)) return barcode;
		}
		return null;
	}
}
