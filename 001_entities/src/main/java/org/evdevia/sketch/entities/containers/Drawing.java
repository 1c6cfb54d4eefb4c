/*
 * Keeps the layers of a document in a LinkedHashMap keyed by layer id, alongside an optional page
 * list and size. The copy constructor rebuilds that map entry by entry in the same order, and null
 * entries stay null, so external layers remain external in the copy. equals and hashCode add
 * layers, pages, width and height to the members of AbstrPaletteContainer.
 */
package org.evdevia.sketch.entities.containers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.evdevia.sketch.entities.base.AbstrPaletteContainer;
import org.evdevia.sketch.entities.helpers.EntityHelper;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.voc.IEnumTagName;

/**
 * The root document: layers by id, optional pages and an optional size. A layer id mapped to null
 * is an external layer, which is stored elsewhere.
 */
public class Drawing extends AbstrPaletteContainer {

	private static final long serialVersionUID = 8384941930567001276L;

	/**
	 * Starts empty and keeps the order in which layers are added.
	 */
	private Map<String, Layer> layers = new LinkedHashMap<String, Layer>();

	/**
	 * Null until set. Unlike layers it gets no initial list, and the copy leaves it null when the
	 * source has none.
	 */
	private List<Page> pages;

	private Double width;

	private Double height;

	public Drawing() {
	}

	public Drawing(String id) {
		super(id);
	}

	/**
	 * Deep copy; layers and pages are cloned.
	 */
	public Drawing(Drawing drawing) throws CloneNotSupportedException {
		super(drawing);
		// Layers can be null after setLayers(null). The copy then keeps null rather than the empty
		// map a new Drawing starts with.
		if (drawing.layers != null) {
			layers = new LinkedHashMap<String, Layer>();
			// A null value is copied as null instead of cloned, since calling clone on it would
			// throw a NullPointerException.
			for (Map.Entry<String, Layer> e : drawing.layers.entrySet())
				layers.put(e.getKey(), e.getValue() != null ? (Layer) e.getValue().clone() : null);
		} else
			layers = null;
		if (drawing.pages != null) {
			pages = new ArrayList<Page>(drawing.pages.size());
			for (Page p : drawing.pages)
				pages.add((Page) p.clone());
		}
		width = drawing.width;
		height = drawing.height;
	}

	public Map<String, Layer> getLayers() {
		return layers;
	}

	public void setLayers(Map<String, Layer> layers) {
		this.layers = layers;
	}

	/**
	 * Puts the layer under its id, replacing an external layer of that id.
	 */
	public void addLayer(Layer layer) {
		// Recreates the map after setLayers(null) so that adding still works.
		if (layers == null)
			layers = new LinkedHashMap<String, Layer>();
		// Putting an id that is already present replaces the value but, as LinkedHashMap does,
		// keeps the layer's original position in the order.
		layers.put(layer.getId(), layer);
	}

	public List<Page> getPages() {
		return pages;
	}

	public void setPages(List<Page> pages) {
		this.pages = pages;
	}

	public Double getWidth() {
		return width;
	}

	public void setWidth(Double width) {
		this.width = width;
	}

	public Double getHeight() {
		return height;
	}

	public void setHeight(Double height) {
		this.height = height;
	}

	@Override
	public IEnumTagName getTagName() {
		return BaseTagName.DRAWING;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new Drawing(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// A Map's hashCode sums its entries' hashes, so layer order does not affect this value.
		// The page list's hash does depend on page order.
		result = prime * result + ((layers == null) ? 0 : layers.hashCode());
		result = prime * result + ((pages == null) ? 0 : pages.hashCode());
		result = prime * result + ((width == null) ? 0 : width.hashCode());
		result = prime * result + ((height == null) ? 0 : height.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		Drawing other = (Drawing) obj;
		return EntityHelper.areEqual(layers, other.layers) && EntityHelper.areEqual(pages, other.pages)
				&& EntityHelper.areEqual(width, other.width) && EntityHelper.areEqual(height, other.height);
	}
}
