/*
 * Registers a PDF, image and SVG rendering stack in a service registry and rebuilds it each time
 * the configuration under CONFIG_PID is delivered. start gathers the registry, the configuration
 * engine, the component manager and a file deleter, then passes them to a ConfigListener
 * subscribed to that configuration. On each configuration, the listener drops what it registered
 * before and builds one PDF renderer and one font cache, which it shares with three renderer
 * factories. It registers all of them under PDF_ENTITIES, tracks SVG renderers and commits. stop
 * closes the subscription and the listener, which unregisters everything.
 */
package org.evdevia.sketch.pdf.entities;

import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Consumer;

import org.evdevia.sketch.entities.service.IFontInfoService;
import org.evdevia.sketch.entities.service.IShapeVisitorExtender;
import org.evdevia.sketch.pdf.entities.impl.EntitiesImageRendererFactoryImpl;
import org.evdevia.sketch.pdf.entities.impl.EntitiesPdfRendererFactoryImpl;
import org.evdevia.sketch.pdf.entities.impl.EntitiesSvgRendererFactoryImpl;
import org.evdevia.sketch.pdf.entities.impl.PdfFontCacheImpl;
import org.evdevia.sketch.pdf.entities.impl.PdfRendererFactory;
import org.evdevia.svc.api.Component;
import org.evdevia.svc.api.ComponentManager;
import org.evdevia.svc.api.ComponentSupport;
import org.evdevia.svc.api.ConfigWrapper;
import org.evdevia.svc.api.ConfigurationEngine;
import org.evdevia.svc.api.ServiceContext;
import org.evdevia.svc.api.ServiceProxyFactory;
import org.evdevia.svc.api.ServiceRegistry;
import org.evdevia.util.aop.IFileDeleter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfEntitiesComponent extends ComponentSupport implements Component {
	private static final Logger log = LoggerFactory.getLogger(PdfEntitiesComponent.class);

	private static final String CONFIG_PID = "org.evdevia.sketch.pdf.entities";

	private static final String PDF_ENTITIES = "pdf-entities";

	/**
	 * Through ComponentSupport, the listener records the services and listeners it adds, so close
	 * undoes exactly what the last accept set up.
	 */
	private static final class ConfigListener extends ComponentSupport implements Consumer<ConfigWrapper>, AutoCloseable {
		private final ServiceRegistry serviceRegistry;
		private final ComponentManager componentManager;
		private final IFileDeleter fileDeleter;

		public ConfigListener(ServiceRegistry serviceRegistry, IFileDeleter fileDeleter, ComponentManager componentManager) {
			this.serviceRegistry = serviceRegistry;
			this.fileDeleter = fileDeleter;
			this.componentManager = componentManager;
		}

		@Override
		public void accept(ConfigWrapper config) {
			try {
				// Clearing first makes a repeated configuration replace the services and SVG
				// listener rather than add a second set. close declares Exception, but
				// Consumer.accept cannot, so a failure here is rethrown unchecked.
				close();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			final String ghostscriptPath = config.getString("ghostscriptPath");
			// The same list of acceptable HTTP errors is handed to all three factories below.
			final List<Integer> acceptableHttpErrors = config.getIntegerList("acceptableHttpErrors");
			final IShapeVisitorExtender shapeVisitorExtender = ServiceProxyFactory.getServiceProxy(serviceRegistry, IShapeVisitorExtender.class);
			final IFontInfoService fontInfoService = ServiceProxyFactory.getServiceProxy(serviceRegistry, IFontInfoService.class);

			final PdfRendererFactory pdfRendererFactory = new PdfRendererFactory();
			pdfRendererFactory.setGhostscriptPath(ghostscriptPath);
			// This single renderer instance is registered as a service and also injected into
			// every factory, so all of them render through the same object.
			final IPdfRenderer pdfRenderer = pdfRendererFactory.newPdfRenderer();
			addService(serviceRegistry, PDF_ENTITIES, IPdfRenderer.class, pdfRenderer);

			final PdfFontCacheImpl pdfFontCacheImpl = new PdfFontCacheImpl();
			// Font names are scanned before the cache is registered or given to the PDF factory,
			// so neither sees an unscanned cache. Only the PDF factory receives the font cache and
			// the file deleter.
			pdfFontCacheImpl.scanFontNames();
			addService(serviceRegistry, PDF_ENTITIES, IPdfFontCache.class, pdfFontCacheImpl);

			final EntitiesPdfRendererFactoryImpl pdfERF = new EntitiesPdfRendererFactoryImpl();
			pdfERF.setAcceptableHttpErrors(acceptableHttpErrors);
			pdfERF.setPdfRenderer(pdfRenderer);
			pdfERF.setFontInfoService(fontInfoService);
			pdfERF.setShapeVisitorExtender(shapeVisitorExtender);
			pdfERF.setFileDeleter(fileDeleter);
			pdfERF.setFontCache(pdfFontCacheImpl);
			addService(serviceRegistry, PDF_ENTITIES, IEntitiesPdfRendererFactory.class, pdfERF);

			final EntitiesImageRendererFactoryImpl imageERF = new EntitiesImageRendererFactoryImpl();
			imageERF.setPdfRenderer(pdfRenderer);
			imageERF.setAcceptableHttpErrors(acceptableHttpErrors);
			imageERF.setFontInfoService(fontInfoService);
			imageERF.setShapeVisitorExtender(shapeVisitorExtender);
			addService(serviceRegistry, PDF_ENTITIES, IEntitiesImageRendererFactory.class, imageERF);

			final EntitiesSvgRendererFactoryImpl svgERF = new EntitiesSvgRendererFactoryImpl();
			svgERF.setPdfRenderer(pdfRenderer);
			svgERF.setAcceptableHttpErrors(acceptableHttpErrors);
			svgERF.setFontInfoService(fontInfoService);
			svgERF.setShapeVisitorExtender(shapeVisitorExtender);
			addService(serviceRegistry, PDF_ENTITIES, IEntitiesSvgRendererFactory.class, svgERF);

			// The add callback gives each SVG renderer to all three factories, and the remove
			// callback unsets that same instance from each, so the factories stay in step as
			// renderers come and go.
			addListener(serviceRegistry.listenAll(ISvgRenderer.class, (v, k) -> {
				log.info("Detected SVG renderer [{}/{}]", k, v.getClass().getName());
				pdfERF.setSvgRenderer(v);
				imageERF.setSvgRenderer(v);
				svgERF.setSvgRenderer(v);
			}, (v, k) -> {
				log.info("Removed SVG renderer [{}/{}]", k, v.getClass().getName());
				pdfERF.unsetSvgRenderer(v);
				imageERF.unsetSvgRenderer(v);
				svgERF.unsetSvgRenderer(v);
			}));
			// Commit runs only after every service and the SVG listener are in place, so a commit
			// never publishes a half-built set.
			componentManager.commit();
		}

		@Override
		public void close() throws Exception {
			// Services are unregistered before the SVG listener is closed. A removal during close
			// therefore reaches the factories while they are no longer offered.
			removeAllServices(serviceRegistry);
			closeAllListeners();
		}
	}

	@Override
	public void start(ServiceContext context) throws Exception {
		final ServiceRegistry serviceRegistry = context.getService(ServiceRegistry.class).get();
		final ConfigurationEngine configurationEngine = context.getService(ConfigurationEngine.class).get();
		final ComponentManager componentManager = context.getService(ComponentManager.class).get();
		// findFirst().get() throws if no IFileDeleter is visible to this component's class loader,
		// and start then fails.
		final IFileDeleter fileDeleter = ServiceLoader.load(IFileDeleter.class, PdfEntitiesComponent.class.getClassLoader()).findFirst()
				.get();
		final ConfigListener cl = new ConfigListener(serviceRegistry, fileDeleter, componentManager);
		addListener(configurationEngine.listen(CONFIG_PID, cl));
		// The listener is also owned by the component, so closeAllListeners in stop ends the
		// configuration subscription and calls cl.close. That call removes the registered
		// services.
		addListener(cl);
	}

	@Override
	public void stop(ServiceContext context) throws Exception {
		closeAllListeners();
	}
}
