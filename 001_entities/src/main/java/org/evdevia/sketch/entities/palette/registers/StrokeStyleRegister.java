/*
 * Register of stroke styles, one per thread, kept by ThreadLocalManager under the class name.
 * bindInstance must run on a thread before getInstance is used there, and unbindInstance removes
 * the register. A lookup for an unknown id gets a StrokeStyle built from the id alone.
 */
package org.evdevia.sketch.entities.palette.registers;

import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.util.aop.ThreadLocalManager;

public class StrokeStyleRegister extends AbstrPaletteElementRegister<StrokeStyle> {

	protected StrokeStyleRegister() {
	}
	
	public static StrokeStyleRegister getInstance() {
		return (StrokeStyleRegister) ThreadLocalManager.getBoundResource(
				StrokeStyleRegister.class.getName());
	}
	
	public static void bindInstance() {
		ThreadLocalManager.bindResource(
				StrokeStyleRegister.class.getName(), 
				new StrokeStyleRegister());
	}
	
	public static void unbindInstance() {
		ThreadLocalManager.unbindResource(
				StrokeStyleRegister.class.getName());
	}

	@Override
	protected StrokeStyle makePlaceholder(String id) {
		return new StrokeStyle(id);
	}

	@Override
	protected StrokeStyle merge(StrokeStyle placeholder, StrokeStyle element) {
		// Cap, colour, dash length, dash style, join, miter limit and thickness are copied onto
		// the placeholder, so strokes fetched earlier through get pick up the real values.
		placeholder.setCapStyle(element.getCapStyle());
		placeholder.setColor(element.getColor());
		placeholder.setDashLength(element.getDashLength());
		placeholder.setDashStyle(element.getDashStyle());
		placeholder.setJoinStyle(element.getJoinStyle());
		placeholder.setMiterLimit(element.getMiterLimit());
		placeholder.setThickness(element.getThickness());
		return placeholder;
	}
}
