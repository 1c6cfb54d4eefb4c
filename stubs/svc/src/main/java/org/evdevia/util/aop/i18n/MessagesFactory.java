/*
 * Stand-in for the maker's utility library (org.evdevia.util.aop.i18n): messages from the resource
 * bundle named after the anchor class, e.g. org/example/Anchor_de.properties.
 */
package org.evdevia.util.aop.i18n;

import java.util.Locale;
import java.util.ResourceBundle;

public final class MessagesFactory {
	private MessagesFactory() {
	}

	public static Messages newMessages(Locale locale, Class<?> anchor) {
		final ResourceBundle bundle = ResourceBundle.getBundle(anchor.getName(), locale, anchor.getClassLoader());
		return bundle::getString;
	}
}
