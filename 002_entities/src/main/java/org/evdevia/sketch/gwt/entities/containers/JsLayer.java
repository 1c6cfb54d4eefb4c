package org.evdevia.sketch.gwt.entities.containers;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraint;
import org.evdevia.sketch.gwt.entities.base.JsAbstrPaletteContainer;
import org.evdevia.sketch.gwt.entities.palette.JsColorPalette;
import org.evdevia.sketch.gwt.entities.palette.JsFillStylePalette;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStylePalette;

/**
 * Layer defines a set of shapes on the image, that can be independently
 * shown/hidden by the GUI. The layer may define colors and stroke/fill styles,
 * as well as constraints.
 *
 */
public class JsLayer extends JsAbstrPaletteContainer {

	public static final String SHAPE_TYPE = "org.evdevia.sketch.entities.containers.Layer";

	protected JsLayer() {
	}

	/**
	 * Arguments are stored by reference; the constraints go into a constraint list.
	 */
	public static final native JsLayer newInstance(final String _id, final boolean _visible, final String _label, final String _locale,
			final JsColorPalette _colorPalette, final JsFillStylePalette _fillStylePalette, final JsStrokeStylePalette _strokeStylePalette,
			final JsArray<JsAbstrConstraint> _constraints, final JsShapeList _shapes) /*-{
		var x = {
			shapeType : 'org.evdevia.sketch.entities.containers.Layer',
			id : _id,
			visible : _visible,
			label : _label,
			locale : _locale,
			colors : _colorPalette,
			fills : _fillStylePalette,
			strokes : _strokeStylePalette,
			constraints : @org.evdevia.sketch.gwt.entities.palette.JsConstraintList::newInstance(Lcom/google/gwt/core/client/JsArray;)(_constraints),
			shapes : _shapes
		};
		return x;
	}-*/;

	/**
	 * Gives a layer with empty palettes, an empty constraint array and an empty shape list. Each
	 * call makes new empty objects.
	 */
	public static final JsLayer newInstance(final String _id, final boolean _visible, final String _label, final String _locale) {
		return newInstance(_id, _visible, _label, _locale, JsColorPalette.emptyInstance(), JsFillStylePalette.emptyInstance(), JsStrokeStylePalette
				.emptyInstance(), JavaScriptObject.createArray().<JsArray<JsAbstrConstraint>> cast(), JsShapeList.emptyInstance());
	}

	/**
	 * A layer without the property is visible.
	 */
	public final native boolean isVisible() /*-{
		return this.visible !== false;
	}-*/;

	public final native void setVisible(final boolean _visible) /*-{
		this.visible = _visible;
	}-*/;

	public final native String getLabel() /*-{
		return this.label;
	}-*/;

	public final native void setLabel(final String _label) /*-{
		this.label = _label;
	}-*/;

	public final native JsShapeList getShapes() /*-{
		return this.shapes;
	}-*/;

}
