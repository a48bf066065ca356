package com.synenia.importexport;

import com.synenia.jaxr.assettype.AssetTypeManager;
import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.exceptions.CannotReplaceException;
import com.synenia.jaxr.infomodel.SyneNiaAssociation;
import com.synenia.jaxr.infomodel.SyneNiaConcept;
import com.synenia.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

/*
 * ImportTypeRejectHandler.java : Perform operations related with rejected types
 */
public class ImportTypeRejectHandler {
	
	private static final Logger logger = Logger
			.getLogger(ImportTypeRejectHandler.class);

	/**
	 * Read once when the class loads, so a later change of log level does not switch debug output
	 * on or off here.
	 */
	private static final boolean logDebug = logger.isDebugEnabled();

	private ImportContext importContext;
	
	private ImportSchemaInfoTable schemaInfoTable;
	
	private com.synenia.jaxr.importexport.IEventCallback eventCallback;
		
	private Collection<ImportTypeInfo> existingTypeInfos;
	
	/**
   * Creates a new instance of ImportTypeRejectHandler.
   * 
   * @param importContext The import context
   * @param schemaInfoTable The schema info related to import types
   * @param eventCallback The import event callback
   */
	public ImportTypeRejectHandler(ImportContext importContext, 
																 ImportSchemaInfoTable schemaInfoTable, 
																 com.synenia.jaxr.importexport.IEventCallback eventCallback) {
		this.importContext = importContext;
		this.schemaInfoTable = schemaInfoTable;
		this.eventCallback = eventCallback;
		// Passing null stores an empty list, so existingTypeInfos is never null and the methods
		// below iterate it without checks.
		setExistingTypeInfos(null);
	}

	/**
   * Returns a list of all existing type keys which exists in current SyneNia.
   * 
   * @return The collection of all existing type keys in SyneNia.
   */
  public Collection<String> getExistingTypeKeys() {
    // Builds a new list on each call in the order of existingTypeInfos, so changing it does not
    // affect the stored infos.
    Collection<String> keys = new ArrayList<String>();
    for (ImportTypeInfo info : existingTypeInfos) {
      keys.add(info.getKey());
    }
    return keys;
  }
	
  /**
   * Sets the type infos which already exist in SyneNia.
   * 
   * @param existingTypeInfos The collection of existing type infos.
   */
  public final void setExistingTypeInfos(Collection<ImportTypeInfo> existingTypeInfos) {
    this.existingTypeInfos = existingTypeInfos != null ? existingTypeInfos : 
  				new ArrayList<ImportTypeInfo>();
  }
	
  public Collection<ImportTypeInfo> getExistingTypeInfos() {
  	return existingTypeInfos;
  }
	
  /**
   * Linear search where the first match wins. Every stored info needs a non-null key for the
   * equals call.
   */
  public ImportTypeInfo getInfo(String key) {
  	for (ImportTypeInfo info : existingTypeInfos) {
  		if (info.getKey().equals(key)) {
  			return info;
  		}
  	}
  	// unexpected behaviour
  	return new ImportTypeInfo(null);
  }
	
  /**
   * Handle all the type replace conflicts and permissions.
   * 
   * @param typeValidation The type validation handler
   * @throws Exception Thrown if the replace conflicts or permissions cannot be checked
   */
  public void handleTypeValidation(ImportAbstractValidation typeValidation) throws Exception {
  	// Conflicting types are removed and rejected before the permission and version checks run over
  	// the existing type keys.
  	handleReplaceConflicts(typeValidation.getReplaceConflictings());
  	checkReplacePermission();
  }

  /**
   * Handle the schema information related to the failed import types 
   */
	public void handleFailedSchemas() {
		// Remove all write failed keys from JaxrOrderedLoader
    for (String failedKey : schemaInfoTable.getAllWriteFailedKeys()) {
      // Keys that failed to write are dropped from the loader without an event. Only the exception
      // entries below raise a reject event.
      getJaxrLoader().remove(failedKey);
    }
		// Remove all write failed exception entries from JaxrOrderedLoader and generate the event
    for (ImportSchemaInfoTable.ImportSchemaInfo info : schemaInfoTable.getAllWriteFailedExceptionEntries()) {
      getJaxrLoader().remove(info.getConceptKey());
      eventCallback.reject(
    				info.getZipEntryName(), 
    				info.getWritefailedException());
    }
	}
	
	/**
   * Handle all object type replace conflicts. This removes all the conflicts objects
   * from JaxrOrderedLoader and generates the reject events.
   * 
   * @param conflicts The list of conflicts objects being replaced
   * @throws JAXRException Thrown if there is any problem in getting the keys
   */
	@SuppressWarnings("unchecked")
	private void handleReplaceConflicts(Collection<CannotReplaceException> conflicts) throws JAXRException {
		ReplaceConflictMessage conflictMessage = new ReplaceConflictMessage(importContext.getMsg());
		for (CannotReplaceException conflict : conflicts) {
			RegistryObject conflictObject = conflict.getObject();
			// Record the rejected type before removing it from the loader
			schemaInfoTable.addRejectType(conflictObject);
			getJaxrLoader().remove(
					conflictObject.getKey().getId());
	    // The message is built from the conflict itself, so each rejected object carries its own
	    // reason.
	    com.synenia.jaxr.importexport.ExportException exportEx = conflictMessage.getException(conflict);
	    eventCallback.reject(conflictObject, exportEx);
		}
	}
	
