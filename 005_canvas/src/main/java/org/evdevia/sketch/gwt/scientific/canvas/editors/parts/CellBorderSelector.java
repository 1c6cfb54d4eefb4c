/*
 * A compact widget for choosing which borders of a cell range get a stroke style, and which style
 * they get. It pairs a drop-down of twelve border positions, drawn by BorderPositionRenderer, with
 * a stroke-style drop-down built by the visitor. It keeps one style per side, four outer and two
 * inner, plus a changed flag for each side. Picking a position runs updateStrokeSelector, which
 * shows the style the chosen sides share. Picking a style runs updateStrokeStyles, which writes it
 * to those sides, raises their flags and fires a String value-change event naming the position.
 * Callers load current styles through the setters, which clear the flags, and after an event read
 * back the getters and isChanged flags.
 */
package org.evdevia.sketch.gwt.scientific.canvas.editors.parts;

import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;

import java.util.Arrays;
import java.util.List;

import org.evdevia.gwt.extras.selection.CanvasDropDownSelector;
import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;

public class CellBorderSelector extends Composite implements HasValueChangeHandlers<String> {

	private static final JsLog log = LogEngine.getLog("CellBorderSelector"); //$NON-NLS-1$

	/**
	 * Position codes; they are the values of positionSelector and the cases of
	 * BorderPositionRenderer's switch.
	 */
	public static final int POS_NO_BORDERS = 0;
	public static final int POS_ALL_BORDERS = 1;
	public static final int POS_OUTER_BORDERS = 2;
	public static final int POS_INNER_BORDERS = 3;
	public static final int POS_LEFT_BORDER = 4;
	public static final int POS_RIGHT_BORDER = 5;
	public static final int POS_TOP_BORDER = 6;
	public static final int POS_BOTTOM_BORDER = 7;
	public static final int POS_ALL_H_BORDERS = 8;
	public static final int POS_ALL_V_BORDERS = 9;
	public static final int POS_OUTER_H_BORDERS = 10;
	public static final int POS_OUTER_V_BORDERS = 11;

	public static final int INNER_BORDER_H = 0;
	public static final int INNER_BORDER_V = 1;
	public static final int INNER_BORDER_BOTH = 2;

	/**
	 * Order of icons in the position drop-down; with four columns they form three rows.
	 */
	public static final List<Integer> ALL_POSITIONS = Arrays.asList(POS_NO_BORDERS, POS_ALL_BORDERS, POS_OUTER_BORDERS,
			POS_INNER_BORDERS, POS_LEFT_BORDER, POS_RIGHT_BORDER, POS_TOP_BORDER, POS_BOTTOM_BORDER, POS_ALL_H_BORDERS, POS_ALL_V_BORDERS, POS_OUTER_H_BORDERS,
			POS_OUTER_V_BORDERS);

	private final CanvasDropDownSelector<Integer> positionSelector;
	private final CanvasDropDownSelector<JsStrokeStyle> strokeStyleSelector;

	/**
	 * Current style for each side; null means no style, which POS_NO_BORDERS writes to every side.
	 */
	private JsStrokeStyle leftBorder;
	private JsStrokeStyle rightBorder;
	private JsStrokeStyle topBorder;
	private JsStrokeStyle bottomBorder;
	private JsStrokeStyle verticalInnerBorder;
	private JsStrokeStyle horizontalInnerBorder;

	/**
	 * A flag is set when updateStrokeStyles writes its side, and the matching setter resets it.
	 * Single-side positions leave the other flags as they were, so flags can build up over several
	 * picks.
	 */
	private boolean changedLeft;
	private boolean changedRight;
	private boolean changedTop;
	private boolean changedBottom;
	private boolean changedVerticalInner;
	private boolean changedHorizontalInner;

