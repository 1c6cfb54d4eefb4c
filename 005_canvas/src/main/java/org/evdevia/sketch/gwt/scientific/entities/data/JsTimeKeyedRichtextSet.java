package org.evdevia.sketch.gwt.scientific.entities.data;

import com.google.gwt.core.client.JsArray;

/**
 * The rich texts a data service answers for a data URL cell, ascending by timestamp.
 */
public class JsTimeKeyedRichtextSet extends JsArray<JsRemoteRichtext> {
	protected JsTimeKeyedRichtextSet() {
	}
}
