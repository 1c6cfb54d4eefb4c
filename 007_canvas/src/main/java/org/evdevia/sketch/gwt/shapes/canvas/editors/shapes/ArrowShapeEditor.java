/*
 * Property editor for an arrow whose two ends each hold a position, a point style and a size. The
 * constructor builds a position editor, size box and style drop-down for each end from the arrow's
 * current JsArrowPoint values, then nests them in one-row sub-grids under the inherited stroke
 * selector. reset copies all six values back from the shape. collectMoreChanges compares each end
 * as a whole and, when anything differs, adds one command that replaces that end with a freshly
 * built JsArrowPoint. The base fireChanges raises these commands with the stroke change.
 */
package org.evdevia.sketch.gwt.shapes.canvas.editors.shapes;

import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.Label;

import java.util.Arrays;
import java.util.List;

import org.evdevia.gwt.extras.input.DoubleSpinBox;
import org.evdevia.gwt.extras.selection.CanvasDropDownSelector;
import org.evdevia.sketch.gwt.entities.canvas.editors.entities.PointPropertyEditor;
import org.evdevia.sketch.gwt.entities.canvas.i18n.EntitiesMessages;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.cmd.ChangeObjectPropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.shapes.canvas.editors.styles.ArrowPointRenderer;
import org.evdevia.sketch.gwt.shapes.canvas.i18n.ShapeMessages;
import org.evdevia.sketch.gwt.shapes.canvas.i18n.ShapeNameMessages;
import org.evdevia.sketch.gwt.shapes.entities.JsArrow;
import org.evdevia.sketch.gwt.shapes.entities.JsArrowPoint;
import org.evdevia.sketch.gwt.shapes.voc.JsArrowPointTypes;

public class ArrowShapeEditor extends AbstrVisibleShapeEditor<JsArrow> {
	private final Grid grid;
	private final PointPropertyEditor p1;
	private final PointPropertyEditor p2;
	private final DoubleSpinBox size1;
	private final DoubleSpinBox size2;
	private final CanvasDropDownSelector<String> styleSelect1;
	private final CanvasDropDownSelector<String> styleSelect2;

	public ArrowShapeEditor(JsArrow arrow, EntitiesShapeEditorVisitor baseVisitor) {
		// Passing false means no fill selector is built, so this layout shows only the stroke
		// style and getFillStyleSelector() would return null here.
		super(arrow, baseVisitor, false);
		p1 = baseVisitor.newPointEditor(arrow.getP1().getPoint());
		size1 = baseVisitor.newSymbolSizeSelector(arrow.getP1().getSize());
		p2 = baseVisitor.newPointEditor(arrow.getP2().getPoint());
		size2 = baseVisitor.newSymbolSizeSelector(arrow.getP2().getSize());

		// Both end selectors offer the same list of style names from JsArrowPointTypes.allStyles.
		// Only the renderer flag differs between the two ends.
		List<String> arrowStyles = Arrays.asList(JsArrowPointTypes.allStyles);
		styleSelect1 = new CanvasDropDownSelector<>(new ArrowPointRenderer(true));
		styleSelect1.setElements(arrowStyles);
		styleSelect1.setPixelSize(120, 45);
		styleSelect1.setValue(arrow.getP1().getPointStyle());
		styleSelect1.setEnabled(true);

		styleSelect2 = new CanvasDropDownSelector<>(new ArrowPointRenderer(false));
		styleSelect2.setElements(arrowStyles);
		styleSelect2.setPixelSize(120, 45);
		styleSelect2.setValue(arrow.getP2().getPointStyle());
		styleSelect2.setEnabled(true);

		grid = new Grid(5, 2);
		grid.setText(0, 0, EntitiesMessages.INSTANCE.strokeStyle());
		grid.setWidget(0, 1, getStrokeStyleSelector());

		// Each end gets its own one-row sub-grid holding its style, a size label, the size box and
		// the position editor, placed in the outer grid's second column.
		Grid p1Grid = new Grid(1, 4);
		p1Grid.setWidget(0, 0, styleSelect1);
		p1Grid.setWidget(0, 1, new Label(ShapeMessages.INSTANCE.arrowSize()));
		p1Grid.setWidget(0, 2, size1);
		p1Grid.setWidget(0, 3, p1);

		Grid p2Grid = new Grid(1, 4);
		p2Grid.setWidget(0, 0, styleSelect2);
		p2Grid.setWidget(0, 1, new Label(ShapeMessages.INSTANCE.arrowSize()));
		p2Grid.setWidget(0, 2, size2);
		p2Grid.setWidget(0, 3, p2);

		grid.setText(1, 0, EntitiesMessages.INSTANCE.startPoint());
		grid.setWidget(1, 1, p1Grid);
		grid.setText(2, 0, EntitiesMessages.INSTANCE.endPoint());
		grid.setWidget(2, 1, p2Grid);

		initWidget(grid);
	}

	public String getShapeName() {
		return ShapeNameMessages.INSTANCE.arrow();
	}

	@Override
	public void reset() {
		super.reset();
		p1.setValue(getShape().getP1().getPoint());
		p2.setValue(getShape().getP2().getPoint());
		styleSelect1.setValue(getShape().getP1().getPointStyle());
		styleSelect2.setValue(getShape().getP2().getPointStyle());
		size1.setValue(getShape().getP1().getSize());
		size2.setValue(getShape().getP2().getSize());
	}

	/**
	 * Each end is replaced as one object rather than field by field, because the shape stores
	 * position, style and size together in one JsArrowPoint.
	 */
	@Override
	protected void collectMoreChanges(List<ShapeCmd> cmds) {
		changeIfModified(cmds, "p1", getShape().getP1(), p1.getValue(), styleSelect1.getValue(), size1.getValue());
		changeIfModified(cmds, "p2", getShape().getP2(), p2.getValue(), styleSelect2.getValue(), size2.getValue());
	}

	// Adds a property change command if position, style or size of the arrow point differ.
	private void changeIfModified(List<ShapeCmd> cmds, String propName, JsArrowPoint oldPoint, JsPoint pt,
		String style, double sz) {
		// Example: the stored p1 is at (10, 20) with size 5, and the size box now reads 6.
		// Position and style match but size differs, so one command sets p1 to a new point at (10,
		// 20) with the same style and size 6. If all four values match, nothing is added.
		// Coordinates and size are compared exactly as doubles.
		if (oldPoint.getPoint().getX() != pt.getX() || oldPoint.getPoint().getY() != pt.getY()
			|| !oldPoint.getPointStyle().equals(style) || oldPoint.getSize() != sz)
			cmds.add(new ChangeObjectPropertyCmd(getShape(), propName, JsArrowPoint.newInstance(pt, style, sz)));
	}
}
