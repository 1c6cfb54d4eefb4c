/*
 * Converts a Category to and from a Gson JsonObject, adding an optional string key and an optional
 * rich-text label after the base scientific-shape adapter. Both use fixed key names whatever the
 * JSON style setting. Each is written only when non-null and read only when present, so a null
 * field is simply omitted from the output.
 */
package org.evdevia.sketch.scientific.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.scientific.entities.Category;
import org.evdevia.sketch.scientific.json.base.AbstrScientificShapeAdapter;

public class CategoryAdapter extends AbstrScientificShapeAdapter<Category> {
	@Override
	public Category deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		Category category = super.deserialize(json, typeOfT,
				context);
		
		JsonObject obj = json.getAsJsonObject();
		JsonElement keyElement = obj.get("key");
		JsonElement labelElement = obj.get("label");
		
		if (isNotNull(keyElement)) {
			category.setKey(keyElement.getAsString());
		}
		
		// The label is handed to Gson as an ITextEntity, the same declared type serialize uses, so
		// both directions go through the adapter registered for that interface.
		if (isNotNull(labelElement)) {
			ITextEntity label = context.deserialize(labelElement, ITextEntity.class);
			category.setLabel(label);
		}
		
		return category;
	}

	@Override
	public JsonObject serialize(final Category src, final Type typeOfSrc, final JsonSerializationContext context) {
		JsonObject obj = super.serialize(src, typeOfSrc, context);
		
		String key = src.getKey();
		ITextEntity label = src.getLabel();
		
		if (key != null) {
			obj.addProperty("key",key);
		}
		
		if (label != null) {
			final JsonElement labelObject = context.serialize(label, ITextEntity.class);
			obj.add("label", labelObject);
		}
		
		return obj;
	}
	
	@Override
	protected Category newEntityInstance() {
		return new Category();
	}

}
