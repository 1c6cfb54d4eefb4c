package org.evdevia.sketch.gwt.richtext.entities;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Style;

/**
 * Overlay whose own properties are CSS property names mapped to string values, for example
 * "font-size" to "12px".
 */
public class JsTextStyle extends JavaScriptObject {
	protected JsTextStyle() {
	}

	/**
	 * Parses "k:v;k:v". Keys are trimmed and lowercased, values only trimmed. A part that does not
	 * split into exactly two pieces on ':' is dropped, so a value containing a colon is lost. For
	 * example, "Font-Size: 12px; color:red" gives {font-size:"12px", color:"red"}.
	 */
	public static final native JsTextStyle newInstance(String cssStyle) /*-{
		var style = new Object;
		var a = cssStyle.split(";");
		for (var i = 0; i < a.length; i++) {
			var b = a[i].split(":");
			if (b.length == 2) {
				var k = b[0].trim().toLowerCase();
				var v = b[1].trim();
				style[k] = v;
			}
		}
		return style;
	}-*/;

	/**
	 * Copies only these eight properties from the DOM style, those that are set; every other
	 * property is left out.
	 */
	public static final native JsTextStyle newInstance(Style cssStyle) /*-{
		var style = new Object;
		var names = [ "text-align", "vertical-align", "font-size", "font-style", "font-weight", "font-family",
				"text-decoration", "font-stretch" ];
		for (var i = 0; i < names.length; i++) {
			var v = cssStyle.getPropertyValue(names[i]);
			if (v)
				style[names[i]] = v;
		}
		return style;
	}-*/;

	public final native String getTextAlign() /*-{
		return this['text-align'];
	}-*/;

	public final native void setTextAlign(String textAlign) /*-{
		this['text-align'] = textAlign;
	}-*/;

	public final native String getVerticalAlign() /*-{
		return this['vertical-align'];
	}-*/;

	public final native void setVerticalAlign(String verticalAlign) /*-{
		this['vertical-align'] = verticalAlign;
	}-*/;

	public final native String getFontSize() /*-{
		return this['font-size'];
	}-*/;

	public final native void setFontSize(String fontSize) /*-{
		this['font-size'] = fontSize;
	}-*/;

	public final native String getFontStyle() /*-{
		return this['font-style'];
	}-*/;

	public final native void setFontStyle(String fontStyle) /*-{
		this['font-style'] = fontStyle;
	}-*/;

	public final native String getFontWeight() /*-{
		return this['font-weight'];
	}-*/;

	public final native void setFontWeight(String fontWeight) /*-{
		this['font-weight'] = fontWeight;
	}-*/;

	public final native String getFontFamily() /*-{
		return this['font-family'];
	}-*/;

	public final native void setFontFamily(String fontFamily) /*-{
		this['font-family'] = fontFamily;
	}-*/;

	public final native String getTextDecoration() /*-{
		return this['text-decoration'];
	}-*/;

	public final native void setTextDecoration(String textDecoration) /*-{
		this['text-decoration'] = textDecoration;
	}-*/;

	public final native String getFontStretch() /*-{
		return this['font-stretch'];
	}-*/;

	public final native void setFontStretch(String fontStretch) /*-{
		this['font-stretch'] = fontStretch;
	}-*/;

	/**
	 * Writes only string-valued properties, joined by ';' with no trailing separator. For example,
	 * {font-size:"12px", color:"red"} gives "font-size:12px;color:red", which the string factory
	 * parses back. An empty style gives "".
	 */
	public final native String toCssStyle() /*-{
		var s = "";

		for (var p in this)
			if (typeof this[p] === "string") {
				if (s == "") {
					s = s + p + ":" + this[p];
				} else {
					s = s + ";" + p + ":" + this[p];
				}
			}
		return s;
	}-*/;

}