	public CellBorderSelector(EntitiesShapeEditorVisitor visitor) {
		positionSelector = new CanvasDropDownSelector<Integer>(new BorderPositionRenderer());
		positionSelector.setElements(ALL_POSITIONS);
		positionSelector.setValue(POS_NO_BORDERS);
		// The switches in this class unbox the selected Integer, and a null there would throw
		// NullPointerException.
		positionSelector.setAllowNull(false);
		positionSelector.setPixelSize(22, 22);
		positionSelector.setCellHeight(22);
		positionSelector.setCellWidth(22);
		positionSelector.setPopupSize(115, 85);
		positionSelector.setCellMargin(3);
		positionSelector.setColumns(4);
		positionSelector.setEnabled(true);
		// A position change only syncs the stroke selector; styles are written only when a style
		// is picked, except for POS_NO_BORDERS, which updateStrokeSelector applies at once.
		positionSelector.addValueChangeHandler(new ValueChangeHandler<Integer>() {
			@Override
			public void onValueChange(ValueChangeEvent<Integer> event) {
				log.info("CellBorderSelector.onValueChange - updateStrokeSelector called."); //$NON-NLS-1$
				updateStrokeSelector();
			}

		});

		strokeStyleSelector = visitor.newStrokeStyleSelector(null, true);
		strokeStyleSelector.setPixelSize(80, 22);
		strokeStyleSelector.setPopupSize(80, 120);
		strokeStyleSelector.setCellHeight(25);
		strokeStyleSelector.setCellWidth(80);
		strokeStyleSelector.setColumns(1);
		// Applies the picked style to the sides of the current position.
		strokeStyleSelector.addValueChangeHandler(new ValueChangeHandler<JsStrokeStyle>() {
			@Override
			public void onValueChange(ValueChangeEvent<JsStrokeStyle> event) {
				log.info("CellBorderSelector.onValueChange - updateStrokeStyles called."); //$NON-NLS-1$
				updateStrokeStyles();
			}
		});

		final HorizontalPanel basePanel = new HorizontalPanel();
		basePanel.add(positionSelector);
		basePanel.add(strokeStyleSelector);
		
		initWidget(basePanel);
		
		changedVerticalInner = false;
		changedHorizontalInner = false;
		changedLeft = false;
		changedRight = false;
		changedTop = false;
		changedBottom = false;
	}

