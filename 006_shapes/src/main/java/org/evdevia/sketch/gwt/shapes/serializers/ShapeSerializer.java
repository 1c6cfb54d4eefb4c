/*
 * Serializes visible shapes to JSON by writing into the current object held by an
 * EntitiesSerializer, with one visit method per type. The constructor registers this instance with
 * the entities serializer as its "visibleShapesVisitor" extension. Each visit first starts a shape
 * or entity, which makes a fresh current object, and then puts its fields into it. Nested point
 * entities are written by making them accept the entities serializer and then popping the object
 * they produced. Styles and colors are written as ids, and rich text goes through a separate
 * RichtextSerializer whose output is parsed back into JSON.
 */
package org.evdevia.sketch.gwt.shapes.serializers;

import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;

import org.evdevia.sketch.gwt.entities.serializers.EntitiesSerializer;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.richtext.serializers.RichtextSerializer;
import org.evdevia.sketch.gwt.shapes.base.JsAbstrVisibleShape;
import org.evdevia.sketch.gwt.shapes.entities.JsArc;
import org.evdevia.sketch.gwt.shapes.entities.JsArrow;
import org.evdevia.sketch.gwt.shapes.entities.JsArrowPoint;
import org.evdevia.sketch.gwt.shapes.entities.JsEllipse;
import org.evdevia.sketch.gwt.shapes.entities.JsImage;
import org.evdevia.sketch.gwt.shapes.entities.JsLine;
import org.evdevia.sketch.gwt.shapes.entities.JsPolyLine;
import org.evdevia.sketch.gwt.shapes.entities.JsPolypoint;
import org.evdevia.sketch.gwt.shapes.entities.JsRectangle;
import org.evdevia.sketch.gwt.shapes.entities.JsStyledPoint;
import org.evdevia.sketch.gwt.shapes.entities.JsText;
import org.evdevia.sketch.gwt.shapes.visitors.JsVisibleShapesVisitor;

/**
 * Serializing visitor for visible shapes. The ShapeSerializer needs
 * an extensible EntitiesSerializer to generate the JSON representations of the
 * visited objects.
 * 
 * @see JsVisibleShapesVisitor
 * 
 */

public class ShapeSerializer implements JsVisibleShapesVisitor {
	/**
	 * Owns the current-object state that every visit writes into.
	 */
	private final EntitiesSerializer entitiesSerializer;
	/**
	 * One instance is reused for every text; visitText resets it first.
	 */
	private final RichtextSerializer richtextSerializer;
	
	public ShapeSerializer(EntitiesSerializer entitiesSerializer) {
		this.entitiesSerializer = entitiesSerializer;
		this.richtextSerializer = new RichtextSerializer();
		// After this call the entities serializer forwards visible-shape visits to this instance.
		this.entitiesSerializer.setExtension("visibleShapesVisitor", this);
	}

	/**
	 * The object the last startShape, startEntity or popCurObject left current.
	 */
	protected JSONObject getCurObject() {
		return entitiesSerializer.getCurObject();
	}
	
	/**
	 * startShape must come first, because the style ids are put into the object it creates. A null
	 * style is left out rather than written as null.
	 */
	protected void startVisibleShape(JsAbstrVisibleShape entity) {
		entitiesSerializer.startShape(entity);
		
		if (entity.getFillStyle() != null) {
			getCurObject().put("fillStyle", new JSONString(entity.getFillStyle().getId()));
		}
		if (entity.getStrokeStyle() != null) {
			getCurObject().put("strokeStyle", new JSONString(entity.getStrokeStyle().getId()));
		}
	}
	
	/**
	 * Exposes the entities serializer as the dispatching visitor.
	 */
	public JsExtensibleShapeVisitor getExtensibleVisitor() {
		return entitiesSerializer;
	}

	@Override
	public void visitArc(JsArc jsArc) {
		startVisibleShape(jsArc);
		// The keys p1, p2 and p3 match those read when shapes are revived.
		entitiesSerializer.serializePointAsAttribute("p1", jsArc.getP1());
		entitiesSerializer.serializePointAsAttribute("p2", jsArc.getP2());
		entitiesSerializer.serializePointAsAttribute("p3", jsArc.getP3());
	}

	@Override
	public void visitArrow(JsArrow jsArrow) {
		startVisibleShape(jsArrow);
		// The arrow point becomes its own current object, through visitArrowPoint. Popping it
		// restores the arrow as current, so the following put lands on the arrow; reversing these
		// steps would attach the point to itself.
		jsArrow.getP1().accept(entitiesSerializer);
		JSONObject p1 = entitiesSerializer.popCurObject();
		getCurObject().put("p1", p1);
		jsArrow.getP2().accept(entitiesSerializer);
		JSONObject p2 = entitiesSerializer.popCurObject();
		getCurObject().put("p2", p2);
	}

