/*
 * Edits a JsGraph through four tabs: the plot corners and legend settings, eight caption slots,
 * the abscissa with a list of ordinates, and the data sets beside a URL editor panel. Edits stay
 * in the widgets and child editors until fireChanges compares them with the shape and raises
 * commands through ShapeChangeHelper. The axes stack keeps the abscissa at index 0, so ordinate i
 * sits at stack index i + 1. The data set stack ends with a placeholder entry that has no URL.
 * Committing a URL in the side panel turns that placeholder into a real data set and appends a
 * fresh placeholder, which is why the data set count subtracts one.
 */
package org.evdevia.sketch.gwt.scientific.canvas.editors;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextBox;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.gwt.extras.input.DoubleSpinBox;
import org.evdevia.gwt.extras.input.ListBoxHelper;
import org.evdevia.gwt.extras.layout.FancyStackPanel;
import org.evdevia.gwt.extras.layout.ResizeStackPanel;
import org.evdevia.gwt.extras.layout.ResizeTabPanel;
import org.evdevia.sketch.gwt.entities.canvas.editors.entities.AbstrShapeEditor;
import org.evdevia.sketch.gwt.entities.canvas.editors.entities.LengthPropertyEditor;
import org.evdevia.sketch.gwt.entities.canvas.editors.entities.PointPropertyEditor;
import org.evdevia.sketch.gwt.entities.canvas.helpers.ShapeChangeHelper;
import org.evdevia.sketch.gwt.entities.canvas.i18n.EntitiesMessages;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.cmd.ChangeObjectPropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.scientific.canvas.editors.parts.DataSetHeader;
import org.evdevia.sketch.gwt.scientific.canvas.editors.parts.OrdinateHeader;
import org.evdevia.sketch.gwt.scientific.canvas.editors.parts.UrlEditorPanel;
import org.evdevia.sketch.gwt.scientific.canvas.i18n.ScientificMessages;
import org.evdevia.sketch.gwt.scientific.canvas.i18n.ScientificNameMessages;
import org.evdevia.sketch.gwt.scientific.entities.JsAxis;
import org.evdevia.sketch.gwt.scientific.entities.JsCaption;
import org.evdevia.sketch.gwt.scientific.entities.JsDataSet;
import org.evdevia.sketch.gwt.scientific.entities.JsGraph;
import org.evdevia.sketch.gwt.scientific.entities.JsGridMetric;

/**
 * Also forwards resize events to the tab panel so its layout-based children can re-measure.
 */
public class GraphShapeEditor extends AbstrShapeEditor<JsGraph> implements RequiresResize {
	/**
	 * Kept here as well as in the superclass so the inner handlers and helpers can reach the id
	 * generator, the palettes and the editor factories.
	 */
	private final EntitiesShapeEditorVisitor bv;

	private final ResizeTabPanel tabPanel;

	private final Grid positionGrid;
	private final PointPropertyEditor p1;
	private final PointPropertyEditor p2;
	private final CheckBox showLegends;
	private final TextBox legendHeader;
	private final PointPropertyEditor legendPoint;
	private final LengthPropertyEditor legendWidth;
	private final ListBox legendFont;
	private final DoubleSpinBox legendFontSize;
	private final DoubleSpinBox legendLineSkip;

	private final ResizeStackPanel captionStack;
	/**
	 * Indexed by fixed position: 0 top-left, 1 top-center, 2 top-right, 3 center-left, 4
	 * center-right, 5 bottom-left, 6 bottom-center, 7 bottom-right; the constructor fills every
	 * slot.
	 */
	private final CaptionShapeEditor[] captions;

	private final FancyStackPanel axesStack;
	private final AxisShapeEditor abscissa;

	private final DockLayoutPanel datasetPanel;
	private final ScrollPanel datasetScroller;
	/**
	 * Holds one DataSetShapeEditor per data set, each with a DataSetHeader, followed by the
	 * placeholder for a new data set.
	 */
	private final FancyStackPanel datasetStack;
	private final UrlEditorPanel urlEditorPanel;

