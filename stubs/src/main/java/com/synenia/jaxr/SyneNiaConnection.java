/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr;

import java.util.Locale;
import java.util.Properties;
import javax.xml.registry.Connection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Organization;

public interface SyneNiaConnection extends Connection {
	Locale getErrorMessageLocale();

	Organization getSubmittingOrganization();

	void setSubmittingOrganization(Organization organization) throws JAXRException;

	Properties getSSLProperties();

	String getQueryManagerURL();

	boolean isRemoteSyneNia();

	void rollback();
}
