/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr;

import java.net.PasswordAuthentication;
import java.util.Properties;
import java.util.Set;
import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.Connection;
import javax.xml.registry.JAXRException;

/** A connection with its query and lifecycle managers, opened from a URL or handed in. */
public class JAXRAccessor {
	private final SyneNiaConnection connection;
	private final boolean opened;

	public JAXRAccessor(String url, String user, String password) throws JAXRException {
		this(url, user, password, null);
	}

	public JAXRAccessor(String url, String user, String password, Properties sslProperties) throws JAXRException {
		ConnectionFactoryImpl factory = new ConnectionFactoryImpl();
		Properties properties = new Properties();
		properties.setProperty("javax.xml.registry.queryManagerURL", url);
		factory.setProperties(properties);
		factory.setSSLProperties(sslProperties);
		connection = (SyneNiaConnection) factory.createConnection();
		connection.setCredentials(Set.of(new PasswordAuthentication(user, password.toCharArray())));
		opened = true;
	}

	public JAXRAccessor(SyneNiaConnection connection) {
		this.connection = connection;
		opened = false;
	}

	public Connection getConnection() {
		return connection;
	}

	public BusinessLifeCycleManager getLCMgr() throws JAXRException {
		return connection.getRegistryService().getBusinessLifeCycleManager();
	}

	public BusinessQueryManager getQMgr() throws JAXRException {
		return connection.getRegistryService().getBusinessQueryManager();
	}

	private PasswordAuthentication getCredentials() throws JAXRException {
		return (PasswordAuthentication) connection.getCredentials().iterator().next();
	}

	public String getUser() throws JAXRException {
		return getCredentials().getUserName();
	}

	public String getPassword() throws JAXRException {
		return new String(getCredentials().getPassword());
	}

	/** Closes the connection if this accessor opened it. */
	public void close() {
		if (opened) {
			try {
				connection.close();
			} catch (JAXRException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
