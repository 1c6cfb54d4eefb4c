/*
 * Turns an entity tree into GWT JSON objects by visiting it. A stack holds the object under
 * construction. Each start method pushes a new object tagged with shapeType, the serialize and
 * visit methods add fields to the top, and the caller pops the finished object and puts it into
 * its parent. Palettes, fill and stroke colors, and constraint references are written with ids
 * only. The helper visitors for constraints and references work on this same stack.
 */
package org.evdevia.sketch.gwt.entities.serializers;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONBoolean;
import com.google.gwt.json.client.JSONNull;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;

import java.util.Stack;

import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraint;
import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraintRef;
import org.evdevia.sketch.gwt.entities.base.JsAbstrEntity;
import org.evdevia.sketch.gwt.entities.base.JsAbstrIdEntity;
import org.evdevia.sketch.gwt.entities.base.JsAbstrPalette;
import org.evdevia.sketch.gwt.entities.base.JsAbstrPaletteContainer;
import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.containers.JsDrawing;
import org.evdevia.sketch.gwt.entities.containers.JsGroup;
import org.evdevia.sketch.gwt.entities.containers.JsLayer;
import org.evdevia.sketch.gwt.entities.containers.JsPage;
import org.evdevia.sketch.gwt.entities.containers.JsShapeList;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.geom.JsTransformationMatrix;
import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.entities.palette.JsColorPalette;
import org.evdevia.sketch.gwt.entities.palette.JsConstraintList;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsFillStylePalette;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStylePalette;
import org.evdevia.sketch.gwt.entities.visitors.AbstrJsExtensibleShapeVisitorSupport;

public class EntitiesSerializer extends AbstrJsExtensibleShapeVisitorSupport implements IJsonSerializer {

	/**
	 * Both helpers push onto this serializer's stack, so what they push is popped here.
	 */
	private final ConstraintSerializer	constraintVisitor	= new ConstraintSerializer(this);

	private final ConstraintRefSerializer	constraintRefVisitor	= new ConstraintRefSerializer(this);

	/**
	 * Null until the first push and again after reset. The top is the object that fields are
	 * written to.
	 */
	private Stack<JSONObject>		serialObjStack;

	public EntitiesSerializer() {
		super();
	}

	/**
	 * Discards the whole stack, including objects not yet popped. getCurObject then returns null
	 * until the next push.
	 */
	@Override
	public void reset() {
		serialObjStack = null;
	}

	/**
	 * Every serialized object starts here, so each one carries shapeType. The new object stays
	 * current until it is popped.
	 */
	@Override
	public void startEntity(JsAbstrEntity entity) {
		JSONObject ret = new JSONObject();
		ret.put("shapeType", new JSONString(entity.getShapeType()));
		pushCurObject(ret);
	}

	@Override
	public void startIdEntity(JsAbstrIdEntity entity) {
		startEntity(entity);
		getCurObject().put("id", new JSONString(entity.getId()));
	}

	/**
	 * defaultId is written only when set.
	 */
	public void startPalette(JsAbstrPalette<?> entity) {
		startEntity(entity);
		if (entity.getDefaultId() != null) {
			getCurObject().put("defaultId", new JSONString(entity.getDefaultId()));
		}
	}