	/**
   * Check Replace Permission for the assets to be imported. If the user doesn't have
   * permission for a certain asset or if the version of the asset has been changed
   * in the SyneNia then remove the affected asset from the loading list etc.
   * 
   * @throws Exception
   */
	@SuppressWarnings("unchecked")
	private void checkReplacePermission() throws Exception {
	  AssetTypeManager atm = new AssetTypeManager(importContext.getJAXRAccessor().getConnection());
		for (String existingTypeKey : getExistingTypeKeys()) {			
			// The key may no longer exist in the repository, in which case this returns null and
			// the key is skipped.
			RegistryObject regObj = 
					importContext.getJaxrConnection().getBusinessQueryManager().
					getRegistryObject(existingTypeKey);
			  	  
		  if (logDebug) logger.debug("checkReplacePermission: " + JAXRBasics.getObjectInfo(regObj));
		  if (regObj != null) {
				PermissionChecker pc = 
					  new PermissionChecker(importContext.getJAXRAccessor());
		    // Check whether the user has permission to replace the object
				if (!pc.hasUpdatePermission(regObj)) {
					// The user doesn't have update permission on the object.
					removeAllFromList(regObj);
					schemaInfoTable.addRejectType(regObj);
		      com.synenia.jaxr.importexport.ExportException exportEx =
		        importContext.getMsg().getExportException("INMIEE0068");
		      eventCallback.reject(
		    		  regObj, exportEx);
				}
				// only for concept objects
				if (ExportAssetType.isObjectTypeConcept(regObj)) {
					// A null repair version means the existing type has none, and no version
					// comparison is made.
					String existingRepairVersion = atm.getRepairVersion((Concept)regObj);
					if (existingRepairVersion != null) {
						// Falls back to the placeholder info when the key is not among the
						// existing type infos.
						ImportTypeInfo importingInfo = getInfo(regObj.getKey().getId());
						if (logDebug) logger.debug("checkReplacePermission: " +
							"existingRepairVersion: |" + existingRepairVersion + "|" +
							" importing: |" + importingInfo.getVersionNumber() + "|");
						// Only an importing version older than the repair version is acted on.
						// Equal or newer versions pass silently.
						if (importingInfo.compareVersionNumber(existingRepairVersion) < 0) {
							// With verification off, the type stays in the loader and is imported
							// anyway; only a warning is raised.
							if (importContext.isVerifyTypeVersion()) {
								removeAllFromList(regObj);
								schemaInfoTable.addRejectType(regObj);
					      com.synenia.jaxr.importexport.ExportException exportEx =
					        importContext.getMsg().getExportException("INMIEE0072", 
					        		existingRepairVersion,importingInfo.getVersionNumber());
					      eventCallback.reject(regObj, exportEx);
							} else {
					      com.synenia.jaxr.importexport.ExportException exportEx =
					          importContext.getMsg().getExportException("INMIEW0073");
					        eventCallback.warning(regObj, exportEx);
							}
						}
					}
				}
			}
		}
	}
	
  /**
   * Remove the object from JaxrOrderedLoader along with all its associated objects
   * and Webdav lists.
   * 
   * @param regObj The registry object
   * @throws JAXRException
   */
	@SuppressWarnings("unchecked")
	private void removeAllFromList(RegistryObject regObj) throws JAXRException {
		if (logDebug) logger.debug("removeAllFromList: " + regObj);
	  // Removes the type itself, then for concepts the targets of its profile associations, then
	  // its external links, and finally its WebDAV lists.
	  getJaxrLoader().remove(regObj.getKey().getId());
	 	if (ExportAssetType.isObjectTypeConcept(regObj)) {
 			SyneNiaConcept objectType = (SyneNiaConcept) regObj;
	 		AssetTypeManager am =
        new AssetTypeManager(importContext.getJaxrConnection().getConnection());
	 		Collection<SyneNiaAssociation> profileAssocs = am.getAllProfileAssociations(objectType);
	 		for (SyneNiaAssociation profileAssoc :  profileAssocs) {
	 		  String profileId = profileAssoc.getTargetObjectKey().getId();
		 		getJaxrLoader().remove(profileId);
	 		}   
	 	}   
    Collection<ExternalLink> typeElinks = 
      regObj.getExternalLinks();
    for (ExternalLink typeElink : typeElinks) {
      // Null entries in the link collection are skipped.
      if (typeElink != null) {
        getJaxrLoader().remove(
            typeElink.getKey().getId());
      }
    }
	
    String typeDirectoryName = 
      importContext.getOrderData().getFilenameHandler().getTypeDirectoryName(regObj);
    getWebDavLoader().removeWebDavListsOfType(typeDirectoryName);
	}
	
	/**
	 * Returns the JaxrOrderedLoader from the ImportOrderData
	 * 
	 * @return The JaxrOrderedLoader
	 */
	private JaxrOrderedLoader getJaxrLoader() {
		return importContext.getOrderData().getJaxrLoader();
	}
	
	/**
	 * Returns the WebDavOrderedLoader from the ImportOrderData
	 * 
	 * @return The WebDavOrderedLoader
	 */
	private WebDavOrderedLoader getWebDavLoader() {
		return importContext.getOrderData().getWebdavLoader();
	}
}
