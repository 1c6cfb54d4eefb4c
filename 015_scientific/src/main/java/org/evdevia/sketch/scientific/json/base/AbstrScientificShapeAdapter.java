/*
 * Base class for scientific shape adapters. It keeps the shape adapter's JSON conversion unchanged
 * and adds two helpers, each of which reads one optional property and hands its value to a setter.
 */
package org.evdevia.sketch.scientific.json.base;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.util.function.Consumer;

import org.evdevia.sketch.entities.json.base.AbstrShapeAdapter;
import org.evdevia.sketch.scientific.base.AbstrScientificShape;
import org.evdevia.sketch.scientific.voc.ScientificJSONPropertyKey;

public abstract class AbstrScientificShapeAdapter<T extends AbstrScientificShape> extends AbstrShapeAdapter<T> {

    /**
     * Looks up the key by its getValue() string. A missing or null element skips the action, so
     * the target keeps its current value, for example when the action is a method reference to a
     * setter. A value that Gson cannot read as a number makes getAsDouble throw.
     */
    public void getAndSetDouble(JsonObject obj, ScientificJSONPropertyKey propertyKey, Consumer<Double> action) {
        JsonElement element = obj.get(propertyKey.getValue());
        if (isNotNull(element)) {
            action.accept(element.getAsDouble());
        }
    }

    public void getAndSetString(JsonObject obj, ScientificJSONPropertyKey propertyKey, Consumer<String> action) {
        JsonElement element = obj.get(propertyKey.getValue());
        if (isNotNull(element)) {
            action.accept(element.getAsString());
        }
    }

    /**
     * Both overrides only forward to AbstrShapeAdapter. Subclasses extend them by calling super
     * first and then adding their own properties.
     */
    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return super.deserialize(json, typeOfT, context);
    }

    @Override
    public JsonObject serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
        return super.serialize(src, typeOfSrc, context);
    }


}