	/**
	 * Handles the move-up, move-down and remove actions from one data set header. It only
	 * rearranges widgets; the shape changes later, when fireChanges rebuilds the datasets array
	 * from the stack.
	 */
	private class DataSetActionHandler implements SelectionHandler<String> {
		/**
		 * The data set is looked up by id at each event rather than by a stored index, because
		 * moves and removals shift positions.
		 */
		private final String id;

		public DataSetActionHandler(String id) {
			super();
			this.id = id;
		}

		@Override
		public void onSelection(SelectionEvent<String> event) {
			String action = event.getSelectedItem();
			int idx = -1;
			// n counts real data sets only, so the search never matches the placeholder and the
			// move checks treat the last real entry as the bottom.
			int n = getDataSetCount();
			for (int i = 0; i < n; ++i) {
				DataSetShapeEditor dse = getDataSet(i);
				if (dse.getShape().getId().equals(id)) {
					idx = i;
					break;
				}
			}

			if (idx < 0) {
				return;
			}

			if ("move-up".equals(action)) {
				if (idx <= 0) {
					return;
				}
				DataSetHeader dsh = getDataSetHeader(idx);
				DataSetShapeEditor dse = getDataSet(idx);

				// Removing and reinserting moves only the content widget, so the header is put
				// back explicitly at the new position.
				datasetStack.remove(idx);
				datasetStack.insert(dse, idx - 1);
				datasetStack.setHeaderWidget(idx - 1, dsh);
				// Button states are recomputed for both swapped entries; with n = 3 and idx = 1,
				// the moved header lands at 0 and loses its up button, while the header pushed to
				// 1 has both buttons enabled.
				dsh.getUpButton().setEnabled(idx - 1 > 0);
				dsh.getDownButton().setEnabled(idx - 1 < (n - 1));

				DataSetHeader dsh2 = getDataSetHeader(idx);
				dsh2.getUpButton().setEnabled(idx > 0);
				dsh2.getDownButton().setEnabled(idx < (n -1));
				
				datasetStack.showStack(idx - 1);
			} else if ("move-down".equals(action)) {
				// The last real data set cannot move below the placeholder.
				if (idx >= (n - 1)) {
					return;
				}
				DataSetHeader dsh = getDataSetHeader(idx);
				DataSetShapeEditor dse = getDataSet(idx);

				datasetStack.remove(idx);
				datasetStack.insert(dse, idx + 1);
				datasetStack.setHeaderWidget(idx + 1, dsh);
				dsh.getUpButton().setEnabled(idx + 1 > 0);
				dsh.getDownButton().setEnabled(idx + 1 < (n - 1));

				// The header that was below now sits at idx and gets the buttons for that
				// position.
				DataSetHeader dsh2 = getDataSetHeader(idx);
				dsh2.getUpButton().setEnabled(idx > 0);
				dsh2.getDownButton().setEnabled(idx < (n -1));
				
				datasetStack.showStack(idx + 1);
			} else if ("remove".equals(action)) {
				// n is reduced to the new real count before the neighbours are refreshed; both
				// checks guard against indexes past the remaining entries.
				datasetStack.remove(idx);
				if (idx < --n) {
					DataSetHeader dsh = getDataSetHeader(idx);
					dsh.getUpButton().setEnabled(idx > 0);
					dsh.getDownButton().setEnabled(idx < (n - 1));
				}
				// The entry above may now be the last real one and must lose its down button; with
				// n = 3 and idx = 2, n becomes 2 and the header at 1 keeps up but loses down.
				if ((idx > 0) && ((idx - 1) < n)) {
					DataSetHeader dsh2 = getDataSetHeader(idx - 1);
					dsh2.getUpButton().setEnabled(idx - 1 > 0);
					dsh2.getDownButton().setEnabled(idx - 1 < (n - 1));
				}

				// When the last real entry was removed, the selection moves to the one above.
				// Removing the only data set leaves idx at 0, which shows the placeholder.
				if ((idx > 0) && (idx == n)) {
					idx -= 1;
				}
				datasetStack.showStack(idx);
			}
		}
	}

	/**
	 * Handles add-below and remove from an ordinate header. It then renumbers every header and
	 * passes the new ordinate count to each data set editor, placeholder included.
	 */
	private class OrdinateActionHandler implements SelectionHandler<String> {
		public OrdinateActionHandler() {
		}

