package org.evdevia.sketch.gwt.shapes.entities;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.ImageElement;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;

/**
 * Natively implemented structure describing an image tile. This is used as
 * document specific data of {@link JavaScriptObject}-based images.
 * 
 */
public class JsImageTile extends JavaScriptObject {
	/**
	 * Dummy protected constructor for JSNI.
	 */
	protected JsImageTile() {
	}

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param llx
	 * @param lly
	 * @param urx
	 * @param ury
	 * @param url
	 * @param eventSource
	 * @return
	 */
	public static final native JsImageTile newInstance(double llx, double lly,
			double urx, double ury, String url, JsAbstrShape eventSource) /*-{
		var ret = {
			llx : llx,
			lly : lly,
			urx : urx,
			ury : ury,
			tileUrl : url,
			eventSource : eventSource
		};

		ret.img = $doc.createElement("img");
		ret.img.style.position = "absolute";
		ret.img.style.top = "-1000px";
		ret.img.style.left = "-1000px";
		ret.img.id = eventSource + "_Tile_" + url;

		ret.img.onload = function() {
			ret.img.style.top = "0px";
			ret.img.style.left = "0px";
			@org.evdevia.sketch.gwt.entities.base.JsAbstrShape::raiseEvent(Lorg/evdevia/sketch/gwt/entities/base/JsAbstrShape;Lorg/evdevia/sketch/gwt/entities/events/ShapeEvent;)(eventSource,@org.evdevia.sketch.gwt.entities.events.ShapeEvent::newInstance(Ljava/lang/String;)("load"));
		};

		ret.img.onerror = function() {
			if (this.parentNode)
				this.parentNode.removeChild(this);
			ret.img = null;
			ret.failedToLoad = true;
			@org.evdevia.sketch.gwt.entities.base.JsAbstrShape::raiseEvent(Lorg/evdevia/sketch/gwt/entities/base/JsAbstrShape;Lorg/evdevia/sketch/gwt/entities/events/ShapeEvent;)(eventSource,@org.evdevia.sketch.gwt.entities.events.ShapeEvent::newInstance(Ljava/lang/String;)("error"));
		};

		ret.img.setAttribute("src", url);
		$doc.body.appendChild(ret.img);

		return ret;
	}-*/;

	/**
	 * Replaces the tile's image. The old img, if still present, is removed from the document
	 * first, and an earlier load error is forgotten. A new off-screen img then loads from url and
	 * raises load or error on the eventSource stored by newInstance.
	 */
	public static final native void setUrl(JsImageTile tile, String url) /*-{
		var eventSource = tile.eventSource;
		delete tile.failedToLoad;

		if (tile.img) {
			tile.img.parentNode.removeChild(tile.img);
			delete tile.img;
		}

		tile.img = $doc.createElement("img");
		tile.img.style.position = "absolute";
		tile.img.style.top = "-1000px";
		tile.img.style.left = "-1000px";
		tile.img.id = eventSource + "_Tile_" + url;

		tile.img.onload = function() {
			tile.img.style.top = "0px";
			tile.img.style.left = "0px";
			@org.evdevia.sketch.gwt.entities.base.JsAbstrShape::raiseEvent(Lorg/evdevia/sketch/gwt/entities/base/JsAbstrShape;Lorg/evdevia/sketch/gwt/entities/events/ShapeEvent;)(eventSource,@org.evdevia.sketch.gwt.entities.events.ShapeEvent::newInstance(Ljava/lang/String;)("load"));
		};

		tile.img.onerror = function() {
			if (this.parentNode)
				this.parentNode.removeChild(this);
			tile.img = null;
			tile.failedToLoad = true;
			@org.evdevia.sketch.gwt.entities.base.JsAbstrShape::raiseEvent(Lorg/evdevia/sketch/gwt/entities/base/JsAbstrShape;Lorg/evdevia/sketch/gwt/entities/events/ShapeEvent;)(eventSource,@org.evdevia.sketch.gwt.entities.events.ShapeEvent::newInstance(Ljava/lang/String;)("error"));
		};

		tile.img.setAttribute("src", url);
		$doc.body.appendChild(tile.img);
	}-*/;

	/**
	 * Returns null after a load error, because the error handler clears img.
	 */
	public final native ImageElement getImage() /*-{
		return this.img;
	}-*/;

	public final native boolean isImageComplete() /*-{
		return !!this.img && this.img.complete;
	}-*/;

	/**
	 * Becomes true in the error handler installed by newInstance or setUrl.
	 */
	public final native boolean isFailedToLoad() /*-{
		return !!this.failedToLoad;
	}-*/;

	/**
	 * Returns the tile bounds exactly as passed to newInstance; setUrl does not change them.
	 */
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

}
