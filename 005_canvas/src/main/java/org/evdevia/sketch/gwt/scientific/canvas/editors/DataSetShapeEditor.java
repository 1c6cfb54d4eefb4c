/*
 * Builds and runs the property editor for a JsDataSet shape: the constructor builds the widgets
 * from the shape's current values, reset() loads them again from the shape, and fireChanges()
 * sends each edited value to ShapeChangeHelper and raises the commands it collects. The min and
 * max input widgets are rebuilt by initMinMaxWidgets whenever the time zone setting changes, so
 * fields, handlers and grid cells all point at whichever pair is current. Selecting a range
 * constraint disables the min, max and time zone controls, and fireChanges then leaves those three
 * properties out. A default label supplied from outside replaces the label only while the user has
 * not typed their own.
 */
package org.evdevia.sketch.gwt.scientific.canvas.editors;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArrayInteger;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.http.client.URL;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.TextBox;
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
import org.evdevia.gwt.extras.selection.CanvasDropDownSelector;
import org.evdevia.sketch.gwt.entities.canvas.editors.constraints.RangeConstraintRefEditor;
import org.evdevia.sketch.gwt.entities.canvas.editors.entities.AbstrShapeEditor;
import org.evdevia.sketch.gwt.entities.canvas.editors.entities.LengthPropertyEditor;
import org.evdevia.sketch.gwt.entities.canvas.editors.palettes.PaletteElementSelector;
import org.evdevia.sketch.gwt.entities.canvas.editors.palettes.fillstyle.FillStyleFromColorSelector;
import org.evdevia.sketch.gwt.entities.canvas.helpers.ShapeChangeHelper;
import org.evdevia.sketch.gwt.entities.canvas.i18n.EntitiesMessages;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.cmd.ChangeObjectPropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.scientific.canvas.i18n.ScientificMessages;
import org.evdevia.sketch.gwt.scientific.canvas.i18n.ScientificNameMessages;
import org.evdevia.sketch.gwt.scientific.entities.JsDataSet;

/**
 * Editor panel for one JsDataSet, built on AbstrShapeEditor, which supplies getShape() and the
 * wrapped widget.
 */
public class DataSetShapeEditor extends AbstrShapeEditor<JsDataSet> {

	/**
	 * Kept as the raw, possibly URL-encoded string; only urlDisplay shows the decoded form, and
	 * fireChanges compares this raw value with the shape.
	 */
	private String dataUrl;
	/**
	 * Null until setDefaultLabel is called and cleared again by reset; takeDefaultLabel is enabled
	 * only while this is non-empty.
	 */
	private String defaultLabel;
	
	private final VerticalPanel vpanel;
	private final Grid dataGrid;
	private final Label urlDisplay;
	private final TextBox label;
	private final PushButton takeDefaultLabel;
	
	/**
	 * Six rows by four columns; row 4 holds the min and max checkboxes in columns 0 and 2, and
	 * initMinMaxWidgets puts the matching inputs into columns 1 and 3.
	 */
	private final Grid grid;
	private final Grid annoGrid;
	private final PaletteElementSelector<JsStrokeStyle> lineStyle;
	private final FillStyleFromColorSelector fillStyle;
	private final ListBox graphStyle;
	private final ListBox dataMapping;
	private final ListBox prevNext;
	private final CanvasDropDownSelector<String> symbol;
	private final DoubleSpinBox symbolSize;
	private final CheckBox hasTimeZone;
	private final TimeZoneSelector timeZone;
	
	private final CheckBox hasMin;
	/**
	 * Handler tying hasMin to the current min widget; it is removed before a new widget is built
	 * so that handlers do not pile up on the checkbox.
	 */
	private HandlerRegistration hasMinRegistration;
	/**
	 * Typed as HasValue because it holds either a ScientificDoubleSpinBox or a DateDoubleSpinBox;
	 * the code casts it to HasEnabled and Widget wherever it enables or places it.
	 */
	private HasValue<Double> min;
	private final CheckBox hasMax;
	private HandlerRegistration hasMaxRegistration;
	private HasValue<Double> max;
	/**
	 * Each item's position equals its ordinate index, so getSelectedIndex is used directly as the
	 * ordinate number.
	 */
	private final ListBox targetOrdinates;
	
