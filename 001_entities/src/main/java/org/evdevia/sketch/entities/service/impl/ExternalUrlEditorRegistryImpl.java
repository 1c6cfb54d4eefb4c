/*
 * Keeps the external URL editors that are bound as services, grouped by the role in their binding
 * properties and then by URL prefix. urlEditorBound and urlEditorUnbound change the groups, and
 * the lookup methods read them. All of these methods lock the registry. A URL is served by the
 * editor with the longest prefix that matches it. A role entry is dropped once its last editor is
 * removed.
 */
package org.evdevia.sketch.entities.service.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.evdevia.sketch.entities.service.IExternalUrlEditor;
import org.evdevia.sketch.entities.service.IExternalUrlEditorRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExternalUrlEditorRegistryImpl implements
		IExternalUrlEditorRegistry {

	private static final Logger log = LoggerFactory
			.getLogger(ExternalUrlEditorRegistryImpl.class);
	
	/**
	 * Holds the editors of one role. The TreeMap keeps prefixes in lexicographic order, and
	 * getEditor relies on that order.
	 */
	private static final class RoleEntry {
		private final SortedMap<String, IExternalUrlEditor> editorsByPrefix = new TreeMap<String, IExternalUrlEditor>();

		public RoleEntry() {
		}
		
		/**
		 * The first editor registered for a prefix keeps it. A later editor with the same prefix
		 * is logged and ignored, not swapped in.
		 */
		public void addEditor(String role, IExternalUrlEditor editor) {
			String url = editor.getEditorUrl();
			log.info("Adding IExternalUrlEditor to role [{}] with url [{}].", role, url);
			String pfx = editor.getUrlPrefix();
			if (editorsByPrefix.containsKey(pfx))
				log.warn("Another IExternalUrlEditor has been registered for url prefix [{}], skipping registration.", pfx);
			else {
				if (log.isDebugEnabled())
					log.info("Adding IExternalUrlEditor for url prefix [{}].", pfx);
				editorsByPrefix.put(pfx, editor);
			}
		}
		
		public void removeEditor(String role, IExternalUrlEditor editor) {
			String url = editor.getEditorUrl();
			log.info("Removing IExternalUrlEditor from role [{}] with url [{}].", role, url);
			String pfx = editor.getUrlPrefix();
			if (log.isDebugEnabled()) {
				log.info("Removing IExternalUrlEditor from url prefix [{}].", pfx);
			}
			// Removal is by prefix, so if a different editor owns the prefix it is put back. Only
			// the instance that was registered can free the prefix.
			IExternalUrlEditor e = editorsByPrefix.remove(pfx);
			if (e != null && e != editor) {
				log.warn("Another IExternalUrlEditor has been registered for url prefix [{}].", pfx);
				editorsByPrefix.put(pfx, e);
			}
		}
		
		public boolean isEmpty() {
			return editorsByPrefix.isEmpty();
		}
		
		public synchronized IExternalUrlEditor getEditor(String url) {
			IExternalUrlEditor bestMatch = null;
			for (Map.Entry<String, IExternalUrlEditor> entry : editorsByPrefix.entrySet()) {
				if (url.startsWith(entry.getKey()))
					bestMatch = entry.getValue();
			}
			return bestMatch;
		}

		public synchronized String getEditorUrl(String url) {
			IExternalUrlEditor e = getEditor(url);
			return e == null ? null : e.getEditorUrl();
		}

		public SortedMap<String, IExternalUrlEditor> getEditorsByPrefix() {
			return editorsByPrefix;
		}
	}
	
	/**
	 * Maps a role to its editors; these methods hold the registry lock whenever they read or
	 * change it.
	 */
	private final Map<String, RoleEntry> roles = new HashMap<String, ExternalUrlEditorRegistryImpl.RoleEntry>();
	
	public ExternalUrlEditorRegistryImpl() {
	}
	
	/**
	 * Does nothing for a null editor or a missing role property. Otherwise it creates the role's
	 * entry on first use.
	 */
	public synchronized void urlEditorBound(IExternalUrlEditor editor, Map<String, String> props) {
		if (log.isDebugEnabled())
			log.debug("urlEditorBound: f=[{}],props=[{}].", editor, props);
		if (editor == null)
			return;
		
		String role = props.get(IExternalUrlEditor.ROLE_KEY);
		if (role == null) { 
			log.warn("No [{}] property in IExternalUrlEditor when binding service.", IExternalUrlEditor.ROLE_KEY);
			return;
		}
		
		RoleEntry entry = roles.get(role);
		if (entry == null) {
			entry = new RoleEntry();
			roles.put(role, entry);
		}
		entry.addEditor(role, editor);
	}
	
	public synchronized void urlEditorUnbound(IExternalUrlEditor editor, Map<String, String> props) {
		if (log.isDebugEnabled())
			log.debug("urlEditorUnbound: f=[{}],props=[{}].", editor, props);
		if (editor == null)
			return;
		
		String role = props.get(IExternalUrlEditor.ROLE_KEY);
		if (role == null) { 
			log.warn("No [{}] property in IExternalUrlEditor when unbinding service.", IExternalUrlEditor.ROLE_KEY);
			return;
		}
		RoleEntry entry = roles.get(role);
		if (entry == null) {
			log.warn("No IExternalUrlEditor for role [{}] registered when unbinding service.", role);
			return;
		}
		
		// Drops the role once it is empty, so lookups for it return null again.
		entry.removeEditor(role, editor);
		if (entry.isEmpty())
			roles.remove(role);
	}

	@Override
	public synchronized IExternalUrlEditor getEditor(String role, String url) {
		RoleEntry entry = roles.get(role);
		if (entry == null)
			return null;
		return entry.getEditor(url);
	}
	
	@Override
	public synchronized String getEditorUrl(String role, String url) {
		RoleEntry entry = roles.get(role);
		if (entry == null)
			return null;
		return entry.getEditorUrl(url);
	}

	@Override
	public synchronized Map<String, IExternalUrlEditor> getEditorsByUrlPrefix(String role) {
		RoleEntry entry = roles.get(role);
		if (entry == null)
			return null;
		return new TreeMap<String, IExternalUrlEditor>(entry.getEditorsByPrefix());
	}


}
