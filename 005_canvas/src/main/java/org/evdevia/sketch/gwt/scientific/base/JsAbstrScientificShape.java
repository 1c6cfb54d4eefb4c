package org.evdevia.sketch.gwt.scientific.base;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsonUtils;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.events.ShapeEvent;

/**
 * Base overlay of graphs, tables and their parts. Parts know the shape that holds them under
 * parent; the data a part loads from its URL is kept on it at run time and never serialized.
 */
public class JsAbstrScientificShape extends JsAbstrShape {
	protected JsAbstrScientificShape() {
	}

	public final native void setParent(JsAbstrShape parent) /*-{
		this.parent = parent;
	}-*/;

	public final native boolean isLoading() /*-{
		return this.loading == true;
	}-*/;

	public final native boolean isFailedToLoad() /*-{
		return this.failedToLoad == true;
	}-*/;

	private final native void setLoadState(boolean loading, boolean failed) /*-{
		this.loading = loading;
		this.failedToLoad = failed;
	}-*/;

	/**
	 * Keeps the parsed answer under the property: rich text revived, remote rich texts with their
	 * rich text revived and sorted by timestamp.
	 */
	private final native void received(String property, JavaScriptObject answer) /*-{
		var rtr = @org.evdevia.sketch.gwt.richtext.revivers.RichtextReviver::getInstance()();
		if (this.shapeType == @org.evdevia.sketch.gwt.scientific.entities.JsRichtextUrlCell::SHAPE_TYPE) {
			answer = rtr.@org.evdevia.sketch.gwt.richtext.revivers.RichtextReviver::revive(Lcom/google/gwt/core/client/JavaScriptObject;)(answer);
		} else if (this.shapeType == @org.evdevia.sketch.gwt.scientific.entities.JsDataUrlCell::SHAPE_TYPE) {
			for (var i = 0; i < answer.length; i++) {
				if (answer[i].richtext != null)
					answer[i].richtext = rtr.@org.evdevia.sketch.gwt.richtext.revivers.RichtextReviver::revive(Lcom/google/gwt/core/client/JavaScriptObject;)(answer[i].richtext);
			}
			answer.sort(function(a, b) {
				return a.t - b.t;
			});
		}
		this[property] = answer;
	}-*/;

	/**
	 * GETs the JSON at the URL and keeps it under the property; the shape is loading meanwhile
	 * and failed to load after an error. When done, the shape raises a "load" or "error" event, on
	 * which the drawing is redrawn.
	 */
	protected static void load(final JsAbstrScientificShape shape, String url, final String property) {
		shape.setLoadState(true, false);
		try {
			new RequestBuilder(RequestBuilder.GET, url).sendRequest(null, new RequestCallback() {
				@Override
				public void onResponseReceived(Request request, Response response) {
					if (response.getStatusCode() == Response.SC_OK) {
						shape.received(property, JsonUtils.safeEval(response.getText()));
						shape.setLoadState(false, false);
						raiseEvent(shape, ShapeEvent.newInstance("load"));
					} else
						onError(request, null);
				}

				@Override
				public void onError(Request request, Throwable exception) {
					shape.setLoadState(false, true);
					raiseEvent(shape, ShapeEvent.newInstance("error"));
				}
			});
		} catch (RequestException e) {
			shape.setLoadState(false, true);
		}
	}
}
