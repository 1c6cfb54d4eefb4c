/*
 * Writes a drawing model as XML through a StAX XMLStreamWriter: the drawing, its palettes, layers
 * and pages, with shapes handed to a ShapeXmlWriter and constraints to a ConstraintXmlWriter, both
 * of which call back into this class. Each start method writes a start element and its attributes,
 * then pushes the entity on lastEntities. endAbstrSerializableEntity closes an element only when
 * that entity is on top, so starts and ends must nest. Plain elements take the prefix and URI last
 * given to setCurrentNamespace, which is why most serialize methods set it before starting.
 */
package org.evdevia.sketch.entities.xml.serializers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.evdevia.sketch.entities.base.AbstrColoredPaletteElement;
import org.evdevia.sketch.entities.base.AbstrConstraint;
import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.evdevia.sketch.entities.base.AbstrIdEntity;
import org.evdevia.sketch.entities.base.AbstrIdEntityList;
import org.evdevia.sketch.entities.base.AbstrPalette;
import org.evdevia.sketch.entities.base.AbstrPaletteContainer;
import org.evdevia.sketch.entities.base.AbstrPaletteElement;
import org.evdevia.sketch.entities.base.ISerializableEntity;
import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.containers.Page;
import org.evdevia.sketch.entities.geom.Box;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.geom.TransformationMatrix;
import org.evdevia.sketch.entities.helpers.LocaleHelper;
import org.evdevia.sketch.entities.palette.ColorPalette;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.FillStylePalette;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.palette.StrokeStylePalette;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.voc.ConstraintTagName;
import org.evdevia.sketch.entities.voc.EntitiesNamespaceDescription;
import org.evdevia.sketch.entities.voc.IEntityNamespaceDescription;
import org.evdevia.sketch.entities.voc.IEnumTagName;

public class EntitiesXmlWriter {
    /**
     * Namespace that every serialize method here sets before starting its element; its default
     * prefix and URI become curNsPrefix and curNsUri.
     */
    public static final IEntityNamespaceDescription DEFAULT_NAMESPACE = new EntitiesNamespaceDescription();

    private final XMLStreamWriter writer;
    private final ShapeXmlWriter shapeWriter;
    private final ConstraintXmlWriter constraintWriter;

    private String curNsPrefix;
    private String curNsUri;
    /**
     * One-shot tag override: the next startElement uses it instead of its argument and clears it,
     * whichever branch that call then takes.
     */
    private IEnumTagName nextTagName;

    /**
     * Entities whose elements are still open, innermost on top. startElement reads the top before
     * the new entity is pushed, so it sees the parent, such as a list whose enclosed tag name its
     * items adopt.
     */
    protected Stack<ISerializableEntity> lastEntities;

    /**
     * Creates the helper visitors with this instance so they share its writer, stack and namespace
     * state; nothing is written until a caller starts the document.
     */
    public EntitiesXmlWriter(XMLStreamWriter writer) throws XMLStreamException {
        this.writer = writer;
        shapeWriter = new ShapeXmlWriter(this);
        constraintWriter = new ConstraintXmlWriter(this);

        lastEntities = new Stack<ISerializableEntity>();
    }

    public void setNextTagName(IEnumTagName nextTagName) {
        this.nextTagName = nextTagName;
    }

