package org.evdevia.sketch.gwt.scientific.entities.data;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * One data point: its values by component (the first the abscissa value), a null value for none,
 * and an optional annotation.
 */
public class JsDataPoint extends JavaScriptObject {
	protected JsDataPoint() {
	}

	public final native boolean hasV(int i) /*-{
		return this.v[i] != null;
	}-*/;

	public final native double getV(int i) /*-{
		return this.v[i];
	}-*/;

	public final native int getSize() /*-{
		return this.v.length;
	}-*/;

	public final native String getAnn() /*-{
		return this.ann == null ? null : this.ann;
	}-*/;
}