	/**
	 * Writes the stroke selector's current value to the sides named by the position, sets their
	 * flags and fires the event. Multi-side cases that replace every side set the sides outside
	 * the position to null with their flags false, so a reader that applies only flagged sides
	 * leaves those sides alone. Example: with POS_ALL_V_BORDERS and style S, left, right and
	 * vertical inner become S with flags true, while top, bottom and horizontal inner become null
	 * with flags false.
	 */
	protected void updateStrokeStyles() {
		log.info("CellBorderSelector.updateStrokeStyles with positionSelector = " //$NON-NLS-1$
				+ positionSelectorConstantToString(positionSelector.getValue()) + " called."); //$NON-NLS-1$
				
		// A value outside the twelve codes matches no case, so nothing is written or fired, and
		// the stroke selector is only enabled.
		switch (positionSelector.getValue()) {
			case POS_NO_BORDERS:
				bottomBorder = null;
				topBorder = null;
				leftBorder = null;
				rightBorder = null;
				verticalInnerBorder = null;
				horizontalInnerBorder = null;
				changedLeft = true;
				changedRight = true;
				changedTop = true;
				changedBottom = true;
				changedVerticalInner = true;
				changedHorizontalInner = true;
				strokeStyleSelector.setEnabled(false);
				// Returns early so the stroke selector stays disabled, since no style applies when
				// there are no borders.
				ValueChangeEvent.fire(this, "none");
				return;
			case POS_ALL_BORDERS:
				bottomBorder = strokeStyleSelector.getValue();
				topBorder = strokeStyleSelector.getValue();
				leftBorder = strokeStyleSelector.getValue();
				rightBorder = strokeStyleSelector.getValue();
				verticalInnerBorder = strokeStyleSelector.getValue();
				horizontalInnerBorder = strokeStyleSelector.getValue();
				changedLeft = true;
				changedRight = true;
				changedTop = true;
				changedBottom = true;
				changedVerticalInner = true;
				changedHorizontalInner = true;
				ValueChangeEvent.fire(this, "all");
				break;
			case POS_OUTER_BORDERS:
				bottomBorder = strokeStyleSelector.getValue();
				topBorder = strokeStyleSelector.getValue();
				leftBorder = strokeStyleSelector.getValue();
				rightBorder = strokeStyleSelector.getValue();
				changedLeft = true;
				changedRight = true;
				changedTop = true;
				changedBottom = true;
				// The inner flags are cleared here, but the inner styles keep their previous
				// values.
				changedVerticalInner = false;
				changedHorizontalInner = false;
				ValueChangeEvent.fire(this, "outer");
				break;
			case POS_INNER_BORDERS:
				// Like the single-side cases below, this touches only its own sides and flags, so
				// the outer sides keep both their styles and their flags.
				verticalInnerBorder = strokeStyleSelector.getValue();
				horizontalInnerBorder = strokeStyleSelector.getValue();
				changedVerticalInner = true;
				changedHorizontalInner = true;
				ValueChangeEvent.fire(this, "inner");
				break;
			case POS_LEFT_BORDER:
				leftBorder = strokeStyleSelector.getValue();
				changedLeft = true;
				ValueChangeEvent.fire(this, "left");
				break;
			case POS_RIGHT_BORDER:
				rightBorder = strokeStyleSelector.getValue();
				changedRight = true;
				ValueChangeEvent.fire(this, "right");
				break;
			case POS_TOP_BORDER:
				topBorder = strokeStyleSelector.getValue();
				changedTop = true;
				ValueChangeEvent.fire(this, "top");
				break;
			case POS_BOTTOM_BORDER:
				bottomBorder = strokeStyleSelector.getValue();
				changedBottom = true;
				ValueChangeEvent.fire(this, "bottom");
				break;
			case POS_ALL_H_BORDERS:
				topBorder = strokeStyleSelector.getValue();
				bottomBorder = strokeStyleSelector.getValue();
				horizontalInnerBorder = strokeStyleSelector.getValue();
				verticalInnerBorder = null;
				leftBorder = null;
				rightBorder = null;
				changedTop = true;
				changedBottom = true;
				changedHorizontalInner = true;
				changedLeft = false;
				changedRight = false;
				changedVerticalInner = false;
				ValueChangeEvent.fire(this, "allHBorders");
				break;
			case POS_ALL_V_BORDERS:
				leftBorder = strokeStyleSelector.getValue();
				rightBorder = strokeStyleSelector.getValue();
				verticalInnerBorder = strokeStyleSelector.getValue();
				horizontalInnerBorder = null;
				topBorder = null;
				bottomBorder = null;
				changedLeft = true;
				changedRight = true;
				changedVerticalInner = true;
				changedTop = false;
				changedBottom = false;
				changedHorizontalInner = false;
				ValueChangeEvent.fire(this, "allVBorders");
				break;
			case POS_OUTER_H_BORDERS:
				topBorder = strokeStyleSelector.getValue();
				bottomBorder = strokeStyleSelector.getValue();
				verticalInnerBorder = null;
				horizontalInnerBorder = null;
				leftBorder = null;
				rightBorder = null;
				changedTop = true;
				changedBottom = true;
				changedVerticalInner = false;
				changedHorizontalInner = false;
				changedLeft = false;
				changedRight = false;
				ValueChangeEvent.fire(this, "outerHBorders");
				break;
			case POS_OUTER_V_BORDERS:
				leftBorder = strokeStyleSelector.getValue();
				rightBorder = strokeStyleSelector.getValue();
				verticalInnerBorder = null;
				horizontalInnerBorder = null;
				topBorder = null;
				bottomBorder = null;
				changedLeft = true;
				changedRight = true;
				changedVerticalInner = false;
				changedHorizontalInner = false;
				changedTop = false;
				changedBottom = false;
				ValueChangeEvent.fire(this, "outerVBorders");
				break;
		}
		// Every case except POS_NO_BORDERS reaches this line and re-enables the stroke selector.
		strokeStyleSelector.setEnabled(true);
	}