		@Override
		public void onSelection(SelectionEvent<String> event) {
			String action = event.getSelectedItem();
			int idx = -1;
			int n = getOrdinateCount();
			// Headers are matched by identity with the event source because ordinate headers carry
			// no id.
			for (int i = 0; i < n; ++i) {
				OrdinateHeader header = getOrdinateHeader(i);
				if (header == event.getSource()) {
					idx = i;
					break;
				}
			}

			if (idx < 0) {
				return;
			}

			if ("add-below".equals(action)) {
				// The new axis reuses the stroke styles of the clicked ordinate's grid metric; its
				// other settings are fixed defaults.
				GridMetricShapeEditor ogrid = getOrdinate(idx).getGridMetric();
				// After the increments, idx is the new ordinate's index and n the new count; stack
				// index idx + 1 places it directly below the clicked one, past the abscissa at 0.
				idx += 1;
				n += 1;
				JsGridMetric gridMetric = JsGridMetric.getInstance(bv.getIdGenerator().generateId(JsGridMetric.class), true, false,
						ogrid.getRegularStroke(), ogrid.getZeroStroke(), ogrid.getSubtickLineStyle());
				JsAxis axis = JsAxis.getInstance(bv.getIdGenerator().generateId(JsAxis.class), 0, 1, 12, true, 5, 0.5, true, "linear", null,
						"Arial", 10, "min", gridMetric, false, "medium");
				axis.setParent(getShape());
				AxisShapeEditor oe = new AxisShapeEditor(axis, bv);
				OrdinateHeader oh = new OrdinateHeader(idx + 1);
				axesStack.insert(oe, idx + 1);
				axesStack.setHeaderWidget(idx + 1, oh);
				oh.addSelectionHandler(new OrdinateActionHandler());
			} else if ("remove".equals(action)) {
				// At least one ordinate is kept.
				if (n < 2) {
					return;
				}
				axesStack.remove(idx + 1);
				// If the removed ordinate was the last one, the selection moves up; with n = 2 and
				// idx = 1, n becomes 1, idx becomes 0, and stack index 1 is shown.
				if (idx >= --n) {
					idx = idx - 1;
				}
			}
			axesStack.showStack(idx + 1);
			// Headers are renumbered from 1 so their labels follow the new order, and remove stays
			// enabled only while more than one ordinate remains.
			for (int i = 0; i < n; ++i) {
				OrdinateHeader oh = getOrdinateHeader(i);
				oh.setIdx(i + 1);
				oh.getRemoveButton().setEnabled(n > 1);
			}
			for (int i = 0; i < datasetStack.getWidgetCount(); ++i) {
				getDataSet(i).setOrdinateCount(n);
			}
		}
	}

	/**
	 * Builds an editor for a caption at the given position; the caption is parented to the graph
	 * but not yet in its captions list, and fireChanges adds it only once it has a label. It reads
	 * this.bv, so the constructor assigns that field before calling it.
	 */
	private final CaptionShapeEditor newEmptyCaptionEditor(EntitiesShapeEditorVisitor bv, String position) {
		final JsCaption caption = JsCaption.getInstance(this.bv.getIdGenerator().generateId(JsCaption.class), "Arial", 10, 1, null, position, 10);
		caption.setParent(getShape());
		return new CaptionShapeEditor(caption, bv);
	}

