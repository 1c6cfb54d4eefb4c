/*
 * Builds JSON object members as text in one string buffer, reading values off JavaScript objects
 * through JSNI property lookups. Each write method appends a member with a leading comma, so the
 * caller must already have written the opening brace and a first member, and must close the object
 * itself. getSerializedForm returns the text so far, and reset empties the buffer for reuse.
 */
package org.evdevia.sketch.gwt.entities.serializers;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsArrayString;
import com.google.gwt.core.client.JsonUtils;

import org.evdevia.sketch.gwt.entities.base.JsAbstrEntity;
import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;

/**
 * A serializer helper that builds JSON text and reads attributes through JS native methods.
 */
public class JsonSerializationHelper {
	/**
	 * Grows by concatenation on every append and is cleared only by the constructor or reset.
	 */
	protected String buffer;

	public JsonSerializationHelper() {
		buffer = "";
	}

	public void append(String s) {
		buffer += s;
	}

	public void append(double x) {
		buffer += x;
	}

	/**
	 * Writes ,"att":value, where escapeValue adds the quotes and escapes the value. The key is
	 * appended unescaped, so it must be a plain name. Example: ("label", a"b) appends
	 * ,"label":"a\"b".
	 */
	public final void writeStringAttrValue(String att, String value) {
		append(",\"");
		append(att);
		append("\":");
		append(JsonUtils.escapeValue(value));
	}

	/**
	 * toString is called directly, so value must be non-null; the native callers filter out null
	 * first.
	 */
	public final void writeDoubleAttrValue(String att, Double value) {
		append(",\"");
		append(att);
		append("\":");
		append(value.toString());
	}

	public final void startAttribute(String attname) {
		append(",\"");
		append(attname);
		append("\":");
	}

	/**
	 * A null array still writes the member, as an empty list. Example: ("tags", ["a","b"]) appends
	 * ,"tags":["a","b"].
	 */
	public final void writeStringArrayAttrValue(String att, JsArrayString value) {
		startAttribute(att);
		append("[");
		if (value != null) {
			for (int i = 0; i < value.length(); ++i) {
				if (i > 0)
					append(",");
				append(JsonUtils.escapeValue(value.get(i)));
			}
		}
		append("]");
	}

	/**
	 * Unlike the other native writers, this one does not skip a missing property; it hands it on,
	 * and the member is written as [].
	 */
	public final native void writeStringArrayAttr(JavaScriptObject jsObject, String att) /*-{
		var vec = jsObject[att];
		this.@org.evdevia.sketch.gwt.entities.serializers.JsonSerializationHelper::writeStringArrayAttrValue(Ljava/lang/String;Lcom/google/gwt/core/client/JsArrayString;)(att, vec);
	}-*/;

	/**
	 * The JS test val != null is false for both null and undefined, so an absent property leaves
	 * no member in the output at all.
	 */
	public final native void writeSimpleAttr(JavaScriptObject jsObject, String att) /*-{
		var val = jsObject[att];
		if (val != null) {
			this.@org.evdevia.sketch.gwt.entities.serializers.JsonSerializationHelper::writeDoubleAttrValue(Ljava/lang/String;Ljava/lang/Double;)(att, val);
		}
	}-*/;

	/**
	 * attname is the JSON key that is written, and propname is the JS property that is read, so
	 * the two may differ.
	 */
	public final native void writeSimpleAttr(JavaScriptObject jsObject, String attname, String propname) /*-{
		var val = jsObject[propname];
		if (val != null) {
			this.@org.evdevia.sketch.gwt.entities.serializers.JsonSerializationHelper::writeDoubleAttrValue(Ljava/lang/String;Ljava/lang/Double;)(attname, val);
		}
	}-*/;

	public final native void writeStringAttr(JavaScriptObject jsObject, String att) /*-{
		var val = jsObject[att];
		if (val != null) {
			this.@org.evdevia.sketch.gwt.entities.serializers.JsonSerializationHelper::writeStringAttrValue(Ljava/lang/String;Ljava/lang/String;)(att, val);
		}
	}-*/;

	public final native void writeStringAttr(JavaScriptObject jsObject, String attname, String propname) /*-{
		var val = jsObject[propname];
		if (val != null) {
			this.@org.evdevia.sketch.gwt.entities.serializers.JsonSerializationHelper::writeStringAttrValue(Ljava/lang/String;Ljava/lang/String;)(attname, val);
		}
	}-*/;

	public String getSerializedForm() {
		return buffer;
	}

	public void reset() {
		buffer = "";
	}

	/**
	 * These getters return the raw property without checking that it has the declared type.
	 */
	public final static native JsAbstrShape getShapeAttr(JsAbstrEntity entity, String att) /*-{
		return entity[att];
	}-*/;

	public final static native JsArray<JsAbstrShape> getShapeArrayAttr(JsAbstrEntity entity, String att) /*-{
		return entity[att];
	}-*/;

	public final static native JsPoint getPointAttr(JsAbstrEntity entity, String att) /*-{
		return entity[att];
	}-*/;

	/**
	 * Writes the point as a nested object tagged with a fixed shapeType. The property must hold a
	 * point, because p is used with no null check. Example: a point (1.5, 2.5) under "origin"
	 * appends ,"origin":{"shapeType":"org.evdevia.sketch.entities.geom.Point","x":1.5,"y":2.5}.
	 */
	public final void writePointAttr(JsAbstrEntity entity, String att) {
		JsPoint p = getPointAttr(entity, att);
		append(",\"");
		append(att);
		append("\":{\"shapeType\":\"");
		append("org.evdevia.sketch.entities.geom.Point");
		append("\",\"x\":");
		append(p.getX());
		append(",\"y\":");
		append(p.getY());
		append("}");
	}

	/**
	 * Gives the same output as the two-argument form, but reads propname and writes it under the
	 * key attname.
	 */
	public final void writePointAttr(JsAbstrEntity entity, String attname, String propname) {
		JsPoint p = getPointAttr(entity, propname);
		append(",\"");
		append(attname);
		append("\":{\"shapeType\":\"");
		append("org.evdevia.sketch.entities.geom.Point");
		append("\",\"x\":");
		append(p.getX());
		append(",\"y\":");
		append(p.getY());
		append("}");
	}
}
