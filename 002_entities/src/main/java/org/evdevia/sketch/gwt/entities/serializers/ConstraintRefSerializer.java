/*
 * Writes constraint references as JSON, as a visitor working on the object stack of an
 * EntitiesSerializer. Each visit pushes a new object through startEntity and fills it. The object
 * is left on the stack for the caller to pop and place. The constraint is written by id only, and
 * EntityReviver later swaps that id back for the constraint object.
 */
package org.evdevia.sketch.gwt.entities.serializers;

import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;

import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraintRef;
import org.evdevia.sketch.gwt.entities.constraints.JsPositionConstraintRef;
import org.evdevia.sketch.gwt.entities.constraints.JsRangeConstraintRef;
import org.evdevia.sketch.gwt.entities.visitors.JsConstraintRefVisitor;

public class ConstraintRefSerializer implements JsConstraintRefVisitor {

	private final EntitiesSerializer serializer;

	public ConstraintRefSerializer(EntitiesSerializer serializer) {
		super();
		this.serializer = serializer;
	}

	protected JSONObject getCurObject() {
		return serializer.getCurObject();
	}

	/**
	 * References get shapeType but no id, because startEntity is used rather than startIdEntity.
	 * Requires a non-null constraint, since its id is read directly. The shape back-pointer is not
	 * written; the reviver sets it again on load.
	 */
	protected void startConstraintRef(JsAbstrConstraintRef entity) {
		serializer.startEntity(entity);
		getCurObject().put("constraint", new JSONString(entity.getConstraint().getId()));
	}

	@Override
	public void visitRangeConstraintRef(JsRangeConstraintRef rangeConstraintRef) {
		startConstraintRef(rangeConstraintRef);
		getCurObject().put("offset", new JSONNumber(rangeConstraintRef.getOffset()));
	}

	@Override
	public void visitPositionConstraintRef(JsPositionConstraintRef positionConstraintRef) {
		startConstraintRef(positionConstraintRef);
		getCurObject().put("role", new JSONNumber(positionConstraintRef.getRole()));
		getCurObject().put("xOffset", new JSONNumber(positionConstraintRef.getXOffset()));
		getCurObject().put("yOffset", new JSONNumber(positionConstraintRef.getYOffset()));
	}
}
