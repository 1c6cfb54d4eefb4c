/*
 * Parses a group element into a Group whose clip box, transformation matrix and shapes come from
 * child elements. startChildElement creates and starts a fresh handler for each such child and
 * keeps it in a field. closeTag copies each result onto the group and clears the field. If a child
 * tag appears twice, only the last handler is kept and its result wins.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import org.evdevia.sketch.entities.containers.Group;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.voc.ShapeTagName;
import org.evdevia.sketch.entities.xml.handlers.AbstrShapeTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GroupTagHandler extends AbstrShapeTagHandler<Group> {

    private final static Logger log = LoggerFactory.getLogger(GroupTagHandler.class);

    /**
     * Set by a box child and read on close. It stays null when the group has no box.
     */
    private BoxTagHandler boxTagHandler;

    private ShapeListTagHandler shapeListTagHandler;
    /**
     * The matrix handler is set by a transformation-matrix child and the shape-list handler by a
     * shape-list child, and both are cleared after close.
     */
    private TransformationMatrixTagHandler transformationMatrixTagHandler;

    public GroupTagHandler() {
    }

    @Override
    protected void initEntity() {
        if (entity == null)
            entity = new Group();
    }

    @Override
    public void closeTag(String uri, String localName, String name) throws SAXException {
        if (log.isDebugEnabled())
            log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "])");

        // A box child sets the clip box. Without one, the clip box is set to null, so the group
        // never keeps an earlier clip box.
        if (boxTagHandler != null) {
            entity.setClipBox(boxTagHandler.getParsedEntity());
            boxTagHandler = null;
        } else
            entity.setClipBox(null);

        // Unlike the box, a missing matrix or shape list leaves the group's current value
        // unchanged.
        if (transformationMatrixTagHandler != null) {
            entity.setTransformationMatrix(transformationMatrixTagHandler.getParsedEntity());
            transformationMatrixTagHandler = null;
        }
        if (shapeListTagHandler != null) {
            entity.setShapes(shapeListTagHandler.getParsedEntity());
            shapeListTagHandler = null;
        }
    }

    public void processCharacters(char[] ch, int start, int length) throws SAXException {
        if (log.isDebugEnabled())
            log.debug("called processCharacters(ch=[" + new String(ch) + "], start=[" + start + "], lenght=[" + length
                    + "])");
    }

    @Override
    public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts)
            throws SAXException {
        if (log.isDebugEnabled())
            log.debug("called startChildElement(uri=[" + uri + "], localName=[" + localName + "], name=[" + name
                    + "], atts=[" + atts + "])");
        
        if (localName.equals(BaseTagName.BOX.getLocalName())) {
            boxTagHandler = new BoxTagHandler();
            boxTagHandler.startEntity(uri, atts);
            return boxTagHandler;
        }
        // The transformation matrix tag is looked up in ShapeTagName, while the box and shape-list
        // tags come from BaseTagName.
        if (localName.equals(ShapeTagName.TRANSFORMATION_MATRIX.getLocalName())) {
            transformationMatrixTagHandler = new TransformationMatrixTagHandler();
            transformationMatrixTagHandler.startEntity(uri, atts);
            return transformationMatrixTagHandler;
        }
        if (localName.equals(BaseTagName.SHAPE_LIST.getLocalName())) {
            shapeListTagHandler = new ShapeListTagHandler();
            // The shape-list handler receives this handler's possible tags before it is started.
            shapeListTagHandler.setPossibleTags(getPossibleTags());
            shapeListTagHandler.startEntity(uri, atts);
            return shapeListTagHandler;
        }
        // Any other child gets null and is not parsed under a group.
        return null;
    }
}
