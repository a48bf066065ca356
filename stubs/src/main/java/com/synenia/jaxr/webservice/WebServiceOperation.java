/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.webservice;

import com.synenia.jaxr.JAXRAccessor;
import java.util.Collection;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;

public class WebServiceOperation {
	public WebServiceOperation(JAXRAccessor accessor, Object p1, Object p2) {
		throw new UnsupportedOperationException("WebServiceOperation.WebServiceOperation");
	}

	public Collection<RegistryObject> determineDangling(Service service) {
		throw new UnsupportedOperationException("WebServiceOperation.determineDangling");
	}
}
