package com.synenia.importexport;

import com.synenia.jaxr.exceptions.InvalidReferenceException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

/**
 * Determines all rejected dependent objects.
 */
public class RejectedDependent {

    protected final static Logger logger = Logger.getLogger(RejectedDependent.class);

    protected final static boolean logDebug = logger.isDebugEnabled();

    /**
     * Receives an InvalidReferenceException for each dependent object that reject finds.
     */
    private RejectedObjects rejected;
    
    /**
     * Maps keys of dependent objects to their rejected parent objects.
     */
    private Map<String, RegistryObject> dependentObjectAndRejectedParentMap;
    
    /**
     * Caches the rejected-parent lookup per parent key, null results included, so each parent is
     * looked up only once.
     */
    private Map<String, RegistryObject> parentMap;

    /**
     * Standard constructor.
     * 
     * @param rejected
     * @param orderedLoader
     * @throws JAXRException
     */
    public RejectedDependent(RejectedObjects rejected, OrderedLoader orderedLoader) throws JAXRException {
        this.dependentObjectAndRejectedParentMap = new HashMap<String, RegistryObject>();
        this.parentMap = new HashMap<String, RegistryObject>();
        this.rejected = rejected;
        // Dependents are computed only when rejection is active; otherwise the map stays empty and
        // reject returns an empty list.
        if (rejected.isReject()) {
            determineAllDependent(orderedLoader);
        }
    }

    /**
     * Determines objects to be rejected because of rejected parent objects.
     * 
     * @param objectList all objects except top objects to be imported
     *            
     * @return collection of objects to be rejected
     * @throws JAXRException
     */
    public Collection<RegistryObject> reject(Collection<RegistryObject> objectList) throws JAXRException {
        Collection<RegistryObject> objectsToRemove = new ArrayList<RegistryObject>();
        if (dependentObjectAndRejectedParentMap.isEmpty() == false) {
            for (RegistryObject regObj : objectList) {
                // Matched by registry key against the sub keys taken from the file names.
                String roId = regObj.getKey().getId();
                if (dependentObjectAndRejectedParentMap.containsKey(roId)) {
                    if (logDebug) {
                        logger.debug("Rejecting dependent object: " + regObj);
                    }
                    objectsToRemove.add(regObj);
                    RegistryObject rejectedParent = dependentObjectAndRejectedParentMap.get(roId);
                    InvalidReferenceException invalidReferenceException = new InvalidReferenceException(regObj, rejectedParent);
                    // The object is recorded as rejected with its rejected parent as the invalid
                    // reference; the caller removes the returned objects.
                    rejected.addRejectedObject(invalidReferenceException);
                }
            }
        }
        return objectsToRemove;
    }
    
    /**
     * Determines all dependent objects of a rejected object
     * 
     * @param orderedLoader ordered loader
     * @throws JAXRException
     */
    private void determineAllDependent(OrderedLoader orderedLoader) throws JAXRException {
        Collection<String> filenames = orderedLoader.getAllFilenames();
        for (String filename : filenames) {
            // filename is top filename
            if (orderedLoader.isTopFilename(filename)) {
                // Top files are never rejected as dependents.
                continue;
            }
            
            String parent = orderedLoader.getParentKey(filename);
            // filename does not have parent
            if (parent == null) {
                continue;
            }
            
            // get rejected parent object related to parent key
            RegistryObject rejectedParent = getRejectedObject(parent);
            
            // filename does not have a rejected parent
            if (rejectedParent == null) {
                continue;
            }
            
            // add filename to be rejected
            String dependentObjectKey = orderedLoader.getFilenameHandler().getSubKeyFromFilename(filename);
            // If two files yield the same sub key, the later file's parent replaces the earlier
            // one.
            dependentObjectAndRejectedParentMap.put(dependentObjectKey, rejectedParent);
            
            if (logDebug) {
                logger.debug("filename to be rejected: " + filename);
            }
        }
    }
    
    /**
     * Get rejected object related to a parent key.
     * 
     * @param parent parent key of existing object
     * @return rejected object
     * @throws JAXRException
     */
    private RegistryObject getRejectedObject(String parent) throws JAXRException {
        // Uses containsKey rather than a null test because a cached null means the parent was
        // looked up and not rejected.
        if (parentMap.containsKey(parent)) {
            return parentMap.get(parent);
        } else {
            RegistryObject parentObj = rejected.getNonConflictedRejectedObject(parent);
            parentMap.put(parent, parentObj);
            return parentObj;
        }
    }
}
