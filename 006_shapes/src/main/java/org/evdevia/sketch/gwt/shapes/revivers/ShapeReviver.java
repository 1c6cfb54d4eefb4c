package org.evdevia.sketch.gwt.shapes.revivers;

import com.google.gwt.core.client.JavaScriptObject;

import org.evdevia.sketch.gwt.entities.base.JsAbstrIdEntity;
import org.evdevia.sketch.gwt.entities.revivers.IExtensibleReviver;
import org.evdevia.sketch.gwt.entities.revivers.IReviverExtension;
import org.evdevia.sketch.gwt.richtext.revivers.RichtextReviver;

/**
 * Revives shapes from parsed JSON objects, choosing the factory by entityType. It works as an
 * extension of an IExtensibleReviver, which resolves style ids and handles every type not listed
 * here.
 */
public class ShapeReviver implements IReviverExtension {
	@SuppressWarnings("unused")
	private static ShapeReviver instance;

	
	/**
	 * Must be set through setExtensibleReviver before revive runs, because both style resolution
	 * and the default branch call it.
	 */
	private IExtensibleReviver reviver;
	
	private RichtextReviver textReviver = RichtextReviver.getInstance();
	
	/**
	 * Replaces the fillStyle and strokeStyle ids of each array element with whatever resolveType
	 * returns for them.
	 */
	private final native void resolveStyles(JavaScriptObject jsArray) /*-{
		for (var i=0; i<jsArray.length; ++i) {
			jsArray[i].fillStyle = this.@org.evdevia.sketch.gwt.shapes.revivers.ShapeReviver::reviver.
				@org.evdevia.sketch.gwt.entities.revivers.IExtensibleReviver::resolveType(Ljava/lang/String;)
				(jsArray[i].fillStyle);
			jsArray[i].strokeStyle = this.@org.evdevia.sketch.gwt.shapes.revivers.ShapeReviver::reviver.
				@org.evdevia.sketch.gwt.entities.revivers.IExtensibleReviver::resolveType(Ljava/lang/String;)
				(jsArray[i].strokeStyle);
		}
	}-*/;

