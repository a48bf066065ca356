/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.xmlservice;

import java.util.ArrayList;
import java.util.List;
import javax.xml.registry.Connection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryEntry;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;

/**
 * The parts of a REST or XML service, kept as registry entries it is associated with: its
 * resources carry a slot "path"; a resource is associated with its methods, which carry a slot
 * "httpMethod", and with its schemas (the other objects it is associated with).
 */
public class XMLServiceFinder {
	static final String PATH = "path";
	static final String HTTP_METHOD = "httpMethod";

	public XMLServiceFinder(Connection connection) {
	}

	public List<RegistryEntry> findResources(Service service) throws JAXRException {
		List<RegistryEntry> resources = new ArrayList<RegistryEntry>();
		for (RegistryObject target : associated(service, PATH, true)) {
			resources.add((RegistryEntry) target);
		}
		return resources;
	}

	public List<RegistryObject> findSchemas(RegistryEntry resource) throws JAXRException {
		return associated(resource, HTTP_METHOD, false);
	}

	/** The registry entries the object is associated with that have (or lack) the slot. */
	static List<RegistryObject> associated(RegistryObject object, String slot, boolean with) throws JAXRException {
		List<RegistryObject> found = new ArrayList<RegistryObject>();
		for (Object target : object.getAssociatedObjects()) {
			if (target instanceof RegistryEntry && (((RegistryEntry) target).getSlot(slot) != null) == with) {
				found.add((RegistryEntry) target);
			}
		}
		return found;
	}
}
