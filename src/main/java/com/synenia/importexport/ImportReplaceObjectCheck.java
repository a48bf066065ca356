/*
 * Base for checks that reject objects during a replace import. addToRejected records each failure
 * both in the shared RejectedObjects and in this check's own list, which getRejectedObjects
 * returns. isMovePermitted asks once whether the current user is an administrator and then reuses
 * that answer.
 */
package com.synenia.importexport;

import com.synenia.jaxr.exceptions.ImportValidationException;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.registry.infomodel.RegistryObject;

public class ImportReplaceObjectCheck {

	private ImportContext importContext;
	private RejectedObjects rejected;
	private Boolean isCSA = null; // cached result of the administrator check
	private Collection<RegistryObject> rejectedObjects;

	public ImportReplaceObjectCheck(ImportContext importContext
			, RejectedObjects rejected) {
		this.rejectedObjects = new ArrayList<RegistryObject>();
		this.importContext = importContext;
		this.rejected = rejected;
	}

	public Collection<RegistryObject> getRejectedObjects() {
		// Returns the live list, so callers also see objects rejected after the call.
		return rejectedObjects;
	}

	protected void addToRejected(RegistryObject registryObject
			, ImportValidationException ex) {
		rejected.addRejectedObject(ex);
		rejectedObjects.add(registryObject);
	}
	protected boolean isMovePermitted() {
		try {
			// The first call asks and caches the answer. An exception caches false, so a failed
			// lookup is never retried and moves stay denied for this instance's life.
			if (isCSA == null) {
				isCSA = importContext.getRAM().getCurrentUser().isSyneNiaAdministrator();
			}
		} catch (Exception e) {
			isCSA = false;
		}
		return isCSA;
	}
	
}
