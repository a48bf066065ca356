/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.resourceaccess.managers;

import com.synenia.resourceaccess.resources.SyneNiaPermission;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Organization;

public interface PermissionManager {
	SyneNiaPermission getPermission(String permissionKey) throws JAXRException;

	SyneNiaPermission getPermission(String permissionKey, Organization organization) throws JAXRException;
}
