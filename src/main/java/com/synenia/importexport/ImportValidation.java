package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaImportValidator;
import com.synenia.jaxr.common.JAXRBasics;

import java.util.Collection;

import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.RegistryObject;

/*
 * ImportValidation.java (ImportValidation) : 
 * Validate the consistency and authorization of an import.
 */
public class ImportValidation extends ImportAbstractValidation {
	
	/**
	 * Creates a new instance of ImportValidation.
	 * 
	 * @param importContext The ImportContext for the ImportValidation
	 * @param keepOwner Whether the owner is kept
	 */
	public ImportValidation(ImportContext importContext, boolean keepOwner) {
		super(importContext, keepOwner);
	}
	
	/**
	 * Handles a dangling reference of an obj type. If the referenced entry is
	 * contained in the import file, it is added to curMissingObjects. If the
	 * obj type could be handled otherwise, the object is restarted. If neither
	 * applies, an exception is thrown.
	 * 
	 * @param danglingInfo The DanglingReferenceInfo 
	 * @param importValidator The SyneNiaImportValidator
	 * @param curMissingObjects the object missing in current repository
	 * 
	 * @return The status telling whether the object is to be restarted
	 * @throws Exception Thrown if the referenced obj type is not found in import
	 */
	@Override
	protected TypeDanglingStatus handleTypeDangling(DanglingReferenceInfo danglingInfo, 
														SyneNiaImportValidator importValidator, Collection<String> curMissingObjects) 
														throws Exception {
	  RegistryObject danglingObj = danglingInfo.getObject();
	  // Only object type concepts are checked. Any other dangling object is accepted as is.
	  if (!ExportAssetType.isObjectTypeConcept(danglingObj)) {
	    return TypeDanglingStatus.OK;
	  }

		String reference = danglingInfo.getReference();
		String missingFileEntry = 
			getOrderData().getFilenameHandler().getFilename(reference);
		// The zip is checked first, so a reference present in the import file never reaches
		// handleType. The entry is queued and the object restarts once it has been loaded.
		if (getImportZipFile().exists(missingFileEntry)) {
			curMissingObjects.add(missingFileEntry);
			return TypeDanglingStatus.RESTART_OBJECT_MISSING;
		}
		// handleType may resolve the reference by updating the type, which also restarts the
		// object.
		if (handleType(
				danglingInfo, (Concept) danglingObj, importValidator)) {
			return TypeDanglingStatus.RESTART_OBJECT_UPDATED;
		} 
		// When neither the zip nor handleType resolves the reference, the whole validation stops
		// with the object name and the missing reference.
		throw getImportContext().getMsg().
				getExportException("INMIEE0050", 
						JAXRBasics.getJAXRObjectName(danglingObj), reference);
	}

	/**
	 * Performs no additional validation.
	 * 
	 * @param importValidator The SyneNiaImportValidator
	 * @return Always false
	 * @throws Exception
	 */
	@Override
	protected boolean checkValidation(SyneNiaImportValidator importValidator)
			  throws Exception {
		// Returning false means this validation never adds further checks.
		return false;
	}
}
