package org.evdevia.sketch.entities.json;

import com.google.gson.GsonBuilder;

import java.util.Map;

import org.evdevia.sketch.entities.base.AbstrSerializableEntity;
import org.evdevia.sketch.entities.json.base.AbstrEntityAdapter;

/**
 * Adds a module's entity types to the JSON format. Registered as a service; the JSON handler
 * factory hands every bound extension to the handlers it creates.
 */
public interface GsonExtension {

	/**
	 * Registers adapters of types that are not shapes, e.g. values nested in shapes.
	 */
	void extendGson(GsonBuilder gson);

	/**
	 * The adapters of the module's shapes by shape class; shape lists accept these classes.
	 */
	Map<Class<? extends AbstrSerializableEntity>, AbstrEntityAdapter<? extends AbstrSerializableEntity>> getShapeAdapters();
}
