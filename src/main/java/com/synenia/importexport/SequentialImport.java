package com.synenia.importexport;

import com.synenia.importexport.ImportArchiveContent.FilenameInfo;
import com.synenia.jaxr.SyneNiaConnection;
import com.synenia.jaxr.JAXRAccessor;
import com.synenia.jaxr.JAXRBrowserModeAccessor;
import com.synenia.jaxr.importexport.IEventCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.AuditableEvent;
import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

/**
 * Imports the top objects of a zip archive one at a time, each through its own ImportOperation
 * limited to a single key. The order is organizations (parents before children), then concepts,
 * classification schemes, type concepts and services, then all the rest sorted by major version.
 */
public class SequentialImport {
	
    private static final Logger logger = Logger.getLogger(SequentialImport.class);
    
	/**
	 * Read once when the class loads, so later changes to the log level do not affect these debug
	 * checks.
	 */
	private static final boolean logDebug = logger.isDebugEnabled();

	/**
	 * Constant identifying the document type with organization.
	 */
	private static final String DOCTYPE_NAME_ORG = "organization";

	/**
	 * Constant identifying the document type with classification schemes.
	 */
	private static final String DOCTYPE_NAME_SCHEME = "classificationScheme";

	/**
	 * Constant identifying the document type with classification categories.
	 */
	private static final String DOCTYPE_NAME_CAT = "concept";
	
	/**
	 * Constant identifying the document type with types.
	 */
	private static final String DOCTYPE_NAME_TYPE = "type-concept";

	/**
	 * Constant identifying the document type with services.
	 */
	private static final String DOCTYPE_NAME_SERVICE = "service";
	

	private AbstractImportConnection importConnection;
	
    /**
     * Name of zip file to be imported
     */
    private String zipFileName;

    /**
     * Callback for events. Default is a SequentialBatchEventCallback.
     */
    private IEventCallback eventCallback;
	
    /**
     * Additional parameters for import.
     */
    private ImportOperationParameters parameters;

    /**
     * UDDI keys of the objects to be imported. If empty, all objects are imported.
     */
    private String[] importKeys;

    /**
     * Skip this number of objects before starting import.
     */
    private int skipCount;
    
    /**
     * For log printout: number of imported objects.
     */
    private int importCounter;

    /**
     * List of all imported objects.
     */
    private List<FilenameInfo> importedFiles = new ArrayList<FilenameInfo>();

    /**
     * Opens its own registry connection from the URL and credentials at the start of execute and
     * closes it at the end.
     */
    public SequentialImport(String syneNiaUrl, String user, String password, String zipFileName) {
        importConnection = new InternalConnection(syneNiaUrl, user, password);
        skipCount = 0;
        this.zipFileName = zipFileName;
        eventCallback = new SequentialBatchEventCallback();
        importCounter = 0;
        setImportKeys(null);
        setParameters(new ImportOperationParameters());
    }
    
    /**
     * Uses a connection owned by the caller. Open and close do nothing here, so closing it stays
     * the caller's job.
     */
    public SequentialImport(SyneNiaConnection connection, String zipFileName) {
        importConnection = new IncomingConnection(connection);
        skipCount = 0;
        this.zipFileName = zipFileName;
        eventCallback = new SequentialBatchEventCallback();
        importCounter = 0;
        setImportKeys(null);
        setParameters(new ImportOperationParameters());
    }
    
    /**
     * parameters must not be null. This also reloads skipCount. execute uses up skipCount and does
     * not restore it, so a second run skips again only if this is called again.
     */
    public final void setParameters(ImportOperationParameters parameters) {
    	this.parameters = parameters;
    	skipCount = parameters.getSkipCount();
    }
    
    /**
     * null is stored as an empty array, which means import everything.
     */
    public final void setImportKeys(String[] importKeys) {
        this.importKeys = importKeys != null ? importKeys : new String[0];
    
    	}

