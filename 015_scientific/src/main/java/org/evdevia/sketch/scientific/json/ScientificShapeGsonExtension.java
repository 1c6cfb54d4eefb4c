/*
 * Plugs the scientific entities into JSON handling through the GsonExtension contract. extendGson
 * adds the rich-text adapter to a builder that the caller owns. getShapeAdapters returns a new
 * lookup table that pairs each scientific entity class with a new instance of its adapter. How the
 * table is used is up to the caller, and nothing is kept between calls, so every call yields new
 * adapter objects.
 */
package org.evdevia.sketch.scientific.json;

import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import org.evdevia.sketch.entities.base.AbstrSerializableEntity;
import org.evdevia.sketch.entities.json.GsonExtension;
import org.evdevia.sketch.entities.json.base.AbstrEntityAdapter;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.json.TextEntityAdapter;
import org.evdevia.sketch.scientific.entities.Axis;
import org.evdevia.sketch.scientific.entities.Caption;
import org.evdevia.sketch.scientific.entities.Category;
import org.evdevia.sketch.scientific.entities.CategoryAxis;
import org.evdevia.sketch.scientific.entities.CategoryDataSet;
import org.evdevia.sketch.scientific.entities.CategoryGraph;
import org.evdevia.sketch.scientific.entities.Comment;
import org.evdevia.sketch.scientific.entities.DataSet;
import org.evdevia.sketch.scientific.entities.DataSetDisplayRule;
import org.evdevia.sketch.scientific.entities.DataUrlTableCell;
import org.evdevia.sketch.scientific.entities.GeoDataSet;
import org.evdevia.sketch.scientific.entities.GeoGraph;
import org.evdevia.sketch.scientific.entities.Graph;
import org.evdevia.sketch.scientific.entities.GridMetric;
import org.evdevia.sketch.scientific.entities.RichtextTableCell;
import org.evdevia.sketch.scientific.entities.RichtextUrlTableCell;
import org.evdevia.sketch.scientific.entities.Table;
import org.evdevia.sketch.scientific.entities.TableCellBorder;
import org.evdevia.sketch.scientific.entities.TableCellDisplayRule;
import org.evdevia.sketch.scientific.entities.TimeKeyTableCell;
import org.evdevia.sketch.scientific.entities.VisualTimeRange;
import org.evdevia.sketch.scientific.json.entities.AxisAdapter;
import org.evdevia.sketch.scientific.json.entities.CaptionAdapter;
import org.evdevia.sketch.scientific.json.entities.CategoryAdapter;
import org.evdevia.sketch.scientific.json.entities.CategoryAxisAdapter;
import org.evdevia.sketch.scientific.json.entities.CategoryDataSetAdapter;
import org.evdevia.sketch.scientific.json.entities.CategoryGraphAdapter;
import org.evdevia.sketch.scientific.json.entities.CommentAdapter;
import org.evdevia.sketch.scientific.json.entities.DataSetAdapter;
import org.evdevia.sketch.scientific.json.entities.DataSetDisplayRuleAdapter;
import org.evdevia.sketch.scientific.json.entities.DataUrlTableCellAdapter;
import org.evdevia.sketch.scientific.json.entities.GeoDataSetAdapter;
import org.evdevia.sketch.scientific.json.entities.GeoGraphAdapter;
import org.evdevia.sketch.scientific.json.entities.GraphAdapter;
import org.evdevia.sketch.scientific.json.entities.GridMetricAdapter;
import org.evdevia.sketch.scientific.json.entities.RichtextTableCellAdapter;
import org.evdevia.sketch.scientific.json.entities.RichtextUrlTableCellAdapter;
import org.evdevia.sketch.scientific.json.entities.TableAdapter;
import org.evdevia.sketch.scientific.json.entities.TableCellBorderAdapter;
import org.evdevia.sketch.scientific.json.entities.TableCellDisplayRuleAdapter;
import org.evdevia.sketch.scientific.json.entities.TimeKeyTableCellAdapter;
import org.evdevia.sketch.scientific.json.entities.VisualTimeRangeAdapter;

public class ScientificShapeGsonExtension implements GsonExtension {

    /**
     * This must run before the caller's builder calls create(), because a Gson that has already
     * been created does not see later registrations. Gson's registerTypeAdapter matches the
     * declared type exactly, so only values declared as ITextEntity go through TextEntityAdapter,
     * not ones declared as a concrete implementation.
     */
    @Override
    public void extendGson(GsonBuilder gson) {
        gson.registerTypeAdapter(ITextEntity.class, new TextEntityAdapter());
    }

    @Override
    public Map<Class<? extends AbstrSerializableEntity>, AbstrEntityAdapter<? extends AbstrSerializableEntity>> getShapeAdapters() {
        // This is a HashMap, so iterating the result does not follow the order of the puts below.
        // The keys are distinct, and putting the same class twice would keep only the later
        // adapter.
        Map<Class<? extends AbstrSerializableEntity>, AbstrEntityAdapter<? extends AbstrSerializableEntity>> ret = new HashMap<>();
        ((Map) ret).put(Axis.class, new AxisAdapter());
        ((Map) ret).put(Caption.class, new CaptionAdapter());
        ((Map) ret).put(Category.class, new CategoryAdapter());
        ((Map) ret).put(CategoryAxis.class, new CategoryAxisAdapter());
        ((Map) ret).put(CategoryDataSet.class, new CategoryDataSetAdapter());
        ((Map) ret).put(CategoryGraph.class, new CategoryGraphAdapter());
        ((Map) ret).put(DataSet.class, new DataSetAdapter());
        ((Map) ret).put(DataSetDisplayRule.class, new DataSetDisplayRuleAdapter());
        ((Map) ret).put(GeoDataSet.class, new GeoDataSetAdapter());
        ((Map) ret).put(GeoGraph.class, new GeoGraphAdapter());
        ((Map) ret).put(TableCellDisplayRule.class, new TableCellDisplayRuleAdapter());
        ((Map) ret).put(Graph.class, new GraphAdapter());
        ((Map) ret).put(Comment.class, new CommentAdapter());
        ((Map) ret).put(GridMetric.class, new GridMetricAdapter());
        ((Map) ret).put(Table.class, new TableAdapter());
        // This entry uses the typed map, so here the compiler does check that TableCellBorder and
        // its adapter meet the bounds.
        ret.put(TableCellBorder.class, new TableCellBorderAdapter());
        ((Map) ret).put(RichtextUrlTableCell.class, new RichtextUrlTableCellAdapter());
        ((Map) ret).put(TimeKeyTableCell.class, new TimeKeyTableCellAdapter());
        ((Map) ret).put(DataUrlTableCell.class, new DataUrlTableCellAdapter());
        ((Map) ret).put(RichtextTableCell.class, new RichtextTableCellAdapter());
        ((Map) ret).put(VisualTimeRange.class, new VisualTimeRangeAdapter());
        // The map is built fresh and not retained here, so a caller can change it without
        // affecting later calls.
        return ret;
    }

}
