/*
 * Imports a list of archive entries into the WebDAV store one at a time, and a subclass decides
 * how each entry is written, rejected or dropped. loadResources maps each zip entry name to a
 * WebDAV path and asks checkRejected before contacting the server. It then compares the archive
 * entry date with the server's last-modified date through isExistingFileToImport, which chooses
 * between write and handleIgnoredFile. After the loop it calls cleanup once, but an exception from
 * any entry ends the loop before cleanup is reached. Context, connection, zip file and callback
 * are set at construction, and subclasses read the simulate flag and the imported users back
 * through accessors.
 */
package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaConnection;
import com.synenia.jaxr.importexport.ExportException;
import com.synenia.jaxr.importexport.IEventCallback;
import com.softwareag.synenia.commons.util.RegistryUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.wvcm.WvcmException;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

public abstract class AbstractImportWebdavResources {

	private static final Logger logger = Logger.getLogger(ImportWebdavResources.class);
	
	private ImportContext importContext;
	private JaxrConnection jaxrConnection;
	private ImportZipFile importZipFile;
	private IEventCallback eventCallback;
	private boolean simulate;
	/**
	 * Never null, because the constructor starts it empty and setImportedUsers replaces null with
	 * a new empty list.
	 */
	private Collection<RegistryObject> importedUsers;

	/**
	 * Called for each entry chosen for import; isFileExists is true when the target already
	 * existed on the server, including an existing empty folder.
	 */
	abstract protected void write(final WebDavResource webDavResource, final String zipFileEntryName, final boolean isFileExists)throws Exception;
	
	/**
	 * Asked before any WebDAV request for the entry; true sends the entry to handleRejected and
	 * skips it.
	 */
	protected abstract boolean checkRejected(String webdavFilename, String zipFileEntryName) throws JAXRException;

	protected abstract void handleRejected(String webdavFilename, String zipFileEntryName);
	
	/**
	 * 	Forces the overwrite/ignore of this file, based on the overwrite option. Returns true for 'to be imported'
	 */
	protected abstract boolean handleOlderFile(String zipFileEntryName);
	
	/**
	 * Runs once, after loadResources has handled every entry without an exception.
	 */
	protected abstract void cleanup() throws JAXRException;

	abstract protected void setResolvedSDLFiles(Map<String, String> resolvedSDLFiles);

	/**
	 * Maps a zip entry name to another entry name whose WebDAV path becomes the write target; an
	 * empty map leaves every path unchanged.
	 */
	abstract protected Map<String, String> getResolvedSDLFiles();

	/**
	 * Constructor.
	 * 
	 * @param importContextArg
	 *            ImportContext
	 * @param importZipFileArg
	 *            ImportZipFile
	 * @param eventCallback
	 *            IEventCallback
	 */
	public AbstractImportWebdavResources(final ImportContext importContextArg, final ImportZipFile importZipFileArg, final IEventCallback eventCallback) {
		this.importContext = importContextArg;
		this.jaxrConnection = importContextArg.getJaxrConnection();
		this.importZipFile = importZipFileArg;
		this.eventCallback = eventCallback;
		this.simulate = false;
		this.importedUsers = new ArrayList<RegistryObject>();
	}

	/**
	 * Returns the JaxrConnection.
	 * 
	 * @return JaxrConnection
	 */
	public JaxrConnection getJaxrConnection() {
		return jaxrConnection;
	}

	public ImportContext getImportContext() {
		return importContext;
	}

	/**
	 * Returns the ImportZipFile.
	 * 
	 * @return ImportZipFile
	 */
	public ImportZipFile getImportZipFile() {
		return importZipFile;
	}

	public IEventCallback getEventCallback() {
		return eventCallback;
	}

	/**
	 * Returns the imported Users.
	 * 
	 * @return Collection
	 */
	public Collection<RegistryObject> getImportedUsers() {
		return importedUsers;
	}

	/**
	 * Sets the imported Users.
	 * 
	 * @param importedUsers
	 */
	public void setImportedUsers(final Collection<RegistryObject> importedUsers) {
		this.importedUsers = importedUsers == null ? new ArrayList<RegistryObject>() : importedUsers;
	}

	/**
	 * Set the simulate mode.
	 * 
	 * @param simulateArg
	 */
	public void setSimulate(final boolean simulateArg) {
		this.simulate = simulateArg;
	}

	/**
	 * Returns the simulate mode.
	 * @return boolean
	 */
	public boolean isSimulate() {
		return simulate;
	}

	/**
	 * Returns the boolean value of replace option.
	 * @return boolean
	 */
	protected boolean isReplaceOption() {
		return this.getImportContext().isReplaceOption();
	}

