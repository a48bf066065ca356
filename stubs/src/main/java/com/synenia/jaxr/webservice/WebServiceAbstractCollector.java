/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.webservice;

import java.util.Collection;
import javax.xml.registry.infomodel.RegistryObject;

public abstract class WebServiceAbstractCollector {
	public Collection<RegistryObject> getObjectList() {
		throw new UnsupportedOperationException("WebServiceAbstractCollector.getObjectList");
	}

	public Collection<String> getWebdavURIs() {
		throw new UnsupportedOperationException("WebServiceAbstractCollector.getWebdavURIs");
	}

	public Collection<String> getRequiredWebdavURIs() {
		throw new UnsupportedOperationException("WebServiceAbstractCollector.getRequiredWebdavURIs");
	}
}
