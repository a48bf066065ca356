/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.lcmapi;

import javax.xml.registry.Connection;

/** Creates the factory class named by the system property com.synenia.lcmapi.LCMFactoryClass. */
public abstract class LCMFactory {
	public static LCMFactory newInstance() throws LCMException {
		String factoryClass = System.getProperty("com.synenia.lcmapi.LCMFactoryClass");
		try {
			return (LCMFactory) Class.forName(factoryClass).getConstructor().newInstance();
		} catch (Exception e) {
			throw new LCMException("cannot create the LCM factory " + factoryClass, e);
		}
	}

	public abstract LCMRegistryService createLCMRegistryService(Connection connection) throws LCMException;
}
