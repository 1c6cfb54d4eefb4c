/*
 * Plugs the shape module into Gson serialization in two ways. extendGson registers adapters for
 * ITextEntity, PolyPoint and ArrowPoint directly on a caller's GsonBuilder, so Gson uses them
 * wherever it meets those declared types. getShapeAdapters instead hands back a map from each of
 * nine shape classes to its entity adapter, leaving their use to the caller.
 */
package org.evdevia.sketch.shapes.json;

import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.evdevia.sketch.entities.base.AbstrSerializableEntity;
import org.evdevia.sketch.entities.json.GsonExtension;
import org.evdevia.sketch.entities.json.base.AbstrEntityAdapter;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.json.TextEntityAdapter;
import org.evdevia.sketch.shapes.entities.Arc;
import org.evdevia.sketch.shapes.entities.Arrow;
import org.evdevia.sketch.shapes.entities.ArrowPoint;
import org.evdevia.sketch.shapes.entities.Ellipse;
import org.evdevia.sketch.shapes.entities.Image;
import org.evdevia.sketch.shapes.entities.Line;
import org.evdevia.sketch.shapes.entities.PolyPoint;
import org.evdevia.sketch.shapes.entities.Polyline;
import org.evdevia.sketch.shapes.entities.Rectangle;
import org.evdevia.sketch.shapes.entities.StyledPoint;
import org.evdevia.sketch.shapes.entities.Text;
import org.evdevia.sketch.shapes.json.entities.ArcAdapter;
import org.evdevia.sketch.shapes.json.entities.ArrowAdapter;
import org.evdevia.sketch.shapes.json.entities.ArrowPointAdapter;
import org.evdevia.sketch.shapes.json.entities.EllipseAdapter;
import org.evdevia.sketch.shapes.json.entities.ImageAdapter;
import org.evdevia.sketch.shapes.json.entities.LineAdapter;
import org.evdevia.sketch.shapes.json.entities.PolyPointAdapter;
import org.evdevia.sketch.shapes.json.entities.PolylineAdapter;
import org.evdevia.sketch.shapes.json.entities.RectangleAdapter;
import org.evdevia.sketch.shapes.json.entities.StyledPointAdapter;
import org.evdevia.sketch.shapes.json.entities.TextAdapter;

public class VisibleShapeGsonExtension implements GsonExtension {
    /**
     * Must run on the builder before it creates a Gson instance, since a Gson built earlier does
     * not see these registrations.
     */
    public void extendGson(GsonBuilder gson) {
        gson.registerTypeAdapter(ITextEntity.class, new TextEntityAdapter());
        gson.registerTypeAdapter(PolyPoint.class, new PolyPointAdapter());
        gson.registerTypeAdapter(ArrowPoint.class, new ArrowPointAdapter());
    }

    public Map<Class<? extends AbstrSerializableEntity>, AbstrEntityAdapter<? extends AbstrSerializableEntity>> getShapeAdapters() {
        // Builds a new HashMap with new adapter instances on each call, so the caller may change
        // the result without affecting later calls. Each class maps to exactly one adapter.
        final Map<Class<? extends AbstrSerializableEntity>, AbstrEntityAdapter<? extends AbstrSerializableEntity>> ret = new HashMap<Class<? extends AbstrSerializableEntity>, AbstrEntityAdapter<? extends AbstrSerializableEntity>>();
        // Keys are the concrete classes, so a lookup made with the class of a subclass of, say,
        // Line finds nothing.
        ret.put(Arc.class, new ArcAdapter());
        ret.put(Arrow.class, new ArrowAdapter());
        ret.put(Ellipse.class, new EllipseAdapter());
        ret.put(Image.class, new ImageAdapter());
        ret.put(Line.class, new LineAdapter());
        ret.put(Polyline.class, new PolylineAdapter());
        ret.put(Rectangle.class, new RectangleAdapter());
        ret.put(StyledPoint.class, new StyledPointAdapter());
        ret.put(Text.class, new TextAdapter());
        return ret;
    }
}
