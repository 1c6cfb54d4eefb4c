/*
 * Reads and writes the fields that styled point entities share: a style name, a nested Point and,
 * for arrow points, a size. Both methods branch on the runtime class and pick the JSON key names
 * from DeserializationContext.useNewStyleJson(). In the new layout, arrow points and plain styled
 * points use "style" and "point", while poly points use "type" and "p". In the old layout all
 * three use the POINT_STYLE and POINT1 keys. Callers pass in an entity or JsonObject that their
 * base adapter has already filled, and the helper adds to it in place and returns it.
 */
package org.evdevia.sketch.shapes.json.base;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.entities.voc.JSONPropertyKey;
import org.evdevia.sketch.shapes.base.IStyledPoint;
import org.evdevia.sketch.shapes.entities.ArrowPoint;
import org.evdevia.sketch.shapes.entities.PolyPoint;
import org.evdevia.sketch.shapes.entities.StyledPoint;
import org.evdevia.sketch.shapes.entities.style.ArrowStyle;
import org.evdevia.sketch.shapes.entities.style.PolyPointType;

public class StyledPointHelper {
    /**
     * ArrowPoint and PolyPoint are tested before StyledPoint, so each gets its own key names and
     * style lookup even where it would also match a later branch. Any other IStyledPoint is
     * returned unchanged. JsonObject.get returns null for an absent key, so a missing size or
     * style element ends in a NullPointerException rather than a JsonParseException.
     */
    public static <P extends IStyledPoint> P deserialize(
        final P entity,
        final JsonDeserializationContext context,
        final JsonElement json)
        throws JsonParseException {

        DeserializationContext ctxt = DeserializationContext.getInstance();

        if (entity instanceof ArrowPoint) {
            JsonElement style, pointElement;

            // The size is read as text and then parsed, so both 2.5 and "2.5" give 2.5. The SIZE
            // key is the same in both layouts.
            String sizeString = json.getAsJsonObject().get(JSONPropertyKey.SIZE.toString()).getAsString();
            ((ArrowPoint) entity).setSize(Double.parseDouble(sizeString));
            // The style element holds a name that is looked up by ArrowStyle.getStyleForName. The
            // point goes through the Gson context, so whatever adapter is registered for Point
            // decides its inner layout.
            if (ctxt.useNewStyleJson()) {
                style = json.getAsJsonObject().get("style");
                pointElement = json.getAsJsonObject().get("point");
            }
            else {
                style = json.getAsJsonObject().get(JSONPropertyKey.POINT_STYLE.toString());
                pointElement = json.getAsJsonObject().get(JSONPropertyKey.POINT1.toString());
            }
            ((ArrowPoint) entity).setStyle(ArrowStyle.getStyleForName(style.getAsString()));
            entity.setPoint(context.<Point>deserialize(pointElement, Point.class));
        }
        else if (entity instanceof PolyPoint) {
            JsonElement style, pointElement;

            // Only PolyPoint uses the shorter "type" and "p" keys in the new layout, and its name
            // resolves through PolyPointType.
            if (ctxt.useNewStyleJson()) {
                style = json.getAsJsonObject().get("type");
                pointElement = json.getAsJsonObject().get("p");
            }
            else {
                style = json.getAsJsonObject().get(JSONPropertyKey.POINT_STYLE.toString());
                pointElement = json.getAsJsonObject().get(JSONPropertyKey.POINT1.toString());
            }
            ((PolyPoint) entity).setStyle(PolyPointType.getStyleForName(style.getAsString()));
            entity.setPoint((context.<Point>deserialize(pointElement, Point.class)));
        }
        else if (entity instanceof StyledPoint) {
            JsonElement style, pointElement;

            if (ctxt.useNewStyleJson()) {
                style = json.getAsJsonObject().get("style");
                pointElement = json.getAsJsonObject().get("point");
            }
            else {
                style = json.getAsJsonObject().get(JSONPropertyKey.POINT_STYLE.toString());
                pointElement = json.getAsJsonObject().get(JSONPropertyKey.POINT1.toString());
            }
            ((StyledPoint) entity).setStyle(PointSymbol.getStyleForName(style.getAsString()));
            entity.setPoint((context.<Point>deserialize(pointElement, Point.class)));
        }
        return entity;
    }

    /**
     * Mirrors deserialize with the same branch order and key choice, so writing and reading under
     * the same useNewStyleJson() setting use matching keys. For any other IStyledPoint the object
     * is returned as it was passed. Styles are written with toString(), and that text is what
     * deserialize hands to getStyleForName.
     */
    public static <P extends IStyledPoint> JsonObject serialize(
        final P src,
        final JsonSerializationContext context,
        final JsonObject object) {

        DeserializationContext ctxt = DeserializationContext.getInstance();

        if (src instanceof ArrowPoint) {
            final ArrowPoint arrowPoint = (ArrowPoint) src;
            String styleElementName, pointElementName;

            if (ctxt.useNewStyleJson()) {
                styleElementName = "style";
                pointElementName = "point";
            }
            else {
                styleElementName = JSONPropertyKey.POINT_STYLE.toString();
                pointElementName = JSONPropertyKey.POINT1.toString();
            }
            // The size is added as a JSON number, which the text-based read above also accepts.
            object.addProperty(JSONPropertyKey.SIZE.toString(), arrowPoint.getSize());
            object.add(styleElementName, new JsonPrimitive(src.getStyle().toString()));
            object.add(pointElementName, context.serialize(src.getPoint(), Point.class));
        }
        else if (src instanceof PolyPoint) {
            String styleElementName, pointElementName;

            if (ctxt.useNewStyleJson()) {
                styleElementName = "type";
                pointElementName = "p";
            }
            else {
                styleElementName = JSONPropertyKey.POINT_STYLE.toString();
                pointElementName = JSONPropertyKey.POINT1.toString();
            }
            object.add(styleElementName, new JsonPrimitive(src.getStyle().toString()));
            object.add(pointElementName, context.serialize(src.getPoint(), Point.class));
        }
        else if (src instanceof StyledPoint) {
            String styleElementName, pointElementName;

            if (ctxt.useNewStyleJson()) {
                styleElementName = "style";
                pointElementName = "point";
            }
            else {
                styleElementName = JSONPropertyKey.POINT_STYLE.toString();
                pointElementName = JSONPropertyKey.POINT1.toString();
            }
            object.add(styleElementName, new JsonPrimitive(src.getStyle().toString()));
            object.add(pointElementName, context.serialize(src.getPoint(), Point.class));
        }
        return object;
    }
}
