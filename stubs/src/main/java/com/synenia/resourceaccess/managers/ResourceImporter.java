/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.resourceaccess.managers;

import java.util.Collection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

public interface ResourceImporter {
	Collection<RegistryObject> deleteUnreferencedUsers();

	void backout(Collection<RegistryObject> objects) throws JAXRException;

	void executeImport(RegistryObject object) throws JAXRException;

	void importGRUPRelationships(Collection<RegistryObject> permissions, Collection<RegistryObject> groups, Collection<RegistryObject> users, Collection<RegistryObject> roles);

	void importGroupUserRelationships(Collection<RegistryObject> users, Collection<RegistryObject> groups);

	void setToRemoveGroupUsers(boolean b);
}
