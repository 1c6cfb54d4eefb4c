/*
 * Hands out Gson instances that convert RemoteRichtext values to and from JSON, sending values
 * declared as ITextEntity through TextEntityAdapter.
 */
package org.evdevia.sketch.scientific.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.json.TextEntityAdapter;
import org.evdevia.sketch.scientific.entities.data.RemoteRichtext;
import org.evdevia.sketch.scientific.json.entities.data.RemoteRichtextAdapter;

public abstract class RemoteRichtextGsonFactory {

	/**
	 * Pass this to fromJson or toJson to handle a whole List of RemoteRichtext, which a plain
	 * class literal cannot express.
	 */
	public static final Type LIST_TYPE = new TypeToken< List<RemoteRichtext> >() {}.getType();

	private static GsonBuilder builder;

	/**
	 * The shared builder is set up once under the class lock, and each call then creates a new
	 * Gson from it.
	 */
	public static synchronized Gson getGson() {
	    if (builder == null) {
	        builder = new GsonBuilder();
	        builder.registerTypeAdapter(ITextEntity.class, new TextEntityAdapter());
	        builder.registerTypeAdapter(RemoteRichtext.class, new RemoteRichtextAdapter());
	    }
	    return builder.create();
	}

}
