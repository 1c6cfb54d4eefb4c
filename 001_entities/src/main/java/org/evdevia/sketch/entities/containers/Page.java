/*
 * Describes a page as an ordered list of layer ids plus a default layer id and a label. It stores
 * ids only, holds no reference to a Layer, and nothing here checks that the ids exist in a
 * drawing. The copy constructor takes a fresh list of the same ids. equals and hashCode compare
 * list, default id and label, and list order matters.
 */
package org.evdevia.sketch.entities.containers;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.base.AbstrIdEntity;
import org.evdevia.sketch.entities.helpers.EntityHelper;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.voc.IEnumTagName;

/**
 * A page of a drawing: the ids of the layers it shows, in order, and the layer new shapes go to.
 */
public class Page extends AbstrIdEntity {

	private static final long serialVersionUID = 3163986546451451727L;

	/**
	 * Starts empty; readers append to it.
	 */
	private List<String> layerIds = new ArrayList<String>();

	/**
	 * Not checked against layerIds, so it may name a layer the page does not list, or be null.
	 */
	private String defaultLayerId;

	private String label;

	public Page() {
	}

	public Page(String id) {
		super(id);
	}

	public Page(Page page) {
		super(page);
		// A new ArrayList of the same immutable Strings, so adding or removing ids in the copy
		// leaves the source list unchanged. A null list stays null.
		layerIds = page.layerIds != null ? new ArrayList<String>(page.layerIds) : null;
		defaultLayerId = page.defaultLayerId;
		label = page.label;
	}

	public List<String> getLayerIds() {
		return layerIds;
	}

	public void setLayerIds(List<String> layerIds) {
		this.layerIds = layerIds;
	}

	public String getDefaultLayerId() {
		return defaultLayerId;
	}

	public void setDefaultLayerId(String defaultLayerId) {
		this.defaultLayerId = defaultLayerId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public IEnumTagName getTagName() {
		return BaseTagName.PAGE;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy constructor throws nothing, unlike those of Drawing and Layer, but the
		// signature keeps the exception declared by Object.clone.
		return new Page(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((layerIds == null) ? 0 : layerIds.hashCode());
		result = prime * result + ((defaultLayerId == null) ? 0 : defaultLayerId.hashCode());
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		Page other = (Page) obj;
		return EntityHelper.areEqual(layerIds, other.layerIds)
				&& EntityHelper.areEqual(defaultLayerId, other.defaultLayerId)
				&& EntityHelper.areEqual(label, other.label);
	}
}
