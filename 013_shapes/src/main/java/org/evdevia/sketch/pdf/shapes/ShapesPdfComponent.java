/*
 * When the component starts, it publishes three shape extension providers, one each for the PDF,
 * image and SVG entity renderers, and it removes its services when it stops. All three are
 * registered under the same provider interface. Each carries a property whose value is the class
 * name of the renderer it extends. Registration finishes before the optional component manager
 * commit.
 */
package org.evdevia.sketch.pdf.shapes;

import java.util.Map;

import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;
import org.evdevia.sketch.pdf.entities.EntitiesImageRenderer;
import org.evdevia.sketch.pdf.entities.EntitiesPdfRenderer;
import org.evdevia.sketch.pdf.entities.EntitiesSvgRenderer;
import org.evdevia.svc.api.Component;
import org.evdevia.svc.api.ComponentManager;
import org.evdevia.svc.api.ComponentSupport;
import org.evdevia.svc.api.ServiceContext;
import org.evdevia.svc.api.ServiceRegistry;

public class ShapesPdfComponent extends ComponentSupport
implements Component {

	public ShapesPdfComponent() {
	}

	@Override
	public void start(ServiceContext ctx)
	throws Exception {
		// Calling get() on the returned Optional throws if no service registry is present, so
		// start fails instead of registering nothing.
		ServiceRegistry svcReg = ctx.getService(ServiceRegistry.class).get();

		// Each renderer family gets its own provider under a distinct name, bound to the class of
		// the renderers it extends.
		this.addService(svcReg, "pdf-shapes-pdf", IShapeVisitorExtensionProvider.class, new ShapesPdfRendererProvider(),
				Map.of(IShapeVisitorExtensionProvider.BASE_VISTOR_CLASS_KEY, EntitiesPdfRenderer.class.getName()));
		this.addService(svcReg, "pdf-shapes-img", IShapeVisitorExtensionProvider.class, new ShapesImageRendererProvider(),
				Map.of(IShapeVisitorExtensionProvider.BASE_VISTOR_CLASS_KEY, EntitiesImageRenderer.class.getName()));
		this.addService(svcReg, "pdf-shapes-svg", IShapeVisitorExtensionProvider.class, new ShapesSvgRendererProvider(),
				Map.of(IShapeVisitorExtensionProvider.BASE_VISTOR_CLASS_KEY, EntitiesSvgRenderer.class.getName()));

		// The commit runs once, after all three registrations, and is skipped when no component
		// manager is available.
		ctx.getService(ComponentManager.class).ifPresent(ComponentManager::commit);
	}

	@Override
	public void stop(ServiceContext ctx)
	throws Exception {
		ServiceRegistry svcReg = ctx.getService(ServiceRegistry.class).get();

		// This clears the services that start added through addService.
		this.removeAllServices(svcReg);
	}
}