	private final CheckBox showMinMax;
	private final IntegerSpinBox minMaxPrecision;
	
	private final ListBox annotationFont;
	private final DoubleSpinBox annotationFontSize;
	private final CanvasDropDownSelector<String> annotationAlignment;
	private final DoubleSpinBox annotationAngle;
	private final LengthPropertyEditor annotationXlabelspace;
	private final LengthPropertyEditor annotationYlabelspace;
	
	/**
	 * While a range constraint is selected, the bounds and the time zone come from that constraint
	 * and are neither editable here nor written by fireChanges.
	 */
	private final RangeConstraintRefEditor rangeConstraintRefEditor;
	
	/**
	 * Rebuilds the list with labels ordinate(1) to ordinate(n) and values "0" to "n-1". The given
	 * index is selected only if it fits, e.g. n=3 with target 5 makes no explicit selection.
	 */
	protected void initTargetOrdinates(int nOrdinates, int targetOrdinate) {
		targetOrdinates.clear();
		for (int i=0; i<nOrdinates; i++) {
			targetOrdinates.addItem(ScientificMessages.INSTANCE.ordinate(i+1), String.valueOf(i));
		}
		if (targetOrdinate>=0 && targetOrdinate<nOrdinates) {
			targetOrdinates.setSelectedIndex(targetOrdinate);
		}
	}
	
