/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.assettype;

import com.synenia.jaxr.infomodel.SyneNiaAssociation;
import com.synenia.jaxr.infomodel.SyneNiaConcept;
import com.synenia.jaxr.type.SyneNiaTypeDescription;
import java.util.Collection;
import javax.xml.registry.Connection;
import javax.xml.registry.infomodel.Concept;

public class AssetTypeManager {
	public AssetTypeManager(Connection connection) {
		throw new UnsupportedOperationException("AssetTypeManager.AssetTypeManager");
	}

	public Collection<String> getComputedAttributeIds(SyneNiaTypeDescription type) {
		throw new UnsupportedOperationException("AssetTypeManager.getComputedAttributeIds");
	}

	public Collection<SyneNiaAssociation> getAllProfileAssociations(SyneNiaConcept type) {
		throw new UnsupportedOperationException("AssetTypeManager.getAllProfileAssociations");
	}

	public Collection<SyneNiaAttribute> getAttributes(SyneNiaTypeDescription type) {
		throw new UnsupportedOperationException("AssetTypeManager.getAttributes");
	}

	public String getRepairVersion(Concept type) {
		throw new UnsupportedOperationException("AssetTypeManager.getRepairVersion");
	}

	public SyneNiaTypeDescription getAssetType(String typeKey) {
		throw new UnsupportedOperationException("AssetTypeManager.getAssetType");
	}

	public boolean hasCustomProfiles(Concept type) {
		throw new UnsupportedOperationException("AssetTypeManager.hasCustomProfiles");
	}
}
