package com.synenia.importexport;

import com.synenia.jaxr.exceptions.ImportValidationException;

import javax.xml.registry.infomodel.RegistryObject;

/**
 * Exception is thrown when the import pushes a organization object
 * to another organization but the user has not the required permission.
 * 
 */

public class MoveOrganizationDeniedException extends ImportValidationException {
   
    private static final long serialVersionUID = -4085603029866802340L;

    /**
     * Protected, so only this package and subclasses can create it. It carries the object whose
     * organization change was rejected.
     */
    protected MoveOrganizationDeniedException(RegistryObject rObj) {
        super(rObj);
    }

}