	/**
	 * Builds new min and max inputs that match the time zone checkbox and puts them into grid row
	 * 4, which must stay the row the constructor gives to hasMin and hasMax. A value passed in is
	 * used only when its checkbox is ticked, e.g. hasMin off with min=7 gives a widget showing 0.
	 */
	protected void initMinMaxWidgets(double min, double max) {
		int row = 4;
		// Without removing the old registration, each rebuild would add one more handler to the
		// same checkbox.
		if (hasMinRegistration != null) {
			hasMinRegistration.removeHandler();
		}
		if (hasMaxRegistration != null) {
			hasMaxRegistration.removeHandler();
		}
		// Without a time zone the bounds are plain numbers limited to ±1e12; with one they are
		// edited as dates in the zone chosen in timeZone.
		if (!hasTimeZone.getValue()) {
			this.min = new ScientificDoubleSpinBox(hasMin.getValue() ? min : 0, -1e12, 1e12);
			this.max = new ScientificDoubleSpinBox(hasMax.getValue() ? max : 0, -1e12, 1e12);
		} else {
			this.min = new DateDoubleSpinBox(null, hasMin.getValue() ? min : 0, timeZone.getValue(), null, null);
			this.max = new DateDoubleSpinBox(null, hasMax.getValue() ? max : 0, timeZone.getValue(), null, null);
		}
		((HasEnabled)this.min).setEnabled(hasMin.getValue() && !rangeConstraintRefEditor.isRangeConstraintSelected());
		((HasEnabled)this.max).setEnabled(hasMax.getValue() && !rangeConstraintRefEditor.isRangeConstraintSelected());
		// Enables the widget from the checkbox alone; hasMin itself is disabled while a range
		// constraint is selected, so the user cannot toggle it then.
		hasMinRegistration = hasMin.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				((HasEnabled)DataSetShapeEditor.this.min).setEnabled(event.getValue()); 
			}
		});
		hasMaxRegistration = hasMax.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				((HasEnabled)DataSetShapeEditor.this.max).setEnabled(event.getValue()); 
			}
		});
		// Setting the cell replaces the widget built by the previous call, so the grid always
		// shows the current pair.
		grid.setWidget(row, 1, (Widget) this.min);
		grid.setWidget(row, 3, (Widget) this.max);
	}
	
	/**
	 * Reads only the first entry of the shape's array and returns -1 when the array is null or
	 * empty, which is the value that means no selection elsewhere.
	 */
	private static final int getTargetOrdinate(JsDataSet shape) {
		JsArrayInteger to = shape.getTargetOrdinates();
		if (to == null) return -1;
		if (to.length() <= 0) return -1;
		return to.get(0);
	}
	
	/**
	 * Wraps the selected index in a one-element JavaScript array, the form the shape stores;
	 * returns null when nothing is selected.
	 */
	private final JsArrayInteger getTargetOrdinates() {
		if (targetOrdinates.getSelectedIndex() < 0) return null;
		JsArrayInteger ret = (JsArrayInteger) JavaScriptObject.createArray();
		ret.push(targetOrdinates.getSelectedIndex());
		return ret;
	}
	
	/**
	 * nOrdinates sets how many choices the target ordinate list offers; setOrdinateCount can
	 * change it later.
	 */
	public DataSetShapeEditor(JsDataSet shape, EntitiesShapeEditorVisitor visitor, int nOrdinates) {
		super(shape, visitor);
		
		dataUrl = shape.getDataUrl();
		// The button below starts disabled to match; only setDefaultLabel can enable it.
		defaultLabel = null;
		
		vpanel = new VerticalPanel();
		
		dataGrid = new Grid(2, 3);
		
		label = new TextBox();
		label.setText(shape.getLabel());
		label.setWidth("40em");
		
		takeDefaultLabel = new PushButton();
		takeDefaultLabel.setTitle(ScientificMessages.INSTANCE.takeDefaultLabel());
		takeDefaultLabel.setStyleName("gwt-scientific-canvas-leftButton");
		takeDefaultLabel.setEnabled(false);
		
		dataGrid.setText(0, 0, EntitiesMessages.INSTANCE.label());
		dataGrid.setWidget(0, 1, label);
		dataGrid.setWidget(0, 2, takeDefaultLabel);
		
		urlDisplay = new Label();
		// The URL is shown decoded for reading; a null URL leaves the label empty.
		urlDisplay.setText(dataUrl == null ? null : URL.decode(dataUrl));
		urlDisplay.setWidth("40em");
		
		dataGrid.setText(1, 0, ScientificMessages.INSTANCE.dataUrl());
		dataGrid.setWidget(1, 1, urlDisplay);
		
		vpanel.add(dataGrid);
		
		grid = new Grid(6, 4);
		
		int row = 0;
		
		lineStyle = visitor.newStrokeStyleSelector(shape.getLineStyle(), true);
		lineStyle.setPixelSize(150, 35);
		grid.setText(row, 0,  EntitiesMessages.INSTANCE.strokeStyle());
		grid.setWidget(row, 1, lineStyle);
		fillStyle = visitor.newFillStyleSelector(shape.getFillStyle(), true);
		fillStyle.setPixelSize(150, 35);
		grid.setText(row, 2,  EntitiesMessages.INSTANCE.fillStyle());
		grid.setWidget(row, 3, fillStyle);
		
		row++;
		
		symbol = visitor.newStyledPointTypeSelector(shape.getSymbol());
		symbol.setPixelSize(120, 35);
		symbolSize = visitor.newSymbolSizeSelector(shape.getSymbolSize());
		grid.setText(row, 0, EntitiesMessages.INSTANCE.symbol());
		grid.setWidget(row, 1, symbol);
		grid.setText(row, 2, EntitiesMessages.INSTANCE.symbolSize());
		grid.setWidget(row, 3, symbolSize);
		
		row++;
		
		graphStyle = new ListBox();
		graphStyle.addItem(ScientificMessages.INSTANCE.graphTypePoint(), "point");
		graphStyle.addItem(ScientificMessages.INSTANCE.graphTypeInterpolate(), "interpolate");
		graphStyle.addItem(ScientificMessages.INSTANCE.graphTypeLine(), "line");
		graphStyle.addItem(ScientificMessages.INSTANCE.graphTypeBar(), "bar");
		// Selects the item whose value string equals the shape's graph style.
		ListBoxHelper.setSelectedValue(graphStyle, shape.getGraphStyle());

		dataMapping = new ListBox();
		dataMapping.addItem(ScientificMessages.INSTANCE.dataMappingChronological(), "chronological");
		dataMapping.addItem(ScientificMessages.INSTANCE.dataMappingParametrized(), "parametrized");
		dataMapping.addItem(ScientificMessages.INSTANCE.dataMappingMinMax(), "minmax");
		dataMapping.addItem(ScientificMessages.INSTANCE.dataMappingMinMidMax(), "minmidmax");
		dataMapping.addItem(ScientificMessages.INSTANCE.dataMappingBoxWhisker(), "boxwhisker");
		ListBoxHelper.setSelectedValue(dataMapping, shape.getDataMapping());
		
		grid.setText(row, 0,  ScientificMessages.INSTANCE.graphStyle());
		grid.setWidget(row, 1, graphStyle);
		grid.setText(row, 2, ScientificMessages.INSTANCE.datamapping());
		grid.setWidget(row, 3, dataMapping);

		row++;
		
		prevNext = new ListBox();
		prevNext.addItem(ScientificMessages.INSTANCE.prevNextNone(), "none");
		prevNext.addItem(ScientificMessages.INSTANCE.prevNextLeft(), "left");
		prevNext.addItem(ScientificMessages.INSTANCE.prevNextRight(), "right");
		prevNext.addItem(ScientificMessages.INSTANCE.prevNextBoth(), "both");
		ListBoxHelper.setSelectedValue(prevNext, shape.getPrevNext());
		
		grid.setText(row, 0, ScientificMessages.INSTANCE.prevNext());
		grid.setWidget(row, 1, prevNext);

		hasTimeZone = new CheckBox(EntitiesMessages.INSTANCE.timezone());
		// A null time zone on the shape means no time zone: the box is unticked and the selector
		// gets its default zone.
		if (shape.getTimezone() == null) {
			hasTimeZone.setValue(false);
			timeZone = new TimeZoneSelector();
		} else {
			hasTimeZone.setValue(true);
			timeZone = new TimeZoneSelector(shape.getTimezone());
		}
		grid.setWidget(row, 2, hasTimeZone);
		grid.setWidget(row, 3, timeZone);
		
		row++;
		
		hasMin = new CheckBox(ScientificMessages.INSTANCE.minimum());
		hasMinRegistration = null;
		// Only the checkboxes are set here; the inputs are created later by initMinMaxWidgets,
		// once the time zone controls and the range constraint editor exist.
		hasMin.setValue(shape.hasMin());
		hasMax = new CheckBox(ScientificMessages.INSTANCE.maximum());
		hasMaxRegistration = null;
		hasMax.setValue(shape.hasMax());
		grid.setWidget(row, 0, hasMin);
		grid.setWidget(row, 2, hasMax);

		row++;
		
		targetOrdinates = new ListBox();
		// Needs the ListBox created just above, and getTargetOrdinate turns a missing target into
		// -1.
		initTargetOrdinates(nOrdinates, getTargetOrdinate(shape));
		
		grid.setText(row, 0, ScientificMessages.INSTANCE.targetOrdinate());
		grid.setWidget(row, 1, targetOrdinates);
		
		vpanel.add(grid);
		
		final Label lbl = new Label(ScientificMessages.INSTANCE.annotations());
		lbl.getElement().getStyle().setFontWeight(Style.FontWeight.BOLD);
		vpanel.add(lbl);
		
		annoGrid = new Grid(4, 4);
		
		row = 0;
		
		showMinMax = new CheckBox(ScientificMessages.INSTANCE.showMinMax());
		showMinMax.setValue(shape.isShowMinmax());
		minMaxPrecision = new IntegerSpinBox(shape.getMinmaxPrecision(), 1, 3, 0, 16);
		// The precision can only be edited while min/max annotations are shown, and the handler
		// below keeps it that way.
		minMaxPrecision.setEnabled(showMinMax.getValue());
		showMinMax.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				DataSetShapeEditor.this.minMaxPrecision.setEnabled(event.getValue());
			}
		});
		annoGrid.setWidget(row, 1, showMinMax);
		annoGrid.setText(row, 2, EntitiesMessages.INSTANCE.precision());
		annoGrid.setWidget(row, 3, minMaxPrecision);
		
		row++;

		annotationFont = visitor.newFontSelector(shape.getAnnotationFont());
		annotationFontSize = visitor.newFontSizeSelector(shape.getAnnotationFontSize());
		annoGrid.setText(row, 0, EntitiesMessages.INSTANCE.font());
		annoGrid.setWidget(row, 1, annotationFont);
		annoGrid.setText(row, 2, EntitiesMessages.INSTANCE.fontsize());
		annoGrid.setWidget(row, 3, annotationFontSize);
		
		row++;
		
		annotationAlignment = visitor.newTextAlignSelector(shape.getAnnotationAlignment());
		annotationAlignment.setPixelSize(150, 45);
		annotationAngle = visitor.newAngleSelector(shape.getAnnotationAngle());
		annoGrid.setText(row, 0, EntitiesMessages.INSTANCE.alignment());
		annoGrid.setWidget(row, 1, annotationAlignment);
		annoGrid.setText(row, 2, EntitiesMessages.INSTANCE.angle());
		annoGrid.setWidget(row, 3, annotationAngle);
		
		row++;
		
		annotationXlabelspace = visitor.newWidthEditor(shape.getAnnotationXlabelspace());
		annotationYlabelspace = visitor.newWidthEditor(shape.getAnnotationYlabelspace());
		annoGrid.setText(row, 0, ScientificMessages.INSTANCE.annotationXlabelspace());
		annoGrid.setWidget(row, 1, annotationXlabelspace);
		annoGrid.setText(row, 2, ScientificMessages.INSTANCE.annotationYlabelspace());
		annoGrid.setWidget(row, 3, annotationYlabelspace);
		
		vpanel.add(annoGrid);
		
		rangeConstraintRefEditor = visitor.newRangeConstraintRefEditor(shape.getRangeConstraintRef());
		vpanel.add(rangeConstraintRefEditor);
		
		initWidget(vpanel);
		
		// Has to run after rangeConstraintRefEditor and the time zone controls exist, because it
		// reads both to pick the widget type and its enabled state.
		initMinMaxWidgets(shape.getMin(), shape.getMax());
		
		// Changing the zone rebuilds the date inputs and carries over their current values, so the
		// bounds stay the same as the zone changes.
		timeZone.addValueChangeHandler(new  ValueChangeHandler<String>() {
			public void onValueChange(ValueChangeEvent<String> event) {
				initMinMaxWidgets(DataSetShapeEditor.this.min.getValue(), DataSetShapeEditor.this.max.getValue());
			}
		});
		
		hasTimeZone.addValueChangeHandler(new  ValueChangeHandler<Boolean>() {
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				// Switching the time zone on or off changes the input type, so the bounds are
				// rebuilt as plain numbers or as dates.
				DataSetShapeEditor.this.timeZone.setEnabled(event.getValue() && !DataSetShapeEditor.this.rangeConstraintRefEditor.isRangeConstraintSelected());
				initMinMaxWidgets(DataSetShapeEditor.this.min.getValue(), DataSetShapeEditor.this.max.getValue());
			}
		});
		
		// Sets the first enabled states; the handler below keeps them matched to later constraint
		// selections.
		hasMin.setEnabled(!rangeConstraintRefEditor.isRangeConstraintSelected());
		hasMax.setEnabled(!rangeConstraintRefEditor.isRangeConstraintSelected());
		hasTimeZone.setEnabled(!rangeConstraintRefEditor.isRangeConstraintSelected());
		timeZone.setEnabled(hasTimeZone.getValue() && !rangeConstraintRefEditor.isRangeConstraintSelected());
		
		// Treats the event value as whether a range constraint is now selected and turns the bound
		// and time zone controls off or back on.
		rangeConstraintRefEditor.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				DataSetShapeEditor.this.hasMin.setEnabled(!event.getValue());
				DataSetShapeEditor.this.hasMax.setEnabled(!event.getValue());
				((HasEnabled)DataSetShapeEditor.this.min).setEnabled(DataSetShapeEditor.this.hasMin.getValue() && !event.getValue());
				((HasEnabled)DataSetShapeEditor.this.max).setEnabled(DataSetShapeEditor.this.hasMax.getValue() && !event.getValue());
				DataSetShapeEditor.this.hasTimeZone.setEnabled(!event.getValue());
				DataSetShapeEditor.this.timeZone.setEnabled(DataSetShapeEditor.this.hasTimeZone.getValue() && !event.getValue());				
			}
		});
		
		takeDefaultLabel.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// A null or empty default does nothing. setValue without the fire flag does not
				// notify handlers added through addLabelChangeHandler.
				if (defaultLabel  != null && defaultLabel.length() > 0) {
					label.setValue(defaultLabel);
				}
			}
		});
	}

	/**
	 * Keeps the current selection only if it still fits, e.g. index 2 with a new count of 2 is not
	 * selected again.
	 */
	public void setOrdinateCount(int nOrdinates) {
		initTargetOrdinates(nOrdinates, targetOrdinates.getSelectedIndex());
	}

	public JsStrokeStyle getLineStyle() {
		return lineStyle.getValue();
	}

	public String getDataUrl() {
		return dataUrl;
	}
	
	/**
	 * Updates both the stored raw URL and its decoded display; fireChanges later compares the raw
	 * value with the shape.
	 */
	public void setDataUrl(String dataUrl) {
		this.dataUrl = dataUrl;
		urlDisplay.setText(URL.decode(dataUrl));
	}
	
	public String getLabel() {
		return label.getValue();
	}
	
	public String getDefaultLabel() {
		return this.defaultLabel;
	}
	
	/**
	 * Replaces the label only if it is blank or still equals the previous default, so typed labels
	 * survive. With default "A" and label "A", a new default "B" sets "B", but "Mine" stays. The
	 * true flag fires label change handlers.
	 */
	public void setDefaultLabel(String label) {
		if (this.label.getText() == null || this.label.getText().isEmpty() || this.label.getText().equals(defaultLabel)) {
			this.label.setValue(label, true);
		}
		this.defaultLabel = label;
		this.takeDefaultLabel.setEnabled(this.defaultLabel != null && !this.defaultLabel.isEmpty());
	}
	
	/**
	 * Passes straight through to the constraint editor, whose change handler then updates the
	 * enabled states here.
	 */
	public void selectRangeConstraint(String id, double delta) {
		rangeConstraintRefEditor.selectRangeConstraint(id, delta);
	}
	
	/**
	 * Localised display name of this shape type.
	 */
	public String getShapeName() {
		return ScientificNameMessages.INSTANCE.dataset();
	}

	/**
	 * Loads every widget again from the shape and drops the default label. The checkboxes must be
	 * set before initMinMaxWidgets, which reads them. When the shape has no time zone, the
	 * selector keeps its last value.
	 */
	public void reset() {
		dataUrl = getShape().getDataUrl();
		urlDisplay.setText(dataUrl == null ? null : URL.decode(dataUrl));

		defaultLabel = null;
		this.takeDefaultLabel.setEnabled(false);
		label.setValue(getShape().getLabel(), true);
		
		ListBoxHelper.setSelectedValue(dataMapping, getShape().getDataMapping());
		ListBoxHelper.setSelectedValue(graphStyle, getShape().getGraphStyle());
		ListBoxHelper.setSelectedValue(prevNext, getShape().getPrevNext());
		
		// Passes -1 when the shape has no target ordinate, which clears the selection.
		targetOrdinates.setSelectedIndex(getTargetOrdinate(getShape()));
		showMinMax.setValue(getShape().isShowMinmax());
		minMaxPrecision.setEnabled(showMinMax.getValue());
		minMaxPrecision.setValue(getShape().getMinmaxPrecision());
		lineStyle.setValue(getShape().getLineStyle());
		fillStyle.setSelected(getShape().getFillStyle());
		symbol.setValue(getShape().getSymbol());
		symbolSize.setValue(getShape().getSymbolSize());
		
		if (getShape().getTimezone() == null) {
			hasTimeZone.setValue(false);
		} else {
			hasTimeZone.setValue(true);
			timeZone.setValue(getShape().getTimezone());
		}
		
		hasMin.setValue(getShape().hasMin());
		hasMax.setValue(getShape().hasMax());
		
		// Replaces the bound inputs so their type matches the time zone checkbox that was just
		// reloaded.
		initMinMaxWidgets(getShape().getMin(), getShape().getMax());
		
		annotationAlignment.setValue(getShape().getAnnotationAlignment());
		annotationAngle.setValue(getShape().getAnnotationAngle());
		ListBoxHelper.setSelectedValue(annotationFont, getShape().getAnnotationFont());
		annotationFontSize.setValue(getShape().getAnnotationFontSize());
		annotationXlabelspace.setValue(getShape().getAnnotationXlabelspace());
		annotationYlabelspace.setValue(getShape().getAnnotationYlabelspace());
		
		// Enabled states are set again only after the reference is restored, because they depend
		// on whether a constraint is selected.
		rangeConstraintRefEditor.setRangeConstraintRef(getShape().getRangeConstraintRef());
		hasMin.setEnabled(!rangeConstraintRefEditor.isRangeConstraintSelected());
		hasMax.setEnabled(!rangeConstraintRefEditor.isRangeConstraintSelected());
		((HasEnabled)min).setEnabled(!rangeConstraintRefEditor.isRangeConstraintSelected() && hasMin.getValue());
		((HasEnabled)max).setEnabled(!rangeConstraintRefEditor.isRangeConstraintSelected() && hasMax.getValue());
		hasTimeZone.setEnabled(!rangeConstraintRefEditor.isRangeConstraintSelected());
		timeZone.setEnabled(!rangeConstraintRefEditor.isRangeConstraintSelected() && hasTimeZone.getValue());
	}

	/**
	 * Passes each property name and widget value to ShapeChangeHelper.changeIfModified, which
	 * collects commands in cmds, then raises them together for the shape. Time zone and bounds are
	 * skipped while a range constraint is selected, and the constraint editor adds its own change
	 * if it has one.
	 */
	public void fireChanges() {
		final List<ShapeCmd> cmds = new ArrayList<ShapeCmd>();
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "dataUrl", dataUrl);
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "label", label.getText());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "dataMapping", ListBoxHelper.getSelectValue(dataMapping));
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "graphStyle", ListBoxHelper.getSelectValue(graphStyle));
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "prevNext", ListBoxHelper.getSelectValue(prevNext));
		// Compared by index because the property is an array. A shape with [2] and selection 2
		// adds nothing; a shape with no target and selection 0 adds a command holding [0].
		if (getTargetOrdinate(getShape()) != targetOrdinates.getSelectedIndex()) {
			cmds.add(new ChangeObjectPropertyCmd(getShape(), "targetOrdinates", getTargetOrdinates()));
		}
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "showMinmax", showMinMax.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "minmaxPrecision", minMaxPrecision.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "lineStyle", lineStyle.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "fillStyle", fillStyle.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "symbol", symbol.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "symbolSize", symbolSize.getValue());
		if (!rangeConstraintRefEditor.isRangeConstraintSelected()) {
			if (hasTimeZone.getValue()) {
				ShapeChangeHelper.changeIfModified(cmds, getShape(), "timezone", timeZone.getValue());
			} else {
				// The cast chooses the String overload so the time zone is cleared to null.
				ShapeChangeHelper.changeIfModified(cmds, getShape(), "timezone", (String) null);
			}
			// NaN stands for a bound that is not set, so unticking the checkbox clears the stored
			// value.
			ShapeChangeHelper.changeIfModified(cmds, getShape(), "min", hasMin.getValue() ? min.getValue() : Double.NaN);
			ShapeChangeHelper.changeIfModified(cmds, getShape(), "max", hasMax.getValue() ? max.getValue() : Double.NaN);
		}
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "annotationFont", ListBoxHelper.getSelectValue(annotationFont));
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "annotationFontSize", annotationFontSize.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "annotationAlignment", annotationAlignment.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "annotationAngle", annotationAngle.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "annotationXlabelspace", annotationXlabelspace.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "annotationYlabelspace", annotationYlabelspace.getValue());
		ShapeChangeHelper.changeIfNotNull(cmds, rangeConstraintRefEditor.getChange(getShape()));
		ShapeChangeHelper.raiseChanges(cmds, getShape());
	}

	/**
	 * Handlers hear label changes from setDefaultLabel and reset, which fire events, and from user
	 * edits.
	 */
	public HandlerRegistration addLabelChangeHandler(ValueChangeHandler<String> handler) {
		return label.addValueChangeHandler(handler);
	}

	/**
	 * Returns the live selection, the same value fireChanges compares with the shape.
	 */
	public JsFillStyle getFillStyle() {
		return fillStyle.getValue();
	}

}
