package org.evdevia.sketch.gwt.scientific.entities.data;

import com.google.gwt.core.client.JavaScriptObject;

import java.util.Comparator;

import org.evdevia.sketch.gwt.richtext.base.JsAbstrTextEntity;

/**
 * The rich text a data service answers for one timestamp (seconds since 1970).
 */
public class JsRemoteRichtext extends JavaScriptObject {
	private static final Comparator<JsRemoteRichtext> TIMESTAMP_COMPARATOR = new Comparator<JsRemoteRichtext>() {
		@Override
		public int compare(JsRemoteRichtext a, JsRemoteRichtext b) {
			return Double.compare(a.getTimestamp(), b.getTimestamp());
		}
	};

	protected JsRemoteRichtext() {
	}

	public static native JsRemoteRichtext getInstance(double t, JsAbstrTextEntity text) /*-{
		return {
			t : t,
			richtext : text
		};
	}-*/;

	public static Comparator<JsRemoteRichtext> getTimestampComparator() {
		return TIMESTAMP_COMPARATOR;
	}

	public final native double getTimestamp() /*-{
		return this.t;
	}-*/;

	public final native JsAbstrTextEntity getText() /*-{
		return this.richtext == null ? null : this.richtext;
	}-*/;
}