	/**
	 * Each branch resolves styles before calling the factory, so the factory receives resolved
	 * style objects rather than ids. Polyline points are revived recursively through this method
	 * first, so their types must be known here or to the extensible reviver. Text content is
	 * revived by RichtextReviver, and absent text becomes null. Unknown types return straight from
	 * reviveUnknown.
	 */
	public native JsAbstrIdEntity revive(JavaScriptObject jsObject) /*-{
		var ret;
			switch(jsObject.entityType) {
			case "JsArc":
				resolveStyles(jsObject);
				ret = @org.evdevia.sketch.gwt.shapes.entities.JsArc::fromJSONValues(
						Ljava/lang/String;ZLorg/evdevia/sketch/gwt/entities/geom/JsPoint;Lorg/evdevia/sketch/gwt/entities/geom/JsPoint;Lorg/evdevia/sketch/gwt/entities/geom/JsPoint;Lorg/evdevia/sketch/gwt/entities/interfaces/HasFillStyle;Lorg/evdevia/sketch/gwt/entities/interfaces/HasStrokeStyle;)
					(jsObject.id,
					 jsObject.changed,
					 jsObject.p1,
					 jsObject.p2,
					 jsObject.p3,
					 jsObject.fillStyle,
					 jsObject.strokeStyle);
				break;

			case "JsArrow":
				resolveStyles(jsObject);
				ret = @org.evdevia.sketch.gwt.shapes.entities.JsArrow::fromJSONValues(
						Ljava/lang/String;ZLorg/evdevia/sketch/gwt/shapes/entities/JsArrowPoint;Lorg/evdevia/sketch/gwt/shapes/entities/JsArrowPoint;Lorg/evdevia/sketch/gwt/entities/interfaces/HasFillStyle;Lorg/evdevia/sketch/gwt/entities/interfaces/HasStrokeStyle;)
					(jsObject.id,
					 jsObject.changed,
					 jsObject.p1,
					 jsObject.p2,
 					 jsObject.fillStyle,
					 jsObject.strokeStyle);
				break;

			case "JsEllipse":
				resolveStyles(jsObject);
				ret = @org.evdevia.sketch.gwt.shapes.entities.JsEllipse::fromJSONValues(
						Ljava/lang/String;ZLorg/evdevia/sketch/gwt/entities/geom/JsPoint;DDDDLorg/evdevia/sketch/gwt/entities/interfaces/HasFillStyle;Lorg/evdevia/sketch/gwt/entities/interfaces/HasStrokeStyle;)
					(jsObject.id,
					 jsObject.changed,
					 jsObject.p1,
					 jsObject.mxx,
					 jsObject.mxy,
					 jsObject.myx,
					 jsObject.myy,
					 jsObject.fillStyle,
					 jsObject.strokeStyle);
				break;

			case "JsImage":
				resolveStyles(jsObject);
				ret = @org.evdevia.sketch.gwt.shapes.entities.JsImage::fromJSONValues(
						Ljava/lang/String;ZLorg/evdevia/sketch/gwt/entities/geom/JsPoint;Lorg/evdevia/sketch/gwt/entities/geom/JsPoint;Ljava/lang/String;DZLjava/lang/String;)
					(jsObject.id,
					 jsObject.changed,
					 jsObject.p1,
					 jsObject.p2,
					 jsObject.imageUrl,
					 jsObject.a,
					 jsObject.keepAspect,
					 jsObject.mimeType);
				break;

			case "JsLine":
				resolveStyles(jsObject);
				ret = @org.evdevia.sketch.gwt.shapes.entities.JsLine::fromJSONValues(
						Ljava/lang/String;ZLorg/evdevia/sketch/gwt/entities/geom/JsPoint;Lorg/evdevia/sketch/gwt/entities/geom/JsPoint;Lorg/evdevia/sketch/gwt/entities/interfaces/HasFillStyle;Lorg/evdevia/sketch/gwt/entities/interfaces/HasStrokeStyle;)
					(jsObject.id,
					 jsObject.changed,
					 jsObject.p1,
					 jsObject.p2,
					 jsObject.fillStyle,
					 jsObject.strokeStyle);
				break;

			case "JsPolyLine":
				var rpl = [];
				for (var i=0; i<jsObject.points.length; ++i) {
					rpl[i]=this.@org.evdevia.sketch.gwt.shapes.revivers.ShapeReviver::revive(Lcom/google/gwt/core/client/JavaScriptObject;)(jsObject.points[i]);
				}
				resolveStyles(jsObject);
				ret = @org.evdevia.sketch.gwt.shapes.entities.JsPolyLine::fromJSONValues(
						Ljava/lang/String;ZLcom/google/gwt/core/client/JsArray;Lorg/evdevia/sketch/gwt/entities/interfaces/HasFillStyle;Lorg/evdevia/sketch/gwt/entities/interfaces/HasStrokeStyle;)
						(jsObject.id,
					 	 jsObject.changed,
					 	 rpl,
					 	 jsObject.fillStyle,
					 	 jsObject.strokeStyle);
				break;

			case "JsRectangle":
				resolveStyles(jsObject);
				ret = @org.evdevia.sketch.gwt.shapes.entities.JsRectangle::fromJSONValues(
						Ljava/lang/String;ZLorg/evdevia/sketch/gwt/entities/geom/JsPoint;Lorg/evdevia/sketch/gwt/entities/geom/JsPoint;Lorg/evdevia/sketch/gwt/entities/interfaces/HasFillStyle;Lorg/evdevia/sketch/gwt/entities/interfaces/HasStrokeStyle;)
						(jsObject.id,
					 	 jsObject.changed,
					 	 jsObject.p1,
					 	 jsObject.p2,
					 	 jsObject.fillStyle,
					 	 jsObject.strokeStyle);
				break;
	
			case "JsStyledPoint":
				resolveStyles(jsObject);
				ret = @org.evdevia.sketch.gwt.shapes.entities.JsStyledPoint::fromJSONValues(
						Ljava/lang/String;ZLorg/evdevia/sketch/gwt/entities/geom/JsPoint;Ljava/lang/String;DLorg/evdevia/sketch/gwt/entities/interfaces/HasFillStyle;Lorg/evdevia/sketch/gwt/entities/interfaces/HasStrokeStyle;)
						(jsObject.id,
						 jsObject.changed,
						 jsObject.p1,
						 jsObject.pointStyle,
						 jsObject.symbolSize,
						 jsObject.fillStyle,
						 jsObject.strokeStyle);
				break;
	
			case "JsText":
				var rt = jsObject.text ? this.@org.evdevia.sketch.gwt.shapes.revivers.ShapeReviver::textReviver.
						@org.evdevia.sketch.gwt.richtext.revivers.RichtextReviver::revive(Lcom/google/gwt/core/client/JavaScriptObject;)
						(jsObject.text) : null;
				resolveStyles(jsObject);
				ret = @org.evdevia.sketch.gwt.shapes.entities.JsText::fromJSONValues(
						Ljava/lang/String;ZLorg/evdevia/sketch/gwt/entities/geom/JsPoint;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;DDDDLorg/evdevia/sketch/gwt/richtext/entities/JsAbstrTextContent;Lorg/evdevia/sketch/gwt/entities/interfaces/HasFillStyle;Lorg/evdevia/sketch/gwt/entities/interfaces/HasStrokeStyle;)
						(jsObject.id,
						 jsObject.changed,
						 jsObject.p1,
						 jsObject.color.id,
						 jsObject.font,
						 jsObject.alignment,
						 jsObject.fontSize,
						 jsObject.lineSkip,
						 jsObject.angle,
						 jsObject.a,
						 rt,
						 jsObject.fillStyle,
						 jsObject.strokeStyle);
				break;
	
			default:
				return reviver.reviveUnknown(jsObject);
			}
		return ret;
	}-*/;

	/**
	 * Until this is set, revive can resolve neither styles nor unknown types.
	 */
	public void setExtensibleReviver(IExtensibleReviver reviver) {
		this.reviver = reviver;
	}

	public IExtensibleReviver getExtensibleReviver() {
		return reviver;
	}
}
