package org.evdevia.sketch.gwt.entities.containers;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsArrayString;

import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraint;
import org.evdevia.sketch.gwt.entities.base.JsAbstrPaletteContainer;
import org.evdevia.sketch.gwt.entities.palette.JsColorPalette;
import org.evdevia.sketch.gwt.entities.palette.JsFillStylePalette;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStylePalette;

/**
 * Entry point of the geometry subtree. Drawing has its own layers, palettes
 * and constraints. Optionally it may contain pages that each show a subset of
 * the layers.
 *
 */
public class JsDrawing extends JsAbstrPaletteContainer {

	public static final String SHAPE_TYPE = "org.evdevia.sketch.entities.containers.Drawing";

	protected JsDrawing() {
	}

	/**
	 * The palettes and arrays passed in are stored by reference, not copied; the constraints go
	 * into a constraint list.
	 */
	public static final native JsDrawing newInstance(final String _id, final double _width, final double _height, final String _label,
			final JsColorPalette _colorPalette, final JsFillStylePalette _fillStylePalette, final JsStrokeStylePalette _strokeStylePalette,
			final JsArray<JsAbstrConstraint> _constraints, final JsArray<JsLayer> _layers, final JsArrayString _layerIds,
			final JsArray<JsPage> _pages) /*-{
		var x = {
			shapeType : 'org.evdevia.sketch.entities.containers.Drawing',
			id : _id,
			label : _label,
			colors : _colorPalette,
			fills : _fillStylePalette,
			strokes : _strokeStylePalette,
			constraints : @org.evdevia.sketch.gwt.entities.palette.JsConstraintList::newInstance(Lcom/google/gwt/core/client/JsArray;)(_constraints),
			width : _width,
			height : _height,
			layers : _layers,
			layerIds : _layerIds,
			pages : _pages
		};
		return x;
	}-*/;

	public final native double getWidth() /*-{
		return this.width;
	}-*/;

	public final native void setWidth(final double _width) /*-{
		this.width = _width;
	}-*/;

	public final native double getHeight() /*-{
		return this.height;
	}-*/;

	public final native void setHeight(final double _height) /*-{
		this.height = _height;
	}-*/;

	/**
	 * Linear search by layer ID. Returns null when no layers are set or no ID matches. id must not
	 * be null, because equals is called on it.
	 */
	public final JsLayer getLayerById(final String id) {
		final JsArray<JsLayer> layers = getLayers();
		if (layers == null) {
			return null;
		}
		for (int i = 0; i < layers.length(); i++) {
			final JsLayer l = layers.get(i);
			if (id.equals(l.getId())) {
				return l;
			}
		}
		return null;
	}

	public final native JsArray<JsLayer> getLayers() /*-{
		return this.layers;
	}-*/;

	/**
	 * Replaces only the layers array. layerIds and the pages' layer IDs are left as they were.
	 */
	public final native void setLayers(final JsArray<JsLayer> layers) /*-{
		this.layers = layers;
	}-*/;

	public final native JsArrayString getLayerIds() /*-{
		return this.layerIds;
	}-*/;

	public final native void setLayerIds(final JsArrayString layerIds) /*-{
		this.layerIds = layerIds;
	}-*/;

	public final native JsArray<JsPage> getPages() /*-{
		return this.pages;
	}-*/;

	public final native void setPages(final JsArray<JsPage> pages) /*-{
		this.pages = pages;
	}-*/;

}
