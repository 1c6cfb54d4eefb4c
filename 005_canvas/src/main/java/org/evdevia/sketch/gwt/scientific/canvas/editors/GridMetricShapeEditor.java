/*
 * Builds a three-by-three form for editing a grid-metric shape. It holds a show toggle, a
 * zero-highlight toggle and three stroke-style selectors for the regular, zero and subtick lines.
 * The constructor and reset both fill the controls from the shape. One shared handler keeps the
 * enable state consistent: every other control depends on show, and the zero stroke also needs
 * highlightZero. fireChanges checks each control against the shape and raises the collected
 * commands together.
 */
package org.evdevia.sketch.gwt.scientific.canvas.editors;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Grid;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.gwt.entities.canvas.editors.entities.AbstrShapeEditor;
import org.evdevia.sketch.gwt.entities.canvas.editors.palettes.PaletteElementSelector;
import org.evdevia.sketch.gwt.entities.canvas.helpers.ShapeChangeHelper;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.scientific.canvas.i18n.ScientificMessages;
import org.evdevia.sketch.gwt.scientific.canvas.i18n.ScientificNameMessages;
import org.evdevia.sketch.gwt.scientific.entities.JsGridMetric;

public class GridMetricShapeEditor extends AbstrShapeEditor<JsGridMetric> {
	/**
	 * Column 0 holds the checkboxes, column 1 the label text and column 2 the stroke selector;
	 * cell (2,0) stays empty because the subtick row has no toggle of its own.
	 */
	private final Grid grid = new Grid(3, 3);
	private final CheckBox show;
	private final CheckBox highlightZero;
	private final PaletteElementSelector<JsStrokeStyle> regularStroke;
	private final PaletteElementSelector<JsStrokeStyle> zeroStroke;
	private final PaletteElementSelector<JsStrokeStyle> subtickLineStyle;

	public GridMetricShapeEditor(JsGridMetric shape, EntitiesShapeEditorVisitor bv) {
		super(shape, bv);
		
		show = bv.newBooleanSelector(ScientificMessages.INSTANCE.showGrid(), shape.isShow());
		highlightZero = bv.newBooleanSelector(ScientificMessages.INSTANCE.highlightZero(), shape.isHighlightZero());
		// The starting enable flags follow the same rule as the handler below, so the form is
		// consistent before any checkbox is clicked.
		highlightZero.setEnabled(getShape().isShow());

		regularStroke = bv.newStrokeStyleSelector(shape.getRegularStroke(), false);
		regularStroke.setPixelSize(150, 35);
		regularStroke.setEnabled(getShape().isShow());
		zeroStroke = bv.newStrokeStyleSelector(shape.getZeroStroke(), true);
		zeroStroke.setPixelSize(150, 35);
		// The zero stroke can be edited only when the grid is shown and zero highlighting is on;
		// for example show=true with highlightZero=false leaves it disabled.
		zeroStroke.setEnabled(getShape().isHighlightZero() && getShape().isShow());
		subtickLineStyle = bv.newStrokeStyleSelector(shape.getSubtickLineStyle(), true);
		subtickLineStyle.setPixelSize(150, 35);
		subtickLineStyle.setEnabled(getShape().isShow());

		
		grid.setWidget(0, 0, show);
		grid.setText(0, 1, ScientificMessages.INSTANCE.regularStroke());
		grid.setWidget(0, 2, regularStroke);
		
		grid.setWidget(1, 0, highlightZero);
		grid.setText(1, 1, ScientificMessages.INSTANCE.zeroStroke());
		grid.setWidget(1, 2, zeroStroke);

		grid.setText(2, 1, ScientificMessages.INSTANCE.subtickLineStyle());
		grid.setWidget(2, 2, subtickLineStyle);
		
		
		initWidget(grid);

		// The handler serves both checkboxes and recomputes every flag from the current checkbox
		// values, not from the event, so it does not matter which box fired. Unchecking show
		// disables highlightZero but keeps its value, so checking show again brings back the
		// previous zero-stroke state.
		ValueChangeHandler<Boolean> enableDisableHandler = new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				regularStroke.setEnabled(show.getValue());
				highlightZero.setEnabled(show.getValue());
				zeroStroke.setEnabled(highlightZero.getValue() && show.getValue());
				subtickLineStyle.setEnabled(show.getValue());
			}
		};
		
		show.addValueChangeHandler(enableDisableHandler);		
		highlightZero.addValueChangeHandler(enableDisableHandler);		
	}

	public JsStrokeStyle getRegularStroke() {
		return regularStroke.getValue();
	}

	public JsStrokeStyle getZeroStroke() {
		return zeroStroke.getValue();
	}

	public JsStrokeStyle getSubtickLineStyle() {
		return subtickLineStyle.getValue();
	}

	@Override
	public String getShapeName() {
		return ScientificNameMessages.INSTANCE.gridmetric();
	}

	@Override
	public void reset() {
		// CheckBox.setValue without the fire flag does not raise a value-change event, so reset
		// sets every enable flag itself instead of relying on the handler.
		show.setValue(getShape().isShow());
		
		regularStroke.setValue(getShape().getRegularStroke());
		regularStroke.setEnabled(getShape().isShow());
		
		boolean highlightZ = getShape().isHighlightZero();
		highlightZero.setValue(highlightZ);
		highlightZero.setEnabled(getShape().isShow());
		zeroStroke.setValue(getShape().getZeroStroke());
		// This uses the same enable rule as the constructor and the handler, here with the freshly
		// loaded highlight value.
		zeroStroke.setEnabled(highlightZ && getShape().isShow());
		
		subtickLineStyle.setValue(getShape().getSubtickLineStyle());
		subtickLineStyle.setEnabled(getShape().isShow());
	}

	@Override
	public void fireChanges() {
		// Each property is passed to ShapeChangeHelper.changeIfModified together with the shape,
		// and the results collect into one list that raiseChanges hands over as a single batch.
		// Values are read even from disabled controls, so a stroke still counts when its row is
		// greyed out.
		List<ShapeCmd> cmds = new ArrayList<ShapeCmd>();
		// CheckBox.getValue returns a Boolean, which is unboxed before it is passed on.
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "show", show.getValue().booleanValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "regularStroke", regularStroke.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "highlightZero", highlightZero.getValue().booleanValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "zeroStroke", zeroStroke.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "subtickLineStyle", subtickLineStyle.getValue());
		ShapeChangeHelper.raiseChanges(cmds, getShape());
	}
}
