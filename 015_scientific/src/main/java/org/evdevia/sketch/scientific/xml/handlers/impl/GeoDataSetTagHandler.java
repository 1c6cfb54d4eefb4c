/*
 * Builds a GeoDataSet from one geo-dataset element. startEntity copies the element's attributes
 * onto the entity, resolving stroke and fill style ids through the shared DeserializationContext.
 * startChildElement hands each url, display-rules and legend-text child to its own handler and
 * keeps that handler; closeTag then gathers their results into the entity before the superclass
 * finishes the element. Text content is ignored.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.scientific.entities.GeoDataSet;
import org.evdevia.sketch.scientific.entities.types.GraphStyle;
import org.evdevia.sketch.scientific.xml.handlers.AbstrScientificShapeTagHandler;
import org.evdevia.sketch.shapes.entities.Text;
import org.evdevia.sketch.shapes.xml.handlers.impl.TextTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GeoDataSetTagHandler extends AbstrScientificShapeTagHandler<GeoDataSet> {

    /**
     * One handler per url child, in document order; null until the first url child is seen.
     */
    private List<UrlTagHandler> urlTagHandlers;
    /**
     * This field and textTagHandler hold only the most recent display-rules and legend-text child,
     * since each new one replaces the field.
     */
    private DataSetDisplayRuleListTagHandler displayRuleListTagHandler;
    private TextTagHandler textTagHandler;

    @Override
    public void startEntity(String uri, Attributes atts) throws SAXException {
        super.startEntity(uri, atts);

        DeserializationContext context = DeserializationContext.getInstance();
        entity.setId(atts.getValue("id"));
        // The graph style is read from "style" here, not "graph-style" as for plain data sets, and
        // is set even when absent.
        entity.setStyle(GraphStyle.getForString(atts.getValue("style")));

        // min, max and timezone are set only when present. Double.parseDouble throws
        // NumberFormatException on malformed text; TimeZone.getTimeZone falls back to GMT for an
        // unknown id.
        String minString = atts.getValue("min");
        if (minString != null) {
            entity.setMin(Double.parseDouble(minString));
        }
        String maxString = atts.getValue("max");
        if (maxString != null) {
            entity.setMax(Double.parseDouble(maxString));
        }
        String timeZoneString = atts.getValue("timezone");
        if (timeZoneString != null) {
            entity.setTimeZone(TimeZone.getTimeZone(timeZoneString));
        }

        // Both style ids are resolved through the context even when the attribute is missing.
        StrokeStyle strokeStyle = context.resolveStrokeStyleId(atts.getValue("stroke-style"));
        entity.setStrokeStyle(strokeStyle);

        FillStyle fillStyle = context.resolveFillStyleId(atts.getValue("fill-style"));
        entity.setFillStyle(fillStyle);

        // The symbol comes from "symbol", not "point-symbol"; its absence clears it to null.
        String symbolValue = atts.getValue("symbol");
        if (symbolValue != null)
            entity.setSymbol(PointSymbol.getStyleForName(symbolValue));
        else
            entity.setSymbol(null);

        String symbolSizeString = atts.getValue("symbol-size");
        if (symbolSizeString != null)
            entity.setSymbolSize(Double.parseDouble(symbolSizeString));

        // Defaults to true when absent; otherwise only "true" in any letter case gives true.
        String showInLegendString = atts.getValue("show-in-legend");
        if (showInLegendString != null) {
            entity.setShowInLegend(Boolean.valueOf(showInLegendString));
        }
        else {
            entity.setShowInLegend(true);
        }

        // Stored as given, including null when the attribute is absent.
        String vectorDataSetId = atts.getValue("vector-dataset-id");
        entity.setVectorDataSetId(vectorDataSetId);

        // Each value is handed to its setter through the inherited getAndSetString; the numeric
        // ones parse with Double.parseDouble.
        getAndSetString(atts, "default-remark", s -> entity.setDefaultRemark(s));
        getAndSetString(atts, "annotation-font", s -> entity.setAnnotationFont(Font.getFontForName(s)));
        getAndSetString(atts, "annotation-alignment", s -> entity.setAnnotationAlignment(Alignment.getAlignmentForString(s)));
        getAndSetString(atts, "annotation-angle", s -> entity.setAnnotationAngle(Double.parseDouble(s)));
        getAndSetString(atts, "annotation-font-size", s -> entity.setAnnotationFontSize(Double.parseDouble(s)));
        getAndSetString(atts, "annotation-x-labelspace", s -> entity.setAnnotationXlabelspace(Double.parseDouble(s)));
        getAndSetString(atts, "annotation-y-labelspace", s -> entity.setAnnotationYlabelspace(Double.parseDouble(s)));
    }

    @Override
    public SAXTagHandler startChildElement(final String uri, final String localName, final String name,
                                           final Attributes atts) throws SAXException {
        SAXTagHandler superTagHandler = super.startChildElement(uri, localName, name, atts);
        if (superTagHandler != null) {
            return superTagHandler;
        }

        // Each url child gets a new handler that is added to the list before being returned, so
        // closeTag can read the results back in the same order.
        if ("url".equals(localName)) {
            if (urlTagHandlers == null) {
                urlTagHandlers = new ArrayList<>();
            }

            UrlTagHandler urlTagHandler = new UrlTagHandler();
            urlTagHandlers.add(urlTagHandler);
            return urlTagHandler;
        } else if (localName.equals("display-rules")) {
            displayRuleListTagHandler = new DataSetDisplayRuleListTagHandler();
            return displayRuleListTagHandler;
        } else if ("legend-text".equals(localName)) {
            // The text handler receives the parent's possible tags and the child's attributes
            // before it is returned.
            textTagHandler = new TextTagHandler();
            textTagHandler.setPossibleTags(getPossibleTags());
            textTagHandler.startEntity(uri, atts);
            return textTagHandler;
        }

        return null;
    }

    @Override
    public void closeTag(String uri, String localName, String name) throws SAXException {

        // URLs are gathered in document order, e.g. two url children give a two-element list in
        // their original order.
        if (urlTagHandlers != null) {
            List<String> urls = new ArrayList<>();
            for (UrlTagHandler urlTagHandler : urlTagHandlers) {
                urls.add(urlTagHandler.getUrl());
            }
            entity.setUrls(urls);
        }
        if (displayRuleListTagHandler != null) {
            List<AbstrDisplayRule> displayRules = displayRuleListTagHandler.getDisplayRules();
            entity.setDisplayRules(displayRules);
        }
        // Legend text is copied only if a legend-text child appeared.
        if (textTagHandler != null) {
            Text text = textTagHandler.getParsedEntity();
            entity.setLegendText(text);
        }
        super.closeTag(uri, localName, name);
    }

    @Override
    public void processCharacters(char[] ch, int start, int length)
            throws SAXException {
        // nothing to do
    }

    @Override
    protected void initEntity() {
        // Always creates a new GeoDataSet, replacing any existing entity.
        entity = new GeoDataSet();
    }

}
