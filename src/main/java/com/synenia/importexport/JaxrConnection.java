package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaConnection;
import com.synenia.jaxr.SyneNiaLifeCycleManager;
import com.synenia.jaxr.SyneNiaObjectCache;
import com.synenia.jaxr.SyneNiaRegistryService;
import com.synenia.jaxr.ConnectionFactoryImpl;
import com.synenia.jaxr.importexport.ExportException;

import java.net.PasswordAuthentication;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.Connection;
import javax.xml.registry.ConnectionFactory;
import javax.xml.registry.JAXRException;
import javax.xml.registry.RegistryService;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.User;

import org.apache.log4j.Logger;

/**
 * The data for the import of objects or the export of SyneNia objects to the server.
 */
public class JaxrConnection
{

	public static final String rcsId = "@(#)$Id$"; //$NON-NLS-1$

	/** log4j Logger to be used in this package. */
	private static final Logger logger = Logger.getLogger(JaxrConnection.class);

	/** Url of the SyneNia Connection. */
	private String syneNiaUrl;
	/** The JAXR connection to a running SyneNia. */
	private Connection connection;
	private String user;
	private String password;
	/** Life cycle manager for the connection to a running SyneNia. */
	private BusinessLifeCycleManager businessLifeCycleManager;
	/** Query manager for the connection to a running SyneNia. */
	private BusinessQueryManager businessQueryManager;
	/** Error Message locale. */
	private Locale errorMessageLocale = null;
	/** Flag indicating whether this class created the connection. */
	private boolean connectionCreated;
	/**
	 * Set once by setObjectsModified and never reset; close() rolls back while it is true.
	 */
	private boolean objectsModified = false;

	/** Default organization. */
	private Organization defaultOrg = null;

