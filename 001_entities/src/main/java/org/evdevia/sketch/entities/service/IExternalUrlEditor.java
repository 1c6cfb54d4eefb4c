/*
 * Describes an editor for URLs under one prefix, with localised labels; ROLE_KEY names the
 * property that groups editors into roles.
 */
package org.evdevia.sketch.entities.service;

import java.util.Locale;

public interface IExternalUrlEditor {

	public static final String ROLE_KEY = "urlEditorRole";
	
	String getUrlPrefix();

	String getEditorUrl();

	String getLabel(Locale locale);

}
