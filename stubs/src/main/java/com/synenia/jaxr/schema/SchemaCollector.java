/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.schema;

import java.util.Collection;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.infomodel.RegistryEntry;

public class SchemaCollector {
	public SchemaCollector(BusinessQueryManager bqm, RegistryEntry schema) {
		throw new UnsupportedOperationException("SchemaCollector.SchemaCollector");
	}

	public Collection<String> getComponentWebdavURIs() {
		throw new UnsupportedOperationException("SchemaCollector.getComponentWebdavURIs");
	}

	public Collection<String> getRequiredWebdavURIs() {
		throw new UnsupportedOperationException("SchemaCollector.getRequiredWebdavURIs");
	}

	public Collection<String> getSharedWebdavURIs() {
		throw new UnsupportedOperationException("SchemaCollector.getSharedWebdavURIs");
	}
}