	@Override
	public void visitEllipse(JsEllipse jsEllipse) {
		startVisibleShape(jsEllipse);
		entitiesSerializer.serializePointAsAttribute("p1", jsEllipse.getP1());
		// The four ellipse matrix terms are written as plain numbers.
		getCurObject().put("mxx", new JSONNumber(jsEllipse.getMxx()));
		getCurObject().put("mxy", new JSONNumber(jsEllipse.getMxy()));
		getCurObject().put("myx", new JSONNumber(jsEllipse.getMyx()));
		getCurObject().put("myy", new JSONNumber(jsEllipse.getMyy()));
	}

	@Override
	public void visitImage(JsImage jsImage) {
		// Uses startShape directly, so no style ids are written for images.
		entitiesSerializer.startShape(jsImage);
		entitiesSerializer.serializePointAsAttribute("p1", jsImage.getP1());
		entitiesSerializer.serializePointAsAttribute("p2", jsImage.getP2());
		getCurObject().put("imageUrl", new JSONString(jsImage.getImageUrl()));
		getCurObject().put("a", new JSONNumber(jsImage.getAlpha()));
		getCurObject().put("keepAspect", JSONBoolean.getInstance(jsImage.isKeepAspectRatio()));
		getCurObject().put("mimeType", new JSONString(jsImage.getMimeType()));
	}

	@Override
	public void visitLine(JsLine jsLine) {
		startVisibleShape(jsLine);
		entitiesSerializer.serializePointAsAttribute("p1", jsLine.getP1());
		entitiesSerializer.serializePointAsAttribute("p2", jsLine.getP2());
	}

	@Override
	public void visitPolyLine(JsPolyLine jsPolyLine) {
		startVisibleShape(jsPolyLine);
		JSONArray points = new JSONArray();
		// Each point is visited and then popped, which returns the point's object and leaves the
		// polyline current again when "points" is put.
		for (int i=0; i<jsPolyLine.getPoints().length(); ++i) {
			jsPolyLine.getPoints().get(i).accept(entitiesSerializer);
			points.set(i, entitiesSerializer.popCurObject());
		}
		getCurObject().put("points", points);
	}

	@Override
	public void visitRectangle(JsRectangle jsRectangle) {
		startVisibleShape(jsRectangle);
		entitiesSerializer.serializePointAsAttribute("p1", jsRectangle.getP1());
		entitiesSerializer.serializePointAsAttribute("p2", jsRectangle.getP2());
	}

	@Override
	public void visitStyledPoint(JsStyledPoint jsStyledPoint) {
		startVisibleShape(jsStyledPoint);
		entitiesSerializer.serializePointAsAttribute("p1", jsStyledPoint.getPoint());
		getCurObject().put("pointStyle", new JSONString(jsStyledPoint.getPointStyle()));
		getCurObject().put("symbolSize", new JSONNumber(jsStyledPoint.getSymbolSize()));
	}

	@Override
	public void visitText(JsText jsText) {
		// No fill or stroke is written. The color and text are dereferenced, so both must be
		// non-null.
		entitiesSerializer.startShape(jsText);
		entitiesSerializer.serializePointAsAttribute("p1", jsText.getP1());
		getCurObject().put("color", new JSONString(jsText.getColor().getId()));
		getCurObject().put("font", new JSONString(jsText.getFont()));
		getCurObject().put("alignment", new JSONString(jsText.getAlignment()));
		getCurObject().put("fontSize", new JSONNumber(jsText.getFontSize()));
		getCurObject().put("lineSkip", new JSONNumber(jsText.getLineSkip()));
		getCurObject().put("angle", new JSONNumber(jsText.getAngle()));
		getCurObject().put("a", new JSONNumber(jsText.getAlpha()));
		// Clears the previous text's output so that texts do not accumulate.
		richtextSerializer.reset();
		jsText.getText().accept(richtextSerializer);
		// The rich text is parsed strictly, so it nests as a JSON object and not as a quoted
		// string.
		getCurObject().put("text", JSONParser.parseStrict(richtextSerializer.getSerializedForm()));
	}

	@Override
	public void visitArrowPoint(JsArrowPoint jsArrowPoint) {
		// startEntity, not startShape, because an arrow point is nested inside an arrow and is not
		// a shape of its own.
		entitiesSerializer.startEntity(jsArrowPoint);
		entitiesSerializer.serializePointAsAttribute("p1", jsArrowPoint.getPoint());
		getCurObject().put("pointStyle", new JSONString(jsArrowPoint.getPointStyle()));
		getCurObject().put("size", new JSONNumber(jsArrowPoint.getSize()));
	}

	@Override
	public void visitPolypoint(JsPolypoint jsPolypoint) {
		// Like an arrow point but with no size; it becomes one element of a polyline's points
		// array.
		entitiesSerializer.startEntity(jsPolypoint);
		entitiesSerializer.serializePointAsAttribute("p1", jsPolypoint.getPoint());
		getCurObject().put("pointStyle", new JSONString(jsPolypoint.getPointStyle()));
	}
}
