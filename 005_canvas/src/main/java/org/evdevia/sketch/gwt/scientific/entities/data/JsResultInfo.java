package org.evdevia.sketch.gwt.scientific.entities.data;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;

/**
 * Describes a result set: one component info per value of its data points, and how values between
 * the points are interpolated ("LINEAR", "CONST_UNTIL_NEXT", ...).
 */
public class JsResultInfo extends JavaScriptObject {
	protected JsResultInfo() {
	}

	public final native JsArray<JsComponentInfo> getComponents() /*-{
		return this.components;
	}-*/;

	public final native JsComponentInfo getComponent(int i) /*-{
		return this.components[i];
	}-*/;

	public final native String getInterpolationType() /*-{
		return this.interpolationType;
	}-*/;
}
