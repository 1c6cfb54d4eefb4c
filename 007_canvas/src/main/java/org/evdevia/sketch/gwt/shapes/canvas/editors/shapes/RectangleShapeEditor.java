/*
 * Property editor for a rectangle, showing stroke and fill selectors and two corner point editors
 * in a four-row grid. The constructor seeds the point editors from the shape. reset reloads them
 * after the base-class reset. collectMoreChanges adds one ShapeChangeHelper.changeIfMoved check
 * for each corner to the commands the base class collects.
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
import org.evdevia.sketch.gwt.shapes.entities.JsRectangle;

public class RectangleShapeEditor extends AbstrVisibleShapeEditor<JsRectangle> {
	private final Grid grid;
	private final PointPropertyEditor p1;
	private final PointPropertyEditor p2;
	
	public RectangleShapeEditor(final JsRectangle rect, final EntitiesShapeEditorVisitor bv) {
		super(rect, bv);

		this.p1 = bv.newPointEditor(rect.getP1());
		this.p2 = bv.newPointEditor(rect.getP2());

		this.grid = new Grid(4,2);
		this.grid.setText(0, 0, EntitiesMessages.INSTANCE.strokeStyle());
		this.grid.setWidget(0, 1, getStrokeStyleSelector());
		this.grid.setText(1, 0, EntitiesMessages.INSTANCE.fillStyle());
		this.grid.setWidget(1, 1, getFillStyleSelector());
		this.grid.setText(2, 0, "p1");
		this.grid.setWidget(2, 1, p1);
		this.grid.setText(3, 0, "p2");
		this.grid.setWidget(3, 1, p2);
		
		initWidget(this.grid);
	}
	
	@Override
	public String getShapeName() {
		return ShapeNameMessages.INSTANCE.rectangle();
	}

	@Override
	public void reset() {
		super.reset();
		// The base class restores its own widgets first. Both corners are then reloaded from the
		// shape, discarding edits not yet fired.
		this.p1.setValue(getShape().getP1());
		this.p2.setValue(getShape().getP2());
	}

	@Override
	protected void collectMoreChanges(List<ShapeCmd> cmds) {
		// Each point editor's value is checked against the shape property of the same name, "p1"
		// or "p2".
		ShapeChangeHelper.changeIfMoved(cmds, getShape(), "p1", p1.getValue());
		ShapeChangeHelper.changeIfMoved(cmds, getShape(), "p2", p2.getValue());
	}

}
