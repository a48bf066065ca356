/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.xmlservice;

import java.util.List;
import javax.xml.registry.Connection;
import javax.xml.registry.infomodel.RegistryEntry;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;

public class XMLServiceFinder {
	public XMLServiceFinder(Connection connection) {
		throw new UnsupportedOperationException("XMLServiceFinder.XMLServiceFinder");
	}

	public List<RegistryEntry> findResources(Service service) {
		throw new UnsupportedOperationException("XMLServiceFinder.findResources");
	}

	public List<RegistryObject> findSchemas(RegistryEntry resource) {
		throw new UnsupportedOperationException("XMLServiceFinder.findSchemas");
	}
}
