/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.xmlservice;

import com.synenia.jaxr.SyneNiaConnection;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryEntry;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;

/**
 * The Swagger 2.0 and OpenAPI 3.0 documents of a REST service, made from its stored resources
 * and methods (see XMLServiceFinder): each resource path with an operation per method, named by
 * the method's name and described by its description.
 */
public class RestServiceHandler {
	private final XMLServiceFinder finder;

	public RestServiceHandler(SyneNiaConnection connection) {
		finder = new XMLServiceFinder(connection);
	}

	public String getOpenAPIDocument(Service service) throws JAXRException {
		return document("openapi", "3.0.0", service);
	}

	public String getSwaggerDocument(Service service) throws JAXRException {
		return document("swagger", "2.0", service);
	}

	private String document(String format, String formatVersion, Service service) throws JAXRException {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("title", service.getName().getValue());
		info.put("description", service.getDescription().getValue());
		info.put("version", service.getMajorVersion() + "." + service.getMinorVersion());
		Map<String, Object> paths = new LinkedHashMap<String, Object>();
		for (RegistryEntry resource : finder.findResources(service)) {
			Map<String, Object> operations = new LinkedHashMap<String, Object>();
			for (RegistryObject method : XMLServiceFinder.associated(resource, XMLServiceFinder.HTTP_METHOD, true)) {
				Map<String, Object> operation = new LinkedHashMap<String, Object>();
				operation.put("summary", method.getName().getValue());
				operation.put("description", method.getDescription().getValue());
				operation.put("responses", Map.of("default", Map.of("description", "response of " + method.getName().getValue())));
				operations.put(value(method, XMLServiceFinder.HTTP_METHOD).toLowerCase(), operation);
			}
			paths.put(value(resource, XMLServiceFinder.PATH), operations);
		}
		Map<String, Object> document = new LinkedHashMap<String, Object>();
		document.put(format, formatVersion);
		document.put("info", info);
		document.put("paths", paths);
		return json(document);
	}

	private static String value(RegistryObject object, String slot) throws JAXRException {
		return (String) object.getSlot(slot).getValues().iterator().next();
	}

	/** A map as JSON: maps as objects, other values as strings; null values are left out. */
	private static String json(Object value) {
		if (!(value instanceof Map)) {
			return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
		}
		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
			if (entry.getValue() != null) {
				json.append(json.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
			}
		}
		return json.append('}').toString();
	}
}
