/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.webservice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.xml.registry.infomodel.RegistryObject;

/**
 * The objects and repository files of a service. getRequiredWebdavURIs gives the collector's own
 * list (a URI removed from it is no longer collected); getWebdavURIs a fresh copy of it.
 */
public abstract class WebServiceAbstractCollector {
	final List<RegistryObject> objectList = new ArrayList<RegistryObject>();
	final List<String> requiredWebdavURIs = new ArrayList<String>();

	public Collection<RegistryObject> getObjectList() {
		return objectList;
	}

	public Collection<String> getWebdavURIs() {
		return new ArrayList<String>(requiredWebdavURIs);
	}

	public Collection<String> getRequiredWebdavURIs() {
		return requiredWebdavURIs;
	}
}
