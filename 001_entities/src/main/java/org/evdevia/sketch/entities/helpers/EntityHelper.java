/*
 * Static helpers for Gson adapters and XML tag handlers: equality that accepts nulls, turning JSON
 * arrays into typed lists and lists back into arrays, adding optional properties to a JsonObject,
 * and collecting parsed entities from tag handlers.
 */
package org.evdevia.sketch.entities.helpers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.base.ISerializableEntity;
import org.evdevia.sketch.entities.xml.handlers.AbstrBasicTagHandler;

public class EntityHelper {

	/**
	 * Two nulls count as equal. Otherwise objOne.equals decides, so the result follows objOne's
	 * equals.
	 */
	public static boolean areEqual(Object objOne, Object objTwo) {
		if (objOne == null) {
			if (objTwo != null) {
				return false;
			}
		} else {
			if (!objOne.equals(objTwo)) {
				return false;
			}
		}
		return true;
	}

	public static <P> List<P> getInstanceArray(JsonDeserializationContext context, JsonElement arrayElement, Class<P> instanceClass) {
		// A missing or JSON-null element gives null rather than an empty list, so callers can tell
		// absence from []. Any other non-array element makes Gson's getAsJsonArray throw
		// IllegalStateException.
		if (isNotJsonNull(arrayElement)) {
			List<P> instances = new ArrayList<>();
			JsonArray jsonArray = arrayElement.getAsJsonArray();

			for (JsonElement jsonInstance : jsonArray) {
				// Each element is deserialized through the context as instanceClass, so registered
				// adapters apply. The list keeps the array's order.
				instances.add(instanceClass.cast(context.deserialize(jsonInstance, instanceClass)));
			}

			return instances;
		}
		return null;
	}

	public static <P> void addJsonArray(JsonSerializationContext context, JsonObject obj, String propertyName, List<P> list, Class<P> type) {
		// A null list adds no property at all, while an empty list adds an empty array.
		if (list != null) {
			JsonArray jsonArray = new JsonArray();

			for (P dto : list) {
				JsonElement jsonObject = context.serialize(dto, type);
				jsonArray.add(jsonObject);
			}

			obj.add(propertyName, jsonArray);
		}
	}

	public static <P> void addJsonObject(JsonSerializationContext context, JsonObject obj, String propertyName, P instance, Class<P> type) {
		// A null instance leaves the property out.
		if (instance != null) {
			JsonElement jsonObject = context.serialize(instance, type);
			obj.add(propertyName, jsonObject);
		}
	}

	public static <P extends ISerializableEntity> List<P> getListFromTagHandlers(List<? extends AbstrBasicTagHandler<P>> tagHandlers) {
		List<P> instances = new ArrayList<>();
		// Entities are added in handler order exactly as getParsedEntity returns them.
		for (AbstrBasicTagHandler<P> tagHandler : tagHandlers) {
			instances.add(tagHandler.getParsedEntity());
		}
		return instances;
	}
	
	/**
	 * Checks whether a given instance is not <code>null</code> and not a 
	 * JSON NULL object.
	 * 
	 * @param e The element to check.
	 * @return <code>True</code> if and only if the element is neither
	 * a Java <code>null</code> nor a JSON NULL element. 
	 */
	public static boolean isNotJsonNull(final JsonElement e) {
		return e != null && !e.isJsonNull();
	}
}
