/*
 * Register of fill styles, one per thread, bound, fetched and unbound through ThreadLocalManager
 * under the class name. An unknown id gets a FillStyle built from the id alone, and registering
 * the real style copies its colour and fill algorithm into that same object.
 */
package org.evdevia.sketch.entities.palette.registers;

import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.util.aop.ThreadLocalManager;

public class FillStyleRegister extends AbstrPaletteElementRegister<FillStyle> {
	protected FillStyleRegister() {
	}

	public static FillStyleRegister getInstance() {
		return (FillStyleRegister) ThreadLocalManager.getBoundResource(FillStyleRegister.class.getName());
	}

	public static void bindInstance() {
		// Each call binds a new register that holds no entries.
		ThreadLocalManager.bindResource(FillStyleRegister.class.getName(), new FillStyleRegister());
	}

	public static void unbindInstance() {
		ThreadLocalManager.unbindResource(FillStyleRegister.class.getName());
	}

	@Override
	protected FillStyle makePlaceholder(String id) {
		return new FillStyle(id);
	}

	@Override
	protected FillStyle merge(FillStyle placeholder, FillStyle element) {
		placeholder.setColor(element.getColor());
		placeholder.setFillAlgorithm(element.getFillAlgorithm());
		return placeholder;
	}
}
