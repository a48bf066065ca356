package com.synenia.importexport;

import com.synenia.jaxr.common.WebDAVFolderBasics;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.AuditableEvent;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

/*
 * ImportTypeReplaces.java (ImportTypeReplaces) : 
 * Collects an image of the repository objects imported for later 
 * comparison after save.
 */
public class ImportTypeReplaces {

	private static final Logger logger = Logger
			.getLogger(ImportTypeReplaces.class);

	/**
	 * Read once when the class loads, so a later change of log level has no effect here.
	 */
	private static final boolean logDebug = logger.isDebugEnabled();
  
  private JaxrConnection jaxrConnection;
	private Collection<ConceptInfo> conceptInfo;
	
	/**
	 * Internal class for ConceptInfo
	 */
	static class ConceptInfo {
		/**
		 * A snapshot taken at construction: the type key, its schema path and its newest audit
		 * timestamp at that moment.
		 */
		String key;
		String xsd;
		Timestamp ts;
		
		ConceptInfo(String key, String xsd, Timestamp ts) {
			this.key = key;
			this.xsd = xsd;
			this.ts = ts;
			if (logDebug) logger.debug("new ConceptInfo: " + this);
		}
		
		@Override
		public String toString() {
			// The xsd path is left out of the text.
			return "key: " + key + ", ts: " + ts;
		}
	}
		
	/**
	 * Constructor for ImportTypeReplaces
	 * 
	 * @param jaxrConnection The jaxrConnection for ImportTypeReplaces
	 * @param replacedObjects The replaced objects 
	 * @throws JAXRException Thrown if there is an error in retrieving information from the repository
	 */
	@SuppressWarnings("unchecked")
	public ImportTypeReplaces(JaxrConnection jaxrConnection, Collection<RegistryObject> replacedObjects) throws JAXRException {
		this.jaxrConnection = jaxrConnection;
		conceptInfo = new ArrayList<ConceptInfo>();
		// Only object type concepts among the replaced objects are recorded.
		Collection<Concept> replacedObjectTypes = 
			ExportAssetType.getObjectTypeConcepts(replacedObjects);
  	for (Concept replacedObjectType : replacedObjectTypes) {
  		Collection<ExternalLink> typeElinks = replacedObjectType.getExternalLinks();
  		for (ExternalLink typeElink : typeElinks) {
	 	    String relName = WebDAVFolderBasics.getRelativeWebDAVName(
	 	    		typeElink.getExternalURI());
  			// One entry per schema link, so a type with two schema links yields two entries with
  			// the same key and timestamp.
  			if (relName.startsWith("/projects/SyneNia/XMLSchemas/")) {
  				conceptInfo.add(new ConceptInfo(replacedObjectType.getKey().getId(), 
  						relName, getLastModified(replacedObjectType)));
  			}
  		}
  	}
	}
	
	/**
	 * Returns all concepts being imported, with timestamp from 
	 * the import package newer than the timestamp of the version found in the repos.
	 * 
	 * @return The webdav paths of all xsd files where newer objects were imported.
	 * @throws JAXRException Thrown if there is an error in retrieving information from the repository
	 */
	public Collection<String> getNewerAsPersistent() throws JAXRException {
		Collection<String> xsds = new ArrayList<String>();
		for (ConceptInfo info : conceptInfo) {
    	SyneNiaRegistryObject persistentObj = 
      	(SyneNiaRegistryObject) jaxrConnection.getBusinessQueryManager().
      		getRegistryObject(info.key);
      // Types that no longer exist are skipped, not reported.
      if (persistentObj != null) {
    		Timestamp persistentTs = getLastModified(persistentObj);
    		if (logDebug) logger.debug("getNewerAsPersistent: " + info + ", persistentTs: " + persistentTs); 
    		// Strictly after, so an unchanged timestamp is not reported. A recorded timestamp of 0
    		// is never after a stored one.
    		if (info.ts.after(persistentTs)) {
    			xsds.add(info.xsd);
    		}
      }
		}
		return xsds;
	}

	/**
	 * Returns the webdav name of the provided external link path.
	 * 
	 * @param path The external link path
	 * @return The webdav name 
	 */
	public static String getRelativeWebdavName(String path) {
		// Example: "x/projects/SyneNia/XMLSchemas/a.xsd" gives
		// "/projects/SyneNia/XMLSchemas/a.xsd". A path without the folder, or one starting with
		// it, is returned unchanged.
		int off = path.indexOf("/projects/SyneNia/XMLSchemas/");
		return off > 0 ? path.substring(off) : path;
	}

	/**
	 * Returns the timestamp of last modification of the Registry Object.
	 * 
	 * @param ro The Registry Object whose timestamp to be returned.
	 * @return The timestamp of the last modified registry object
	 */
	@SuppressWarnings("unchecked")
	private Timestamp getLastModified(RegistryObject ro) throws JAXRException {
		// The object must be a SyneNiaRegistryObject, or the cast throws ClassCastException.
		Timestamp t = null;
		
		Collection<AuditableEvent> auditTrail = 
			((SyneNiaRegistryObject) ro).getAuditTrail();
		for (AuditableEvent ae : auditTrail) {
			int type = ae.getEventType();
			// CUSTOM_ACTION_EVENT_TYPE = 100; SENT_TO_PENDING_STATE = 101; LOGICALLY_DELETED_EVENT_TYPE = 103;
			if (type == 100 || type == 101 || type == 103) {
				continue;
			}
			// Keeps the newest timestamp among the events not skipped above.
			Timestamp aet = ae.getTimestamp();
			// first or newest?
			if (t == null || t.compareTo(aet) < 0)
				t = aet;
		}
		// in case of no AE on object return a really old timestamp (0)
		if (t == null) {
			// Epoch 0 sorts before any real timestamp. An object without events therefore counts
			// as older than every recorded one.
			t = new Timestamp(0);
		}
		return t;
	}

}
