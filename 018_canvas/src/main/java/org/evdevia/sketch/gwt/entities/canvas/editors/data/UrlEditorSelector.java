package org.evdevia.sketch.gwt.entities.canvas.editors.data;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.VerticalPanel;

import org.evdevia.gwt.extras.iframe.ForeignForm;
import org.evdevia.sketch.gwt.entities.editors.JsExternalUrlEditor;

/**
 * Lets the user pick a URL with one of the external URL editors registered for a role, shown in a
 * frame. The editor page's form "urlEditorForm" carries the values: subclasses fill it when it
 * opens and read it when it is submitted.
 */
public abstract class UrlEditorSelector extends Composite {
	protected ForeignForm urlEditorForm;

	protected JsArray<JsExternalUrlEditor> urlEditorArray;

	private final ListBox urlEditors = new ListBox();

	private final Frame urlEditorFrame = new Frame();

	/**
	 * A null role lists no editors; null sizes keep the frame's default size.
	 */
	public UrlEditorSelector(String role, String iframeWidth, String iframeHeight) {
		final VerticalPanel panel = new VerticalPanel();
		panel.add(urlEditors);
		panel.add(urlEditorFrame);
		urlEditorFrame.setWidth(iframeWidth == null ? "98%" : iframeWidth);
		if (iframeHeight != null)
			urlEditorFrame.setHeight(iframeHeight);
		initWidget(panel);
		urlEditors.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				selectUrlEditor(urlEditors.getSelectedIndex());
			}
		});
		urlEditorFrame.addDomHandler(new LoadHandler() {
			@Override
			public void onLoad(LoadEvent event) {
				urlEditorForm = new ForeignForm(urlEditorFrame, "urlEditorForm");
				listenToSubmit(urlEditorFrame.getElement(), newFormSubmitHandler());
				openUrlEditor();
			}
		}, LoadEvent.getType());
		if (role != null)
			requestUrlEditors(role);
	}

	/**
	 * The editor page submits its form when the user has picked a URL; the submit never leaves the
	 * page.
	 */
	private static native void listenToSubmit(Element frame, FormPanel.SubmitHandler handler) /*-{
		var form = frame.contentWindow.document.forms["urlEditorForm"];
		if (form)
			form.addEventListener("submit", $entry(function(e) {
				e.preventDefault();
				handler.@com.google.gwt.user.client.ui.FormPanel.SubmitHandler::onSubmit(*)(@com.google.gwt.user.client.ui.FormPanel.SubmitEvent::new()());
			}), false);
	}-*/;

	private void requestUrlEditors(String role) {
		final String url = "/sketch-url-editors/" + URL.encodePathSegment(role) + "?locale=" + getLocale();
		try {
			new RequestBuilder(RequestBuilder.GET, url).sendRequest(null, new RequestCallback() {
				@Override
				public void onResponseReceived(Request request, Response response) {
					if (response.getStatusCode() != 200)
						return;
					urlEditorArray = JsExternalUrlEditor.parseJsonList(response.getText());
					urlEditors.clear();
					for (int i = 0; i < urlEditorArray.length(); ++i)
						urlEditors.addItem(urlEditorArray.get(i).getLabel(), urlEditorArray.get(i).getUrlPrefix());
					selectPreferredUrlEditor();
				}

				@Override
				public void onError(Request request, Throwable exception) {
					// no editors to choose from
				}
			});
		} catch (RequestException e) {
			// no editors to choose from
		}
	}

	private static String getLocale() {
		return LocaleInfo.getCurrentLocale().getLocaleName().replace('_', '-');
	}

	/**
	 * Handles the submit of the editor page's form.
	 */
	protected abstract FormPanel.SubmitHandler newFormSubmitHandler();

	/**
	 * Fills the editor page's form and opens it; called whenever an editor page has loaded.
	 */
	protected abstract void openUrlEditor();

	/**
	 * The index of the editor to show, or -1 for none.
	 */
	protected abstract int getPreferredUrlEditor();

	public void selectPreferredUrlEditor() {
		final int i = getPreferredUrlEditor();
		if (i >= 0) {
			urlEditors.setSelectedIndex(i);
			selectUrlEditor(i);
		}
	}

	/**
	 * Loads the editor page, or opens the form again when the page is already shown.
	 */
	private void selectUrlEditor(int i) {
		if (i < 0 || urlEditorArray == null)
			return;
		final String editorUrl = urlEditorArray.get(i).getEditorUrl()
				+ (urlEditorArray.get(i).getEditorUrl().contains("?") ? "&" : "?") + "locale=" + getLocale();
		if (editorUrl.equals(urlEditorFrame.getUrl())) {
			openUrlEditor();
		} else {
			urlEditorForm = null;
			urlEditorFrame.setUrl(editorUrl);
		}
	}

	/**
	 * Unloads the editor page, e.g. when the editor closes.
	 */
	public void clearIFrame() {
		urlEditorForm = null;
		urlEditorFrame.setUrl("about:blank");
	}
}
