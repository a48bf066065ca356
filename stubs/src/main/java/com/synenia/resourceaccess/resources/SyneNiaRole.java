/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.resourceaccess.resources;

import java.util.Collection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.Organization;

public interface SyneNiaRole {
	Collection<Association> getAssociations() throws JAXRException;

	Organization getOrganization();

	void addAssociations(Collection<Association> associations);

	void addPermissions(Collection<SyneNiaPermission> permissions);

	void save() throws JAXRException;

	void setDescription(InternationalString description);

	void setDisplayName(InternationalString displayName);

	void setOrganization(Organization organization);

	void setUserDefined(boolean b);
}
