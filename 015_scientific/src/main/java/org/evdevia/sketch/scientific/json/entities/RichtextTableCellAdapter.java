/*
 * Maps a RichtextTableCell to and from a Gson JSON object: the common cell fields go through the
 * table cell superclass, and the content is a nested text entity handled by whatever Gson adapter
 * is registered for ITextEntity.
 */
package org.evdevia.sketch.scientific.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.scientific.entities.RichtextTableCell;
import org.evdevia.sketch.scientific.json.base.AbstrTableCellAdapter;

/**
 * Gson adapter for static text cells; the content goes through the ITextEntity adapter.
 */
public class RichtextTableCellAdapter extends AbstrTableCellAdapter<RichtextTableCell> {

	@Override
	public RichtextTableCell deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		final RichtextTableCell entity = super.deserialize(json, typeOfT, context);
		final JsonElement c = json.getAsJsonObject().get(JSONPropertyKey.CONTENT.toString());
		if (isNotNull(c))
			entity.setContent(context.deserialize(c, ITextEntity.class));
		return entity;
	}

	@Override
	public JsonObject serialize(final RichtextTableCell src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject obj = super.serialize(src, typeOfSrc, context);
		if (src.getContent() != null)
			obj.add(JSONPropertyKey.CONTENT.toString(), context.serialize(src.getContent(), ITextEntity.class));
		return obj;
	}

	@Override
	protected RichtextTableCell newEntityInstance() {
		return new RichtextTableCell();
	}
}
