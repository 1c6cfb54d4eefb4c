package org.evdevia.sketch.gwt.richtext.editor.images;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

/**
 * Button images of the TextEntityToolbar; each is the PNG named like its method in this package.
 */
public interface RichTextImageBundle extends ClientBundle {
	ImageResource bold();

	ImageResource italic();

	ImageResource underline();

	ImageResource strikeThrough();

	ImageResource removeFormat();
}
