/*
 * Maps each rich-text element name to the entity class that represents it, and groups names into
 * block and inline sets. toString returns the bare element name, which the XML writer uses as the
 * local name of each element it emits, and getEntityClassForName performs the reverse lookup from
 * a parsed name.
 */
package org.evdevia.sketch.richtext.voc;

import org.evdevia.sketch.richtext.base.AbstrTextEntity;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.entities.BoldText;
import org.evdevia.sketch.richtext.entities.ItalicText;
import org.evdevia.sketch.richtext.entities.Paragraph;
import org.evdevia.sketch.richtext.entities.SpannedText;
import org.evdevia.sketch.richtext.entities.SubScriptText;
import org.evdevia.sketch.richtext.entities.SuperScriptText;
import org.evdevia.sketch.richtext.entities.TextBody;

public enum TagName {
    BODY("body", TextBody.class),
    PARAGRAPH("p", Paragraph.class),
    SPAN("span", SpannedText.class),
    BOLD("b", BoldText.class),
    ITALIC("i", ItalicText.class),
    SUBSCRIPT("sub", SubScriptText.class),
    SUPERSCRIPT("sup", SuperScriptText.class),
    ;

    private String tag;
    /**
     * Entity class for this element; SimpleText has no constant here because text is not an
     * element.
     */
    private Class<? extends AbstrTextEntity<? extends ITextEntity>> entityClazz;

    TagName(String tagName, Class<? extends AbstrTextEntity<? extends ITextEntity>> xmlTagHandlerClazz) {
        tag = tagName;
        entityClazz = xmlTagHandlerClazz;
    }

    @Override
    public String toString() {
        return tag;
    }

    public Class<? extends AbstrTextEntity<? extends ITextEntity>> getEnityClass() {
        return entityClazz;
    }

    /**
     * A linear scan over all constants with a case-sensitive equals. "p" yields Paragraph, while
     * "P", an unknown name or null yields null, so callers must check for null.
     */
    public static Class<? extends AbstrTextEntity<? extends ITextEntity>> getEntityClassForName(String tagName) {
        for (TagName t : TagName.values())
            if (t.tag.equals(tagName))
                return t.entityClazz;
        return null;
    }

    /**
     * Each call returns a new array, so a caller may modify it without affecting later calls.
     */
    public static String[] getBlockTags() {
        return new String[] { BODY.toString(), PARAGRAPH.toString(), };
    }

    /**
     * Lists span, i and b only; sub and sup appear in neither this list nor the block list.
     */
    public static String[] getInlineTags() {
        return new String[] { SPAN.toString(), ITALIC.toString(), BOLD.toString(), };
    }
}
