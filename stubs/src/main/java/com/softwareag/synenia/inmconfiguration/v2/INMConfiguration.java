/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.inmconfiguration.v2;

public class INMConfiguration {
	public static INMConfiguration getInstance() {
		throw new UnsupportedOperationException("INMConfiguration.getInstance");
	}

	public String getAPIExportServiceEndpoint() {
		throw new UnsupportedOperationException("INMConfiguration.getAPIExportServiceEndpoint");
	}
}
