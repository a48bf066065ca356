/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.lcmapi;

import javax.xml.registry.Connection;

public abstract class LCMFactory {
	public static LCMFactory newInstance() throws LCMException {
		throw new UnsupportedOperationException("LCMFactory.newInstance");
	}

	public abstract LCMRegistryService createLCMRegistryService(Connection connection) throws LCMException;
}
