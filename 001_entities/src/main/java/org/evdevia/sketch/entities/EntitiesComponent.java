/*
 * Publishes the sketch entity services to the service registry when the component starts, and
 * withdraws them when it stops. start builds each implementation and wires them together: the URL
 * editor servlet reads the editor registry, the font resource servlet resolves through the font
 * service, and the XML factory uses the visitor extender. It publishes most of them under one
 * shared name. Listeners pass extensions that appear in or leave the registry to the matching
 * implementation. Their handles are kept so stop can close them.
 */
package org.evdevia.sketch.entities;

import java.util.Map;

import javax.servlet.Servlet;

import org.evdevia.sketch.entities.json.GsonExtension;
import org.evdevia.sketch.entities.service.IExternalUrlEditor;
import org.evdevia.sketch.entities.service.IExternalUrlEditorRegistry;
import org.evdevia.sketch.entities.service.IFontInfoService;
import org.evdevia.sketch.entities.service.IJSONShapeSerialisationHandlerFactory;
import org.evdevia.sketch.entities.service.IShapeVisitorExtender;
import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;
import org.evdevia.sketch.entities.service.IShapeXmlServiceExtension;
import org.evdevia.sketch.entities.service.IShapeXmlServiceFactory;
import org.evdevia.sketch.entities.service.impl.ExternalUrlEditorRegistryImpl;
import org.evdevia.sketch.entities.service.impl.ExternalUrlEditorRegistryServlet;
import org.evdevia.sketch.entities.service.impl.FontInfoResourceResolver;
import org.evdevia.sketch.entities.service.impl.FontInfoServiceImpl;
import org.evdevia.sketch.entities.service.impl.JSONShapeSerialisationHandlerFactoryImpl;
import org.evdevia.sketch.entities.service.impl.ShapeVisitorExtenderImpl;
import org.evdevia.sketch.entities.service.impl.ShapeXmlServiceFactoryImpl;
import org.evdevia.sketch.entities.visitors.EntitiesReplacementVisitorProvider;
import org.evdevia.sketch.entities.visitors.ReplacementVisitor;
import org.evdevia.svc.api.Component;
import org.evdevia.svc.api.ComponentManager;
import org.evdevia.svc.api.ComponentSupport;
import org.evdevia.svc.api.ServiceContext;
import org.evdevia.svc.api.ServiceRegistry;
import org.evdevia.util.http.ResourceServlet;

public class EntitiesComponent extends ComponentSupport implements Component {
	private static final String SERIALIZABLE_ENTITIES = "serializable-entities";

	public void start(final ServiceContext ctx) throws Exception {
		// start needs a ServiceRegistry in the context, and get() fails when none is present.
		var srv = ctx.getService(ServiceRegistry.class).get();

		final var sve = new ShapeVisitorExtenderImpl();
		addService(srv, SERIALIZABLE_ENTITIES, IShapeVisitorExtender.class, sve);
		// Both callbacks go to the extender, so providers registered now or later, including the
		// one published at the end of start, are added and dropped as they come and go.
		addListener(srv.listenAll(IShapeVisitorExtensionProvider.class, sve::shapeVisitorExtensionProviderBound, sve::shapeVisitorExtensionProviderUnbound));

		final var ur = new ExternalUrlEditorRegistryImpl();
		addService(srv, SERIALIZABLE_ENTITIES, IExternalUrlEditorRegistry.class, ur);
		addListener(srv.listenAll(IExternalUrlEditor.class, ur::urlEditorBound, ur::urlEditorUnbound));

		final var urs = new ExternalUrlEditorRegistryServlet();
		// The servlet serves requests from the same registry instance that collects editors, so it
		// reflects editors bound at runtime.
		urs.setRegistry(ur);
		addService(srv, "/sketch-url-editors/*", Servlet.class, urs);

		final var fi = new FontInfoServiceImpl();
		// The font service is initialised before it is published or handed to the resolver, so no
		// consumer sees it unloaded.
		fi.initialize();
		addService(srv, SERIALIZABLE_ENTITIES, IFontInfoService.class, fi);

		final var frl = new FontInfoResourceResolver();
		frl.setFontInfoService(fi);

		final var fis = new ResourceServlet();
		fis.setResourcePath("");
		fis.setDelegateResolver(frl);
		// Font resources may be cached for one day: 1 × 24 × 3600 = 86400 seconds.
		fis.setMaxAgeSeconds(1 * 24 * 3600);
		addService(srv, "/sketch-font-info/*", Servlet.class, fis);

		final var jshf = new JSONShapeSerialisationHandlerFactoryImpl();
		addService(srv, SERIALIZABLE_ENTITIES, IJSONShapeSerialisationHandlerFactory.class, jshf);
		addListener(srv.listenAll(GsonExtension.class, jshf::gsonExtensionBound, jshf::gsonExtensionUnbound));

		final var ssf = new ShapeXmlServiceFactoryImpl();
		// The factory gets the extender directly rather than through the registry, so sve must be
		// created before it.
		ssf.setShapeVisitorExtender(sve);
		addService(srv, SERIALIZABLE_ENTITIES, IShapeXmlServiceFactory.class, ssf);
		addListener(srv.listenAll(IShapeXmlServiceExtension.class, ssf::xmlServiceExtensionBound, ssf::xmlServiceExtensionUnbound));

		final var er = new EntitiesReplacementVisitorProvider();
		// Attached to every ReplacementVisitor that is handed to the extender.
		addService(srv, SERIALIZABLE_ENTITIES, IShapeVisitorExtensionProvider.class, er,
				Map.of(IShapeVisitorExtensionProvider.BASE_VISTOR_CLASS_KEY, ReplacementVisitor.class.getName()));

		// Committing happens only after every service and listener above is registered, and is
		// skipped when no ComponentManager is available.
		ctx.getService(ComponentManager.class).ifPresent(ComponentManager::commit);
	}

	public void stop(final ServiceContext ctx) throws Exception {
		var srv = ctx.getService(ServiceRegistry.class).get();
		// Closes the listener handles gathered by addListener, then withdraws every service
		// published with addService.
		closeAllListeners();
		removeAllServices(srv);
	}

}
