/*
 * Builds a GeoGraph from one element and its children. startEntity reads id, legend visibility and
 * column count; startChildElement creates a dedicated handler for each point, legend-point, image,
 * geo-dataset or legend-header child and keeps it, and closeTag copies their parsed entities into
 * the graph before calling the superclass. Nested geo-dataset elements are parsed by
 * GeoDataSetTagHandler, which is given this handler's possible tags.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.xml.handlers.impl.PointTagHandler;
import org.evdevia.sketch.scientific.entities.GeoGraph;
import org.evdevia.sketch.scientific.xml.handlers.AbstrScientificShapeTagHandler;
import org.evdevia.sketch.shapes.entities.Image;
import org.evdevia.sketch.shapes.entities.Text;
import org.evdevia.sketch.shapes.xml.handlers.impl.ImageTagHandler;
import org.evdevia.sketch.shapes.xml.handlers.impl.TextTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GeoGraphTagHandler extends AbstrScientificShapeTagHandler<GeoGraph> {

    /**
     * The image and legend-header handlers keep only the latest child of their kind.
     */
    private ImageTagHandler imageTagHandler;
    /**
     * Lists grow by one handler per child in document order and stay null until the first child of
     * their kind.
     */
    private List<GeoDataSetTagHandler> geoDataSetTagHandlers;
    private TextTagHandler legendHeaderTagHandler;
    private List<PointTagHandler> pointTagHandlers;
    private List<PointTagHandler> legendPointTagHandlers;

    @Override
    public void processCharacters(char[] ch, int start, int length)
            throws SAXException {
        // nothing to do
    }

    @Override
    protected void initEntity() {
        entity = new GeoGraph();
    }

    @Override
    public void startEntity(String uri, Attributes atts) throws SAXException {
        super.startEntity(uri, atts);

        entity.setId(atts.getValue("id"));
        // Boolean.valueOf(null) is false, so the legend is hidden unless show-legend is "true" in
        // some letter case.
        entity.setShowLegend(Boolean.valueOf(atts.getValue("show-legend")));
        // legend-columns is set only when parseInteger returns a value, so an absent attribute
        // leaves the entity's current count.
        Integer c = parseInteger(uri, atts, "legend-columns");
        if (c != null) {
            entity.setLegendColumns(c);
        }
    }

    @Override
    public SAXTagHandler startChildElement(final String uri, final String localName, final String name,
        final Attributes atts) throws SAXException {

        SAXTagHandler superTagHandler = super.startChildElement(uri, localName, name, atts);
        if (superTagHandler != null) {
            return superTagHandler;
        }

        if ("point".equals(localName)) {
            if (pointTagHandlers == null) {
                pointTagHandlers = new ArrayList<>();
            }

            PointTagHandler pointTagHandler = new PointTagHandler();
            // The point handler receives the child's attributes right away through startEntity.
            pointTagHandler.startEntity(uri, atts);
            pointTagHandlers.add(pointTagHandler);
            return pointTagHandler;
        } else if ("legend-point".equals(localName)) {
        	if (legendPointTagHandlers == null) {
        		legendPointTagHandlers = new ArrayList<>();
        	}

            PointTagHandler pointTagHandler = new PointTagHandler();
            pointTagHandler.startEntity(uri, atts);
            legendPointTagHandlers.add(pointTagHandler);
            return pointTagHandler;
        } else if ("image".equals(localName)) {
            imageTagHandler = new ImageTagHandler();
            imageTagHandler.setPossibleTags(getPossibleTags());
            imageTagHandler.startEntity(uri, atts);
            return imageTagHandler;
        } else if ("geo-dataset".equals(localName)) {
            if (geoDataSetTagHandlers == null) {
                geoDataSetTagHandlers = new ArrayList<>();
            }

            // The child handler is given the possible tags, listed for closeTag to collect, and
            // started with the element's attributes before it is returned.
            GeoDataSetTagHandler tagHandler = new GeoDataSetTagHandler();
            tagHandler.setPossibleTags(getPossibleTags());

            geoDataSetTagHandlers.add(tagHandler);
            tagHandler.startEntity(uri, atts);
            return tagHandler;
        } else if ("legend-header".equals(localName)) {
            legendHeaderTagHandler = new TextTagHandler();
            legendHeaderTagHandler.setPossibleTags(getPossibleTags());
            legendHeaderTagHandler.startEntity(uri, atts);
            return legendHeaderTagHandler;
        }
        return null;
    }

    @Override
    public void closeTag(String uri, String localName, String name) throws SAXException {
        if (imageTagHandler != null) {
            Image image = imageTagHandler.getParsedEntity();
            entity.setImage(image);
        }
        if (geoDataSetTagHandlers != null) {
            for (GeoDataSetTagHandler geoDataSetTagHandler : geoDataSetTagHandlers) {
                // Datasets are appended to any list the entity already holds, creating one only if
                // it is null; e.g. three geo-dataset children add three entries in document order.
                if (entity.getDataSets() == null) {
                    entity.setDataSets(new ArrayList<>());
                }
                entity.getDataSets().add(geoDataSetTagHandler.getParsedEntity());
            }
        }
        if (pointTagHandlers != null) {
            Point p1;
            Point p2;

            // Only the first two point children are used, as p1 and p2; any further point is
            // parsed but ignored, and with a single point p2 stays unset.
            if (pointTagHandlers.size() > 0) {
                p1 = pointTagHandlers.get(0).getParsedEntity();
                entity.setP1(p1);
            }
            if (pointTagHandlers.size() > 1) {
                p2 = pointTagHandlers.get(1).getParsedEntity();
                entity.setP2(p2);
            }
        }
        if (legendPointTagHandlers != null) {
        	Point legendPointOne;
        	Point legendPointTwo;

        	// legend-point children follow the same rule: the first two become legend points one
        	// and two.
        	if (legendPointTagHandlers.size() > 0) {
        		legendPointOne = legendPointTagHandlers.get(0).getParsedEntity();
        		entity.setLegendPointOne(legendPointOne);
        	}
        	if (legendPointTagHandlers.size() > 1) {
        		legendPointTwo = legendPointTagHandlers.get(1).getParsedEntity();
        		entity.setLegendPointTwo(legendPointTwo);
        	}
        }
        if (legendHeaderTagHandler != null) {
        	Text legendHeader = legendHeaderTagHandler.getParsedEntity();
        	entity.setLegendHeader(legendHeader);
        }
        // Runs after every parsed child entity has been stored on the graph.
        super.closeTag(uri, localName, name);
    }

}
