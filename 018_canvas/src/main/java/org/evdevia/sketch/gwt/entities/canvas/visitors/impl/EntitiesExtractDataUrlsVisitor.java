package org.evdevia.sketch.gwt.entities.canvas.visitors.impl;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.visitors.AbstrJsExtensibleShapeVisitorSupport;

/**
 * Lists the properties of the shapes visited that hold a data URL, with the role of the editor
 * that edits it.
 */
public class EntitiesExtractDataUrlsVisitor extends AbstrJsExtensibleShapeVisitorSupport {
	/**
	 * One URL property of one shape.
	 */
	public static class DataUrl {
		private final JsAbstrShape shape;

		private final String property;

		private final String role;

		DataUrl(JsAbstrShape shape, String property, String role) {
			this.shape = shape;
			this.property = property;
			this.role = role;
		}

		public JsAbstrShape getShape() {
			return shape;
		}

		public String getProperty() {
			return property;
		}

		public String getRole() {
			return role;
		}
	}

	private final List<DataUrl> urls = new ArrayList<DataUrl>();

	public void addUrl(JsAbstrShape shape, String property, String role) {
		urls.add(new DataUrl(shape, property, role));
	}

	public List<DataUrl> getUrls() {
		return urls;
	}
}