	/**
	 * Shows in the stroke selector the style held by the sides of the new position. A multi-side
	 * position shows a style only if all its sides hold the same object, compared with ==, so
	 * equal styles held in different objects leave the selector empty. Example:
	 * POS_OUTER_H_BORDERS with top and bottom both holding S shows S; if top holds S and bottom is
	 * null, the selector stays at null.
	 */
	protected void updateStrokeSelector() {
		log.info("CellBorderSelector.updateStrokeSelector with positionSelector = " //$NON-NLS-1$
				+ positionSelectorConstantToString(positionSelector.getValue()) + " called."); //$NON-NLS-1$
		// Cleared first so that a multi-side position whose sides differ ends up showing no style.
		strokeStyleSelector.setValue(null);
		switch (positionSelector.getValue()) {
			case POS_NO_BORDERS:
				strokeStyleSelector.setValue(null);
				strokeStyleSelector.setEnabled(false);
				strokeStyleSelector.refresh();
				// Choosing no borders takes effect at once: updateStrokeStyles clears all six
				// sides, marks them changed and fires "none".
				updateStrokeStyles();
				return;
			case POS_ALL_BORDERS:
				if (bottomBorder == topBorder && topBorder == leftBorder && leftBorder == rightBorder
						&& rightBorder == verticalInnerBorder && verticalInnerBorder == horizontalInnerBorder) {
					strokeStyleSelector.setValue(horizontalInnerBorder);
				}
				break;
			case POS_OUTER_BORDERS:
				if (bottomBorder == topBorder && topBorder == leftBorder && leftBorder == rightBorder) {
					strokeStyleSelector.setValue(bottomBorder);
				}
				break;
			case POS_INNER_BORDERS:
				if (verticalInnerBorder == horizontalInnerBorder) {
					strokeStyleSelector.setValue(horizontalInnerBorder);
				}
				break;
			// Single-side positions show that side's style directly, even when it is null.
			case POS_LEFT_BORDER:
				strokeStyleSelector.setValue(leftBorder);
				break;
			case POS_RIGHT_BORDER:
				strokeStyleSelector.setValue(rightBorder);
				break;
			case POS_TOP_BORDER:
				strokeStyleSelector.setValue(topBorder);
				break;
			case POS_BOTTOM_BORDER:
				strokeStyleSelector.setValue(bottomBorder);
				break;
			case POS_ALL_H_BORDERS:
				if (bottomBorder == topBorder && topBorder == horizontalInnerBorder) {
					log.info("Setting ALL_H_BORDERS"); //$NON-NLS-1$
					strokeStyleSelector.setValue(horizontalInnerBorder);
				}
				break;
			case POS_ALL_V_BORDERS:
				if (leftBorder == rightBorder && rightBorder == verticalInnerBorder) {
					log.info("Setting ALL_V_BORDERS"); //$NON-NLS-1$
					strokeStyleSelector.setValue(verticalInnerBorder);
				}
				break;
			case POS_OUTER_H_BORDERS:
				if (bottomBorder == topBorder) {
					strokeStyleSelector.setValue(topBorder);
				}
				break;
			case POS_OUTER_V_BORDERS:
				if (leftBorder == rightBorder) {
					strokeStyleSelector.setValue(rightBorder);
				}
				break;
		}
		// Only reached when the position is not POS_NO_BORDERS, which returned above.
		strokeStyleSelector.setEnabled(true);
		strokeStyleSelector.refresh();
	}

	public JsStrokeStyle getVerticalInnerBorder() {
		return verticalInnerBorder;
	}

	/**
	 * Each setter loads a side's current style and clears its changed flag, so only later picks in
	 * this widget count as changes.
	 */
	public void setVerticalInnerBorder(JsStrokeStyle verticalInnerBorder) {
		this.verticalInnerBorder = verticalInnerBorder;
		this.changedVerticalInner = false;
	}

	public JsStrokeStyle getHorizontalInnerBorder() {
		return horizontalInnerBorder;
	}

	public void setHorizontalInnerBorder(JsStrokeStyle horizontalInnerBorder) {
		this.horizontalInnerBorder = horizontalInnerBorder;
		this.changedHorizontalInner = false;
	}

	public JsStrokeStyle getLeftBorder() {
		return leftBorder;
	}

