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

public class ConnectionFactoryImpl extends ConnectionFactory {
	public void setSSLProperties(Properties sslProperties) {
		throw new UnsupportedOperationException("ConnectionFactoryImpl.setSSLProperties");
	}

	public Connection createConnection() throws JAXRException {
		throw new UnsupportedOperationException("ConnectionFactoryImpl.createConnection");
	}

	public FederatedConnection createFederatedConnection(Collection connections) throws JAXRException {
		throw new UnsupportedOperationException("ConnectionFactoryImpl.createFederatedConnection");
	}

	public Properties getProperties() throws JAXRException {
		throw new UnsupportedOperationException("ConnectionFactoryImpl.getProperties");
	}

	public void setProperties(Properties properties) throws JAXRException {
		throw new UnsupportedOperationException("ConnectionFactoryImpl.setProperties");
	}
}
