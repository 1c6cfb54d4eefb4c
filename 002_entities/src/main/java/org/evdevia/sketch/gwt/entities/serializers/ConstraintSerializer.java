/*
 * Writes constraints as JSON onto the object stack of an EntitiesSerializer. Each visit pushes an
 * object with shapeType, id and label, adds the type-specific fields, and leaves it on the stack.
 * The caller then pops it into the constraints array of a constraint list.
 */
package org.evdevia.sketch.gwt.entities.serializers;

import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;

import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraint;
import org.evdevia.sketch.gwt.entities.constraints.JsPositionConstraint;
import org.evdevia.sketch.gwt.entities.constraints.JsRangeConstraint;
import org.evdevia.sketch.gwt.entities.visitors.JsConstraintVisitor;

public class ConstraintSerializer implements JsConstraintVisitor {

	private final EntitiesSerializer serializer;

	public ConstraintSerializer(EntitiesSerializer serializer) {
		super();
		this.serializer = serializer;
	}

	protected JSONObject getCurObject() {
		return serializer.getCurObject();
	}

	protected void startConstraint(JsAbstrConstraint entity) {
		serializer.startIdEntity(entity);
		getCurObject().put("label", new JSONString(entity.getLabel()));
	}

	@Override
	public void visitRangeConstraint(JsRangeConstraint rangeConstraint) {
		startConstraint(rangeConstraint);
		getCurObject().put("min", new JSONNumber(rangeConstraint.getMin()));
		getCurObject().put("max", new JSONNumber(rangeConstraint.getMax()));
		getCurObject().put("precision", new JSONNumber(rangeConstraint.getPrecision()));
		// timezone is optional and left out when null, unlike min, max and precision, which are
		// always written.
		if (rangeConstraint.getTimezone() != null)
			getCurObject().put("timezone", new JSONString(rangeConstraint.getTimezone()));
	}

	@Override
	public void visitPositionConstraint(JsPositionConstraint positionConstraint) {
		// x and y are each written only when set, so either coordinate may be missing from the
		// output.
		startConstraint(positionConstraint);
		if (positionConstraint.hasX())
			getCurObject().put("x", new JSONNumber(positionConstraint.getX()));
		if (positionConstraint.hasY())
			getCurObject().put("y", new JSONNumber(positionConstraint.getY()));
	}

}
