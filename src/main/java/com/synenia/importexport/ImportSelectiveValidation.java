package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaImportValidator;
import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.exceptions.DanglingReferenceException;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

/**
 * <code>ImportSelectiveValidation</code> is responsible for importing the assets, types and other
 * objects those are required to be imported for successful validation of assets
 * that are received during the selective import process.
 */
public class ImportSelectiveValidation extends ImportAbstractValidation {
    
    private static final Logger logger =
        Logger.getLogger(ImportSelectiveValidation.class);
    
    /**
     * Read once when the class loads. A log level changed later does not switch these debug calls
     * on or off.
     */
    private static final boolean logDebug = logger.isDebugEnabled();
    
    /**
     * Keys already merged into the base loader. The check against this list keeps a key from being
     * merged twice, so one reference cannot keep forcing restarts.
     */
    private Collection<String> addedReferences =
        new ArrayList<String>();
    
    /**
     * Files added by the most recent successful addReferenceToLoader call. Every call replaces
     * this with a new list.
     */
    private Collection<String> currentAddedReferences =
        new ArrayList<String>();
    
    /**
     * Constructs the <code>ImportSelectiveValidation</code> object, 
     * initializes the parent class.
     *
     * @param importContext Import context contains the import information
     * @param keepOwner The keep owner flag passed to the parent class.
     */
    public ImportSelectiveValidation(
        ImportContext importContext, boolean keepOwner) {
        super(importContext, keepOwner);
    }
    
    /** 
     * Handles the dangling reference if the dangling object is a concept/type object.
     *
     * @param danglingInfo <code>DanglingReferenceInfo</code> has all information 
     *                     about the dangling reference
     * @param importValidator Validates the objects to ensure integrity of the objects
     *                        in the SyneNia Registry.
     * @param curMissingObjects List of missing objects
     */
    @Override
    protected TypeDanglingStatus handleTypeDangling(DanglingReferenceInfo danglingInfo,
        SyneNiaImportValidator importValidator, Collection<String> curMissingObjects) throws Exception {
        
        // If the reference could be merged into the loader, the object is reported as missing so
        // that validation restarts with the new objects.
        if(!addReferenceToLoader(danglingInfo.getReference())) {
            
            RegistryObject danglingObj = danglingInfo.getObject();
           
            if (logDebug)
                logger.debug("handleTypeDangling: dangling object: " + JAXRBasics.getObjectInfo(danglingObj));
            
            // Only a dangling concept can be handled further. Any other object passes as OK.
            if(!ExportAssetType.isObjectTypeConcept(danglingObj)) return TypeDanglingStatus.OK;
         	    
            else if(ExportAssetType.isObjectTypeConcept(danglingObj)) {
            	if (handleType(danglingInfo,(Concept)danglingObj,importValidator)) 
            		return TypeDanglingStatus.RESTART_OBJECT_UPDATED;
            }

            // Reached only for a concept that handleType could not resolve.
            throw getImportContext().getMsg().getExportException(
                "INMIEE0050",
                JAXRBasics.getJAXRObjectName(danglingObj),
                danglingInfo.getReference());
        }
        
        return TypeDanglingStatus.RESTART_OBJECT_MISSING;
    }
    
    /**
     * Checks for the dangling references and adds the referenced objects to the loader.
     *
     * @param importValidator Validates the objects to ensure integrity of the objects
     * in the SyneNia Registry.
     *
     * @return <code>true</code> if referenced objects were added and the validation has to restart
     */
    @Override
    protected boolean checkValidation(SyneNiaImportValidator importValidator)
        throws Exception {
        
        if (logDebug) 
            logger.debug("in checkValidation");
        
        boolean restart = false;
        
        Collection<DanglingReferenceException> danglingExceptions = getDanglingExceptions();
        
        for (DanglingReferenceException danglingException : danglingExceptions) {
            
            ImportAbstractValidation.DanglingReferenceInfo danglingInfo =
                new ImportAbstractValidation.DanglingReferenceInfo(danglingException);
            
            if (!(danglingInfo.isSubmittingOrgMissing() || danglingInfo.isProvidingOrgMissing() || danglingInfo.isOwnerMissing()) ) 
            {
            	// ignore missing organizations and owners
            	String reference = danglingException.getReference();
            	// This call replaces currentAddedReferences, so the list must be read right after
            	// it and before the next call.
            	if (addReferenceToLoader(reference))
            	{
            		for(String currentAddedReference: currentAddedReferences) {
            			if (logDebug) 
            				logger.debug("checkValidation: add ref: " + currentAddedReference);
            			
            			// Each newly added file is fed to the validator before the restart, so the
            			// next pass can resolve the reference.
            			String xmlString = getImportZipFile().getZipFileEntry(currentAddedReference);
            			importValidator.importObject(xmlString);
            		}
            		restart = true;
            	}
            }
        }
        // Runs once after all dangling references are processed, and only if something was added.
        if (restart)
        	checkSchemaImport();
        
        if (logDebug) 
            logger.debug("out checkValidation: " + restart);
        
        return restart;
    }
    
