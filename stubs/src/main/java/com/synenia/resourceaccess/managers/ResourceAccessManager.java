/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.resourceaccess.managers;

public interface ResourceAccessManager {
	GroupManager getGroupManager();

	PermissionManager getPermissionManager();

	RoleManager getRoleManager();

	UserManager getUserManager();

	com.synenia.resourceaccess.resources.SyneNiaUser getCurrentUser();

	ResourceImporter getImporter();

	void open();
}
