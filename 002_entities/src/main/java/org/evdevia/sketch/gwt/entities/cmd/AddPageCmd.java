/*
 * Drawing command that carries a page and its insertion index to a drawing-command visitor. Undo
 * builds a delete command for the same page and index, keeping the two paired.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import org.evdevia.sketch.gwt.entities.containers.JsPage;

public class AddPageCmd extends DrawingCmd {
	private final JsPage page;
	private final int position;

	public AddPageCmd(JsPage page, int position) {
		this.page = page;
		this.position = position;
	}

	@Override
	public DrawingCmd getUndoCmd() {
		return new DeletePageCmd(page, position);
	}

	@Override
	public void accept(IDrawingCmdVisitor visitor) {
		visitor.visit(this);
	}

	public JsPage getPage() {
		return page;
	}

	public int getPosition() {
		return position;
	}
}
