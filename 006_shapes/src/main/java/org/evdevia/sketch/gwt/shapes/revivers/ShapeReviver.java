package org.evdevia.sketch.gwt.shapes.revivers;

import com.google.gwt.core.client.JavaScriptObject;

import org.evdevia.sketch.gwt.entities.base.JsAbstrIdEntity;
import org.evdevia.sketch.gwt.entities.revivers.IExtensibleReviver;
import org.evdevia.sketch.gwt.entities.revivers.IReviverExtension;
import org.evdevia.sketch.gwt.richtext.revivers.RichtextReviver;

/**
 * Revives shapes from parsed JSON objects, choosing the factory by shapeType. It works as an
 * extension of an IExtensibleReviver, which resolves style ids and handles every type not listed
 * here.
 */
public class ShapeReviver implements IReviverExtension {
	@SuppressWarnings("unused")
	private static ShapeReviver instance;

	
	/**
	 * Must be set through setExtensibleReviver before revive runs, because style and color
	 * resolution call it.
	 */
	private IExtensibleReviver reviver;
	
	private RichtextReviver textReviver = RichtextReviver.getInstance();
	
	/**
	 * Replaces the fillStyle and strokeStyle ids of the object with the styles the extensible
	 * reviver registered under them.
	 */
	private final native void resolveStyles(JavaScriptObject jsObject) /*-{
		var reviver = this.@org.evdevia.sketch.gwt.shapes.revivers.ShapeReviver::reviver;
		jsObject.fillStyle = reviver.@org.evdevia.sketch.gwt.entities.revivers.IExtensibleReviver::getFillStyle(Ljava/lang/String;)
			(jsObject.fillStyle);
		jsObject.strokeStyle = reviver.@org.evdevia.sketch.gwt.entities.revivers.IExtensibleReviver::getStrokeStyle(Ljava/lang/String;)
			(jsObject.strokeStyle);
	}-*/;

