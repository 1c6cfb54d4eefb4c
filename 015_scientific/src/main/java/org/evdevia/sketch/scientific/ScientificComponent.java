/*
 * Registers the scientific-shapes extensions with a service registry and keeps them in step with
 * configuration. On start, the component takes the registry, configuration engine and component
 * manager from the context and subscribes a listener to its configuration identifier. Each
 * configuration the listener receives makes it drop the services it registered before, read three
 * tuning values with defaults, and register again the Gson, XML and visitor extensions plus a
 * servlet. It then commits through the component manager. Stopping closes the subscription and the
 * listener, and the listener's close removes its services.
 */
package org.evdevia.sketch.scientific;

import javax.servlet.Servlet;

import java.util.Map;
import java.util.function.Consumer;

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
import org.evdevia.sketch.scientific.constraints.ScientificImposePositionConstraintVisitorProvider;
import org.evdevia.sketch.scientific.constraints.ScientificImposeRangeConstraintVisitorProvider;
import org.evdevia.sketch.scientific.data.ScientificExtractDataUrlVisitorProvider;
import org.evdevia.sketch.scientific.json.ScientificShapeGsonExtension;
import org.evdevia.sketch.scientific.palette.ScientificPaletteExtractorProvider;
import org.evdevia.sketch.scientific.servlet.MultiDataSetServlet;
import org.evdevia.sketch.scientific.visitors.ScientificReplacementVisitorProvider;
import org.evdevia.sketch.scientific.visitors.ScientificShapeMapVisitorProvider;
import org.evdevia.sketch.scientific.xml.ScientificShapeXmlWriterProvider;
import org.evdevia.sketch.scientific.xml.ScientificXmlServiceExtension;
import org.evdevia.svc.api.Component;
import org.evdevia.svc.api.ComponentManager;
import org.evdevia.svc.api.ComponentSupport;
import org.evdevia.svc.api.ConfigWrapper;
import org.evdevia.svc.api.ConfigurationEngine;
import org.evdevia.svc.api.ServiceContext;
import org.evdevia.svc.api.ServiceRegistry;

public class ScientificComponent extends ComponentSupport implements Component {
    /**
     * Configuration identifier that start subscribes the listener to.
     */
    private static final String CONFIG_PID = "org.evdevia.sketch.scientific";
    
    /**
     * Shared service name: the Gson and XML extensions use it as is, and each visitor extension
     * adds a suffix to it.
     */
    private static final String SCIENTIFIC = "scientific-shapes";
    
    /**
     * Extends ComponentSupport to use its service bookkeeping, so each accept can remove what the
     * previous accept registered and close can remove the rest.
     */
    private static final class ConfigListener extends ComponentSupport implements Consumer<ConfigWrapper>, AutoCloseable {
        private final ServiceRegistry serviceRegistry;
        private final ComponentManager componentManager;
        
        public ConfigListener(ServiceRegistry serviceRegistry, ComponentManager componentManager) {
            this.serviceRegistry = serviceRegistry;
            this.componentManager = componentManager;            
        }
        
        /**
         * The service name is the shared prefix plus a suffix, e.g. "-xml" gives
         * "scientific-shapes-xml", so each provider gets its own name. The provider extends the
         * visitors of the named base visitor class.
         */
        protected void addShapeVisitorExtension(String sfx, String baseVisitorClass, IShapeVisitorExtensionProvider<? extends ExtensibleShapeVisitor> provider) {
            addService(serviceRegistry, SCIENTIFIC + sfx, IShapeVisitorExtensionProvider.class, provider,
                    Map.of(IShapeVisitorExtensionProvider.BASE_VISTOR_CLASS_KEY, baseVisitorClass));
        }

        @Override
        public void accept(ConfigWrapper t) {
            // Clearing first means a second configuration replaces the earlier registrations
            // instead of adding a duplicate set.
            removeAllServices(serviceRegistry);
            // Each value falls back to its default when the key is missing: with an empty
            // configuration, maxResults is 500000, the pool wait is 3000 ms and retries are 5.
            int maxResults = t.getInt("maxResults", 500000);
            long waitForPoolTimeoutMillis = t.getLong("waitForPoolTimeoutMillis", 3000L);
            int maxPoolRetries = t.getInt("maxPoolRetries", 5);

            addService(serviceRegistry, SCIENTIFIC, GsonExtension.class, new ScientificShapeGsonExtension());
            
            addService(serviceRegistry, SCIENTIFIC, IShapeXmlServiceExtension.class, new ScientificXmlServiceExtension());
            
            addShapeVisitorExtension("-xml", ShapeXmlWriter.class.getName(), new ScientificShapeXmlWriterProvider());
            addShapeVisitorExtension("-pal", PaletteExtractor.class.getName(), new ScientificPaletteExtractorProvider());
            addShapeVisitorExtension("-rng", ImposeRangeConstraintVisitor.class.getName(), new ScientificImposeRangeConstraintVisitorProvider());
            addShapeVisitorExtension("-pos", ImposePositionConstraintVisitor.class.getName(), new ScientificImposePositionConstraintVisitorProvider());
            addShapeVisitorExtension("-rpl", ReplacementVisitor.class.getName(), new ScientificReplacementVisitorProvider());
            // maxResults reaches only the data-URL extraction provider; the other providers take
            // no configuration.
            addShapeVisitorExtension("-ext", ExtractDataUrlVisitor.class.getName(), new ScientificExtractDataUrlVisitorProvider(maxResults));

            addShapeVisitorExtension("-map", ShapeMapVisitor.class.getName(), new ScientificShapeMapVisitorProvider());
            
            // The servlet is registered under the path "/multi/ds" rather than the shared prefix.
            // It gets the registry itself plus the pool wait and retry limits read above.
            addService(serviceRegistry, "/multi/ds", Servlet.class, new MultiDataSetServlet(serviceRegistry, waitForPoolTimeoutMillis, maxPoolRetries));
            
            // Commit runs only after every service for this configuration is registered.
            componentManager.commit();
            
        }

        @Override
        public void close() throws Exception {
            // Removes the services added by the latest accept when the component stops.
            removeAllServices(serviceRegistry);            
        }
        
    }
    
    @Override
    public void start(ServiceContext context) throws Exception {
        // All three services are fetched before anything is registered, so the listener has what
        // it needs on its first delivery.
        ServiceRegistry serviceRegistry = context.getService(ServiceRegistry.class).get();
        ConfigurationEngine configurationEngine = context.getService(ConfigurationEngine.class).get();
        ComponentManager componentManager = context.getService(ComponentManager.class).get();
        
        ConfigListener cl = new ConfigListener(serviceRegistry, componentManager);
        // The handle returned by listen is kept so stop can end the subscription. The listener
        // itself is also kept, so closing it removes its services.
        addListener(configurationEngine.listen(CONFIG_PID, cl));
        addListener(cl);
    }

    @Override
    public void stop(ServiceContext context) throws Exception {
        // Closes both the listen handle and the listener added in start.
        closeAllListeners();
    }

}
