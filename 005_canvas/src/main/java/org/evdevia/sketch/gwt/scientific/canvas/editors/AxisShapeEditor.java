/*
 * Builds the editing panel for an axis shape: a vertical stack holding an autoscale check box, a
 * seven-row, four-column grid of axis properties, a grid-metric sub-editor and a range-constraint
 * reference editor, each seeded from the shape. The min and max inputs are not fixed widgets.
 * initMinMaxWidgets recreates them in grid row 2 whenever the time-zone check box or the chosen
 * zone changes, so they are either plain scientific spin boxes or date spin boxes. Listeners keep
 * enabled states consistent: a selected range constraint locks autoscale, time zone and bounds,
 * and autoscale locks the bounds. reset copies the shape back into the widgets, and fireChanges
 * batches one command per modified property.
 */
package org.evdevia.sketch.gwt.scientific.canvas.editors;

import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.gwt.extras.input.DateDoubleSpinBox;
import org.evdevia.gwt.extras.input.DoubleSpinBox;
import org.evdevia.gwt.extras.input.IntegerSpinBox;
import org.evdevia.gwt.extras.input.ListBoxHelper;
import org.evdevia.gwt.extras.input.ScientificDoubleSpinBox;
import org.evdevia.gwt.extras.input.TimeZoneSelector;
import org.evdevia.sketch.gwt.entities.canvas.editors.constraints.RangeConstraintRefEditor;
import org.evdevia.sketch.gwt.entities.canvas.editors.entities.AbstrShapeEditor;
import org.evdevia.sketch.gwt.entities.canvas.editors.entities.LengthPropertyEditor;
import org.evdevia.sketch.gwt.entities.canvas.helpers.ShapeChangeHelper;
import org.evdevia.sketch.gwt.entities.canvas.i18n.EntitiesMessages;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.scientific.canvas.i18n.ScientificMessages;
import org.evdevia.sketch.gwt.scientific.canvas.i18n.ScientificNameMessages;
import org.evdevia.sketch.gwt.scientific.entities.JsAxis;

public class AxisShapeEditor extends AbstrShapeEditor<JsAxis> {

	private final VerticalPanel vpanel = new VerticalPanel();

	private final ListBox visiblity;

	private final CheckBox autoscale;

	private final Grid grid;

	private final CheckBox hasTimeZone;
	private final TimeZoneSelector timeZone;

	/**
	 * Typed as HasValue so either spin box kind can be stored here, but the code also casts them
	 * to Widget and HasEnabled, so anything assigned must be all three. They stay null until the
	 * constructor calls initMinMaxWidgets.
	 */
	HasValue<Double> min;
	HasValue<Double> max;

	private final IntegerSpinBox nTicks;
	private final CheckBox subTicks;

	private final LengthPropertyEditor tickSize;
	private final LengthPropertyEditor tickLineWidth;

	private final ListBox type;

	private final ListBox scaleFont;
	private final DoubleSpinBox scaleFontSize;

	private final CheckBox rotateText;

	private final ListBox dateStyle;

	private final GridMetricShapeEditor gridMetric;

	private final RangeConstraintRefEditor rangeConstraintRefEditor;