	/**
	 * Chooses the factory by shapeType. Each branch resolves styles before calling the factory, so
	 * the factory receives resolved style objects rather than ids. Arrow and polyline points are
	 * taken as they are. Text content is revived by RichtextReviver, and absent text becomes null;
	 * the text color is resolved by id. Unknown types return null, so that the extensible reviver
	 * or another extension handles them.
	 */
	public native JsAbstrIdEntity revive(JavaScriptObject jsObject) /*-{
		var ret;
			switch(jsObject.shapeType) {
			case @org.evdevia.sketch.gwt.shapes.entities.JsArc::SHAPE_TYPE:
				this.@org.evdevia.sketch.gwt.shapes.revivers.ShapeReviver::resolveStyles(Lcom/google/gwt/core/client/JavaScriptObject;)(jsObject);
				ret = @org.evdevia.sketch.gwt.shapes.entities.JsArc::newInstance(Ljava/lang/String;Lorg/evdevia/sketch/gwt/entities/palette/JsFillStyle;Lorg/evdevia/sketch/gwt/entities/palette/JsStrokeStyle;Lorg/evdevia/sketch/gwt/entities/geom/JsPoint;Lorg/evdevia/sketch/gwt/entities/geom/JsPoint;Lorg/evdevia/sketch/gwt/entities/geom/JsPoint;)
					(jsObject.id,
					 jsObject.fillStyle,
					 jsObject.strokeStyle,
					 jsObject.p1,
					 jsObject.p2,
					 jsObject.p3);
				break;

			case @org.evdevia.sketch.gwt.shapes.entities.JsArrow::SHAPE_TYPE:
				this.@org.evdevia.sketch.gwt.shapes.revivers.ShapeReviver::resolveStyles(Lcom/google/gwt/core/client/JavaScriptObject;)(jsObject);
				ret = @org.evdevia.sketch.gwt.shapes.entities.JsArrow::newInstance(Ljava/lang/String;Lorg/evdevia/sketch/gwt/entities/palette/JsFillStyle;Lorg/evdevia/sketch/gwt/entities/palette/JsStrokeStyle;Lorg/evdevia/sketch/gwt/shapes/entities/JsArrowPoint;Lorg/evdevia/sketch/gwt/shapes/entities/JsArrowPoint;)
					(jsObject.id,
					 jsObject.fillStyle,
					 jsObject.strokeStyle,
					 jsObject.p1,
					 jsObject.p2);
				break;

			case @org.evdevia.sketch.gwt.shapes.entities.JsEllipse::SHAPE_TYPE:
				this.@org.evdevia.sketch.gwt.shapes.revivers.ShapeReviver::resolveStyles(Lcom/google/gwt/core/client/JavaScriptObject;)(jsObject);
				ret = @org.evdevia.sketch.gwt.shapes.entities.JsEllipse::newInstance(Ljava/lang/String;Lorg/evdevia/sketch/gwt/entities/palette/JsFillStyle;Lorg/evdevia/sketch/gwt/entities/palette/JsStrokeStyle;Lorg/evdevia/sketch/gwt/entities/geom/JsPoint;DDDD)
					(jsObject.id,
					 jsObject.fillStyle,
					 jsObject.strokeStyle,
					 jsObject.p1,
					 jsObject.mxx,
					 jsObject.mxy,
					 jsObject.myx,
					 jsObject.myy);
				break;

			case @org.evdevia.sketch.gwt.shapes.entities.JsImage::SHAPE_TYPE:
				ret = @org.evdevia.sketch.gwt.shapes.entities.JsImage::newInstance(Ljava/lang/String;Lorg/evdevia/sketch/gwt/entities/geom/JsPoint;Lorg/evdevia/sketch/gwt/entities/geom/JsPoint;Ljava/lang/String;Ljava/lang/String;DZ)
					(jsObject.id,
					 jsObject.p1,
					 jsObject.p2,
					 jsObject.imageUrl,
					 jsObject.mimeType,
					 jsObject.a,
					 jsObject.keepAspect);
				break;

			case @org.evdevia.sketch.gwt.shapes.entities.JsLine::SHAPE_TYPE:
				this.@org.evdevia.sketch.gwt.shapes.revivers.ShapeReviver::resolveStyles(Lcom/google/gwt/core/client/JavaScriptObject;)(jsObject);
				ret = @org.evdevia.sketch.gwt.shapes.entities.JsLine::newInstance(Ljava/lang/String;Lorg/evdevia/sketch/gwt/entities/palette/JsFillStyle;Lorg/evdevia/sketch/gwt/entities/palette/JsStrokeStyle;Lorg/evdevia/sketch/gwt/entities/geom/JsPoint;Lorg/evdevia/sketch/gwt/entities/geom/JsPoint;)
					(jsObject.id,
					 jsObject.fillStyle,
					 jsObject.strokeStyle,
					 jsObject.p1,
					 jsObject.p2);
				break;

			case @org.evdevia.sketch.gwt.shapes.entities.JsPolyLine::SHAPE_TYPE:
				this.@org.evdevia.sketch.gwt.shapes.revivers.ShapeReviver::resolveStyles(Lcom/google/gwt/core/client/JavaScriptObject;)(jsObject);
				ret = @org.evdevia.sketch.gwt.shapes.entities.JsPolyLine::newInstance(Ljava/lang/String;Lorg/evdevia/sketch/gwt/entities/palette/JsFillStyle;Lorg/evdevia/sketch/gwt/entities/palette/JsStrokeStyle;Lcom/google/gwt/core/client/JsArray;)
						(jsObject.id,
					 	 jsObject.fillStyle,
					 	 jsObject.strokeStyle,
					 	 jsObject.points);
				break;

			case @org.evdevia.sketch.gwt.shapes.entities.JsRectangle::SHAPE_TYPE:
				this.@org.evdevia.sketch.gwt.shapes.revivers.ShapeReviver::resolveStyles(Lcom/google/gwt/core/client/JavaScriptObject;)(jsObject);
				ret = @org.evdevia.sketch.gwt.shapes.entities.JsRectangle::newInstance(Ljava/lang/String;Lorg/evdevia/sketch/gwt/entities/palette/JsFillStyle;Lorg/evdevia/sketch/gwt/entities/palette/JsStrokeStyle;Lorg/evdevia/sketch/gwt/entities/geom/JsPoint;Lorg/evdevia/sketch/gwt/entities/geom/JsPoint;)
						(jsObject.id,
					 	 jsObject.fillStyle,
					 	 jsObject.strokeStyle,
					 	 jsObject.p1,
					 	 jsObject.p2);
				break;
	
			case @org.evdevia.sketch.gwt.shapes.entities.JsStyledPoint::SHAPE_TYPE:
				this.@org.evdevia.sketch.gwt.shapes.revivers.ShapeReviver::resolveStyles(Lcom/google/gwt/core/client/JavaScriptObject;)(jsObject);
				ret = @org.evdevia.sketch.gwt.shapes.entities.JsStyledPoint::newInstance(Ljava/lang/String;Lorg/evdevia/sketch/gwt/entities/palette/JsFillStyle;Lorg/evdevia/sketch/gwt/entities/palette/JsStrokeStyle;Lorg/evdevia/sketch/gwt/entities/geom/JsPoint;Ljava/lang/String;D)
						(jsObject.id,
						 jsObject.fillStyle,
						 jsObject.strokeStyle,
						 jsObject.p1,
						 jsObject.pointStyle,
						 jsObject.symbolSize);
				break;
	
			case @org.evdevia.sketch.gwt.shapes.entities.JsText::SHAPE_TYPE:
				var rt = jsObject.text ? this.@org.evdevia.sketch.gwt.shapes.revivers.ShapeReviver::textReviver.
						@org.evdevia.sketch.gwt.richtext.revivers.RichtextReviver::revive(Lcom/google/gwt/core/client/JavaScriptObject;)
						(jsObject.text) : null;
				var color = this.@org.evdevia.sketch.gwt.shapes.revivers.ShapeReviver::reviver.
						@org.evdevia.sketch.gwt.entities.revivers.IExtensibleReviver::getColor(Ljava/lang/String;)
						(jsObject.color);
				ret = @org.evdevia.sketch.gwt.shapes.entities.JsText::newInstance(Ljava/lang/String;Lorg/evdevia/sketch/gwt/entities/geom/JsPoint;Lorg/evdevia/sketch/gwt/entities/palette/JsColor;Lorg/evdevia/sketch/gwt/richtext/base/JsAbstrTextEntity;Ljava/lang/String;DLjava/lang/String;DDD)
						(jsObject.id,
						 jsObject.p1,
						 color,
						 rt,
						 jsObject.font,
						 jsObject.fontSize,
						 jsObject.alignment,
						 jsObject.angle,
						 jsObject.lineSkip,
						 jsObject.a);
				break;
	
			default:
				return null;
			}
		return ret;
	}-*/;

	/**
	 * Until this is set, revive cannot resolve styles.
	 */
	public void setExtensibleReviver(IExtensibleReviver reviver) {
		this.reviver = reviver;
	}

	public IExtensibleReviver getExtensibleReviver() {
		return reviver;
	}
}
