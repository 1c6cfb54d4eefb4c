/*
 * Registers the shape module's services when the component starts: a Gson extension, an XML
 * service extension and seven visitor extension providers. Each provider is registered under
 * "shapes" plus its suffix, tagged with the name of the base visitor class it extends. Once
 * everything is registered, the component manager, if there is one, is committed. stop looks the
 * registry up again from the context and relies on ComponentSupport to remove the services.
 */
package org.evdevia.sketch.shapes;

import java.util.Map;

import org.evdevia.sketch.entities.constraints.ImposePositionConstraintVisitor;
import org.evdevia.sketch.entities.constraints.ImposeRangeConstraintVisitor;
import org.evdevia.sketch.entities.data.ExtractDataUrlVisitor;
import org.evdevia.sketch.entities.json.GsonExtension;
import org.evdevia.sketch.entities.palette.PaletteExtractor;
import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;
import org.evdevia.sketch.entities.service.IShapeXmlServiceExtension;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.evdevia.sketch.entities.visitors.ReplacementVisitor;
import org.evdevia.sketch.entities.visitors.ShapeMapVisitor;
import org.evdevia.sketch.entities.xml.serializers.ShapeXmlWriter;
import org.evdevia.sketch.shapes.constraints.ShapeImposePositionConstraintVisitorProvider;
import org.evdevia.sketch.shapes.constraints.ShapeImposeRangeConstraintVisitorProvider;
import org.evdevia.sketch.shapes.json.VisibleShapeGsonExtension;
import org.evdevia.sketch.shapes.palette.ShapePaletteExtractorProvider;
import org.evdevia.sketch.shapes.visitors.ShapeExtractDataUrlVisitorProvider;
import org.evdevia.sketch.shapes.visitors.ShapeReplacementVisitorProvider;
import org.evdevia.sketch.shapes.visitors.ShapeShapeMapVisitorProvider;
import org.evdevia.sketch.shapes.xml.ShapesXmlServiceExtension;
import org.evdevia.sketch.shapes.xml.VisbleShapeXmlWriterProvider;
import org.evdevia.svc.api.Component;
import org.evdevia.svc.api.ComponentManager;
import org.evdevia.svc.api.ComponentSupport;
import org.evdevia.svc.api.ServiceContext;
import org.evdevia.svc.api.ServiceRegistry;

public class ShapesComponent extends ComponentSupport implements Component {

	/**
	 * Base service name: used as is for the Gson and XML extensions, and as the prefix for every
	 * visitor extension.
	 */
	private static final String SHAPES = "shapes";
	
	/**
	 * The suffix keeps the visitor providers apart under one interface, e.g. "-xml" gives the name
	 * "shapes-xml"; each suffix is used once. The provider extends the visitors handed to the
	 * extender as baseVisitorClass.
	 */
	protected <T extends ExtensibleShapeVisitor> void addShapeVisitorExtension(ServiceRegistry serviceRegistry, String sfx,
			Class<T> baseVisitorClass, IShapeVisitorExtensionProvider<T> provider) {
		// The property map holds one entry: the base visitor's fully qualified class name under
		// BASE_VISTOR_CLASS_KEY. A null baseVisitorClass fails at getName() before anything is
		// registered.
		addService(serviceRegistry, SHAPES + sfx, IShapeVisitorExtensionProvider.class, provider,
				Map.of(IShapeVisitorExtensionProvider.BASE_VISTOR_CLASS_KEY, baseVisitorClass.getName()));
	}

	public void start(ServiceContext context) throws Exception {
		// Optional.get() throws if no ServiceRegistry is in the context, so start aborts before
		// registering anything.
		ServiceRegistry serviceRegistry = context.getService(ServiceRegistry.class).get();
		// The Gson and XML extensions share the name "shapes" and are told apart only by the
		// interface they are registered under.
		addService(serviceRegistry, SHAPES, GsonExtension.class, new VisibleShapeGsonExtension());
		addService(serviceRegistry, SHAPES, IShapeXmlServiceExtension.class, new ShapesXmlServiceExtension());

		// Each suffix below is distinct, so the seven providers get seven different names under
		// IShapeVisitorExtensionProvider.
		addShapeVisitorExtension(serviceRegistry, "-xml", ShapeXmlWriter.class, new VisbleShapeXmlWriterProvider());
		addShapeVisitorExtension(serviceRegistry, "-pal", PaletteExtractor.class, new ShapePaletteExtractorProvider());
		addShapeVisitorExtension(serviceRegistry, "-rng", ImposeRangeConstraintVisitor.class, new ShapeImposeRangeConstraintVisitorProvider());
		addShapeVisitorExtension(serviceRegistry, "-pos", ImposePositionConstraintVisitor.class, new ShapeImposePositionConstraintVisitorProvider());
		addShapeVisitorExtension(serviceRegistry, "-rpl", ReplacementVisitor.class, new ShapeReplacementVisitorProvider());
		addShapeVisitorExtension(serviceRegistry, "-ext", ExtractDataUrlVisitor.class, new ShapeExtractDataUrlVisitorProvider());
		addShapeVisitorExtension(serviceRegistry, "-map", ShapeMapVisitor.class, new ShapeShapeMapVisitorProvider());
		// Commit comes last so it covers every registration above; without a ComponentManager the
		// commit is skipped rather than failing.
		context.getService(ComponentManager.class).ifPresent(ComponentManager::commit);
	}

	public void stop(ServiceContext context) throws Exception {
		ServiceRegistry serviceRegistry = context.getService(ServiceRegistry.class).get();
		// No registry reference is kept from start; the registry is fetched again here, so stop
		// also fails if it is missing.
		removeAllServices(serviceRegistry);
	}

}
