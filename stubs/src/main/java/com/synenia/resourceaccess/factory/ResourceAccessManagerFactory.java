/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.resourceaccess.factory;

import com.synenia.jaxr.Session;
import com.synenia.resourceaccess.managers.ResourceAccessManager;
import com.synenia.resourceaccess.managers.StandInResourceAccessManager;
import java.util.Set;
import javax.xml.registry.Connection;

public abstract class ResourceAccessManagerFactory {
	/** A manager of the registry of the connection the credentials hold. */
	public static ResourceAccessManagerFactory newInstance() {
		return new ResourceAccessManagerFactory() {
			public ResourceAccessManager createResourceManager(Set<Object> credentials) {
				for (Object credential : credentials) {
					if (credential instanceof Connection) {
						return new StandInResourceAccessManager(Session.of(credential));
					}
				}
				throw new IllegalArgumentException("no connection among the credentials");
			}
		};
	}

	public abstract ResourceAccessManager createResourceManager(Set<Object> credentials);
}
