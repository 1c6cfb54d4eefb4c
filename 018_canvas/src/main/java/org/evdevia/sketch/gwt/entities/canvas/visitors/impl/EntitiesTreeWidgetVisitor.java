/*
 * Builds a GWT Tree describing entities, with open acting as a stack of the items started and not
 * yet ended. Each new item, node or leaf, goes under the top of that stack, or at the tree's root
 * when it is empty. A group pushes its own node, lets the superclass visit its members, then pops
 * it, so members nest under it. Properties become text leaves or leaves that pair a label with a
 * widget.
 */
package org.evdevia.sketch.gwt.entities.canvas.visitors.impl;

import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.gwt.entities.base.JsAbstrEntity;
import org.evdevia.sketch.gwt.entities.base.JsAbstrIdEntity;
import org.evdevia.sketch.gwt.entities.canvas.i18n.EntitiesMessages;
import org.evdevia.sketch.gwt.entities.containers.JsGroup;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.entities.visitors.AbstrJsExtensibleShapeVisitorSupport;
import org.evdevia.sketch.gwt.richtext.base.JsAbstrTextEntity;
import org.evdevia.sketch.gwt.richtext.visitors.impl.JsTextHTMLVisitor;

/**
 * Fills a tree with a node per entity visited and a leaf per property. Each startEntity is closed
 * by one endEntity.
 */
public class EntitiesTreeWidgetVisitor extends AbstrJsExtensibleShapeVisitorSupport {
	/**
	 * Shared by all instances; "0.###" shows at most three decimals, so 1.23456 prints as 1.235
	 * and 2.0 as 2.
	 */
	public static NumberFormat decimalFormat = NumberFormat.getFormat("0.###");

	public static NumberFormat integerFormat = NumberFormat.getFormat("0");

	private final Tree tree = new Tree();

	/**
	 * The last element is the innermost open entity.
	 */
	private final List<TreeItem> open = new ArrayList<TreeItem>();

	public Tree getTree() {
		return tree;
	}

	/**
	 * The item is added before it is pushed, so it becomes a child of the enclosing entity and not
	 * of itself.
	 */
	private void start(TreeItem item) {
		add(item);
		open.add(item);
	}

	private void add(TreeItem item) {
		if (open.isEmpty())
			tree.addItem(item);
		else
			open.get(open.size() - 1).addItem(item);
	}

	/**
	 * The last part of a type name, e.g. "Line" for "org.evdevia.sketch.shapes.entities.Line".
	 */
	private static String typeName(JsAbstrEntity entity) {
		final String t = entity.getShapeType();
		// With no dot, lastIndexOf gives -1 and the +1 keeps the whole name; a null type gives an
		// empty label.
		return t == null ? "" : t.substring(t.lastIndexOf('.') + 1);
	}

	public void startEntity(JsAbstrEntity entity) {
		startEntity(typeName(entity));
	}

	public void startEntity(String label) {
		start(new TreeItem(SafeHtmlUtils.fromString(label)));
	}

	public void startIdEntity(JsAbstrIdEntity entity) {
		startEntity(typeName(entity) + " " + entity.getId());
	}

	/**
	 * Pops the innermost entity; an endEntity with no matching start acts on an empty list.
	 */
	public void endEntity() {
		open.remove(open.size() - 1);
	}

	public void addTextProperty(String name, String value) {
		// A null value shows the localized not-set message; fromString escapes the whole text.
		add(new TreeItem(SafeHtmlUtils.fromString(name + ": " + (value == null ? EntitiesMessages.INSTANCE.notSet() : value))));
	}

	public void addWidgetProperty(String name, Widget widget) {
		final HorizontalPanel p = new HorizontalPanel();
		p.add(new Label(name + ":"));
		p.add(widget);
		add(new TreeItem(p));
	}

	public void processPoint(JsPoint p) {
		addTextProperty(EntitiesMessages.INSTANCE.position(),
				"(" + decimalFormat.format(p.getX()) + ", " + decimalFormat.format(p.getY()) + ")");
	}

	public void processFillStyle(JsFillStyle fillStyle) {
		// A style is shown by its id, and a null style as not set.
		addTextProperty(EntitiesMessages.INSTANCE.fillStyle(), fillStyle == null ? null : fillStyle.getId());
	}

	public void processStrokeStyle(JsStrokeStyle strokeStyle) {
		addTextProperty(EntitiesMessages.INSTANCE.strokeStyle(), strokeStyle == null ? null : strokeStyle.getId());
	}

	public void processText(JsAbstrTextEntity text) {
		if (text == null)
			return;
		final JsTextHTMLVisitor html = new JsTextHTMLVisitor();
		text.accept(html);
		// JsTextHTMLVisitor turns the rich text into markup, which is shown as an HTML widget
		// beside the label.
		addWidgetProperty(EntitiesMessages.INSTANCE.label(), new HTML(SafeHtmlUtils.fromTrustedString(html.getHtml())));
	}

	@Override
	public void processGroup(JsGroup jsGroup) {
		// The node is labelled with type name and id; endEntity runs after the members are visited
		// so they land under it.
		startIdEntity(jsGroup);
		super.processGroup(jsGroup);
		endEntity();
	}
}
