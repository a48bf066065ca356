/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.assettype;

import com.synenia.jaxr.SyneNiaQueryManager;
import com.synenia.jaxr.infomodel.SyneNiaAssociation;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.synenia.jaxr.infomodel.SyneNiaConcept;
import com.synenia.jaxr.type.SyneNiaTypeDescription;
import com.synenia.jaxr.type.TypeDescription;
import java.util.ArrayList;
import java.util.Collection;
import javax.xml.registry.Connection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Slot;

/** Asset types: concepts of the object-type scheme, with the profiles they are associated with. */
public class AssetTypeManager {
	private static final String PROFILE = "uddi:43165470-e073-11dc-a3dd-f60388186c03";
	private static final String REPAIR_VERSION = "repairVersion";

	private final Connection connection;

	public AssetTypeManager(Connection connection) {
		this.connection = connection;
	}

	/** The ids of the type's computed attributes: the stand-in's types define no attributes. */
	public Collection<String> getComputedAttributeIds(SyneNiaTypeDescription type) {
		return new ArrayList<String>();
	}

	/** The associations of the type with its profiles. */
	public Collection<SyneNiaAssociation> getAllProfileAssociations(SyneNiaConcept type) throws JAXRException {
		Collection<SyneNiaAssociation> profiles = new ArrayList<SyneNiaAssociation>();
		for (Object association : type.getAssociations()) {
			if (isProfile(((Association) association).getTargetObject())) {
				profiles.add((SyneNiaAssociation) association);
			}
		}
		return profiles;
	}

	private static boolean isProfile(RegistryObject object) throws JAXRException {
		return object != null && ((SyneNiaRegistryObject) object).isClassifiedWith(PROFILE);
	}

	/** The classification and relationship attributes of the type. */
	public Collection<SyneNiaAttribute> getAttributes(SyneNiaTypeDescription type) {
		Collection<SyneNiaAttribute> attributes = new ArrayList<SyneNiaAttribute>(((TypeDescription) type).getAttributes(true));
		attributes.addAll(((TypeDescription) type).getAttributes(false));
		return attributes;
	}

	/** The version of the type's definition: the first value of its slot repairVersion, "" without one. */
	public String getRepairVersion(Concept type) throws JAXRException {
		Slot version = type.getSlot(REPAIR_VERSION);
		return version == null ? "" : (String) version.getValues().iterator().next();
	}

	/** The description of the type of that name. */
	public SyneNiaTypeDescription getAssetType(String typeKey) throws JAXRException {
		return ((SyneNiaQueryManager) connection.getRegistryService().getBusinessQueryManager()).getTypeDescription(typeKey);
	}

	/** Whether the type is associated with a profile that is not predefined. */
	public boolean hasCustomProfiles(Concept type) throws JAXRException {
		for (SyneNiaAssociation association : getAllProfileAssociations((SyneNiaConcept) type)) {
			if (!((SyneNiaRegistryObject) association.getTargetObject()).isPredefined()) {
				return true;
			}
		}
		return false;
	}
}
