/*
 * Gives the scientific PDF shapes' messages for a locale, each call asking MessagesFactory for a
 * new set keyed on this class.
 */
package org.evdevia.sketch.pdf.scientific.i18n;

import java.util.Locale;

import org.evdevia.util.aop.i18n.Messages;
import org.evdevia.util.aop.i18n.MessagesFactory;

public abstract class PdfScientificShapesI18n {
	public static Messages getMessages(Locale locale) {
		return MessagesFactory.newMessages(locale, PdfScientificShapesI18n.class);
	}
}
