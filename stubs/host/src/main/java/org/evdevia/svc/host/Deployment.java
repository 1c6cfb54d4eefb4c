/*
 * Part of the stand-in service host: the registrations that the deployment makes besides the
 * components, as the components expect them from outside.
 */
package org.evdevia.svc.host;

import java.util.Locale;
import java.util.Map;

import org.evdevia.sketch.entities.service.IExternalUrlEditor;
import org.evdevia.sketch.entities.service.impl.ExternalUrlEditorImpl;
import org.evdevia.svc.api.ServiceRegistry;

final class Deployment {
	/**
	 * The role under which the sketch editor's image shape editor asks for URL editors.
	 */
	static final String IMAGE_URL_ROLE = "org.evdevia.sketch::ImageUrl";

	private Deployment() {
	}

	static void register(ServiceRegistry registry) {
		// The image URL editor page (003) edits any image URL.
		final ExternalUrlEditorImpl imageUrlEditor = new ExternalUrlEditorImpl();
		imageUrlEditor.setUrlPrefix("");
		imageUrlEditor.setEditorUrl("/imageurleditor/ImageUrlEditor.html");
		imageUrlEditor.addLabel(Locale.US, "Image URL");
		registry.register("image-url-editor", IExternalUrlEditor.class, imageUrlEditor, Map.of(IExternalUrlEditor.ROLE_KEY, IMAGE_URL_ROLE));
	}
}
