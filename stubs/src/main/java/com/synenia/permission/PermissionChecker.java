/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.permission;

import com.synenia.jaxr.JAXRAccessor;
import javax.xml.registry.infomodel.RegistryObject;

/** Permissions of the caller: the stand-in models none, so every caller may update every object. */
public class PermissionChecker {
	public PermissionChecker(JAXRAccessor accessor) {
	}

	public boolean hasUpdatePermission(RegistryObject object) {
		return true;
	}
}
