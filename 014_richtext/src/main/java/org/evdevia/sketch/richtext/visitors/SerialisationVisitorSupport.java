/*
 * Base for serialising visitors in which every visit overload throws
 * UnsupportedOperationException. A subclass overrides only the entity kinds its format can write,
 * and any other kind reached during a traversal aborts it with an exception naming that kind.
 * Because UnsupportedOperationException is unchecked, it passes through the throws Exception
 * clauses without being declared.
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

/**
 * Declared abstract, so only subclasses can be instantiated. The XML writer overrides all eight
 * overloads, so none of these defaults fire for it.
 */
public abstract class SerialisationVisitorSupport implements EntityVisitor {

    @Override
    public void visit(TextBody textBody) throws Exception { throw new UnsupportedOperationException("visit(TextBody) not supported."); }

    @Override
    public void visit(Paragraph paragraph) throws Exception { throw new UnsupportedOperationException("visit(Paragraph) not supported."); }

    /**
     * SimpleText is rejected too, so a subclass that writes containers must also override this
     * overload, or any text inside them aborts the traversal.
     */
    @Override
    public void visit(SimpleText simpleText) throws Exception { throw new UnsupportedOperationException("visit(SimpleText) not supported."); }

    @Override
    public void visit(BoldText boldText) throws Exception { throw new UnsupportedOperationException("visit(BoldText) not supported."); }

    @Override
    public void visit(ItalicText italicText) throws Exception { throw new UnsupportedOperationException("visit(ItalicText) not supported."); }

    @Override
    public void visit(SpannedText spannedText) throws Exception { throw new UnsupportedOperationException("visit(SpannedText) not supported."); }

    @Override
    public void visit(SubScriptText subScriptText) throws Exception { throw new UnsupportedOperationException("visit(SubScriptText) not supported."); }

    @Override
    public void visit(SuperScriptText superScriptText) throws Exception { throw new UnsupportedOperationException("visit(SuperScriptText) not supported."); }

}
