/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.webservice;

import com.synenia.jaxr.JAXRAccessor;
import com.synenia.jaxr.common.JAXRBasics;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.Service;

/**
 * The objects a WSDL registration makes. The stand-in registers no WSDL files: its WSDL links are
 * the external links classified as "original wsdlInterface" or "copy of wsdlInterface".
 */
public class WebServiceRegistrator {
	/** The service's original WSDL link, null when it has none. */
	public static ExternalLink getServiceEL(Service service) throws JAXRException {
		return getSpecObjectEL(service, "original wsdlInterface");
	}

	/** The service's external link classified with the name, null when it has none. */
	public static ExternalLink getSpecObjectEL(Service service, String name) throws JAXRException {
		for (Object link : service.getExternalLinks()) {
			if (JAXRBasics.isClassified((ExternalLink) link, name, name)) {
				return (ExternalLink) link;
			}
		}
		return null;
	}

	/** A service with a WSDL link and no binding: registered from an abstract WSDL. */
	public static boolean isAbstractService(JAXRAccessor accessor, Service service) throws JAXRException {
		return getServiceEL(service) != null && service.getServiceBindings().isEmpty();
	}

	/** Made by a WSDL registration only, which the stand-in does not do. */
	public static boolean isPrivateOasisExternalLink(ExternalLink externalLink) {
		return false;
	}

	/** Made by a WSDL registration only, which the stand-in does not do. */
	public static boolean isSubWsdlExternalLink(ExternalLink externalLink) {
		return false;
	}
}
