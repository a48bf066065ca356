/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.resourceaccess.managers;

import com.synenia.jaxr.Session;
import com.synenia.jaxr.infomodel.ObjectHandler;
import com.synenia.resourceaccess.resources.SyneNiaGroup;
import com.synenia.resourceaccess.resources.SyneNiaPermission;
import com.synenia.resourceaccess.resources.SyneNiaRole;
import com.synenia.resourceaccess.resources.SyneNiaUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.User;

/**
 * Users, groups, roles and permissions of the security store. The stand-in's security store is
 * the registry: its users, groups, roles and permissions are the stored objects of those kinds
 * (each object is its own resource), a role holds its permissions as references, and roles and
 * groups hold their users as associations. Every caller is an administrator.
 */
public class StandInResourceAccessManager implements ResourceAccessManager {
	private static final String RELATED_OBJECTS = "uddi:c3558cb9-574b-352b-77ca-de4390edd2e8";

	private final Session session;

	public StandInResourceAccessManager(Session session) {
		this.session = session;
	}

	public GroupManager getGroupManager() {
		return group -> (SyneNiaGroup) group;
	}

	public PermissionManager getPermissionManager() {
		return new PermissionManager() {
			public SyneNiaPermission getPermission(String permissionKey) throws JAXRException {
				return (SyneNiaPermission) session.getRegistryObject(permissionKey, "permission");
			}

			/** The organization's copy of the permission, made and stored on first use. */
			public SyneNiaPermission getPermission(String permissionKey, Organization organization) throws JAXRException {
				String key = organization.getKey().getId();
				for (Object permission : session.findObjects("permission", "organization", key)) {
					if (((RegistryObject) permission).getAssociatedObjects().stream().anyMatch(t -> t != null && permissionKey.equals(
							ObjectHandler.handler(t).getId()))) {
						return (SyneNiaPermission) permission;
					}
				}
				RegistryObject template = session.getRegistryObject(permissionKey, "permission");
				RegistryObject copy = (RegistryObject) ObjectHandler.create(session, "permission");
				copy.setName(template.getName());
				copy.setDescription(template.getDescription());
				ObjectHandler.handler(copy).set("organization", key);
				ObjectHandler.handler(copy).set("submittingOrganization", key);
				copy.addAssociation(session.createAssociation(template, (Concept) session.getRegistryObject(RELATED_OBJECTS)));
				session.saveObjects(List.of(copy));
				return (SyneNiaPermission) copy;
			}
		};
	}

	public RoleManager getRoleManager() {
		return new RoleManager() {
			public Collection<SyneNiaRole> getRoles(Organization organization) throws JAXRException {
				Collection<SyneNiaRole> roles = new ArrayList<SyneNiaRole>();
				for (Object role : session.findObjects("role", "organization", organization.getKey().getId())) {
					roles.add((SyneNiaRole) role);
				}
				return roles;
			}

			public SyneNiaRole createRole() {
				return (SyneNiaRole) ObjectHandler.create(session, "role");
			}
		};
	}

	public UserManager getUserManager() {
		return new UserManager() {
			public SyneNiaUser getUser(User user) {
				return (SyneNiaUser) user;
			}

			/** Saves the users with their roles. */
			public void save(Collection<SyneNiaUser> users) throws JAXRException {
				List<Object> objects = new ArrayList<Object>();
				for (SyneNiaUser user : users) {
					objects.add(user);
					objects.addAll(user.getRoles());
				}
				session.saveObjects(objects);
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

	/**
	 * Importing an object into the security store stores it with its entry; backing out deletes
	 * it. The relationships are the references and associations the objects carry, stored with
	 * them; no user is left unreferenced, since the store's users are the registry's.
	 */
	public ResourceImporter getImporter() {
		return new ResourceImporter() {
			public Collection<RegistryObject> deleteUnreferencedUsers() {
				return new ArrayList<RegistryObject>();
			}

			public void backout(Collection<RegistryObject> objects) throws JAXRException {
				List<Object> keys = new ArrayList<Object>();
				for (RegistryObject object : objects) {
					keys.add(object.getKey());
				}
				session.deleteObjects(keys);
			}

			public void executeImport(RegistryObject object) throws JAXRException {
				session.saveObjectsInternal(List.of(object), 0);
				session.getRegistry().setSecurityEntry(object.getKey().getId(), true);
			}

			public void importGRUPRelationships(Collection<RegistryObject> permissions, Collection<RegistryObject> groups,
					Collection<RegistryObject> users, Collection<RegistryObject> roles) {
			}

			public void importGroupUserRelationships(Collection<RegistryObject> users, Collection<RegistryObject> groups) {
			}

			public void setToRemoveGroupUsers(boolean b) {
			}
		};
	}

	public void open() {
	}
}
