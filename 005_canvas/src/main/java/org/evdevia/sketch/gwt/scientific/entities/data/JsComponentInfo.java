package org.evdevia.sketch.gwt.scientific.entities.data;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * The range of one component of a result set's data points; a component without values has none.
 */
public class JsComponentInfo extends JavaScriptObject {
	protected JsComponentInfo() {
	}

	public final native double getMin() /*-{
		return this.min == null ? NaN : this.min;
	}-*/;

	public final native double getMax() /*-{
		return this.max == null ? NaN : this.max;
	}-*/;

	public final native boolean hasValidRange() /*-{
		return this.min != null && this.max != null;
	}-*/;
}
