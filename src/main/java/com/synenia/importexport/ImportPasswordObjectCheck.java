/*
 * Scans imported registry objects for two kinds that carry passwords: secure aliases, and policy
 * parameters linked to a password-typed policy action parameter. Each hit adds a warning to a
 * collection supplied by the caller. check is the entry point, and it leaves the import itself
 * alone. It only records ImportWarning entries built from the context's message source.
 */
package com.synenia.importexport;

import com.synenia.jaxr.common.AliasHelper;
import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import java.util.Collection;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;

public class ImportPasswordObjectCheck {

	private ImportContext importContext;

	public ImportPasswordObjectCheck(ImportContext importContext) {
		this.importContext = importContext;
	}

	public void check(SyneNiaRegistryObject registryObject
			, Collection<ImportWarning> importWarnings) throws JAXRException {
		
		// The two tests run independently and neither returns early, so each test that matches
		// adds its own warning.
		if (ExportAssetType.isAlias(registryObject)
				&& AliasHelper.isSecureAlias(registryObject)) {
			issueWarning(registryObject, importWarnings);
		}
		if (ExportAssetType.isPolicyParameter(registryObject)
				&& isPasswordReference(registryObject)) {
			issueWarning(registryObject, importWarnings);
		}
	}

	private boolean isPasswordReference(
			SyneNiaRegistryObject policyParameter) throws JAXRException {
		// Returns true at the first association whose target is a policy action parameter of
		// password type; an object with no associations gives false.
		Collection<Association> assocs = policyParameter.getAssociations();
		for (Association assoc : assocs) {
			SyneNiaRegistryObject target = (SyneNiaRegistryObject) assoc
					.getTargetObject();
			if (ExportAssetType.isPolicyActionParameter(target)
				&& ImportPolicyUtil.isPasswordType(target)) {
				return true;
			}
		}
		return false;
	}

	private void issueWarning(SyneNiaRegistryObject registryObject
			, Collection<ImportWarning> importWarnings) throws JAXRException {
		String objectName = JAXRBasics.getJAXRObjectName(registryObject);
		// An empty name falls back to the key id so the warning still identifies the object.
		if (objectName.isEmpty()) {
			objectName = registryObject.getKey().getId();
		}
		com.synenia.jaxr.importexport.ExportException warningException =
			importContext.getMsg().getExportException("INMIEW0076"
			, registryObject.getObjectType().getValue()
			, objectName);
		importWarnings.add(new ImportWarning(registryObject, warningException));
	}
	
}
