/*
 * Builds a CategoryGraph from one XML element and its children during SAX parsing. startEntity
 * copies four boolean flags from the element's attributes. startChildElement creates a dedicated
 * handler for each recognised child, starts it with the child's attributes, and keeps it in a
 * field or list. closeTag then reads every kept handler's parsed entity and stores the results on
 * the graph. Because those handlers are the state shared between these methods, closeTag must run
 * after all children are handled, and initEntity replaces the graph and empties that state.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.xml.handlers.AbstrIdEntityTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.PointTagHandler;
import org.evdevia.sketch.scientific.entities.Axis;
import org.evdevia.sketch.scientific.entities.Caption;
import org.evdevia.sketch.scientific.entities.Category;
import org.evdevia.sketch.scientific.entities.CategoryAxis;
import org.evdevia.sketch.scientific.entities.CategoryDataSet;
import org.evdevia.sketch.scientific.entities.CategoryGraph;
import org.evdevia.sketch.shapes.entities.Text;
import org.evdevia.sketch.shapes.xml.handlers.impl.TextTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CategoryGraphTagHandler extends AbstrIdEntityTagHandler<CategoryGraph> {
    /**
     * Handlers for "point" children in document order; only the first two are read in closeTag.
     */
    private List<PointTagHandler> pointTagHandlers = new ArrayList<PointTagHandler>();
    /**
     * Same as the point list but for "legend-point" children, which give the legend corners.
     */
    private List<PointTagHandler> legendPointTagHandlers = new ArrayList<PointTagHandler>();
    private TextTagHandler legendHeaderTagHandler;
    private List<CaptionTagHandler> captionTagHandlers = new ArrayList<CaptionTagHandler>();
    private List<CategoryTagHandler> categoryTagHandlers = new ArrayList<CategoryTagHandler>();
    private List<CategoryDataSetTagHandler> dataSetTagHandlers = new ArrayList<CategoryDataSetTagHandler>();
    /**
     * Single-valued: a later "category-abscissa" child replaces the earlier handler, so only the
     * last one reaches the graph.
     */
    private CategoryAxisTagHandler abscissaTagHandler;
    private List<AxisTagHandler> ordinateTagHandlers = new ArrayList<AxisTagHandler>();

    @Override
    public void startEntity(String uri, Attributes atts) throws SAXException {
        super.startEntity(uri, atts);
        // Each flag is read by attribute name from the graph element itself, before any child has
        // been seen.
        entity.setShowLegend(parseBooleanObject(uri, atts, "show-legend"));
        entity.setLegendOmitDataSet(parseBooleanObject(uri, atts, "legend-omit-dataset"));
        entity.setLegendShortTimeRanges(parseBooleanObject(uri, atts, "legend-short-time-ranges"));
        entity.setOutputAverageValues(parseBooleanObject(uri, atts, "output-average-values"));
    }

    public void processCharacters(char[] ch, int start, int length) throws SAXException {
        // do nothing
    }

    public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts)
            throws SAXException {
        // Each branch starts the new handler with the child's own attributes before returning it,
        // so the parser then forwards the child's content to it. The handler is also remembered
        // here because its result is only collected in closeTag.
        if ("point".equals(localName)) {
            PointTagHandler pointTagHandler = new PointTagHandler();
            pointTagHandler.startEntity(uri, atts);
            pointTagHandlers.add(pointTagHandler);
            return pointTagHandler;
        } else if ("legend-point".equals(localName)) {
            PointTagHandler pointTagHandler = new PointTagHandler();
            pointTagHandler.startEntity(uri, atts);
            legendPointTagHandlers.add(pointTagHandler);
            return pointTagHandler;
        } else if ("legend-header".equals(localName)) {
            legendHeaderTagHandler = new TextTagHandler();
            legendHeaderTagHandler.startEntity(uri, atts);
            return legendHeaderTagHandler;
        } else if ("caption".equals(localName)) {
            CaptionTagHandler captionTagHandler = new CaptionTagHandler();
            captionTagHandler.startEntity(uri, atts);
            captionTagHandlers.add(captionTagHandler);
            return captionTagHandler;
        } else if ("category".equals(localName)) {
            CategoryTagHandler categoryTagHandler = new CategoryTagHandler();
            categoryTagHandler.startEntity(uri, atts);
            categoryTagHandlers.add(categoryTagHandler);
            return categoryTagHandler;
        } else if ("category-dataset".equals(localName)) {
            CategoryDataSetTagHandler dataSetTagHandler = new CategoryDataSetTagHandler();
            // Data set handlers inherit this graph handler's set of possible tags, which no other
            // child type receives.
            dataSetTagHandler.setPossibleTags(getPossibleTags());
            dataSetTagHandler.startEntity(uri, atts);
            dataSetTagHandlers.add(dataSetTagHandler);
            return dataSetTagHandler;
        } else if ("category-abscissa".equals(localName)) {
            abscissaTagHandler = new CategoryAxisTagHandler();
            abscissaTagHandler.startEntity(uri, atts);
            return abscissaTagHandler;
        } else if ("ordinate".equals(localName)) {
            AxisTagHandler ordinateTagHandler = new AxisTagHandler();
            ordinateTagHandler.startEntity(uri, atts);
            ordinateTagHandlers.add(ordinateTagHandler);
            return ordinateTagHandler;
        } else {
            // Unrecognised children get no handler, so their content is not parsed into the graph.
            return null;
        }
    }

    public void closeTag(String uri, String localName, String name) throws SAXException {
        // Points are positional. With three "point" children the first becomes P1, the second P2,
        // and the third is parsed but dropped. With one child, P2 is set to null.
        Point p1 = pointTagHandlers.size() > 0 ? pointTagHandlers.get(0).getParsedEntity() : null;
        entity.setP1(p1);

        Point p2 = pointTagHandlers.size() > 1 ? pointTagHandlers.get(1).getParsedEntity() : null;
        entity.setP2(p2);

        Point legendPointOne = legendPointTagHandlers.size() > 0 ? legendPointTagHandlers.get(0).getParsedEntity() : null;
        entity.setLegendP1(legendPointOne);

        Point legendPointTwo = legendPointTagHandlers.size() > 1 ? legendPointTagHandlers.get(1).getParsedEntity() : null;
        entity.setLegendP2(legendPointTwo);

        // Legend header and abscissa are assigned only when their element occurred, leaving the
        // new graph's own value otherwise. Points, by contrast, are always assigned, possibly as
        // null.
        if (legendHeaderTagHandler != null) {
            Text legendHeader = legendHeaderTagHandler.getParsedEntity();
            entity.setLegendHeader(legendHeader);
        }

        // Collection properties are always replaced, with an empty list when no matching child
        // appeared; list order follows document order.
        List<Caption> captions = new ArrayList<Caption>();
        for (CaptionTagHandler captionTagHandler : captionTagHandlers) {
            captions.add(captionTagHandler.getParsedEntity());
        }
        entity.setCaptions(captions);

        List<Category> categories = new ArrayList<Category>();
        for (CategoryTagHandler categoryTagHandler : categoryTagHandlers) {
            categories.add(categoryTagHandler.getParsedEntity());
        }
        entity.setCategories(categories);

        List<CategoryDataSet> dataSets = new ArrayList<CategoryDataSet>();
        for (CategoryDataSetTagHandler dataSetTagHandler : dataSetTagHandlers) {
            dataSets.add(dataSetTagHandler.getParsedEntity());
        }
        entity.setDataSets(dataSets);

        if (abscissaTagHandler != null) {
            CategoryAxis abscissa = abscissaTagHandler.getParsedEntity();
            entity.setAbscissa(abscissa);
        }

        List<Axis> ordinates = new ArrayList<Axis>();
        for (AxisTagHandler ordinateTagHandler : ordinateTagHandlers) {
            ordinates.add(ordinateTagHandler.getParsedEntity());
        }
        entity.setOrdinates(ordinates);
    }

    /**
     * Besides creating a fresh graph, this drops every collected child handler, so results from a
     * previous element cannot leak into the next one built with this handler.
     */
    protected void initEntity() {
        entity = new CategoryGraph();
        pointTagHandlers = new ArrayList<PointTagHandler>();
        legendPointTagHandlers = new ArrayList<PointTagHandler>();
        legendHeaderTagHandler = null;
        captionTagHandlers = new ArrayList<CaptionTagHandler>();
        categoryTagHandlers = new ArrayList<CategoryTagHandler>();
        dataSetTagHandlers = new ArrayList<CategoryDataSetTagHandler>();
        ordinateTagHandlers = new ArrayList<AxisTagHandler>();
        abscissaTagHandler = null;
    }
}
