/*
 * Converts Text shapes to and from Gson JSON on top of the generic shape adapter rather than the
 * visible-shape one, so text carries its own color, font and layout fields instead of fill and
 * stroke styles. Both directions read the DeserializationContext singleton to choose key names:
 * with new-style JSON the anchor is stored under "point" and the background alpha under
 * "backgroundAlpha", otherwise under POINT1 and ALPHA. Reader and writer therefore agree only when
 * that flag has the same value at both times.
 */
package org.evdevia.sketch.shapes.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.json.base.AbstrShapeAdapter;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.shapes.entities.Text;

public class TextAdapter extends AbstrShapeAdapter<Text> {

	@Override
	public Text deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		final Text entity = super.deserialize(json, typeOfT, context);
		
		DeserializationContext ctxt = DeserializationContext.getInstance();
		String pointName = (ctxt.useNewStyleJson() ? "point" : JSONPropertyKey.POINT1.toString()); 

		// The anchor point is optional and is left unset when it is missing.
		final JsonElement pointJson = json.getAsJsonObject().get(
				pointName);
		final JsonElement colorJson = json.getAsJsonObject().get(
				JSONPropertyKey.COLOR.toString());
		final JsonElement textJson = json.getAsJsonObject().get(
				JSONPropertyKey.TEXT.toString());

		if (isNotNull(pointJson)) {
			entity.setPoint(context.deserialize(pointJson, Point.class));
		}
		// Color and text decide whether the object is accepted; once both are present, alignment,
		// angle, background alpha, font, font size and line skip are read with no presence check,
		// so they are expected to be there.
		if (isNotNull(colorJson) && isNotNull(textJson)) {
			entity.setText(context.deserialize(textJson, ITextEntity.class));
			// The color is stored as an id string and resolved through the context, the inverse of
			// the getId call in serialize.
			entity.setColor(ctxt.resolveColorId(colorJson.getAsString()));
			entity.setAlignment(Alignment.getAlignmentForString(json
					.getAsJsonObject()
					.get(JSONPropertyKey.ALIGNMENT.toString()).getAsString()));
			entity.setAngle(json.getAsJsonObject()
					.get(JSONPropertyKey.ANGLE.toString()).getAsDouble());
			String alphaName = (ctxt.useNewStyleJson() ? "backgroundAlpha" : JSONPropertyKey.ALPHA.toString()); 
			entity.setBackgroundAlpha(json.getAsJsonObject()
					.get(alphaName).getAsDouble());
			entity.setFont(Font.getFontForName(json.getAsJsonObject()
					.get(JSONPropertyKey.FONT.toString()).getAsString()));
			entity.setFontSize(json.getAsJsonObject()
					.get(JSONPropertyKey.FONT_SIZE.toString()).getAsDouble());
			entity.setLineSkip(json.getAsJsonObject()
					.get(JSONPropertyKey.LINE_SKIP.toString()).getAsDouble());
		} else {
			throw new JsonParseException(
					"Unable to parse JSON Object ["
							+ json
							+ "] as Text: can not parse color or text");
		}

		return entity;
	}

	@Override
	public JsonObject serialize(Text src, Type typeOfSrc,
			JsonSerializationContext context) {

		final JsonObject object = super.serialize(src, typeOfSrc,
				context);
		
		DeserializationContext ctxt = DeserializationContext.getInstance();
		String pointName = (ctxt.useNewStyleJson() ? "point" : JSONPropertyKey.POINT1.toString());

		// A null anchor is left out of the output, matching the optional read.
		if (src.getPoint() != null) {
			object.add(pointName, context.serialize(src.getPoint(),
					Point.class));
		}

		// Text content is serialized through the context as the ITextEntity interface type, the
		// same type that deserialize asks for.
		object.add(JSONPropertyKey.TEXT.toString(),
				context.serialize(src.getText(), ITextEntity.class));
		object.addProperty(JSONPropertyKey.COLOR.toString(), src.getColor().getId());
		object.addProperty(JSONPropertyKey.ALIGNMENT.toString(), src
				.getAlignment().toString());

		String alpha = (ctxt.useNewStyleJson() ? "backgroundAlpha" : JSONPropertyKey.ALPHA.toString());
		object.addProperty(alpha, Double.valueOf(src.getBackgroundAlpha()));
		object.addProperty(JSONPropertyKey.ANGLE.toString(),
				Double.valueOf(src.getAngle()));
		object.addProperty(JSONPropertyKey.FONT.toString(), src
				.getFont().toString());
		object.addProperty(JSONPropertyKey.FONT_SIZE.toString(),
				Double.valueOf(src.getFontSize()));
		object.addProperty(JSONPropertyKey.LINE_SKIP.toString(),
				Double.valueOf(src.getLineSkip()));

		return object;
	}

	@Override
	protected Text newEntityInstance() {
		return new Text();
	}

}
