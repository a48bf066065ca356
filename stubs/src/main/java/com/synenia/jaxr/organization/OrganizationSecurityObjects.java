/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.organization;

import javax.xml.registry.Connection;

public class OrganizationSecurityObjects {
	public OrganizationSecurityObjects(Connection connection) {
		throw new UnsupportedOperationException("OrganizationSecurityObjects.OrganizationSecurityObjects");
	}

	public Object getSecurityGroupResult(String groupIdOrName) {
		throw new UnsupportedOperationException("OrganizationSecurityObjects.getSecurityGroupResult");
	}

	public Object getSecurityUserResult(String userName) {
		throw new UnsupportedOperationException("OrganizationSecurityObjects.getSecurityUserResult");
	}
}
