/*
 * Checks update permission on every object an import is about to replace and rejects the objects
 * the current user may not update. Each denial is recorded in the shared RejectedObjects as an
 * AccessDeniedException. The same objects are also returned in a new list from check, and the
 * replaced collection itself is left unchanged.
 */
package com.synenia.importexport;

import com.synenia.permission.PermissionChecker;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

public class ImportReplacePermission {

	private final static Logger logger = Logger
			.getLogger(ImportReplacePermission.class);
	private final static boolean logDebug = logger.isDebugEnabled();

	private PermissionChecker permissionChecker;
	private RejectedObjects rejected;
	private Collection<RegistryObject> replacedObjects;

	public ImportReplacePermission(ImportContext importContext, RejectedObjects rejected
			, Collection<RegistryObject> replacedObjects) throws JAXRException {
		this.permissionChecker = new PermissionChecker(importContext.getJAXRAccessor());
		this.rejected = rejected;
		this.replacedObjects = replacedObjects;
	}
	
	/**
	 * Builds a new list on each call and leaves out objects with permission; an empty replaced
	 * collection gives an empty list.
	 */
	public Collection<RegistryObject> check() {
		Collection<RegistryObject> rejectedObjects = new ArrayList<RegistryObject>();
		for (RegistryObject replacedObject : replacedObjects) {
			if (!checkAccess(replacedObject)) {
				AccessDeniedException accessDeniedException = new AccessDeniedException(replacedObject);
				rejected.addRejectedObject(accessDeniedException);
				
				rejectedObjects.add(replacedObject);
				if (logDebug) logger.debug("check(): denied object: " + replacedObject);
			}
		}
		return rejectedObjects;
	}
	
	/**
	 * Any exception from the permission check is logged as an error and treated as denied, so the
	 * object is rejected rather than replaced.
	 */
	private boolean checkAccess(RegistryObject replacedObject) {
		try {
			return permissionChecker.hasUpdatePermission(replacedObject);
		} catch (Exception e) {
			logger.error("checkAccess() exception: " + e);
		}
		return false;
	}
}
