/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr;

import java.util.Properties;
import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.Connection;

public class JAXRAccessor {
	public JAXRAccessor(String url, String user, String password) {
		throw new UnsupportedOperationException("JAXRAccessor.JAXRAccessor");
	}

	public JAXRAccessor(String url, String user, String password, Properties sslProperties) {
		throw new UnsupportedOperationException("JAXRAccessor.JAXRAccessor");
	}

	public JAXRAccessor(SyneNiaConnection connection) {
		throw new UnsupportedOperationException("JAXRAccessor.JAXRAccessor");
	}

	public Connection getConnection() {
		throw new UnsupportedOperationException("JAXRAccessor.getConnection");
	}

	public BusinessLifeCycleManager getLCMgr() {
		throw new UnsupportedOperationException("JAXRAccessor.getLCMgr");
	}

	public BusinessQueryManager getQMgr() {
		throw new UnsupportedOperationException("JAXRAccessor.getQMgr");
	}

	public String getUser() {
		throw new UnsupportedOperationException("JAXRAccessor.getUser");
	}

	public String getPassword() {
		throw new UnsupportedOperationException("JAXRAccessor.getPassword");
	}

	public void close() {
		throw new UnsupportedOperationException("JAXRAccessor.close");
	}
}
