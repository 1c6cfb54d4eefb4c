/*
 * Stand-in for the maker's utility library (org.evdevia.util.aop.i18n): localized messages by key.
 */
package org.evdevia.util.aop.i18n;

public interface Messages {
	String getString(String key);
}
