/*
 * Tests whether a shape command, or any command nested inside a compound command at any depth,
 * changes a certain property. Both methods recurse through the children of a CompoundShapeCommand
 * and return true at the first match.
 */
package org.evdevia.sketch.gwt.entities.helpers;

import org.evdevia.sketch.gwt.entities.cmd.ChangeDoublePropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.ChangeStringPropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.CompoundShapeCommand;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;

public abstract class ShapeCmdHelper {
	/**
	 * Returns true when a double-property change names "min" or "max"; any other command kind
	 * gives false.
	 */
	public final static boolean isRangeChange(ShapeCmd cmd) {
		if (cmd instanceof ChangeDoublePropertyCmd) {
			ChangeDoublePropertyCmd cdc = (ChangeDoublePropertyCmd) cmd;
			if (cdc.getPropName().equals("min") || cdc.getPropName().equals("max"))
				return true;
		}
		else if (cmd instanceof CompoundShapeCommand) {
			CompoundShapeCommand csc = (CompoundShapeCommand) cmd;
			// An empty compound command falls through to false.
			for (int i = 0; i < csc.getCommands().length; ++i) {
				if (isRangeChange(csc.getCommands()[i]))
					return true;
			}
		}

		return false;
	}
	
	/**
	 * Uses the same walk as isRangeChange, but matches a string-property change whose name equals
	 * propname exactly, so the match is case-sensitive.
	 */
	public final static boolean isStringChange(ShapeCmd cmd, String propname) {
		if (cmd instanceof ChangeStringPropertyCmd) {
			final ChangeStringPropertyCmd csc = (ChangeStringPropertyCmd) cmd;
			if (csc.getPropName().equals(propname))
				return true;
		}
		else if (cmd instanceof CompoundShapeCommand) {
			CompoundShapeCommand csc = (CompoundShapeCommand) cmd;
			for (int i = 0; i < csc.getCommands().length; ++i) {
				if (isStringChange(csc.getCommands()[i], propname))
					return true;
			}
		}

		return false;
	}
}