	public GraphShapeEditor(JsGraph shape, EntitiesShapeEditorVisitor bv) {
		super(shape, bv);
		this.bv = bv;

		tabPanel = new ResizeTabPanel();

		// Nine rows: the two corner points, the legend toggle, and six labelled legend settings.
		positionGrid = new Grid(9, 2);
		p1 = bv.newPointEditor(shape.getP1());
		p2 = bv.newPointEditor(shape.getP2());
		showLegends = bv.newBooleanSelector(ScientificMessages.INSTANCE.showLegends(), shape.isShowLegends());
		legendHeader = new TextBox();
		legendHeader.setText(shape.getLegendHeader());
		legendPoint = bv.newPointEditor(shape.getLegendPoint());
		legendWidth = bv.newWidthEditor(shape.getLegendWidth());
		legendFont = bv.newFontSelector(shape.getLegendFont());
		legendFontSize = bv.newFontSizeSelector(shape.getLegendFontSize());
		legendLineSkip = bv.newLineSkipSelector(shape.getLegendLineSkip());

		positionGrid.setText(0, 0, "p1");
		positionGrid.setWidget(0, 1, p1);
		positionGrid.setText(1, 0, "p2");
		positionGrid.setWidget(1, 1, p2);
		positionGrid.setWidget(2, 0, showLegends);
		positionGrid.setText(3, 0, ScientificMessages.INSTANCE.legendHeader());
		positionGrid.setWidget(3, 1, legendHeader);
		positionGrid.setText(4, 0, ScientificMessages.INSTANCE.legendPosition());
		positionGrid.setWidget(4, 1, legendPoint);
		positionGrid.setText(5, 0, ScientificMessages.INSTANCE.legendWidth());
		positionGrid.setWidget(5, 1, legendWidth);
		positionGrid.setText(6, 0, EntitiesMessages.INSTANCE.font());
		positionGrid.setWidget(6, 1, legendFont);
		positionGrid.setText(7, 0, EntitiesMessages.INSTANCE.fontsize());
		positionGrid.setWidget(7, 1, legendFontSize);
		positionGrid.setText(8, 0, EntitiesMessages.INSTANCE.lineskip());
		positionGrid.setWidget(8, 1, legendLineSkip);

		tabPanel.add(positionGrid, ScientificMessages.INSTANCE.positions());

		captions = new CaptionShapeEditor[8];
		// Each existing caption goes into the slot for its position. A caption with an unknown
		// position gets no editor, and a later caption with the same position replaces the earlier
		// one's editor.
		for (int i = 0; i < shape.getCaptions().length(); ++i) {
			JsCaption caption = shape.getCaptions().get(i);
			if ("top-left".equals(caption.getPosition())) {
				captions[0] = new CaptionShapeEditor(caption, bv);
			} else if ("top-center".equals(caption.getPosition())) {
				captions[1] = new CaptionShapeEditor(caption, bv);
			} else if ("top-right".equals(caption.getPosition())) {
				captions[2] = new CaptionShapeEditor(caption, bv);
			} else if ("center-left".equals(caption.getPosition())) {
				captions[3] = new CaptionShapeEditor(caption, bv);
			} else if ("center-right".equals(caption.getPosition())) {
				captions[4] = new CaptionShapeEditor(caption, bv);
			} else if ("bottom-left".equals(caption.getPosition())) {
				captions[5] = new CaptionShapeEditor(caption, bv);
			} else if ("bottom-center".equals(caption.getPosition())) {
				captions[6] = new CaptionShapeEditor(caption, bv);
			} else if ("bottom-right".equals(caption.getPosition())) {
				captions[7] = new CaptionShapeEditor(caption, bv);
			}
		}

		// Empty slots get blank captions so the stack shows all eight positions.
		if (captions[0] == null) {
			captions[0] = newEmptyCaptionEditor(bv, "top-left");
		}
		if (captions[1] == null) {
			captions[1] = newEmptyCaptionEditor(bv, "top-center");
		}
		if (captions[2] == null) {
			captions[2] = newEmptyCaptionEditor(bv, "top-right");
		}
		if (captions[3] == null) {
			captions[3] = newEmptyCaptionEditor(bv, "center-left");
		}
		if (captions[4] == null) {
			captions[4] = newEmptyCaptionEditor(bv, "center-right");
		}
		if (captions[5] == null) {
			captions[5] = newEmptyCaptionEditor(bv, "bottom-left");
		}
		if (captions[6] == null) {
			captions[6] = newEmptyCaptionEditor(bv, "bottom-center");
		}
		if (captions[7] == null) {
			captions[7] = newEmptyCaptionEditor(bv, "bottom-right");
		}

		captionStack = new ResizeStackPanel();
		captionStack.add(captions[0], EntitiesMessages.INSTANCE.textAlignTopLeft());
		captionStack.add(captions[1], EntitiesMessages.INSTANCE.textAlignTopCenter());
		captionStack.add(captions[2], EntitiesMessages.INSTANCE.textAlignTopRight());
		captionStack.add(captions[3], EntitiesMessages.INSTANCE.textAlignCenterLeft());
		captionStack.add(captions[4], EntitiesMessages.INSTANCE.textAlignCenterRight());
		captionStack.add(captions[5], EntitiesMessages.INSTANCE.textAlignBottomLeft());
		captionStack.add(captions[6], EntitiesMessages.INSTANCE.textAlignBottomCenter());
		captionStack.add(captions[7], EntitiesMessages.INSTANCE.textAlignBottomRight());
		for (int i = 0; i < 8; ++i) {
			captions[i].setWidth("100%");
		}

		tabPanel.add(captionStack, ScientificMessages.INSTANCE.captions());

		axesStack = new FancyStackPanel();

		// The abscissa is added first so it stays at stack index 0.
		abscissa = new AxisShapeEditor(shape.getAbscissa(), bv);
		axesStack.add(abscissa, ScientificMessages.INSTANCE.abscissa());

		JsArray<JsAxis> ord = shape.getOrdinates();
		for (int i = 0; i < ord.length(); ++i) {
			AxisShapeEditor oe = new AxisShapeEditor(ord.get(i), bv);
			OrdinateHeader oh = new OrdinateHeader(i + 1);
			axesStack.add(oe, oh);
			// The remove button is disabled when only one ordinate exists, matching the check in
			// OrdinateActionHandler.
			oh.getRemoveButton().setEnabled(ord.length() > 1);
			oh.addSelectionHandler(new OrdinateActionHandler());
		}
		tabPanel.add(axesStack, ScientificMessages.INSTANCE.axes());
		
		// Sizes are in pixels: the URL panel is docked east at 350 px, and the scroller takes the
		// rest of the fixed 1100 by 550 area.
		datasetPanel = new DockLayoutPanel(Style.Unit.PX);
		datasetStack = new FancyStackPanel();
		datasetStack.setWidth("100%");
		datasetScroller = new ScrollPanel();
		datasetScroller.add(datasetStack);
		urlEditorPanel = new UrlEditorPanel("org.evdevia.sketch.scientific::DataSetUrl", "400px", "525px");
		datasetPanel.addEast(urlEditorPanel, 350);
		datasetPanel.add(datasetScroller);
		datasetPanel.setSize("1100px", "550px");
		tabPanel.add(datasetPanel, ScientificMessages.INSTANCE.dataSets());

		initWidget(tabPanel);
		tabPanel.selectTab(0);

		// fillDataSetStack syncs the URL panel itself, because the stack's selection handler is
		// registered only after this call.
		fillDataSetStack();

		datasetStack.addSelectionHandler(new SelectionHandler<Integer>() {
			@Override
			public void onSelection(SelectionEvent<Integer> event) {
				onDataSetSelection();
			}
		});

		urlEditorPanel.addValueChangeHandler(new ValueChangeHandler<String>() {
			@Override
			public void onValueChange(ValueChangeEvent<String> event) {
				onUrlEditorCommit();
			}
		});
	}

