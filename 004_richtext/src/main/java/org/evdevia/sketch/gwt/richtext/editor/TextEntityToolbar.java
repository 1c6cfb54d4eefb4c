package org.evdevia.sketch.gwt.richtext.editor;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.RichTextArea;
import com.google.gwt.user.client.ui.ToggleButton;

import org.evdevia.gwt.extras.layout.ResizeHorizontalPanel;
import org.evdevia.gwt.extras.layout.ResizeableComposite;
import org.evdevia.sketch.gwt.richtext.editor.i18n.RichTextMessages;
import org.evdevia.sketch.gwt.richtext.editor.images.RichTextImageBundle;

/**
 * <p>
 * A toolbar for use with {@link TextEntityArea}. The formatting controls are
 * only shown if the text area provides a formatter.
 * </p>
 *
 */
public class TextEntityToolbar extends ResizeableComposite implements RequiresResize {

	/**
	 * Listens to clicks on the buttons and the text area, changes of the font
	 * size list and key releases in the text area.
	 */
	private class EventListener implements ClickHandler, ChangeHandler, KeyUpHandler {


		@Override
		public void onChange(ChangeEvent event) {
			Object sender = event.getSource();
			if (sender == fontSizes) {
				// Item 0 is the caption, so item i maps to fontSizesConstants[i - 1]. Resetting to
				// the caption lets the same size be chosen again and still fire a change.
				formatter.setFontSize(fontSizesConstants[fontSizes.getSelectedIndex() - 1]);
				fontSizes.setSelectedIndex(0);
			}
		}

		@Override
		public void onClick(ClickEvent event) {
			Object sender = event.getSource();
			// These buttons only exist when a formatter exists, so formatter is non-null whenever
			// one of them is the sender.
			if (sender == bold) {
				formatter.toggleBold();
			} else if (sender == italic) {
				formatter.toggleItalic();
			} else if (sender == underline) {
				formatter.toggleUnderline();
			} else if (sender == strikethrough) {
				formatter.toggleStrikethrough();
			} else if (sender == removeFormat) {
				formatter.removeFormat();
			} else if (sender == richText) {
				// A click into the text area may move the cursor, so the
				// toolbar status is refreshed.
				updateStatus();
			}
		}


		@Override
		public void onKeyUp(KeyUpEvent event) {
			if (event.getSource() == richText) {
				// We use the RichTextArea's onKeyUp event to update the toolbar status.
				// This will catch any cases where the user moves the cursor using the
				// keyboard, or uses one of the browser's built-in keyboard shortcuts.
				updateStatus();
			}
		}
	}

	private static final RichTextImageBundle IMAGES = (RichTextImageBundle) GWT.create(RichTextImageBundle.class);
	/**
	 * Order must match the items added after the caption in createFontSizes.
	 */
	private static final RichTextArea.FontSize[] fontSizesConstants = new RichTextArea.FontSize[] { RichTextArea.FontSize.XX_SMALL, RichTextArea.FontSize.X_SMALL, RichTextArea.FontSize.SMALL,
			RichTextArea.FontSize.MEDIUM, RichTextArea.FontSize.LARGE, RichTextArea.FontSize.X_LARGE, RichTextArea.FontSize.XX_LARGE };
	private static final RichTextMessages I18N = (RichTextMessages) GWT.create(RichTextMessages.class);

	// the listener that listens for change/click/key-up events
	private EventListener listener = new EventListener();

	// The RichTextArea being controlled.
	private TextEntityArea richText;
	/**
	 * Null when the area provides no formatter. In that case no formatting controls are created
	 * and their fields stay null.
	 */
	private RichTextArea.Formatter formatter;

	// Controls for formatting the text.
	private ResizeHorizontalPanel topPanel;
	private ToggleButton bold;
	private ToggleButton italic;
	private ToggleButton underline;
	private ToggleButton strikethrough;
	private PushButton removeFormat;

	private ListBox fontSizes;

	private Label spacer;

	/**
	 * Creates a new toolbar that drives the given rich text area.
	 *
	 * @param richText
	 *            the rich text area to be controlled
	 */
	public TextEntityToolbar(TextEntityArea richText) {
		this.listener = new EventListener();
		this.richText = richText;
		this.formatter = richText.getFormatter();

		topPanel = new ResizeHorizontalPanel();
		topPanel.setWidth("100%");
		initWidget(topPanel);
		setStyleName("gwt-RichTextToolbar");

		// Every formatting control depends on the formatter. Without it the toolbar holds only the
		// spacer.
		if (formatter != null) {
			topPanel.add(bold = createToggleButton(IMAGES.bold(), I18N.bold()));
			topPanel.add(italic = createToggleButton(IMAGES.italic(), I18N.italic()));
			topPanel.add(underline = createToggleButton(IMAGES.underline(), I18N.underline()));
		}

		if (formatter != null) {
			topPanel.add(strikethrough = createToggleButton(IMAGES.strikeThrough(), I18N.strikeThrough()));
			topPanel.add(removeFormat = createPushButton(IMAGES.removeFormat(), I18N.removeFormat()));
		}

		if (formatter != null) {
			topPanel.add(fontSizes = createFontSizes());
			// The area's key and click handlers drive updateStatus, which touches the buttons.
			// They are only registered here, where the buttons are guaranteed to exist.
			richText.addKeyUpHandler(listener);
			richText.addClickHandler(listener);
		}

		spacer = new Label();
		spacer.setWidth("100%");
		topPanel.add(spacer, 1);
	}

	private ListBox createFontSizes() {
		ListBox lb = new ListBox();
		lb.addChangeHandler(listener);
		lb.setVisibleItemCount(1);

		// The first item is a caption, not a size; onChange relies on this offset.
		lb.addItem(I18N.size());
		lb.addItem(I18N.xxsmall());
		lb.addItem(I18N.xsmall());
		lb.addItem(I18N.small());
		lb.addItem(I18N.medium());
		lb.addItem(I18N.large());
		lb.addItem(I18N.xlarge());
		lb.addItem(I18N.xxlarge());

		return lb;
	}

	private PushButton createPushButton(ImageResource imageResource, String tip) {
		PushButton pb = new PushButton(new Image(imageResource));
		pb.addClickHandler(listener);
		pb.setTitle(tip);
		return pb;
	}

	private ToggleButton createToggleButton(ImageResource imageResource, String tip) {
		ToggleButton tb = new ToggleButton(new Image(imageResource));
		tb.addClickHandler(listener);
		tb.setTitle(tip);
		return tb;
	}


	/**
	 * Updates the status of all the stateful buttons.
	 */
	private void updateStatus() {
		// Guards the button fields, which are null without a formatter. The font size list is not
		// synced; it always shows its caption.
		if (formatter != null) {
			bold.setDown(formatter.isBold());
			italic.setDown(formatter.isItalic());
			underline.setDown(formatter.isUnderlined());
		}

		if (formatter != null) {
			strikethrough.setDown(formatter.isStrikethrough());
		}
	}
}
