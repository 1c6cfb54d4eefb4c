/*
 * Stand-in for the maker's GWT widget library (org.evdevia.gwt.extras.base): in-place operations
 * on JS arrays and binary search in sorted ones.
 */
package org.evdevia.gwt.extras.base;

import java.util.Comparator;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsArrayNumber;

public final class JsArrays {
	private JsArrays() {
	}

	public static native void pushAll(JsArrayNumber dst, JsArrayNumber src) /*-{
		for (var i = 0; i < src.length; i++)
			dst.push(src[i]);
	}-*/;

	/**
	 * Array.splice: removes deleteCount elements at start and inserts the items there.
	 */
	public static native void splice(JavaScriptObject array, int start, int deleteCount, JavaScriptObject... items) /*-{
		var args = [ start, deleteCount ];
		for (var i = 0; i < items.length; i++)
			args.push(items[i]);
		Array.prototype.splice.apply(array, args);
	}-*/;

	public static native void insert(JsArrayNumber array, int index, double value) /*-{
		array.splice(index, 0, value);
	}-*/;

	public static native <T extends JavaScriptObject> void insert(JsArray<T> array, int index, T value) /*-{
		array.splice(index, 0, value);
	}-*/;

	/**
	 * Index of the first element not less than key, or the length if there is none.
	 */
	public static int lowerBound(JsArrayNumber array, double key) {
		int lo = 0, hi = array.length();
		while (lo < hi) {
			final int mid = (lo + hi) >>> 1;
			if (array.get(mid) < key)
				lo = mid + 1;
			else
				hi = mid;
		}
		return lo;
	}

	public static <T extends JavaScriptObject> int lowerBound(JsArray<T> array, T key, Comparator<? super T> comparator) {
		int lo = 0, hi = array.length();
		while (lo < hi) {
			final int mid = (lo + hi) >>> 1;
			if (comparator.compare(array.get(mid), key) < 0)
				lo = mid + 1;
			else
				hi = mid;
		}
		return lo;
	}

	/**
	 * Same length and the same (===) elements.
	 */
	public static native boolean equals(JavaScriptObject a, JavaScriptObject b) /*-{
		if (a === b)
			return true;
		if (a == null || b == null || a.length !== b.length)
			return false;
		for (var i = 0; i < a.length; i++)
			if (a[i] !== b[i])
				return false;
		return true;
	}-*/;
}
