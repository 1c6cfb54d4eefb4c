package org.evdevia.sketch.gwt.entities.canvas.tools.base;

import org.evdevia.sketch.gwt.entities.canvas.editors.entities.AbstrShapeEditor;
import org.evdevia.sketch.gwt.entities.canvas.workbench.Scenery;
import org.evdevia.sketch.gwt.entities.constraints.JsRangeConstraint;
import org.evdevia.sketch.gwt.entities.containers.JsShapeList;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;

/**
 * The workbench: a work canvas showing the scenery, with the tools plugged into it and the styles
 * new shapes take.
 */
public interface HasPluggableSceneryTools {
	/**
	 * Redraws the work canvas soon; several calls in a row redraw once.
	 */
	void fireWorkCanvasRedraw();

	JsFillStyle getActiveFillStyle();

	JsStrokeStyle getActiveStrokeStyle();

	String getActiveLayerId();

	JsRangeConstraint getActiveRangeConstraint();

	Scenery getScenery();

	void setSelection(JsShapeList selection);

	/**
	 * Shows the editor of a shape, with buttons to apply and reset it.
	 */
	void showEditor(AbstrShapeEditor<?> editor);
}
