/*
 * Intermediate level for palette elements that adds no properties of its own. Both methods just
 * delegate to AbstrIdEntityAdapter, so palette elements get the class-name check and a required
 * id.
 */
package org.evdevia.sketch.entities.json.base;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.base.AbstrPaletteElement;

public abstract class AbstrPaletteElementAdapter<T extends AbstrPaletteElement>
	extends AbstrIdEntityAdapter<T> {
	@Override
	public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
		throws JsonParseException {

		// Subclasses such as AbstrColoredPaletteElementAdapter add their properties to the entity
		// returned here.
		final T entity = super.deserialize(json, typeOfT, context);

		return entity;
	}

	@Override
	public JsonObject serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
		return super.serialize(src, typeOfSrc, context);
	}
}
