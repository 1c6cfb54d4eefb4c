/*
 * Counts how many plain-text pieces in a rich-text tree contain a wildcard of the form "${...}".
 * Container entities pass each child to its accept with this visitor, and only SimpleText nodes
 * are inspected. The running total lives in nwildcards, which is never reset, so reusing one
 * instance across several trees adds their counts together. Read the result with getNwildcards
 * after the traversal.
 */
package org.evdevia.sketch.richtext.visitors;

import java.util.List;

import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.entities.BoldText;
import org.evdevia.sketch.richtext.entities.ItalicText;
import org.evdevia.sketch.richtext.entities.Paragraph;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.richtext.entities.SpannedText;
import org.evdevia.sketch.richtext.entities.SubScriptText;
import org.evdevia.sketch.richtext.entities.SuperScriptText;
import org.evdevia.sketch.richtext.entities.TextBody;

public class CheckWildcardVisitor implements EntityVisitor {
    /**
     * Number of SimpleText nodes holding at least one wildcard. It is not the number of wildcards:
     * "${a} ${b}" in one node adds only 1.
     */
    private int nwildcards;

    public int getNwildcards() {
        return nwildcards;
    }

    /**
     * A null content list is treated as empty, so childless containers need no special case.
     */
    protected void visitContent(List<? extends ITextEntity> content) throws Exception {
        if (content == null)
            return;
        for (ITextEntity e : content)
            e.accept(this);
    }

    @Override
    public void visit(TextBody textBody) throws Exception {
        visitContent(textBody.getContent());
    }

    @Override
    public void visit(Paragraph paragraph) throws Exception {
        visitContent(paragraph.getContent());
    }

    @Override
    public void visit(SimpleText simpleText) throws Exception {
        String txt = simpleText.getText();
        if (txt == null)
            return;
        // A node counts when a '}' appears somewhere after its first "${". For example, "}${x"
        // finds "${" at 1, then searches for '}' from index 3, finds none and adds nothing; "a
        // ${x}" finds '}' at 5 and adds 1.
        int i1 = txt.indexOf("${");
        if (i1 >= 0 && txt.indexOf('}', i1 + 2) > i1)
            ++nwildcards;
    }

    @Override
    public void visit(BoldText boldText) throws Exception {
        visitContent(boldText.getContent());
    }

    @Override
    public void visit(ItalicText italicText) throws Exception {
        visitContent(italicText.getContent());
    }

    @Override
    public void visit(SpannedText spannedText) throws Exception {
        visitContent(spannedText.getContent());
    }

    @Override
    public void visit(SubScriptText subScriptText) throws Exception {
        visitContent(subScriptText.getContent());
    }

    @Override
    public void visit(SuperScriptText superScriptText) throws Exception {
        visitContent(superScriptText.getContent());
    }
}
