/*
 * Registers the scientific shape extension in the service registry on start, once per output
 * format, and removes those registrations on stop. Each registration carries a property naming the
 * base renderer class, so a consumer can pick the provider that matches its own renderer. stop
 * depends on the registrations that addService recorded during start.
 */
package org.evdevia.sketch.pdf.scientific;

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

/**
 * Publishes one IShapeVisitorExtensionProvider per output format: PDF, image and SVG, each bound
 * to the class of the renderers it extends.
 */
public class ScientifcPdfComponent extends ComponentSupport implements Component {

    @Override
    public void start(ServiceContext context) throws Exception {
        // Optional.get throws NoSuchElementException when no ServiceRegistry is available, so
        // start fails before anything is registered.
        ServiceRegistry serviceRegistry = context.getService(ServiceRegistry.class).get(); 
        
        // The property value is the class name as a String, not the Class object, so matching
        // relies on the exact fully qualified name.
        addService(
                serviceRegistry, 
                "pdf-scientific-shapes-pdf",
                IShapeVisitorExtensionProvider.class,
                new ScientificPdfRendererProvider(),
                Map.of(IShapeVisitorExtensionProvider.BASE_VISTOR_CLASS_KEY, EntitiesPdfRenderer.class.getName()));
        
        addService(
                serviceRegistry, 
                "pdf-scientific-shapes-img",
                IShapeVisitorExtensionProvider.class,
                new ScientificImageRendererProvider(),
                Map.of(IShapeVisitorExtensionProvider.BASE_VISTOR_CLASS_KEY, EntitiesImageRenderer.class.getName()));
        
        addService(
                serviceRegistry, 
                "pdf-scientific-shapes-svg",
                IShapeVisitorExtensionProvider.class,
                new ScientificSvgRendererProvider(),
                Map.of(IShapeVisitorExtensionProvider.BASE_VISTOR_CLASS_KEY, EntitiesSvgRenderer.class.getName()));
        
        // The commit runs only after all three registrations, and is silently skipped when no
        // ComponentManager is present.
        context.getService(ComponentManager.class).ifPresent(ComponentManager::commit);
    }

    @Override
    public void stop(ServiceContext context) throws Exception {
        ServiceRegistry serviceRegistry = context.getService(ServiceRegistry.class).get(); 
        removeAllServices(serviceRegistry);
    }
}