	/**
	 * Loads the URL panel from the selected data set. For an entry without a URL, the panel gets
	 * no value or label, only the previous entry's URL as a hint.
	 */
	protected void onDataSetSelection() {
		DataSetShapeEditor ds = getSelectedDataSet();
		if (ds == null) {
			return;
		}

		String url, hint;
		String label;
		if (ds.getDataUrl() != null) {
			url = ds.getDataUrl();
			hint = url;
			label = ds.getLabel();
		} else {
			DataSetShapeEditor ds2 = getPreviousSelectedDataSet();
			if (ds2 == null) {
				hint = null;
			} else {
				hint = ds2.getDataUrl();
			}
			url = null;
			label = null;
		}
		urlEditorPanel.setSelectedValues(url, label, hint);
	}

	/**
	 * Builds one editor and header per data set in shape order, then adds the placeholder; up is
	 * disabled on the first entry and down on the last real one.
	 */
	protected void fillDataSetStack() {
		JsArray<JsDataSet> ds = getShape().getDataSets();

		for (int i = 0; i < ds.length(); ++i) {
			JsDataSet dataset = ds.get(i);

			DataSetHeader dsh = new DataSetHeader(dataset.getLabel());
			dsh.addSelectionHandler(new DataSetActionHandler(dataset.getId()));

			dsh.getUpButton().setEnabled(i > 0);
			dsh.getDownButton().setEnabled(i < (ds.length() - 1));

			DataSetShapeEditor dse = new DataSetShapeEditor(dataset, bv, getOrdinateCount());
			dse.addLabelChangeHandler(dsh);
			datasetStack.add(dse, dsh);
		}
		appendNewDataSetToStack();

		onDataSetSelection();
	}

