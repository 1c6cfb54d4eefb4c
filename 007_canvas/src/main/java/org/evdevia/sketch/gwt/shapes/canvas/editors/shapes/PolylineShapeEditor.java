/*
 * Property editor for a polyline: stroke and fill selectors, a "close line" checkbox and a
 * scrollable table with one row per point. Each row is an inner PolyPointEditor holding a style
 * icon, a point editor and, for points that are not control points, delete and add buttons. Those
 * buttons call back into deleteEditor and addEditor. The editors list and the table rows share
 * indices, so every insert or removal is applied to both at the same position. collectMoreChanges
 * rebuilds the point array from the rows, sets the last point's style from the checkbox, and
 * checks fill, stroke and points for changes.
 */
package org.evdevia.sketch.gwt.shapes.canvas.editors.shapes;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.ScrollPanel;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.gwt.entities.canvas.editors.entities.PointPropertyEditor;
import org.evdevia.sketch.gwt.entities.canvas.helpers.BoundingBox;
import org.evdevia.sketch.gwt.entities.canvas.helpers.ShapeChangeHelper;
import org.evdevia.sketch.gwt.entities.canvas.i18n.EntitiesMessages;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.shapes.canvas.i18n.ShapeNameMessages;
import org.evdevia.sketch.gwt.shapes.canvas.resources.ShapesImages;
import org.evdevia.sketch.gwt.shapes.entities.JsPolyLine;
import org.evdevia.sketch.gwt.shapes.entities.JsPolypoint;

public class PolylineShapeEditor extends AbstrVisibleShapeEditor<JsPolyLine> {
	private class PolyPointEditor extends Composite implements ClickHandler {
		private final HorizontalPanel base;
		private final PointPropertyEditor propEditor;
		private final PushButton deleteBtn;
		private final PushButton addBtn;
		private Image styleIcon;
		/**
		 * The icon is chosen from "mid", "midc1", "control" and "end". Any other value, including
		 * "close", shows the close icon.
		 */
		private String pointStyle;

		public PolyPointEditor(final JsPolypoint point, final BoundingBox validBBox) {
			super();
			this.pointStyle = point.getPointStyle();
			
			this.base = new HorizontalPanel();
			this.styleIcon = new Image();
			this.updateIcon();
			
			this.propEditor = new PointPropertyEditor(validBBox, point.getPoint());
			this.deleteBtn = new PushButton(new Image(ShapesImages.INSTANCE.delete()), this);
			this.addBtn = new PushButton(new Image(ShapesImages.INSTANCE.add()), this);
			
			this.base.add(this.styleIcon);
			this.base.add(this.propEditor);
			// Control points get no delete or add buttons, so they can only be moved.
			if (! "control".equals(this.pointStyle)) {
				this.base.add(this.deleteBtn);
				this.base.add(this.addBtn);
			}
						
			initWidget(this.base);
		}

		private void updateIcon() {
			if ("mid".equals(this.pointStyle)) {
				this.styleIcon.setResource(ShapesImages.INSTANCE.midPoint());
			} else if ("midc1".equals(this.pointStyle)) {
				this.styleIcon.setResource(ShapesImages.INSTANCE.midc1Point());
			} else if ("control".equals(this.pointStyle)) {
				this.styleIcon.setResource(ShapesImages.INSTANCE.controlPoint());
			} else if ("end".equals(this.pointStyle)) {
				this.styleIcon.setResource(ShapesImages.INSTANCE.endPoint());
			} else {
				this.styleIcon.setResource(ShapesImages.INSTANCE.closePoint());
			}
		}

		/**
		 * A null style is ignored, so the row keeps its previous style and icon.
		 */
		public void setPointStyle(final String pointStyle) {
			if (pointStyle == null)
				return;
			this.pointStyle = pointStyle;
			this.updateIcon();
		}

		public String getPointStyle() {
			return this.pointStyle;
		}

		/**
		 * Builds a new polypoint from the edited coordinates and the row's current style, rather
		 * than returning the point the row was created from.
		 */
		public JsPolypoint getPoint() {
			return JsPolypoint.newInstance(this.propEditor.getValue(), pointStyle);
		}

		@Override
		public void onClick(ClickEvent event) {
			if (this.deleteBtn == event.getSource()) {
				deleteEditor(this);
			} else if (this.addBtn == event.getSource()) {
				addEditor(this);
			}
		}
		
		
	}
	
	private final FlexTable base;
	private final FlexTable pointsTable;
	private final CheckBox closeCheckbox;
	/**
	 * Entry i always corresponds to row i of pointsTable.
	 */
	private List<PolyPointEditor> editors;
	
