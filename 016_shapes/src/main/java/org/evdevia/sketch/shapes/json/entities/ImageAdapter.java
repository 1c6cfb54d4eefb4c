/*
 * Converts Image shapes to and from JSON. It extends the generic shape adapter rather than the
 * visible-shape one, so an image has no fill or stroke style and is never rejected for lacking
 * them. Two corner points under POINT1 and POINT2 are required. MIME type, alpha,
 * keep-aspect-ratio flag and URL are optional on input. The alpha, aspect flag and URL keys switch
 * between short names and JSONPropertyKey constants according to useNewStyleJson(), while the MIME
 * key never switches.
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
import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.shapes.entities.Image;

public class ImageAdapter extends AbstrShapeAdapter<Image> {

	public Image deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		DeserializationContext ctxt = DeserializationContext.getInstance();
		Image entity;

		entity = super.deserialize(json, typeOfT, context);
		JsonElement p1json = json.getAsJsonObject().get(JSONPropertyKey.POINT1.toString());
		JsonElement p2json = json.getAsJsonObject().get(JSONPropertyKey.POINT2.toString());
		// If either point is missing, the image is rejected before any field is set.
		if (isNotNull(p1json) && isNotNull(p2json)) {
			entity.setP1(context.<Point> deserialize(p1json, Point.class));
			entity.setP2(context.<Point> deserialize(p2json, Point.class));
			JsonElement mimeType = json.getAsJsonObject().get(JSONPropertyKey.MIME.toString());
			// Without a MIME element, the entity's MIME type is left as it was after construction;
			// the same holds for the URL below.
			if (isNotNull(mimeType))
				entity.setMimeType(mimeType.getAsString());

			String alphaName = ctxt.useNewStyleJson()?"alpha":JSONPropertyKey.ALPHA.toString();
			JsonElement alpha = json.getAsJsonObject().get(alphaName);
			// An absent alpha defaults to 1.0 and an absent aspect flag to true. So an object
			// holding only the two points loads as a fully opaque image that keeps its aspect
			// ratio.
			if (isNull(alpha))
				entity.setAlpha(1.0);
			else
				entity.setAlpha(alpha.getAsDouble());
			
			String keepAspectRatioName = ctxt.useNewStyleJson()?"keepAspectRatio":JSONPropertyKey.KEEP_ASPECT_RATIO.toString();
			JsonElement keepAspectRatio = json.getAsJsonObject().get(keepAspectRatioName);
			if (isNull(keepAspectRatio))
				entity.setKeepAspectRatio(true);
			else 
				entity.setKeepAspectRatio(keepAspectRatio.getAsBoolean());
			
			String imageURLName = ctxt.useNewStyleJson()?"url":JSONPropertyKey.IMAGE_URL.toString();
			JsonElement url = json.getAsJsonObject().get(imageURLName);
			if (isNotNull(url))
				entity.setUrl(url.getAsString());
			return entity;
		} else {
			throw new JsonParseException("Unable to parse JSON Object [" + json + "] as Image: can not parse points");
		}
	}

	/**
	 * Every field is written, including the MIME type and URL when they are null; Gson's
	 * addProperty stores a null string as JSON null.
	 */
	public JsonObject serialize(Image src, Type typeOfSrc, JsonSerializationContext context) {
		DeserializationContext ctxt = DeserializationContext.getInstance();
		JsonObject object;

		object = super.serialize(src, typeOfSrc, context);
		object.add(JSONPropertyKey.POINT1.toString(), context.serialize(src.getP1(), Point.class));
		object.add(JSONPropertyKey.POINT2.toString(), context.serialize(src.getP2(), Point.class));
		object.addProperty(JSONPropertyKey.MIME.toString(), src.getMimeType());
		
		// These key names must follow the same flag choice as in deserialize. Otherwise a written
		// image would lose its alpha, aspect flag and URL on reading and fall back to the defaults
		// above.
		String alphaName = ctxt.useNewStyleJson()?"alpha":JSONPropertyKey.ALPHA.toString();
		object.addProperty(alphaName, src.getAlpha());
		
		String keepAspectRatioName = ctxt.useNewStyleJson()?"keepAspectRatio":JSONPropertyKey.KEEP_ASPECT_RATIO.toString();
		object.addProperty(keepAspectRatioName, src.isKeepAspectRatio());
		
		String imageURLName = ctxt.useNewStyleJson()?"url":JSONPropertyKey.IMAGE_URL.toString();
		object.addProperty(imageURLName, src.getUrl());
		return object;
	}

	@Override
	protected Image newEntityInstance() {
		return new Image();
	}

}
