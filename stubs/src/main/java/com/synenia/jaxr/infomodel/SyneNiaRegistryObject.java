/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.infomodel;

import com.synenia.jaxr.type.SyneNiaRelationShipAttribute;
import java.util.Collection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.AuditableEvent;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.User;

public interface SyneNiaRegistryObject extends RegistryObject {
	AuditableEvent addImportUpdateAuditableEvent();

	Concept getVirtualObjectType();

	java.sql.Timestamp getLastModificationDate() throws JAXRException;

	Collection<RegistryObject> getRelationShipValue(SyneNiaRelationShipAttribute attribute);

	void setRelationShipValue(SyneNiaRelationShipAttribute attribute, Collection<? extends RegistryObject> value);

	boolean isMoveOwner();

	boolean isMoveOrganization();

	boolean isModified();

	boolean isModifiedByUser();

	boolean isPredefined();

	boolean isClassifiedWith(String conceptKey);

	String getSubmittingOrganizationKey();

	String toXMLforExport() throws JAXRException;

	String toXMLforExport(Collection<Integer> exportQualifiers) throws JAXRException;

	SyneNiaRegistryObject getEnclosingObject() throws JAXRException;

	User getOwner();

	void setOwner(User owner);

	void accept(SyneNiaRegistryObjectVisitor visitor) throws JAXRException;

	void removeExternalLinkId(String id);

	void setIgnoreForImport();

	void setSubmittingOrganization(Organization organization);
}
