package org.evdevia.sketch.pdf.scientific;

import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;
import org.evdevia.svc.api.Component;
import org.evdevia.svc.api.ComponentManager;
import org.evdevia.svc.api.ComponentSupport;
import org.evdevia.svc.api.ServiceContext;
import org.evdevia.svc.api.ServiceRegistry;

/**
 * Publishes one IShapeVisitorExtensionProvider per output format: PDF, image and SVG.
 */
public class ScientifcPdfComponent extends ComponentSupport implements Component {

    @Override
    public void start(ServiceContext context) throws Exception {
        // get() throws if no ServiceRegistry is present, so nothing gets registered.
        ServiceRegistry serviceRegistry = context.getService(ServiceRegistry.class).get(); 
        
        addService(
                serviceRegistry, 
                "pdf-scientific-shapes-pdf",
                IShapeVisitorExtensionProvider.class,
                new ScientificPdfRendererProvider());
        
        addService(
                serviceRegistry, 
                "pdf-scientific-shapes-img",
                IShapeVisitorExtensionProvider.class,
                new ScientificImageRendererProvider());
        
        addService(
                serviceRegistry, 
                "pdf-scientific-shapes-svg",
                IShapeVisitorExtensionProvider.class,
                new ScientificSvgRendererProvider());
        
        // Commits only after all three providers are added; skipped without a ComponentManager.
        context.getService(ComponentManager.class).ifPresent(ComponentManager::commit);
    }

    @Override
    public void stop(ServiceContext context) throws Exception {
        ServiceRegistry serviceRegistry = context.getService(ServiceRegistry.class).get(); 
        // Removes every service added through addService in start.
        removeAllServices(serviceRegistry);
    }
}