	/**
	 * Each palette is written only when present and non-empty. It is serialized onto the stack,
	 * popped, and attached to the container, which is back on top after the pop. Example: a layer
	 * with no colors and two fills gets a fills entry but no colors entry.
	 */
	public void startPaletteContainer(JsAbstrPaletteContainer entity) {
		startIdEntity(entity);
		if (entity.getLocale() != null)
			getCurObject().put("locale", new JSONString(entity.getLocale()));

		if (entity.getColors() != null && entity.getColors().getPalette() != null && entity.getColors().getPalette().length() > 0) {
			serializeColorPalette(entity.getColors());
			JSONObject colors = popCurObject();
			getCurObject().put("colors", colors);
		}

		if (entity.getFills() != null && entity.getFills().getPalette() != null && entity.getFills().getPalette().length() > 0) {
			serializeFillPalette(entity.getFills());
			JSONObject fills = popCurObject();
			getCurObject().put("fills", fills);
		}

		if (entity.getStrokes() != null && entity.getStrokes().getPalette() != null && entity.getStrokes().getPalette().length() > 0) {
			serializeStrokePalette(entity.getStrokes());
			JSONObject strokes = popCurObject();
			getCurObject().put("strokes", strokes);
		}

		if (entity.getConstraints() != null && entity.getConstraints().getPalette() != null && entity.getConstraints().getPalette().length() > 0) {
			serializeConstraintList(entity.getConstraints());
			JSONObject constraints = popCurObject();
			getCurObject().put("constraints", constraints);
		}
	}

	/**
	 * Each reference is visited by the reference serializer, popped, and stored at its index. An
	 * empty list still writes an empty constraintRefs array, while null leaves the key out.
	 */
	public void startShape(JsAbstrShape entity) {
		startIdEntity(entity);

		if (entity.getConstraintRefs() != null) {
			JSONArray constrRefs = new JSONArray();
			for (int i = 0; i < entity.getConstraintRefs().length(); i++) {
				((JsAbstrConstraintRef) entity.getConstraintRefs().get(i)).accept(constraintRefVisitor);
				JSONObject ent = popCurObject();
				constrRefs.set(i, ent);
			}
			getCurObject().put("constraintRefs", constrRefs);
		}
	}

	/**
	 * A null shape writes an explicit JSON null, so the key is always present.
	 */
	public final void serializeShapeAsAttribute(String attName, JsAbstrShape entity) {
		if (entity != null) {
			entity.accept(this);
			JSONObject shp = popCurObject();
			getCurObject().put(attName, shp);
		} else {
			getCurObject().put(attName, JSONNull.getInstance());
		}
	}

