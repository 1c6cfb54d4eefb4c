package org.evdevia.sketch.richtext.base;

/**
 * Interface for all text entities that are placed inline within the text.
 */
public interface IInlineTextEntity extends ITextEntity{

}
