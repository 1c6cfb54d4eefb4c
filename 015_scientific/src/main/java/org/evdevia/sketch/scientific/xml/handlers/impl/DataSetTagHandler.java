/*
 * Builds a DataSet from the attributes and children of one data-set element during a SAX parse.
 * startEntity lets the superclass prepare the entity, then copies each attribute onto it,
 * resolving stroke and fill style ids through the shared DeserializationContext. A display-rules
 * child gets its own list handler, which this class keeps so that closeTag can move the parsed
 * rules into the entity before handing over to the superclass. Text content of the element is
 * ignored.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import java.util.List;
import java.util.TimeZone;

import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.scientific.entities.DataSet;
import org.evdevia.sketch.scientific.entities.types.DataMapping;
import org.evdevia.sketch.scientific.entities.types.GraphStyle;
import org.evdevia.sketch.scientific.entities.types.PrevNext;
import org.evdevia.sketch.scientific.xml.handlers.AbstrScientificShapeTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DataSetTagHandler extends AbstrScientificShapeTagHandler<DataSet> {

    /**
     * Set only when a display-rules child starts; if several appear, only the last one's rules
     * reach the entity.
     */
    private DataSetDisplayRuleListTagHandler displayRuleListTagHandler;

    public DataSetTagHandler() {
        super();
    }

    @Override
    public void startEntity(final String uri, final Attributes atts) throws SAXException {
        // Runs before any of the setters below, all of which write to entity.
        super.startEntity(uri, atts);

        entity.setId(atts.getValue("id"));
        entity.setDataUrl(atts.getValue("url"));
        entity.setLabel(atts.getValue("label"));
        entity.setGraphStyle(GraphStyle.getForString(atts.getValue("graph-style")));
        // prev-next and data-mapping are set only when present, so without them the entity keeps
        // its current values; graph-style, by contrast, is always passed through getForString,
        // even when absent.
        final String prevNextString = atts.getValue("prev-next");
        if (prevNextString != null)
            entity.setPrevNext(PrevNext.getForString(prevNextString));
        final String dataMappingString = atts.getValue("data-mapping");
        if (dataMappingString != null)
            entity.setDataMapping(DataMapping.getForString(dataMappingString));

        // A missing point-symbol explicitly clears the symbol to null rather than leaving an
        // earlier value.
        String symbolValue = atts.getValue("point-symbol");
        if (symbolValue != null)
            entity.setSymbol(PointSymbol.getStyleForName(symbolValue));
        else
            entity.setSymbol(null);

        // Stroke and fill styles arrive as ids and are turned into style objects by the shared
        // context; both are resolved even when the attribute is missing.
        DeserializationContext ctxt = DeserializationContext.getInstance();

        StrokeStyle lineStyle = ctxt.resolveStrokeStyleId(atts.getValue("stroke-style"));
        entity.setLineStyle(lineStyle);

        FillStyle fillStyle = ctxt.resolveFillStyleId(atts.getValue("fill-style"));
        entity.setFillStyle(fillStyle);

        String s = atts.getValue("show-minmax");
        if (s != null) {
            // Boolean.valueOf yields true only for "true" in any letter case; other text such as
            // "yes" or "1" gives false.
            entity.setShowMinMax(Boolean.valueOf(s));
        }

        s = atts.getValue("show-min-mid-max-annotations");
        if (s != null) {
            entity.setShowMinMidMaxAnnotations(Boolean.valueOf(s));
        }

        s = atts.getValue("default-remark");
        if (s != null) {
            entity.setDefaultRemark(s);
        }

        // Unlike the other flags, show-in-legend defaults to true when absent.
        s = atts.getValue("show-in-legend");
        if (s != null) {
            entity.setShowInLegend(Boolean.valueOf(s));
        }
        else {
            entity.setShowInLegend(true);
        }

        s = atts.getValue("minmax-precision");
        if (s != null) {
            // Integer.parseInt and Double.parseDouble here and below throw NumberFormatException
            // for malformed text, which propagates unwrapped rather than as a SAXException.
            entity.setMinmaxPrecision(Integer.parseInt(s));
        }

        s = atts.getValue("annotation-font");
        if (s != null) {
            entity.setAnnotationFont(Font.getFontForName(s));
        }

        s = atts.getValue("annotation-alignment");
        if (s != null) {
            entity.setAnnotationAlignment(Alignment.getAlignmentForString(s));
        }

        s = atts.getValue("annotation-angle");
        if (s != null) {
            entity.setAnnotationAngle(Double.parseDouble(s));
        }

        s = atts.getValue("annotation-font-size");
        if (s != null) {
            entity.setAnnotationFontSize(Double.parseDouble(s));
        }

        s = atts.getValue("annotation-x-labelspace");
        if (s != null) {
            entity.setAnnotationXlabelspace(Double.parseDouble(s));
        }

        s = atts.getValue("annotation-y-labelspace");
        if (s != null) {
            entity.setAnnotationYlabelspace(Double.parseDouble(s));
        }

        s = atts.getValue("symbol-size");
        if (s != null) {
            entity.setSymbolSize(Double.parseDouble(s));
        }

        s = atts.getValue("min");
        if (s != null) {
            entity.setMin(Double.parseDouble(s));
        }

        s = atts.getValue("max");
        if (s != null) {
            entity.setMax(Double.parseDouble(s));
        }

        s = atts.getValue("timezone");
        if (s != null) {
            // TimeZone.getTimeZone falls back to GMT for an id it does not recognise, so a
            // misspelt zone is accepted without error.
            entity.setTimeZone(TimeZone.getTimeZone(s));
        }

        // Parsed as comma-separated ints, e.g. "0,2" becomes {0, 2}. Integer.parseInt does not
        // trim, so "0, 2" fails on " 2"; String.split drops trailing empty pieces, so "0,2," still
        // gives two entries. An absent attribute sets null.
        s = atts.getValue("target-ordinates");
        if (s != null) {
            final String[] sa = s.split(",");
            final int[] ia = new int[sa.length];
            for (int i = 0; i < sa.length; ++i)
                ia[i] = Integer.parseInt(sa[i]);

            entity.setTargetOrdinates(ia);
        }
        else {
            entity.setTargetOrdinates(null);
        }
    }

    @Override
    public void processCharacters(final char[] ch, final int start, final int length) throws SAXException {
    }

    @Override
    public SAXTagHandler startChildElement(final String uri, final String localName, final String name,
            final Attributes atts) throws SAXException {

        SAXTagHandler superTagHandler = super.startChildElement(uri, localName, name, atts);
        if (superTagHandler != null)
            return superTagHandler;

        if (localName.equals("display-rules")) {
            displayRuleListTagHandler = new DataSetDisplayRuleListTagHandler();
            return displayRuleListTagHandler;
        }
        return null;
    }

    @Override
    public void closeTag(final String uri, final String localName, final String name) throws SAXException {

        // Rules are copied only if a display-rules child was seen; otherwise the entity's rules
        // stay as they were. This happens before super.closeTag, so the rules are already on the
        // entity when the superclass finishes the element.
        if (displayRuleListTagHandler != null) {
            List<AbstrDisplayRule> displayRules = displayRuleListTagHandler.getDisplayRules();
            entity.setDisplayRules(displayRules);
        }

        super.closeTag(uri, localName, name);
    }

    @Override
    protected void initEntity() {
        // Keeps an entity that already exists instead of replacing it, unlike
        // GeoDataSetTagHandler.initEntity, which always creates a new one.
        if (entity == null)
            entity = new DataSet();
    }

}
