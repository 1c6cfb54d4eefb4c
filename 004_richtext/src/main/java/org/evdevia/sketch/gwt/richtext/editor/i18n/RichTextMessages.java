/*
 * Declares the user-visible strings for rich-text editing commands and for color, font and size
 * choices as a GWT Messages interface. GWT generates the implementation at compile time; it
 * returns a locale's translation where one exists and the @DefaultMessage text otherwise. No
 * method takes arguments, so no text has placeholders.
 */
package org.evdevia.sketch.gwt.richtext.editor.i18n;

import com.google.gwt.i18n.client.Messages;

public interface RichTextMessages extends Messages {

	@DefaultMessage("Toggle Bold")
	String				bold();

	@DefaultMessage("Create Link")
	String				createLink();

	@DefaultMessage("Insert Horizontal Rule")
	String				hr();

	/**
	 * indent() defaults to "Indent Right" and outdent() defaults to "Indent Left".
	 */
	@DefaultMessage("Indent Right")
	String				indent();

	@DefaultMessage("Insert Image")
	String				insertImage();

	@DefaultMessage("Toggle Italic")
	String				italic();

	@DefaultMessage("Center")
	String				justifyCenter();

	@DefaultMessage("Left Justify")
	String				justifyLeft();

	@DefaultMessage("Right Justify")
	String				justifyRight();

	@DefaultMessage("Insert Ordered List")
	String				ol();

	@DefaultMessage("Indent Left")
	String				outdent();

	@DefaultMessage("Remove Formatting")
	String				removeFormat();

	@DefaultMessage("Remove Link")
	String				removeLink();

	@DefaultMessage("Toggle Strikethrough")
	String				strikeThrough();

	@DefaultMessage("Toggle Subscript")
	String				subscript();

	@DefaultMessage("Toggle Superscript")
	String				superscript();

	@DefaultMessage("Insert Unordered List")
	String				ul();

	@DefaultMessage("Toggle Underline")
	String				underline();

	/**
	 * Each heading comes before its choices: Color before the six color names, Font before Normal,
	 * and Size before the size names.
	 */
	@DefaultMessage("Color")
	String				color();

	@DefaultMessage("Black")
	String				black();

	@DefaultMessage("White")
	String				white();

	@DefaultMessage("Red")
	String				red();

	@DefaultMessage("Green")
	String				green();

	@DefaultMessage("Yellow")
	String				yellow();

	@DefaultMessage("Blue")
	String				blue();

	@DefaultMessage("Font")
	String				font();

	@DefaultMessage("Normal")
	String				normal();

	@DefaultMessage("Size")
	String				size();

	/**
	 * The seven sizes run from smallest to largest and mirror the CSS absolute-size keywords
	 * xx-small through xx-large.
	 */
	@DefaultMessage("XX-Small")
	String				xxsmall();

	@DefaultMessage("X-Small")
	String				xsmall();

	@DefaultMessage("Small")
	String				small();

	@DefaultMessage("Medium")
	String				medium();

	@DefaultMessage("Large")
	String				large();

	@DefaultMessage("X-Large")
	String				xlarge();

	@DefaultMessage("XX-Large")
	String				xxlarge();
}
