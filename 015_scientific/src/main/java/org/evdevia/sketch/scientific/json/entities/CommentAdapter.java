/*
 * Reads and writes a Comment as a JSON object with Gson, on top of the base shape adapter. The
 * Gson context converts the box as a Rectangle, the arrow as an Arrow and the text box as a Box.
 * The url, alignment, font and color travel as strings, and the color string is an id resolved
 * through the singleton DeserializationContext. Line skip and font size are always written, while
 * the other plain values are written only when non-null.
 */
package org.evdevia.sketch.scientific.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;

import org.evdevia.sketch.entities.geom.Box;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.helpers.EntityHelper;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.scientific.entities.Comment;
import org.evdevia.sketch.scientific.json.base.AbstrScientificShapeAdapter;
import org.evdevia.sketch.scientific.voc.ScientificJSONPropertyKey;
import org.evdevia.sketch.shapes.entities.Arrow;
import org.evdevia.sketch.shapes.entities.Rectangle;

/**
 * Gson adapter for Comment: the box and arrow go through the shape adapters, the color travels as
 * its id. Null values are omitted on write and stay null on read.
 */
public class CommentAdapter extends AbstrScientificShapeAdapter<Comment> {

	@Override
	public Comment deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
			throws JsonParseException {
		final Comment entity = super.deserialize(json, typeOfT, context);
		final JsonObject obj = json.getAsJsonObject();
		JsonElement e;
		// The context returns null for a missing element, so an absent box, arrow or text box is
		// set as null.
		entity.setBox(context.deserialize(obj.get(ScientificJSONPropertyKey.BOX.toString()), Rectangle.class));
		entity.setArrow(context.deserialize(obj.get(ScientificJSONPropertyKey.ARROW.toString()), Arrow.class));
		entity.setTextBox(context.deserialize(obj.get(ScientificJSONPropertyKey.TEXT_BOX.toString()), Box.class));
		// A url that java.net.URI cannot parse, for example one containing a space, is wrapped in
		// a JsonParseException, which ends the read of this comment.
		if (isNotNull(e = obj.get(ScientificJSONPropertyKey.URL.toString()))) {
			try {
				entity.setUrl(new URI(e.getAsString()));
			} catch (URISyntaxException ex) {
				throw new JsonParseException(ex);
			}
		}
		if (isNotNull(e = obj.get(JSONPropertyKey.ALIGNMENT.toString())))
			entity.setAlignment(Alignment.getAlignmentForString(e.getAsString()));
		if (isNotNull(e = obj.get(JSONPropertyKey.LINE_SKIP.toString())))
			entity.setLineSkip(e.getAsDouble());
		if (isNotNull(e = obj.get(JSONPropertyKey.FONT_SIZE.toString())))
			entity.setFontSize(e.getAsDouble());
		// The stored id is looked up in the DeserializationContext singleton; serialize writes
		// getColor().getId(), which is the same form.
		if (isNotNull(e = obj.get(JSONPropertyKey.COLOR.toString())))
			entity.setColor(DeserializationContext.getInstance().resolveColorId(e.getAsString()));
		if (isNotNull(e = obj.get(JSONPropertyKey.FONT.toString())))
			entity.setFont(Font.getFontForName(e.getAsString()));
		return entity;
	}

	@Override
	public JsonObject serialize(final Comment src, final Type typeOfSrc, final JsonSerializationContext context) {
		final JsonObject obj = super.serialize(src, typeOfSrc, context);
		EntityHelper.addJsonObject(context, obj, ScientificJSONPropertyKey.BOX.toString(), src.getBox(), Rectangle.class);
		EntityHelper.addJsonObject(context, obj, ScientificJSONPropertyKey.ARROW.toString(), src.getArrow(), Arrow.class);
		EntityHelper.addJsonObject(context, obj, ScientificJSONPropertyKey.TEXT_BOX.toString(), src.getTextBox(), Box.class);
		if (src.getUrl() != null)
			obj.addProperty(ScientificJSONPropertyKey.URL.toString(), src.getUrl().toString());
		if (src.getAlignment() != null)
			obj.addProperty(JSONPropertyKey.ALIGNMENT.toString(), src.getAlignment().toString());
		// Written always, including zero, but set on read only when present, so an object without
		// these keys keeps the new comment's values.
		obj.addProperty(JSONPropertyKey.LINE_SKIP.toString(), src.getLineSkip());
		obj.addProperty(JSONPropertyKey.FONT_SIZE.toString(), src.getFontSize());
		if (src.getColor() != null)
			obj.addProperty(JSONPropertyKey.COLOR.toString(), src.getColor().getId());
		// The font goes out as toString() and comes back through Font.getFontForName, so those two
		// must stay inverse to each other.
		if (src.getFont() != null)
			obj.addProperty(JSONPropertyKey.FONT.toString(), src.getFont().toString());
		return obj;
	}

	@Override
	protected Comment newEntityInstance() {
		return new Comment();
	}
}
