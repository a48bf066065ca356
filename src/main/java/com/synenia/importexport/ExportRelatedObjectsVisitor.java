/*
 * Collects into one set the registry objects that belong with each visited object in an export:
 * its external links, the external link of an extrinsic object, extrinsic objects held as rich
 * text in slot values, and its audit trail. Some visit methods then add type-specific extras:
 * child concepts, child organizations, package members or a specification object. Every visit
 * method except the filter one calls addRelatedObjects first. The set grows across all visits
 * until getObjects is read. The next field only stores a chained visitor through its getter and
 * setter.
 */
package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaExtrinsicObject;
import com.synenia.jaxr.common.AuditableEvents;
import com.synenia.jaxr.infomodel.SyneNiaAssociation;
import com.synenia.jaxr.infomodel.SyneNiaAuditableEvent;
import com.synenia.jaxr.infomodel.SyneNiaConcept;
import com.synenia.jaxr.infomodel.SyneNiaExternalLink;
import com.synenia.jaxr.infomodel.SyneNiaFilter;
import com.synenia.jaxr.infomodel.SyneNiaOperation;
import com.synenia.jaxr.infomodel.SyneNiaRegistryEntry;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObjectVisitor;
import com.synenia.jaxr.infomodel.SyneNiaRegistryPackage;
import com.synenia.jaxr.infomodel.SyneNiaService;
import com.synenia.jaxr.infomodel.SyneNiaSlot;
import com.synenia.jaxr.infomodel.SyneNiaUser;
import com.synenia.jaxr.infomodel.RichText;

import java.util.HashSet;
import java.util.Iterator;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.ExternalIdentifier;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.ExtrinsicObject;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.ServiceBinding;
import javax.xml.registry.infomodel.SpecificationLink;

import org.apache.log4j.Logger;

public class ExportRelatedObjectsVisitor implements SyneNiaRegistryObjectVisitor {
	
	public static final String rcsId = "@(#)$Id$";
	
	private static final Logger logger = Logger.getLogger(ExportRelatedObjectsVisitor.class);
	/**
	 * A HashSet, so an object reached through several paths or several visits is kept once, as
	 * judged by its equals and hashCode.
	 */
	private HashSet<RegistryObject> relatedObjects;
	private SyneNiaRegistryObjectVisitor next;
	/**
	 * Fixed at construction; when true, the audit trail is reduced through AuditableEvents before
	 * it is added.
	 */
	private boolean minimizeAuditableEvents;

	public ExportRelatedObjectsVisitor(boolean minimizeAuditableEvents) {
		if (logger.isDebugEnabled()) {
			logger.debug("ExportRelatedObjectsVisitor::const");
		}
		this.relatedObjects = new HashSet<RegistryObject>();
		this.next = null;
		this.minimizeAuditableEvents = minimizeAuditableEvents;
	}

	/**
	 * Get the related objects
	 * @return 		the related objects selected
	 */
	public HashSet getObjects() {
		// Returns the live set itself, so later visits keep adding to what the caller already
		// holds.
		return this.relatedObjects; 
	}
	
	/**
	 * Shared step for all visit methods except the filter one; the visited object itself is never
	 * added, only what hangs off it.
	 */
	protected void addRelatedObjects(RegistryObject registryObject ) 
	throws JAXRException{
		
		//externalLinks
		relatedObjects.addAll(registryObject.getExternalLinks());
		//extrinsicObject
		if (registryObject instanceof SyneNiaExtrinsicObject) {
			SyneNiaExtrinsicObject extrinsicObject = (SyneNiaExtrinsicObject)registryObject;
			ExternalLink externalLink = extrinsicObject.getExternalLink();

			// An extrinsic object may have no external link, and a null one is not added.
			if (externalLink != null) {
				relatedObjects.add(externalLink);
			}
		}
		
		// slots 
		Iterator it = registryObject.getSlots().iterator();
		while (it.hasNext()){
			// Each slot is cast to SyneNiaSlot, so a slot of any other type would end the visit
			// with a ClassCastException.
			SyneNiaSlot s = (SyneNiaSlot)it.next();
			
			Iterator sit = s.getTypedValues().iterator();
			while (sit.hasNext()){
				Object o = sit.next();
				// Only RichText values can point to an extrinsic object; other typed values are
				// skipped, and a RichText without one adds nothing.
				if (o instanceof RichText){
					RichText rt = (RichText)o;
					ExtrinsicObject eo = rt.getExtrinsicObject();
					if (eo != null){
						relatedObjects.add(eo);
					}
				}
			}
		}

		// audit trail, minimize if necessary
		if (this.minimizeAuditableEvents) {
			// The raw audit trail is wrapped so that the reduced collection from
			// minimizeAuditableEvents replaces the full list in the set.
			AuditableEvents ae = new AuditableEvents(registryObject.getAuditTrail());
			this.relatedObjects.addAll(ae.minimizeAuditableEvents());
		} else {
			relatedObjects.addAll(registryObject.getAuditTrail());
		}
	}
	
	
	public void visitAssociation(SyneNiaAssociation association) throws JAXRException{
		this.addRelatedObjects(association);
	}