    /**
     * Picks one of three element forms. Worked case: with a list entity on top and a tag whose
     * prefix is not ent, the element gets the list's enclosed name in the ent namespace, a
     * declaration of the tag's own namespace, and xsi:type set to prefix:type to name the real
     * type. Only the last branch uses the current namespace, and only when no override was set.
     */
    public void startElement(IEnumTagName tagname) throws XMLStreamException {
        boolean ignoreDefaultNS = false;
        // An override also makes the default branch use the tag's own prefix and URI instead of
        // the current namespace.
        if (nextTagName != null) {
            tagname = nextTagName;
            ignoreDefaultNS = true;
        }
        nextTagName = null;

        // Constraint references are matched by local name, take precedence over the list case and
        // always carry an xsi:type built from the tag's schema prefix and XSI type.
        if (tagname.getLocalName().equals(ConstraintTagName.CONSTRAINT_REFERENCE.getLocalName())) {
            writer.writeStartElement(tagname.getSchemaPrefix(), tagname.getLocalName(), tagname.getSchemaURI());

            String typeString = tagname.getSchemaPrefix() + ":" + tagname.getXSIType();
            writer.writeAttribute("xsi", "http://www.w3.org/2001/XMLSchema-instance", "type", typeString);
        } else if (!lastEntities.isEmpty() && lastEntities.peek() instanceof AbstrIdEntityList) {
            // elements inside a list use the list's enclosed tag name and carry their real type as xsi:type
            writer.writeStartElement("ent",
                                     ((AbstrIdEntityList) lastEntities.peek()).getEnclosedEntityTagName(),
                                     "http://www.evdevia.org/sketch/entities/1v0");

            // The prefix used inside xsi:type needs a declaration to resolve; none is written when
            // it is ent, the element's own prefix.
            if (!"ent".equals(tagname.getSchemaPrefix())) {
                writer.writeNamespace(tagname.getSchemaPrefix(), tagname.getSchemaURI());
            }

            String typeString = tagname.getSchemaPrefix() + ":" + tagname.getXSIType();
            writer.writeAttribute("xsi", "http://www.w3.org/2001/XMLSchema-instance", "type", typeString);
        } else {
            if (ignoreDefaultNS) {
                writer.writeStartElement(tagname.getSchemaPrefix(), tagname.getLocalName(), tagname.getSchemaURI());
            } else {
                writer.writeStartElement(curNsPrefix, tagname.getLocalName(), curNsUri);
            }
        }

    }

    /**
     * The element is started before the push so that startElement still sees the parent on top of
     * the stack.
     */
    public void startAbstrSerializableEntity(ISerializableEntity entity) throws XMLStreamException {
        startElement(entity.getTagName());
        lastEntities.push(entity);
    }

    /**
     * The element name comes from tagName, but the pushed entity is still the given one, so the
     * matching end call uses that entity.
     */
    public void startAbstrSerializableEntityWithTagName(ISerializableEntity entity, IEnumTagName tagName) throws XMLStreamException {
        startElement(tagName);
        lastEntities.push(entity);
    }

    /**
     * Writes id unconditionally; startAbstrNotRequiredIdEntity is the variant that leaves out a
     * null id. The attribute is valid only while the start tag is still open.
     */
    public void startAbstrIdEntity(AbstrIdEntity entity) throws XMLStreamException {
        startAbstrSerializableEntity(entity);
        writer.writeAttribute("id", entity.getId());
    }

    public void startAbstrIdEntityWithTagName(AbstrIdEntity entity, IEnumTagName tagName) throws XMLStreamException {
        startAbstrSerializableEntityWithTagName(entity, tagName);
        writer.writeAttribute("id", entity.getId());
    }

    public void startAbstrNotRequiredIdEntity(AbstrIdEntity entity) throws XMLStreamException {
        startAbstrSerializableEntity(entity);
        if (entity.getId() != null) {
            writer.writeAttribute("id", entity.getId());
        }
    }

    /**
     * default-element is written only when set; the palette's elements follow later as children.
     */
    public void startAbstrPalette(AbstrPalette<?> entity) throws XMLStreamException {
        startAbstrNotRequiredIdEntity(entity);
        if (entity.getDefaultElementId() != null) {
            writer.writeAttribute("default-element", entity.getDefaultElementId());
        }
    }

    public void startAbstrPaletteElement(AbstrPaletteElement entity) throws XMLStreamException {
        startAbstrIdEntity(entity);
    }

    /**
     * The color attribute holds the id of the referenced color, not its components.
     */
    public void startAbstrColoredPaletteElement(AbstrColoredPaletteElement entity) throws XMLStreamException {
        startAbstrPaletteElement(entity);
        writer.writeAttribute("color", entity.getColor().getId());
    }

    public void startAbstrConstraint(AbstrConstraint entity) throws XMLStreamException {
        startAbstrIdEntity(entity);
        if (entity.getLabel() != null) {
            writer.writeAttribute("label", entity.getLabel());
        }
    }

    public void startAbstrDisplayRule(AbstrDisplayRule entity) throws XMLStreamException {
        startAbstrIdEntity(entity);
        if (entity.getResultPropertyKey() != null) {
            writer.writeAttribute("result-property-key", entity.getResultPropertyKey());
        }
    }

    /**
     * Closes the element only when entity is the innermost open one; otherwise nothing is written
     * or popped. On an empty stack, Stack.peek throws EmptyStackException.
     */
    public void endAbstrSerializableEntity(ISerializableEntity entity) throws Exception {
        if (entity == lastEntities.peek()) {
            writer.writeEndElement();
            lastEntities.pop();
        }
    }

