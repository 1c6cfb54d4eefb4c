/*
 * Edits the properties of table cells in a GWT panel: a type selector, shared styling controls, a
 * border selector, and controls shown only for some cell types. A single cell is loaded with
 * setState, and getState builds a new cell object from the widgets. A multi-cell TableSelection is
 * loaded with setSelection, and getSelection writes the widget values back into that same object.
 * Widget edits go through two handler objects that start 100 ms debounce timers; these fire a
 * ValueChangeEvent carrying getState() and a SelectionEvent carrying getSelection(). setState and
 * setSelection cancel both timers before reloading the widgets.
 */
package org.evdevia.sketch.gwt.scientific.canvas.editors.parts;

import com.google.gwt.event.dom.client.BlurEvent;
import com.google.gwt.event.dom.client.BlurHandler;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasOpenHandlers;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HasVisibility;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import org.evdevia.gwt.extras.input.DateDoubleSpinBox;
import org.evdevia.gwt.extras.input.DoubleSpinBox;
import org.evdevia.gwt.extras.input.ListBoxHelper;
import org.evdevia.gwt.extras.input.ScientificDoubleSpinBox;
import org.evdevia.gwt.extras.input.TimeZoneSelector;
import org.evdevia.gwt.extras.layout.ResizeVerticalPanel;
import org.evdevia.gwt.extras.layout.ResizeableComposite;
import org.evdevia.gwt.extras.selection.CanvasDropDownSelector;
import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.entities.canvas.editors.constraints.RangeConstraintRefEditor;
import org.evdevia.sketch.gwt.entities.canvas.editors.palettes.PaletteElementSelector;
import org.evdevia.sketch.gwt.entities.canvas.i18n.EntitiesMessages;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.constraints.JsRangeConstraintRef;
import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.richtext.editor.TextEntityArea;
import org.evdevia.sketch.gwt.richtext.editor.TextEntityToolbar;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrTableCell;
import org.evdevia.sketch.gwt.scientific.canvas.i18n.ScientificMessages;
import org.evdevia.sketch.gwt.scientific.entities.JsCellBorder;
import org.evdevia.sketch.gwt.scientific.entities.JsDataUrlCell;
import org.evdevia.sketch.gwt.scientific.entities.JsRichtextCell;
import org.evdevia.sketch.gwt.scientific.entities.JsRichtextUrlCell;
import org.evdevia.sketch.gwt.scientific.entities.JsTimeKeyCell;

/**
 * Acts as the source of three event kinds: OpenEvent with the URL label text, ValueChangeEvent
 * with a newly built cell, and SelectionEvent with the updated TableSelection.
 */
