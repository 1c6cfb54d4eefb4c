/*
 * Lets the user bind a shape to one of the drawing's range constraints with an offset, or to none.
 * The constructor lists only the range constraints of the given list, each labelled by its label
 * or else its id and valued by its id, and then shows the given ref. The checkbox decides whether
 * the list's selection counts, and its user changes are fired again from this composite. getChange
 * compares the edited state with the shape's current ref and returns a ChangeConstraintRefCmd only
 * when they differ.
 */
package org.evdevia.sketch.gwt.entities.canvas.editors.constraints;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.event.logical.shared.HasValueChangeHandlers;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DoubleBox;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;

import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraint;
import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.canvas.i18n.EntitiesMessages;
import org.evdevia.sketch.gwt.entities.cmd.ChangeConstraintRefCmd;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.entities.constraints.JsRangeConstraint;
import org.evdevia.sketch.gwt.entities.constraints.JsRangeConstraintRef;
import org.evdevia.sketch.gwt.entities.palette.JsConstraintList;

/**
 * Binds a shape to one of the drawing's range constraints, with an offset, or to none. The value
 * change events tell whether a constraint is selected.
 */
public class RangeConstraintRefEditor extends Composite implements HasValueChangeHandlers<Boolean> {
	/**
	 * Used only to look up the chosen id. When it is null the list stays empty and nothing is ever
	 * chosen, so getRangeConstraint never dereferences it.
	 */
	private final JsConstraintList constraints;

	private final CheckBox selected = new CheckBox();

	private final ListBox list = new ListBox();

	/**
	 * The offset; an empty or unreadable field counts as 0 in getRangeDelta.
	 */
	private final DoubleBox delta = new DoubleBox();

	public RangeConstraintRefEditor(JsConstraintList constraints, JsRangeConstraintRef ref) {
		this.constraints = constraints;
		// A null constraint list or a null palette leaves the list empty.
		final JsArray<JsAbstrConstraint> a = constraints == null ? null : constraints.getPalette();
		for (int i = 0; a != null && i < a.length(); ++i) {
			if (JsRangeConstraint.SHAPE_TYPE.equals(a.get(i).getShapeType()))
				list.addItem(a.get(i).getLabel() == null ? a.get(i).getId() : a.get(i).getLabel(), a.get(i).getId());
		}
		delta.setVisibleLength(8);
		final HorizontalPanel p = new HorizontalPanel();
		p.add(selected);
		p.add(list);
		p.add(new Label(EntitiesMessages.INSTANCE.distance()));
		p.add(delta);
		initWidget(p);
		// With no range constraints to choose from, the user cannot tick the checkbox.
		selected.setEnabled(list.getItemCount() > 0);
		// The event is fired again with this editor as its source, so listeners register here
		// rather than on the checkbox. Only user changes reach it, because selectRangeConstraint
		// sets the checkbox without firing events.
		selected.addValueChangeHandler(new ValueChangeHandler<Boolean>() {
			@Override
			public void onValueChange(ValueChangeEvent<Boolean> event) {
				ValueChangeEvent.fire(RangeConstraintRefEditor.this, event.getValue());
			}
		});
		setRangeConstraintRef(ref);
	}

	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<Boolean> handler) {
		return addHandler(handler, ValueChangeEvent.getType());
	}

	public boolean isRangeConstraintSelected() {
		// A ticked box with no list selection counts as unbound.
		return selected.getValue() && list.getSelectedIndex() >= 0;
	}

	/**
	 * Null when none is selected.
	 */
	public String getRangeConstraintId() {
		return isRangeConstraintSelected() ? list.getValue(list.getSelectedIndex()) : null;
	}

	public JsRangeConstraint getRangeConstraint() {
		final String id = getRangeConstraintId();
		// The cast holds because the list only holds ids of elements whose shape type is the range
		// constraint's.
		return id == null ? null : (JsRangeConstraint) constraints.getElementById(id);
	}

	public double getRangeDelta() {
		return delta.getValue() == null ? 0 : delta.getValue();
	}

	/**
	 * Selects the constraint with the id, or none for a null or unknown id.
	 */
	public void selectRangeConstraint(String id, double d) {
		// A null id matches no item, and when ids repeat the last match wins.
		int index = -1;
		for (int i = 0; i < list.getItemCount(); ++i) {
			if (list.getValue(i).equals(id))
				index = i;
		}
		// When no item matches, the list keeps its old selection, but the cleared checkbox below
		// makes it count as none.
		if (index >= 0)
			list.setSelectedIndex(index);
		selected.setValue(index >= 0);
		// The offset is shown even when no constraint is selected.
		delta.setValue(d);
	}

	public void setRangeConstraintRef(JsRangeConstraintRef ref) {
		// A ref without a constraint is shown as unbound with offset 0.
		if (ref == null || ref.getConstraint() == null)
			selectRangeConstraint(null, 0);
		else
			selectRangeConstraint(ref.getConstraint().getId(), ref.getOffset());
	}

	/**
	 * The command that binds the shape as edited, or null when its binding stays as it is.
	 */
	public ShapeCmd getChange(JsAbstrShape shape) {
		final JsRangeConstraintRef old = shape.getRangeConstraintRef();
		final JsRangeConstraint rc = getRangeConstraint();
		if (old == null && rc == null)
			return null;
		// The same constraint object with an equal offset means no change. Example: old offset 5
		// with the delta field emptied reads 0, so a command is made.
		if (old != null && rc != null && old.getConstraint() == rc && old.getOffset() == getRangeDelta())
			return null;
		// A null new ref unbinds the shape; the old ref goes along with it.
		return new ChangeConstraintRefCmd(shape, old, rc == null ? null : JsRangeConstraintRef.newInstance(rc, getRangeDelta()));
	}
}
