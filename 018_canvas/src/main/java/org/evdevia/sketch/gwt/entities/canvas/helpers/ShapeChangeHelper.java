package org.evdevia.sketch.gwt.entities.canvas.helpers;

import com.google.gwt.core.client.JavaScriptObject;

import java.util.List;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.cmd.ChangeBooleanPropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.ChangeDoublePropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.ChangeIntPropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.ChangeObjectPropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.ChangeStringPropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.CompoundShapeCommand;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;

/**
 * Collects the commands for the properties an editor has changed and raises them on the shape as
 * one change.
 */
public abstract class ShapeChangeHelper {

	/**
	 * Adds a command unless the point property lies within 1E-8 of np on both axes.
	 */
	public static void changeIfMoved(List<ShapeCmd> cmds, JsAbstrShape shape, String prop, JsPoint np) {
		final JsPoint op = (JsPoint) ChangeObjectPropertyCmd.fetchOldValue(shape, prop);
		if (op != null && Math.abs(op.getX() - np.getX()) < 1E-8 && Math.abs(op.getY() - np.getY()) < 1E-8)
			return;
		cmds.add(new ChangeObjectPropertyCmd(shape, prop, np));
	}

	/**
	 * Objects are compared by identity: picking the same palette element again changes nothing.
	 */
	public static void changeIfModified(List<ShapeCmd> cmds, JsAbstrShape shape, String prop, JavaScriptObject value) {
		if (ChangeObjectPropertyCmd.fetchOldValue(shape, prop) != value)
			cmds.add(new ChangeObjectPropertyCmd(shape, prop, value));
	}

	public static void changeIfModified(List<ShapeCmd> cmds, JsAbstrShape shape, String prop, String value) {
		final String old = ChangeStringPropertyCmd.fetchOldValue(shape, prop);
		if (old == null ? value != null : !old.equals(value))
			cmds.add(new ChangeStringPropertyCmd(shape, prop, value));
	}

	/**
	 * NaN counts as equal to NaN, so an unset value stays unset.
	 */
	public static void changeIfModified(List<ShapeCmd> cmds, JsAbstrShape shape, String prop, double value) {
		final double old = ChangeDoublePropertyCmd.fetchOldValue(shape, prop);
		if (old != value && !(Double.isNaN(old) && Double.isNaN(value)))
			cmds.add(new ChangeDoublePropertyCmd(shape, prop, value));
	}

	public static void changeIfModified(List<ShapeCmd> cmds, JsAbstrShape shape, String prop, int value) {
		if (ChangeIntPropertyCmd.fetchOldValue(shape, prop) != value)
			cmds.add(new ChangeIntPropertyCmd(shape, prop, value));
	}

	public static void changeIfModified(List<ShapeCmd> cmds, JsAbstrShape shape, String prop, boolean value) {
		if (ChangeBooleanPropertyCmd.fetchOldValue(shape, prop) != value)
			cmds.add(new ChangeBooleanPropertyCmd(shape, prop, value));
	}

	public static void changeIfNotNull(List<ShapeCmd> cmds, ShapeCmd cmd) {
		if (cmd != null)
			cmds.add(cmd);
	}

	/**
	 * Raises nothing for an empty list, a single command as it is, and several commands as one
	 * compound command.
	 */
	public static void raiseChanges(List<ShapeCmd> cmds, JsAbstrShape shape) {
		if (cmds.isEmpty())
			return;
		JsAbstrShape.raiseChangeEvent(shape, cmds.size() == 1 ? cmds.get(0) : new CompoundShapeCommand(cmds));
	}
}
