/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.xmlservice;

import com.synenia.jaxr.JAXRAccessor;
import com.synenia.jaxr.infomodel.ObjectHandler;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import java.util.List;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;

/** REST and XML services: services classified as such; virtual ones are classified as virtual. */
public class XMLServiceUtil {
	private static final String REST = "uddi:4bfe8ff6-5748-11df-8f93-e10301966579";
	private static final String VIRTUAL_REST = "uddi:23df1bc6-5748-11df-8f93-97814ee36e05";
	private static final String XML = "uddi:54907c75-1bad-11df-9255-da71f3be2ece";
	private static final String VIRTUAL_XML = "uddi:3eb6eb55-1bad-11df-9255-974a9cdeaacf";

	/** A service with a virtual object type, or a virtual REST or XML service. */
	public static boolean isAnyVirtualService(RegistryObject object) throws JAXRException {
		return object instanceof Service && (isVirtualRESTService((Service) object) || isVirtualXMLService((Service) object)
				|| ((SyneNiaRegistryObject) object).getVirtualObjectType() != null);
	}

	public static boolean isRESTService(Service service) throws JAXRException {
		return ((SyneNiaRegistryObject) service).isClassifiedWith(REST);
	}

	public static boolean isVirtualRESTService(Service service) throws JAXRException {
		return ((SyneNiaRegistryObject) service).isClassifiedWith(VIRTUAL_REST);
	}

	public static boolean isVirtualXMLService(Service service) throws JAXRException {
		return ((SyneNiaRegistryObject) service).isClassifiedWith(VIRTUAL_XML);
	}

	public static boolean isXMLService(Service service) throws JAXRException {
		return ((SyneNiaRegistryObject) service).isClassifiedWith(XML);
	}

	/** A virtual REST or XML service, undeployed, becomes a REST or XML service again; it is saved. */
	public static void convertVirtualXmlRest(JAXRAccessor accessor, Service service) throws JAXRException {
		for (Object classification : service.getClassifications()) {
			ObjectHandler handler = ObjectHandler.handler(classification);
			if (VIRTUAL_REST.equals(handler.getReferenceKey("concept")) || VIRTUAL_XML.equals(handler.getReferenceKey("concept"))) {
				handler.set("concept", VIRTUAL_REST.equals(handler.getReferenceKey("concept")) ? REST : XML);
			}
		}
		accessor.getLCMgr().saveObjects(List.of(service));
	}
}
