/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.webservice;

import com.synenia.jaxr.JAXRAccessor;
import com.synenia.jaxr.Registry;
import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.infomodel.SyneNiaExternalLink;
import java.io.IOException;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;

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

	/**
	 * The WSDL policy: writes the WSDL document of the service's original WSDL link into the
	 * repository from the service's stored data, its name and the access URIs of its bindings.
	 */
	public static void writeWSDL(Service service, Registry registry) throws JAXRException {
		SyneNiaExternalLink link = (SyneNiaExternalLink) getServiceEL(service);
		if (link == null || link.getRelativeURI() == null) {
			return;
		}
		String name = escape(service.getName().getValue());
		StringBuilder wsdl = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<definitions name=\"" + name
				+ "\" xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\">\n<service name=\"" + name + "\">\n");
		int port = 0;
		for (Object binding : service.getServiceBindings()) {
			wsdl.append("<port name=\"" + name + "Port" + ++port + "\"><soap:address location=\""
					+ escape(((ServiceBinding) binding).getAccessURI()) + "\"/></port>\n");
		}
		try {
			registry.writeWebdavFile(link.getRelativeURI(), wsdl.append("</service>\n</definitions>\n").toString());
		} catch (IOException e) {
			throw new JAXRException("cannot write the WSDL of " + link.getRelativeURI(), e);
		}
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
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
