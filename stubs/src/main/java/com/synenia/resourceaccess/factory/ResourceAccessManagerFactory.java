/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.resourceaccess.factory;

import com.synenia.resourceaccess.managers.ResourceAccessManager;
import com.synenia.resourceaccess.managers.StandInResourceAccessManager;
import java.util.Set;

public abstract class ResourceAccessManagerFactory {
	public static ResourceAccessManagerFactory newInstance() {
		return new ResourceAccessManagerFactory() {
			public ResourceAccessManager createResourceManager(Set<Object> credentials) {
				return new StandInResourceAccessManager();
			}
		};
	}

	public abstract ResourceAccessManager createResourceManager(Set<Object> credentials);
}
