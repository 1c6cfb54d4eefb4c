/*
 * Part of the stand-in service host: the registrations that the deployment makes besides the
 * components, as the components expect them from outside.
 */
package org.evdevia.svc.host;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;

import javax.servlet.Servlet;

import org.evdevia.sketch.entities.service.IExternalUrlEditor;
import org.evdevia.sketch.entities.service.impl.ExternalUrlEditorImpl;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.scientific.servlet.IDataSetServlet;
import org.evdevia.svc.api.ServiceRegistry;

final class Deployment {
	/**
	 * The role under which the sketch editor's image shape editor asks for URL editors.
	 */
	static final String IMAGE_URL_ROLE = "org.evdevia.sketch::ImageUrl";

	private Deployment() {
	}

	private static ExternalUrlEditorImpl urlEditor(String urlPrefix, String editorUrl, String label) {
		final ExternalUrlEditorImpl ret = new ExternalUrlEditorImpl();
		ret.setUrlPrefix(urlPrefix);
		ret.setEditorUrl(editorUrl);
		ret.addLabel(Locale.US, label);
		return ret;
	}

	static void register(ServiceRegistry registry, ServiceHost.Settings settings) {
		// The image URL editor page (003) edits any image URL.
		registry.register("image-url-editor", IExternalUrlEditor.class, urlEditor("", "/imageurleditor/ImageUrlEditor.html", "Image URL"),
				Map.of(IExternalUrlEditor.ROLE_KEY, IMAGE_URL_ROLE));

		// The stand-in data URL editor page edits the URLs of data sets and of table cells, for
		// the rich text role as one rich text, or as data under the data services' prefix.
		final String page = "/dataurleditor/DataUrlEditor.html";
		registry.register("data-url-editor", IExternalUrlEditor.class, urlEditor("", page, "Data URL"),
				Map.of(IExternalUrlEditor.ROLE_KEY, "org.evdevia.sketch.scientific::DataSetUrl"));
		registry.register("text-url-editor", IExternalUrlEditor.class, urlEditor("", page + "?resultType=" + ITextEntity.class.getName(), "Text URL"),
				Map.of(IExternalUrlEditor.ROLE_KEY, "org.evdevia.sketch.richtext::RichTextUrl"));
		registry.register("timed-text-url-editor", IExternalUrlEditor.class, urlEditor("/multi/ds", page, "Data URL"),
				Map.of(IExternalUrlEditor.ROLE_KEY, "org.evdevia.sketch.richtext::RichTextUrl"));

		// The data sources behind /multi/ds: time series files, each folder under its path key.
		for (Map.Entry<String, String> e : settings.dataSources.entrySet())
			registry.register(e.getKey(), IDataSetServlet.class, new CsvTimeSeriesDataSource(Path.of(e.getValue())), Map.of());

		// The vector image and tile services that image shapes load from.
		if (settings.vectorImages != null)
			registry.register("/vectors/*", Servlet.class, new VectorImageServlet(Path.of(settings.vectorImages)), Map.of());
		if (settings.tiledImages != null)
			registry.register("/tiles/*", Servlet.class, new TiledImageServlet(Path.of(settings.tiledImages)), Map.of());
	}
}
