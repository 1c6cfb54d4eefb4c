/*
 * Gson adapter that turns an entity tree into nested JSON objects and back. Each object records
 * its class name; a SimpleText carries only its text, while other entities carry an optional style
 * and a content array. Children go through the context as ITextEntity, so each nested entity
 * passes through this adapter again.
 */
package org.evdevia.sketch.richtext.json;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.richtext.base.AbstrTextEntity;
import org.evdevia.sketch.richtext.base.IStyledText;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.richtext.voc.JSONPropertyKey;

public class TextEntityAdapter implements JsonSerializer<ITextEntity>, JsonDeserializer<ITextEntity>{

	/* (non-Javadoc)
	 * @see com.google.gson.JsonSerializer#serialize(java.lang.Object, java.lang.reflect.Type, com.google.gson.JsonSerializationContext)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JsonElement serialize(ITextEntity obj, Type typeOfSrc, JsonSerializationContext context) {
		// getClass().toString() gives "class " followed by the qualified name, and substring(6)
		// strips those six characters; for BoldText the stored value is
		// org.evdevia.sketch.richtext.entities.BoldText, which deserialize later hands to
		// Class.forName.
		JsonObject object = new JsonObject();
		// Add the shapeType to the object
		object.addProperty(JSONPropertyKey.SHAPE_TYPE.toString(), obj.getClass().toString().substring(6));
		
		// A SimpleText is written with its text only, with no style or content keys.
		if(SimpleText.class.isInstance(obj)){
			object.addProperty(JSONPropertyKey.TEXT.toString(), ((SimpleText)obj).getText());
			return object;
		} else {
			if(IStyledText.class.isInstance(obj)){
				object.addProperty(JSONPropertyKey.STYLE.toString(), ((IStyledText)obj).getStyle());
			}

			if(AbstrTextEntity.class.isInstance(obj)){
				JsonArray content = new JsonArray();
				for(ITextEntity te : ((AbstrTextEntity<ITextEntity>)obj).getContent()){		
					content.add(context.serialize(te, ITextEntity.class));
				}
				object.add(JSONPropertyKey.CONTENT.toString(), content);
			}
			return object;
		}
	}

	/* (non-Javadoc)
	 * @see com.google.gson.JsonDeserializer#deserialize(com.google.gson.JsonElement, java.lang.reflect.Type, com.google.gson.JsonDeserializationContext)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ITextEntity deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		// Anything other than a JSON object, such as an array or a bare string, is rejected at the
		// end.
		if(json.isJsonObject()){
			JsonElement clazzString = json.getAsJsonObject().get(JSONPropertyKey.SHAPE_TYPE.toString());
			if(clazzString == null){
				throw new JsonParseException("Unable to parse JSON Object [" + json + "]: Object has no type property");
			}
			try {
				// only text entity classes may be loaded and instantiated from the input
				Class<? extends ITextEntity> clazz = Class.forName(clazzString.getAsString(), false, TextEntityAdapter.class.getClassLoader()).asSubclass(ITextEntity.class);
				ITextEntity entity = clazz.newInstance();

				if(clazz.equals(SimpleText.class)){
					SimpleText simpleText = (SimpleText)entity;
					JsonElement textElement = json.getAsJsonObject().get(JSONPropertyKey.TEXT.toString());
					String text;
					// A missing or JSON null text becomes the empty string.
					if(textElement != null && !textElement.isJsonNull()){
						text = textElement.getAsString();
					} else {
						text = "";
					}
					simpleText.setText(text);
					return entity;
				} else {

					// A style key on an entity that is not IStyledText, or content on one that is
					// not an AbstrTextEntity, throws ClassCastException, which is rethrown below
					// as a JsonParseException.
					if(json.getAsJsonObject().has(JSONPropertyKey.STYLE.toString())){
						((IStyledText)entity).setStyle(json.getAsJsonObject().get(JSONPropertyKey.STYLE.toString()).getAsString());
					}

					if(json.getAsJsonObject().has(JSONPropertyKey.CONTENT.toString())){
						JsonArray c = json.getAsJsonObject().getAsJsonArray(JSONPropertyKey.CONTENT.toString());
						List<ITextEntity> content = new ArrayList<ITextEntity>();
						// Nested objects reenter this method through the context; an empty array
						// passes an empty list to setContent.
						for(JsonElement je : c){
							content.add(context.deserialize(je, ITextEntity.class));
						}

						((AbstrTextEntity<ITextEntity>)entity).setContent(content);
					}

					return entity;
				}

			} catch (ClassNotFoundException e) {
				// Every reflection failure is wrapped together with the offending JSON, so callers
				// only have to handle JsonParseException.
				throw new JsonParseException("Caught ClassNotFoundException parsing JSON Object [" + json + "]: ",e);
			} catch (ClassCastException e) {
				throw new JsonParseException("Caught ClassCastException parsing JSON Object [" + json + "]: ",e);
			} catch (InstantiationException e) {
				throw new JsonParseException("Caught InstantiationException parsing JSON Object [" + json + "]: ",e);
			} catch (IllegalAccessException e) {
				throw new JsonParseException("Caught IllegalAccessException parsing JSON Object [" + json + "]: ",e);
			}

		} else {
			throw new JsonParseException("Unable to parse JSON Object [" + json + "]: Object is not a valid JSON-object-sequence");
		}
	}
}
