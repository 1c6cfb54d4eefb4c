package org.evdevia.sketch.pdf.entities.svg;

import org.evdevia.sketch.pdf.entities.ISvgRenderer;
import org.evdevia.svc.api.Component;
import org.evdevia.svc.api.ComponentManager;
import org.evdevia.svc.api.ComponentSupport;
import org.evdevia.svc.api.ServiceContext;
import org.evdevia.svc.api.ServiceRegistry;

/**
 * Registers the Batik SVG renderer as the ISvgRenderer that the PDF, image and SVG renderer
 * factories listen for.
 */
public class SvgRendererComponent extends ComponentSupport implements Component {

	@Override
	public void start(ServiceContext ctx) throws Exception {
		ServiceRegistry svcReg = ctx.getService(ServiceRegistry.class).get();
		this.addService(svcReg, "pdf-entities-svg", ISvgRenderer.class, new SvgRendererImpl());
		ctx.getService(ComponentManager.class).ifPresent(ComponentManager::commit);
	}

	@Override
	public void stop(ServiceContext ctx) throws Exception {
		this.removeAllServices(ctx.getService(ServiceRegistry.class).get());
	}
}
