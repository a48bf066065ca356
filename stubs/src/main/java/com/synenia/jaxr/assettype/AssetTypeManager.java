/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.assettype;

import com.synenia.jaxr.infomodel.SyneNiaAssociation;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.synenia.jaxr.infomodel.SyneNiaConcept;
import com.synenia.jaxr.type.SyneNiaTypeDescription;
import java.util.Collection;
import javax.xml.registry.Connection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.RegistryObject;

/** Asset types: concepts of the object-type scheme, with the profiles they are associated with. */
public class AssetTypeManager {
	private static final String PROFILE = "uddi:43165470-e073-11dc-a3dd-f60388186c03";

	public AssetTypeManager(Connection connection) {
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

	/** Whether the type is associated with a profile that is not predefined. */
	public boolean hasCustomProfiles(Concept type) throws JAXRException {
		for (Object association : type.getAssociations()) {
			RegistryObject target = ((Association) association).getTargetObject();
			if (target != null && ((SyneNiaRegistryObject) target).isClassifiedWith(PROFILE)
					&& !((SyneNiaRegistryObject) target).isPredefined()) {
				return true;
			}
		}
		return false;
	}
}
