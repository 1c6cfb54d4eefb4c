/*
 * Keeps entities keyed by id in a map, plus an id list that fixes their order. Add, lookup and
 * removal touch both, and getAll walks the list to return entities in insertion order. Both
 * collections are created lazily on the first add, so a fresh list reports empty through getAll
 * and getAllIds.
 */
package org.evdevia.sketch.entities.base;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstrIdEntityList<X extends AbstrIdEntity> extends
		AbstrIdEntity {

	private static final long serialVersionUID = 1796566542240769072L;

	private Map<String, X> shapes;

	private List<String> shapeIds;

	public AbstrIdEntityList() {
		super();
	}

	/**
	 * Makes a deep copy: the id list is copied and every entity is cloned, so edits to the copy
	 * leave the source untouched. A clone failure propagates as CloneNotSupportedException.
	 */
	protected AbstrIdEntityList(AbstrIdEntityList<X> sl)
			throws CloneNotSupportedException {
		super(sl);
		if (sl.shapeIds != null)
			this.shapeIds = new ArrayList<String>(sl.shapeIds);
		else
			this.shapeIds = null;
		if (sl.shapes != null) {
			this.shapes = new HashMap<String, X>();
			for (String k : sl.shapes.keySet()) {
				this.shapes.put(new String(k), (X) sl.shapes.get(k).clone());
			}
		} else
			this.shapes = null;
	}

	/**
	 * Re-adding an existing id keeps its original position in the order and only replaces the
	 * stored entity.
	 */
	public void add(X element) {
		if (shapes == null)
			shapes = new HashMap<String, X>();
		if (shapeIds == null)
			shapeIds = new ArrayList<String>();
		if (!shapeIds.contains(element.getId()))
			shapeIds.add(element.getId());
		shapes.put(element.getId(), element);
	}

	public void removeById(String id) {
		if (shapes == null && shapeIds == null)
			return;
		shapeIds.remove(id);
		shapes.remove(id);
	}

	public X getById(String id) {
		if (shapes == null)
			return null;
		return shapes.get(id);
	}

	public List<X> getAll() {
		if (shapes == null && shapeIds == null)
			return Collections.emptyList();
		// Builds a snapshot, so later adds and removals do not show up in the returned list.
		List<X> ret = new ArrayList<X>(shapeIds.size());
		for (String id : shapeIds)
			ret.add(shapes.get(id));
		return Collections.unmodifiableList(ret);
	}

	public List<String> getAllIds() {
		if (shapes == null && shapeIds == null)
			return Collections.emptyList();
		// Unlike getAll, this wraps the live id list, so the caller sees later adds and removals
		// but cannot modify the list.
		return Collections.unmodifiableList(shapeIds);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((shapeIds == null) ? 0 : shapeIds.hashCode());
		result = prime * result + ((shapes == null) ? 0 : shapes.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AbstrIdEntityList<X> other = (AbstrIdEntityList<X>) obj;
		if (shapeIds == null) {
			if (other.shapeIds != null)
				return false;
		}
		else if (!shapeIds.equals(other.shapeIds))
			return false;
		if (shapes == null) {
			if (other.shapes != null)
				return false;
		}
		else if (!shapes.equals(other.shapes))
			return false;
		return true;
	}

	public abstract String getEnclosedEntityTagName();
}
