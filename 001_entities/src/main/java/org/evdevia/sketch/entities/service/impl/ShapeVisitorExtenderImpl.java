/*
 * Groups IShapeVisitorExtensionProvider services by the class name in their "baseVisitorClass"
 * service property. On request, every provider registered under a visitor class name adds its
 * extension to a given visitor instance. The bind and unbind callbacks maintain the map, and
 * extendBaseVisitor looks it up by exact name. All methods lock the instance, so lookups and
 * iteration never overlap a change to the map.
 */
package org.evdevia.sketch.entities.service.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.evdevia.sketch.entities.service.IShapeVisitorExtender;
import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShapeVisitorExtenderImpl implements IShapeVisitorExtender {
	private static final Logger log = LoggerFactory.getLogger(ShapeVisitorExtenderImpl.class);

	/**
	 * Maps a class name to its providers. The unbind callback removes a set once it becomes empty.
	 */
	private final Map<String, Set<IShapeVisitorExtensionProvider<? extends ExtensibleShapeVisitor>>> providersByBaseVisitor;

	public ShapeVisitorExtenderImpl() {
		providersByBaseVisitor = new HashMap<>();
	}

	@SuppressWarnings("unchecked")
	@Override
	public synchronized <T extends ExtensibleShapeVisitor> void extendBaseVisitor(T baseVisitor, Class<? extends T> clazz) {

		// The key is clazz.getName() and not the runtime class of baseVisitor. A provider
		// registered under a superclass name is therefore not applied here.
		Set<IShapeVisitorExtensionProvider<? extends ExtensibleShapeVisitor>> providers = providersByBaseVisitor
				.get(clazz.getName());
		if (providers == null) {
			log.debug("No providers found for " + clazz.getName());
			return;
		}
		if (log.isDebugEnabled()) {
			List<String> providerNames = providers.stream().map(x -> x.getClass().getName())
					.collect(Collectors.toList());
			log.debug("Extending providers for " + clazz.getName() + ": " + String.join("//", providerNames));
		}
		for (IShapeVisitorExtensionProvider<? extends ExtensibleShapeVisitor> provider : providers) {
			// The cast is not checked at runtime: the map key is only a string, so it relies on
			// every provider filed under clazz's name accepting a T.
			IShapeVisitorExtensionProvider<T> tp = (IShapeVisitorExtensionProvider<T>) provider;
			tp.addShapeVisitorExtension(baseVisitor);
		}
	}

	public synchronized void shapeVisitorExtensionProviderBound(
			IShapeVisitorExtensionProvider<? extends ExtensibleShapeVisitor> f, Map<String, String> props) {
		if (log.isDebugEnabled())
			log.debug("shapeVisitorExtensionProviderBound: f=[{}],props=[{}].", f, props);
		if (f == null)
			return;
		// props must be non-null. A provider without the property is logged and not registered.
		String baseVisitorName = props.get("baseVisitorClass");
		if (baseVisitorName == null) {
			log.warn("No [baseVisitorClass] property in IShapeVisitorExtensionProvider when binding service.");
			return;
		}

		Set<IShapeVisitorExtensionProvider<? extends ExtensibleShapeVisitor>> providers = providersByBaseVisitor
				.get(baseVisitorName);
		if (providers == null) {
			providers = new HashSet<>();
			providersByBaseVisitor.put(baseVisitorName, providers);
		}
		providers.add(f);
	}

	public synchronized void shapeVisitorExtensionProviderUnbound(
			IShapeVisitorExtensionProvider<? extends ExtensibleShapeVisitor> f, Map<String, String> props) {
		if (log.isDebugEnabled())
			log.debug("shapeVisitorExtensionProviderUnbound: f=[{}],props=[{}].", f, props);
		if (f == null)
			return;
		String baseVisitorName = props.get("baseVisitorClass");
		if (baseVisitorName == null) {
			log.warn("No [baseVisitorClass] property in IShapeVisitorExtensionProvider when unbinding service.");
			return;
		}
		Set<IShapeVisitorExtensionProvider<? extends ExtensibleShapeVisitor>> providers = providersByBaseVisitor
				.get(baseVisitorName);

		// Removing the last provider for a name also drops the name, so extendBaseVisitor then
		// takes its early-return path for it.
		if (providers == null || !providers.remove(f))
			log.warn("No IShapeVisitorExtensionProvider for baseVistorClass [{}] registered when unbinding service.",
					baseVisitorName);
		else if (providers.isEmpty())
			providersByBaseVisitor.remove(baseVisitorName);

	}

}
