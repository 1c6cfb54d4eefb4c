/*
 * Converts a Group shape to and from JSON as an optional clip box, a required shape list and a
 * required transformation matrix, on top of the base shape fields. Each part is delegated to the
 * Gson context as a Box, ShapeList or TransformationMatrix, so the adapters registered for those
 * types set the format. The matrix key follows the bound context's style flag, so both directions
 * need a bound DeserializationContext.
 */
package org.evdevia.sketch.entities.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.containers.Group;
import org.evdevia.sketch.entities.containers.ShapeList;
import org.evdevia.sketch.entities.geom.Box;
import org.evdevia.sketch.entities.geom.TransformationMatrix;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.json.base.AbstrShapeAdapter;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

/**
 * Adapter of model entity <code>Group</code>
 *
 */
public class GroupAdapter extends AbstrShapeAdapter<Group> {
	@Override
	public Group deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		final Group entity = super.deserialize(json, typeOfT, context);

		final JsonElement clipBoxJson = json.getAsJsonObject().get(JSONPropertyKey.CLIPBOX.toString());
		// The clip box is optional and stays unset when isNotNull rejects the element.
		if (isNotNull(clipBoxJson))
			entity.setClipBox(context.deserialize(clipBoxJson, Box.class));

		final JsonElement shapesJson = json.getAsJsonObject().get(JSONPropertyKey.SHAPELIST.toString());
		DeserializationContext ctxt = DeserializationContext.getInstance();
		String transformationMatrixName = ctxt.useNewStyleJson() ? "transformationMatrix"
				: JSONPropertyKey.TRANSFORMATION_MATRIX.toString();
		final JsonElement transJson = json.getAsJsonObject().get(transformationMatrixName);
		// Both the shapes and the matrix are checked before either is assigned, so a group missing
		// one of them fails with a JsonParseException.
		if (!isNotNull(shapesJson) || !isNotNull(transJson))
			throw new JsonParseException(
					"Unable to parse JSON Object [" + json + "] as Group: could not obtain expected members");

		entity.setShapes(context.deserialize(shapesJson, ShapeList.class));
		entity.setTransformationMatrix(context.deserialize(transJson, TransformationMatrix.class));
		return entity;
	}

	@Override
	public JsonObject serialize(final Group src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject object = super.serialize(src, typeOfSrc, context);

		// Only the clip box is left out when it is null. The matrix and shapes are always written,
		// which matches deserialize requiring both.
		if (src.getClipBox() != null) {
			final JsonElement clipBoxJson = context.serialize(src.getClipBox(), Box.class);
			final String clipBoxName = JSONPropertyKey.CLIPBOX.toString();
			object.add(clipBoxName, clipBoxJson);
		}

		final JsonElement transJson = context.serialize(src.getTransformationMatrix(), TransformationMatrix.class);
		DeserializationContext ctxt = DeserializationContext.getInstance();
		String transformationMatrixName = ctxt.useNewStyleJson() ? "transformationMatrix"
				: JSONPropertyKey.TRANSFORMATION_MATRIX.toString();
		object.add(transformationMatrixName, transJson);

		final JsonElement shapesJson = context.serialize(src.getShapes(), ShapeList.class);
		object.add(JSONPropertyKey.SHAPELIST.toString(), shapesJson);
		return object;
	}

	@Override
	protected Group newEntityInstance() {
		return new Group();
	}
}
