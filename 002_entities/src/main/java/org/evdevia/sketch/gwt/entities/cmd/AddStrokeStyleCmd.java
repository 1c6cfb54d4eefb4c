/*
 * Undoable command that inserts a stroke style into a stroke-style palette at a caller-given
 * index, installing the array built by cloneInsert. Undo deletes that style at that index.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.helpers.JsArrayHelper;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStylePalette;

public class AddStrokeStyleCmd extends StrokeStyleCmd {
	private final JsStrokeStylePalette container;
	private final int position;
	private final JsStrokeStyle strokeStyle;

	/**
	 * There is no appending constructor here, so to add at the end a caller passes the palette
	 * size, e.g. 4 for four styles.
	 */
	public AddStrokeStyleCmd(JsStrokeStylePalette container, int position,
					JsStrokeStyle strokeStyle) {
		this.container = container;
		this.position = position;
		this.strokeStyle = strokeStyle;
	}

	@Override
	public void perform() {
		JsArray<JsStrokeStyle> old = container.getPalette();
		JsArray<JsStrokeStyle> n = JsArrayHelper.cloneInsert(old, position, strokeStyle);
		container.setPalette(n);

	}

	/**
	 * The undo uses the same index, so it holds only while nothing has shifted the style.
	 */
	@Override
	public StrokeStyleCmd getUndoCmd() {
		return new DeleteStrokeStyleCmd(container, position, strokeStyle);
	}

	@Override
	public void accept(IStrokeStyleCmdVisitor visitor) {
		visitor.visit(this);
	}

	public JsStrokeStyle getStrokeStyle() {
		return strokeStyle;
	}
}
