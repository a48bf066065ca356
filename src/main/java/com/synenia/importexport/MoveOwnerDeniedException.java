package com.synenia.importexport;

import com.synenia.jaxr.exceptions.ImportValidationException;

import javax.xml.registry.infomodel.RegistryObject;

/**
 * Exception is thrown when the import changes the ownership of an object but
 * the user which executes the import is not allowed to this.
 * 
 */

public class MoveOwnerDeniedException extends ImportValidationException {
   
    private static final long serialVersionUID = -4085603029866802340L;

    /**
     * Protected, so only this package and subclasses can create it. It carries the object whose
     * owner change was rejected.
     */
    protected MoveOwnerDeniedException(RegistryObject rObj) {
        super(rObj);
    }

}
