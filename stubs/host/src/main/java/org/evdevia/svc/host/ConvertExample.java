/*
 * Example for a caller of the server side: it does the host's part (starts the components of the
 * build through the stand-in service host) and converts a drawing XML file to JSON and back to XML
 * through the services the components register.
 *
 * Usage: java -cp stubs/host/target/host.jar org.evdevia.svc.host.ConvertExample DRAWING.xml OUTDIR
 * [SETTINGS.json] writes OUTDIR/drawing.json and OUTDIR/drawing.xml.
 */
package org.evdevia.svc.host;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.ValidatorHandler;

import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.service.IJSONShapeSerialisationHandlerFactory;
import org.evdevia.sketch.entities.service.IShapeXmlServiceFactory;
import org.evdevia.sketch.entities.xml.EntitiesContentHandler;
import org.evdevia.sketch.entities.xml.serializers.EntitiesXmlWriter;
import org.evdevia.svc.api.ServiceProxyFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class ConvertExample {
	private ConvertExample() {
	}

	public static void main(String[] args) throws Exception {
		final Path outDir = Files.createDirectories(Path.of(args[1]));
		final ServiceHost.Settings settings = ServiceHost.readSettings(Path.of(args.length > 2 ? args[2] : "stubs/host/settings.json"));
		settings.port = 0;
		final ServiceHost host = new ServiceHost(settings);
		host.start();
		try {
			final IShapeXmlServiceFactory xml = ServiceProxyFactory.getServiceProxy(host.getRegistry(), IShapeXmlServiceFactory.class);
			final IJSONShapeSerialisationHandlerFactory json = ServiceProxyFactory.getServiceProxy(host.getRegistry(),
					IJSONShapeSerialisationHandlerFactory.class);

			// XML in, validated against the schemas on the way.
			final SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			final XMLReader reader = spf.newSAXParser().getXMLReader();
			final EntitiesContentHandler handler = xml.newContentHandler();
			final ValidatorHandler validator = xml.newValidatorHandler();
			validator.setContentHandler(handler);
			reader.setContentHandler(validator);
			try (InputStream in = Files.newInputStream(Path.of(args[0]))) {
				reader.parse(new InputSource(in));
			}
			final Drawing drawing = (Drawing) handler.getParsedEntity();

			// To JSON and back.
			final String text = json.newJSONShapeSerialisationHandler().toJSON(drawing);
			Files.writeString(outDir.resolve("drawing.json"), text, StandardCharsets.UTF_8);
			final Drawing back = json.newJSONShapeSerialisationHandler().toDrawing(text);

			// XML out.
			try (OutputStream out = Files.newOutputStream(outDir.resolve("drawing.xml"))) {
				final EntitiesXmlWriter writer = xml.newEntitiesXmlWriter(out);
				writer.startDocument();
				writer.serializeDrawing(back);
				writer.endDocument();
				writer.closeWriter();
			}
		} finally {
			host.stop();
		}
	}
}
