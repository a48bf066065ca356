/*
 * Turns the WebDAV resources named by ExportWebdavEntry items into in-memory zip entries. export()
 * walks the entries: a plain resource becomes one entry with its content read into a ByteBuffer,
 * an empty folder becomes an empty entry whose name ends in '/', and a non-empty folder is
 * expanded into entries for its contents. Entry names join the optional directory, the webDAV root
 * constant and the resource URI. A failure on a resource outside the XMLSchemas path is recorded
 * in failures and the loop goes on; any other failure ends the export with an ExportException.
 */
package com.synenia.importexport;

import com.softwareag.cst.util.base.FileUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.wvcm.WvcmException;

import org.apache.log4j.Logger;

public class ExportWebdav {
	private static Logger logger = Logger.getLogger(ExportOperation.class);
	private static boolean logDebug = logger.isDebugEnabled();

	private ExportRuntimeParameter runtimeParamters;
	private Collection<ExportWebdavEntry> webdavURIs;
	/**
	 * Filled by export(), and not emptied between calls, so a second call appends to the earlier
	 * entries.
	 */
	private Collection<ExportZipFileEntry> result;
	private String directory;
	/**
	 * HashSet keyed by URI, so only the first failure recorded for a URI is kept.
	 */
	private Collection<ExportWebdavFailure> failures;

	public ExportWebdav(ExportRuntimeParameter runtimeParamters, Collection<ExportWebdavEntry> webdavURIs) {
		this.runtimeParamters = runtimeParamters;
		this.webdavURIs = webdavURIs;
		this.result = new ArrayList<ExportZipFileEntry>();
		this.failures = new HashSet<ExportWebdavFailure>();
		setDirectory(null);
	}

	public Collection<ExportWebdavFailure> getFailures() {
		return this.failures;
	}

	/**
	 * Normalizes to an empty string or a value ending in '/': null gives "", "out" gives "out/",
	 * and "out/" is unchanged.
	 */
	public final void setDirectory(String directory) {
		this.directory = (directory == null ? "" : directory);
		if ((this.directory.length() > 0) && (!this.directory.endsWith("/")))
			this.directory = (this.directory + "/");
	}

	public Collection<ExportZipFileEntry> export() throws com.synenia.jaxr.importexport.ExportException {
		if (logDebug) {
			logger.debug("in ExportWebdav:exportURI(), count: " + this.webdavURIs.size());
		}

		for (ExportWebdavEntry webdavURIEntry : this.webdavURIs) {
			String relativeWebdavURI = webdavURIEntry.getWebdavURI();
			String zipEntryName = getZipFileEntryName(relativeWebdavURI);
			if (logDebug) {
				logger.debug("exportURI(): zipEntryName: " + zipEntryName);
			}
			try {
				WebDavResource webDavResource = new WebDavResource(relativeWebdavURI,
						this.runtimeParamters.getWebDavConnection());

				// A non-empty folder gets no entry of its own; only its contents are written.
				if (webDavResource.isFolder()) {
					if (webDavResource.isFolderEmpty()) {
						this.result
								.addAll(exportExternalDirectory(relativeWebdavURI, zipEntryName, webDavResource));
					} else {
						addFolderContents(webDavResource);
					}
				} else {
					this.result.addAll(exportExternalFile(relativeWebdavURI, zipEntryName));
				}
			} catch (Exception e) {
				logger.info("export() webdav exception occurred for " + relativeWebdavURI, e);
				// Failures under the XMLSchemas path are fatal; all other paths are recorded as
				// warnings.
				if (isWarning(relativeWebdavURI)) {
					this.failures.add(new ExportWebdavFailure(relativeWebdavURI, e));
				} else {
					throw this.runtimeParamters.getMsg()
							.getExportException(e, "INMIEE0001", new Object[0]);
				}
			}
		}
		if (logDebug) {
			logger.debug("out ExportWebdav:exportURI()");
		}

		return this.result;
	}