	/**
	 * Load resources in SyneNia.
	 * For each webDav resource, a SyneNia workspace resource will be created.
	 * @param webDavList
	 * @throws Exception 
	 */
	public void loadResources(final Collection<String> webDavList) throws Exception {
		if (logger.isDebugEnabled())
			logger.debug("in " + getClass().getName() + ":loadResources() " + jaxrConnection.getSyneNiaWebdavUrl());
		// One connection, built from the JAXR connection's WebDAV URL, credentials and SSL
		// properties, serves every resource in this call.
		final WebDavConnection webDavConnection = new WebDavConnection(jaxrConnection.getSyneNiaWebdavUrl(), jaxrConnection.getUser(), jaxrConnection.getPasasword(),((SyneNiaConnection) jaxrConnection.getConnection()).getSSLProperties());
		Map<String, String> resolvedSDLFiles = getResolvedSDLFiles();
		for (final String zipFileEntryName : webDavList) {
			boolean isFileToImport = true;
			boolean isFileSameDate = false;
			boolean isFileExists = false;
			final Date zipFileEntryDate = importZipFile.getZipFileEntryDate(zipFileEntryName);
			String webdavFilename = getWebdavFilename(zipFileEntryName);  
			if(webdavFilename == null) 
				continue;
			
			if(checkRejected(webdavFilename, zipFileEntryName)){
				handleRejected(webdavFilename, zipFileEntryName);
				continue;
			}
			if (logger.isDebugEnabled())
				logger.debug("loadResources(): next filename: " + webdavFilename);
			// When the map holds a substitute for this entry, only the WebDAV path changes; the
			// rejection check above and the archive date still use the original entry name.
			if(RegistryUtil.isNotEmpty(resolvedSDLFiles)){
				String resolvedZipEntryName = resolvedSDLFiles.get(zipFileEntryName);
				if (resolvedZipEntryName != null){
					webdavFilename = getWebdavFilename(resolvedZipEntryName);
				}
			}
			final WebDavResource webDavResource = new WebDavResource(webdavFilename, webDavConnection);
			try {
				isFileExists = webDavResource.exists();
				if (isFileExists) {
				    // An existing empty folder skips the date comparison, so isFileToImport stays
				    // true and the entry is passed to write.
				    if(!webDavResource.isFolder() || !webDavResource.isFolderEmpty() ) {
                        final Date webdavDate = webDavResource.getLastModifiedDate();
                    // The dates count as equal only when they match to the millisecond; this flag
                    // only selects the message that handleIgnoredFile reports.
                    isFileSameDate = zipFileEntryDate.compareTo(webdavDate) == 0;
                    isFileToImport = isExistingFileToImport(zipFileEntryName, zipFileEntryDate, webdavDate);
                    
				    
				    if (logger.isDebugEnabled()) {
						logger.debug("loadResources(): file exists, ToImport: " + isFileToImport + ", sameDate: " + isFileSameDate);
						logger.debug("                 Date(archive): " + zipFileEntryDate + ", Date(webdav): " + webdavDate);
					}
				}
				}
			}
			catch (final WvcmException wvcme) {
				// Missing permissions become a JAXRException that carries the localized message
				// for the user and path; any other WebDAV failure is rethrown unchanged and stops
				// the import.
				if(WvcmException.ReasonCode.UNAUTHORIZED.equals(wvcme.getReasonCode()) || 
						WvcmException.ReasonCode.FORBIDDEN.equals(wvcme.getReasonCode())) {
					//http.status=401 - "Unauthorized"
					//http.status=403 - "Forbidden" - access denied
					final ExportException e = importContext.getMsg().getExportException("INMIEE0074", jaxrConnection.getUser(), webdavFilename);
					throw new JAXRException(e.getMessage()); // plain JAXR exception
				}
				else
					throw wvcme;
			}
			
			if (isFileToImport) {
				write(webDavResource, zipFileEntryName, isFileExists);
			} else {
				handleIgnoredFile(zipFileEntryName,isFileSameDate);
			}
		}
		cleanup();
		if (logger.isDebugEnabled())
			logger.debug("out " + getClass().getName() + ":loadResources()");
	}

	/**
	 * Decides for an existing target: an archive entry older than the server copy is imported only
	 * with the replace option or when handleOlderFile agrees, an equal date means skip, and a
	 * newer entry is imported. For example, archive 10:00 against server 11:00 with replace off
	 * defers to handleOlderFile, while archive 12:00 returns true.
	 */
	protected boolean isExistingFileToImport(final String zipFileEntryName, final Date zipFileEntryDate, final Date webdavDate) throws JAXRException {   		
		boolean isFileToImport = true;
		if (zipFileEntryDate.before(webdavDate)) {
			if(!isReplaceOption()) 
				isFileToImport = handleOlderFile(zipFileEntryName);
		} else if (zipFileEntryDate.compareTo(webdavDate) == 0) {
				isFileToImport = false; // known to be the same
		}

		return isFileToImport;
	}

	/**
	 * Same-date entries are reported through accept with the ignored-document message, and older
	 * ones through warning with the old-document message, both under the path derived from the
	 * unresolved entry name.
	 */
	protected void handleIgnoredFile(final String zipFileEntryName, final boolean isSameDateFile) {
		String webdavFilename = getWebdavFilename(zipFileEntryName);  
		if (isSameDateFile) {
			final ExportException exportException = getMsg().getExportException(Message.MSG_IGNDOC);
			eventCallback.accept(webdavFilename, exportException);
		} else {
			final ExportException exportException = getMsg().getExportException(Message.MSG_OLDDOC);
			eventCallback.warning(webdavFilename, exportException);
		}
	}
	
	/**
	 * Drops everything up to and including the first occurrence of WEBDAV_DIR, so an entry of the
	 * form prefix + WEBDAV_DIR + "a/b.txt" becomes "a/b.txt"; a name without it is returned
	 * unchanged.
	 */
	protected String getWebdavFilename(final String zipFileEntryName){
		String webdavFilename = zipFileEntryName;
		final int idx = zipFileEntryName.indexOf(ExportZipConstants.WEBDAV_DIR);
		if (idx >= 0) webdavFilename = zipFileEntryName.substring(idx + ExportZipConstants.WEBDAV_DIR.length());
		
		return webdavFilename;
	}
	
	/**
	 * Builds a fresh Message on each call, using the connection's error-message locale.
	 */
	protected Message getMsg() {
		return new Message(jaxrConnection.getErrorMessageLocale());
	}
}
