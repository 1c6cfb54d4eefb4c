/*
 * Converts a Page to and from JSON as an optional default layer id, an optional label and a list
 * of layer ids. Two key names depend on the bound context's style flag: "defaultLayer" or
 * DEFAULT_ID, and "layers" or LAYER_IDS. Both directions therefore need a bound
 * DeserializationContext with the same flag.
 */
package org.evdevia.sketch.entities.json.entities;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.containers.Page;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.json.base.AbstrIdEntityAdapter;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;

/**
 * Promote model entity <code>Page</code>.
 *
 */
public class PageAdapter extends AbstrIdEntityAdapter<Page> {
	@Override
	public Page deserialize(JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		final Page entity = super.deserialize(json, typeOfT, context);
		DeserializationContext ctxt = DeserializationContext.getInstance();
		final JsonObject obj = json.getAsJsonObject();
		final String defaultLayerName = ctxt.useNewStyleJson() ? "defaultLayer" : JSONPropertyKey.DEFAULT_ID.toString();
		final JsonElement defaultLayerId = obj.get(defaultLayerName);
		if (isNotNull(defaultLayerId))
			entity.setDefaultLayerId(defaultLayerId.getAsString());
		final JsonElement label = obj.get(JSONPropertyKey.LABEL.toString());
		if (isNotNull(label))
			entity.setLabel(label.getAsString());

		final String layerName = ctxt.useNewStyleJson() ? "layers" : JSONPropertyKey.LAYER_IDS.toString();
		// The layer id array is required. The ids are appended to the page's existing list rather
		// than replacing it.
		final JsonArray layerIds = obj.get(layerName).getAsJsonArray();
		for (final JsonElement je : layerIds)
			entity.getLayerIds().add(je.getAsString());

		return entity;
	}

	@Override
	public JsonObject serialize(final Page src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject object = super.serialize(src, typeOfSrc, context);

		DeserializationContext ctxt = DeserializationContext.getInstance();
		// A default id that is null, empty or whitespace-only is skipped, so "  " writes nothing
		// and deserialize leaves the id unset.
		if (src.getDefaultLayerId() != null && !"".equals(src.getDefaultLayerId().trim())) {
			final String defaultLayerName = ctxt.useNewStyleJson() ? "defaultLayer"
					: JSONPropertyKey.DEFAULT_ID.toString();
			object.addProperty(defaultLayerName, src.getDefaultLayerId());
		}
		if (src.getLabel() != null)
			object.addProperty(JSONPropertyKey.LABEL.toString(), src.getLabel());

		final JsonArray layerIds = new JsonArray();
		// Null ids are dropped, so ["a", null, "b"] is written as ["a","b"]. The array is written
		// even when it is empty, which the required read in deserialize depends on.
		for (final String id : src.getLayerIds())
			if (id != null)
				layerIds.add(new JsonPrimitive(id));

		final String layerName = ctxt.useNewStyleJson() ? "layers" : JSONPropertyKey.LAYER_IDS.toString();
		object.add(layerName, layerIds);
		return object;
	}

	@Override
	protected Page newEntityInstance() {
		return new Page();
	}

}
