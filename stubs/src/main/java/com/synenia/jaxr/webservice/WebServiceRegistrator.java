/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.webservice;

import com.synenia.jaxr.JAXRAccessor;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.Service;

public class WebServiceRegistrator {
	public static ExternalLink getServiceEL(Service service) {
		throw new UnsupportedOperationException("WebServiceRegistrator.getServiceEL");
	}

	public static ExternalLink getSpecObjectEL(Service service, String name) {
		throw new UnsupportedOperationException("WebServiceRegistrator.getSpecObjectEL");
	}

	public static boolean isAbstractService(JAXRAccessor accessor, Service service) {
		throw new UnsupportedOperationException("WebServiceRegistrator.isAbstractService");
	}

	public static boolean isPrivateOasisExternalLink(ExternalLink externalLink) {
		throw new UnsupportedOperationException("WebServiceRegistrator.isPrivateOasisExternalLink");
	}

	public static boolean isSubWsdlExternalLink(ExternalLink externalLink) {
		throw new UnsupportedOperationException("WebServiceRegistrator.isSubWsdlExternalLink");
	}
}
