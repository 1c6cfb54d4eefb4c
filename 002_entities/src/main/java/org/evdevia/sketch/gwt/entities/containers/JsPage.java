package org.evdevia.sketch.gwt.entities.containers;

import com.google.gwt.core.client.JsArrayString;

import org.evdevia.sketch.gwt.entities.base.JsAbstrIdEntity;

/**
 * A page selects layers of the drawing by their IDs, not by holding the layers.
 */
public class JsPage extends JsAbstrIdEntity {

	public static final String SHAPE_TYPE = "org.evdevia.sketch.entities.containers.Page";

	protected JsPage() {
	}

	/**
	 * defaultLayerId is stored as given. Nothing checks that it is one of layerIds.
	 */
	public static final native JsPage newInstance(final String _id, final String _label, final String _defaultLayerId, final JsArrayString _layerIds) /*-{
		return {
			shapeType : 'org.evdevia.sketch.entities.containers.Page',
			id : _id,
			label : _label,
			defaultId : _defaultLayerId,
			layerIds : _layerIds
		};
	}-*/;

	public final native String getLabel() /*-{
		return this.label;
	}-*/;

	public final native void setLabel(final String _label) /*-{
		this.label = _label;
	}-*/;

	public final native JsArrayString getLayerIds() /*-{
		return this.layerIds;
	}-*/;

	public final native void setLayerIds(final JsArrayString _layerIds) /*-{
		this.layerIds = _layerIds;
	}-*/;

	public final native String getDefaultLayerId() /*-{
		return this.defaultId;
	}-*/;

	public final native void setDefaultLayerId(final String _defaultLayerId) /*-{
		this.defaultId = _defaultLayerId;
	}-*/;

}
