/*
 * Register of RGBA colours, one per thread, kept by ThreadLocalManager under the class name.
 * bindInstance must run on a thread before getInstance is used there. A placeholder is a colour
 * built from its id alone.
 */
package org.evdevia.sketch.entities.palette.registers;

import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.util.aop.ThreadLocalManager;

public class ColorPaletteRegister extends AbstrPaletteElementRegister<RGBAColor> {

	protected ColorPaletteRegister() {
	}
	
	public static ColorPaletteRegister getInstance() {
		return (ColorPaletteRegister) ThreadLocalManager.getBoundResource(
				ColorPaletteRegister.class.getName());
	}
	
	public static void bindInstance() {
		ThreadLocalManager.bindResource(
				ColorPaletteRegister.class.getName(), 
				new ColorPaletteRegister());
	}
	
	public static void unbindInstance() {
		ThreadLocalManager.unbindResource(
				ColorPaletteRegister.class.getName());
	}

	@Override
	protected RGBAColor makePlaceholder(String id) {
		return new RGBAColor(id);
	}

	@Override
	protected RGBAColor merge(RGBAColor placeholder, RGBAColor element) {
		// All four channels are copied so the stored object ends up with the real colour.
		placeholder.setAlpha(element.getAlpha());
		placeholder.setBlue(element.getBlue());
		placeholder.setGreen(element.getGreen());
		placeholder.setRed(element.getRed());
		// The placeholder object stays in the map, so colours handed out earlier by get show the
		// new values.
		return placeholder;
	}
}
