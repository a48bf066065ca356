/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.permission;

import com.synenia.jaxr.JAXRAccessor;
import javax.xml.registry.infomodel.RegistryObject;

public class PermissionChecker {
	public PermissionChecker(JAXRAccessor accessor) {
		throw new UnsupportedOperationException("PermissionChecker.PermissionChecker");
	}

	public boolean hasUpdatePermission(RegistryObject object) {
		throw new UnsupportedOperationException("PermissionChecker.hasUpdatePermission");
	}
}