	/**
	 * Each shape dispatches through accept to its visit method, which leaves its object on the
	 * stack. The array itself is never pushed, so the current object is the same before and after.
	 */
	public JSONArray serializeJsShapeArray(JsArray<? extends JsAbstrShape> array) {
		JSONArray helper = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			((JsAbstrShape) array.get(i)).accept(this);
			helper.set(i, popCurObject());
		}
		return helper;
	}

	public void serializeJsArrayAsAttribute(String attName, JsArray<? extends JsAbstrShape> array) {
		getCurObject().put(attName, serializeJsShapeArray(array));
	}

	/**
	 * The point is pushed, filled, popped, and nested under attName in the object that was current
	 * before.
	 */
	public void serializePointAsAttribute(String attName, JsPoint point) {
		startEntity(point);
		getCurObject().put("x", new JSONNumber(point.getX()));
		getCurObject().put("y", new JSONNumber(point.getY()));
		JSONObject pt = popCurObject();
		getCurObject().put(attName, pt);

	}

	/**
	 * The drawing stays on the stack for the caller to pop. Each layer and page is pushed, popped
	 * and placed by index.
	 */
	@Override
	public void serializeDrawing(JsDrawing jsDrawing) {
		startPaletteContainer(jsDrawing);
		getCurObject().put("width", new JSONNumber(jsDrawing.getWidth()));
		getCurObject().put("height", new JSONNumber(jsDrawing.getHeight()));

		JSONArray serialArray = new JSONArray();
		// getLayers() must not be null; "layers" is always written, even when empty, "layerIds"
		// when present. "pages" is written only when at least one page exists.
		for (int i = 0; i < jsDrawing.getLayers().length(); i++) {
			serializeLayer((JsLayer) jsDrawing.getLayers().get(i));
			serialArray.set(i, popCurObject());
		}
		getCurObject().put("layers", serialArray);
		if (jsDrawing.getLayerIds() != null)
			getCurObject().put("layerIds", new JSONArray(jsDrawing.getLayerIds()));

		serialArray = new JSONArray();
		if (jsDrawing.getPages() != null && jsDrawing.getPages().length() > 0) {
			for (int i = 0; i < jsDrawing.getPages().length(); i++) {
				serializePage((JsPage) jsDrawing.getPages().get(i));
				serialArray.set(i, popCurObject());
			}
			getCurObject().put("pages", serialArray);

		}
	}

	/**
	 * visible is written only when false. label is written only when it has non-whitespace text.
	 * shapes is always written, so getShapes() must not be null.
	 */
	@Override
	public void serializeLayer(JsLayer jsLayer) {
		startPaletteContainer(jsLayer);
		if (!jsLayer.isVisible())
			getCurObject().put("visible", JSONBoolean.getInstance(jsLayer.isVisible()));
		if (jsLayer.getLabel() != null && !"".equals(jsLayer.getLabel().trim()))
			getCurObject().put("label", new JSONString(jsLayer.getLabel()));

		serializeShapeList(jsLayer.getShapes());
		JSONObject shapeList = popCurObject();
		getCurObject().put("shapes", shapeList);
	}

	/**
	 * Writes a wrapper object whose shapes key holds the array, so the JSON nests as shapes.shapes
	 * under a layer or group. EntityReviver's reviveShapeList accepts this wrapper form.
	 */
	@Override
	public void serializeShapeList(JsShapeList jsShapeList) {
		startEntity(jsShapeList);
		serializeJsArrayAsAttribute("shapes", jsShapeList.getShapes());
	}

	/**
	 * Constraints go through the constraint visitor and are stored under constraints, not palette.
	 * This matches the constraints.constraints path the reviver reads.
	 */
	public void serializeConstraintList(JsConstraintList jsConstraintList) {
		startEntity(jsConstraintList);

		JSONArray constraints = new JSONArray();
		for (int i = 0; i < jsConstraintList.getSize(); i++) {
			((JsAbstrConstraint) jsConstraintList.getPalette().get(i)).accept(constraintVisitor);
			constraints.set(i, popCurObject());
		}
		getCurObject().put("constraints", constraints);
	}

	/**
	 * Fill, stroke and color palettes share one layout: defaultId if set, then a palette array of
	 * serialized entries.
	 */
	public void serializeFillPalette(JsFillStylePalette jsFillPalette) {
		startPalette(jsFillPalette);

		JSONArray palette = new JSONArray();
		for (int i = 0; i < jsFillPalette.getSize(); i++) {
			serializeFillStyle((JsFillStyle) jsFillPalette.getPalette().get(i));
			palette.set(i, popCurObject());
		}
		getCurObject().put("palette", palette);
	}

	public void serializeStrokePalette(JsStrokeStylePalette jsStrokeStylePalette) {
		startPalette(jsStrokeStylePalette);

		JSONArray palette = new JSONArray();
		for (int i = 0; i < jsStrokeStylePalette.getSize(); i++) {
			serializeStrokeStyle((JsStrokeStyle) jsStrokeStylePalette.getPalette().get(i));
			palette.set(i, popCurObject());
		}
		getCurObject().put("palette", palette);
	}

	public void serializeColorPalette(JsColorPalette jsColorPalette) {
		startPalette(jsColorPalette);

		JSONArray palette = new JSONArray();
		for (int i = 0; i < jsColorPalette.getSize(); i++) {
			serializeColor((JsColor) jsColorPalette.getPalette().get(i));
			palette.set(i, popCurObject());
		}
		getCurObject().put("palette", palette);
	}

	/**
	 * The color is written by id only, which EntityReviver resolves through getColor. This works
	 * only because colors are registered before fills. Requires a non-null color.
	 */
	public void serializeFillStyle(JsFillStyle jsFillStyle) {
		startIdEntity(jsFillStyle);
		getCurObject().put("color", new JSONString(jsFillStyle.getColor().getId()));
		getCurObject().put("algorithm", new JSONString(jsFillStyle.getFillAlgorithm()));
	}

	/**
	 * A group writes its references, its transformation matrix as transMatrix, and its children as
	 * a nested shape list. The group itself stays on the stack.
	 */
	@Override
	public void processGroup(JsGroup jsGroup) {
		startShape(jsGroup);

		serializeTransformationMatrix(jsGroup.getTransformationMatrix());
		JSONObject transMatrix = popCurObject();
		getCurObject().put("transMatrix", transMatrix);

		serializeShapeList(jsGroup.getShapes());
		JSONObject shapeList = popCurObject();
		getCurObject().put("shapes", shapeList);
	}

	/**
	 * The default layer id is stored under defaultId. layerIds is always written.
	 */
	public void serializePage(JsPage jsPage) {
		startIdEntity(jsPage);
		if (jsPage.getLabel() != null)
			getCurObject().put("label", new JSONString(jsPage.getLabel()));
		if (jsPage.getDefaultLayerId() != null)
			getCurObject().put("defaultId", new JSONString(jsPage.getDefaultLayerId()));
		getCurObject().put("layerIds", new JSONArray(jsPage.getLayerIds()));
	}

	/**
	 * The color is written by id, as for fill styles, and requires a non-null color.
	 */
	public void serializeStrokeStyle(JsStrokeStyle jsStrokeStyle) {
		startIdEntity(jsStrokeStyle);
		getCurObject().put("color", new JSONString(jsStrokeStyle.getColor().getId()));
		getCurObject().put("thickness", new JSONNumber(jsStrokeStyle.getThickness()));
		getCurObject().put("joinStyle", new JSONString(jsStrokeStyle.getJoinStyle()));
		getCurObject().put("capStyle", new JSONString(jsStrokeStyle.getCapStyle()));
		getCurObject().put("dashStyle", new JSONString(jsStrokeStyle.getDashStyle()));
		getCurObject().put("dashLength", new JSONNumber(jsStrokeStyle.getDashLength()));
		getCurObject().put("miterLimit", new JSONNumber(jsStrokeStyle.getMiterLimit()));
	}

	/**
	 * Written as its own object. The caller pops it and stores it under a key, as processGroup
	 * does with transMatrix.
	 */
	public void serializeTransformationMatrix(JsTransformationMatrix jsTransformationMatrix) {
		startEntity(jsTransformationMatrix);
		getCurObject().put("dx", new JSONNumber(jsTransformationMatrix.getDx()));
		getCurObject().put("dy", new JSONNumber(jsTransformationMatrix.getDy()));
		getCurObject().put("mxx", new JSONNumber(jsTransformationMatrix.getMxx()));
		getCurObject().put("mxy", new JSONNumber(jsTransformationMatrix.getMxy()));
		getCurObject().put("myx", new JSONNumber(jsTransformationMatrix.getMyx()));
		getCurObject().put("myy", new JSONNumber(jsTransformationMatrix.getMyy()));
	}

	public void serializeColor(JsColor jsColor) {
		startIdEntity(jsColor);
		getCurObject().put("r", new JSONNumber(jsColor.getRed()));
		getCurObject().put("g", new JSONNumber(jsColor.getGreen()));
		getCurObject().put("b", new JSONNumber(jsColor.getBlue()));
		getCurObject().put("a", new JSONNumber(jsColor.getAlpha()));
	}

	/**
	 * Returns null before the first push or after reset. Calling peek on a stack that exists but
	 * is empty throws EmptyStackException.
	 */
	@Override
	public JSONObject getCurObject() {
		if (serialObjStack == null)
			return null;
		return serialObjStack.peek();
	}

	/**
	 * Creates the stack on first use.
	 */
	public void pushCurObject(JSONObject obj) {
		if (serialObjStack == null)
			serialObjStack = new Stack<JSONObject>();
		serialObjStack.push(obj);
	}

	/**
	 * Returns null rather than throwing when nothing is left to pop.
	 */
	@Override
	public JSONObject popCurObject() {
		if (serialObjStack == null || serialObjStack.size() == 0) {
			return null;
		}
		return serialObjStack.pop();
	}
}
