package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaBusinessQuery;
import com.synenia.jaxr.SyneNiaConnection;
import com.synenia.jaxr.SyneNiaLifeCycleManager;
import com.synenia.jaxr.SyneNiaQueryManager;
import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.infomodel.SyneNiaAuditableEvent;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.synenia.util.TimestampUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.AuditableEvent;
import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

/**
 * <b>Title:</b>
 * Helper class to remove trailing audits for a set of RegistryObjects.
 * 
 */
public class ImportAudit {

	private static final Logger logger = Logger.getLogger ( ImportAudit.class );

	/**
	 * Read once when the class loads, so changing the log level at runtime does not affect these
	 * debug messages.
	 */
	private static final boolean logDebug = logger.isDebugEnabled ();

	private SyneNiaConnection connection;
	private SyneNiaLifeCycleManager lcm;

	public ImportAudit ( ImportContext importContext ) {
		this.connection = importContext
				.getJaxrConnection ()
				.getCSConnection ();

		lcm = (SyneNiaLifeCycleManager) 
			importContext.
					getJaxrConnection ()
					.getBusinessLifeCycleManager ();
	}
	
	/**
	 * Remove all trailing audit events having timestamps newer than all objects contained as LastModificationTimestamp or
	 * in audit events.
	 * @param candidates
	 * @return the candidates whose trailing audits were not removed
	 * @throws JAXRException
	 */
	public Collection<RegistryObject> removeTrailingAudits ( Collection<RegistryObject> candidates ) throws JAXRException {
		if ( logDebug )  logger.debug("in removeTrailingAudits, candidates: " + candidates.size());
		Collection<RegistryObject> removeAuditIgnoreObjects = new ArrayList<RegistryObject> ();	
		for ( RegistryObject candidate : candidates ) { // iterate all candidates
			// The threshold is the latest of the last modification date and all audit timestamps
			// in the trail. For example, with a modification at 10:00 and audits at 09:50 and
			// 10:05, only audits after 10:05 are fetched.
			Timestamp 	lastModification = ((SyneNiaRegistryObject)candidate).getLastModificationDate ( );
			// find the timestamp of the latest audit event in the audit trail of the candidate
			Collection<AuditableEvent> currentImportAudits = ((SyneNiaRegistryObject)candidate).getAuditTrail(); 
			for (AuditableEvent currentImportAudit: currentImportAudits) {
				Timestamp currentTimestamp = currentImportAudit.getTimestamp();
				if (currentTimestamp.after(lastModification)) lastModification = currentTimestamp; 
			}
			// Converted to a string with timezone because the query compares it as xs:dateTime.
			String threshold = TimestampUtil.convertTimestampWithTimezone(lastModification);
			Collection<AuditableEvent> audits = getYoungerAudits ( candidate, threshold) ; //get such audits
			// A candidate is reported back when its audits may not be deleted or the deletion
			// fails.
			if( checkDeletePossible( candidate, audits) ) { // check whether to delete these audits
				if ( !removeAudits ( candidate, audits ) )
					removeAuditIgnoreObjects.add ( candidate );
				} else {
					removeAuditIgnoreObjects.add ( candidate );
				}
			}
		if ( logDebug )  logger.debug("out removeTrailingAudits, removeAuditIgnoreObjects: " + removeAuditIgnoreObjects) ;
		return removeAuditIgnoreObjects;	
	}

