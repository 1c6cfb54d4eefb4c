package org.evdevia.sketch.gwt.shapes.entities;

import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONValue;

import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.events.ShapeEvent;

/**
 * Natively implemented structure describing a vector image. This is used as
 * document specific data of {@link JavaScriptObject}-based images. Native
 * vector images have the following properties:
 * <ul>
 * <li><strong>llx, lly, urx and ury:</strong> Coordinates of the image bounds.
 * <li><strong>draw:</strong> A JavaScript function drawing the image to a given
 * canvas context.
 * </ul>
 * 
 */
public class JsNativeVectorImage extends JavaScriptObject {
	private static final JsLog log = LogEngine
			.getLog("JsNativeVectorImage");

	/**
	 * Dummy protected constructor for JSNI.
	 */
	protected JsNativeVectorImage() {
	}

	/**
	 * Only url is set here. The bounds, draw, and the isLoaded and drawToContext functions are
	 * added later by loadJSONValues.
	 */
	protected static final native JsNativeVectorImage newInstance(String url) /*-{
		return {
			url : url
		};
	}-*/;

	/**
	 * Maps the bounds box onto the target rectangle. Example: bounds 0..100 by 0..50 drawn with
	 * w=200 and h=100 give xk=2 and yk=2, and (llx, lly) lands on (x, y). save and restore keep
	 * the transform from affecting later drawing.
	 */
	protected final native void loadJSONValues(double llx, double lly,
			double urx, double ury, JavaScriptObject draw) /*-{
		this.llx = llx;
		this.lly = lly;
		this.urx = urx;
		this.ury = ury;
		this.draw = draw;

		this.isLoaded = function () {
			return true;
		};

		this.drawToContext = function (canvas, x, y, w, h) {
			var xk = w / (this.urx - this.llx);
			var yk = h / (this.ury - this.lly);

			canvas.save();
			canvas.translate(x, y);
			canvas.scale(xk, yk);
			canvas.translate(-this.llx, -this.lly);
			this.draw(canvas);
			canvas.restore();
		}
	}-*/;

	/**
	 * Creates a vector image and asynchronously loads its JSON serialization
	 * data from the given URL.
	 * 
	 * @param url
	 * @param eventSource
	 * @return
	 */
	public static final JsNativeVectorImage newInstance(final String url,
			final JsAbstrShape eventSource) {
		// The request is asynchronous. ret is returned at once, and callers must wait for the load
		// event before using the bounds or drawing.
		final JsNativeVectorImage ret = newInstance(url);
		RequestBuilder builder = new RequestBuilder(RequestBuilder.GET, url);
		try {
			builder.sendRequest(null, new RequestCallback() {
				public void onResponseReceived(Request request, Response response) {
					// Only status 200 counts as success; any other code raises an error event.
					if (200 == response.getStatusCode()) {
						try {
							final JSONValue raw = JSONParser.parseLenient(response
									.getText());
							JSONObject obj = raw.isObject();

							// A missing key or a value of the wrong kind throws here. The catch
							// below turns that into an error event.
							ret.loadJSONValues(obj.get("llx").isNumber().doubleValue(), obj.get("lly").isNumber().doubleValue(),
									obj.get("urx").isNumber().doubleValue(), obj.get("ury").isNumber().doubleValue(),
									obj.get("draw").isObject().getJavaScriptObject());

							log.info("Successfully loaded vector image from URL [" + url + "].");
							JsAbstrShape.raiseEvent(eventSource, ShapeEvent.newInstance("load"));
						} catch (Throwable e) {
							log.error("Error parsing vector image from URL [" + url + "]: " + e.getMessage());
							JsAbstrShape.raiseEvent(eventSource, ShapeEvent.newInstance("error"));
						}
					} else {
						log.error("Server-side error [" + response.getStatusCode()
								+ "] while loading vector image from URL [" + url + "].");
						JsAbstrShape.raiseEvent(eventSource, ShapeEvent.newInstance("error"));
					}
				}

				public void onError(Request request, Throwable exception) {
					log.error("Request error while loading vector image from URL [" + url + "]: "
							+ exception.getMessage());
					JsAbstrShape.raiseEvent(eventSource, ShapeEvent.newInstance("error"));
				}
			});
		} catch (RequestException e) {
			log.error("Request exception while loading vector image from URL [" + url + "]: " + e.getMessage());
			JsAbstrShape.raiseEvent(eventSource, ShapeEvent.newInstance("error"));
		}
		return ret;
	}

	public final native double getLlx() /*-{
		return this.llx;
	}-*/;

	public final native double getLly() /*-{
		return this.lly;
	}-*/;

	public final native double getUrx() /*-{
		return this.urx;
	}-*/;

	public final native double getUry() /*-{
		return this.ury;
	}-*/;

	public final native String getUrl() /*-{
		return this.url;
	}-*/;

	/**
	 * The script-side isLoaded function exists only after loadJSONValues has run.
	 */
	public final native boolean isLoaded() /*-{
		return this.isLoaded ? this.isLoaded() : false;
	}-*/;

	public final native void drawToContext(Context2d context, double x,
			double y, double width, double height) /*-{
		this.drawToContext(context, x, y, width, height);
	}-*/;

}
