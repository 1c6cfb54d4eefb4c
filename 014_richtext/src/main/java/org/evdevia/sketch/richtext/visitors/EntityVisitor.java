/*
 * Declares one visit overload per rich-text entity kind, so a traversal picks its handling for
 * each node by the entity's type. Every overload may throw any exception; both the counting
 * visitor and the XML writer let such exceptions propagate out of the traversal unchanged.
 */
package org.evdevia.sketch.richtext.visitors;

import org.evdevia.sketch.richtext.entities.BoldText;
import org.evdevia.sketch.richtext.entities.ItalicText;
import org.evdevia.sketch.richtext.entities.Paragraph;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.richtext.entities.SpannedText;
import org.evdevia.sketch.richtext.entities.SubScriptText;
import org.evdevia.sketch.richtext.entities.SuperScriptText;
import org.evdevia.sketch.richtext.entities.TextBody;

public interface EntityVisitor {

    void visit(TextBody textBody) throws Exception;

    void visit(Paragraph paragraph) throws Exception;

    /**
     * The shown visitors treat this kind as a leaf, reading its text rather than any child
     * content.
     */
    void visit(SimpleText simpleText) throws Exception;

    void visit(BoldText boldText) throws Exception;

    void visit(ItalicText italicText) throws Exception;

    void visit(SpannedText spannedText) throws Exception;

    void visit(SubScriptText subScriptText) throws Exception;

    void visit(SuperScriptText superScriptText) throws Exception;

}