    /**
     * Adds references to the loader.
     *
     * @param objectKey Key of the object.
     *
     * @return <code>true</code> if the object was added to the loader
     */
    private boolean addReferenceToLoader(String objectKey) throws Exception {
        
        if (logDebug) 
            logger.debug("in addReferenceToLoader(): " + objectKey + ", loader: " + getOrderData());
        
        boolean added = false;
        
        // Reset before the checks, so a call that adds nothing leaves the list empty.
        currentAddedReferences = new ArrayList<String>();
        if ((getOrderData() instanceof OrderedLoaderSelector) &&
            (!addedReferences.contains(objectKey))) {
            
            OrderedLoaderSelector baseLoader = (OrderedLoaderSelector)getOrderData();
            
            Collection<String> objectKeys = new ArrayList<String>();
            objectKeys.add(objectKey);
            
            // The embedded loader gets its own ImportZipFile, opened by the file name of the base
            // loader's archive.
            ImportZipFile archive = new ImportZipFile(baseLoader.getImportZipFile().getZipFileName());
            OrderedLoaderSelector objectLoader = new OrderedLoaderEmbeddedSelector(archive, objectKeys);
            objectLoader.load();
            
            // only add if the object loader found something and it is not a predefined type
            if (!objectLoader.isEmpty() && !isPredefinedType(objectLoader)) {
                // Taken before the merge below, so the difference is computed against baseLoader's
                // filenames without this key's objects. A key that was not merged is not recorded
                // and can be tried again on a later call.
                setCurrentAddedReferences(baseLoader, objectLoader);
                addedReferences.add(objectKey);
                baseLoader.addImportKeys(objectLoader.getImportKeys());
                baseLoader.addAll(objectLoader);
                added = true;
            }
        }
        
        if (logDebug) 
            logger.debug("out addReferenceToLoader(): added=" + added);
        
        return added;
    }
    
    /** 
     * Sets the Refernce for the object that are going to be added now using 
     * current loader and new loader.
     *
     * @param baseLoader Current loader that contains all the objects that are 
     * already populated.
     * 
     * @param objectLoader New loader. It has the object to be added only newly.
     */
    private
    void setCurrentAddedReferences(OrderedLoaderSelector baseLoader, OrderedLoaderSelector objectLoader) {
        Collection<String> allFilenames = baseLoader.getAllFilenames();
        currentAddedReferences = objectLoader.getAllFilenames();
        currentAddedReferences.removeAll(allFilenames);
    }
    
    /**
     * Checks whether the type is predefined.
     * @param objectLoader Contains the ReferencedSelectiveImportData that has to be imported at last.
     * @return <code>true</code> if the top type element is a predefined concept
     */
    private boolean isPredefinedType(OrderedLoaderSelector objectLoader) throws JAXRException {
        boolean isPredefined = false;
        // Only the first filename that is both top and type is checked. The result is false if
        // there is none, or if the registry does not return a predefined Concept for its key.
        Collection<String> allFilenames = objectLoader.getAllFilenames();
        for(String filename : allFilenames) {
            boolean isTop = objectLoader.getFilenameHandler().isTopFilename(filename);
            boolean isType = objectLoader.getFilenameHandler().isTypeFilename(filename);
            if(isTop && isType) { // find top type element
                String key = objectLoader.getFilenameHandler().getKeyFromFilename(filename);
                
                RegistryObject typeObj = getImportContext().getJAXRAccessor().getQMgr().getRegistryObject(key);
                if( (typeObj instanceof Concept) && (JAXRBasics.isPredefined(typeObj))) {
                    isPredefined = true;
                }
                break;
            }
        }
        return isPredefined;
    }
    
    /**
     * Loads the webdav schema files of the loader which have not been written yet.
     */
    private void checkSchemaImport() throws Exception
    {
    	ImportWebdavTypeResources webdavTypeHandler = getImportContext().getTypeResourceHandler();
        ImportSchemaInfoTable schemaInfoTable = webdavTypeHandler.getImportSchemaInfoTable();
    	Collection<String> writtenSchemas = schemaInfoTable.getAllWrittenSchemas();
    	Collection<String> allWebdavSchemas = getOrderData().getWebDavSchemas();
    	if (logDebug) {
    		ImportOperation.logList("checkSchemaImport(): before writtenSchemas", writtenSchemas);
    		ImportOperation.logList("checkSchemaImport(): before allWebdavSchemas", allWebdavSchemas);
    	}
    	Collection<String> unwrittenWebdavSchemas = new ArrayList<String>();
    	for (String webdavSchema : allWebdavSchemas)
    	{
    		// Compared by exact string against the zip entry names that getAllWrittenSchemas
    		// returns.
    		if (!writtenSchemas.contains(webdavSchema))
    			unwrittenWebdavSchemas.add(webdavSchema);
    	}
    	// if still anything not written do loadResourceProcess again
    	if (!unwrittenWebdavSchemas.isEmpty()) {
    		// Only the schemas not yet written are loaded again.
    		webdavTypeHandler.loadResources(unwrittenWebdavSchemas);
    		if (logDebug) {
	    		ImportOperation.logList("checkSchemaImport(): after writtenSchemas", schemaInfoTable.getAllWrittenSchemas());
	    		ImportOperation.logList("checkSchemaImport(): after allWebdavSchemas", getOrderData().getWebDavSchemas());
    		}
    	}
    }
}