	/**
	 * Adds the placeholder entry: a new JsDataSet with no URL, parented to the graph but not in
	 * its datasets list. Its header buttons stay disabled until a URL is committed.
	 */
	protected void appendNewDataSetToStack() {
		String id = bv.getIdGenerator().generateId(JsDataSet.class);
		JsStrokeStyle strokeStyle;
		JsFillStyle fillStyle;
		// idx is the current last entry; -1 means an empty stack, as right after the clear in
		// reset.
		int idx = datasetStack.getWidgetCount() - 1;
		if (idx < 0) {
			// With no entry to follow, the palette defaults are used, or the first palette entry
			// when no default is set.
			strokeStyle = bv.getStrokePalette().getDefaultElement();
			if ((strokeStyle == null) && (bv.getStrokePalette().getPalette().length() > 0)) {
				strokeStyle = bv.getStrokePalette().getPalette().get(0);
			}

			fillStyle = bv.getFillPalette().getDefaultElement();
			if ((fillStyle == null) && (bv.getFillPalette().getPalette().length() > 0)) {
				fillStyle = bv.getFillPalette().getPalette().get(0);
			}
		} else {
			DataSetShapeEditor dse = (DataSetShapeEditor) datasetStack.getWidget(idx);

			JsStrokeStyle ls = dse.getLineStyle();
			if (ls == null) {
				strokeStyle = null;
			} else {
				// Otherwise the palette entry after the last entry's style is used, wrapping
				// round; with a palette of 4 and the last style at position 3, (3 + 1) % 4 picks
				// position 0.
				int lsid = bv.getStrokePalette().getPositionOfId(ls.getId());
				strokeStyle = bv.getStrokePalette().getPalette().get((lsid + 1) % bv.getStrokePalette().getSize());
			}

			JsFillStyle fs = dse.getFillStyle();
			if (fs == null) {
				fillStyle = null;
			} else {
				int lsid = bv.getFillPalette().getPositionOfId(fs.getId());
				fillStyle = bv.getFillPalette().getPalette().get((lsid + 1) % bv.getFillPalette().getSize());
			}
		}
		
		String mapping, prevNext;
		// A range constraint or time zone on the abscissa makes new data sets chronological with
		// both neighbour points; otherwise they are parametrized with none.
		if ((abscissa.getRangeConstraintId() == null) && (abscissa.getTimeZone() == null)) {
			mapping = "parametrized";
			prevNext = "none";
		} else {
			mapping = "chronological";
			prevNext = "both";
		}

		JsDataSet ds = JsDataSet.getInstance(id, null, strokeStyle, fillStyle, abscissa.getTimeZone(), "line", mapping, prevNext, "plus", "");
		ds.setParent(getShape());
		DataSetHeader dsh = new DataSetHeader(ScientificMessages.INSTANCE.newDataSet());
		dsh.getUpButton().setEnabled(false);
		dsh.getDownButton().setEnabled(false);
		dsh.getRemoveButton().setEnabled(false);
		dsh.addSelectionHandler(new DataSetActionHandler(id));

		DataSetShapeEditor dse = new DataSetShapeEditor(ds, bv, getOrdinateCount());
		dse.addLabelChangeHandler(dsh);

		// The abscissa's range constraint and delta are preferred; without one, the visitor's
		// active constraint is used with delta 0.
		String rcid = abscissa.getRangeConstraintId();
		double delta = abscissa.getRangeDelta();
		if (rcid == null) {
			rcid = bv.getActiveRangeConstraintId();
			delta = 0;
		}

		dse.selectRangeConstraint(rcid, delta);

		datasetStack.add(dse, dsh);
	}

	/**
	 * The placeholder at the end is not counted.
	 */
	protected int getDataSetCount() {
		return datasetStack.getWidgetCount() - 1;
	}

	protected DataSetShapeEditor getDataSet(int idx) {
		return (DataSetShapeEditor) datasetStack.getWidget(idx);
	}

