/*
 * Converts Arc shapes to and from JSON. It adds three points under the POINT1, POINT2 and POINT3
 * keys on top of what the visible-shape adapter handles: the base fields plus the fill and stroke
 * style ids. The points are nested through the Gson context as Point objects. Unlike the ellipse
 * and styled point adapters, the key names here do not depend on the new-style JSON setting.
 */
package org.evdevia.sketch.shapes.json.entities;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.shapes.entities.Arc;
import org.evdevia.sketch.shapes.json.base.AbstrVisibleShapeAdapter;

public class ArcAdapter extends AbstrVisibleShapeAdapter<Arc> {

    public Arc deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        final Arc entity;

        entity = super.deserialize(json, typeOfT, context);

        JsonElement p1json = json.getAsJsonObject().get(JSONPropertyKey.POINT1.toString());
        JsonElement p2json = json.getAsJsonObject().get(JSONPropertyKey.POINT2.toString());
        JsonElement p3json = json.getAsJsonObject().get(JSONPropertyKey.POINT3.toString());

        // All three points must be present, or the whole arc is rejected. No point is set before
        // this check, so a partly filled arc never reaches the caller.
        if (isNotNull(p1json) && isNotNull(p2json) && isNotNull(p3json)) {
            entity.setP1(context.<Point>deserialize(p1json, Point.class));
            entity.setP2(context.<Point>deserialize(p2json, Point.class));
            entity.setP3(context.<Point>deserialize(p3json, Point.class));
            return entity;
        } else {
            throw new JsonParseException("Unable to parse JSON Object [" + json + "] as Arc: can not parse points");
        }
    }

    /**
     * All three points are written without a null check, so a null point is passed to
     * context.serialize as it is.
     */
    public JsonObject serialize(Arc src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object;

        object = super.serialize(src, typeOfSrc, context);

        object.add(JSONPropertyKey.POINT1.toString(), context.serialize(src.getP1(), Point.class));
        object.add(JSONPropertyKey.POINT2.toString(), context.serialize(src.getP2(), Point.class));
        object.add(JSONPropertyKey.POINT3.toString(), context.serialize(src.getP3(), Point.class));
        return object;
    }

    /**
     * Each call gives a fresh Arc, so parsed shapes never share an instance.
     */
    @Override
    protected Arc newEntityInstance() {
        return new Arc();
    }
}
