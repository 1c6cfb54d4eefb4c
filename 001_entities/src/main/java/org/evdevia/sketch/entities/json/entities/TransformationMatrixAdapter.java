/*
 * Converts TransformationMatrix objects to and from JSON by writing and reading six double
 * components under fixed JSONPropertyKey names, after the base adapter has handled its own part.
 * The key set is the same in both directions, so every object this serializer produces carries all
 * six keys the deserializer requires.
 */
package org.evdevia.sketch.entities.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.geom.TransformationMatrix;
import org.evdevia.sketch.entities.json.base.AbstrNotRequiredIdEntityAdapter;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

public class TransformationMatrixAdapter extends AbstrNotRequiredIdEntityAdapter<TransformationMatrix> {

	@Override
	public TransformationMatrix deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		TransformationMatrix entity = super.deserialize(json, typeOfT, context);

		// All six keys are mandatory. An absent key makes get return null and getAsDouble throw,
		// and a non-numeric value also throws, so a partly filled entity is never returned.
		entity.setDx(json.getAsJsonObject().get(JSONPropertyKey.DX.toString()).getAsDouble());
		entity.setDy(json.getAsJsonObject().get(JSONPropertyKey.DY.toString()).getAsDouble());
		entity.setMxx(json.getAsJsonObject().get(JSONPropertyKey.MXX.toString()).getAsDouble());
		entity.setMxy(json.getAsJsonObject().get(JSONPropertyKey.MXY.toString()).getAsDouble());
		entity.setMyx(json.getAsJsonObject().get(JSONPropertyKey.MYX.toString()).getAsDouble());
		entity.setMyy(json.getAsJsonObject().get(JSONPropertyKey.MYY.toString()).getAsDouble());
		return entity;
	}

	@Override
	public JsonObject serialize(TransformationMatrix src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject object = super.serialize(src, typeOfSrc, context);
		// For example, a matrix whose dx is 3.0 gets a property under the DX key name with value
		// 3.0, which setDx restores on reading.
		object.addProperty(JSONPropertyKey.DX.toString(), src.getDx());
		object.addProperty(JSONPropertyKey.DY.toString(), src.getDy());
		object.addProperty(JSONPropertyKey.MXX.toString(), src.getMxx());
		object.addProperty(JSONPropertyKey.MXY.toString(), src.getMxy());
		object.addProperty(JSONPropertyKey.MYX.toString(), src.getMyx());
		object.addProperty(JSONPropertyKey.MYY.toString(), src.getMyy());
		return object;
	}

	@Override
	protected TransformationMatrix newEntityInstance() {
		return new TransformationMatrix();
	}

}