	protected DataSetHeader getDataSetHeader(int idx) {
		return (DataSetHeader) datasetStack.getHeaderWidget(idx);
	}

	protected DataSetShapeEditor getSelectedDataSet() {
		int idx = datasetStack.getSelectedIndex();
		if (idx < 0) {
			return null;
		}

		return (DataSetShapeEditor) datasetStack.getWidget(idx);
	}

	protected DataSetHeader getSelectedDataSetHeader() {
		int idx = datasetStack.getSelectedIndex();
		if (idx < 0) {
			return null;
		}

		return (DataSetHeader) datasetStack.getHeaderWidget(idx);
	}

	/**
	 * Returns the entry just above the selection, or null when the first entry is selected or
	 * nothing is.
	 */
	protected DataSetShapeEditor getPreviousSelectedDataSet() {
		int idx = datasetStack.getSelectedIndex() - 1;
		if (idx < 0) {
			return null;
		}

		return (DataSetShapeEditor) datasetStack.getWidget(idx);
	}

	/**
	 * Ordinate indexes are shifted by one past the abscissa at stack index 0.
	 */
	protected AxisShapeEditor getOrdinate(int idx) {
		return (AxisShapeEditor) axesStack.getWidget(idx + 1);
	}

	protected OrdinateHeader getOrdinateHeader(int idx) {
		return (OrdinateHeader) axesStack.getHeaderWidget(idx + 1);
	}

	/**
	 * The abscissa is not counted.
	 */
	protected int getOrdinateCount() {
		return axesStack.getWidgetCount() - 1;
	}

	/**
	 * Applies the URL and label from the side panel to the selected entry; a null URL or an empty
	 * selection does nothing.
	 */
	protected void onUrlEditorCommit() {
		String url = urlEditorPanel.getSelectedUrl();
		String label = urlEditorPanel.getSelectedLabel();

		if (url == null) {
			return;
		}

		DataSetShapeEditor ds = getSelectedDataSet();
		if (ds == null) {
			return;
		}

		// An entry without a URL is the placeholder being turned into a real data set.
		boolean newDataSet = (ds.getDataUrl() == null);
		ds.setDataUrl(url);
		ds.setDefaultLabel(label);

		if (newDataSet) {
			DataSetHeader dsh = getSelectedDataSetHeader();

			// The new data set can now be removed, and moved up when another entry exists. The
			// entry before it, at widget count minus 2, gains a down button, and then a fresh
			// placeholder is appended below.
			dsh.getRemoveButton().setEnabled(true);
			dsh.getUpButton().setEnabled(datasetStack.getWidgetCount() > 1);
			if (datasetStack.getWidgetCount() > 1) {
				DataSetHeader dsh2 = getDataSetHeader(datasetStack.getWidgetCount() - 2);
				dsh2.getDownButton().setEnabled(true);
			}

			appendNewDataSetToStack();
		}

	}

	@Override
	protected void onUnload() {
		super.onUnload();
		// Clears the panel's iframe when the editor leaves the page.
		urlEditorPanel.clearIFrame();
	}

	@Override
	public String getShapeName() {
		return ScientificNameMessages.INSTANCE.graph();
	}

	@Override
	public void reset() {
		// Restores widgets and child editors from the shape. The data set stack is rebuilt, so
		// unsaved moves, removals and additions are dropped, while the ordinate editors currently
		// in the stack are each reset in place.
		p1.setValue(getShape().getP1());
		p2.setValue(getShape().getP2());
		legendPoint.setValue(getShape().getLegendPoint());
		legendWidth.setValue(getShape().getLegendWidth());
		showLegends.setValue(getShape().isShowLegends());
		legendHeader.setValue(getShape().getLegendHeader());
		ListBoxHelper.setSelectedValue(legendFont, getShape().getLegendFont());
		legendFontSize.setValue(getShape().getLegendFontSize());
		legendLineSkip.setValue(getShape().getLegendLineSkip());

		abscissa.reset();
		for (int i = 0; i < getOrdinateCount(); ++i) {
			getOrdinate(i).reset();
		}

		for (int i = 0; i < 8; ++i) {
			captions[i].reset();
		}

		datasetStack.clear();
		fillDataSetStack();
	}

