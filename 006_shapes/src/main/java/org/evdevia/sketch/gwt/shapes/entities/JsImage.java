package org.evdevia.sketch.gwt.shapes.entities;

import com.google.gwt.dom.client.ImageElement;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.events.ShapeEvent;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.helpers.ShapeCmdHelper;

/**
 * Natively implemented shape for images.
 * 
 */
public class JsImage extends JsAbstrShape {
	public static final String SHAPE_TYPE = "org.evdevia.sketch.shapes.entities.Image";

	/**
	 * Dummy protected constructor for JSNI.
	 */
	protected JsImage() {
	}

	/**
	 * newInstance installs this as eventPreprocessingHook. A command that changes imageUrl gets a
	 * hook that reloads the image when the command executes. An error event with no command marks
	 * the image as failed.
	 */
	private static final boolean filterNativeEvents(final JsImage image,
			ShapeEvent e) {
		if (e.getCommand() != null
				&& ShapeCmdHelper.isStringChange(e.getCommand(), "imageUrl")) {
			e.setExecuteHook(new Runnable() {
				public void run() {
					setupImage(image);
				}
			});
		}
		if (e.getCommand() == null && "error".equals(e.getType())) {
			image.markFailed();
		}
		// Returns false for every event.
		return false;
	}

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param id
	 * @param p1
	 * @param p2
	 * @param imageUrl
	 * @param mimeType
	 * @param alpha
	 * @param keepAspectRatio
	 * @return
	 */
	public final static native JsImage newInstance(String id, JsPoint p1,
			JsPoint p2, String imageUrl, String mimeType, double alpha,
			boolean keepAspectRatio) /*-{
		var ret = {
			shapeType : "org.evdevia.sketch.shapes.entities.Image",
			id : id,
			p1 : p1,
			p2 : p2,
			mimeType : mimeType,
			imageUrl : imageUrl,
			a : alpha,
			keepAspect : keepAspectRatio
		};
		$entry(@org.evdevia.sketch.gwt.shapes.entities.JsImage::setupImage(Lorg/evdevia/sketch/gwt/shapes/entities/JsImage;)(ret));
		ret.eventPreprocessingHook = $entry(@org.evdevia.sketch.gwt.shapes.entities.JsImage::filterNativeEvents(*));
		return ret;
	}-*/;

	/**
	 * Chooses the implementation from mimeType. Any other type loads a plain img element and first
	 * removes a previous one. The element stays off-screen at -1000px until load moves it to 0.
	 * Load and error are raised as shape events. A new URL loads afresh, also where the old one
	 * failed.
	 */
	protected final static native void setupImage(JsImage image) /*-{
		delete image.failedToLoad;
		delete image.impl;
		if(image.mimeType == "vector/native+json")
			image.impl = @org.evdevia.sketch.gwt.shapes.entities.JsNativeVectorImage::newInstance(Ljava/lang/String;Lorg/evdevia/sketch/gwt/entities/base/JsAbstrShape;)(image.imageUrl, image);
		else if(image.mimeType == "tiles/quad-tree")
			image.impl = @org.evdevia.sketch.gwt.shapes.entities.JsTiledImage::newInstance(Ljava/lang/String;Lorg/evdevia/sketch/gwt/entities/base/JsAbstrShape;)(image.imageUrl, image);
		else {
			if(image.img) {
				image.img.parentNode.removeChild(image.img);
				delete image.img;
			}

			image.img = document.createElement("img");
			image.img.style.position="absolute";
			image.img.style.top = "-1000px";
			image.img.style.left = "-1000px";
			image.img.id = image.id + "_Image_" + image.imageUrl;

			image.img.onload = function() {
				image.img.style.top = "0px";
				image.img.style.left = "0px";
				@org.evdevia.sketch.gwt.entities.base.JsAbstrShape::raiseEvent(Lorg/evdevia/sketch/gwt/entities/base/JsAbstrShape;Lorg/evdevia/sketch/gwt/entities/events/ShapeEvent;)(image,@org.evdevia.sketch.gwt.entities.events.ShapeEvent::newInstance(Ljava/lang/String;)("load"));
			};

			image.img.onerror = function() {
				image.@org.evdevia.sketch.gwt.shapes.entities.JsImage::markFailed()();
				@org.evdevia.sketch.gwt.entities.base.JsAbstrShape::raiseEvent(Lorg/evdevia/sketch/gwt/entities/base/JsAbstrShape;Lorg/evdevia/sketch/gwt/entities/events/ShapeEvent;)(image,@org.evdevia.sketch.gwt.entities.events.ShapeEvent::newInstance(Ljava/lang/String;)("error"));
			};

			image.img.setAttribute("src", image.imageUrl);
			document.body.appendChild(image.img);
		}
	}-*/;

	/**
	 * The body runs only once. Afterwards img and impl are null, so getImage, getVectorImage and
	 * getTiledImage return null.
	 */
	protected final native void markFailed() /*-{
		if(!this.failedToLoad) {
			this.failedToLoad = true;
			if(this.img)
				this.img.parentNode.removeChild(this.img);
			this.img = null;
			this.impl = null;
		}
	}-*/;

	public final native JsPoint getP1() /*-{
		return this.p1;
	}-*/;

	public final native JsPoint getP2() /*-{
		return this.p2;
	}-*/;

	public final native String getMimeType() /*-{
		return this.mimeType;
	}-*/;

	public final native ImageElement getImage() /*-{
		return this.img;
	}-*/;

	/**
	 * A vector impl gets drawToContext only after its JSON has loaded. Until then, and for any
	 * impl without that member, this returns null.
	 */
	public final native JsNativeVectorImage getVectorImage() /*-{
		if(!this.impl || !this.impl.drawToContext) {
			return null;
		}
		return this.impl;
	}-*/;

	/**
	 * Returns null unless impl is a tiled image whose bounding box has loaded.
	 */
	public final native JsTiledImage getTiledImage() /*-{
		if(!this.impl || !this.impl.loaded) {
			return null;
		}
		return this.impl;
	}-*/;

	/**
	 * A vector or tiled image is complete once its JSON has loaded. Otherwise returns false
	 * whenever there is no img element, for example after a failure, and for an img that finished
	 * without an image.
	 */
	public final native boolean isImageComplete() /*-{
		if (this.impl)
			return !!this.impl.loaded || !!this.impl.drawToContext;
		return !!this.img && this.img.complete && this.img.naturalWidth > 0;
	}-*/;

	public final native String getImageUrl() /*-{
		return this.imageUrl;
	}-*/;

	public final native double getAlpha() /*-{
		return this.a;
	}-*/;

	/**
	 * An object without a keepAspect property counts as false.
	 */
	public final native boolean isKeepAspectRatio() /*-{
		if(typeof this.keepAspect !== "undefined") {
			return this.keepAspect;
		}
		return false;
	}-*/;

	public final native boolean isFailedToLoad() /*-{
		return !!this.failedToLoad;
	}-*/;

}
