/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.webservice;

import com.synenia.jaxr.JAXRAccessor;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import java.util.List;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Service;

public class WebServiceAbstractServiceUtil {
	/** A virtual service, undeployed, becomes an abstract service: without its bindings and virtual type; it is saved. */
	public static void convertToAbstract(JAXRAccessor accessor, Service service) throws JAXRException {
		service.removeServiceBindings(service.getServiceBindings());
		Concept virtualType = ((SyneNiaRegistryObject) service).getVirtualObjectType();
		for (Object classification : service.getClassifications()) {
			if (((Classification) classification).getConcept().equals(virtualType)) {
				service.removeClassification((Classification) classification);
			}
		}
		accessor.getLCMgr().saveObjects(List.of(service));
	}
}
