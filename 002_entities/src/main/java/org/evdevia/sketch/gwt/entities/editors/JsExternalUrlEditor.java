package org.evdevia.sketch.gwt.entities.editors;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsonUtils;

public class JsExternalUrlEditor extends JavaScriptObject {
	protected JsExternalUrlEditor() {
	}

	public static JsArray<JsExternalUrlEditor> parseJsonList(String json) {
		return JsonUtils.safeEval(json);
	}
	
	/**
	 * Returns the index of the editor whose URL prefix is the longest prefix of url, or -1 if none
	 * matches. On equal length the earlier editor wins, since the comparison is strict.
	 */
	public static int findMatching(JsArray<JsExternalUrlEditor> editors, String url) {
		JsExternalUrlEditor ret = null;
		int retIdx = -1;
		for (int i = 0; i < editors.length(); ++i) {
			final JsExternalUrlEditor e = editors.get(i);
			if (url.startsWith(e.getUrlPrefix()))
				if (ret == null || e.getUrlPrefix().length() > ret.getUrlPrefix().length()) {
					ret = e;
					retIdx = i;
				}
		}
		return retIdx;
	}
	
	public final native String getUrlPrefix() /*-{return this.urlPrefix;}-*/;
	
	public final native String getEditorUrl() /*-{return this.editorUrl;}-*/;
	
	public final native String getLabel() /*-{ return this.label;}-*/;
}