    public void setEventCallback(IEventCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    /**
     * Import the registry objects from zip file.
     * 
     * @throws Exception
     */
    public void execute() throws Exception {
        if(logDebug) logger.debug("SequentialImport.execute() : " + zipFileName);

		// Opened before the try block, so a failing open never reaches close.
		importConnection.open();
        try {
            ImportArchiveContent content = new ImportArchiveContent(zipFileName);

	        Collection<FilenameInfo> fileInfos = content.getTopObjectsInfos();
	        
	        // filter out all fileInfos not in the importKeys list
	        fileInfos = filterKeys(fileInfos );
	        
	        if(logDebug) {
	        	for (FilenameInfo fi : fileInfos) {
	        		logger.debug("  OBJECT: " + fi);
	        	}
	        }
	        
			// Thrown inside the try block, so the connection is still closed.
			if ( !content.toProcess() ) {
				Message msg = new Message(Locale.getDefault());
				throw msg.getExportException(
						new IllegalArgumentException(), "INMIEE0028",
						Integer.valueOf(1));
			}
			
			// First process organizations...
			// The organization entries have to be sorted:
			// - first process the top-level organizations
			// - then direct-children of these
			// - then direct-children of these etc.
			//
            Collection<FilenameInfo> orgs = getFilenameInfos(fileInfos, DOCTYPE_NAME_ORG);
            orgs = sortOrgs(orgs);
            importSequential(orgs);
            // Removing each group keeps later doctype lookups and the final catch-all group from
            // importing the same entries again.
            fileInfos.removeAll(orgs);

            Collection<FilenameInfo> cats = getFilenameInfos(fileInfos, DOCTYPE_NAME_CAT);
            importSequential(cats);
            fileInfos.removeAll(cats);
            
            Collection<FilenameInfo> taxlcm = getFilenameInfos(fileInfos, DOCTYPE_NAME_SCHEME);
            importSequential(taxlcm);
            fileInfos.removeAll(taxlcm);

            Collection<FilenameInfo> types = getFilenameInfos(fileInfos, DOCTYPE_NAME_TYPE);
            importSequential(types);
            fileInfos.removeAll(types);
            
            Collection<FilenameInfo> services = getFilenameInfos(fileInfos, DOCTYPE_NAME_SERVICE);
            importSequential(services);
            fileInfos.removeAll(services);
            
            // Whatever is left is ordered only by major version.
            fileInfos = sortEntries(fileInfos);
            importSequential(fileInfos);
            
        } finally {
            importConnection.close();
            // Only the counter is reset here; skipCount is not.
            importCounter = 0;	// to be ready for next invocation
        }
    }
    
    public List<FilenameInfo> getImportedFiles() {
		return importedFiles;
	}

    
    /**
     * A key listed twice adds its entry twice. The second visit finds the entry already processed,
     * but it is still added to importedFiles.
     */
    private Collection<FilenameInfo> filterKeys(Collection<FilenameInfo> fileInfos ) {
        if (logDebug) logger.debug("SequentialImport.filterKeys: " + importKeys.length);
    
    	// short cut: no keys given, so nothing is filtered
    	if(importKeys.length == 0) { return fileInfos; }
    	// keep only fileInfos whose key is contained in importKeys
    	Collection<FilenameInfo> filteredFileInfos = new ArrayList<FilenameInfo>();
    	for (FilenameInfo fileInfo : fileInfos) {
    		for (String importKey : importKeys) {
				if(importKey.equals(fileInfo.getUddiKey())) {
					filteredFileInfos.add(fileInfo);
				}
			}
    	}
    	return filteredFileInfos;
	}
	
	private Collection<FilenameInfo> sortEntries(Collection<FilenameInfo> fileInfos ) {
		SequentialSortSequences sortSeq = new SequentialSortSequences(fileInfos);
		return sortSeq.sortByVersion();
	}
	
	/**
     * Sort organizations definitions. First the top-level organizations are processed.
     * Then the direct children of these are processed, etc.
     * 
     * @param fileInfos unsorted organization file infos. Must NOT contain null.
     * @return sorted organization file infos.
     */
    private Collection<FilenameInfo> sortOrgs(Collection<FilenameInfo> fileInfos ) {
		SequentialSortSequences sortSeq = new SequentialSortSequences(fileInfos);
		return sortSeq.sortOrgs();
		
	}

	/**
	 * An entry marked processed by an earlier import in the same group prints no header and uses
	 * no skip, but it is still added to importedFiles. List-only entries are added too; skipped
	 * entries are not.
	 */
	private void importSequential(Collection<FilenameInfo> fileInfos ) throws Exception {
		for (FilenameInfo fileInfo : fileInfos) {
			if(logDebug) {
				logger.debug("SequentialImport.importSequential: next file: " + fileInfo  + ", processed: " + fileInfo.isProcessed());
			}
			if( ! fileInfo.isProcessed() ) {
				printHeaderLine(fileInfo);
	            // skipCount is a field, so the skip counts across all groups in import order.
	            if( skipCount > 0) {
	            	--skipCount;
	            	// skipped objects are not recorded as imported
	            	continue;
	            } else {
	                if( ! parameters.isListOnly() ) {
	                  ImportOperation importOperation = new ImportOperation( importConnection.get(),zipFileName);
	                  // The shared parameters are applied to every new operation.
	                  parameters.setParameters(importOperation);

	                  importOperation.setEventCallback(eventCallback);
	                  importOperation.addImportKey(fileInfo.getUddiKey());
	                  importOperation.execute();
	                  // Only entries of the current group are marked. Objects of other groups
	                  // brought in by this import are imported again when their group comes.
	                  checkForProcessed(importOperation.getImportedObjectsToSave(),fileInfos);
	                }
	            }
			}
        	importedFiles.add(fileInfo);
			
		}
		
		
	}

	/**
	 * AuditableEvent results are ignored. Every entry in fileInfos must have a non-null UDDI key,
	 * or equals throws.
	 */
	private void checkForProcessed(Collection<RegistryObject> importedObjects, Collection<FilenameInfo> fileInfos) throws JAXRException {
		for (RegistryObject importedObject : importedObjects) {
			if (!(importedObject instanceof AuditableEvent)) {
				String key = importedObject.getKey().getId();
				for (FilenameInfo fileInfo : fileInfos) {
					String fileInfoKey = fileInfo.getUddiKey();
					if(fileInfoKey.equals(key)) {
						fileInfo.setProcessed(true);
						if (logDebug) {
							logger.debug("SequentialImport.checkForProcessed: mark as processed: " + fileInfo.getObjectName());
						}
					}
				}
			}
		}
	}

	/**
	 * Called before skipCount is decremented, so "Skipping" refers to this entry. Skipped and
	 * imported entries share one numbering. With skipCount 2, entries 1 and 2 print "Skipping" and
	 * entry 3 prints "Importing".
	 */
	private void printHeaderLine(FilenameInfo fileInfo) {
		++importCounter;
        String message;
        String actionText;
        
        actionText = skipCount > 0 ? "Skipping" : "Importing";
        message = "\n" + importCounter + ". " + actionText + " \"" + fileInfo.getObjectName()
        	+ "\" type=" + fileInfo.getTypeName() + ", key=" + fileInfo.getUddiKey();

	       	// Check doctypes for which the version is added
		    String doctye = fileInfo.getDoctypeName();
	       	// The version is shown only for doctypes other than these four, always as major
	       	// version plus ".0", e.g. 3 prints "version=3.0".
	       	if( ! (doctye.equalsIgnoreCase(DOCTYPE_NAME_ORG) 
	       			|| doctye.equalsIgnoreCase(DOCTYPE_NAME_SCHEME)
	       			|| doctye.equalsIgnoreCase(DOCTYPE_NAME_CAT)
	       			|| doctye.equalsIgnoreCase(DOCTYPE_NAME_TYPE)) ) {
	       		StringBuilder sb = new StringBuilder(message);
	       		sb.append(", version=");
	       		sb.append(fileInfo.getMajorVersion());
	       		sb.append(".0");
	       		message = sb.toString();
	       	}
	       	System.out.println(message);
	}

	/**
	 * Get all {@link FilenameInfo} items from <code>fileInfos</code> with the specified document
	 * type.
	 * 
	 * @param fileInfos all file infos
	 * @param doctypeName document type to retrieve, e.g. DOCTYPE_NAME_SCHEME.
	 * @return the Collection with FilenameInfo items corresponding to the the specified document
	 * type or empty collection if there is no such file.
	 */
	private Collection<FilenameInfo> getFilenameInfos(
			Collection<FilenameInfo> fileInfos, String doctypeName) {
        // Doctypes match ignoring case. getDoctypeName must not return null.
        Collection<FilenameInfo> result = new ArrayList<FilenameInfo>();
        for (FilenameInfo fileInfo : fileInfos) {
            if( fileInfo.getDoctypeName().equalsIgnoreCase(doctypeName) ) {
                result.add(fileInfo);
            }
        }
        if(logDebug){
            logger.debug("SequentialImport.getFilenameInfos() : " + doctypeName + ": " + result.size());
        }
        return result;
	}
    
	/**
	 * get() is only valid between open() and close().
	 */
	abstract class AbstractImportConnection {
		protected abstract void open() throws JAXRException;
		protected abstract void close();
		protected abstract SyneNiaConnection get();
	}
	
	class InternalConnection extends AbstractImportConnection {

	    private String syneNiaUrl = null;
	    
		private String user;
		private String password;
		
		InternalConnection(String syneNiaUrl, String user, String password) {
			this.syneNiaUrl = syneNiaUrl;
			this.user = user;
			this.password = password;
		}
			
		protected void open() throws JAXRException {
			jaxr = new JAXRBrowserModeAccessor(syneNiaUrl, user, password);
		}

		protected void close() {
			// The null check makes a repeated close harmless.
			if (jaxr != null) {
				jaxr.close();
				jaxr = null;
			}
		}

		protected SyneNiaConnection get() {
			return (SyneNiaConnection) jaxr.getConnection();
		}
		
		private JAXRAccessor jaxr;
		
	}
	
	class IncomingConnection extends AbstractImportConnection {
		
		IncomingConnection(SyneNiaConnection connection) {
			this.connection = connection;
		}
		
		protected void open() {}
		
		protected void close() {}
		
		protected SyneNiaConnection get() {
			return connection;
		}
		
		private SyneNiaConnection connection;
	}
}
