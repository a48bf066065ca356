/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.xmlservice;

import com.synenia.jaxr.JAXRAccessor;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;

public class XMLServiceUtil {
	public static boolean isAnyVirtualService(RegistryObject object) {
		throw new UnsupportedOperationException("XMLServiceUtil.isAnyVirtualService");
	}

	public static boolean isRESTService(Service service) {
		throw new UnsupportedOperationException("XMLServiceUtil.isRESTService");
	}

	public static boolean isVirtualRESTService(Service service) {
		throw new UnsupportedOperationException("XMLServiceUtil.isVirtualRESTService");
	}

	public static boolean isVirtualXMLService(Service service) {
		throw new UnsupportedOperationException("XMLServiceUtil.isVirtualXMLService");
	}

	public static boolean isXMLService(Service service) {
		throw new UnsupportedOperationException("XMLServiceUtil.isXMLService");
	}

	public static void convertVirtualXmlRest(JAXRAccessor accessor, Service service) {
		throw new UnsupportedOperationException("XMLServiceUtil.convertVirtualXmlRest");
	}
}
