/*
 * Property editor for an ellipse stored as a point p1 plus four lengths named mxx, mxy, myx and
 * myy. The constructor builds one editor per value from the ellipse and lays them out under the
 * inherited stroke and fill selectors, labelled with the raw property names. reset copies the
 * shape's current values back into every editor. collectMoreChanges passes p1 to
 * ShapeChangeHelper.changeIfMoved and each length to changeIfModified, using the same names as the
 * grid labels. The base fireChanges then raises those commands along with the style changes.
 */
package org.evdevia.sketch.gwt.shapes.canvas.editors.shapes;

import com.google.gwt.user.client.ui.Grid;

import java.util.List;

import org.evdevia.sketch.gwt.entities.canvas.editors.entities.LengthPropertyEditor;
import org.evdevia.sketch.gwt.entities.canvas.editors.entities.PointPropertyEditor;
import org.evdevia.sketch.gwt.entities.canvas.helpers.ShapeChangeHelper;
import org.evdevia.sketch.gwt.entities.canvas.i18n.EntitiesMessages;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.shapes.canvas.i18n.ShapeNameMessages;
import org.evdevia.sketch.gwt.shapes.entities.JsEllipse;

public class EllipseShapeEditor extends AbstrVisibleShapeEditor<JsEllipse> {
	private final Grid grid;

	private final PointPropertyEditor p1;
	private final LengthPropertyEditor mxx;
	private final LengthPropertyEditor mxy;
	private final LengthPropertyEditor myx;
	private final LengthPropertyEditor myy;

	public EllipseShapeEditor(JsEllipse ellipse, EntitiesShapeEditorVisitor bv) {
		super(ellipse, bv);
		p1 = bv.newPointEditor(ellipse.getP1());
		mxx = bv.newLengthEditor(ellipse.getMxx());
		mxy = bv.newLengthEditor(ellipse.getMxy());
		myx = bv.newLengthEditor(ellipse.getMyx());
		myy = bv.newLengthEditor(ellipse.getMyy());
		// Seven rows: two for the styles, one for the point and four for the lengths.
		grid = new Grid(7, 2);
		grid.setText(0, 0, EntitiesMessages.INSTANCE.strokeStyle());
		grid.setWidget(0, 1, getStrokeStyleSelector());

		grid.setText(1, 0, EntitiesMessages.INSTANCE.fillStyle());
		grid.setWidget(1, 1, getFillStyleSelector());

		grid.setText(2, 0, "p1");
		grid.setWidget(2, 1, p1);
		grid.setText(3, 0, "mxx");
		grid.setWidget(3, 1, mxx);
		grid.setText(4, 0, "mxy");
		grid.setWidget(4, 1, mxy);
		grid.setText(5, 0, "myx");
		grid.setWidget(5, 1, myx);
		grid.setText(6, 0, "myy");
		grid.setWidget(6, 1, myy);
		initWidget(grid);
	}

	public String getShapeName() {
		return ShapeNameMessages.INSTANCE.ellipse();
	}

	@Override
	public void reset() {
		super.reset();
		p1.setValue(getShape().getP1());
		mxx.setValue(getShape().getMxx());
		myx.setValue(getShape().getMyx());
		mxy.setValue(getShape().getMxy());
		myy.setValue(getShape().getMyy());
	}

	/**
	 * The point goes through the move check while each length goes through the generic modified
	 * check. Each call is given the name of the shape property the resulting command would target.
	 */
	@Override
	protected void collectMoreChanges(List<ShapeCmd> cmds) {
		ShapeChangeHelper.changeIfMoved(cmds, getShape(), "p1", p1.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "mxx", mxx.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "mxy", mxy.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "myx", myx.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "myy", myy.getValue());
	}

}
