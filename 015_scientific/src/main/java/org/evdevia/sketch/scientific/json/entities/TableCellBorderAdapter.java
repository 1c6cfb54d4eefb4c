/*
 * Maps a TableCellBorder to and from a Gson JSON object through a base adapter for entities whose
 * id may be absent. On top of that base it reads and writes the border orientation as a string,
 * and the stroke as a stroke style id that the shared DeserializationContext resolves back to a
 * style.
 */
package org.evdevia.sketch.scientific.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.json.base.AbstrNotRequiredIdEntityAdapter;
import org.evdevia.sketch.scientific.entities.TableCellBorder;
import org.evdevia.sketch.scientific.entities.types.CellBorderOrientation;

/**
 * Gson adapter for TableCellBorder. Borders read from XML have no id, so the id is optional; the
 * stroke travels as its id.
 */
public class TableCellBorderAdapter extends AbstrNotRequiredIdEntityAdapter<TableCellBorder> {

	@Override
	public TableCellBorder deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		// The superclass creates the border and handles the optional id; this method only adds the
		// two border fields.
		final TableCellBorder entity = super.deserialize(json, typeOfT, context);
		final JsonObject obj = json.getAsJsonObject();
		JsonElement e;
		if (isNotNull(e = obj.get("orientation")))
			entity.setOrientation(CellBorderOrientation.getForString(e.getAsString()));
		if (isNotNull(e = obj.get("stroke")))
			entity.setStroke(DeserializationContext.getInstance().resolveStrokeStyleId(e.getAsString()));
		return entity;
	}

	@Override
	public JsonObject serialize(final TableCellBorder src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject obj = super.serialize(src, typeOfSrc, context);
		if (src.getOrientation() != null)
			obj.addProperty("orientation", src.getOrientation().toString());
		if (src.getStroke() != null)
			obj.addProperty("stroke", src.getStroke().getId());
		return obj;
	}

	@Override
	protected TableCellBorder newEntityInstance() {
		return new TableCellBorder();
	}
}
