/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.webservice;

/**
 * What a collector collects. The stand-in follows the imports of the files only when required
 * objects are collected; it collects no related objects to a depth, and no native services of
 * virtual services.
 */
public class WebServiceCollectorParameters {
	boolean collectRequired;

	public WebServiceCollectorParameters(int depth, boolean b1, boolean b2) {
	}

	public void setCollectRequired(boolean b) {
		collectRequired = b;
	}

	public void setIncludeNativeOfVirtual(boolean b) {
		if (b) {
			throw new UnsupportedOperationException("WebServiceCollectorParameters.setIncludeNativeOfVirtual(true)");
		}
	}
}
