/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.resourceaccess.managers;

import java.util.Collection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.User;

public interface UserManager {
	com.synenia.resourceaccess.resources.SyneNiaUser getUser(User user);

	void save(Collection<com.synenia.resourceaccess.resources.SyneNiaUser> users) throws JAXRException;
}