	public PolylineShapeEditor(final JsPolyLine polyline, final EntitiesShapeEditorVisitor bv) {
		super(polyline, bv);

		this.base = new FlexTable();
		
		this.base.setText(0, 0, EntitiesMessages.INSTANCE.strokeStyle());
		this.base.setWidget(0, 1, getStrokeStyleSelector());
		this.base.setText(1, 0, EntitiesMessages.INSTANCE.fillStyle());
		this.base.setWidget(1, 1, getFillStyleSelector());
		this.closeCheckbox = new CheckBox(EntitiesMessages.INSTANCE.closeLine());
		this.closeCheckbox.setValue(isClosed());
		this.base.setText(2, 0, EntitiesMessages.INSTANCE.closeLine());
		this.base.setWidget(2, 1, this.closeCheckbox);
		
		this.pointsTable = new FlexTable();
		this.editors = new ArrayList<PolyPointEditor>();
		final ScrollPanel pointsPanel = new ScrollPanel();
		
		JsArray<JsPolypoint> points = getShape().getPoints();
		if (points != null) {
			for (int i = 0; i < points.length(); ++i) {
				JsPolypoint ppt = points.get(i);
				PolyPointEditor pe = new PolyPointEditor(ppt, getBaseVisitor().getXFBoundingBox());
				this.pointsTable.setWidget(i, 0, pe);
				this.editors.add(pe);
			}
			pointsPanel.setWidth("450px");
			// The height is fixed only from 10 points on, so shorter lists grow with their rows.
			// reset does not revisit this height.
			if (points.length() >= 10)
				pointsPanel.setHeight("300px");
		}
		
		pointsPanel.add(pointsTable);
		this.base.setWidget(3, 0, pointsPanel);
		this.base.getFlexCellFormatter().setColSpan(3, 0, 2);
				
		initWidget(this.base);
	}
	
	private void deleteEditor(PolyPointEditor editor) {
		// An index of -1 means the row is already gone, and it is ignored.
		final int idx = editors.indexOf(editor);
		if (idx >= 0) {
			editors.remove(idx);
			this.pointsTable.removeRow(idx);
			// Fix previous point (note some points can also have an element
			// like "control"), so we do not fix the following point
			final String pointStyle = editor.getPointStyle();
			// If the deleted row was the terminal one, the previous row inherits its style so the
			// line still ends correctly. For example, deleting row 4 ("end") of 5 turns row 3 into
			// "end". Other styles leave the neighbours untouched.
			if ("close".equals(pointStyle) || "end".equals(pointStyle)) {
				if (idx-1 >= 0) {
					editors.get(idx-1).setPointStyle(pointStyle);
				}
			}
		}
	}

	private void addEditor(PolyPointEditor after) {
		final int idx = editors.indexOf(after);
		if (idx >= 0) {
			// The copy takes the clicked row's coordinates and style before that row is demoted to
			// "mid". Adding after an "end" row therefore moves "end" to the new row inserted after
			// it.
			PolyPointEditor ppe = new PolyPointEditor(after.getPoint(), getBaseVisitor().getXFBoundingBox());
			if ("end".equals(after.getPointStyle()) || "close".equals(after.getPointStyle())) {
				after.setPointStyle("mid");
			}
			editors.add(idx+1, ppe);
			this.pointsTable.insertRow(idx+1);
			this.pointsTable.setWidget(idx+1, 0, ppe);
		}
	}

	private boolean isClosed() {
		if (getShape() == null)
			return false;
		JsArray<JsPolypoint> points = getShape().getPoints();
		if (points == null || points.length() == 0)
			return false;
		// A polyline counts as closed exactly when its last point has the style "close". A null or
		// empty point array counts as open.
		return "close".equals(points.get(points.length()-1).getPointStyle());
	}
	
	@Override
	public String getShapeName() {
		return ShapeNameMessages.INSTANCE.polyLine();
	}

	@Override
	public void reset() {
		super.reset();
		this.closeCheckbox.setValue(isClosed());
		// Rows are rebuilt from the shape, which drops any unsaved additions, deletions and style
		// changes.
		this.pointsTable.removeAllRows();
		this.editors.clear();
		JsArray<JsPolypoint> points = getShape().getPoints();
		if (points != null) {
			for (int i = 0; i < points.length(); ++i) {
				PolyPointEditor pe = new PolyPointEditor(points.get(i), getBaseVisitor().getXFBoundingBox());
				this.pointsTable.setWidget(i, 0, pe);
				this.editors.add(pe);
			}
		}
	}

	@Override
	protected void collectMoreChanges(List<ShapeCmd> cmds) {
		final Boolean checkedClosed = this.closeCheckbox.getValue();
		final JsArray<JsPolypoint> points = JavaScriptObject.createArray().cast();
		for (int i = 0; i < this.editors.size(); ++i) {
			JsPolypoint ppt = this.editors.get(i).getPoint();
			// The last point's style always comes from the checkbox, never from its row. An empty
			// editors list yields an empty points array.
			if (i == editors.size() - 1) {
				ppt = JsPolypoint.newInstance(ppt.getPoint(), (checkedClosed.booleanValue() ? "close" : "end"));
			}
			points.push(ppt);
		}
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "fillStyle", getFillStyleSelector().getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "strokeStyle", getStrokeStyleSelector().getValue());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "points", points);
	}

}
