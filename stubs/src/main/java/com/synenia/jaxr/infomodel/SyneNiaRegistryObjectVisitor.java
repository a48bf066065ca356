/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.infomodel;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.ExternalIdentifier;
import javax.xml.registry.infomodel.ExtrinsicObject;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.ServiceBinding;
import javax.xml.registry.infomodel.SpecificationLink;

/** Visits a registry object by its kind: SyneNiaRegistryObject.accept calls the one method for it. */
public interface SyneNiaRegistryObjectVisitor {
	void visitAssociation(SyneNiaAssociation association) throws JAXRException;

	void visitAuditableEvent(SyneNiaAuditableEvent auditableEvent) throws JAXRException;

	void visitClassification(Classification classification) throws JAXRException;

	void visitClassificationScheme(ClassificationScheme classificationScheme) throws JAXRException;

	void visitConcept(SyneNiaConcept concept) throws JAXRException;

	void visitExternalIdentifier(ExternalIdentifier externalIdentifier) throws JAXRException;

	void visitExternalLink(SyneNiaExternalLink externalLink) throws JAXRException;

	void visitExtrinsicObject(ExtrinsicObject extrinsicObject) throws JAXRException;

	void visitOrganization(Organization organization) throws JAXRException;

	void visitRegistryEntry(SyneNiaRegistryEntry registryEntry) throws JAXRException;

	void visitRegistryPackage(SyneNiaRegistryPackage registryPackage) throws JAXRException;

	void visitService(SyneNiaService service) throws JAXRException;

	void visitServiceBinding(ServiceBinding serviceBinding) throws JAXRException;

	void visitSpecificationLink(SpecificationLink specificationLink) throws JAXRException;

	void visitUser(SyneNiaUser user) throws JAXRException;
}
