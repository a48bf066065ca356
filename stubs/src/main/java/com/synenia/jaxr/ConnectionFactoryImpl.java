/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr;

import java.util.Collection;
import java.util.Properties;
import javax.xml.registry.Connection;
import javax.xml.registry.ConnectionFactory;
import javax.xml.registry.FederatedConnection;
import javax.xml.registry.JAXRException;

/** Opens a session on the registry of the property javax.xml.registry.queryManagerURL. */
public class ConnectionFactoryImpl extends ConnectionFactory {
	private Properties properties = new Properties();
	private Properties sslProperties;

	public void setSSLProperties(Properties sslProperties) {
		this.sslProperties = sslProperties;
	}

	public Connection createConnection() throws JAXRException {
		return (Connection) new Session(properties, sslProperties).getProxy();
	}

	public FederatedConnection createFederatedConnection(Collection connections) throws JAXRException {
		throw new UnsupportedOperationException("ConnectionFactoryImpl.createFederatedConnection");
	}

	public Properties getProperties() throws JAXRException {
		return properties;
	}

	public void setProperties(Properties properties) throws JAXRException {
		this.properties = properties;
	}
}
