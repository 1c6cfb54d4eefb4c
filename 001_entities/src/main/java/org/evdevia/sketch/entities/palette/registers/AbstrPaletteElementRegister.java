/*
 * Keeps palette elements by id so a lookup may come before the definition: get stores a
 * placeholder for an unknown id, and a later register merges the real element into that entry. The
 * map is built lazily by register or get and dropped by reset.
 */
package org.evdevia.sketch.entities.palette.registers;

import java.util.HashMap;
import java.util.Map;

import org.evdevia.sketch.entities.base.AbstrPaletteElement;

public abstract class AbstrPaletteElementRegister<T extends AbstrPaletteElement> {
	private Map<String, T> register;

	protected AbstrPaletteElementRegister() {
	}

	public void reset() {
		this.register = null;
	}

	public void register(T element) {
		if (register == null) {
			register = new HashMap<String, T>();
		}
		// An id that already holds a real element is merged as well, so a second registration
		// writes its values over the first.
		if (register.containsKey(element.getId())) {
			// an earlier lookup may have left a placeholder; fill it with the real values
			T placeholder = register.get(element.getId());
			register.put(element.getId(), merge(placeholder, element));
		} else {
			register.put(element.getId(), element);
		}
	}
	
	public T get(String id) {
		if (register == null) {
			register = new HashMap<String, T>();
		}
		// After this, isRegistered returns true for the id although nothing was registered.
		if (! register.containsKey(id)) {
			register.put(id, makePlaceholder(id));
		}
		return register.get(id);
	}
	
	public void remove(String id) {
		if (register == null) {
			return;
			
		}
		register.remove(id);
	}
	
	public boolean isRegistered(String id) {
		if (register == null) {
			return false;
		}
		return register.containsKey(id);
	}
	
	protected abstract T makePlaceholder(String id);
	
	protected abstract T merge(T placeholder, T element);
}
