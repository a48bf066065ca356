/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.xmlservice;

import com.synenia.jaxr.JAXRAccessor;
import com.synenia.jaxr.Session;
import com.synenia.jaxr.SyneNiaConnection;
import com.synenia.jaxr.infomodel.ObjectHandler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.Slot;

/**
 * The registry server's API export service, served in this JVM on the loopback interface at the
 * endpoint's port: POST <endpoint>/<service key> with Basic authentication writes the service's
 * Swagger document into the repository (SupportingDocumentsLibrary/APIExport/<key>/<name>.json)
 * and attaches it to the service as an external link with the slot ExporterSpecCategory, once;
 * it answers with the document. The registry is the one of the endpoint's host and port.
 */
public final class APIExportService {
	private static final String SLOT = "ExporterSpecCategory";
	private static final Set<String> SERVED = new HashSet<String>();

	private APIExportService() {
	}

	/** Starts serving the endpoint unless this JVM does already; only an address of this machine. */
	public static synchronized void serve(String endpoint) throws Exception {
		URL url = new URL(endpoint);
		InetAddress address = InetAddress.getByName(url.getHost());
		if (!address.isLoopbackAddress()) {
			throw new IllegalArgumentException("the stand-in serves the API export service on this machine only, not at " + endpoint);
		}
		if (SERVED.add(endpoint)) {
			HttpServer server = HttpServer.create(new InetSocketAddress(address, url.getPort()), 0);
			server.createContext(url.getPath() + "/", exchange -> handle(exchange, endpoint));
			// started from a daemon thread, the server's threads are daemons and do not keep the JVM running
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
		}
	}

	private static void handle(HttpExchange exchange, String endpoint) {
		int status = 200;
		String answer;
		try {
			String authorization = exchange.getRequestHeaders().getFirst("Authorization");
			if (!"POST".equals(exchange.getRequestMethod()) || authorization == null || !authorization.startsWith("Basic ")) {
				status = 401;
				answer = "POST with Basic authentication expected";
			} else {
				String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
				String key = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
				JAXRAccessor accessor = new JAXRAccessor(endpoint, credentials[0], credentials[1]);
				try {
					RegistryObject service = accessor.getQMgr().getRegistryObject(key);
					if (service instanceof Service) {
						answer = attach(accessor, (Service) service);
					} else {
						status = 404;
						answer = "no service " + key;
					}
				} finally {
					accessor.close();
				}
			}
		} catch (Exception e) {
			status = 500;
			answer = e.toString();
		}
		try (OutputStream out = exchange.getResponseBody()) {
			byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(status, bytes.length);
			out.write(bytes);
		} catch (Exception e) {
			exchange.close();
		}
	}

	private static String attach(JAXRAccessor accessor, Service service) throws Exception {
		Session session = Session.of(accessor.getConnection());
		String document = new RestServiceHandler((SyneNiaConnection) accessor.getConnection()).getSwaggerDocument(service);
		String name = service.getName().getValue();
		String path = "/projects/SupportingDocumentsLibrary/APIExport/" + service.getKey().getId().replace(':', '_') + "/" + name + ".json";
		session.getRegistry().writeWebdavFile(path, document);
		for (Object link : service.getExternalLinks()) {
			if (((ExternalLink) link).getSlot(SLOT) != null) {
				return document;
			}
		}
		ExternalLink link = (ExternalLink) ObjectHandler.create(session, "externalLink");
		link.setName(session.createInternationalString(name + " Swagger"));
		link.setExternalURI(path);
		Slot slot = (Slot) ObjectHandler.create(session, "slot");
		slot.setName(SLOT);
		slot.setValues(List.of("Swagger"));
		link.addSlot(slot);
		service.addExternalLink(link);
		session.saveObjects(List.of(link, service));
		return document;
	}
}
