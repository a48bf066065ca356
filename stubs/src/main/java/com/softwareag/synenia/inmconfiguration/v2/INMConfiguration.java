/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.inmconfiguration.v2;

import com.synenia.jaxr.xmlservice.APIExportService;

/** The server's settings: the stand-in takes them from system properties. */
public class INMConfiguration {
	private static final INMConfiguration INSTANCE = new INMConfiguration();

	public static INMConfiguration getInstance() {
		return INSTANCE;
	}

	/**
	 * The system property synenia.apiexport.endpoint, a URL on this machine such as
	 * http://localhost:53307/SyneNia/apiexport. The stand-in serves it in this JVM for the
	 * registry of that host and port (see APIExportService).
	 */
	public String getAPIExportServiceEndpoint() throws Exception {
		String endpoint = System.getProperty("synenia.apiexport.endpoint");
		if (endpoint == null) {
			throw new IllegalStateException("the API export service endpoint is not set: system property synenia.apiexport.endpoint");
		}
		APIExportService.serve(endpoint);
		return endpoint;
	}
}
