/*
 * Declares callbacks that decide, during reference checking, whether classification concepts,
 * classifications and associations pass, and which schemes and concepts are taken into account at
 * all.
 */
package com.synenia.importexport;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.RegistryObject;

public interface IReferenceCheckListener {
    boolean  checkClassificationConcept(Concept concept) throws JAXRException ;

    boolean  checkClassification(  Classification  classification) throws JAXRException ;
    
    /**
     * The association is judged together with the registry object it was reached from.
     */
    boolean checkAssociation(Association association, RegistryObject regObj) throws JAXRException ;

    boolean isSchemeToConsider( ClassificationScheme cScheme ) throws JAXRException;

    boolean isConceptToConsider( Concept concept ) throws JAXRException;

}
