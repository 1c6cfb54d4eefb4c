/*
 * Property editor for an arc given by three points. It lays out the inherited stroke and fill
 * selectors above one point editor per point, in a five-row grid of label and widget. reset
 * restores the three point editors after the inherited styles. collectMoreChanges offers each
 * edited point to ShapeChangeHelper.changeIfMoved, and the base fireChanges raises those commands
 * together with the style changes.
 */
package org.evdevia.sketch.gwt.shapes.canvas.editors.shapes;

import com.google.gwt.user.client.ui.Grid;

import java.util.List;

import org.evdevia.sketch.gwt.entities.canvas.editors.entities.PointPropertyEditor;
import org.evdevia.sketch.gwt.entities.canvas.helpers.ShapeChangeHelper;
import org.evdevia.sketch.gwt.entities.canvas.i18n.EntitiesMessages;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.shapes.canvas.i18n.ShapeNameMessages;
import org.evdevia.sketch.gwt.shapes.entities.JsArc;

public class ArcShapeEditor extends AbstrVisibleShapeEditor<JsArc> {
	private final Grid grid;

	private final PointPropertyEditor p1;
	private final PointPropertyEditor p2;
	private final PointPropertyEditor p3;

	public ArcShapeEditor(JsArc arc, EntitiesShapeEditorVisitor bv) {
		// Uses the two-argument base constructor, so the fill selector is built and row 1 holds a
		// real widget.
		super(arc, bv);
		p1 = bv.newPointEditor(arc.getP1());
		p2 = bv.newPointEditor(arc.getP2());
		p3 = bv.newPointEditor(arc.getP3());
		grid = new Grid(5, 2);
		grid.setText(0, 0, EntitiesMessages.INSTANCE.strokeStyle());
		grid.setWidget(0, 1, getStrokeStyleSelector());

		grid.setText(1, 0, EntitiesMessages.INSTANCE.fillStyle());
		grid.setWidget(1, 1, getFillStyleSelector());

		grid.setText(2, 0, "p1");
		grid.setWidget(2, 1, p1);
		grid.setText(3, 0, "p2");
		grid.setWidget(3, 1, p2);
		grid.setText(4, 0, "p3");
		grid.setWidget(4, 1, p3);
		initWidget(grid);
	}


	public String getShapeName() {
		return ShapeNameMessages.INSTANCE.arc();
	}

	@Override
	public void reset() {
		super.reset();
		p1.setValue(getShape().getP1());
		p2.setValue(getShape().getP2());
		p3.setValue(getShape().getP3());
	}

	/**
	 * Each point is passed separately, under the same property name used as its grid label.
	 */
	@Override
	protected void collectMoreChanges(List<ShapeCmd> cmds) {
		ShapeChangeHelper.changeIfMoved(cmds, getShape(), "p1", p1.getValue());
		ShapeChangeHelper.changeIfMoved(cmds, getShape(), "p2", p2.getValue());
		ShapeChangeHelper.changeIfMoved(cmds, getShape(), "p3", p3.getValue());
	}

}
