/*
 * Answers HTTP GET with JSON about the URL editors of one role, taken from the injected registry.
 * With a url parameter it returns the one matching editor; otherwise it returns an array of all
 * editors in the role. Labels use the locale parameter if given, else the request's locale.
 * setRegistry must be called before requests arrive.
 */
package org.evdevia.sketch.entities.service.impl;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.evdevia.sketch.entities.helpers.LocaleHelper;
import org.evdevia.sketch.entities.service.IExternalUrlEditor;
import org.evdevia.sketch.entities.service.IExternalUrlEditorRegistry;
import org.evdevia.util.http.ResponseHelper;

public class ExternalUrlEditorRegistryServlet extends HttpServlet {

	private static final long serialVersionUID = 6049153917423764777L;
	
	private IExternalUrlEditorRegistry registry;
	
	/**
	 * Gson turns the field names into the JSON keys urlPrefix, editorUrl and label.
	 */
	private static class InfoRec {
		public final String urlPrefix;
		public final String editorUrl;
		public final String label;
		public InfoRec(String urlPrefix, String editorUrl, String label) {
			this.urlPrefix = urlPrefix;
			this.editorUrl = editorUrl;
			this.label = label;
		}
	}
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String role = req.getPathInfo();
		if (role == null)
			throw new ServletException("No role given to ExternalUrlEditorRegistryServlet.");
		// Drops the leading slash of the path info, so "/image" becomes the role "image".
		role = role.substring(1);
		String locale_s = req.getParameter("locale");
		Locale locale;
		if (locale_s == null)
			locale = req.getLocale();
		else
			locale = LocaleHelper.fromXsLanguage(locale_s);
		
		String url = req.getParameter("url");
		Gson gson = new Gson();
		OutputStreamWriter osw = new OutputStreamWriter(resp.getOutputStream(), "UTF-8");
		if (url == null) {
			Map<String, IExternalUrlEditor> editors = registry.getEditorsByUrlPrefix(role);
			// An unknown role gives an empty array, so the response is "[]" rather than an error.
			InfoRec[] recs = new InfoRec[editors == null ? 0 : editors.size()];
			if (editors != null) {
				int i = 0;
				for (Map.Entry<String, IExternalUrlEditor> entry : editors.entrySet()) {
					IExternalUrlEditor e = entry.getValue();
					recs[i++] = new InfoRec(entry.getKey(), e.getEditorUrl(), e.getLabel(locale));
				}
			}
			ResponseHelper.setNoCacheHeaders(resp);
			resp.setContentType("application/json");
			gson.toJson(recs, InfoRec[].class, osw);
		} else {
			IExternalUrlEditor e = registry.getEditor(role, url);
			// No matching prefix is raised as ServletException, leaving the error response to the
			// container.
			if (e == null)
				throw new ServletException("No matching editor prefix has been found for URL [" + url + "].");
			InfoRec rec = new InfoRec(e.getUrlPrefix(), e.getEditorUrl(), e.getLabel(locale));
			ResponseHelper.setNoCacheHeaders(resp);
			resp.setContentType("application/json");
			gson.toJson(rec, InfoRec.class, osw);			
		}
		// The writer buffers, so without the flush the JSON could stay unsent.
		osw.flush();
	}
	
	@Override
	public String getServletInfo() {
		return ExternalUrlEditorRegistryServlet.class.getSimpleName();
	}

	public void setRegistry(IExternalUrlEditorRegistry registry) {
		this.registry = registry;
	}

}
