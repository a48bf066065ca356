package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaLifeCycleManager;
import com.synenia.jaxr.SyneNiaRegistryService;
import com.synenia.jaxr.exceptions.AccessViolationException;
import com.synenia.jaxr.exceptions.TypeMismatchException;
import com.synenia.jaxr.importexport.ExportException;
import com.synenia.jaxr.webservice.WebServiceFileUtils;

import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.xml.registry.JAXRException;

import org.apache.log4j.Logger;

/**
 * Importing type schema resources.
 */
public class ImportWebdavTypeResources extends AbstractImportWebdavResources
{
	/**
	 * Write failures are recorded in the schema table below; only the JAXR exceptions caught in
	 * write are logged here.
	 */
	private static final Logger logger = Logger.getLogger(ImportWebdavTypeResources.class);

	/**
	 * Schema processing collections.
	 */
	private ImportSchemaInfoTable schemaInfoTable;



	/**
	 * Standard constructor.
	 * @param importContext the import context
	 * @param importZipFile the zip file
	 * @param eventCallback import event callback
	 * @param schemaInfoTable the schema information collections
	 */
	public ImportWebdavTypeResources(ImportContext importContext, ImportZipFile importZipFile, com.synenia.jaxr.importexport.IEventCallback eventCallback,
		ImportSchemaInfoTable schemaInfoTable)
	{
		super(importContext, importZipFile, eventCallback);
		// The table is kept by reference, so the written, failed, ignored and rejected results
		// recorded here are seen by whoever passed it in.
		this.schemaInfoTable = schemaInfoTable;
	}



	public ImportSchemaInfoTable getImportSchemaInfoTable()
	{
		return schemaInfoTable;
	}

	/**
	 * Write the resource.
	 * The schema is repaired before it is saved.
	 */
	@Override
	protected void write(WebDavResource webDavResource, String zipFileEntryName, boolean isFileExists) throws Exception
	{
		InputStream inputStream = getImportZipFile().getZipFileEntryStream(zipFileEntryName);
		String webdavFilename = webDavResource.getWebdavFilename();
        // The entry name must exist in the archive. The whole schema is read into memory before it
        // is repaired.
        StringBuffer schema = WebServiceFileUtils.getContentFromStream(inputStream);
		if (logger.isDebugEnabled()) {
			logger.debug("write: " + webdavFilename); //$NON-NLS-1$
		}
		try {
			// Only AccessViolationException and JAXRException are handled below. Any other
			// exception thrown here reaches the caller with nothing recorded in the table.
			VerifyTypeSchema schemaVerifier = new VerifyTypeSchema(schema);
			String usableSchema = schemaVerifier.repair();
			// In simulate mode nothing is saved. The file is still reported as accepted and
			// recorded as written, so a simulation shows the same outcome as a real run.
			if (!isSimulate()) {
				SyneNiaLifeCycleManager lifeCycleManager = (SyneNiaLifeCycleManager)getJaxrConnection().getBusinessLifeCycleManager();
				lifeCycleManager.saveSchema(webdavFilename, usableSchema);
			}
			getEventCallback().accept(webdavFilename);
			schemaInfoTable.addWritten(zipFileEntryName, isFileExists);
		} catch (AccessViolationException e) {
			logger.error("AccessViolationException from saveSchema: " + e); //$NON-NLS-1$
			// A new file gets the INMIEE0044 exception naming the schema. An existing file is
			// recorded as failed without a message.
			if (!isFileExists) {
				String schemaName = schemaInfoTable.getSchemaName(zipFileEntryName);
				ExportException exportException = getMsg().getExportException("INMIEE0044",  schemaName); //$NON-NLS-1$
				schemaInfoTable.addWriteFailedException(zipFileEntryName, exportException);
			} else {
				schemaInfoTable.addWriteFailed(zipFileEntryName);
			}
		} catch (JAXRException e) {
			logger.error("Exception from saveSchema: " + e); //$NON-NLS-1$
			String schemaName = schemaInfoTable.getSchemaName(zipFileEntryName);
			ExportException exportException = getWriteFailedException(e, schemaName, isFileExists);
			schemaInfoTable.addWriteFailedException(zipFileEntryName, exportException);
		}
	}

