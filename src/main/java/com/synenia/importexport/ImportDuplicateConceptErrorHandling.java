package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaLifeCycleManager;
import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.exceptions.DuplicateConceptException;
import com.synenia.jaxr.infomodel.SyneNiaConcept;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

/**
 * Resolves a duplicate concept by pointing references to the conflicting concept at a sibling with
 * the same value, then deleting the conflicting concept.
 */
public class ImportDuplicateConceptErrorHandling
{
    private static final Logger logger = Logger.getLogger( ImportDuplicateConceptErrorHandling.class );
    private static final boolean logDebug = logger.isDebugEnabled();
    
    private SyneNiaConcept conflictingConcept;
    private String      conflictingConceptId;
    private SyneNiaLifeCycleManager lcm;

    /**
     * Handle duplicate concepts.
     * Find sibling of conflicting concept with the same value. Then replace
     * the references of the conflicting concept in the registry objects
     * by the found sibling.
     * @param   lcm             SyneNia Life cycle manager.
     * @param   exception       The exception.
     * @throws  JAXRException
     */
    public ImportDuplicateConceptErrorHandling( SyneNiaLifeCycleManager lcm, DuplicateConceptException exception ) 
    throws JAXRException
    {
        this.lcm = lcm;
        conflictingConcept = ( SyneNiaConcept )exception.getConcept();
        // When the exception carries no concept, findReplacingConcept returns null and
        // replaceConcept makes no edits.
        conflictingConceptId = conflictingConcept != null ? conflictingConcept.getKey().getId() : "";
        if ( logDebug ) logger.debug( "ImportDuplicateConceptErrorHandling: " + exception );
    }

    /**
     * Remove the conflicting Concept after all references have been updated.
     * @param registryObjects   All objects to be imported.
     * @return true if edits done.
     * @throws JAXRException
     */
    public boolean replaceConcept( Collection <? extends RegistryObject> registryObjects ) 
    throws JAXRException
    {
        Concept replacingConcept = findReplacingConcept();
        if ( replacingConcept == null )
        {
            return false;
        }
        
        if ( logDebug ) logger.debug( "replaceConcept: replacingConcept: " + JAXRBasics.getObjectInfo( replacingConcept ) );
        
        // Order matters here. The conflicting concept is first saved under a changed value, then
        // references are redirected. The delete runs in finally, so it happens even if redirecting
        // fails.
        changeConflictingConcept();
        try
        {
            for ( RegistryObject regObj : registryObjects )
            {
                // Checks the object's own classifications, then one level down: the
                // classifications of its classifications and of its associations.
                replaceClassification( regObj, replacingConcept );
                Collection<Classification> cls = regObj.getClassifications();
                for ( Classification cl : cls )
                {
                    replaceClassification( cl, replacingConcept );
                }
                Collection<Association> assocs = regObj.getAssociations();
                for ( Association assoc : assocs )
                {
                    replaceClassification( assoc, replacingConcept );
                }
            }
        }
        finally
        {
            backoutConflictingConcept();
        }
        if ( logDebug ) logger.debug( "replaceConcept: resolved" );

        return true;
    }
    
    public Concept getConflictingConcept()
    {
        return conflictingConcept;
    }

    /**
     * Replace the conflicting concept classification with one that has
     * the found and suited concept (replacingConcept).
     * @param   regObj              The registry object with possible conflicting classification.
     * @param   replacingConcept    A concept that should replace one classification using the conflicting concept.
     * @throws  JAXRException
     */
    private void replaceClassification( RegistryObject regObj, Concept replacingConcept ) 
    throws JAXRException
    {
        Collection<Classification> cls = regObj.getClassifications();
        for ( Classification cl : cls )
        {
            Concept c = cl.getConcept();
            if ( c != null && conflictingConceptId.equals( c.getKey().getId() ) )
            {
                if ( logDebug ) logger.debug( "replaceClassification: at cl " + cl + ", with: " + replacingConcept );
                cl.setConcept( replacingConcept );
            }
        }
    }
    
    /**
     * Find a Concept from conflicting concept.
     * Use parent and value to find possible concepts.
     * @return    The found concept if any.
     * @throws    JAXRException
     */
    private Concept findReplacingConcept() throws JAXRException
    {
        if ( conflictingConcept != null )
        {
            RegistryObject parent = conflictingConcept.getParent();
            String conflictingValue = conflictingConcept.getValue();
            Collection<Concept> childrenConcepts = new ArrayList<Concept>();
            if ( logDebug ) logger.debug( "findReplacingConcept: " + JAXRBasics.getObjectInfo( conflictingConcept ) + ", value: " + conflictingValue
                                          + ", parent: " + JAXRBasics.getObjectInfo( parent ) );
            if ( parent instanceof ClassificationScheme )
            {
                ClassificationScheme scheme = ( ClassificationScheme )parent;
                // Concepts under the two schemes listed in isParentPermitted never get a
                // replacement.
                if ( isParentPermitted( scheme ) ) 
                {
                    childrenConcepts = scheme.getChildrenConcepts();
                }
            }
            if ( parent instanceof Concept )
            {
                Concept parentConcept = ( Concept ) parent;
                childrenConcepts = parentConcept.getChildrenConcepts();
            }
            // The first other child with an equal value wins. A parent that is neither a scheme
            // nor a concept yields no candidates.
            for ( Concept child : childrenConcepts )
            {
                if ( conflictingValue.equals( child.getValue() ) && !conflictingConceptId.equals( child.getKey().getId() ) )
                {
                    return child;
                }
            }
        }
        if ( logDebug ) logger.debug( "findReplacingConcept: not found or not possible" );
        return null;
    }

    /**
     * Two classification schemes are excluded from concept replacement.
     * @param scheme
     * @return
     */
    private boolean isParentPermitted( ClassificationScheme scheme ) 
    throws JAXRException
    {
        String schemeId = scheme.getKey().getId();
        
        if ( schemeId.equals( "uddi:474e1904-69ad-9a6b-11c2-fc8e41c64350" )
             ||
            schemeId.equals( "uddi:9de0173b-5117-11de-8cf9-da0192ff3739" ) )
        {
            return false;
        }
        return true;
    }

    /**
     * Copy place holder for conflicting concept name.
     * @throws JAXRException.
     */
    private void changeConflictingConcept() throws JAXRException
    {
        // The value is made distinct by appending the concept's own id. For example, value "A"
        // with id "X" becomes "AX".
        conflictingConcept.setValue( conflictingConcept.getValue() + conflictingConceptId );
        ArrayList<Concept> save = new ArrayList<Concept>();
        save.add( conflictingConcept );
        lcm.saveObjectsInternal( save, 4 );
    }

    /**
     * Delete place holder for conflicting concept name.
     * @throws JAXRException.
     */
    private void backoutConflictingConcept() throws JAXRException
    {
        // Deletes by key, so the conflicting concept is removed whatever value it holds now.
        ArrayList<Key> del = new ArrayList<Key>();
        del.add( conflictingConcept.getKey() );
        lcm.deleteObjects( del );
    }
}
