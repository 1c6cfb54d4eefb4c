/*
 * Tracks the URL, label and result type chosen for a resource through an external URL editor form
 * provided by the inherited selector. setSelectedValues seeds the current values and a hint.
 * openUrlEditor copies them into the form, and the form's submit handler reads the edited values
 * back and fires a ValueChangeEvent carrying the URL. getPreferredUrlEditor picks which available
 * editor to use, matching first on the selected URL and then on the hint.
 */
package org.evdevia.sketch.gwt.scientific.canvas.editors.parts;

import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.FormPanel;

import org.evdevia.sketch.gwt.entities.canvas.editors.data.UrlEditorSelector;
import org.evdevia.sketch.gwt.entities.editors.JsExternalUrlEditor;

public class UrlEditorPanel extends UrlEditorSelector implements HasValueChangeHandlers<String> {
	private String selectedUrl;
	private String selectedLabel;
	private String selectedResultType;
	private String urlHint;

	public UrlEditorPanel() {
		// Passes null for the role and for both initial iframe sizes.
		this(null, null, null);
	}

	public UrlEditorPanel(String role, String initialIframeWidth, String initialIFrameHeight) {
		super(role, initialIframeWidth, initialIFrameHeight);
	}

	@Override
	protected FormPanel.SubmitHandler newFormSubmitHandler() {
		return new FormPanel.SubmitHandler() {
			@Override
			public void onSubmit(FormPanel.SubmitEvent event) {
				// Overwrites the stored values with what the user submitted. resultType is read
				// only when the form has that field, and is otherwise reset to null so an older
				// value does not remain.
				selectedUrl = urlEditorForm.getValue("resourceUrl");
				selectedLabel = urlEditorForm.getValue("label");
				if (urlEditorForm.hasField("resultType"))
					selectedResultType = urlEditorForm.getValue("resultType");
				else
					selectedResultType = null;
				ValueChangeEvent.fire(UrlEditorPanel.this, selectedUrl);
			}
		};
	}

	@Override
	protected void openUrlEditor() {
		if (urlEditorForm == null)
			return;

		// Stays closed when there is nothing to start from, that is when neither a hint nor a
		// label is known.
		if (urlHint == null && selectedLabel == null)
			return;

		// The explicit hint takes priority, and the current URL stands in for it when no hint is
		// set.
		String hint = urlHint;
		if (hint == null)
			hint = selectedUrl;

		urlEditorForm.setValue("urlHint", hint);
		// The form gets empty strings rather than null for a missing URL or label.
		urlEditorForm.setValue("resourceUrl", selectedUrl == null ? "" : selectedUrl);
		urlEditorForm.setValue("label", selectedLabel == null ? "" : selectedLabel);
		urlEditorForm.open();
	}

	@Override
	protected int getPreferredUrlEditor() {
		// Returns -1 when there is no editor list or the list is empty. Otherwise it uses the
		// editor matching the selected URL, or the hint when no URL is set, and falls back to
		// index 0 when nothing matches.
		int matchIdx = -1;
		if (urlEditorArray != null) {
			if (selectedUrl != null)
				matchIdx = JsExternalUrlEditor.findMatching(urlEditorArray, selectedUrl);
			else if (urlHint != null)
				matchIdx = JsExternalUrlEditor.findMatching(urlEditorArray, urlHint);
			if (matchIdx < 0 && urlEditorArray.length() > 0)
				matchIdx = 0;
		}
		return matchIdx;
	}

	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<String> handler) {
		return addHandler(handler, ValueChangeEvent.getType());
	}

	/**
	 * Clears the result type, because it belongs to the previous selection, and then has the
	 * inherited selector reselect its editor for the new values.
	 */
	public void setSelectedValues(String url, String label, String urlHint) {
		this.selectedUrl = url;
		this.selectedLabel = label;
		this.urlHint = urlHint;
		this.selectedResultType = null;
		selectPreferredUrlEditor();
	}

	public String getSelectedUrl() {
		return selectedUrl;
	}

	public String getSelectedLabel() {
		return selectedLabel;
	}

	public String getSelectedResultType() {
		return selectedResultType;
	}

	public void setSelectedResultType(String selectedResultType) {
		this.selectedResultType = selectedResultType;
	}

	public String getUrlHint() {
		return urlHint;
	}
}