    /**
     * Writes the locale and timezone attributes, so it must run while the container's start tag is
     * still open and before any child element. The three palettes are all or nothing: if any of
     * colors, fills or strokes is set, all three elements appear in that order, with missing ones
     * written as empty elements. For example, with only fills set, the output is an empty color
     * palette, the fill palette, then an empty stroke palette. Constraints come last, written by
     * the constraint visitor.
     */
    public void helpAbstrPaletteContainer(AbstrPaletteContainer entity) throws Exception {
        if (entity.getLocale() != null) {
            writer.writeAttribute("locale", LocaleHelper.toXsLanguage(entity.getLocale()));
        }
        if (entity.getTimeZone() != null) {
            writer.writeAttribute("timezone", entity.getTimeZone().getID());
        }
        if (entity.getColors() != null) {
            serializeColorPalette(entity.getColors());
        } else if (entity.getFills() != null || entity.getStrokes() != null) {
            // Empty placeholder elements are started without a push, so they are closed directly
            // rather than through endAbstrSerializableEntity.
            startElement(BaseTagName.COLOR_PALETTE);
            writer.writeEndElement();
        }
        if (entity.getFills() != null) {
            serializeFillStylePalette(entity.getFills());
        } else if (entity.getColors() != null || entity.getStrokes() != null) {
            startElement(BaseTagName.FILL_STYLE_PALETTE);
            writer.writeEndElement();
        }
        if (entity.getStrokes() != null) {
            serializeStrokeStylePalette(entity.getStrokes());
        } else if (entity.getColors() != null || entity.getFills() != null) {
            startElement(BaseTagName.STROKE_STYLE_PALETTE);
            writer.writeEndElement();
        }
        if (entity.getConstraints() != null) {
            entity.getConstraints().accept(constraintWriter);
        }
    }

    /**
     * Coordinates use Double.toString, so 2 is written as 2.0 and 1e10 as 1.0E10.
     */
    public void serializePoint(Point point) throws Exception {
        startAbstrSerializableEntity(point);
        writer.writeAttribute("x", Double.toString(point.getX()));
        writer.writeAttribute("y", Double.toString(point.getY()));
        endAbstrSerializableEntity(point);
    }

    public void serializePoint(Point point, IEnumTagName tagName) throws Exception {
        startAbstrSerializableEntityWithTagName(point, tagName);
        writer.writeAttribute("x", Double.toString(point.getX()));
        writer.writeAttribute("y", Double.toString(point.getY()));

        endAbstrSerializableEntity(point);
    }

    /**
     * Writes an empty element with no attributes under the X range reference tag; the push right
     * before the end call lets endAbstrSerializableEntity close it.
     */
    public void serializeConstraintRefX(AbstrConstraintRef constraintRef) throws Exception {
        startElement(ConstraintTagName.RANGE_CONSTRAINT_REFERENCE_X);
        lastEntities.push(constraintRef);
        endAbstrSerializableEntity(constraintRef);
    }

    public void serializeConstraintRefY(AbstrConstraintRef constraintRef) throws Exception {
        startElement(ConstraintTagName.RANGE_CONSTRAINT_REFERENCE_Y);
        lastEntities.push(constraintRef);
        endAbstrSerializableEntity(constraintRef);
    }

    /**
     * Resets the current namespace so the box element uses the default one, whatever namespace the
     * caller left set.
     */
    public void serializeBox(Box box) throws Exception {
        setCurrentNamespace(DEFAULT_NAMESPACE);
        startAbstrSerializableEntity(box);
        writer.writeAttribute("x1", Double.toString(box.getX1()));
        writer.writeAttribute("y1", Double.toString(box.getY1()));
        writer.writeAttribute("x2", Double.toString(box.getX2()));
        writer.writeAttribute("y2", Double.toString(box.getY2()));
        endAbstrSerializableEntity(box);
    }

