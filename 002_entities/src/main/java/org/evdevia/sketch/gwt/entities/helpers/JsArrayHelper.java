package org.evdevia.sketch.gwt.entities.helpers;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;

public abstract class JsArrayHelper {
	
	/**
	 * Create a new JsArray with given object inserted at position pos, leaving the original array untouched.
	 * 
	 */
	public final static <T extends JavaScriptObject> JsArray<T> cloneInsert(JsArray<T> array, int pos, T obj) {
		// Output order is elements before pos, then obj, then the rest. A null array gives [obj].
		JsArray<T> n = JsArray.<T>createArray().cast();
		int i = 0;
		if (array != null)
			for (; i < pos; ++i)
				n.push(array.get(i));
		n.push(obj);
		if (array != null)
			for (; i < array.length(); ++i)
				n.push(array.get(i));

		return n;
	}
	
	/**
	 * Create a new JsArray with object at position pos removed, leaving the original array untouched.
	 */
	public final static <T extends JavaScriptObject> JsArray<T> cloneDelete(JsArray<T> array, int pos) {
		JsArray<T> n = JsArray.<T>createArray().cast();
		int i = 0;
		if (array != null)
			for (; i < pos; ++i)
				n.push(array.get(i));
		// Pre-incrementing i skips the element at pos. A null array gives an empty result.
		for (++i; array != null && i < array.length(); ++i)
			n.push(array.get(i));

		return n;
	}
}