	/**
	 * JaxrConnection Constructor.
	 * Sets the error message locale, the url, the user name and password from the given Connection.
	 * Requires that the user name and password used when creating the JAXR connection are known to being able to retrieve them again.
	 * @param connection The JAXR connection to SyneNia.
	 * @throws ExportException
	 */
	public JaxrConnection(SyneNiaConnection connection) throws ExportException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("in JaxrConnection: connection: " + connection); //$NON-NLS-1$
		}
		this.connection = connection;
		// This connection belongs to the caller, so close() will not close it.
		connectionCreated = false;
		// Set before the try so that the catch can build a localized message.
		setErrorMessageLocale();
		try {
			syneNiaUrl = connection.getQueryManagerURL();
			RegistryService registryService = connection.getRegistryService();
			businessQueryManager = registryService.getBusinessQueryManager();
			businessLifeCycleManager = registryService.getBusinessLifeCycleManager();
			// The first credential of the connection must be a PasswordAuthentication. The
			// password is copied into a String.
			PasswordAuthentication passwordAuthentication = JAXRConnectionUtil.getPasswordAuthentication(connection);
			user = passwordAuthentication.getUserName();
			password = new String(passwordAuthentication.getPassword());
		} catch (JAXRException jaxrException) {
			Message msg = new Message(getErrorMessageLocale());
			throw msg.getExportException(jaxrException, "INMIEE0001"); //$NON-NLS-1$
		}
		if (logger.isDebugEnabled()) {
			logger.debug("out JaxrConnection: connection"); //$NON-NLS-1$
		}
	}

	/**
	 * JaxrConnection Constructor.
	 * Sets the JAXR connection and gets the BusinessQueryManager and the BusinessLifeCycleManager.
	 * @param syneNiaUrl SyneNia url
	 * @param user the user name
	 * @param password the password
	 * @param isAutoLockDisabled true to disable auto locking
	 * @param sslProperties SSL connection properties.
	 * @param isRemoteSyneNia true if the connected SyneNia server runs on a remote computer.
	 * @throws ExportException
	 */
	public JaxrConnection(String syneNiaUrl, String user, String password, boolean isAutoLockDisabled, Properties sslProperties, boolean isRemoteSyneNia) throws ExportException
	{
		if (logger.isDebugEnabled()) {
			logger.debug("in JaxrConnection: url: " + syneNiaUrl + ", user: " + user); //$NON-NLS-1$ //$NON-NLS-2$
		}
		connectionCreated = true;
		this.syneNiaUrl = syneNiaUrl;
		// This sets one JVM-wide system property; the others stay as they are.
		// ConnectionFactory.newInstance reads the factory class from the
		// javax.xml.registry.ConnectionFactoryClass system property.
		Properties systemProperties = System.getProperties();
		systemProperties.setProperty("javax.xml.registry.ConnectionFactoryClass", "com.synenia.jaxr.ConnectionFactoryImpl"); //$NON-NLS-1$ //$NON-NLS-2$
		System.setProperties(systemProperties);

		try {
			ConnectionFactoryImpl connectionFactory = (ConnectionFactoryImpl)ConnectionFactory.newInstance();
			Properties properties = new Properties();
			properties.setProperty("javax.xml.registry.queryManagerURL", syneNiaUrl); //$NON-NLS-1$
			properties.setProperty("com.synenia.jaxr.BrowserBehaviour", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
			properties.setProperty("com.synenia.jaxr.importArchive", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
			if (isAutoLockDisabled) {
				properties.setProperty("com.synenia.jaxr.AutoLock", "no"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (isRemoteSyneNia) {
				properties.setProperty("com.synenia.jaxr.RemoteSyneNia", "yes"); //$NON-NLS-1$ //$NON-NLS-2$
			}

			connectionFactory.setProperties(properties);
			if (sslProperties != null) {
                connectionFactory.setSSLProperties(sslProperties);
			}
			connection = connectionFactory.createConnection();
			// With a null user no credentials are set and the password is not read.
			if (user != null) {
				Set registryCredentials = new LinkedHashSet(1);
				PasswordAuthentication passwordAuthentication = new PasswordAuthentication(user, password.toCharArray());
				registryCredentials.add(passwordAuthentication);
				connection.setCredentials(registryCredentials);
			}
			setErrorMessageLocale();		// Now it is safe to call setErrorMessageLocale.
			RegistryService registryService = connection.getRegistryService();
			businessQueryManager = registryService.getBusinessQueryManager();
			businessLifeCycleManager = registryService.getBusinessLifeCycleManager();
			// User and password are stored only after the connection is fully set up.
			this.user = user;
			this.password = password;
		} catch (JAXRException jaxrException) {
			// If the failure came before the locale was set, errorMessageLocale is still null
			// here.
			Message msg = new Message(getErrorMessageLocale());
			throw msg.getExportException(jaxrException, "INMIEE0018", syneNiaUrl); //$NON-NLS-1$
		}
		if (logger.isDebugEnabled()) {
			logger.debug("out JaxrConnection::const"); //$NON-NLS-1$
		}
	}

	/**
	 * JaxrConnection Constructor.
	 * Sets the JAXR connection and gets the BusinessQueryManager and the BusinessLifeCycleManager.
	 * @param csUrl SyneNia url
	 * @param user the user name
	 * @param password the password
	 * @param isAutoLockDisabled true to disable auto locking
	 * @param sslProperties SSL connection properties.
	 * @throws ExportException
	 */
	public JaxrConnection(String csUrl, String user, String password, boolean isAutoLockDisabled, Properties sslProperties) throws ExportException
	{
		this(csUrl, user, password, isAutoLockDisabled, sslProperties, false);
	}

	/**
	 * JaxrConnection Constructor.
	 * Sets the JAXR connection and gets the BusinessQueryManager and the BusinessLifeCycleManager.
	 * @param csUrl SyneNia url
	 * @param user the user name
	 * @param password the password
	 * @param isAutoLockDisabled true to disable auto locking
	 * @throws ExportException
	 */
	public JaxrConnection(String csUrl, String user, String password, boolean isAutoLockDisabled) throws ExportException
	{
		this(csUrl, user, password, isAutoLockDisabled, null);
	}

	/**
	 * JaxrConnection Constructor.
	 * Builds a new JaxrConnection from the url and SSL properties of the given connection.
	 * @param connection The connection to the server.
	 * @param user The user name.
	 * @param password The user password.
	 * @throws ExportException
	 */
	public JaxrConnection(SyneNiaConnection connection, String user, String password) throws ExportException
	{
		// This always disables auto locking and opens a connection of its own, which close() will
		// close. The given connection is only read for its url, SSL properties and remote flag.
		this(connection.getQueryManagerURL(), user, password, true, connection.getSSLProperties(), isRemoteSyneNia(connection));
	}

	/**
	 * See if the connection is to a remote SyneNia.
	 * Returns false if the connection class does not provide the method.
	 * @return true if the connected server is a remote SyneNia server.
	 */
	private static boolean isRemoteSyneNia(SyneNiaConnection connection)
	{
		// NoSuchMethodError is raised at run time when the loaded SyneNiaConnection class has
		// no isRemoteSyneNia method. That case counts as a local server.
		try {
			return connection.isRemoteSyneNia();
		} catch (NoSuchMethodError e) {
			return false;
		}
	}

	/**
	 * Get the locale code for error messages from the connection.
	 * @return The locale code for error messages from the connection.
	 */
	public final Locale getErrorMessageLocale()
	{
		return errorMessageLocale;
	}

	/**
	 * Set the locale code for error messages from the connection.
	 */
	public final void setErrorMessageLocale()
	{
		// Requires the connection to be set and to be a SyneNiaConnection.
		errorMessageLocale = ((SyneNiaConnection)connection).getErrorMessageLocale();
	}

	/**
	 * Get the getBusinessLifeCycleManager.
	 * @return getBusinessLifeCycleManager
	 */
	public BusinessLifeCycleManager getBusinessLifeCycleManager()
	{
		return businessLifeCycleManager;
	}

	/**
	 * Get the BusinessLifeCycleManager as a SyneNiaLifeCycleManager.
     * @return BusinessLifeCycleManager as a SyneNiaLifeCycleManager.
     */
	public SyneNiaLifeCycleManager getSyneNiaLCM()
	{
        return (SyneNiaLifeCycleManager) getBusinessLifeCycleManager();
	}

	/**
	 * Get the getBusinessQueryManager.
	 * @return getBusinessQueryManager
	 */
	public BusinessQueryManager getBusinessQueryManager()
	{
		return businessQueryManager;
	}

	/**
	 * Get the getConnection.
	 * @return getConnection
	 */
	public Connection getConnection()
	{
		return connection;
	}

	/**
	 * Get the SyneNiaConnection.
	 * @return The connection downcast to a SyneNiaConnection.
	 */
	public SyneNiaConnection getCSConnection() {
		return (SyneNiaConnection)connection;
	}

	/**
	 * Get the getUser.
	 * @return user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * Get the password.
	 * @return getPasasword
	 */
	public String getPasasword() {
		return password;
	}

	/**
	 * Get the syneNiaUrl.
	 * @return getSyneNiaUrl
	 */
	public String getSyneNiaUrl() {
		return syneNiaUrl;
	}

	/**
	 * Get the SyneNia WebDAV Url.
	 * @return the syneNiaUrl with the WebDAV path added,
	 */
	public String getSyneNiaWebdavUrl() {
		return syneNiaUrl + "/ino:dav/ino:dav";
	}

	/**
	 * Check whether this class created the connection.
	 */
	public boolean isConnectionCreated()
	{
		return connectionCreated;
	}

	/**
	 * Check whether any objects are modified.
	 */
	public boolean isObjectsModified()
	{
		return objectsModified;
	}

	/**
	 * Set a flag indicating that objects are modified.
	 */
	public void setObjectsModified()
	{
		objectsModified = true;
	}

	/**
	 * Getting the SyneNia user to which the specified connection belongs.
	 * @return The User object representing the current user for this Connection
	 * @throws JAXRException
	 */
	public User getCaller() throws JAXRException
	{
		SyneNiaRegistryService csSrv = (SyneNiaRegistryService)((SyneNiaConnection)connection).getRegistryService();
		return csSrv.getCaller();
	}

	/**
	 * Get the SyneNia server version.
	 * @return the version of the running SyneNia server as a string.
	 */
	public String getSyneNiaVersion()
	{
		try {
			SyneNiaRegistryService csSrv = (SyneNiaRegistryService)((SyneNiaConnection)connection).getRegistryService();
			return csSrv.getServerVersion();
		} catch (JAXRException e) {
			// "?" stands for an unknown version, so no exception reaches the caller.
			return "?";
		}
	}








	/**
	 * Set the submitting organization of the connection.
	 */
	public void setSubmittingOrganization(Organization organization) throws ExportException
	{
		try {
			((SyneNiaConnection)connection).setSubmittingOrganization(organization);
		} catch (JAXRException jaxrException) {
			Message msg = new Message(getErrorMessageLocale());
			throw msg.getExportException(jaxrException, "INMIEE0032", organization.toString()); //$NON-NLS-1$
		}
	}

	/** Get the submitting organization of the connection. */
	public Organization getSubmittingOrganization() throws JAXRException
	{
		return ((SyneNiaConnection)connection).getSubmittingOrganization();
	}

	/**
	 * Get the effective organization when importing TAX or type elements.
	 */
	public Organization getEffectiveImportOrganization() throws JAXRException
	{
		// Falls back to the caller's own organization when no submitting organization has been
		// chosen.
		Organization effectiveOrg = getSubmittingOrganization();
		if (effectiveOrg == null) {
			effectiveOrg = getCaller().getOrganization();
		}
		return effectiveOrg;
	}

	/**
	 * Check whether the organization used for importing has been set.
	 * @return true if the user has selected to import to a specific organization.
	 * @throws JAXRException
	 */
	public boolean isForcedImportOrganization() throws JAXRException
	{
		return getSubmittingOrganization() != null;
	}

	/**
	 * Get the default organization.
	 * @return the default organization..
	 */
	public Organization getDefaultOrg() throws JAXRException
	{
		// Fetched once and then cached. A null lookup result is fetched again on the next call.
		if (defaultOrg == null) {
			defaultOrg = (Organization)businessQueryManager.getRegistryObject("uddi:207ff1cc-25c5-544c-415c-5d98ea91060c"); //$NON-NLS-1$
		}
		return defaultOrg;
	}

	/**
	 * Get the SyneNia URL host and port prefix.
	 * @return the SyneNia URL host and port prefix.
	 */
	public String getUrlPrefix()
	{
		int index = syneNiaUrl.indexOf("//");
		index = syneNiaUrl.indexOf("/", index + 2);
		return index < 0 ? syneNiaUrl : syneNiaUrl.substring(0, index);
	}

	/**
	 * Clear the SyneNia object cache.
	 * @throws JAXRException
	 */
	public void clearObjectCache() throws JAXRException
	{
		RegistryService rs = getBusinessLifeCycleManager().getRegistryService();
		SyneNiaObjectCache objectCache = ((SyneNiaRegistryService)rs).getObjectCache();
		objectCache.clear();
	}

	/**
	 * Close the connection if allowed.
	 */
	public void close() throws ExportException
	{
		if (connection != null) {
			try {
				// Changes are rolled back before closing. This also happens on a connection
				// supplied by the caller, which then stays open.
				if (isObjectsModified()) {
					((SyneNiaConnection)connection).rollback();
				}
				if (isConnectionCreated()) {
					connection.close();
				}
			} catch (JAXRException jaxrException) {
				Message msg = new Message(getErrorMessageLocale());
				throw msg.getExportException(jaxrException, "INMIEE0019", syneNiaUrl); //$NON-NLS-1$
			}
			// Cleared only on success, so a second close() does nothing. After a failure the field
			// stays set.
			connection = null;
		}
	}

}
