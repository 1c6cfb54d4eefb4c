/*
 * Undoable command that inserts a fill style into a fill-style palette at a fixed index by
 * installing the array built by cloneInsert. Its undo deletes the same style at that index.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.helpers.JsArrayHelper;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsFillStylePalette;

public class AddFillStyleCmd extends FillStyleCmd {
	private final JsFillStylePalette container;
	private final int position;
	private final JsFillStyle fillStyle;
	

	/**
	 * Appends: the index is the palette size at construction, e.g. 2 for two styles, so the new
	 * style becomes the third entry.
	 */
	public AddFillStyleCmd(JsFillStylePalette container, JsFillStyle fillStyle) {
		this.container = container;
		this.fillStyle = fillStyle;
		this.position = container.getSize();
	}
	
	/**
	 * The position argument comes before the style here, unlike the color command's constructor.
	 */
	public AddFillStyleCmd(JsFillStylePalette container, int position, JsFillStyle fillStyle) {
		this.container = container;
		this.position = position;
		this.fillStyle = fillStyle;
	}

	@Override
	public void perform() {
		JsArray<JsFillStyle> old = container.getPalette();
		JsArray<JsFillStyle> n = JsArrayHelper.cloneInsert(old, position, fillStyle);
		container.setPalette(n);
	}

	/**
	 * Undo relies on the style still sitting at the stored index.
	 */
	@Override
	public FillStyleCmd getUndoCmd() {
		return new DeleteFillStyleCmd(container, position, fillStyle);
	}

	@Override
	public void accept(IFillStyleCmdVisitor visitor) {
		visitor.visit(this);
	}

}
