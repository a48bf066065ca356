/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.xmlservice;

import com.synenia.jaxr.SyneNiaConnection;
import javax.xml.registry.infomodel.Service;

public class RestServiceHandler {
	public RestServiceHandler(SyneNiaConnection connection) {
		throw new UnsupportedOperationException("RestServiceHandler.RestServiceHandler");
	}

	public String getOpenAPIDocument(Service service) {
		throw new UnsupportedOperationException("RestServiceHandler.getOpenAPIDocument");
	}

	public String getSwaggerDocument(Service service) {
		throw new UnsupportedOperationException("RestServiceHandler.getSwaggerDocument");
	}
}
