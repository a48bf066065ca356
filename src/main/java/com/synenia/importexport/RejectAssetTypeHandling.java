package com.synenia.importexport;

import com.synenia.jaxr.common.WebDAVFolderBasics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

/**
 * Handles ignored asset types. Adds Webdav folders under repository to exclude
 * from Webdav-to-Objectstore mapping.
 */

public class RejectAssetTypeHandling {

    private static final Logger logger = Logger.getLogger(RejectAssetTypeHandling.class);

    /**
     * The debug level is read once when the class loads; later changes to the logger level do not
     * affect these checks.
     */
    private final static boolean logDebug = logger.isDebugEnabled();

    private ImportContext importContext;

    private Collection<RegistryObject> ignoredAssetObjects;

    private Collection<String> replacedAssetWebdav;

    private Collection<String> ignoredAssetWebdav;

    /**
     * Standard constructor
     * 
     * @param importContext
     */
    public RejectAssetTypeHandling(ImportContext importContext) {
        this.importContext = importContext;
        this.ignoredAssetObjects = new HashSet<RegistryObject>();
        this.replacedAssetWebdav = new HashSet<String>();
        this.ignoredAssetWebdav = new HashSet<String>();
    }

    /**
     * Returns ignored asset (type) objects.
     * 
     * @return collection of ignored asset objects
     */
    public Collection<RegistryObject> getIgnoredAssetObjects() {
        return ignoredAssetObjects;
    }

    /**
     * Returns relative Webdav names of replaced folders for asset files.
     * 
     * @return collection of replaced webdav names
     */
    public Collection<String> getReplacedAssetWebdav() {
        return replacedAssetWebdav;
    }

    /**
     * Returns relative Webdav names of ignored folders for asset files.
     * 
     * @return collection of ignored webdav names
     */
    public Collection<String> getIgnoredAssetWebdav() {
        return ignoredAssetWebdav;
    }

    /**
     * Handles rejected objects with asset types.
     * 
     * @param val
     * @throws JAXRException
     */
    public void handleAssetTypeObjects(ImportAbstractValidation val) throws JAXRException {
        // 1. ignored: check which ones are now written, call them replaced
        handleIgnored(val);
        // 2. replace: check which ones are reject or written
        if (!importContext.isReplaceOption()) { // otherwise there is no
            // reject
            RejectedObjects rej = val.getRejected();
            // A set, so an object that is in several of these lists is checked only once.
            Collection<RegistryObject> updatedObjects = new HashSet<RegistryObject>();
            updatedObjects.addAll(val.getReplacedObjects());
            updatedObjects.addAll(val.getReplacingConcepts());
            updatedObjects.addAll(val.getCreatedObjects());
            if (logDebug) {
                logger.debug("in handleAssetTypeObjects: number of objects to check: "
                        + updatedObjects.size());
            }
            // For each asset type of a written object, that type's rejected objects move from
            // rejected to ignored, and its WebDAV folders are marked as replaced.
            Collection<Concept> typeConcepts = ExportAssetType.getObjectTypeConcepts(updatedObjects);
            for (Concept assetType : typeConcepts) {
                CollectorLoader.AssetObjectDescriptor aod = getAssetObjectDescriptor(assetType);
                Collection<? extends RegistryObject> assetObjects = aod.getAssetObjects();
                // Matches are gathered first and removed from rej only after the loop over its
                // rejected objects ends.
                Collection<RegistryObject> movedAssetObjects = new ArrayList<RegistryObject>();
                for (RegistryObject rejObj : rej.getAllRejectedObjects()) {
                    if (assetObjects.contains(rejObj)) {
                        movedAssetObjects.add(rejObj);
                    }
                }
                ignoredAssetObjects.addAll(movedAssetObjects);
                rej.removeAll(movedAssetObjects);
                // The folders are marked as replaced even when none of the type's objects were
                // rejected.
                addReplacedWebdav(aod.getAssetWebdavs());
            }
            // 3. ignore: check rejected
            Collection<Concept> rejectedTypeConcepts = ExportAssetType
                    .getObjectTypeConcepts(rej.getAllRejectedObjects());
            // This runs after the moves above, so only the rejections still left decide which
            // types are ignored.
            for (Concept assetType : rejectedTypeConcepts) {
                CollectorLoader.AssetObjectDescriptor aod = getAssetObjectDescriptor(assetType);
                Collection<? extends RegistryObject> assetObjects = aod.getAssetObjects();
                if (logDebug) {
                    logger.debug("handleAssetTypeObjects: rejected type concept: " + assetType
                            + ", assert objects: " + assetObjects);
                }
                // Every object of a rejected type leaves the replaced and created lists, so none
                // of them is written, and its folders become ignored.
                val.getReplacedObjects().removeAll(assetObjects);
                val.getCreatedObjects().removeAll(assetObjects);
                addIgnoredWebdav(aod.getAssetWebdavs());
            }
            if (logDebug) {
                ImportOperation.logList("handleAssetTypeObjects: number of ignored objects",
                        ignoredAssetObjects);
                ImportOperation.logList("handleAssetTypeObjects: number of replaced webdav",
                        replacedAssetWebdav);
                ImportOperation.logList("handleAssetTypeObjects: number of ignored webdav",
                        ignoredAssetWebdav);
                logger.debug("out handleAssetTypeObjects");
            }
        }
    }