	/**
	 * Given one audits trail of potentially multiple audits removes all audits from this list of SyneNiaAuditEvents for
	 * a give registryObject.
	 * @param regObj to remove audits from.
	 * @param audits
	 */
	private boolean removeAudits ( RegistryObject regObj, Collection<AuditableEvent> audits ) {
		// An empty audit list counts as success without calling the server.
		if ( !audits.isEmpty() ) {
			try {
				Collection<String> auditKeys = new ArrayList<String> ();
				for ( AuditableEvent audit : audits ) {
					auditKeys.add ( audit.getKey ().getId()	);
				}
				try {
					if ( logDebug ) {
						logger.debug ( "removeAudits for object: " + regObj );
						logger.debug ( "removeAudits audit: " + auditKeys );
					}
					lcm.deleteAuditableEvents ( regObj, auditKeys );
					if ( logDebug )  logger.debug ( "removeAudits done" );
					return true;
				} catch ( AbstractMethodError | NoSuchMethodError error ) {
					 logger.warn ( "removeAudits: old server called: " + error );
				}

			} catch ( JAXRException e ) {
				// JAXR failures are only logged, and the object is reported as not cleaned.
				logger.info ( "unexpected exception: " + e );
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Build up a list of trailing audits for newly created objects only.
	 */
	public Collection<RegistryObject> removeTrailingAuditsForNew ( Collection<RegistryObject> newObjects, Collection<RegistryObject> ignoredObjects ) throws JAXRException {
		if ( logDebug )  logger.debug ( "in removeTrailingAuditsForNew" ); 
		Collection<RegistryObject> candidates = new ArrayList<>();
		// Candidates are new objects named by ignored audit events, each added once. With no new
		// objects the result is an empty collection.
		if ( !newObjects.isEmpty ()) {
			for ( RegistryObject ignoredObject : ignoredObjects ) {
				if ( ignoredObject instanceof SyneNiaAuditableEvent ) { 
					SyneNiaAuditableEvent ignoredAuditable = (SyneNiaAuditableEvent) ignoredObject;
					Collection<RegistryObject> auditObjects = ignoredAuditable.getRegistryObjects();
					for ( RegistryObject auditObject : auditObjects ) {
						if ( newObjects.contains ( auditObject ) && !candidates.contains ( auditObject )) {
							candidates.add ( auditObject );
						}
					}
				}
			}
		}
		return removeTrailingAudits ( candidates );
	}

	/**
	 * Returns all audits for regObj that have timestamp newer than threshold.
	 */
	@SuppressWarnings("unchecked")
	private Collection<AuditableEvent> getYoungerAudits ( RegistryObject regObj, String threshold ) throws JAXRException {
		if ( logDebug ) {
			logger.debug ( "getYoungerAudits: " + JAXRBasics.getObjectInfo(regObj) );
		}
		SyneNiaQueryManager csbqm = (SyneNiaQueryManager)  connection.getRegistryService().getBusinessQueryManager();
		SyneNiaBusinessQuery bq = csbqm.createSyneNiaBusinessQuery ( "AuditableEvent", JAXRBasics.getDefaultFindQualifier ( ) );
		String key= regObj.getKey ().getId ();
		// Matches audits naming the key alone or within a list. The comparison is strict, so an
		// audit exactly at the threshold is kept.
		bq.addPredicate ( "($ro/cs:registryObject = \"" + key + "\"\n or $ro/cs:registryObjects/cs:registryObject = \"" + key + "\") and xs:dateTime($ro/cs:timeStamp) gt xs:dateTime(\""	+ threshold + "\")" );
		BulkResponse br = bq.execute ();
		Collection<AuditableEvent> result = br.getCollection ( );
		if ( logDebug )  logger.debug ( "getYoungerAudits: result-cnt: " + result.size () );
		return result;
	}

	/**
	 * Verifies that the audits to be removed relate only to objects enclosed by regObj and not to any other registry objects.
	 */
	private boolean checkDeletePossible ( RegistryObject regObj, Collection<AuditableEvent> audits ) throws JAXRException {
		// Single-object audits always pass. A multi-object audit vetoes the deletion if any
		// non-null object has an enclosing object other than regObj.
		for ( AuditableEvent audit : audits ) { // check if not delete these audits
			SyneNiaAuditableEvent csaudit = (SyneNiaAuditableEvent) audit;
			Collection<RegistryObject> auditObjects = csaudit.getRegistryObjects ();
			if ( auditObjects.size () > 1 ) { // audit refers to multiple objects
				for ( RegistryObject ro : csaudit.getRegistryObjects () ) {
					if ( ro != null ) {
						RegistryObject enclosing = ((SyneNiaRegistryObject)ro).getEnclosingObject ();
						if ( enclosing != null && !enclosing.equals ( regObj ) ) {
						return false ; //not delete these audits
					}
				}
			}
		}
	}
	return true; // OK to delete these audits
	}
}
