/*
 * Shows an editing panel for a styled point shape. A five-row grid pairs each label with a widget:
 * the inherited stroke and fill selectors, plus point, point-style and symbol-size editors that
 * the visitor builds from the shape's current values. reset() reloads those widgets from the
 * shape. collectMoreChanges() reads them back into ShapeCmd entries for the base class.
 */
package org.evdevia.sketch.gwt.shapes.canvas.editors.shapes;

import com.google.gwt.user.client.ui.Grid;

import java.util.List;

import org.evdevia.gwt.extras.input.DoubleSpinBox;
import org.evdevia.gwt.extras.selection.CanvasDropDownSelector;
import org.evdevia.sketch.gwt.entities.canvas.editors.entities.PointPropertyEditor;
import org.evdevia.sketch.gwt.entities.canvas.helpers.ShapeChangeHelper;
import org.evdevia.sketch.gwt.entities.canvas.i18n.EntitiesMessages;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.shapes.canvas.i18n.ShapeNameMessages;
import org.evdevia.sketch.gwt.shapes.entities.JsStyledPoint;

public class StyledPointShapeEditor extends AbstrVisibleShapeEditor<JsStyledPoint> {

	private final Grid grid;
	private final PointPropertyEditor point;
	private final CanvasDropDownSelector<String> style;
	private final DoubleSpinBox symbolSize;

	public StyledPointShapeEditor(final JsStyledPoint styledPoint,
			final EntitiesShapeEditorVisitor bv) {
		super(styledPoint, bv, true);
		point = bv.newPointEditor(styledPoint.getPoint());
		symbolSize = bv.newSymbolSizeSelector(styledPoint.getSymbolSize());
		style = bv.newStyledPointTypeSelector(styledPoint.getPointStyle());
		// Only the style selector gets a fixed pixel size here; the other widgets keep whatever
		// size the visitor gave them.
		style.setPixelSize(120, 45);
		// The row count must match the label/widget pairs set below (rows 0 to 4), so adding a
		// property means raising the first argument too.
		grid = new Grid(5, 2);
		grid.setText(0, 0, EntitiesMessages.INSTANCE.strokeStyle());
		grid.setWidget(0, 1, getStrokeStyleSelector());
		grid.setText(1, 0, EntitiesMessages.INSTANCE.fillStyle());
		grid.setWidget(1, 1, getFillStyleSelector());
		grid.setText(2, 0, "p");
		grid.setWidget(2, 1, point);
		grid.setText(3, 0, EntitiesMessages.INSTANCE.type());
		grid.setWidget(3, 1, style);
		grid.setText(4, 0, EntitiesMessages.INSTANCE.symbolSize());
		grid.setWidget(4, 1, symbolSize);
		initWidget(grid);
	}

	@Override
	public String getShapeName() {
		return ShapeNameMessages.INSTANCE.styledPoint();
	}

	@Override
	public void reset() {
		// The base class resets its own state first, then the three point-specific widgets are
		// reloaded from the shape.
		super.reset();
		style.setValue(getShape().getPointStyle());
		point.setValue(getShape().getPoint());
		symbolSize.setValue(getShape().getSymbolSize());
	}

	@Override
	protected void collectMoreChanges(List<ShapeCmd> cmds) {
		// Appends to the list supplied by the caller, one call per widget, so every command for
		// this shape ends up in the same batch.
		ShapeChangeHelper.changeIfMoved(cmds, getShape(), "p1", point
				.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "pointStyle", style
				.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "symbolSize", symbolSize
				.getValue());
	}
}
