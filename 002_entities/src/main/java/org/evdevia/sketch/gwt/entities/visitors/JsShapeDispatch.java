package org.evdevia.sketch.gwt.entities.visitors;

import java.util.HashMap;
import java.util.Map;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.containers.JsGroup;

/**
 * Table from shape type to the visitor extension that visits shapes of that type. The parts that
 * bring shape types register theirs when their module loads; groups go to the visitor itself.
 */
public final class JsShapeDispatch {
	/**
	 * Calls the extension's visit method for the shape.
	 */
	public interface Dispatcher {
		void dispatch(JsShapeVisitorExtension extension, JsAbstrShape shape);
	}

	private static final Map<String, String> extensionKeys = new HashMap<String, String>();

	private static final Map<String, Dispatcher> dispatchers = new HashMap<String, Dispatcher>();

	private JsShapeDispatch() {
	}

	public static void register(String shapeType, String extensionKey, Dispatcher dispatcher) {
		extensionKeys.put(shapeType, extensionKey);
		dispatchers.put(shapeType, dispatcher);
	}

	/**
	 * A visitor without the extension of the shape's type passes the shape by.
	 */
	public static void dispatch(JsAbstrShape shape, JsExtensibleShapeVisitor visitor) {
		final String type = shape.getShapeType();
		if (JsGroup.SHAPE_TYPE.equals(type))
			visitor.processGroup((JsGroup) shape);
		else if (visitor.getExtension(extensionKeys.get(type)) != null)
			dispatchers.get(type).dispatch(visitor.getExtension(extensionKeys.get(type)), shape);
	}
}
