/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr;

import javax.xml.registry.JAXRException;

/** A JAXRAccessor whose connection behaves as the registry's browser does; here the same one. */
public class JAXRBrowserModeAccessor extends JAXRAccessor {
	public JAXRBrowserModeAccessor(String url, String user, String password) throws JAXRException {
		super(url, user, password);
	}
}
