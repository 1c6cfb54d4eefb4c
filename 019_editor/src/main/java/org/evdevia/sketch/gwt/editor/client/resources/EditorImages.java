/*
 * Image bundle GWT generates for the select tool's two icons, the plain one and the a_ one, which
 * SketchEditor passes together to its tool group.
 */
package org.evdevia.sketch.gwt.editor.client.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface EditorImages extends ClientBundle {
	public static EditorImages INSTANCE = GWT.create(EditorImages.class);

	@Source("select_22x22.png")
	ImageResource selectTool();

	@Source("select-active_22x22.png")
	ImageResource a_selectTool();
}
