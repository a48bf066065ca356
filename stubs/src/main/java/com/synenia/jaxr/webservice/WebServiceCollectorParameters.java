/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.webservice;

public class WebServiceCollectorParameters {
	public WebServiceCollectorParameters(int depth, boolean b1, boolean b2) {
		throw new UnsupportedOperationException("WebServiceCollectorParameters.WebServiceCollectorParameters");
	}

	public void setCollectRequired(boolean b) {
		throw new UnsupportedOperationException("WebServiceCollectorParameters.setCollectRequired");
	}

	public void setIncludeNativeOfVirtual(boolean b) {
		throw new UnsupportedOperationException("WebServiceCollectorParameters.setIncludeNativeOfVirtual");
	}
}
