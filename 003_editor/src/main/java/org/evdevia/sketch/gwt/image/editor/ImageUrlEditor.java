/*
 * Lets the user enter an image URL, previews that image on a canvas and, once it has loaded,
 * stores the URL and its MIME type in a ForeignForm and submits it. Either the form's open event
 * or a change to the text box leads to onImageUrlChange, which checks the URL and starts loading a
 * new image element tagged with a fresh serial. The JavaScript listeners on that image then call
 * handleImgEvent, which drops events from older requests, scales and draws the image, and writes
 * the form. All drawing reads the canvas size that onLoad sets.
 */
package org.evdevia.sketch.gwt.image.editor;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.canvas.dom.client.Context2d.TextAlign;
import com.google.gwt.canvas.dom.client.Context2d.TextBaseline;
import com.google.gwt.canvas.dom.client.TextMetrics;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.ImageElement;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.HashMap;
import java.util.Map;

import org.evdevia.gwt.extras.iframe.ForeignForm;
import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.image.editor.i18n.ImgUrlEditorMessages;

public class ImageUrlEditor extends Composite implements EntryPoint, OpenHandler<ForeignForm>,
		ValueChangeHandler<String> {
	private static final JsLog log = LogEngine.getLog("ImageUrlEditor");

	/**
	 * Maps a lower-cased file extension to the MIME type sent with the form; a URL whose extension
	 * is not listed here counts as invalid.
	 */
	private static final Map<String, String> EXTENSIONS = new HashMap<String, String>();
	static {
		EXTENSIONS.put("png", "image/png");
		EXTENSIONS.put("gif", "image/gif");
		EXTENSIONS.put("jpg", "image/jpeg");
		EXTENSIONS.put("jpeg", "image/jpeg");
		EXTENSIONS.put("tif", "image/tiff");
		EXTENSIONS.put("tiff", "image/tiff");
	}

	private final VerticalPanel vpanel = new VerticalPanel();
	private final HorizontalPanel hpanel = new HorizontalPanel();
	private final TextBox urlBox;
	private final Canvas imageCanvas;
	/**
	 * Image of the latest valid URL; it is null after an invalid one, so pending events from
	 * earlier images are ignored.
	 */
	private ImageElement image;
	private String mimeType;
	/**
	 * Incremented for each image request; the listeners capture its value so stale events can be
	 * told from current ones.
	 */
	private int serial;
	private final ForeignForm foreignForm;

	public ImageUrlEditor() {
		hpanel.add(new Label("URL:"));
		urlBox = new TextBox();
		urlBox.setVisibleLength(60);
		urlBox.addValueChangeHandler(this);
		urlBox.setTitle(ImgUrlEditorMessages.INSTANCE.enterUrl());
		hpanel.add(urlBox);
		vpanel.add(hpanel);

		imageCanvas = Canvas.createIfSupported();
		vpanel.add(imageCanvas);

		foreignForm = new ForeignForm("urlEditorForm");
		foreignForm.addOpenHandler(this);

		initWidget(vpanel);
	}

	@Override
	public void onModuleLoad() {
		log.info("ImageUrlEditor starting...");
		LogEngine.loadJSONConfigFromURL("tinylog.json");

		RootLayoutPanel.get().add(this);

		log.info("ImageUrlEditor successfully loaded.");
	}

	@Override
	protected void onLoad() {
		// Matches the URL row's width at 16:9; for example, 640 wide gives 640 * 9 / 16 = 360
		// high, with integer division dropping any fraction.
		imageCanvas.setCoordinateSpaceWidth(hpanel.getOffsetWidth());
		imageCanvas.setCoordinateSpaceHeight(hpanel.getOffsetWidth() * 9 / 16);
	}

	@Override
	public void onOpen(OpenEvent<ForeignForm> event) {
		// An empty stored resourceUrl falls back to urlHint.
		String url = foreignForm.getValue("resourceUrl");
		if (url.isEmpty())
			url = foreignForm.getValue("urlHint");
		urlBox.setText(url);
		onImageUrlChange();
	}

	private void paintBackground(Context2d ctx) {
		// Draws 10-pixel squares whose shade flips along both axes, because the row counter j
		// starts at the column index i.
		int i = 0;
		for (double x = 0; x < imageCanvas.getCoordinateSpaceWidth(); x += 10, ++i) {
			int j = i;
			for (double y = 0; y < imageCanvas.getCoordinateSpaceWidth(); y += 10, ++j) {
				ctx.setFillStyle(((j & 1) == 0) ? "#777777" : "#AAAAAA");
				ctx.fillRect(x, y, 10, 10);
			}
		}

	}

	/**
	 * Centres the text vertically on y over a half-transparent white box 20 pixels high with 3
	 * pixels of padding. LEFT starts the text at x in normal weight; any other alignment is drawn
	 * bold, with the box ending 3 pixels past x.
	 */
	private void printCvsMsg(Context2d ctx, String msg, TextAlign align, double x, double y) {
		ctx.setTextAlign(align);
		ctx.setTextBaseline(TextBaseline.MIDDLE);
		if (align == TextAlign.LEFT)
			ctx.setFont("12px arial,sans-serif");
		else
			ctx.setFont("bold 12px arial,sans-serif");
		TextMetrics m = ctx.measureText(msg);
		ctx.setFillStyle("rgba(255,255,255,0.5)");
		if (align == TextAlign.LEFT)
			ctx.fillRect(x - 3, y - 10, m.getWidth() + 6, 20);
		else
			ctx.fillRect(x - 3 - m.getWidth(), y - 10, m.getWidth() + 6, 20);
		ctx.setFillStyle("#000000");
		ctx.fillText(msg, x, y);
	}

	private void printCvsData(Context2d ctx, double w, double h) {
		// Each row has a label ending just left of centre and its value starting just right of it.
		printCvsMsg(ctx, ImgUrlEditorMessages.INSTANCE.dimensions(), TextAlign.RIGHT, 0.5 * w - 3, h + 15);
		printCvsMsg(ctx, image.getWidth() + "\u00D7" + image.getHeight(), TextAlign.LEFT, 0.5 * w + 3, h + 15);
		printCvsMsg(ctx, "MIME-Type", TextAlign.RIGHT, 0.5 * w - 3, h + 35);
		printCvsMsg(ctx, mimeType, TextAlign.LEFT, 0.5 * w + 3, h + 35);
	}

	protected void handleImgEvent(String type, String url, int requestSerial) {
		if (image == null)
			return;
		if (log.isDebugEnabled())
			log.debug("Retrieved event [" + type + "] from  image URL [" + url + "] with serial [" + requestSerial
					+ "].");
		// Typing a second URL raises serial to 2, so a late event still carrying 1 is logged and
		// dropped.
		if (serial != requestSerial) {
			log.warn("Retrieved event from outdated image URL [" + url + "] with serial [" + requestSerial
					+ "], current serial is [" + serial + "].");
			return;
		}
		double cw = imageCanvas.getCoordinateSpaceWidth();
		double ch = imageCanvas.getCoordinateSpaceHeight();
		double aspectRatio = cw / ch;
		Context2d ctx = imageCanvas.getContext2d();
		ctx.save();
		try {
			ctx.clearRect(0, 0, cw, ch);
			paintBackground(ctx);
			if ("load".equals(type) && image.getPropertyBoolean("complete")) {
				if (log.isDebugEnabled())
					log.debug("Image URL [" + url + "] completely loaded, width,height=[" + image.getWidth() + ","
							+ image.getHeight() + "].");
				// The image is shrunk only when its limiting side exceeds the canvas and is never
				// enlarged. For example, a 640x360 canvas (ratio 1.78) and a 1000x500 image (ratio
				// 2) give w = 640 and h = 320, placed at dx = 0, dy = 20.
				double w, h, imgRatio = (double) image.getWidth() / image.getHeight();
				if (aspectRatio > imgRatio) {
					if (image.getHeight() > ch) {
						w = ch * imgRatio;
						h = ch;
					} else {
						w = image.getWidth();
						h = image.getHeight();
					}
				} else {
					if (image.getWidth() > cw) {
						w = cw;
						h = imageCanvas.getCoordinateSpaceWidth() / imgRatio;
					} else {
						w = image.getWidth();
						h = image.getHeight();
					}
				}
				double dx = 0.5 * (cw - w);
				double dy = 0.5 * (ch - h);
				if (log.isDebugEnabled())
					log.debug("aspecRatio,imgRatio,dx,dy,w,h=[" + aspectRatio + "," + imgRatio + "," + dx + "," + dy
							+ "," + w + "," + h + "].");
				ctx.drawImage(image, dx, dy, w, h);
				printCvsData(ctx, cw, ch - 50);
				String oldUrl = foreignForm.getValue("resourceUrl");
				// Submits only when the loaded URL differs from the stored one, so reopening with
				// an unchanged URL does not submit again.
				if (!urlBox.getValue().equals(oldUrl)) {
					foreignForm.setValue("resourceUrl", urlBox.getValue());
					foreignForm.setValue("mimeType", mimeType);
					foreignForm.submit();
				}
			} else {
				if (log.isDebugEnabled())
					log.debug("Image URL [" + url + "] not completely loaded, w,h=[" + cw + "," + ch + "].");
				printCvsMsg(ctx, ImgUrlEditorMessages.INSTANCE.failedToLoad(url), TextAlign.LEFT, 10, 0.5 * ch);
			}
		} finally {
			ctx.restore();
		}
	}

	/**
	 * Registers capturing load, abort and error listeners, each passing on the event type with the
	 * url and serial fixed at call time.
	 */
	private final static native void attachImageHandlers(ImageElement image, ImageUrlEditor editor, String url,
			int requestSerial)/*-{
		if (image) {
			image.addEventListener("load", function(event) {
				editor.@org.evdevia.sketch.gwt.image.editor.ImageUrlEditor::handleImgEvent(Ljava/lang/String;Ljava/lang/String;I)(event.type, url, requestSerial);
			}, true);
			image.addEventListener("abort", function(event) {
				editor.@org.evdevia.sketch.gwt.image.editor.ImageUrlEditor::handleImgEvent(Ljava/lang/String;Ljava/lang/String;I)(event.type, url, requestSerial);
			}, true);
			image.addEventListener("error", function(event) {
				editor.@org.evdevia.sketch.gwt.image.editor.ImageUrlEditor::handleImgEvent(Ljava/lang/String;Ljava/lang/String;I)(event.type, url, requestSerial);
			}, true);
		}
	}-*/;

	protected void onImageUrlChange() {
		double cw = imageCanvas.getCoordinateSpaceWidth();
		double ch = imageCanvas.getCoordinateSpaceHeight();

		String url = urlBox.getValue();
		// Only http or https URLs get a type, taken from the lower-cased text after the last dot;
		// for example, photo.JPG yields image/jpeg, while an unknown suffix leaves mimeType null.
		int pos = url.lastIndexOf('.');
		mimeType = null;
		if ((url.startsWith("http://") || url.startsWith("https://")) && pos >= 0)
			mimeType = EXTENSIONS.get(url.substring(pos + 1).toLowerCase());
		urlBox.setStyleDependentName("invalid", mimeType == null);
		if (log.isDebugEnabled())
			log.debug("Image URL changed to [" + url + "] w,h=[" + cw + "," + ch + "].");
		Context2d ctx = imageCanvas.getContext2d();
		ctx.save();
		try {
			ctx.clearRect(0, 0, cw, ch);
			paintBackground(ctx);
			if (mimeType == null) {
				image = null;
				printCvsMsg(ctx, ImgUrlEditorMessages.INSTANCE.invalidUrl(url), TextAlign.LEFT, 10, 0.5 * ch);
			} else {
				image = Document.get().createImageElement();
				// The serial is raised before setSrc starts the request, so the listeners hold the
				// value that handleImgEvent compares against.
				attachImageHandlers(image, this, url, ++serial);
				image.setSrc(urlBox.getValue());
				image.setAlt(urlBox.getValue());
				ctx.drawImage(image, 0, 0, cw, ch);
				printCvsMsg(ctx, ImgUrlEditorMessages.INSTANCE.loadingImg(url), TextAlign.LEFT, 10, 0.5 * ch);
			}
		} finally {
			ctx.restore();
		}
	}

	@Override
	public void onValueChange(ValueChangeEvent<String> event) {
		onImageUrlChange();
	}
}
