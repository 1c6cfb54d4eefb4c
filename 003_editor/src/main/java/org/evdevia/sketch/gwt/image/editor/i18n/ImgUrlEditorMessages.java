/*
 * Declares the texts the image URL editor shows. GWT.create supplies the implementation held in
 * INSTANCE, each {0} is replaced by the url argument, and DefaultMessage is used when no
 * translation applies.
 */
package org.evdevia.sketch.gwt.image.editor.i18n;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface ImgUrlEditorMessages extends Messages {
	public static final ImgUrlEditorMessages INSTANCE = GWT.create(ImgUrlEditorMessages.class);

	@DefaultMessage("Dimensions")
	String dimensions();

	@DefaultMessage("Loading image from URL [{0}]...")
	String loadingImg(String url);

	@DefaultMessage("Failed to load image from URL [{0}].")
	String failedToLoad(String url);

	@DefaultMessage("Invalid URL [{0}].")
	String invalidUrl(String url);

	@DefaultMessage("Enter an URL starting with http:// or https:// and ending with .png,.gif,.jpg,.jpeg,.tif or .tiff.")
	String enterUrl();

}