    /**
     * Attributes come first because helpAbstrPaletteContainer and the shape list then write child
     * elements. visible appears only when false, so a visible layer carries no such attribute.
     */
    public void serializeLayer(Layer layer) throws Exception {
        setCurrentNamespace(EntitiesXmlWriter.DEFAULT_NAMESPACE);

        startAbstrIdEntity(layer);

        if (!layer.isVisible()) {
            writer.writeAttribute("visible", Boolean.toString(layer.isVisible()));
        }

        if (layer.getLabel() != null) {
            writer.writeAttribute("label", layer.getLabel());
        }

        helpAbstrPaletteContainer(layer);

        // The shape visitor shares this writer's stack, so shape elements nest inside the
        // still-open layer element.
        layer.getEntities().accept(shapeWriter);

        endAbstrSerializableEntity(layer);
    }

    /**
     * Writes only an element holding the layer id, used for layer entries with no loaded instance;
     * nothing is pushed, so it is closed directly.
     */
    public void serializeExternalLayer(String id) throws Exception {
        setCurrentNamespace(EntitiesXmlWriter.DEFAULT_NAMESPACE);

        startElement(BaseTagName.EXTERNAL_LAYER);
        writer.writeAttribute("id", id);
        writer.writeEndElement();
    }

    /**
     * Writes an XML declaration with utf-8 encoding and version 1.0.
     */
    public void startDocument() throws XMLStreamException {
        writer.writeStartDocument("utf-8", "1.0");

    }

    public void endDocument() throws XMLStreamException {
        writer.writeEndDocument();
    }

    public void closeWriter() throws XMLStreamException {
        writer.close();
    }

    /**
     * Element order: width and height attributes, palette container content, external layer
     * references in the map's iteration order, loaded layers sorted by id, then a page list if
     * pages are set.
     */
    public void serializeDrawing(Drawing drawing) throws Exception {
        setCurrentNamespace(DEFAULT_NAMESPACE);
        startAbstrIdEntity(drawing);

        if (drawing.getWidth() != null) {
            writer.writeAttribute("width", drawing.getWidth().toString());
        }

        if (drawing.getHeight() != null) {
            writer.writeAttribute("height", drawing.getHeight().toString());
        }

        helpAbstrPaletteContainer(drawing);

        // layers without a loaded instance are written as external references
        List<Layer> layers = new ArrayList<Layer>();
        for (Map.Entry<String, Layer> e : drawing.getLayers().entrySet()) {
            Layer layer = e.getValue();
            if (layer != null) {
                layers.add(layer);
            } else {
                serializeExternalLayer(e.getKey());
            }
        }
        // Layers with a null id sort before the rest; the others compare as Strings, so l10 comes
        // before l2.
        Collections.sort(layers, new Comparator<Layer>() {
            @Override
            public int compare(Layer layerOne, Layer layerTwo) {
                if (layerOne.getId() == null)
                    return -1;
                if (layerTwo.getId() == null)
                    return 1;
                return layerOne.getId().compareTo(layerTwo.getId());
            }
        });
        for (Layer layer : layers) {
            serializeLayer(layer);
        }

        // A null page list writes no page-list element, while an empty one writes an empty
        // element.
        if (drawing.getPages() != null) {
            // Set again because the nested serializers above overwrite the shared namespace
            // fields.
            setCurrentNamespace(DEFAULT_NAMESPACE);
            startElement(BaseTagName.PAGE_LIST);
            for (Page page : drawing.getPages()) {
                serializePage(page);
            }
            // The page list was never pushed, so it is closed directly.
            writer.writeEndElement();
        }

        endAbstrSerializableEntity(drawing);
    }

    /**
     * Children are written in getAll order, each as a colored palette element nested inside the
     * palette.
     */
    public void serializeFillStylePalette(FillStylePalette fillStylePalette) throws Exception {
        setCurrentNamespace(DEFAULT_NAMESPACE);
        startAbstrPalette(fillStylePalette);
        for (FillStyle style : fillStylePalette.getAll()) {
            serializeFillStyle(style);
        }
        endAbstrSerializableEntity(fillStylePalette);
    }

    /**
     * Components are written with String.valueOf as separate r, g, b and a attributes.
     */
    public void serializeRGBAColor(RGBAColor rgbaColor) throws Exception {
        setCurrentNamespace(DEFAULT_NAMESPACE);
        startAbstrPaletteElement(rgbaColor);
        writer.writeAttribute("r", String.valueOf(rgbaColor.getRed()));
        writer.writeAttribute("g", String.valueOf(rgbaColor.getGreen()));
        writer.writeAttribute("b", String.valueOf(rgbaColor.getBlue()));
        writer.writeAttribute("a", String.valueOf(rgbaColor.getAlpha()));
        endAbstrSerializableEntity(rgbaColor);
    }