public class TableCellPanel extends ResizeableComposite implements
                                                       HasOpenHandlers<String>, HasValueChangeHandlers<JsAbstrTableCell>,
                                                       HasSelectionHandlers<TableSelection> {
	private static final JsLog log                 = LogEngine.getLog("TableCellPanel");

	/**
	 * Picks which type-specific widgets configureCustomProps shows. The typeSelector indexes map
	 * as 0 TIMEKEY, 1 DATA_URL, 2 TEXT, 3 TEXT_URL, and 4 (the "not set" entry) NONE.
	 */
	private enum CELL_MODE {
		NONE,
		TEXT,
		TIMEKEY,
		DATA_URL,
		TEXT_URL
	}

	/**
	 * Supplies the selector widgets, the id generator used by getState, the range constraint
	 * editor and the default text color.
	 */
	private EntitiesShapeEditorVisitor bv;

	private ResizeVerticalPanel        vPanel;

	private final PaletteElementSelector<JsColor> textColor;
	private final PaletteElementSelector<JsColor> backgroundColor;
	private final CanvasDropDownSelector<String> alignment;
	private final ListBox              font;
	private final DoubleSpinBox        fontSize;
	private final DoubleSpinBox        lineSkip;
	private final DoubleSpinBox        angle;

	private final DoubleSpinBox        paddingLeft;
	private final DoubleSpinBox        paddingRight;
	private final DoubleSpinBox        paddingTop;
	private final DoubleSpinBox        paddingBottom;

	private final TextEntityToolbar		richTextToolbar;
	private final TextEntityArea		richText;

	private final ListBox				typeSelector;
	private final HorizontalPanel		rangeConstraintPanel;

	private final TimeZoneSelector		timeZone;
	private final ListBox				dispositionSelector;
	private final Grid					minMaxGrid;
	private final CheckBox				hasMin;
	/**
	 * Handle for the listener that enables the current min box when hasMin is toggled;
	 * initMinMaxWidgets removes it before registering a new one, so listeners do not pile up each
	 * time the boxes are rebuilt.
	 */
	private HandlerRegistration			hasMinRegistration;
	/**
	 * Stays null until initMinMaxWidgets first runs. It then holds a ScientificDoubleSpinBox or a
	 * DateDoubleSpinBox, and the code casts it to HasEnabled, HasVisibility and Widget, so any
	 * replacement type must implement all three.
	 */
	private HasValue<Double>			min;
	private final CheckBox				hasMax;
	private HandlerRegistration			hasMaxRegistration;
	private HasValue<Double>			max;
	private final RangeConstraintRefEditor rangeConstraintRefEditor;
	private final ListBox precision;
	private Label				urlLabel;

	/**
	 * Not editable in this panel: copied from a loaded cell into every cell that getState builds,
	 * and reset back to 1 by reset().
	 */
	private int                    rowSpan;
	private int                    colSpan;

	private final CellBorderSelector borderPositionSelector;
	/**
	 * Set only by setSelection or the setter, and stays null until then; getState passes it to
	 * JsCellBorder for the time-key and data-url types.
	 */
	private String				innerBorderOrientation;

	private final CellChangeHandler cellChangeHandler;

	private final SelectionChangeHandler selectionChangeHandler;

	/**
	 * Created lazily on first use and reused afterwards, so a new schedule replaces the pending
	 * one instead of adding a second.
	 */
	private Timer cellChangeTimer;

	private Timer selectionTimer;
	/**
	 * Non-null only after setSelection with a non-null value; reset clears it, and while it is
	 * null no selection events fire.
	 */
	private TableSelection tableSelection;

	/**
	 * Drops any pending deferred event so it cannot fire after the widgets have been reloaded,
	 * where it would report the newly loaded values as an edit.
	 */
	protected void cancelChangeTimers() {
		if (null != cellChangeTimer) {
			cellChangeTimer.cancel();
		}
		if (null != selectionTimer) {
			selectionTimer.cancel();
		}		
	}
	
	/**
	 * Debounces cell change events: GWT Timer.schedule replaces a pending schedule. For example,
	 * edits at 0, 50 and 120 ms schedule at 100, then 150, then 220 ms, and only one event fires
	 * at 220 ms. The state is read by getState only when the timer runs, so the event carries the
	 * latest widget values.
	 */
	protected void fireDeferredCellChange(int timeout) {
		if(null == cellChangeTimer) {
			cellChangeTimer = new Timer() {
				@Override
				public void run() {
					ValueChangeEvent.fire(TableCellPanel.this, getState());
				}
			};
		}
		// A zero timeout fires synchronously; cancelling first stops a pending scheduled run from
		// sending a second, duplicate event afterwards.
		if(0 == timeout) {
			cellChangeTimer.cancel();
			cellChangeTimer.run();
		} else {
			cellChangeTimer.schedule(timeout);
		}
	}

	/**
	 * Same debounce scheme as the cell change path, but it does nothing until a selection exists.
	 * When the timer runs, getSelection copies the widget values into tableSelection, and the
	 * event fires only if that returns non-null.
	 */
	protected void fireDeferredSelectionChange(int timeout) {
		if(null == tableSelection) {
			return;
		}
		if(null == selectionTimer) {
			selectionTimer = new Timer() {
				public void run() {
					TableSelection sel = getSelection();
					log.info("fireDeferredSelectionChange called, sel is "+(null != sel ? "not null" : "null"));
					if(null != sel) {
						SelectionEvent.fire(TableCellPanel.this, sel);
					}
				}
			};
		}
		if(0 == timeout) {
			selectionTimer.cancel();
			selectionTimer.run();
		} else {
			selectionTimer.schedule(timeout);
		}
	}

	/**
	 * Handles value and change events by debouncing for 100 ms. A blur fires at once, so leaving
	 * the rich text area reports its content without waiting. It is created as a raw type so that
	 * one instance can be registered on widgets with different value types.
	 */
	private final class CellChangeHandler<T> implements ValueChangeHandler<T>, ChangeHandler, BlurHandler {
		@Override
		public void onValueChange(ValueChangeEvent<T> event) {
			fireDeferredCellChange(100);
		}

		@Override
		public void onChange(ChangeEvent event) {
			fireDeferredCellChange(100);
		}

		public void onBlur(BlurEvent event) {
			fireDeferredCellChange(0);
		}
	}

	/**
	 * Registered only on the shared styling and border widgets, never on the type-specific ones,
	 * so editing a URL, min/max or rich text never produces a selection event.
	 */
	private final class SelectionChangeHandler<T> implements ValueChangeHandler<T>, ChangeHandler {
		@Override
		public void onValueChange(ValueChangeEvent<T> event) {
			fireDeferredSelectionChange(100);
		}

		@Override
		public void onChange(ChangeEvent event) {
			fireDeferredSelectionChange(100);
		}
	}

	/**
	 * Builds the widget tree and wires every control to one or both change handlers. The range
	 * constraint editor comes from bv, and the controls start from the defaults given to bv's
	 * factory methods.
	 */
	public TableCellPanel(EntitiesShapeEditorVisitor bv) {
		this.bv = bv;
		this.cellChangeHandler = new CellChangeHandler();
		this.selectionChangeHandler = new SelectionChangeHandler();

		vPanel = new ResizeVerticalPanel();

		typeSelector = new ListBox();
		typeSelector.addItem(ScientificMessages.INSTANCE.timeKey());
		typeSelector.addItem(ScientificMessages.INSTANCE.timeKeyedData());
		typeSelector.addItem(ScientificMessages.INSTANCE.staticText());
		typeSelector.addItem(ScientificMessages.INSTANCE.dynamicText());
		typeSelector.addItem(EntitiesMessages.INSTANCE.notSet());
		// Index 4 is the "not set" entry, which maps to CELL_MODE.NONE in the switch below.
		typeSelector.setSelectedIndex(4);
		// Registered before cellChangeHandler, so the visible widgets switch to the new mode
		// before the deferred cell change is scheduled; getState reads the selected index again
		// when the timer fires.
		typeSelector.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				switch(typeSelector.getSelectedIndex()) {
				case 0:
					configureCustomProps(CELL_MODE.TIMEKEY);
					break;
				case 1:
					configureCustomProps(CELL_MODE.DATA_URL);
					break;
				case 2:
					configureCustomProps(CELL_MODE.TEXT);
					break;
				case 3:
					configureCustomProps(CELL_MODE.TEXT_URL);
					break;
				default:
					configureCustomProps(CELL_MODE.NONE);
					break;
				}
			}
		});
		typeSelector.addChangeHandler(cellChangeHandler);
		HorizontalPanel selectorGrid = new HorizontalPanel();
		selectorGrid.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		selectorGrid.add(typeSelector);
		vPanel.add(selectorGrid);

		hasMin = new CheckBox(ScientificMessages.INSTANCE.minimum());
		hasMin.addValueChangeHandler(cellChangeHandler);
		hasMinRegistration = null;
		hasMax = new CheckBox(ScientificMessages.INSTANCE.maximum());
		hasMax.addValueChangeHandler(cellChangeHandler);
		hasMaxRegistration = null;

		// The grid has one row and six columns: 0 time zone, 1 precision, 2 hasMin, 3 min box, 4
		// hasMax, 5 max box. Columns 3 and 5 are filled by initMinMaxWidgets, and the grid stays
		// hidden until a mode shows it.
		minMaxGrid = new Grid(1, 6);
		minMaxGrid.setWidget(0, 2, hasMin);
		minMaxGrid.setWidget(0, 4, hasMax);
		minMaxGrid.setVisible(false);

		timeZone = new TimeZoneSelector();
		timeZone.addValueChangeHandler(cellChangeHandler);

		dispositionSelector = new ListBox();
		dispositionSelector.addItem(ScientificMessages.INSTANCE.primaryData(), "primary");
		dispositionSelector.addItem(ScientificMessages.INSTANCE.secondaryData(), "secondary");
		dispositionSelector.addChangeHandler(cellChangeHandler);

		// The value change events from this editor carry a Boolean; the separate handler
		// registered below treats true as a selected constraint.
		rangeConstraintRefEditor = bv.newRangeConstraintRefEditor(null);
		rangeConstraintRefEditor.addValueChangeHandler(cellChangeHandler);
		
		precision = new ListBox();
		precision.addItem(EntitiesMessages.INSTANCE.year(), "0");
		precision.addItem(EntitiesMessages.INSTANCE.yearMonth(), "1");
		precision.addItem(EntitiesMessages.INSTANCE.yearMonthDay(), "2");
		precision.addItem(EntitiesMessages.INSTANCE.ymdHour(), "3");
		precision.addItem(EntitiesMessages.INSTANCE.ymdHourMinute(), "4");
		precision.addItem(EntitiesMessages.INSTANCE.ymdHourMinuteSecond(), "5");
		precision.addItem(EntitiesMessages.INSTANCE.ymdTimestamp(), "6");
		
		precision.addChangeHandler(cellChangeHandler);

		minMaxGrid.setWidget(0, 1, precision);
		minMaxGrid.setWidget(0, 0, timeZone);

		rangeConstraintPanel = new HorizontalPanel();
		rangeConstraintPanel.add(dispositionSelector);
		rangeConstraintPanel.add(rangeConstraintRefEditor);

		// In data-url mode, rebuilds the min and max boxes with their current values, so date
		// boxes are recreated with the newly chosen zone. In that mode min and max already exist,
		// because configureCustomProps(DATA_URL) creates them.
		timeZone.addValueChangeHandler(new ValueChangeHandler<String>() {
			@Override
			public void onValueChange(ValueChangeEvent<String> event) {
				if(1 == typeSelector.getSelectedIndex()) {
					initMinMaxWidgets(min.getValue(), max.getValue());
				}
			}
		});
		
		// While a constraint is selected (event value true), the manual min/max checkboxes, boxes
		// and time zone are disabled. This matches getState, which then takes min, max and zone
		// from the constraint. A box is enabled only if its checkbox is ticked.
		rangeConstraintRefEditor.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				hasMin.setEnabled(!event.getValue());
				hasMax.setEnabled(!event.getValue());
				if(null != min) {
					((HasEnabled) min).setEnabled(hasMin.getValue() && !event.getValue());
				}
				if(null != max) {
					((HasEnabled) max).setEnabled(hasMax.getValue() && !event.getValue());
				}
				timeZone.setEnabled(!event.getValue());
			}
		});
		
		// Holds the URL of data-url and text-url cells, set by setDataUrl or by a loaded cell;
		// clicking it fires an OpenEvent with that text.
		urlLabel = new Label();
		urlLabel.setSize("100%", "27px");
		urlLabel.setStylePrimaryName("gwt-scientific-url-label");
		urlLabel.setVisible(false);
		urlLabel.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				OpenEvent.fire(TableCellPanel.this, urlLabel.getText());				
			}
		});

		VerticalPanel customPropertyPanel = new VerticalPanel();
		customPropertyPanel.setWidth("100%");
		customPropertyPanel.add(minMaxGrid);
		customPropertyPanel.add(rangeConstraintPanel);
		customPropertyPanel.add(urlLabel);

		HorizontalPanel propPanel1 = new HorizontalPanel();
		propPanel1.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		propPanel1.add(new Label(EntitiesMessages.INSTANCE.alignment()));
		alignment = this.bv.newTextAlignSelector("center-left");
		alignment.addValueChangeHandler(selectionChangeHandler);
		alignment.addValueChangeHandler(cellChangeHandler);
		// The popup is width*cols*1.2 wide and height*(cols+2) tall, so a 100x22 one-column
		// selector gets a 120x66 popup.
		configureCanvasSelector(alignment, 100, 22, 1);
		propPanel1.add(alignment);
		rowSpan = 1;
		colSpan = 1;
		borderPositionSelector = new CellBorderSelector(this.bv);
		borderPositionSelector.setTitle(ScientificMessages.INSTANCE.selectBorderTooltip());
		borderPositionSelector.addValueChangeHandler(selectionChangeHandler);
		propPanel1.add(borderPositionSelector);
        // Each padding side starts at 2.0 and notifies both handlers, so padding edits reach both
        // single cells and selections.
        paddingLeft = this.bv.newPaddingSelector(2.0);
        paddingLeft.setVisibleLength(4);
        paddingLeft.addValueChangeHandler(selectionChangeHandler);
        paddingLeft.addValueChangeHandler(cellChangeHandler);
        propPanel1.add(paddingLeft);
        paddingRight = this.bv.newPaddingSelector(2.0);
        paddingRight.setVisibleLength(4);
        paddingRight.addValueChangeHandler(selectionChangeHandler);
        paddingRight.addValueChangeHandler(cellChangeHandler);
        propPanel1.add(paddingRight);
        paddingTop = this.bv.newPaddingSelector(2.0);
        paddingTop.setVisibleLength(4);
        paddingTop.addValueChangeHandler(selectionChangeHandler);
        paddingTop.addValueChangeHandler(cellChangeHandler);
        propPanel1.add(paddingTop);
        paddingBottom = this.bv.newPaddingSelector(2.0);
        paddingBottom.setVisibleLength(4);
        paddingBottom.addValueChangeHandler(selectionChangeHandler);
        paddingBottom.addValueChangeHandler(cellChangeHandler);
        propPanel1.add(paddingBottom);
        vPanel.add(propPanel1);
		
		HorizontalPanel propPanel2 = new HorizontalPanel();
		propPanel2.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

		// text color
		propPanel2.add(new Label(EntitiesMessages.INSTANCE.textColor()));
		this.textColor = this.bv.newColorSelector(null);
		this.textColor.addValueChangeHandler(selectionChangeHandler);
		this.textColor.addValueChangeHandler(cellChangeHandler);
		// With 22x22 cells in 4 columns, the popup is (int)(22*4*1.2) = 105 wide and 22*6 = 132
		// tall.
		configureCanvasSelector(this.textColor, 22, 22, 4);
		propPanel2.add(this.textColor);

		// background color
		propPanel2.add(new Label(EntitiesMessages.INSTANCE.backgroundColor()));
		this.backgroundColor = this.bv.newColorSelector(null);
		this.backgroundColor.addValueChangeHandler(selectionChangeHandler);
		this.backgroundColor.addValueChangeHandler(cellChangeHandler);
		configureCanvasSelector(this.backgroundColor, 22, 22, 4);
		propPanel2.add(this.backgroundColor);

        font = this.bv.newFontSelector("Arial");
        font.addChangeHandler(selectionChangeHandler);
        font.addChangeHandler(cellChangeHandler);
        propPanel2.add(font);
        propPanel2.add(new Label(EntitiesMessages.INSTANCE.fontsize()));
        fontSize = this.bv.newFontSizeSelector(10.0);
        fontSize.setVisibleLength(2);
        fontSize.addValueChangeHandler(selectionChangeHandler);
        fontSize.addValueChangeHandler(cellChangeHandler);
        propPanel2.add(fontSize);
        propPanel2.add(new Label(EntitiesMessages.INSTANCE.lineskip()));
        lineSkip = this.bv.newLineSkipSelector(1.0);
        lineSkip.setVisibleLength(2);
        lineSkip.addValueChangeHandler(selectionChangeHandler);
        lineSkip.addValueChangeHandler(cellChangeHandler);
        propPanel2.add(lineSkip);

        propPanel2.add(new Label(EntitiesMessages.INSTANCE.angle()));
        angle = this.bv.newAngleSelector(0.0);
        angle.setVisibleLength(2);
        angle.addValueChangeHandler(selectionChangeHandler);
        angle.addValueChangeHandler(cellChangeHandler);
        propPanel2.add(angle);
        vPanel.add(propPanel2);
        
        vPanel.add(customPropertyPanel);

		richText = new TextEntityArea();
    	richTextToolbar = new TextEntityToolbar(richText);
    	richText.setWidth("100%");
    	richText.setHeight("37px");
    	richTextToolbar.setWidth("100%");  
    	// A blur fires the cell change at once and a change event debounces it; the rich text gets
    	// no selection handler.
    	richText.addDomHandler(cellChangeHandler, BlurEvent.getType());
    	richText.addDomHandler(cellChangeHandler, ChangeEvent.getType());
		vPanel.add(richTextToolbar, 1);
		vPanel.add(richText, 1);
		vPanel.setWidth("100%");

		initWidget(vPanel);
	}

	/**
	 * Recreates both boxes on every call, so any typed value is lost unless passed in. A box
	 * starts at the given value only if its checkbox is ticked, otherwise at 0.0: with hasMin
	 * unticked and min 5.0, the box shows 0.0. The new boxes replace grid columns 3 and 5. Their
	 * enabled state also depends on the range constraint, but the toggle listeners registered here
	 * follow only the checkbox value.
	 */
	private void initMinMaxWidgets(double min, double max) {
		if(null != hasMinRegistration) {
			hasMinRegistration.removeHandler();
		}
		if(null != hasMaxRegistration) {
			hasMaxRegistration.removeHandler();
		}
		// The box type follows timeZone's own visibility. Plain scientific boxes are clamped to
		// plus or minus 1.0E12; date boxes are built in the currently selected zone.
		if(!timeZone.isVisible()) {
			this.min = new ScientificDoubleSpinBox(hasMin.getValue() ? min : 0.0, -1.0E12, 1.0E12);
			this.max = new ScientificDoubleSpinBox(hasMax.getValue() ? max : 0.0, -1.0E12, 1.0E12);
		} else {
			this.min = new DateDoubleSpinBox(null, hasMin.getValue() ? min : 0.0, timeZone.getValue(), null, null);
			this.max = new DateDoubleSpinBox(null, hasMax.getValue() ? max : 0.0, timeZone.getValue(), null, null);
		}
		((HasEnabled) this.min).setEnabled(hasMin.getValue() && !rangeConstraintRefEditor.isRangeConstraintSelected());
		((HasEnabled) this.max).setEnabled(hasMax.getValue() && !rangeConstraintRefEditor.isRangeConstraintSelected());
		this.min.addValueChangeHandler(cellChangeHandler);
		this.max.addValueChangeHandler(cellChangeHandler);
		hasMinRegistration = hasMin.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				((HasEnabled) TableCellPanel.this.min).setEnabled(event.getValue());
			}
		});
		hasMaxRegistration = hasMax.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				((HasEnabled) TableCellPanel.this.max).setEnabled(event.getValue());
			}
		});
		minMaxGrid.setWidget(0, 3, (Widget)this.min);
		minMaxGrid.setWidget(0, 5, (Widget)this.max);
	}

	/**
	 * Allows a null value and sizes both the closed selector and its popup from one cell size and
	 * column count.
	 */
	private void configureCanvasSelector(CanvasDropDownSelector<?> selector, int width, int height, int cols) {
		selector.setAllowNull(true);
		selector.setCellHeight(height);
		selector.setCellWidth(width);
		selector.setPixelSize(width, height);
		selector.setPopupSize((int) (width * cols * 1.2), height * (cols + 2));
		selector.setColumns(cols);
	}
	
	/**
	 * A null state resets the panel. Otherwise it loads the styling fields shared by all cell
	 * types, then uses the shape type string to pick the mode and the type-specific setup. An
	 * unknown type string leaves the type selector and mode as they were before.
	 */
	public void setState(JsAbstrTableCell state) {
		cancelChangeTimers();
		if(null == state) {
			reset();
			return;
		}
			
		rowSpan = state.getRowSpan();
		colSpan = state.getColSpan();
		alignment.setValue(state.getAlignment());
		ListBoxHelper.setSelectedValue(font, state.getFont());

		fontSize.setValue(state.getFontSize());

		backgroundColor.setValue(state.getBackgroundColor());
		textColor.setValue(state.getTextColor());
        angle.setValue(state.getAngle());
        
        lineSkip.setValue(state.getLineSkip());

		// Both inner borders get the same stroke because a single cell stores one inner border.
		// The time-key and data-url setup methods also clear the borders when none is set.
		if (null != state.getInnerBorder()) {
			JsStrokeStyle strokeStyle = state.getInnerBorder().getStroke();
			borderPositionSelector.setVerticalInnerBorder(strokeStyle);
			borderPositionSelector.setHorizontalInnerBorder(strokeStyle);
		}
		
		paddingTop.setValue(state.getPaddingTop());
		paddingBottom.setValue(state.getPaddingBottom());
		paddingLeft.setValue(state.getPaddingLeft());
		paddingRight.setValue(state.getPaddingRight());

		// The mode is configured before the setup method runs. For data-url this means
		// configureCustomProps may create default min/max boxes first, and setUpDataUrlCell then
		// rebuilds them with the loaded values.
		if ("org.evdevia.sketch.scientific.entities.TimeKeyTableCell".equals(state.getShapeType())) {
			configureCustomProps(CELL_MODE.TIMEKEY);
			setUpTimestampCell((JsTimeKeyCell) state);
		} else if ("org.evdevia.sketch.scientific.entities.DataUrlTableCell".equals(state.getShapeType())) {
			configureCustomProps(CELL_MODE.DATA_URL);
			setUpDataUrlCell((JsDataUrlCell) state);
			// Fired after setup so listeners receive the URL that was just loaded into the label.
			OpenEvent.fire(this, urlLabel.getText());
		} else if ("org.evdevia.sketch.scientific.entities.RichtextUrlTableCell".equals(state.getShapeType())) {
			configureCustomProps(CELL_MODE.TEXT_URL);
			setUpRichtextUrlCell((JsRichtextUrlCell) state);
			OpenEvent.fire(this, urlLabel.getText());
		} else if ("org.evdevia.sketch.scientific.entities.RichtextTableCell".equals(state.getShapeType())) {
			configureCustomProps(CELL_MODE.TEXT);
			setUpRichtextCell((JsRichtextCell) state);
		}
	}
	
	/**
	 * A result type naming the rich text entity interface selects the text-url type, and any other
	 * value selects data-url. The index is set in code and configureCustomProps is called
	 * directly, because no user change event runs the selector handler. The cell change is then
	 * scheduled explicitly.
	 */
	public void setDataUrl(String dataUrl, String resultType) {
		if("org.evdevia.sketch.richtext.base.ITextEntity".equals(resultType)) {
			typeSelector.setSelectedIndex(3);
			configureCustomProps(CELL_MODE.TEXT_URL);
		}
		else {
			typeSelector.setSelectedIndex(1);
			configureCustomProps(CELL_MODE.DATA_URL);
		}
		urlLabel.setText(dataUrl);
		fireDeferredCellChange(100);
	}

	/**
	 * Each border is loaded only when its has-flag is set, otherwise it is cleared to null. The
	 * inner orientation becomes "vertical" only if the selection has a vertical inner border and
	 * the selector kept a non-null stroke; otherwise it is "horizontal". The same object is stored
	 * last, and getSelection later updates it in place.
	 */
	public void setSelection(TableSelection selection) {
		cancelChangeTimers();
		if(null == selection) {
			reset();
			return;
		}

		borderPositionSelector.setVerticalInnerBorder(selection.hasVerticalInnerBorder()
				? selection.getVerticalInnerBorder() : null);
		borderPositionSelector.setHorizontalInnerBorder(selection.hasHorizontalInnerBorder()
				? selection.getHorizontalInnerBorder() : null);
		if (selection.hasVerticalInnerBorder() && borderPositionSelector.getVerticalInnerBorder() != null) {
			innerBorderOrientation = "vertical";
		} else {
			innerBorderOrientation = "horizontal";
		}
		borderPositionSelector.setLeftBorder(selection.hasLeftBorder() ? selection.getLeftBorder() : null);
		borderPositionSelector.setRightBorder(selection.hasRightBorder() ? selection.getRightBorder() : null);
		borderPositionSelector.setTopBorder(selection.hasTopBorder() ? selection.getTopBorder() : null);
		borderPositionSelector.setBottomBorder(selection.hasBottomBorder() ? selection.getBottomBorder() : null);
		// Refreshed once, after all six borders are set, rather than after each one.
		borderPositionSelector.refresh();
		alignment.setValue(selection.getAlignment());
		ListBoxHelper.setSelectedValue(font, selection.getFont());
		fontSize.setValue(selection.getFontSize());
		backgroundColor.setValue(selection.getBackgroundColor());
		textColor.setValue(selection.getTextColor());
		angle.setValue(selection.getAngle());
		lineSkip.setValue(selection.getLineSkip());
		paddingTop.setValue(selection.getPaddingTop());
		paddingBottom.setValue(selection.getPaddingBottom());
		paddingLeft.setValue(selection.getPaddingLeft());
		paddingRight.setValue(selection.getPaddingRight());
		
		tableSelection = selection;
	}

	/**
	 * Builds a new cell on each call, with new ids from bv's generator, so two calls give objects
	 * with different ids. The font comes from the selected list item's value. Index 4 ("not set")
	 * returns null.
	 */
	public JsAbstrTableCell getState() {
		String font = this.font.getValue(this.font.getSelectedIndex());
		JsCellBorder border = null;
		switch(typeSelector.getSelectedIndex()) {
		case 0:
			//timekey
			border = JsCellBorder.getInstance(bv.getIdGenerator().generateId(JsCellBorder.class), innerBorderOrientation,
					borderPositionSelector.getVerticalInnerBorder());
			// The precision list values are the strings "0" to "6", so this parses to an int in
			// that range.
			int precision = Integer.valueOf(ListBoxHelper.getSelectValue(this.precision));
			return (JsTimeKeyCell.getInstance(bv.getIdGenerator().generateId(JsTimeKeyCell.class), colSpan, rowSpan,
					backgroundColor.getValue(), textColor.getValue(), alignment.getValue(), angle.getValue(), font,
					fontSize.getValue(), lineSkip.getValue(), paddingTop.getValue(), paddingRight.getValue(),
					paddingBottom.getValue(), paddingLeft.getValue(), timeZone.getValue(), border, precision));
		case 1:
			//data url
			border = JsCellBorder.getInstance(bv.getIdGenerator().generateId(JsCellBorder.class), innerBorderOrientation,
					borderPositionSelector.getVerticalInnerBorder());
			String disposition = dispositionSelector.getValue(dispositionSelector.getSelectedIndex());
			double minVal, maxVal;
			String tz;
			
			// A selected range constraint overrides the manual controls: min, max and zone come
			// from it instead of the boxes.
			if(rangeConstraintRefEditor.isRangeConstraintSelected()) {
				minVal = rangeConstraintRefEditor.getRangeConstraint().getMin();
				maxVal = rangeConstraintRefEditor.getRangeConstraint().getMax();
				tz = rangeConstraintRefEditor.getRangeConstraint().getTimezone();
			} else {
				// An unticked bound becomes NaN. For example, hasMin unticked and hasMax ticked at
				// 10.0 give min NaN and max 10.0.
				minVal = hasMin.getValue() ? min.getValue() : Double.NaN;
				maxVal = hasMax.getValue() ? max.getValue() : Double.NaN;
				tz = timeZone.getValue();
			}
			JsDataUrlCell ret = JsDataUrlCell.getInstance(bv.getIdGenerator().generateId(JsDataUrlCell.class), colSpan,
					rowSpan, backgroundColor.getValue(), textColor.getValue(), alignment.getValue(), angle.getValue(),
					font, fontSize.getValue(), lineSkip.getValue(), paddingTop.getValue(), paddingRight.getValue(),
					paddingBottom.getValue(), paddingLeft.getValue(), urlLabel.getText(), minVal, maxVal, tz, border,
					disposition);
			
			// The constraint and its delta are also attached as a reference, so the cell keeps the
			// link and not just the copied bounds.
			if(rangeConstraintRefEditor.isRangeConstraintSelected()) {
				ret.addConstraintRef(JsRangeConstraintRef.newInstance(rangeConstraintRefEditor.getRangeConstraint(), rangeConstraintRefEditor.getRangeDelta()));
			}
			return (ret);
		case 2:
			//richtext
			return (JsRichtextCell.getInstance(bv.getIdGenerator().generateId(JsRichtextCell.class), colSpan, rowSpan,
					backgroundColor.getValue(), textColor.getValue(), alignment.getValue(), angle.getValue(), font,
					fontSize.getValue(), lineSkip.getValue(), paddingTop.getValue(), paddingRight.getValue(),
					paddingBottom.getValue(), paddingLeft.getValue(), richText.getTextEntity()));
		case 3:
			//richtext url
			return (JsRichtextUrlCell.getInstance(bv.getIdGenerator().generateId(JsRichtextUrlCell.class), colSpan, rowSpan,
					backgroundColor.getValue(), textColor.getValue(), alignment.getValue(), angle.getValue(), font,
					fontSize.getValue(), lineSkip.getValue(), paddingTop.getValue(), paddingRight.getValue(),
					paddingBottom.getValue(), paddingLeft.getValue(), urlLabel.getText()));
		default:
			return null;
		}
	}

	/**
	 * Asks the border selector to reload its stroke styles and then update its stroke picker.
	 */
	public void updateStroke() {
		borderPositionSelector.updateStrokeStyles();
		borderPositionSelector.updateStrokeSelector();
	}

	/**
	 * Updates the stored selection in place and returns it, or returns null if none is set. Each
	 * border's has-flag comes from whether the border selector reports that border as changed. A
	 * border value is copied only when changed, so unchanged borders keep what setSelection
	 * loaded. All styling fields are always overwritten.
	 */
	public TableSelection getSelection() {
		if(null != tableSelection) {
			tableSelection.setHasBottomBorder(borderPositionSelector.isChangedBottom());
			if(tableSelection.hasBottomBorder())
				tableSelection.setBottomBorder(borderPositionSelector.getBottomBorder());
			tableSelection.setHasTopBorder(borderPositionSelector.isChangedTop());
			if(tableSelection.hasTopBorder())
				tableSelection.setTopBorder(borderPositionSelector.getTopBorder());
			tableSelection.setHasLeftBorder(borderPositionSelector.isChangedLeft());
			if(tableSelection.hasLeftBorder()) 
				tableSelection.setLeftBorder(borderPositionSelector.getLeftBorder());
			tableSelection.setHasRightBorder(borderPositionSelector.isChangedRight());
			if(tableSelection.hasRightBorder()) {
				tableSelection.setRightBorder(borderPositionSelector.getRightBorder());
			}
			log.info("TableCellPanel.getSelection: isChangedVerticalInner = "+borderPositionSelector.isChangedVerticalInner()+
					", verticalInnerBorder = "+borderPositionSelector.getVerticalInnerBorder()+
					" isChangedHorizontalInner = "+borderPositionSelector.isChangedHorizontalInner()+", horizontalInnerBorder = "+
					borderPositionSelector.getHorizontalInnerBorder());
			tableSelection.setHasVerticalInnerBorder(borderPositionSelector.isChangedVerticalInner());
			if(tableSelection.hasVerticalInnerBorder())
				tableSelection.setVerticalInnerBorder(borderPositionSelector.getVerticalInnerBorder());
			tableSelection.setHasHorizontalInnerBorder(borderPositionSelector.isChangedHorizontalInner());
			if(tableSelection.hasHorizontalInnerBorder())
				tableSelection.setHorizontalInnerBorder(borderPositionSelector.getHorizontalInnerBorder());
			tableSelection.setAlignment(alignment.getValue());
			String font = this.font.getValue(this.font.getSelectedIndex());
			tableSelection.setFont(font);
			tableSelection.setFontSize(fontSize.getValue());
			tableSelection.setBackgroundColor(backgroundColor.getValue());
			tableSelection.setTextColor(textColor.getValue());
			tableSelection.setAngle(angle.getValue());
			tableSelection.setLineSkip(lineSkip.getValue());
			tableSelection.setPaddingTop(paddingTop.getValue());
			tableSelection.setPaddingBottom(paddingBottom.getValue());
			tableSelection.setPaddingLeft(paddingLeft.getValue());
			tableSelection.setPaddingRight(paddingRight.getValue());
		}
		return tableSelection;
	}

	public String getInnerBorderOrientation() {
		return innerBorderOrientation;
	}

	public void setInnerBorderOrientation(String innerBorderOrientation) {
		this.innerBorderOrientation = innerBorderOrientation;
	}

	/**
	 * TEXT has no case of its own and falls into default, which shows the rich text editor.
	 * TEXT_URL touches only the URL label, range panel, grid and rich text. Precision and
	 * disposition keep whatever the previous mode set, but both sit inside containers this mode
	 * hides.
	 */
	protected void configureCustomProps(CELL_MODE mode) {
		switch(mode) {
		case TIMEKEY:
			precision.setVisible(true);
			dispositionSelector.setVisible(false);
			rangeConstraintPanel.setVisible(false);
			rangeConstraintRefEditor.setVisible(false);
			urlLabel.setVisible(false);
			minMaxGrid.setVisible(true);
			hasMin.setVisible(false);
			hasMax.setVisible(false);
			// The min and max boxes may still be null here, because they are created only when
			// data-url mode is first shown or a data-url cell is loaded.
			if (null != min)
				((HasVisibility) min).setVisible(false);
			if (null != max)
				((HasVisibility) max).setVisible(false);
			richTextToolbar.setVisible(false);
			richText.setVisible(false);
			// Re-enabled here because a range constraint selected in data-url mode may have
			// disabled the time zone.
			timeZone.setEnabled(true);
			break;
		case  DATA_URL:
			precision.setVisible(false);
			dispositionSelector.setVisible(true);
			rangeConstraintPanel.setVisible(true);
			rangeConstraintRefEditor.setVisible(true);
			urlLabel.setVisible(true);
			minMaxGrid.setVisible(true);
			hasMin.setVisible(true);
			hasMax.setVisible(true);
			// Creates default boxes the first time data-url mode is shown, so the visibility calls
			// below and getState have widgets to use.
			if (null == min || null == max) {
				initMinMaxWidgets(0, 0);
			}
			if (null != min)
				((HasVisibility) min).setVisible(true);
			if (null != max)
				((HasVisibility) max).setVisible(true);
			richTextToolbar.setVisible(false);
			richText.setVisible(false);
			break;
		case TEXT_URL:
			urlLabel.setVisible(true);
			rangeConstraintPanel.setVisible(false);
			minMaxGrid.setVisible(false);
			richTextToolbar.setVisible(false);
			richText.setVisible(false);
			break;
		default:
			minMaxGrid.setVisible(false);
			urlLabel.setVisible(false);
			rangeConstraintPanel.setVisible(false);
			richTextToolbar.setVisible(true);
			richText.setVisible(true);
		}
	}

	/**
	 * Selects index 0 directly. For time-key cells the content is the time zone, and the precision
	 * is matched as a string against the list values "0" to "6".
	 */
	protected void setUpTimestampCell(JsTimeKeyCell state) {
		typeSelector.setSelectedIndex(0);
		if (null != state.getInnerBorder()) {
			borderPositionSelector.setVerticalInnerBorder(state.getInnerBorder().getStroke());
			borderPositionSelector.setHorizontalInnerBorder(state.getInnerBorder().getStroke());
		} else {
			borderPositionSelector.setVerticalInnerBorder(null);
			borderPositionSelector.setHorizontalInnerBorder(null);
		}
		timeZone.setValue(state.getContent());
		ListBoxHelper.setSelectedValue(precision, Integer.toString(state.getPrecision()));
	}

	protected void setUpDataUrlCell(JsDataUrlCell state) {
		typeSelector.setSelectedIndex(1);
		if (null != state.getInnerBorder()) {
			borderPositionSelector.setVerticalInnerBorder(state.getInnerBorder().getStroke());
			borderPositionSelector.setHorizontalInnerBorder(state.getInnerBorder().getStroke());
		} else {
			borderPositionSelector.setVerticalInnerBorder(null);
			borderPositionSelector.setHorizontalInnerBorder(null);
		}
		urlLabel.setText(state.getContent());
		hasMin.setValue(state.hasMin());
		hasMax.setValue(state.hasMax());
		// Any disposition other than "primary", including null, selects index 1, the secondary
		// entry.
		int disposition = "primary".equals(state.getDisposition()) ? 0 : 1;
		dispositionSelector.setSelectedIndex(disposition);
		// The checkboxes and the constraint reference are set before initMinMaxWidgets, which
		// reads both to decide each box's starting value and enabled state.
		rangeConstraintRefEditor.setRangeConstraintRef(state.getRangeConstraintRef());
		initMinMaxWidgets(state.getMin(), state.getMax());
	}

	/**
	 * Loads only the type index and the URL; the mode itself was already set by setState.
	 */
	protected void setUpRichtextUrlCell(JsRichtextUrlCell state) {
		typeSelector.setSelectedIndex(3);
		urlLabel.setText(state.getContent());
	}

	protected void setUpRichtextCell(JsRichtextCell state) {
		typeSelector.setSelectedIndex(2);
		richText.setTextEntity(state.getContent());
	}

	/**
	 * Clears the selection first so no selection events fire afterwards, then restores the
	 * defaults: font size 11.0, padding 2.0, zone "UTC", precision index 2 (year-month-day) and no
	 * borders. It does not cancel timers; setState and setSelection do that before calling it.
	 */
	public void reset() {
		tableSelection = null;
		typeSelector.setSelectedIndex(4);
		configureCustomProps(CELL_MODE.NONE);
		alignment.setValue("center-left");
		ListBoxHelper.setSelectedValue(font, "Arial");
		fontSize.setValue(11.0);
		backgroundColor.setValue(null);
		textColor.setValue(bv.getDefaultColor());
		angle.setValue(0.0);
		lineSkip.setValue(1.0);
		paddingTop.setValue(2.0);
		paddingBottom.setValue(2.0);
		paddingLeft.setValue(2.0);
		paddingRight.setValue(2.0);
		colSpan = 1;
		rowSpan = 1;
		borderPositionSelector.setBottomBorder(null);
		borderPositionSelector.setRightBorder(null);
		borderPositionSelector.setLeftBorder(null);
		borderPositionSelector.setTopBorder(null);
		borderPositionSelector.setVerticalInnerBorder(null);
		borderPositionSelector.setHorizontalInnerBorder(null);
		urlLabel.setText(null);
		hasMin.setValue(false);
		hasMax.setValue(false);
		timeZone.setValue("UTC");
		precision.setSelectedIndex(2);
	}

	/**
	 * Handlers are added through the widget's own handler manager, so this panel is the source of
	 * each event fired above.
	 */
	@Override
	public HandlerRegistration addOpenHandler(OpenHandler<String> handler) {
		return addHandler(handler, OpenEvent.getType());
	}

	@Override
	public HandlerRegistration addSelectionHandler(SelectionHandler<TableSelection> handler) {
		return addHandler(handler, SelectionEvent.getType());
	}

	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<JsAbstrTableCell> handler) {
		return addHandler(handler, ValueChangeEvent.getType());
	}
}
