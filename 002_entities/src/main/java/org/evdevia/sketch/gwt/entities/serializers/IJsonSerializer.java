/*
 * Contract for a stack-based JSON serializer that also acts as a shape visitor. Start methods push
 * a new current object, serialize methods fill it, popCurObject hands back the finished object,
 * and reset discards any objects still pending.
 */
package org.evdevia.sketch.gwt.entities.serializers;

import com.google.gwt.json.client.JSONObject;

import org.evdevia.sketch.gwt.entities.base.JsAbstrEntity;
import org.evdevia.sketch.gwt.entities.base.JsAbstrIdEntity;
import org.evdevia.sketch.gwt.entities.containers.JsDrawing;
import org.evdevia.sketch.gwt.entities.containers.JsLayer;
import org.evdevia.sketch.gwt.entities.containers.JsShapeList;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;

public interface IJsonSerializer extends JsExtensibleShapeVisitor {

	void serializeDrawing(JsDrawing drawing);

	void serializeLayer(JsLayer layer);

	void serializeShapeList(JsShapeList jsShapeList);

	void reset();

	void startIdEntity(JsAbstrIdEntity entity);

	void startEntity(JsAbstrEntity entity);
	
	JSONObject getCurObject();
	
	JSONObject popCurObject();

}
