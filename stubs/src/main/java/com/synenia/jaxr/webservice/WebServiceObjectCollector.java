/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.webservice;

import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.infomodel.Service;

public class WebServiceObjectCollector extends WebServiceAbstractCollector {
	public WebServiceObjectCollector(BusinessQueryManager bqm, Service service, WebServiceCollectorParameters parameters) {
		throw new UnsupportedOperationException("WebServiceObjectCollector.WebServiceObjectCollector");
	}
}
