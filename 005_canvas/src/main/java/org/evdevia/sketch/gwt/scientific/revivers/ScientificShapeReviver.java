package org.evdevia.sketch.gwt.scientific.revivers;

import com.google.gwt.core.client.JavaScriptObject;

import org.evdevia.sketch.gwt.entities.base.JsAbstrIdEntity;
import org.evdevia.sketch.gwt.entities.revivers.IExtensibleReviver;
import org.evdevia.sketch.gwt.entities.revivers.IReviverExtension;

/**
 * Revives graphs, tables and their parts in place from parsed JSON objects, which carry the
 * server's property names: style, colour and constraint ids become the objects the extensible
 * reviver registered, rich texts are revived, and each part gets the shape that holds it as its
 * parent. It works as an extension of an IExtensibleReviver.
 */
public class ScientificShapeReviver implements IReviverExtension {
	/**
	 * Must be set through setExtensibleReviver before revive runs.
	 */
	private IExtensibleReviver reviver;

	/**
	 * Unknown types return null, so that the extensible reviver or another extension handles
	 * them.
	 */
	public native JsAbstrIdEntity revive(JavaScriptObject jsObject) /*-{
		var reviver = this.@org.evdevia.sketch.gwt.scientific.revivers.ScientificShapeReviver::reviver;
		var rtr = @org.evdevia.sketch.gwt.richtext.revivers.RichtextReviver::getInstance()();
		var T = "org.evdevia.sketch.scientific.entities.";
		function stroke(s) {
			return typeof s == "string" ? reviver.@org.evdevia.sketch.gwt.entities.revivers.IExtensibleReviver::getStrokeStyle(Ljava/lang/String;)(s) : s;
		}
		function color(c) {
			return typeof c == "string" ? reviver.@org.evdevia.sketch.gwt.entities.revivers.IExtensibleReviver::getColor(Ljava/lang/String;)(c) : c;
		}
		function text(t) {
			return t == null ? null : rtr.@org.evdevia.sketch.gwt.richtext.revivers.RichtextReviver::revive(Lcom/google/gwt/core/client/JavaScriptObject;)(t);
		}
		function parts(a, parent) {
			for (var i = 0; a != null && i < a.length; i++)
				part(a[i], parent);
		}
		function part(o, parent) {
			if (o == null)
				return false;
			var i;
			switch (o.shapeType) {
			case T + "Graph":
				part(o.abscissa, o);
				parts(o.ordinates, o);
				parts(o.captions, o);
				parts(o.datasets, o);
				break;
			case T + "Axis":
				// the editors need a grid metric on each axis: none is one not shown
				if (o.grid == null)
					o.grid = { shapeType : T + "GridMetric", id : o.id + "_grid", show : false, highlightZero : false };
				part(o.grid, o);
				break;
			case T + "GridMetric":
				o.regularStroke = stroke(o.regularStroke);
				o.zeroStroke = stroke(o.zeroStroke);
				o.subtickLineStyle = stroke(o.subtickLineStyle);
				break;
			case T + "Caption":
				o.text = text(o.text);
				break;
			case T + "DataSet":
				o.lineStyle = stroke(o.lineStyle);
				if (typeof o.fillStyle == "string")
					o.fillStyle = reviver.@org.evdevia.sketch.gwt.entities.revivers.IExtensibleReviver::getFillStyle(Ljava/lang/String;)(o.fillStyle);
				break;
			case T + "Table":
				parts(o.cells, o);
				for (i = 0; o.cellBorders != null && i < o.cellBorders.length; i++)
					parts(o.cellBorders[i], o);
				break;
			case T + "TableCellBorder":
				o.stroke = stroke(o.stroke);
				break;
			case T + "RichtextTableCell":
				o.content = text(o.content);
			case T + "RichtextUrlTableCell":
			case T + "DataUrlTableCell":
			case T + "TimeKeyTableCell":
				o.backgroundColor = color(o.backgroundColor);
				o.color = color(o.color);
				part(o.innerBorder, o);
				break;
			default:
				return false;
			}
			if (parent != null)
				o.parent = parent;
			for (i = 0; o.constraintRefs != null && i < o.constraintRefs.length; i++) {
				var ref = o.constraintRefs[i];
				if (typeof ref.constraint == "string") {
					ref.constraint = reviver.@org.evdevia.sketch.gwt.entities.revivers.IExtensibleReviver::getConstraint(Ljava/lang/String;)(ref.constraint);
					if (ref.constraint != null)
						@org.evdevia.sketch.gwt.entities.base.JsAbstrConstraint::addReference(Lorg/evdevia/sketch/gwt/entities/base/JsAbstrConstraint;Lorg/evdevia/sketch/gwt/entities/base/JsAbstrConstraintRef;)(ref.constraint, ref);
				}
				ref.shape = o;
			}
			return true;
		}
		return part(jsObject, null) ? jsObject : null;
	}-*/;

	/**
	 * Until this is set, revive cannot resolve ids.
	 */
	public void setExtensibleReviver(IExtensibleReviver reviver) {
		this.reviver = reviver;
	}

	public IExtensibleReviver getExtensibleReviver() {
		return reviver;
	}
}
