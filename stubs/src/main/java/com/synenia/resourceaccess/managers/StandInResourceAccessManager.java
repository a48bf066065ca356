/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.resourceaccess.managers;

import com.synenia.resourceaccess.resources.SyneNiaRole;
import com.synenia.resourceaccess.resources.SyneNiaUser;

import java.util.Collection;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.User;

/**
 * Users, groups, roles and permissions of the security store. The stand-in models no roles:
 * its every caller is an administrator. The store itself is not done.
 */
public class StandInResourceAccessManager implements ResourceAccessManager {
	public GroupManager getGroupManager() {
		throw new UnsupportedOperationException("ResourceAccessManager.getGroupManager");
	}

	public PermissionManager getPermissionManager() {
		throw new UnsupportedOperationException("ResourceAccessManager.getPermissionManager");
	}

	public RoleManager getRoleManager() {
		throw new UnsupportedOperationException("ResourceAccessManager.getRoleManager");
	}

	public UserManager getUserManager() {
		return new UserManager() {
			public SyneNiaUser getUser(User user) {
				throw new UnsupportedOperationException("UserManager.getUser");
			}

			public void save(Collection<SyneNiaUser> users) {
				throw new UnsupportedOperationException("UserManager.save");
			}
		};
	}

	public SyneNiaUser getCurrentUser() {
		return new SyneNiaUser() {
			public Collection<RegistryObject> adjustImported() {
				throw new UnsupportedOperationException("SyneNiaUser.adjustImported");
			}

			public Collection<SyneNiaRole> getRoles() {
				throw new UnsupportedOperationException("SyneNiaUser.getRoles");
			}

			public void addRoles(Collection<SyneNiaRole> roles) {
				throw new UnsupportedOperationException("SyneNiaUser.addRoles");
			}

			public boolean isSyneNiaAdministrator() {
				return true;
			}
		};
	}

	public ResourceImporter getImporter() {
		throw new UnsupportedOperationException("ResourceAccessManager.getImporter");
	}

	public void open() {
	}
}