	/**
	 * Any exception here reaches export()'s handler under the parent folder's URI, and entries
	 * already added for earlier children stay in result.
	 */
	private void addFolderContents(WebDavResource webDavResource) throws WvcmException,
			com.synenia.jaxr.importexport.ExportException {
		if (logDebug) {
			logger.debug("in addFolderContents(): " + webDavResource);
		}
		Collection<String> contents = webDavResource.getFolderContents(true);
		for (String uri : contents) {
			String zipEntryName = getZipFileEntryName(uri);

			WebDavResource contentResource = new WebDavResource(uri, this.runtimeParamters.getWebDavConnection());

			// Non-empty sub-folders returned here get no entry in this loop.
			if (contentResource.isFolder()) {
				if (contentResource.isFolderEmpty()) {
					this.result.addAll(exportExternalDirectory(uri, zipEntryName, contentResource));
				}
			} else {
				this.result.addAll(exportExternalFile(uri, zipEntryName));
			}
		}
		if (logDebug) {
			logger.debug("out addFolderContents()");
		}
	}

	/**
	 * Returns false only for URIs under the XMLSchemas path.
	 */
	private boolean isWarning(String relativeWebdavURI) {
		if (relativeWebdavURI.startsWith("/projects/SyneNia/XMLSchemas/")) {
			return false;
		}
		return true;
	}

	private String getZipFileEntryName(String webdavURI) {
		String zipRoot = FileUtil.combinePaths(this.directory, ExportZipConstants.WEBDAV_DIR);
		return FileUtil.combinePaths(zipRoot, webdavURI);
	}

	/**
	 * Reopens the resource by path and reads its whole content into one ByteBuffer entry; any
	 * failure is rethrown as INMIEE0014 with the path.
	 */
	private Collection<ExportZipFileEntry> exportExternalFile(String relativeWebdavPath, String zipEntryName)
			throws com.synenia.jaxr.importexport.ExportException {
		ArrayList result = new ArrayList();
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("in ExportWebdav:exportExternalFile(): " + relativeWebdavPath);
			}
			WebDavResource webDavResource = new WebDavResource(relativeWebdavPath,
					this.runtimeParamters.getWebDavConnection());

			ExportZipFileEntry zipFileEntry = new ExportZipFileByteBufferEntry(zipEntryName,
					webDavResource.getLastModifiedDate(), webDavResource.getContentType(),
					webDavResource.readContentAsByteBuffer(), relativeWebdavPath);

			result.add(zipFileEntry);
		} catch (Exception exception) {
			logger.info("exportExternalFile(): unexpected exception occurred at " + relativeWebdavPath, exception);
			throw this.runtimeParamters.getMsg()
					.getExportException(exception, "INMIEE0014", new Object[] { relativeWebdavPath });
		}
		if (logger.isDebugEnabled()) {
			logger.debug("out ExportWebdav:exportExternalFile()");
		}
		return result;
	}

	private Collection<ExportZipFileEntry> exportExternalDirectory(String relativeFolderpath, String zipEntryName,
			WebDavResource webDavResource) throws com.synenia.jaxr.importexport.ExportException {
		if (logger.isDebugEnabled()) {
			logger.debug("in ExportWebdav:exportExternalDirectory(): " + relativeFolderpath);
		}
		ArrayList result = new ArrayList();
		try {
			// The trailing '/' marks the entry as a directory, and a zero-length buffer gives it
			// no content.
			ExportZipFileEntry zipFileEntry = new ExportZipFileByteBufferEntry(zipEntryName + "/",
					webDavResource.getLastModifiedDate(), webDavResource.getContentType(), ByteBuffer.allocate(0),
					relativeFolderpath);

			result.add(zipFileEntry);
		} catch (Exception exception) {
			logger.info("exportExternalDirectory(): unexpected exception occurred at " + zipEntryName, exception);
			throw this.runtimeParamters.getMsg()
					.getExportException(exception, "INMIEE0014", new Object[] { relativeFolderpath });
		}
		if (logger.isDebugEnabled()) {
			logger.debug("out ExportWebdav:exportExternalDirectory()");
		}
		return result;
	}
}
