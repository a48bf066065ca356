/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.organization;

import com.synenia.jaxr.Session;
import com.synenia.jaxr.common.JAXRBasics;

import javax.xml.registry.Connection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

/**
 * The security store's users and group entries. The stand-in's security store is the registry:
 * a security user is a stored user, a group entry a stored group, role or permission that has its
 * entry (Registry.hasSecurityEntry).
 */
public class OrganizationSecurityObjects {
	private final Session session;

	public OrganizationSecurityObjects(Connection connection) {
		this.session = Session.of(connection);
	}

	/** The stored group, role or permission of that key or name, null when there is none. */
	public Object getSecurityGroupResult(String groupIdOrName) throws JAXRException {
		for (String kind : new String[] { "group", "role", "permission" }) {
			Object entry = find(kind, groupIdOrName);
			if (entry != null) {
				return entry;
			}
		}
		return null;
	}

	/** The stored user of that name, null when there is none. */
	public Object getSecurityUserResult(String userName) throws JAXRException {
		return find("user", userName);
	}

	private Object find(String kind, String keyOrName) throws JAXRException {
		for (Object object : session.findObjects(kind, null, null)) {
			RegistryObject stored = (RegistryObject) object;
			if (session.getRegistry().exists(stored.getKey().getId()) && session.getRegistry().hasSecurityEntry(stored.getKey().getId())
					&& (keyOrName.equals(stored.getKey().getId()) || keyOrName.equals(JAXRBasics.getJAXRObjectName(stored)))) {
				return stored;
			}
		}
		return null;
	}
}
