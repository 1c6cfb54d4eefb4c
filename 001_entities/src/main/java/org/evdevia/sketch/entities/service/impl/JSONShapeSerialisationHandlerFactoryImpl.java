/*
 * Keeps the GsonExtension objects registered through the bind and unbind callbacks. It hands out
 * JSONShapeSerialisationHandler instances preloaded with every extension registered at that
 * moment. The two factory methods differ only in the boolean passed to the handler constructor.
 * All methods lock the instance, so the set cannot change while a handler is being filled.
 * Extensions bound later are not added to handlers created earlier.
 */
package org.evdevia.sketch.entities.service.impl;

import java.util.HashSet;
import java.util.Set;

import org.evdevia.sketch.entities.json.GsonExtension;
import org.evdevia.sketch.entities.json.JSONShapeSerialisationHandler;
import org.evdevia.sketch.entities.service.IJSONShapeSerialisationHandlerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JSONShapeSerialisationHandlerFactoryImpl implements IJSONShapeSerialisationHandlerFactory {
	private static final Logger log = LoggerFactory.getLogger(JSONShapeSerialisationHandlerFactoryImpl.class);
	
	private final Set<GsonExtension> extensions = new HashSet<>();

	@Override
	public synchronized JSONShapeSerialisationHandler newJSONShapeSerialisationHandler() {
		JSONShapeSerialisationHandler ret = new JSONShapeSerialisationHandler(false);
		for (final GsonExtension extension : extensions)
			ret.addExtension(extension);
		return ret;
	}

	@Override
	public synchronized JSONShapeSerialisationHandler newNewStyleJSONShapeSerialisationHandler() {
		JSONShapeSerialisationHandler ret = new JSONShapeSerialisationHandler(true);
		for (final GsonExtension extension : extensions)
			ret.addExtension(extension);
		return ret;
	}

	public synchronized void gsonExtensionBound(GsonExtension extension) {
		if (log.isDebugEnabled())
			log.debug("gsonExtensionBound: extension=[{}].", extension);
		if (extension == null)
			return;
		// Null is ignored, and binding an extension that is already present leaves the set
		// unchanged.
		extensions.add(extension);
	}

	public synchronized void gsonExtensionUnbound(GsonExtension extension) {
		if (log.isDebugEnabled())
			log.debug("gsonExtensionBound: extension=[{}].", extension);
		if (extension == null)
			return;
		// Unbinding an extension that was never bound only logs a warning.
		if (!extensions.remove(extension))
			log.warn("GsonExtension [{}] has not been bound before.", extension);
	}
}
