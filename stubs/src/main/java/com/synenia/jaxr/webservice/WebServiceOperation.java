/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.webservice;

import com.synenia.jaxr.JAXRAccessor;
import java.util.ArrayList;
import java.util.Collection;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;

/** The operations of web services. */
public class WebServiceOperation {
	public WebServiceOperation(JAXRAccessor accessor, Object p1, Object p2) {
	}

	/** The operations no longer in the service: the stand-in keeps no operation objects, so none. */
	public Collection<RegistryObject> determineDangling(Service service) {
		return new ArrayList<RegistryObject>();
	}
}
