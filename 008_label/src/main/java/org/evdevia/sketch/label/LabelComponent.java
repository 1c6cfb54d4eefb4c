/*
 * Component that, on start, registers the label module's XML service extension and its shape XML
 * writer provider in the service registry, then commits the component manager when one is present.
 * On stop it removes the services it added.
 */
package org.evdevia.sketch.label;

import java.util.Map;

import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;
import org.evdevia.sketch.entities.service.IShapeXmlServiceExtension;
import org.evdevia.sketch.entities.xml.serializers.ShapeXmlWriter;
import org.evdevia.sketch.label.xml.LabelXmlServiceExtension;
import org.evdevia.sketch.label.xml.LabelXmlWriterProvider;
import org.evdevia.svc.api.Component;
import org.evdevia.svc.api.ComponentManager;
import org.evdevia.svc.api.ComponentSupport;
import org.evdevia.svc.api.ServiceContext;
import org.evdevia.svc.api.ServiceRegistry;

/**
 * Registers the label module's XML extension and its writer for the shape XML writer on start,
 * and removes them again on stop.
 */
public class LabelComponent extends ComponentSupport implements Component {

	private static final String LABEL = "label";

	public void start(ServiceContext context) throws Exception {
		ServiceRegistry serviceRegistry = context.getService(ServiceRegistry.class).get();
		addService(serviceRegistry, LABEL, IShapeXmlServiceExtension.class, new LabelXmlServiceExtension());
		// The property ties this writer provider to ShapeXmlWriter as the base visitor it extends;
		// its service name is label-xml, beside label.
		addService(serviceRegistry, LABEL + "-xml", IShapeVisitorExtensionProvider.class, new LabelXmlWriterProvider(),
				Map.of(IShapeVisitorExtensionProvider.BASE_VISTOR_CLASS_KEY, ShapeXmlWriter.class.getName()));
		// Without a ComponentManager the commit is skipped.
		context.getService(ComponentManager.class).ifPresent(ComponentManager::commit);
	}

	public void stop(ServiceContext context) throws Exception {
		removeAllServices(context.getService(ServiceRegistry.class).get());
	}

}
