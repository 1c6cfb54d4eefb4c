/*
 * Property editor for an image shape. A grid holds two point editors, an aspect-ratio checkbox and
 * a list box of image source editors, and an embedded frame below it shows the page of the
 * selected source editor. The constructor fetches the list of source editors as JSON without
 * blocking. initUrlEditors fills the list box, hooks the frame's load event and preselects the
 * editor matching the current image URL. Choosing an editor either points the frame at a new page
 * or, when the frame already shows that page, refills its form directly. fireChanges compares the
 * widgets with the shape and raises a command for each property it checks.
 */
package org.evdevia.sketch.gwt.shapes.canvas.editors.shapes;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.RequiresResize;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.gwt.extras.base.UrlHelper;
import org.evdevia.gwt.extras.iframe.ForeignForm;
import org.evdevia.gwt.extras.layout.ResizeVerticalPanel;
import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.entities.canvas.editors.entities.AbstrShapeEditor;
import org.evdevia.sketch.gwt.entities.canvas.editors.entities.PointPropertyEditor;
import org.evdevia.sketch.gwt.entities.canvas.helpers.ShapeChangeHelper;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.entities.editors.JsExternalUrlEditor;
import org.evdevia.sketch.gwt.shapes.canvas.i18n.ShapeMessages;
import org.evdevia.sketch.gwt.shapes.canvas.i18n.ShapeNameMessages;
import org.evdevia.sketch.gwt.shapes.entities.JsImage;

public class ImageShapeEditor extends AbstrShapeEditor<JsImage> implements RequiresResize {
	private static final JsLog log = LogEngine.getLog("ImageShapeEditor");

	private final ResizeVerticalPanel vpanel;
	private final Frame urlEditorFrame;

	private final Grid grid;
	private final PointPropertyEditor p1;
	private final PointPropertyEditor p2;
	private final CheckBox keepAspect;
	/**
	 * Stays null until a successful response reaches initUrlEditors, which is why reset checks it
	 * before use.
	 */
	private JsArray<JsExternalUrlEditor> urlEditorArray;
	private final ListBox urlEditors;
	/**
	 * Rebuilt on every frame load and set to null when the frame is sent to another page, so a
	 * non-null value always belongs to the page currently shown.
	 */
	private ForeignForm urlEditorForm;

	public ImageShapeEditor(final JsImage rect, final EntitiesShapeEditorVisitor bv) {
		super(rect, bv);

		this.vpanel = new ResizeVerticalPanel();

		this.p1 = bv.newPointEditor(rect.getP1());
		this.p2 = bv.newPointEditor(rect.getP2());
		this.keepAspect = new CheckBox();
		this.keepAspect.setValue(getShape().isKeepAspectRatio());

		this.urlEditors = new ListBox();

		this.grid = new Grid(4, 2);
		this.grid.setText(0, 0, "p1");
		this.grid.setWidget(0, 1, p1);
		this.grid.setText(1, 0, "p2");
		this.grid.setWidget(1, 1, p2);
		this.grid.setText(2, 0, ShapeMessages.INSTANCE.keepAspectRatio());
		this.grid.setWidget(2, 1, keepAspect);
		this.grid.setText(3, 0, ShapeMessages.INSTANCE.imageSource());
		this.grid.setWidget(3, 1, this.urlEditors);

		this.vpanel.add(this.grid);

		this.urlEditorFrame = new Frame();
		this.urlEditorFrame.setWidth("98%");
		this.urlEditorFrame.setHeight("180px");
		this.vpanel.add(urlEditorFrame, 3);

		initWidget(this.vpanel);

		this.urlEditors.addChangeHandler(new ChangeHandler() {

			@Override
			public void onChange(ChangeEvent event) {
				selectEditor(urlEditors.getSelectedIndex());
			}
		});

		// The locale name is sent with a dash, e.g. "en_US" becomes "en-US". The request is
		// asynchronous, so the list box stays empty until the callback runs.
		final String url = "/sketch-url-editors/org.evdevia.sketch::ImageUrl?locale=" + LocaleInfo.getCurrentLocale().getLocaleName().replace('_','-');
		RequestBuilder builder = new RequestBuilder(RequestBuilder.GET, url);
		try {
			builder.sendRequest(null, new RequestCallback() {
				@Override
				public void onResponseReceived(final Request request, final Response response) {
					// Only status 200 is parsed. Other codes, transport errors and JSON failures
					// are logged and leave the list empty, so no form ever loads and fireChanges
					// never touches the image URL or MIME type.
					if (response.getStatusCode() == 200) {
						try {
							JsArray<JsExternalUrlEditor> editors = JsExternalUrlEditor.parseJsonList(response.getText());
							initUrlEditors(editors);
						} catch (Throwable e) {
							log.error("Error parsing JSON list of image URL editors from URL [" + url + "]", e);
						}
					} else {
						log.error("Request image URL editors from URL [" + url + "] returned error code [" + response.getStatusCode() + "]");
					}
				}

				@Override
				public void onError(final Request request, final Throwable exception) {
					log.error("Error fetching image URL editors from URL [" + url + "]", exception);
				}
			});
		} catch (RequestException e) {
			log.error("Error issuing request for image URL editors from URL [" + url + "]", e);
		}
	}

