package org.evdevia.sketch.richtext.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.evdevia.sketch.richtext.base.ITextEntity;

/**
 * A Handler for serialisation and deserialization of text entities in JSON-Format
 *
 */
public class JSONSerialisationHandler {
	/**
	 * Built on first use and reused for every later call.
	 */
	private Gson gson;

	/**
	 * Converts the given text entity to JavaScript Object Notation.
	 * 
	 * @param text the text entity to convert
	 * @return the JSON representation of the text entity
	 */
	public String toJSON(ITextEntity text){
		if(gson == null){
			gson = prepareGson();	
		}
		// Passing ITextEntity as the declared type makes Gson use TextEntityAdapter rather than
		// reflecting on the concrete class.
		return gson.toJson(text, ITextEntity.class);
	}

	/**
	 * Tries to parse a JavaScript Object Notation to a text entity.
	 * 
	 * @param json the JSON representation of a text entity
	 * @return the parsed text entity
	 */
	public ITextEntity toTextEntity(String json){
		if(gson == null){
			gson = prepareGson();
		}
		return gson.fromJson(json, ITextEntity.class);
	}

	private Gson prepareGson(){
		GsonBuilder gsonBuilder = new GsonBuilder();

		// Registered for the interface type only, so it applies where ITextEntity is the declared
		// type.
		gsonBuilder.registerTypeAdapter(ITextEntity.class, new TextEntityAdapter());

		return gsonBuilder.create();
	}
}
