/*
 * Editor texts that GWT generates from this interface; in loadFailed, {0} takes the URL and {1}
 * the reason.
 */
package org.evdevia.sketch.gwt.editor.client.i18n;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface SketchEditorMessages extends Messages {
	public static final SketchEditorMessages INSTANCE = GWT.create(SketchEditorMessages.class);

	@DefaultMessage("Select")
	String select();

	@DefaultMessage("Unable to load the drawing from URL [{0}]: {1}")
	String loadFailed(String url, String reason);
}
