/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.webservice;

import com.synenia.jaxr.JAXRAccessor;
import javax.xml.registry.infomodel.Service;

public class WebServiceAbstractServiceUtil {
	public static void convertToAbstract(JAXRAccessor accessor, Service service) {
		throw new UnsupportedOperationException("WebServiceAbstractServiceUtil.convertToAbstract");
	}
}