	/**
	 * Create the write failed exception.
	 * The error message is cut off before any stack trace it contains.
	 * @param e the JAXRException
	 * @param schemaName the schema type name
	 * @param isFileExists true if the file already exists.
	 */
	private ExportException getWriteFailedException(Exception e, String schemaName, boolean isFileExists)
	{
		// The message must not be null. Text from the first "Stacktrace" on is dropped, so "Bad
		// type Stacktrace: at ..." becomes "Bad type ". A match at index 0 keeps the whole
		// message, so the result is never cut to empty.
		String errorMessage = e.getMessage();
		int stacktraceIndex = errorMessage.indexOf("Stacktrace"); //$NON-NLS-1$
		if (stacktraceIndex > 0) {
			errorMessage = errorMessage.substring(0, stacktraceIndex);
		}
		// Only a type mismatch on an existing file gets INMIEE0064. Every other failure, including
		// a mismatch on a new file, uses INMIEE0048.
		if (e instanceof TypeMismatchException && isFileExists) {
			return getMsg().getExportException(e, "INMIEE0064", schemaName, errorMessage); //$NON-NLS-1$
		}
		return getMsg().getExportException(e, "INMIEE0048", schemaName, errorMessage); //$NON-NLS-1$
	}

	/**
	 * Check if the import object is to be ignored.
	 */
	@Override
	protected boolean isExistingFileToImport(String zipFileEntryName, Date zipFileEntryDate, Date webdavDate) throws JAXRException
	{
		// An ignored type is never imported as an existing file, whatever the two dates say.
		if (schemaInfoTable.isTypeIgnored(zipFileEntryName)) {
			return false;
		}
		return super.isExistingFileToImport(zipFileEntryName, zipFileEntryDate, webdavDate);
	}

	/**
	 * Mark the file as IGNORED.
	 * Add the file to the ignored collection.
	 */
	@Override
	protected void handleIgnoredFile(String zipFileEntryName, boolean isFileSameDate)
	{
		// Ignored types are always recorded as having the same date. The same flag goes to both
		// the base class and the table.
		if (schemaInfoTable.isTypeIgnored(zipFileEntryName)) {
			isFileSameDate = true;
		}
		super.handleIgnoredFile(zipFileEntryName, isFileSameDate);
		schemaInfoTable.addIgnored(zipFileEntryName, isFileSameDate);
	}

	/**
	 * Check if the object is rejected according to the schema information collections.
	 */
	@Override
	protected boolean checkRejected(String webdavName, String zipFileEntryName) throws JAXRException
	{
		// The decision rests on the zip entry name alone; the WebDAV name is not used.
		return schemaInfoTable.isReject(zipFileEntryName);
	}

	/**
	 * Handle the rejected file.
	 */
	@Override
	protected void handleRejected(String webdavFilename, String zipFileEntryName)
	{
		ExportException exportException = getMsg().getExportException("INMIEE0063"); //$NON-NLS-1$
		getEventCallback().reject(webdavFilename, exportException);
	}

	/**
	 * Check whether the type resource has been replaced by another one in the archive.
	 * @return true if the relative XSD name is among the replaced XSDs.
	 */
	@Override
	protected boolean handleOlderFile(String zipFileEntryName)
	{
		// Compared by the relative WebDAV name, not the full zip entry name.
		String relativeXsdName = ImportTypeReplaces.getRelativeWebdavName(zipFileEntryName);
		return schemaInfoTable.getReplacedXsds().contains(relativeXsdName);

	}

	/**
	 * Clean up after the import.
	 * Clear the SyneNia type caches.
	 */
	@Override
	protected void cleanup() throws JAXRException
	{
		SyneNiaRegistryService srv = (SyneNiaRegistryService)getJaxrConnection().getConnection().getRegistryService();
		// Every import object type name gets its cache cleared, whether or not a schema of that
		// type was written, and also in simulate mode.
		Collection<String> importObjectNames = getImportContext().getImportObjectTypeNames();
		for (String importObjectName : importObjectNames) {
			srv.clearTypeCache(importObjectName);
		}
	}

	/**
	 * Type resources keep no resolved SDL files: the setter discards its argument and the getter
	 * always returns null.
	 */
	@Override
	protected void setResolvedSDLFiles(Map<String, String> resolvedSDLfiles) {
		 
	}

	@Override
	protected Map<String, String> getResolvedSDLFiles() {
		return null;
	}


}
