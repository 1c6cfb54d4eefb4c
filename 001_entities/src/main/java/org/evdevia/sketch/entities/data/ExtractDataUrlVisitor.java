/*
 * Walks a shape tree from each group into its shape list and from each list into every shape
 * through accept, and gathers the DataUrlInfo entries passed to addDataUrlInfo into one list that
 * callers read afterwards.
 */
package org.evdevia.sketch.entities.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.containers.Group;
import org.evdevia.sketch.entities.containers.ShapeList;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;

public class ExtractDataUrlVisitor extends ExtensibleShapeVisitor {
	private List<DataUrlInfo> dataUrlInfos;
	private Locale locale;

	public List<DataUrlInfo> getDataUrlInfos() {
		return dataUrlInfos;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void addDataUrlInfo(DataUrlInfo info) {
		// The list is created on the first add, so getDataUrlInfos returns null rather than an
		// empty list until something has been added.
		if (dataUrlInfos == null)
			dataUrlInfos = new ArrayList<DataUrlInfo>();
		dataUrlInfos.add(info);
	}

	@Override
	public void visit(Group group) throws Exception {
		if (group.getShapes() != null)
			visit(group.getShapes());
	}

	@Override
	public void visit(ShapeList entities) throws Exception {
		// Each shape dispatches back to the visit overload for its own type, so nested groups
		// recurse through visit(Group) and then back here.
		for (AbstrShape shape : entities.getAll())
			shape.accept(this);
	}

}
