/*
 * Undoable command that inserts a color into a color palette at a fixed index. The palette array
 * is swapped for the result of cloneInsert, and undo is a delete of that same color at that index.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.helpers.JsArrayHelper;
import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.entities.palette.JsColorPalette;

public class AddColorCmd extends ColorCmd {
	private final JsColorPalette container;
	private final  int position;
	private final  JsColor color;
	
	
	/**
	 * Appends: the index is the palette's size at construction, e.g. 3 for three colors, so the
	 * color lands last if the palette has not changed by perform.
	 */
	public AddColorCmd(JsColorPalette container, JsColor color) {
		this.container = container;
		this.color = color;
		this.position = container.getSize();
	}

	public AddColorCmd(JsColorPalette container, JsColor color, int position) {
		this.container = container;
		this.color = color;
		this.position = position;
	}

	@Override
	public void perform() {
		JsArray<JsColor> old = container.getPalette();
		JsArray<JsColor> n = JsArrayHelper.cloneInsert(old, position, color);
		container.setPalette(n);
	}

	/**
	 * The undo reuses the stored index, so it is valid only while the color still sits there.
	 */
	@Override
	public ColorCmd getUndoCmd() {
		return new DeleteColorCmd(container, position, color);
	}

	@Override
	public void accept(IColorCmdVisitor visitor) {
		visitor.visit(this);
	}

}
