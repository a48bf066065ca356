package com.synenia.importexport;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Organization;

/**
 * Related objects visitor for an organization.
 *
 * Extends ExportRelatedObjectsVisitor to optionally add child organizations.
 *
 */
public class ExportOrganizationRelatedObjectsVisitor extends ExportRelatedObjectsVisitor {
    public static final String rcsId = "@(#)$Id$";

    /** should child organization included */
    private boolean includeChild;

    /**
     * Create member of this class object.
     */
     public ExportOrganizationRelatedObjectsVisitor(boolean isAuditableEventsMinimized,
             boolean includeChild) {
         super(isAuditableEventsMinimized);
         this.includeChild = includeChild;
     }

     /**
      * get organization sub objects that also must be exported.
      */
     public void visitOrganization(Organization organization) throws JAXRException {
         // Related objects are added first. When includeChild is set, the children from
         // getChildOrganizations are added as they are, without being visited by this method.
         addRelatedObjects(organization);
         if (includeChild) {
             getObjects().addAll(organization.getChildOrganizations());
         }
     }

}