	public void visitAuditableEvent(SyneNiaAuditableEvent auditableEvent) throws JAXRException{
		this.addRelatedObjects(auditableEvent);
	}

	public void visitClassification(Classification classification) throws JAXRException{
		this.addRelatedObjects(classification);
	}

	public void visitClassificationScheme(ClassificationScheme classificationScheme) throws JAXRException{
		this.addRelatedObjects(classificationScheme);
		// Adds the scheme's concepts as returned by getChildrenConcepts, after the common related
		// objects.
		this.relatedObjects.addAll(classificationScheme.getChildrenConcepts());
	}

	public void visitConcept(SyneNiaConcept concept) throws JAXRException{
		this.addRelatedObjects(concept);
		//relationships
		this.relatedObjects.addAll(concept.getChildrenConcepts());
	}

	public void visitExternalIdentifier(ExternalIdentifier externalIdentifier) throws JAXRException{
		this.addRelatedObjects(externalIdentifier);
	}

	public void visitExternalLink(SyneNiaExternalLink externalLink) throws JAXRException{
		this.addRelatedObjects(externalLink);
	}

	public void visitExtrinsicObject(ExtrinsicObject extrinsicObject) throws JAXRException{
		this.addRelatedObjects(extrinsicObject);
	}

	public void visitOrganization(Organization organization) throws JAXRException{
		this.addRelatedObjects(organization);
		// Child organizations are added here without any check of the includeChildOrganizations
		// runtime option, since this visitor receives only the auditable-event flag.
		this.relatedObjects.addAll(organization.getChildOrganizations());
	}

	public void visitRegistryEntry(SyneNiaRegistryEntry registryEntry) throws JAXRException{
		this.addRelatedObjects(registryEntry);
	}

	public void visitRegistryPackage(SyneNiaRegistryPackage registryPackage) throws JAXRException{
		this.addRelatedObjects(registryPackage);
		// Every member object of the package becomes a related object of the package.
		this.relatedObjects.addAll(registryPackage.getRegistryObjects());
	}

	public void visitService(SyneNiaService service) throws JAXRException{
		this.addRelatedObjects(service);
	}

	public void visitServiceBinding(ServiceBinding serviceBinding) throws JAXRException{
		this.addRelatedObjects(serviceBinding);
	}

	public void visitSpecificationLink(SpecificationLink specificationLink) throws JAXRException{
		this.addRelatedObjects(specificationLink);
        // A specification link may have no specification object; only a present one is added.
        RegistryObject ro = specificationLink.getSpecificationObject();
        if (ro != null)
    		this.relatedObjects.add(ro);
	}

	public void visitUser(SyneNiaUser user) throws JAXRException{
		this.addRelatedObjects(user);
	}

	public void visitSyneNiaOperation(SyneNiaOperation operation) throws JAXRException {
		this.addRelatedObjects(operation);
	}

	public void visitSyneNiaFilter(SyneNiaFilter filter) throws JAXRException {
		// filters contribute no related objects
	}

	/**
	 * The chained visitor is stored and returned, but no method of this class calls it.
	 */
	public SyneNiaRegistryObjectVisitor getNext() {
		return next;
	}

	public void setNext(SyneNiaRegistryObjectVisitor visitor) {
		this.next = visitor;
	}

}
