/*
 * Drawing command that carries the layer to add and hands itself to a drawing-command visitor. Its
 * undo is a delete command for the same layer.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import org.evdevia.sketch.gwt.entities.containers.JsLayer;

public class AddLayerCmd extends DrawingCmd {
	private final JsLayer layer;

	public AddLayerCmd(JsLayer layer) {
		this.layer = layer;
	}

	@Override
	public DrawingCmd getUndoCmd() {
		return new DeleteLayerCmd(layer);
	}

	@Override
	public void accept(IDrawingCmdVisitor visitor) {
		visitor.visit(this);
	}

	public JsLayer getLayer() {
		return layer;
	}

}