	public void setLeftBorder(JsStrokeStyle leftBorder) {
		this.leftBorder = leftBorder;
		this.changedLeft = false;
	}

	public JsStrokeStyle getRightBorder() {
		return rightBorder;
	}

	public void setRightBorder(JsStrokeStyle rightBorder) {
		this.rightBorder = rightBorder;
		this.changedRight = false;
	}

	public JsStrokeStyle getTopBorder() {
		return topBorder;
	}

	public void setTopBorder(JsStrokeStyle topBorder) {
		this.topBorder = topBorder;
		this.changedTop = false;
	}

	public JsStrokeStyle getBottomBorder() {
		return bottomBorder;
	}

	public void setBottomBorder(JsStrokeStyle bottomBorder) {
		this.bottomBorder = bottomBorder;
		this.changedBottom = false;
	}

	/**
	 * True when updateStrokeStyles wrote this side, with a style or with null, after its setter
	 * last ran; a later pick can clear it again.
	 */
	public boolean isChangedVerticalInner() {
		return changedVerticalInner;
	}

	public boolean isChangedHorizontalInner() {
		return changedHorizontalInner;
	}

	public boolean isChangedLeft() {
		return changedLeft;
	}

	public boolean isChangedRight() {
		return changedRight;
	}

	public boolean isChangedTop() {
		return changedTop;
	}

	public boolean isChangedBottom() {
		return changedBottom;
	}

	/**
	 * Moves the position off POS_NO_BORDERS to POS_ALL_BORDERS before syncing, so the widget is
	 * not left on the choice that disables styles and clears every side; the stroke selector then
	 * shows the shared style of the position.
	 */
	public void refresh() {
		log.info("Called CellBorderSelector.refresh for positionSelector.getValue() == " + positionSelectorConstantToString(positionSelector.getValue())); //$NON-NLS-1$

		if (positionSelector.getValue() == POS_NO_BORDERS)
			positionSelector.setValue(POS_ALL_BORDERS);
		updateStrokeSelector();
	}

	@Override
	public HandlerRegistration addValueChangeHandler(final ValueChangeHandler<String> handler) {
		// Handlers receive the position names fired by updateStrokeStyles, such as "all", "outer"
		// or "none"; the String carries the position, not the style.
		return addHandler(handler, ValueChangeEvent.getType());
	}

	/**
	 * Used only for log messages; a value outside the twelve codes gives "Unknown constant"
	 * followed by the number.
	 */
	private static String positionSelectorConstantToString(int value) {
		if (value == POS_NO_BORDERS)
			return "POS_NO_BORDERS"; //$NON-NLS-1$
		if (value == POS_ALL_BORDERS)
			return "POS_ALL_BORDERS"; //$NON-NLS-1$
		if (value == POS_OUTER_BORDERS)
			return "POS_OUTER_BORDERS"; //$NON-NLS-1$
		if (value == POS_INNER_BORDERS)
			return "POS_INNER_BORDERS"; //$NON-NLS-1$
		if (value == POS_LEFT_BORDER)
			return "POS_LEFT_BORDER"; //$NON-NLS-1$
		if (value == POS_RIGHT_BORDER)
			return "POS_RIGHT_BORDER"; //$NON-NLS-1$
		if (value == POS_TOP_BORDER)
			return "POS_TOP_BORDER"; //$NON-NLS-1$
		if (value == POS_BOTTOM_BORDER)
			return "POS_BOTTOM_BORDER"; //$NON-NLS-1$
		if (value == POS_ALL_H_BORDERS)
			return "POS_ALL_H_BORDERS"; //$NON-NLS-1$
		if (value == POS_ALL_V_BORDERS)
			return "POS_ALL_V_BORDERS"; //$NON-NLS-1$
		if (value == POS_OUTER_H_BORDERS)
			return "POS_OUTER_H_BORDERS"; //$NON-NLS-1$
		if (value == POS_OUTER_V_BORDERS)
			return "POS_OUTER_V_BORDERS"; //$NON-NLS-1$
		return "Unknown constant " + new Integer(value).toString(); //$NON-NLS-1$
	}
}
