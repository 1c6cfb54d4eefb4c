/*
 * Holds one external URL editor's settings as bean properties: the URL prefix it handles, the
 * editor's own URL, and a label per locale.
 */
package org.evdevia.sketch.entities.service.impl;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.evdevia.sketch.entities.service.IExternalUrlEditor;

public class ExternalUrlEditorImpl implements IExternalUrlEditor {

	private String urlPrefix;
	private String editorUrl;
	private Map<Locale, String> labels;
	
	public Map<Locale, String> getLabels() {
		return labels;
	}

	public void setLabels(Map<Locale, String> labels) {
		this.labels = labels;
	}

	/**
	 * Creates the map on first use, so labels can be added one at a time without calling setLabels
	 * first.
	 */
	public void addLabel(Locale locale, String label) {
		if (labels == null)
			labels = new HashMap<Locale, String>();
		labels.put(locale, label);
	}

	public void setUrlPrefix(String urlPrefix) {
		this.urlPrefix = urlPrefix;
	}

	public void setEditorUrl(String editorUrl) {
		this.editorUrl = editorUrl;
	}

	@Override
	public String getUrlPrefix() {
		return urlPrefix;
	}

	@Override
	public String getEditorUrl() {
		return editorUrl;
	}

	@Override
	public String getLabel(Locale locale) {
		// Labels must be set or added before this call, or the lookup throws NullPointerException.
		// A missing locale falls back to the Locale.US label, which may be null too.
		String ret = labels.get(locale);
		if (ret != null)
			return ret;
		return labels.get(Locale.US);
	}

}