	protected void initUrlEditors(JsArray<JsExternalUrlEditor> editors) {
		this.urlEditorArray = editors;
		this.urlEditors.clear();
		// The match is an index into the JSON array. The same index is valid for the list box
		// because items are added below in array order.
		int matchIdx = JsExternalUrlEditor.findMatching(this.urlEditorArray, getShape().getImageUrl());
		for (int i = 0; i < editors.length(); ++i) {
			final JsExternalUrlEditor e = editors.get(i);
			// The item value is the editor's URL prefix, which is later handed to the frame's form
			// as "urlHint".
			this.urlEditors.addItem(e.getLabel(), e.getUrlPrefix());
		}
		// Fires after every navigation of the frame, binding a new form to the loaded page and
		// seeding it with the selected prefix, the shape's image URL and its MIME type before
		// opening it.
		this.urlEditorFrame.addDomHandler(new LoadHandler() {

			@Override
			public void onLoad(LoadEvent event) {
				urlEditorForm = new ForeignForm(urlEditorFrame, "urlEditorForm");
				final String pfx = urlEditors.getValue(urlEditors.getSelectedIndex());
				if (pfx != null)
					urlEditorForm.setValue("urlHint", pfx);
				urlEditorForm.setValue("resourceUrl", getShape().getImageUrl());
				urlEditorForm.setValue("mimeType", getShape().getMimeType());
				urlEditorForm.open();
			}
		}, LoadEvent.getType());
		// Falls back to the first editor when nothing matches. For example, with 3 editors and a
		// match of -1 the index becomes 0. With an empty list the index stays -1 and nothing is
		// selected.
		if (matchIdx < 0 && urlEditorArray.length() > 0) {
			log.warn("No URL editor found for URL [" + getShape().getImageUrl() + "], selecting first editor instead.");
			matchIdx = 0;
		}
		if (matchIdx >= 0) {
			this.urlEditors.setSelectedIndex(matchIdx);
			selectEditor(matchIdx);
		}
	}

	protected void selectEditor(int i) {
		// The list box reports -1 when nothing is selected. Returning early avoids indexing
		// urlEditorArray, which is null before initUrlEditors runs.
		if (i < 0)
			return;
		final String editorUrl = UrlHelper.appendQueryParameter(urlEditorArray.get(i).getEditorUrl(), "locale", LocaleInfo.getCurrentLocale().getLocaleName().replace('_', '-'));
		// When the frame already shows this page, no new load event will fire, so the existing
		// form is refilled here. Otherwise the old form is dropped and the load handler builds a
		// new one.
		if (this.urlEditorFrame.getUrl().equals(editorUrl)) {
			if (urlEditorForm != null) {
				final String pfx = urlEditors.getValue(i);
				if (pfx != null)
					urlEditorForm.setValue("urlHint", pfx);
				urlEditorForm.setValue("resourceUrl", getShape().getImageUrl());
				urlEditorForm.setValue("mimeType", getShape().getMimeType());
				urlEditorForm.open();
			}
		} else {
			this.urlEditorForm = null;
			this.urlEditorFrame.setUrl(editorUrl);
		}
	}

	@Override
	public String getShapeName() {
		return ShapeNameMessages.INSTANCE.image();
	}

	@Override
	public void reset() {
		this.p1.setValue(getShape().getP1());
		this.p2.setValue(getShape().getP2());
		this.keepAspect.setValue(getShape().isKeepAspectRatio());
		// Nothing can be reselected before the editor list has arrived. Unlike initUrlEditors,
		// there is no fallback to the first editor when nothing matches, so the current selection
		// stays.
		if (urlEditorArray != null) {
			final int matchIdx = JsExternalUrlEditor.findMatching(urlEditorArray, getShape().getImageUrl());
			if (matchIdx >= 0) {
				this.urlEditors.setSelectedIndex(matchIdx);
				selectEditor(matchIdx);
			}
		}
	}

	@Override
	public void fireChanges() {
		List<ShapeCmd> cmds = new ArrayList<ShapeCmd>();
		ShapeChangeHelper.changeIfMoved(cmds, getShape(), "p1", p1.getValue());
		ShapeChangeHelper.changeIfMoved(cmds, getShape(), "p2", p2.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "keepAspect", keepAspect.getValue().booleanValue());
		// Until the frame has loaded a form, the image URL and MIME type are left out of the
		// change set.
		if (urlEditorForm != null) {
			String imageUrl = urlEditorForm.getValue("resourceUrl");
			String mimeType = urlEditorForm.getValue("mimeType");
			ShapeChangeHelper.changeIfModified(cmds, getShape(), "mimeType", mimeType);
			ShapeChangeHelper.changeIfModified(cmds, getShape(), "imageUrl", imageUrl);
		}
		ShapeChangeHelper.raiseChanges(cmds, getShape());
	}

	@Override
	public void onResize() {
		this.vpanel.onResize();
	}
}
