package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaConnection;

import java.net.PasswordAuthentication;
import java.util.Iterator;
import java.util.Set;

import javax.xml.registry.JAXRException;

/**
 * A utility to get the authentication information as a PasswordAuthentication object.
 */
public class JAXRConnectionUtil
{

	/**
	 * Get the user and password informaton as a PasswordAuthentication object.
	 * @return the credential information: the "user" and "password" elements.
	 * @throws JAXRException
	 */
	public static PasswordAuthentication getPasswordAuthentication(SyneNiaConnection connection) throws JAXRException
	{
		Set credentials = connection.getCredentials();
		// Only the first credential is examined. A PasswordAuthentication is returned, anything
		// else throws, and an empty set gives null.
		for (Iterator i = credentials.iterator(); i.hasNext();) {
			Object object = i.next();
			if (object instanceof PasswordAuthentication) {
				return (PasswordAuthentication)object;
			} else {
				throw new UnsupportedOperationException("did not find password authentication in connection credentials"); //$NON-NLS-1$
			}
		}
		return null;
	}

}
