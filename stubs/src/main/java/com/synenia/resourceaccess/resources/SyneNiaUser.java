/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.resourceaccess.resources;

import java.util.Collection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

public interface SyneNiaUser {
	Collection<RegistryObject> adjustImported();

	Collection<SyneNiaRole> getRoles() throws JAXRException;

	void addRoles(Collection<SyneNiaRole> roles) throws JAXRException;

	boolean isSyneNiaAdministrator();
}
