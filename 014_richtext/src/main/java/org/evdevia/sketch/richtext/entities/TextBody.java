/*
 * Root entity whose children may be any text entity. Before handing itself to a visitor it counts
 * the SimpleText leaves in its whole tree and binds that count to the current thread, so visitor
 * code can read it during the visit; the binding is removed afterwards.
 */
package org.evdevia.sketch.richtext.entities;

import java.util.List;

import org.evdevia.sketch.richtext.base.AbstrTextEntity;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.visitors.EntityVisitor;
import org.evdevia.sketch.richtext.voc.TagName;
import org.evdevia.util.aop.ThreadLocalManager;

/**
 * The root entity containing all other text entities.
 */
public class TextBody extends AbstrTextEntity<ITextEntity> implements ITextEntity {

	private static final long serialVersionUID = 5327060317092975547L;

	/**
	 * Visitor code must use this same key to look up the bound count.
	 */
	private static final String SIMPLE_TEXT_COUNT_THREAD_LOCAL_KEY = "org.evdevia.sketch.richtext.entities::SimpleTextCount";
	
	public TextBody() {
		// nothing to do
	}
	
	protected TextBody(TextBody tb) throws CloneNotSupportedException {
		super(tb);
	}

	@Override
	public void accept(EntityVisitor visitor) throws Exception{
		Integer numberOfSimpleTexts = getNumberOfSimpleTexts(this);
		ThreadLocalManager.bindResource(SIMPLE_TEXT_COUNT_THREAD_LOCAL_KEY, numberOfSimpleTexts);
		
		try {
			visitor.visit(this);
		} finally {
			// Runs in finally so the count does not stay bound on the thread when the visitor
			// throws.
			ThreadLocalManager.unbindResource(SIMPLE_TEXT_COUNT_THREAD_LOCAL_KEY);
		}
	}

	@Override
	public TagName getTagName() {
		return TagName.BODY;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new TextBody(this);
	}

	/**
	 * Walks the tree depth-first: containers sum the counts of their children, a SimpleText
	 * reached outside that branch counts 1, anything else 0; a body with no content gives 0.
	 */
	private Integer getNumberOfSimpleTexts(ITextEntity textEntity){
		if(textEntity instanceof AbstrTextEntity){
			@SuppressWarnings("unchecked")
			AbstrTextEntity<ITextEntity> asAbstrTextEntity = (AbstrTextEntity<ITextEntity>)textEntity;
			
			List<ITextEntity> subEntities = (List<ITextEntity>)asAbstrTextEntity.getContent();
			
			int count = 0;
			
			for(ITextEntity subEntity : subEntities){
				count += getNumberOfSimpleTexts(subEntity);
			}
			
			return count;
		}
		else if (textEntity instanceof SimpleText){
			return 1;
		}
		else { // any other entity contains no simple text
			return 0;
		}
	}
}
