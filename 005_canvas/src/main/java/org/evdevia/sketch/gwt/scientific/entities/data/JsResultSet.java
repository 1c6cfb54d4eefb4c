package org.evdevia.sketch.gwt.scientific.entities.data;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;

/**
 * The data a data service answers for a data set: its data points and what their components are.
 */
public class JsResultSet extends JavaScriptObject {
	protected JsResultSet() {
	}

	public final native JsArray<JsDataPoint> getData() /*-{
		return this.data;
	}-*/;

	public final native JsResultInfo getResultInfo() /*-{
		return this.resultInfo;
	}-*/;
}
