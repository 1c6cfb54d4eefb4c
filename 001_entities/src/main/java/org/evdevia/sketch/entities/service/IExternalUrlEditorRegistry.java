/*
 * Finds the editor for a URL within a role, or lists that role's editors keyed by URL prefix.
 */
package org.evdevia.sketch.entities.service;

import java.util.Map;

public interface IExternalUrlEditorRegistry {

	IExternalUrlEditor getEditor(String role, String url);

	String getEditorUrl(String role, String url);

	Map<String, IExternalUrlEditor> getEditorsByUrlPrefix(String role);

}
