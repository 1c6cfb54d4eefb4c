/*
 * Stand-in for the maker's service host, which is not available: the start of the server program.
 * It creates the service registry, a configuration engine over the settings file's
 * "configurations" (PID -> keys and values) and a component manager, starts every component that
 * the class path provides through META-INF/services, mounts each registered javax Servlet on an
 * embedded Jetty under its service name as URL pattern, serves the "webRoots" folders as static
 * content, and listens on 127.0.0.1 at the settings' "port" (0 picks a free one).
 */
package org.evdevia.svc.host;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;

import javax.servlet.Servlet;

import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.server.handler.ResourceHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;
import org.evdevia.svc.api.Component;
import org.evdevia.svc.api.ComponentManager;
import org.evdevia.svc.api.ConfigurationEngine;
import org.evdevia.svc.api.ServiceContext;
import org.evdevia.svc.api.ServiceRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class ServiceHost {
	private static final Logger log = LoggerFactory.getLogger(ServiceHost.class);

	/**
	 * The settings file's content.
	 */
	public static class Settings {
		public int port = 8080;
		public List<String> webRoots = new ArrayList<>();
		public Map<String, Map<String, Object>> configurations = new LinkedHashMap<>();
		/**
		 * Path key of /multi/ds -> folder of time series files (CsvTimeSeriesDataSource).
		 */
		public Map<String, String> dataSources = new LinkedHashMap<>();
		/**
		 * Folder of SVG files that VectorImageServlet serves at /vectors/ as vector images.
		 */
		public String vectorImages;
		/**
		 * Folder of image files that TiledImageServlet serves at /tiles/ as tiles.
		 */
		public String tiledImages;
	}

	private final Settings settings;
	private final ServiceRegistry registry = new ServiceRegistry();
	private final ComponentManager componentManager = new ComponentManager();
	private final List<Component> started = new ArrayList<>();
	private final ServletContextHandler servlets = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
	private ServiceContext context;
	private AutoCloseable servletListener;
	private Server server;

	public ServiceHost(Settings settings) {
		this.settings = settings;
	}

	public static Settings readSettings(Path file) throws IOException {
		try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			return new Gson().fromJson(r, new TypeToken<Settings>() {
			}.getType());
		}
	}

	public ServiceRegistry getRegistry() {
		return registry;
	}

	public int getPort() {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public synchronized void start() throws Exception {
		final ConfigurationEngine configurationEngine = new ConfigurationEngine(settings.configurations);
		final Map<Class<?>, Object> services = Map.of(ServiceRegistry.class, registry, ConfigurationEngine.class, configurationEngine,
				ComponentManager.class, componentManager);
		context = new ServiceContext() {
			@Override
			public <T> Optional<T> getService(Class<T> serviceClass) {
				return Optional.ofNullable(serviceClass.cast(services.get(serviceClass)));
			}
		};
		servletListener = registry.listenAll(Servlet.class, (servlet, props) -> mount(servlet, props.get(ServiceRegistry.NAME_KEY)),
				(servlet, props) -> log.info("Servlet [{}] removed", props.get(ServiceRegistry.NAME_KEY)));
		Deployment.register(registry, settings);
		for (Component component : ServiceLoader.load(Component.class)) {
			component.start(context);
			started.add(component);
			log.info("Started component [{}]", component.getClass().getName());
		}

		server = new Server();
		final ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(settings.port);
		server.addConnector(connector);
		final List<Handler> handlers = new ArrayList<>();
		for (String webRoot : settings.webRoots) {
			if (!new File(webRoot).isDirectory()) {
				log.warn("Web root [{}] does not exist", webRoot);
				continue;
			}
			final ResourceHandler rh = new ResourceHandler();
			rh.setResourceBase(webRoot);
			rh.setDirectoriesListed(false);
			handlers.add(rh);
			log.info("Serving web root [{}]", webRoot);
		}
		// the stand-in pages of the deployment (Deployment)
		final ResourceHandler pages = new ResourceHandler();
		pages.setBaseResource(Resource.newClassPathResource("/org/evdevia/svc/host/web"));
		handlers.add(pages);
		handlers.add(servlets);
		server.setHandler(new HandlerList(handlers.toArray(new Handler[0])));
		server.start();
		log.info("Listening on http://127.0.0.1:{}/", getPort());
	}

	private void mount(Servlet servlet, String pattern) {
		servlets.addServlet(new ServletHolder(servlet), pattern);
		log.info("Mounted servlet [{}] at [{}]", servlet.getClass().getName(), pattern);
	}

	public synchronized void stop() throws Exception {
		final List<Component> reverse = new ArrayList<>(started);
		Collections.reverse(reverse);
		for (Component component : reverse) {
			try {
				component.stop(context);
				log.info("Stopped component [{}]", component.getClass().getName());
			} catch (Exception e) {
				log.error("Unable to stop component [{}]", component.getClass().getName(), e);
			}
		}
		started.clear();
		if (servletListener != null)
			servletListener.close();
		if (server != null)
			server.stop();
	}

	public static void main(String[] args) throws Exception {
		final ServiceHost host = new ServiceHost(readSettings(Path.of(args.length > 0 ? args[0] : "stubs/host/settings.json")));
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				host.stop();
			} catch (Exception e) {
				log.error("Unable to stop host", e);
			}
		}));
		host.start();
		host.server.join();
	}
}
