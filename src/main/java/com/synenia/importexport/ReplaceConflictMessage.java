/*
 * Builds the INMIEE0067 export exception for a CannotReplaceException from two descriptions: the
 * conflicting object, or for an Association its target object and for a Classification its
 * concept, and the object that references it.
 */
package com.synenia.importexport;

import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.exceptions.CannotReplaceException;
import com.synenia.jaxr.importexport.ExportException;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.RegistryObject;

public class ReplaceConflictMessage {
    private Message msg;

    public ReplaceConflictMessage(Message msg) {
        this.msg = msg;
    }

    public ExportException getException(CannotReplaceException e) throws JAXRException {
        return msg.getExportException("INMIEE0067", getReplaceConflictInfo(e), getReferenceConflictInfo(e));
    }

    private String getReplaceConflictInfo(CannotReplaceException cannotReplaceException) throws JAXRException {
        RegistryObject conflictingObject = cannotReplaceException.getConflictingObject();
        String info = JAXRBasics.getObjectInfo(conflictingObject);
        RegistryObject target = null;
        // Any other kind of object leaves target null, so its own full info is kept.
        if (conflictingObject instanceof Association) {
            target = ((Association) conflictingObject).getTargetObject();
        } else if (conflictingObject instanceof Classification) {
            target = ((Classification) conflictingObject).getConcept();
        }
        if (target != null) {
            // The target's info replaces the conflicting object's info and is produced with the
            // false flag; a null target keeps the earlier text.
            info = JAXRBasics.getObjectInfo(target,false);
        }
        return info;
    }

    private String getReferenceConflictInfo(CannotReplaceException cannotReplaceException) throws JAXRException {
        return JAXRBasics.getObjectInfo(cannotReplaceException.getReferencingObject());        
    }
}
