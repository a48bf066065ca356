/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.importexport;

import java.util.Collection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Organization;

/** What the registry asks of an import while it saves a new organization: its own groups, roles and permissions. */
public interface ImportArchiveAccessor {
	Collection getPermission(Organization org) throws JAXRException;

	Collection getPredefinedRoles(Organization org) throws JAXRException;

	Collection getPredefinedGroups(Organization org) throws JAXRException;
}
