package org.evdevia.sketch.shapes;

import org.evdevia.sketch.entities.json.GsonExtension;
import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;
import org.evdevia.sketch.entities.service.IShapeXmlServiceExtension;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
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

/**
 * Registers the shapes module's Gson, XML and shape-visitor extensions in the service registry on
 * start, and removes them again on stop.
 */
public class ShapesComponent extends ComponentSupport implements Component {

	private static final String SHAPES = "shapes";
	
	/**
	 * The suffix keeps the visitor providers apart under one interface, e.g. "-xml" gives the name
	 * "shapes-xml"; each suffix is used once.
	 */
	protected void addShapeVisitorExtension(ServiceRegistry serviceRegistry, String sfx,
			IShapeVisitorExtensionProvider<? extends ExtensibleShapeVisitor> provider) {
		addService(serviceRegistry, SHAPES + sfx, IShapeVisitorExtensionProvider.class, provider);
	}

	public void start(ServiceContext context) throws Exception {
		// getService returns an Optional; get() throws here if no ServiceRegistry is available, so
		// start fails before anything is registered.
		ServiceRegistry serviceRegistry = context.getService(ServiceRegistry.class).get();
		addService(serviceRegistry, SHAPES, GsonExtension.class, new VisibleShapeGsonExtension());
		addService(serviceRegistry, SHAPES, IShapeXmlServiceExtension.class, new ShapesXmlServiceExtension());

		addShapeVisitorExtension(serviceRegistry, "-xml", new VisbleShapeXmlWriterProvider());
		addShapeVisitorExtension(serviceRegistry, "-pal", new ShapePaletteExtractorProvider());
		addShapeVisitorExtension(serviceRegistry, "-rng", new ShapeImposeRangeConstraintVisitorProvider());
		addShapeVisitorExtension(serviceRegistry, "-pos", new ShapeImposePositionConstraintVisitorProvider());
		addShapeVisitorExtension(serviceRegistry, "-rpl", new ShapeReplacementVisitorProvider());
		addShapeVisitorExtension(serviceRegistry, "-ext", new ShapeExtractDataUrlVisitorProvider());
		addShapeVisitorExtension(serviceRegistry, "-map", new ShapeShapeMapVisitorProvider());
		// Commit runs only after every service above has been added, and is skipped when no
		// ComponentManager is present.
		context.getService(ComponentManager.class).ifPresent(ComponentManager::commit);
	}

	public void stop(ServiceContext context) throws Exception {
		ServiceRegistry serviceRegistry = context.getService(ServiceRegistry.class).get();
		removeAllServices(serviceRegistry);
	}

}