    public void serializeFillStyle(FillStyle fillStyle) throws Exception {
        setCurrentNamespace(DEFAULT_NAMESPACE);
        startAbstrColoredPaletteElement(fillStyle);
        // The algorithm is written in its toString form, as are the stroke cap, dash and join
        // styles below.
        writer.writeAttribute("algorithm", fillStyle.getFillAlgorithm().toString());
        endAbstrSerializableEntity(fillStyle);
    }

    public void serializeStrokeStyle(StrokeStyle strokeStyle) throws Exception {
        setCurrentNamespace(DEFAULT_NAMESPACE);
        startAbstrColoredPaletteElement(strokeStyle);
        writer.writeAttribute("thickness", String.valueOf(strokeStyle.getThickness()));
        writer.writeAttribute("miter-limit", String.valueOf(strokeStyle.getMiterLimit()));
        writer.writeAttribute("dash-length", String.valueOf(strokeStyle.getDashLength()));
        writer.writeAttribute("cap-style", strokeStyle.getCapStyle().toString());
        writer.writeAttribute("dash-style", strokeStyle.getDashStyle().toString());
        writer.writeAttribute("join-style", strokeStyle.getJoinStyle().toString());
        endAbstrSerializableEntity(strokeStyle);
    }

    public void serializeStrokeStylePalette(StrokeStylePalette strokeStylePalette) throws Exception {
        setCurrentNamespace(DEFAULT_NAMESPACE);
        startAbstrPalette(strokeStylePalette);
        for (StrokeStyle style : strokeStylePalette.getAll()) {
            serializeStrokeStyle(style);
        }
        endAbstrSerializableEntity(strokeStylePalette);
    }

    /**
     * No namespace is set here, so the matrix element uses whatever the caller left current;
     * ShapeXmlWriter's group visit sets the default before calling.
     */
    public void serializeTransformationMatrix(TransformationMatrix transformationMatrix) throws Exception {
        startAbstrNotRequiredIdEntity(transformationMatrix);
        writer.writeAttribute("mxx", String.valueOf(transformationMatrix.getMxx()));
        writer.writeAttribute("myx", String.valueOf(transformationMatrix.getMyx()));
        writer.writeAttribute("mxy", String.valueOf(transformationMatrix.getMxy()));
        writer.writeAttribute("myy", String.valueOf(transformationMatrix.getMyy()));
        writer.writeAttribute("dx", String.valueOf(transformationMatrix.getDx()));
        writer.writeAttribute("dy", String.valueOf(transformationMatrix.getDy()));
        endAbstrSerializableEntity(transformationMatrix);
    }

    public void serializeColorPalette(ColorPalette colorPalette) throws Exception {
        setCurrentNamespace(DEFAULT_NAMESPACE);
        startAbstrPalette(colorPalette);
        for (RGBAColor color : colorPalette.getAll()) {
            serializeRGBAColor(color);
        }
        endAbstrSerializableEntity(colorPalette);
    }

    /**
     * default-layer is written only when set. Each layer id becomes an empty layer-reference
     * element, closed directly because it is never pushed.
     */
    public void serializePage(Page page) throws Exception {
        setCurrentNamespace(DEFAULT_NAMESPACE);
        startAbstrIdEntity(page);
        if (page.getLabel() != null) {
            writer.writeAttribute("label", page.getLabel());
        }
        if (page.getDefaultLayerId() != null) {
            writer.writeAttribute("default-layer", page.getDefaultLayerId());
        }
        for (String layerId : page.getLayerIds()) {
            startElement(BaseTagName.LAYER_REFERENCE);
            writer.writeAttribute("id", layerId);
            writer.writeEndElement();
        }
        endAbstrSerializableEntity(page);
    }

    /**
     * Only copies the prefix and URI; the next plain startElement reads them.
     */
    public void setCurrentNamespace(IEntityNamespaceDescription nsd) {
        curNsPrefix = nsd.getDefaultPrefix();
        curNsUri = nsd.getNsURI();
    }

    public ShapeXmlWriter getShapeWriter() {
        return shapeWriter;
    }

    /**
     * Exposes the raw writer so the helper visitors can add attributes and text to the element
     * that is currently open.
     */
    public XMLStreamWriter getWriter() {
        return writer;
    }
}