    /**
     * Changes ignored objects to replacement.
     * 
     * @param val
     * @throws JAXRException
     * @post ignored objects for written types exist in replacement concept list
     *       and are removed form ignored list
     */
    private void handleIgnored(ImportAbstractValidation val) throws JAXRException {
        // This runs before step 2, so the concepts it adds to the replacing list count as updated
        // objects there.
        Collection<String> writtenConceptKeys = importContext.getSchemaInfoTable()
                .getAllWrittenSchemaKeys();
        Collection<RegistryObject> removeIgnored = new ArrayList<RegistryObject>();
        if (logDebug) {
            logger.debug("in handleIgnored: written concept keys: " + writtenConceptKeys);
        }
        Collection<Concept> ignoredTypeConcepts = ExportAssetType.getObjectTypeConcepts(val.getIgnoredObjects());
        for (Concept ignoredType : ignoredTypeConcepts) {
            if (writtenConceptKeys.contains(ignoredType.getKey().getId())) {
                removeIgnored.add(ignoredType);
                val.getReplacingConcepts().add(ignoredType);
            }
        }
        if (logDebug) {
            logger.debug("out handleIgnored: removeIgnored: " + removeIgnored);
        }
        // Removed only after all ignored types have been checked.
        val.getIgnoredObjects().removeAll(removeIgnored);
    }

    /**
     * Adds webdav names of asset folders to the ignored webdav list
     * 
     * @param assetWebdavs
     */
    private void addIgnoredWebdav(Collection<String> assetWebdavs) {
        for (String assetWebdav : assetWebdavs) {
            // Stored as relative WebDAV names.
            ignoredAssetWebdav.add(WebDAVFolderBasics.getRelativeWebDAVName(assetWebdav));
        }
    }

    /**
     * Adds webdav names of asset folders to the replaced webdav list
     * 
     * @param assetWebdavs
     */
    private void addReplacedWebdav(Collection<String> assetWebdavs) {
        for (String assetWebdav : assetWebdavs) {
            replacedAssetWebdav.add(WebDAVFolderBasics.getRelativeWebDAVName(assetWebdav));
        }
    }

    private CollectorLoader.AssetObjectDescriptor getAssetObjectDescriptor(Concept assetType) {
        return CollectorLoader.getAssetTypeCollectorResult(importContext.getJaxrConnection()
                .getConnection(), assetType);
    }
}