	@Override
	public void fireChanges() {
		List<ShapeCmd> cmds = new ArrayList<ShapeCmd>();

		ShapeChangeHelper.changeIfMoved(cmds, getShape(), "p1", p1.getValue());
		ShapeChangeHelper.changeIfMoved(cmds, getShape(), "p2", p2.getValue());
		// The legend point is recorded under the property name p3.
		ShapeChangeHelper.changeIfMoved(cmds, getShape(), "p3", legendPoint.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "showLegends", showLegends.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "legendWidth", legendWidth.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "legendHeader", legendHeader.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "legendFont", ListBoxHelper.getSelectValue(legendFont));
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "legendFontSize", legendFontSize.getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "legendLineSkip", legendLineSkip.getValue());

		abscissa.fireChanges();

		// The ordinates list is rebuilt from the stack in order and compared by identity, element
		// by element. Adding, removing or reordering yields one command for the whole array, and
		// an unchanged list yields none.
		JsArray<JsAxis> ordinates = JavaScriptObject.createArray().cast();
		for (int i = 0; i < getOrdinateCount(); ++i) {
			ordinates.push(getOrdinate(i).getShape());
		}

		boolean ordinatesChanged = (ordinates.length() != getShape().getOrdinates().length());
		if (!ordinatesChanged) {
			// Check for changed...
			for (int i = 0; i < ordinates.length(); ++i) {
				if (ordinates.get(i) != getShape().getOrdinates().get(i)) {
					ordinatesChanged = true;
					break;
				}
			}
		}
		if (ordinatesChanged) {
			cmds.add(new ChangeObjectPropertyCmd(getShape(), "ordinates", ordinates));
		}

		// Only captions with a label are written, in slot order, so clearing a caption's label
		// removes it from the graph.
		JsArray<JsCaption> captions = JavaScriptObject.createArray().cast();
		for (int i = 0; i < 8; ++i) {
			CaptionShapeEditor c = this.captions[i];
			if (c.hasLabel()) {
				captions.push(c.getShape());
			}
		}
		boolean captionsChanged = (captions.length() != getShape().getCaptions().length());
		if (!captionsChanged) {
			// Check for changed...
			for (int i = 0; i < captions.length(); ++i) {
				if (captions.get(i) != getShape().getCaptions().get(i)) {
					captionsChanged = true;
					break;
				}
			}
		}
		if (captionsChanged) {
			cmds.add(new ChangeObjectPropertyCmd(getShape(), "captions", captions));
		}

		// Data sets without a URL, including the placeholder, are left out; reordering [X, Y] to
		// [Y, X] keeps the length but differs at index 0, so it raises a command.
		JsArray<JsDataSet> datasets = JavaScriptObject.createArray().cast();
		for (int i = 0; i < getDataSetCount(); ++i) {
			DataSetShapeEditor ds = getDataSet(i);
			if (ds.getDataUrl() != null) {
				datasets.push(ds.getShape());
			}
		}
		boolean datasetsChanged = (datasets.length() != getShape().getDataSets().length());
		if (!datasetsChanged) {
			// Check for changed...
			for (int i = 0; i < datasets.length(); ++i) {
				if (datasets.get(i) != getShape().getDataSets().get(i)) {
					datasetsChanged = true;
					break;
				}
			}
		}
		if (datasetsChanged) {
			cmds.add(new ChangeObjectPropertyCmd(getShape(), "datasets", datasets));
		}

		// The graph's own commands are raised before the children fire theirs. Only children in
		// the new lists fire: every ordinate, captions with a label, and data sets with a URL.
		ShapeChangeHelper.raiseChanges(cmds, getShape());

		for (int i = 0; i < getOrdinateCount(); ++i) {
			getOrdinate(i).fireChanges();
		}

		for (int i = 0; i < 8; ++i) {
			CaptionShapeEditor c = this.captions[i];
			if (c.hasLabel()) {
				this.captions[i].fireChanges();
			}
		}

		for (int i = 0; i < getDataSetCount(); ++i) {
			DataSetShapeEditor ds = getDataSet(i);
			if (ds.getDataUrl() != null) {
				ds.fireChanges();
			}
		}
	}


	@Override
	public void onResize() {
		tabPanel.onResize();
	}
}