	public AxisShapeEditor(final JsAxis shape, final EntitiesShapeEditorVisitor bv) {
		super(shape, bv);
		autoscale = bv.newBooleanSelector(ScientificMessages.INSTANCE.autoscale(), shape.isAutoscale());
		vpanel.add(autoscale);

		// The seven rows hold, in order: visibility, type and time zone, min and max, tick count,
		// tick sizes, scale font, and rotation with date style.
		grid = new Grid(7, 4);
		int row = 0;

		this.visiblity = new ListBox();
		this.visiblity.addItem(ScientificMessages.INSTANCE.visibilityNone(), "none");
		this.visiblity.addItem(ScientificMessages.INSTANCE.visibilityMin(), "min");
		this.visiblity.addItem(ScientificMessages.INSTANCE.visibilityMax(), "max");
		this.visiblity.addItem(ScientificMessages.INSTANCE.visibilityBoth(), "both");
		// Each item's value is the string stored on the shape, and the selection is matched by
		// that value rather than by the displayed text.
		ListBoxHelper.setSelectedValue(this.visiblity, shape.getVisibility());

		this.dateStyle = new ListBox();
		this.dateStyle.addItem(ScientificMessages.INSTANCE.dateStyleShort(), "short");
		this.dateStyle.addItem(ScientificMessages.INSTANCE.dateStyleMedium(), "medium");
		this.dateStyle.addItem(ScientificMessages.INSTANCE.dateStyleLong(), "long");

		String ds = getShape().getDateStyle();
		// A missing date style shows as "medium" (reset applies the same default). fireChanges
		// then submits "medium", so an unset style gets written once the user applies.
		if (ds == null) ds = "medium";
		ListBoxHelper.setSelectedValue(this.dateStyle, ds);

		grid.setText(row, 0, EntitiesMessages.INSTANCE.visibility());
		grid.setWidget(row, 1, this.visiblity);
		row++;

		this.type = new ListBox();
		this.type.addItem(ScientificMessages.INSTANCE.typeLinear(), "linear");
		this.type.addItem(ScientificMessages.INSTANCE.typeLogarithmic(), "logarithmic");
		ListBoxHelper.setSelectedValue(this.type, shape.getType());
		grid.setText(row, 0, EntitiesMessages.INSTANCE.type());
		grid.setWidget(row, 1, this.type);

		this.hasTimeZone = new CheckBox(EntitiesMessages.INSTANCE.timezone());
		// With no zone on the shape, the box starts unticked and the selector is built without a
		// zone. Otherwise the selector starts at the shape's zone.
		if ( shape.getTimezone() == null ) {
			hasTimeZone.setValue(false);
			this.timeZone = new TimeZoneSelector();
		} else {
			hasTimeZone.setValue(true);
			this.timeZone = new TimeZoneSelector(shape.getTimezone());
		}
		grid.setWidget(row, 2, hasTimeZone);
		grid.setWidget(row, 3, this.timeZone);
		row++;
		grid.setText(row, 0, EntitiesMessages.INSTANCE.min());
		grid.setText(row, 2, EntitiesMessages.INSTANCE.max());

		// Changing the zone rebuilds both bound widgets. It passes their current values across, so
		// the number the user typed survives the swap.
		this.timeZone.addValueChangeHandler(new ValueChangeHandler<String>() {
			public void onValueChange(ValueChangeEvent<String> event) {
				initMinMaxWidgets(AxisShapeEditor.this.min.getValue(), AxisShapeEditor.this.max.getValue());
			}
		});

		hasTimeZone.addValueChangeHandler(new ValueChangeHandler<Boolean>() {

			public void onValueChange(ValueChangeEvent<Boolean> event) {
				// The zone selector is editable only while its box is ticked and no range
				// constraint is selected. Ticking or unticking also swaps the bound widgets
				// between scientific and date entry.
				timeZone.setEnabled(event.getValue() && !rangeConstraintRefEditor.isRangeConstraintSelected());
				initMinMaxWidgets(AxisShapeEditor.this.min.getValue(), AxisShapeEditor.this.max.getValue());
			}
		});
		row++;

		this.nTicks = new IntegerSpinBox(shape.getNTicks(), 1, 5, 3, 100);
		this.subTicks = bv.newBooleanSelector(ScientificMessages.INSTANCE.showSubticks(), shape.getSubticks());

		grid.setText(row, 0, ScientificMessages.INSTANCE.nticks());
		grid.setWidget(row, 1, this.nTicks);
		grid.setWidget(row, 3, this.subTicks);
		row++;

		this.tickSize = new LengthPropertyEditor(30.0d, shape.getTickSize());
		this.tickLineWidth = new LengthPropertyEditor(10.0d, shape.getTickLineWidth());

		grid.setText(row, 0, ScientificMessages.INSTANCE.tickSize());
		grid.setWidget(row, 1, this.tickSize);
		grid.setText(row, 2, ScientificMessages.INSTANCE.tickLineWidth());
		grid.setWidget(row, 3, this.tickLineWidth);
		row++;

		this.scaleFont = bv.newFontSelector(shape.getScaleFont());
		this.scaleFontSize = bv.newFontSizeSelector(shape.getScaleFontSize());
		grid.setText(row, 0, ScientificMessages.INSTANCE.scaleFont());
		grid.setWidget(row, 1, this.scaleFont);
		grid.setText(row, 2, EntitiesMessages.INSTANCE.fontsize());
		grid.setWidget(row, 3, this.scaleFontSize);
		row++;

		this.rotateText = bv.newBooleanSelector(ScientificMessages.INSTANCE.rotateText(), shape.getRotateText());

		grid.setWidget(row, 1, this.rotateText);
		grid.setText(row, 2, ScientificMessages.INSTANCE.dateStyle());
		grid.setWidget(row, 3, this.dateStyle);

		this.vpanel.add(grid);

		this.gridMetric = new GridMetricShapeEditor(shape.getGridMetric(), bv);
		this.vpanel.add(this.gridMetric);

		this.rangeConstraintRefEditor = bv.newRangeConstraintRefEditor(shape.getRangeConstraintRef());
		this.vpanel.add(this.rangeConstraintRefEditor);

		// This call must come after autoscale and rangeConstraintRefEditor exist, because
		// initMinMaxWidgets reads both to set enabled state. It also creates the min and max that
		// the time-zone handlers read.
		initMinMaxWidgets(shape.getMin(), shape.getMax());

		initWidget(vpanel);

		// These three enabled rules are applied once here and repeated at the end of reset.
		// Afterwards, only the listeners below keep them current.
		timeZone.setEnabled(hasTimeZone.getValue() && !this.rangeConstraintRefEditor.isRangeConstraintSelected());
		hasTimeZone.setEnabled(!this.rangeConstraintRefEditor.isRangeConstraintSelected());
		autoscale.setEnabled(!this.rangeConstraintRefEditor.isRangeConstraintSelected());

		// Selecting a constraint (event value true) disables min, max, the time-zone box and
		// autoscale. Clearing it re-enables the bounds only if autoscale is off, and the zone
		// selector only if its box is ticked.
		this.rangeConstraintRefEditor.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				((HasEnabled) min).setEnabled(!event.getValue() && !autoscale.getValue());
				((HasEnabled) max).setEnabled(!event.getValue() && !autoscale.getValue());
				hasTimeZone.setEnabled(!event.getValue());
				autoscale.setEnabled(!event.getValue());
				timeZone.setEnabled(hasTimeZone.getValue() && !event.getValue());
			}
		});

		// Autoscale only governs the bounds, and a selected range constraint still keeps them
		// locked.
		autoscale.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				((HasEnabled) min).setEnabled(!event.getValue() && !rangeConstraintRefEditor.isRangeConstraintSelected());
				((HasEnabled) max).setEnabled(!event.getValue() && !rangeConstraintRefEditor.isRangeConstraintSelected());
			}
		});

	}

	/**
	 * Discards the current bound widgets and places new ones in columns 1 and 3 beside the min and
	 * max labels. Without a zone they are ScientificDoubleSpinBox limited to -1E12..1E12. With a
	 * zone they are DateDoubleSpinBox using the selected zone. Both then become editable only when
	 * no constraint is selected and autoscale is off.
	 */
	protected void initMinMaxWidgets(double min, double max) {
		// Must match the row where the constructor wrote the min and max labels. If the grid
		// layout changes, both places have to move together.
		int row = 2;
		if ( ! hasTimeZone.getValue() ) {
			this.min = new ScientificDoubleSpinBox(min, -1E12, 1E12);
			this.max = new ScientificDoubleSpinBox(max, -1E12, 1E12);
		} else {
			this.min = new DateDoubleSpinBox(null, min, timeZone.getValue(), null, null);
			this.max = new DateDoubleSpinBox(null, max, timeZone.getValue(), null, null);
		}

		grid.setWidget(row, 1, (Widget) this.min);
		grid.setWidget(row, 3, (Widget) this.max);
		((HasEnabled) this.min).setEnabled(!this.rangeConstraintRefEditor.isRangeConstraintSelected() && ! this.autoscale.getValue());
		((HasEnabled) this.max).setEnabled(!this.rangeConstraintRefEditor.isRangeConstraintSelected() && ! this.autoscale.getValue());
	}

	/**
	 * The range constraint id and delta come straight from the reference editor and are not stored
	 * here.
	 */
	public String getRangeConstraintId() {
		return this.rangeConstraintRefEditor.getRangeConstraintId();
	}

	public double getRangeDelta() {
		return this.rangeConstraintRefEditor.getRangeDelta();
	}

	/**
	 * Returns null whenever the box is unticked, whatever the selector shows. This matches the
	 * null timezone that fireChanges writes.
	 */
	public String getTimeZone() {
		if ( ! hasTimeZone.getValue() ) return null;
		return timeZone.getValue();
	}

	public GridMetricShapeEditor getGridMetric() {
		return this.gridMetric;
	}

	public String getShapeName() {
		return ScientificNameMessages.INSTANCE.axis();
	}

	/**
	 * CheckBox.setValue without a fire flag does not raise change events, so the time-zone
	 * handlers do not run here. That is why the bound widgets are rebuilt explicitly near the end.
	 * When the shape has no zone, the selector keeps its previous value and only the box is
	 * unticked.
	 */
	public void reset() {
		ListBoxHelper.setSelectedValue(visiblity, getShape().getVisibility());
		ListBoxHelper.setSelectedValue(type, getShape().getType());
		autoscale.setValue(getShape().isAutoscale());
		if ( getShape().getTimezone() == null ) {
			hasTimeZone.setValue(false);
		} else {
			hasTimeZone.setValue(true);
			timeZone.setValue(getShape().getTimezone());
		}
		nTicks.setValue(getShape().getNTicks());
		subTicks.setValue(getShape().getSubticks());
		tickSize.setValue(getShape().getTickSize());
		tickLineWidth.setValue(getShape().getTickLineWidth());
		ListBoxHelper.setSelectedValue(scaleFont, getShape().getScaleFont());
		scaleFontSize.setValue(getShape().getScaleFontSize());
		rotateText.setValue(getShape().getRotateText());
		String ds = getShape().getDateStyle();
		if (ds == null) ds = "medium";
		ListBoxHelper.setSelectedValue(dateStyle, ds);
		gridMetric.reset();
		// The constraint reference must be restored before initMinMaxWidgets, which reads
		// isRangeConstraintSelected to decide whether the new bound widgets are enabled.
		rangeConstraintRefEditor.setRangeConstraintRef(getShape().getRangeConstraintRef());
		initMinMaxWidgets(getShape().getMin(), getShape().getMax());
		timeZone.setEnabled(!rangeConstraintRefEditor.isRangeConstraintSelected() && hasTimeZone.getValue());
		hasTimeZone.setEnabled(!rangeConstraintRefEditor.isRangeConstraintSelected());
		autoscale.setEnabled(!rangeConstraintRefEditor.isRangeConstraintSelected());
	}

	/**
	 * Each changeIfModified call compares a widget value with the shape property named by the
	 * string. Only differences add a command, so an untouched editor raises an empty batch.
	 */
	public void fireChanges() {
		List<ShapeCmd> cmds = new ArrayList<ShapeCmd>();
		// Property keys are shape names, not widget names: visibility is written as "visible",
		// tick line width as "width", scale font as "font", and rotation as "rotate".
		ShapeChangeHelper.changeIfModified(cmds, this.getShape(), "visible", ListBoxHelper.getSelectValue(this.visiblity));
		ShapeChangeHelper.changeIfModified(cmds, this.getShape(), "type", ListBoxHelper.getSelectValue(this.type));
		// Unticked writes "off". Ticked on a shape that was already autoscaling keeps its existing
		// mode, so a mode other than "on" is not overwritten. Newly ticked writes "on".
		ShapeChangeHelper.changeIfModified(cmds, this.getShape(), "autoscaleMode",
				autoscale.getValue() ? (getShape().isAutoscale() ? getShape().getAutoscaleMode() : "on") : "off");
		// While a constraint is selected, timezone, min and max are left untouched. The constraint
		// editor's change added at the end carries the range instead.
		if ( ! rangeConstraintRefEditor.isRangeConstraintSelected() ) {
			if ( hasTimeZone.getValue() ) {
				ShapeChangeHelper.changeIfModified(cmds, this.getShape(), "timezone", timeZone.getValue());
			} else {
				ShapeChangeHelper.changeIfModified(cmds, this.getShape(), "timezone", (String) null);
			}
			ShapeChangeHelper.changeIfModified(cmds, this.getShape(), "min", (Double) min.getValue());
			ShapeChangeHelper.changeIfModified(cmds, this.getShape(), "max", (Double) max.getValue());
		}

		ShapeChangeHelper.changeIfModified(cmds, this.getShape(), "nTicks", (Integer) nTicks.getValue());
		ShapeChangeHelper.changeIfModified(cmds, this.getShape(), "subticks", subTicks.getValue().booleanValue());
		ShapeChangeHelper.changeIfModified(cmds, this.getShape(), "tickSize", tickSize.getValue());
		ShapeChangeHelper.changeIfModified(cmds, this.getShape(), "width", tickLineWidth.getValue());
		ShapeChangeHelper.changeIfModified(cmds, this.getShape(), "font", ListBoxHelper.getSelectValue(this.scaleFont));
		ShapeChangeHelper.changeIfModified(cmds, this.getShape(), "fontSize", (Double) this.scaleFontSize.getValue());
		ShapeChangeHelper.changeIfModified(cmds, this.getShape(), "rotate", this.rotateText.getValue().booleanValue());
		ShapeChangeHelper.changeIfModified(cmds, this.getShape(), "dateStyle", ListBoxHelper.getSelectValue(this.dateStyle));
		// Adds the constraint editor's change only when it returns a non-null command.
		ShapeChangeHelper.changeIfNotNull(cmds, rangeConstraintRefEditor.getChange(this.getShape()));
		// All axis commands are raised as one batch. The grid-metric sub-editor then raises its
		// own commands separately, after these.
		ShapeChangeHelper.raiseChanges(cmds, this.getShape());
		this.gridMetric.fireChanges();
	}

}
