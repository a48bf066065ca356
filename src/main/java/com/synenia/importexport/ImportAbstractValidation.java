/*
 * Validates the contents of an import archive against the registry before anything is stored. It
 * sorts every exported object into created, replaced, ignored or rejected lists. validateObjects
 * and validateTypes repeatedly build a SyneNiaImportValidator from archive file lists, run it, and
 * repair what it rejects. Repairs include removing dangling associations or classifications and
 * re-importing the changed object into the validator, until no repair asks for another pass. The
 * result lists, replace denials, warnings, updated keys and undeploy keys are fields shared by the
 * outer class and its inner handler classes, and each validate pass overwrites the result lists.
 * Subclasses decide type-level dangling handling and extra validation checks through the two
 * abstract methods.
 */
package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaConflictListener;
import com.synenia.jaxr.SyneNiaExtrinsicObject;
import com.synenia.jaxr.SyneNiaImportValidator;
import com.synenia.jaxr.SyneNiaQueryManager;
import com.synenia.jaxr.common.AliasHelper;
import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.common.TimeMeasurement;
import com.synenia.jaxr.common.VersioningAdapter;
import com.synenia.jaxr.exceptions.CannotReplaceException;
import com.synenia.jaxr.exceptions.ConflictingStateException;
import com.synenia.jaxr.exceptions.DanglingReferenceException;
import com.synenia.jaxr.exceptions.ImportValidationException;
import com.synenia.jaxr.exceptions.InvalidReferenceException;
import com.synenia.jaxr.infomodel.SyneNiaAssociation;
import com.synenia.jaxr.infomodel.SyneNiaConcept;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.synenia.jaxr.webservice.WebServiceSyneNiaWebDAV;
import com.synenia.jaxr.xmlservice.XMLServiceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.AuditableEvent;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;
import javax.xml.registry.infomodel.Slot;
import javax.xml.registry.infomodel.SpecificationLink;
import javax.xml.registry.infomodel.User;

import org.apache.log4j.Logger;

/**
 * Base class holding the import result lists. A subclass supplies handleTypeDangling for
 * validateTypes and checkValidation, which validateObjects consults after each full rebuild and
 * after each dangling repair pass.
 */
public abstract class ImportAbstractValidation {

    private static final Logger logger = Logger.getLogger(ImportAbstractValidation.class);
    /**
     * Read once when the class is loaded, so changing the log level later does not switch this
     * class's debug output on or off.
     */
    private static final boolean logDebug = logger.isDebugEnabled();

    /**
     * Target keys of parameter associations that isRemovedParameterTypes lets be dropped when the
     * target is missing; they are compared with the association's target key id.
     */
    private static final String PRE_PROC_IS_SERVICE_PARAM_KEY = "uddi:1eba5d59-b81b-11e0-8b14-d02621706898";
    private static final String POST_PROC_IS_SERVICE_PARAM_KEY = "uddi:1ed95709-b81b-11e0-8b14-c0d04346e267";
    private static final String FAILURE_MESSAGE_OLD_PARAM_KEY = "uddi:1ef6be46-8958-11dd-978b-930ceea11653";

    /**
     * Supplies the connection, loader, options and message source to every handler here.
     * validateTypes also writes type names, aggregation info and schema info back into it.
     */
    private ImportContext importContext;

    /** Keep owner from export  */
    private boolean keepOwner;

    /** Keep persistent owner from export  */
    private boolean keepPersistentOwnerOnReplace;

    /**
     * Owner given by setNewOwner to created and replaced objects at the end of validateObjects;
     * while null, that step is skipped.
     */
    private User newOwner;
    private Collection<RegistryObject> createdObjects;
    /**
     * Raw mix as returned by BulkResponse.getExceptions, so the handlers test each entry with
     * instanceof for DanglingReferenceException, ConflictingStateException,
     * CannotReplaceException, InvalidReferenceException or ImportValidationException.
     */
    private Collection rejectedObjects;
    private Collection<RegistryObject> replacedObjects;
    /**
     * Stays null until the first validate pass sets it, so removeReplaced must not run earlier.
     * Entries are removed in step with replacedObjects.
     */
    private Collection replacedObjectsOldState;
    private Collection<RegistryObject> ignoredObjects;
    /**
     * Unlike the result lists, validate does not reset it, so denials found in any pass accumulate
     * for the whole run.
     */
    private ReplaceDenials replaceDenials;
    /**
     * Concepts found by checkReplacingObjectTypes; they accumulate across passes because validate
     * does not reset this list.
     */
    private Collection<Concept> replacingConcepts;

    /** import warnings. */
    private Collection<ImportWarning> importWarnings;

    /** keys for services, which have to be undeployed */
    private Collection<String> undepoyingServiceKeys;
    /**
     * Keys of objects changed by exchangeObjectIndicateUpdated during dangling repair. It is a
     * HashSet, so an object repaired in several passes is listed once.
     */
    private Collection<String> updatedKeys;

    /**
     * Cache for setAndCheckKeepOrganization: keys of organizations found in the registry, and, in
     * the next field, keys found missing. Each key is queried at most once for the life of this
     * object, across all conflict listeners.
     */
    private Collection<String> presentOrgKeys = new HashSet<String>();
    private Collection<String> notPresentOrgKeys = new HashSet<String>();

    /**
     * Starts as an empty model until setupRejected replaces it with one built from the final
     * rejected list; handlers created after that step read the replacement.
     */
    private RejectedObjects rejected = new RejectedObjects();

    /**
     * Outcome of handleTypeDangling: RESTART_OBJECT_MISSING makes validateTypes build a fresh
     * validator that includes newly missing files, RESTART_OBJECT_UPDATED reruns the current
     * validator, and OK causes no retry.
     */
    protected enum TypeDanglingStatus {
        OK,
        RESTART_OBJECT_MISSING,
        RESTART_OBJECT_UPDATED
    }

    /**
     * Called for every DanglingReferenceException during validateTypes; keys it adds to
     * curMissingObjects are merged into the list used by the next fresh validator.
     */
    protected abstract TypeDanglingStatus handleTypeDangling(DanglingReferenceInfo danglingInfo,
                                                             SyneNiaImportValidator importValidator,
                                                             Collection<String> curMissingObjects) throws Exception;
    /**
     * Returns true when validation must be redone. In the first loop of validateObjects this
     * forces a new validator from the loader; in the dangling loop it forces just one more
     * validate pass.
     */
    protected abstract boolean checkValidation(SyneNiaImportValidator importValidator) throws Exception;

    /**
     * Import operation considering replace.
     * @param importContext base import attributes
     * @param keepOwner keep original owner
     */

    public ImportAbstractValidation(ImportContext importContext, boolean keepOwner) {
        // Owner handling starts off: keepPersistentOwnerOnReplace is false and newOwner null until
        // setNewOwner is called. That call must come before validation, because
        // getValidatorForLists reads the flag. replacedObjectsOldState is left null here.
        this.importContext = importContext;
        this.keepOwner = keepOwner;
        this.keepPersistentOwnerOnReplace = false;
        this.newOwner = null;

        createdObjects = new ArrayList<RegistryObject>();
        rejectedObjects = new ArrayList();
        replacedObjects = new ArrayList<RegistryObject>();
        ignoredObjects = new ArrayList<RegistryObject>();
        replaceDenials = new ReplaceDenials();
        replacingConcepts = new ArrayList();
        importWarnings = new ArrayList<ImportWarning>();
        undepoyingServiceKeys = new HashSet<String>();
        updatedKeys = new HashSet<String>();
    }

    public ImportContext getImportContext() {
        return importContext;
    }

    protected JaxrConnection getJaxrConnection() {
        return importContext.getJaxrConnection();
    }

    protected OrderedLoader getOrderData() {
        return importContext.getOrderData();
    }

    /** Set new owner for created and replaced objects. */
    public void setNewOwner(User newOwner) {
        // Also makes later validators keep the persistent owner of replaced objects; the new owner
        // itself is applied only at the end of validateObjects.
        this.newOwner = newOwner;
        this.keepPersistentOwnerOnReplace = true;
    }

    /**
     * The import warnings for the current process.
     */
    public Collection<ImportWarning> getImportWarnings() {
        // Returns the live list; handlers append warnings to it throughout validation and nothing
        // here clears it.
        return importWarnings;
    }

    public Collection<String> getUndepoyingServiceKeys() {
        return undepoyingServiceKeys;
    }

    /**
     * Called from the dangling handler when a deployment classification is removed from a virtual
     * service; the set ignores duplicate keys.
     */
    public void addUndepoyingService(String undepoyingServiceKey) {
        undepoyingServiceKeys.add(undepoyingServiceKey);
    }

    public Collection<String> getUpdatedKeys() {
        return updatedKeys;
    }

    /**
     * validate
     * loop until no more exceptions from ImportValidator.validate can be repaired
     *
     * @throws Exception
     */
    public void validateObjects() throws Exception {
        // Runs three loops, then a fixed chain of filters. The first loop rebuilds the validator
        // from all loader file lists until checkGlobalReplacements removes no user file and
        // checkValidation asks for nothing. The second reruns the same validator while
        // schema-transformer conflicts or timestamp-denied references are found. The third reruns
        // it while dangling-reference repair exchanges objects.
        if (logDebug) {
            logger.debug("in ImportOperation:validateObjects");
        }
        SyneNiaImportValidator importValidator;
        int loopCount = 0;
        TimeMeasurement tm = new TimeMeasurement("");
        boolean redoValidatorLists;

        do {
            importValidator = getValidatorFromLoader();
            validate(importValidator);
            // A user file dropped from the loader only takes effect in a new validator, hence a
            // rebuild rather than a rerun.
            redoValidatorLists = checkGlobalReplacements(rejectedObjects);
            if (checkValidation(importValidator)) {
                redoValidatorLists = true;
            }
            if (redoValidatorLists) {
                // Cleared so the next validator does not resolve references against objects cached
                // during the previous pass.
                getJaxrConnection().clearObjectCache();
            }
            loopCount++;
            tm.log("validateObjects: get list");
        } while (redoValidatorLists);

        boolean redoValidatorObjects;
        do {
            // Both checks run every iteration and each may remove objects from the validator, so
            // validate must run again to refresh the result lists before the next check.
            redoValidatorObjects = checkReplacingObjectTypes(importValidator);

            if (checkTimestampRejectedRegistryObjects(importValidator)) {
                redoValidatorObjects = true;
            }
            if (redoValidatorObjects) {
                validate(importValidator);
                loopCount++;
                tm.log("validateObjects: revalidation loop = " + loopCount);
            }
        } while (redoValidatorObjects);

        // checkDanglingReferences exchanges repaired objects inside the validator and returns true
        // if it did. Each true result is followed by validate, and a true checkValidation adds one
        // more validate in the same iteration.
        while (checkDanglingReferences(importValidator)) {
            validate(importValidator);
            loopCount++;
            tm.log("validateObjects: revalidation loop = " + loopCount);

            if (checkValidation(importValidator)) {
                if (logDebug) {
                    logger.debug("validateObjects: restart validate() after checkValidation");
                }
                validate(importValidator);
                loopCount++;
                tm.log("validateObjects: revalidation loop = " + loopCount);
            }
        }
        // Post-processing on the final lists, in an order that matters. checkUnknownUser sees
        // created objects before any filter. setupRejected builds the rejected model that the
        // gateway filter and the permission, organization and owner checks read. rearrange moves
        // objects from replaced to created before permissions are checked on what remains
        // replaced. The new owner is set last, on the filtered lists.
        checkUnknownUser();
        setupRejected();
        filterGatewayObjects();
        filterFavorites();
        filterApiKeys();
        rearrange();
        checkReplacePermission();
        checkNewOrg();
        checkAliases();
        setNewOwner();
        tm.log("validateObjects: total time, loops = " + loopCount);

        if (logDebug) {
            logger.debug("Results of the final validate:");
            ImportOperation.logList("finalValidate: number of created objects", createdObjects);
            ImportOperation.logList("finalValidate: number of ignored objects", ignoredObjects);
            ImportOperation.logList("finalValidate: number of replaced objects", replacedObjects);
            ImportOperation.logList("finalValidate: number of replaced concepts", replacingConcepts);
            ImportOperation.logList("finalValidate: number of rejected objects", rejected.getRejectedObjects());
            ImportOperation.logList("finalValidate: number of rejected elinks", rejected.getRejectedExternalLinks());
            ImportOperation.logList("finalValidate: number of timestamp-conflict objects", rejected.getTimestampRejectedObjects());
            ImportOperation.logList("finalValidate: number of replace-conflict objects", this.getReplaceConflictingObjects());
            logger.debug("out ImportOperation:validateObjects");
        }
    }

    /**
     * Drops from created and replaced the gateway-related objects that ImportGatewayHandling picks
     * from all four lists, and queues services it reports as modified for undeploy. With the
     * ignore-existing-aliases option, its runtime aliases among replaced objects are dropped as
     * well; groups are filtered last.
     */
    private void filterGatewayObjects() throws JAXRException {
        ImportGatewayHandling gw = new ImportGatewayHandling();
        gw.filterGatewaysFromList(createdObjects, true);
        gw.filterGatewaysFromList(replacedObjects, true);
        gw.filterGatewaysFromList(ignoredObjects, false);
        gw.filterGatewaysFromList(rejected.getAllRejectedObjects(), false);
        removeCreated(gw.getGatewayObjectsToFilter());
        removeReplaced(gw.getGatewayObjectsToFilter());
        undepoyingServiceKeys.addAll(gw.getModifiedServices());
        if (importContext.isIgnoreExistingAliases()) {
            removeReplaced(gw.getRuntimeAliases(replacedObjects));
        }
        filterGroups();
    }

    private void filterFavorites() throws JAXRException {
        // Drops favorites for which ExportFavorites reports an invalid user from both the created
        // and replaced lists; the rejected and ignored lists are left alone.
        removeCreated(getRemovingFavorites(createdObjects));
        removeReplaced(getRemovingFavorites(replacedObjects));
    }

    private Collection<RegistryObject> getRemovingFavorites(Collection<RegistryObject> registryObjects)
                                                                   throws JAXRException {
        Collection<RegistryObject> removeFavorites = new ArrayList<RegistryObject>();
        for (RegistryObject regObj : registryObjects) {
            if (ExportFavorites.isFavoriteWithInvalidUser(regObj)) {
                removeFavorites.add(regObj);
            }
        }
        return removeFavorites;
    }

    private void filterApiKeys() throws JAXRException {
        // Runs only with the ignore-apikey option; the same dropping set is removed from both
        // created and replaced objects.
        if (importContext.isIgnoreApikey()) {
            ImportApikeyHandling apikeyHandling = new ImportApikeyHandling();
            Collection<RegistryObject> droppingObjects = apikeyHandling.getDroppingObjects(createdObjects, replacedObjects);
            removeCreated(droppingObjects);
            removeReplaced(droppingObjects);
        }
    }

    private void setupRejected() throws JAXRException {
        // Replaces the empty model with one built from the final rejected list. It then copies
        // timestamp conflicts and rejected external links from replaceDenials and attaches
        // asset-type rejection handling, which receives this object so it can read the result
        // lists.
        rejected = new RejectedObjects(importContext, rejectedObjects);
        rejected.setTimestampConflictingObjects(replaceDenials);
        rejected.setRejectedExternalLinks(replaceDenials);

        RejectAssetTypeHandling iat = new RejectAssetTypeHandling(importContext);
        iat.handleAssetTypeObjects(this);
        rejected.setRejectAssetTypeHandling(iat);
    }

    private void rearrange() throws JAXRException {
        // The schema info table decides which replaced objects move to the created list.
        importContext.getSchemaInfoTable().moveToCreated(replacedObjects, createdObjects);
    }

    private void checkReplacePermission() throws JAXRException {
        // ImportReplacePermission records its findings in the shared rejected model and returns
        // the replaced objects to drop.
        ImportReplacePermission rp = new ImportReplacePermission(importContext, rejected, replacedObjects);
        removeReplaced(rp.check());
    }

    /**
     * check the organizations of the objects to replace and remove the rejected ones from the replace-queue.
     */
    private void checkNewOrg() throws JAXRException {
        // The handler adds its rejections to the shared rejected model; the same objects then
        // leave both replaced and the old-state list.
        ImportNewOrgHandling orgHandling = new ImportNewOrgHandling(importContext, rejected);
        orgHandling.checkNewOrg(replacedObjects);
        removeReplaced(orgHandling.getRejectedObjects());
    }

    private void setNewOwner() throws JAXRException {
        // Skipped unless setNewOwner was called. Created objects simply get the owner. Replaced
        // ones go through setOwnerReplacing, and those it rejects leave the replace queue.
        if (newOwner != null) {
            ImportNewOwnerHandling ownerHandling = new ImportNewOwnerHandling(importContext, rejected, newOwner);
            ownerHandling.setOwner(createdObjects);
            ownerHandling.setOwnerReplacing(replacedObjects);
            removeReplaced(ownerHandling.getRejectedObjects());
        }
    }

    private void checkAliases() throws JAXRException {
        // A created alias stays in the created list even when an alias of the same name already
        // exists in the registry; only an INMIEW0077 warning is recorded for it.
        for (RegistryObject createdObject : createdObjects) {
            if (ExportAssetType.isAlias(createdObject)) {
                String aliasName = JAXRBasics.getJAXRObjectName(createdObject);
                Collection<RegistryObject> aliasesWithName = AliasHelper
                        .getAliasByName((SyneNiaQueryManager)getJaxrConnection().getBusinessQueryManager(), aliasName);
                if (!aliasesWithName.isEmpty()) {
                    com.synenia.jaxr.importexport.ExportException warningException =
                        importContext.getMsg().getExportException("INMIEW0077", aliasName);
                    importWarnings.add(new ImportWarning(createdObject, warningException));
                }
            }
        }
    }

    private void removeCreated(Collection<RegistryObject> objectsToRemove) {
        // Both remove helpers take the objects to drop as a collection. removeReplaced also keeps
        // replacedObjectsOldState aligned, so it needs a prior validate pass.
        ImportInvalidateUtil.removeAndInvalidate(createdObjects, objectsToRemove);
    }

    private void removeReplaced(Collection<RegistryObject> objectsToRemove) {
        ImportInvalidateUtil.removeAndInvalidate(replacedObjects, objectsToRemove);
        replacedObjectsOldState.removeAll(objectsToRemove);
    }

    /**
     * validateTypes
     *
     * loop until no more exceptions from ImportValidator.validate can be repaired
     */
    public void validateTypes(ImportTypeRejectHandler importTypeRejectHandler) throws Exception {

        // Validates only the taxonomy and type files plus files the subclass reports missing.
        // collectionList holds the live missingObjects set, so keys added to it join the next
        // validator built. Replace is always on here, whatever the replace option. A new validator
        // is built on the first pass and after RESTART_OBJECT_MISSING; RESTART_OBJECT_UPDATED
        // reruns the existing one, whose objects the handler already exchanged.
        if (logDebug) {
            logger.debug("in ImportOperation:validateTypes");
        }
        TimeMeasurement tm = new TimeMeasurement("");
        int loopCount = 0;

        boolean retry;
        Collection<String> missingObjects = new HashSet<String>();

        Collection<Collection<String>> collectionList = new ArrayList<Collection<String>>();
        collectionList.add(getOrderData().getTaxAndTypeList());
        collectionList.add(missingObjects);

        boolean replace = true;
        boolean getNewList = true;
        SyneNiaImportValidator importValidator = null;

        do {
            retry = false;
            if (getNewList) {
                importValidator = getValidatorForLists(collectionList, replace, true);
            }

            validate(importValidator);
            loopCount++;
            getNewList = false;

            // Dangling references go to the subclass. CannotReplaceException entries for
            // object-type concepts are recorded as replace denials, and other rejections stay in
            // the list untouched.
            if (!rejectedObjects.isEmpty()) {
                Collection<String> curMissingObjects = new HashSet<String>();
                for (Object obj : rejectedObjects) {
                    if (obj instanceof DanglingReferenceException) {
                        DanglingReferenceException danglRef = (DanglingReferenceException)obj;
                        DanglingReferenceInfo danglInfo = new DanglingReferenceInfo(danglRef);
                        logger.warn("validateTypes(): danglingException at object: " + danglRef.getObject() + "  \""
                                    + JAXRBasics.getJAXRObjectName(danglRef.getObject()) + "\"");
                        TypeDanglingStatus status = handleTypeDangling(danglInfo, importValidator, curMissingObjects);
                        if (status.equals(TypeDanglingStatus.RESTART_OBJECT_MISSING)) {
                            getNewList = true;
                            retry = true;
                        } else if (status.equals(TypeDanglingStatus.RESTART_OBJECT_UPDATED)) {
                            retry = true;
                        }
                    } else if (obj instanceof CannotReplaceException) {
                        CannotReplaceException replException = (CannotReplaceException)obj;
                        if (ExportAssetType.isObjectTypeConcept(replException.getObject())) {
                            replaceDenials.add(replException);
                        }
                    }
                }
                if (logDebug) {
                    logger.debug("add missingObjects: " + curMissingObjects.size());
                }
                // Merged after the scan, so the new keys only affect the validator built in the
                // next iteration.
                missingObjects.addAll(curMissingObjects);
            }

            // These context updates run after every pass, including the last, so the context ends
            // with values from the final lists. Existing types come from replaced and rejected
            // concepts, names and aggregation info from all object-type concepts, then ignored
            // types and newer XSDs among replaced objects.
            Collection<ImportTypeInfo> existingTypeInfos = getAllExistingTypeInfos();
            importTypeRejectHandler.setExistingTypeInfos(existingTypeInfos);

            importContext.setImportObjectTypeNames(getAllObjectTypeNames());

            importContext.setAggregationAssetInfo(new AggregationAssetInfo(getAllObjectTypes()));

            ImportTypeReplaces importTypeReplaces = new ImportTypeReplaces(importContext.getJaxrConnection(), replacedObjects);
            importContext.getSchemaInfoTable().setIgnoredTypeInfo(getAllIgnoringTypeInfos());
            getJaxrConnection().clearObjectCache();

            importContext.getSchemaInfoTable().setReplacedXsds(importTypeReplaces.getNewerAsPersistent());

        } while (retry);

        tm.log("validateTypes: total time, loops = " + loopCount);

        if (logDebug) {
            logger.debug("out ImportOperation:validateTypes");
        }
    }

    /**
     * @return true, if the validation has to be restarted.
     */
    protected boolean handleType(DanglingReferenceInfo danglingInfo,
                                 Concept assetType,
                                 SyneNiaImportValidator importValidator) throws Exception {
        // Handles only a missing association target, using the type variant of the handler, which
        // never touches owner or organization and answers every removal decision with true. Other
        // dangling reasons return false without a change.
        if (danglingInfo.isTargetMissing()) {
            DanglingTypeReferenceHandling dangl = new DanglingTypeReferenceHandling(importValidator);
            dangl.handle((SyneNiaRegistryObject) assetType, danglingInfo);
            return dangl.isRestart();
        }
        return false;
    }

    private Collection<Concept> getAllObjectTypes() throws JAXRException {
        // Gathers object-type concepts from created, replaced, ignored and rejected objects alike,
        // so a type stays known to the context even when its own import was rejected.
        Collection<RegistryObject> allObjects = new ArrayList<RegistryObject>();
        allObjects.addAll(createdObjects);
        allObjects.addAll(replacedObjects);
        allObjects.addAll(ignoredObjects);
        allObjects.addAll(getRejectedConcepts());
        return ExportAssetType.getObjectTypeConcepts(allObjects);
    }

    private Collection<String> getAllObjectTypeNames() throws JAXRException {
        Collection<String> objectTypeNames = new ArrayList<String>();
        Collection<Concept> allObjectTypes = getAllObjectTypes();
        for (Concept objectType : allObjectTypes) {
            objectTypeNames.add(objectType.getValue());
        }
        return objectTypeNames;
    }

    private Collection<ImportTypeInfo> getAllExistingTypeInfos() throws JAXRException {
        Collection<ImportTypeInfo> existingTypeInfo = new ArrayList<ImportTypeInfo>();
        Collection<RegistryObject> allObjects = new ArrayList<RegistryObject>();
        allObjects.addAll(replacedObjects);
        allObjects.addAll(getRejectedConcepts());
        for (RegistryObject regObj : allObjects) {
            // Concepts contribute full type info built with the JAXR accessor, while
            // classification schemes contribute only their key id.
            if (regObj instanceof Concept) {
                existingTypeInfo.add(new ImportTypeInfo((Concept)regObj, importContext.getJAXRAccessor()));
            }
            if (regObj instanceof ClassificationScheme) {
                existingTypeInfo.add(new ImportTypeInfo(regObj.getKey().getId()));
            }
        }
        return existingTypeInfo;
    }

    private Collection<ImportTypeInfo> getAllIgnoringTypeInfos() throws JAXRException {
        Collection<ImportTypeInfo> ignoringTypeInfo = new ArrayList<ImportTypeInfo>();
        for (RegistryObject regObj : ignoredObjects) {
            if (ExportAssetType.isObjectTypeConcept(regObj)) {
                ignoringTypeInfo.add(new ImportTypeInfo((Concept)regObj, importContext.getJAXRAccessor()));
            }
        }
        return ignoringTypeInfo;
    }

    private Collection<RegistryObject> getRejectedConcepts() throws JAXRException {
        Collection<RegistryObject> rejectedConcepts = new ArrayList<RegistryObject>();
        for (Object obj : rejectedObjects) {
            // Only ImportValidationException entries carry the rejected object; other entries in
            // the raw list are skipped.
            if (obj instanceof ImportValidationException) {
                RegistryObject regObj = ((ImportValidationException)obj).getObject();
                if (ExportAssetType.isObjectTypeConcept(regObj)) {
                    rejectedConcepts.add(regObj);
                }
            }
        }
        return rejectedConcepts;
    }

    /**
     * validate
     *
     * @throws JAXRException
     */
    private void validate(SyneNiaImportValidator importValidator) throws JAXRException {
        if (logDebug) {
            logger.debug("validateObjects() start");
        }

        // Each call overwrites the four result lists and the old-state list with the validator's
        // current view. Removals made earlier by filters or handlers are therefore lost unless
        // they were also made in the validator itself.
        BulkResponse importSet = importValidator.validate();

        createdObjects = importSet.getCollection();
        rejectedObjects = importSet.getExceptions();
        // An empty list stands in when getExceptions returns null, so later loops and removeAll
        // calls keep working.
        if (rejectedObjects == null) {
            rejectedObjects = new ArrayList();
        }
        ignoredObjects = importValidator.getIgnoredObjects();
        replacedObjects = importValidator.getReplacingObjects();
        setReplacedObjectsOldState(importValidator);

        if (logDebug) {
            ImportOperation.logList("validateObjects: number of created objects", createdObjects);
            ImportOperation.logList("validateObjects: number of ignored objects", ignoredObjects);
            ImportOperation.logList("validateObjects: number of replaced objects", replacedObjects);
            ImportOperation.logList("validateObjects: number of rejected objects", rejectedObjects);
            ImportOperation.logList("validateObjects: number of timestamp-conflict objects", this.getTimestampConflictingObjects());
            ImportOperation.logList("validateObjects: number of replace-conflict objects", this.getReplaceConflictingObjects());
            logger.debug("validateObjects() end");
        }
    }

    /**
     * check groups and remove if groups are not considered
     */
    private void filterGroups() throws JAXRException {
        // Runs only for non-organization exports. Objects whose object-type key equals the fixed
        // key are gathered as groups. They are dropped from created unless the import-group option
        // is set or any created object is a gateway.
        if (!importContext.isOrgExport()) {
            boolean considerGroups = importContext.isImportGroupOption();
            Collection<RegistryObject> groups = new ArrayList<RegistryObject>();
            for (RegistryObject ro : createdObjects) {
                if ("uddi:dc3b2fbd-d9fa-11dc-a5ed-b83c2c94f25d".equals(ro.getObjectType().getKey().getId())) {
                    groups.add(ro);
                }
                if (ExportAssetType.isGateway(ro)) {
                    // if there is a runtime in the export, then groups have to be imported
                    considerGroups = true;
                }
            }
            if (logDebug) {
                logger.debug("filterGroups: " + considerGroups + ", groups: " + groups);
            }
            if (!considerGroups) {
                createdObjects.removeAll(groups);
            }
        }
    }

    private void setReplacedObjectsOldState(SyneNiaImportValidator importValidator) throws JAXRException {
        // If the validator implementation in use lacks getReplacingObjectsOldState, the JVM throws
        // AbstractMethodError or NoSuchMethodError at the call. The current replacing objects are
        // then used as the old state, so removeReplaced still has a list.
        try {
            replacedObjectsOldState = importValidator.getReplacingObjectsOldState();
        } catch (AbstractMethodError e) {
            // old server was called
            logger.warn("setReplaceObjectNewState: old server called: handle AbstractMethodError");
            replacedObjectsOldState = importValidator.getReplacingObjects();
        } catch (NoSuchMethodError e) {
            logger.warn("setReplaceObjectNewState: old server called: handle NoSuchMethodError");
            replacedObjectsOldState = importValidator.getReplacingObjects();
        }
    }

    /**
     * @param objectList list of rejected objects and exceptions. Conflicting users are removed
     *                   from the loaded export.
     * @return true, if validation has to be restarted.
     */
    private boolean checkGlobalReplacements(Collection<Object> objectList) throws JAXRException {
        // Only ConflictingStateException entries about User objects are acted on. The result is
        // true if any such user's file was removed from the organization loader.
        if (logDebug) {
            logger.debug("in ImportOperation:checkGlobalReplacements");
        }
        boolean restart = false;
        for (Object obj : objectList) {
            if (obj instanceof ConflictingStateException) {
                ConflictingStateException conflictObj = (ConflictingStateException)obj;
                RegistryObject regObj = conflictObj.getObject();
                if (regObj instanceof User) {
                    if (logDebug) {
                        logger.debug("checkGlobalReplacements: user: " + regObj);
                    }
                    if (checkAndRemoveGlobalUser((User)regObj)) {
                        restart = true;
                    }
                }
            }
        }
        if (logDebug) {
            logger.debug("out ImportOperation:checkGlobalReplacements " + restart);
        }
        return restart;
    }

    private boolean checkAndRemoveGlobalUser(User user) throws JAXRException {
        boolean restart = false;
        // Strips every "uddi:" occurrence from the key and searches each related user filename for
        // the remainder after the position of ORG_TYP_USER. For key uddi:k1, a filename is removed
        // when the marker appears past its first character and k1 appears past the marker's first
        // character. Every matching filename is removed, and true means the loader changed.
        String userID = user.getKey().getId();
        userID = userID.replaceAll("uddi:", "");
        Collection<String> relatedUsers = getOrderData().getOrgRelLoader().getAllUsers();
        for (String userFilename : relatedUsers) {
            int off = userFilename.indexOf(ExportOrganizationRegistryObject.ORG_TYP_USER);
            if ((off > 0) && (userFilename.substring(off).indexOf(userID) > 0)) {
                if (logDebug) {
                    logger.debug("checkGlobalUser: remove user from export: " + userFilename);
                }
                getOrderData().getOrgRelLoader().remove(userFilename);
                restart = true;
            }
        }
        return restart;
    }

    /**
     * handle Dangling References
     *
     * @throws Exception
     */
    public void handleDangling(SyneNiaImportValidator importValidator,
                               DanglingReferenceException danglingException) throws Exception {
        // Public entry point for a single exception with default handler settings: removal of all
        // missing references is off and there is no current rejected set. Because the method
        // returns nothing, the caller must revalidate on its own.
        DanglingReferenceHandling danglingHandling = new DanglingReferenceHandling(importValidator);
        RegistryObject registryObject = danglingException.getObject();
        DanglingReferenceInfo danglingInfo = new DanglingReferenceInfo(danglingException);
        danglingHandling.handle((SyneNiaRegistryObject) registryObject, danglingInfo);
    }

    /**
     * check DanglingReferences and tries to repair
     *
     * @return true if import must be restarted
     * @throws Exception
     */
    private boolean checkDanglingReferences(SyneNiaImportValidator importValidator) throws Exception {
        if (logDebug) {
            logger.debug("in ImportOperation:checkDanglingReferences");
        }
        // Permission-related dangling objects, plus permission objects invalidated through an
        // InvalidReferenceException, are repaired first with their own handler. If that exchanged
        // anything, true is returned at once, and the other dangling exceptions wait for the next
        // pass after validate has refreshed the lists.
        DanglingReferenceHandling danglingHandling = new DanglingReferenceHandling(importValidator);

        danglingHandling.setRemoveAllMissing(importContext.isRemoveAllMissingReferences());
        // Associations whose missing target key is in this rejected list are kept rather than
        // removed.
        danglingHandling.setCurrentRejected(rejectedObjects);

        importContext.isOrgExport();

        Collection<DanglingReferenceException> danglingExceptions = getDanglingExceptions();
        DanglingReferencePermissionObjectHandling danglingGRHandling =
            new DanglingReferencePermissionObjectHandling(importValidator, danglingExceptions);
        danglingGRHandling.addInvalidatedObjects(getInvalidatedPermissionObjects());

        if (danglingGRHandling.handlePermissionObjects()) {
            return true;
        }

        // Every remaining exception is handled even after an earlier one set restart; the flag
        // only reports that at least one object was exchanged.
        for (DanglingReferenceException danglingException : danglingExceptions) {
            RegistryObject registryObject = danglingException.getObject();
            DanglingReferenceInfo danglingInfo = new DanglingReferenceInfo(danglingException);
            danglingHandling.handle((SyneNiaRegistryObject) registryObject, danglingInfo);
        }
        if (logDebug) {
            logger.debug("out ImportOperation:checkDanglingReferences: " + danglingHandling.isRestart());
        }
        return danglingHandling.isRestart();
    }

    protected Collection<DanglingReferenceException> getDanglingExceptions() {
        // Keeps the order of the raw rejected list.
        Collection<DanglingReferenceException> danglingExceptions = new ArrayList<DanglingReferenceException>();
        for (Object obj : rejectedObjects) {
            if (obj instanceof DanglingReferenceException) {
                danglingExceptions.add((DanglingReferenceException)obj);
            }
        }
        return danglingExceptions;
    }

    /**
     * Collect permission referenced objects, which are invalidated by an invalid reference.
     */
    protected Collection<RegistryObject> getInvalidatedPermissionObjects() throws JAXRException {
        // A HashSet, so an object invalidated by several references is listed once.
        Collection<RegistryObject> invalidatedObjects = new HashSet<RegistryObject>();
        for (Object obj : rejectedObjects) {
            if (obj instanceof InvalidReferenceException) {
                InvalidReferenceException ie = (InvalidReferenceException)obj;
                RegistryObject invalidObj = ie.getInvalidObject();
                if (isPermissionReferencedObject(invalidObj)) {
                    invalidatedObjects.add(invalidObj);
                }
            }
        }
        return invalidatedObjects;
    }

    protected boolean isPermissionReferencedObject(RegistryObject regObj) throws JAXRException {
        // Organizations count as permission-referenced alongside objects that
        // JAXRBasics.isPermissionObject accepts; the permission handler uses this to choose its
        // dangling objects.
        return JAXRBasics.isPermissionObject(regObj) || (regObj instanceof Organization);
    }

    /**
     * Handle RegistryObjects, which are rejected, because they reference a replace denied object.
     *
     * @return true, if import validation must be restarted.
     */
    private boolean checkTimestampRejectedRegistryObjects(SyneNiaImportValidator importValidator) throws JAXRException {
        if (logDebug) {
            logger.debug("in ImportOperation:checkTimestampRejectedRegistryObjects, cnt: " + rejectedObjects.size());
        }
        boolean redoValidation = false;
        // moveConflictsToReplaceDenials runs first, so replaceDenials includes this pass's
        // conflicts before references to them are checked. A reference to a denied object that the
        // schema transformer did not update is resolved in one of two ways: a referencing
        // AuditableEvent is dropped from the validator and its exception from the list, while any
        // other referencing object only requests revalidation.
        moveConflictsToReplaceDenials(importValidator);
        Collection<Object> removesFromReject = new HashSet<Object>();
        for (Object obj : rejectedObjects) {
            if (obj instanceof InvalidReferenceException) {
                InvalidReferenceException invRefObj = (InvalidReferenceException)obj;
                RegistryObject rejectedObj = invRefObj.getInvalidObject();
                RegistryObject regObj = invRefObj.getObject();
                if (replaceDenials.contains(rejectedObj) && !importContext.isUpdatedBySchemaTransformer(rejectedObj)) {
                    if (logDebug) {
                        logger.debug("  rejected object in timestamp list: " + invRefObj);
                    }
                    if (regObj instanceof AuditableEvent) {
                        importValidator.removeImportedObject(regObj.getKey().getId());
                        removesFromReject.add(obj);
                    } else {
                        redoValidation = true;
                    }
                }
            }
        }
        // Entries are collected first and removed after the loop, so the collection is not changed
        // while it is being iterated.
        rejectedObjects.removeAll(removesFromReject);
        if (logDebug) {
            logger.debug("out ImportOperation:checkTimestampRejectedRegistryObjects: " + redoValidation + ", size: " + rejectedObjects.size());
        }
        return redoValidation;
    }

    private void moveConflictsToReplaceDenials(SyneNiaImportValidator importValidator) throws JAXRException {
        if (logDebug) {
            logger.debug("in moveConflictsToReplaceDenials()");
        }
        // Conflicting-state objects are also removed from the validator, so the next validate no
        // longer reports them, whereas CannotReplaceException objects stay in the validator and
        // are only recorded. Both kinds leave rejectedObjects, so later code sees them only
        // through replaceDenials.
        Collection<Object> conflictExceptions = new HashSet<Object>();
        for (Object obj : rejectedObjects) {
            if (obj instanceof ConflictingStateException) {
                RegistryObject registryObject = ((ConflictingStateException)obj).getObject();
                if (logDebug) {
                    logger.debug("moveConflictsToReplaceDenials: ConflictingStateException: " + registryObject);
                }
                importValidator.removeImportedObject(registryObject.getKey().getId());
                replaceDenials.add((ConflictingStateException)obj);
                conflictExceptions.add(obj);
            } else if (obj instanceof CannotReplaceException) {
                RegistryObject registryObject = ((CannotReplaceException)obj).getObject();
                if (logDebug) {
                    logger.debug("moveConflictsToReplaceDenials: CannotReplaceException: " + registryObject);
                }
                replaceDenials.add((CannotReplaceException)obj);
                conflictExceptions.add(obj);
            }
        }
        rejectedObjects.removeAll(conflictExceptions);
        if (logDebug) {
            logger.debug("out moveConflictsToReplaceDenials()");
        }
    }

    /**
     * Check, if a conflicting replacing object is updated by the schema transformer.
     * @return true, if validation has to be restarted.
     */
    private boolean checkReplacingObjectTypes(SyneNiaImportValidator importValidator) throws JAXRException {
        if (logDebug) {
            logger.debug("in ImportOperation:checkReplacingObjectTypes");
        }
        boolean redo = false;
        // Conflicting objects that the schema transformer updated are taken out of the validator,
        // so the rerun no longer reports them; object-type concepts among them are kept in
        // replacingConcepts. Other conflicts are left for moveConflictsToReplaceDenials.
        for (Object rejectObject : rejectedObjects) {
            if (rejectObject instanceof ConflictingStateException) {
                ConflictingStateException conflictObj = (ConflictingStateException)rejectObject;
                RegistryObject regObj = conflictObj.getObject();
                if (importContext.isUpdatedBySchemaTransformer(regObj)) {
                    if (logDebug) {
                        logger.debug("checkReplacingObjectTypes: found schema transformer rejected object: " + regObj);
                    }
                    importValidator.removeImportedObject(regObj.getKey().getId());
                    redo = true;
                    if (ExportAssetType.isObjectTypeConcept(regObj)) {
                        replacingConcepts.add((Concept)regObj);
                    }
                }
            }
        }
        if (logDebug) {
            ImportOperation.logList("checkReplacingObjectTypes: concepts", replacingConcepts);
            logger.debug("out ImportOperation:checkReplacingObjectTypes: " + redo);
        }
        return redo;
    }

    /**
     * build the first ImportValidator
     *
     * @throws Exception
     */
    private SyneNiaImportValidator getValidatorFromLoader() throws Exception {
        // Uses every file list of the loader and the context's replace option; runs at the start
        // of each iteration of the first loop in validateObjects.
        Collection<Collection<String>> collectionList = getOrderData().getAllFilenameLists();
        return getValidatorForLists(collectionList, importContext.isReplaceOption(), true);
    }

    /**
     * build ImportValidator for a special xmlFilenameList
     *
     * @throws Exception
     */
    private SyneNiaImportValidator getValidatorForLists(Collection<Collection<String>> xmlFilenameLists,
                                                           boolean replaceObjects,
                                                           boolean enableConflictListener)
                                                               throws Exception {
        if (logDebug) {
            logger.debug("in ImportOperation:getValidatorForLists(lists)");
        }
        // Validator settings are applied before any file is added: keep owner, keep persistent
        // owner, group import always on, and optionally the conflict listener that answers replace
        // and organization questions. Files are then added list by list, in the given order.
        SyneNiaImportValidator importValidator = getJaxrConnection().getSyneNiaLCM().createImportValidator(replaceObjects, true);

        if (keepOwner) {
            importValidator.setKeepOwner();
        }
        setKeepPersistentOwner(importValidator);

        importValidator.setImportGroups(true);
        if (enableConflictListener) {
            SyneNiaConflictListener conflictListner = new ConflictListener(importValidator);
            importValidator.setConflictListener(conflictListner);
        }
        for (Collection<String> curList : xmlFilenameLists) {
            addFilenamesToValidator(importValidator, curList);
        }
        if (logDebug) {
            logger.debug("out ImportOperation:getValidatorForLists(lists)");
        }
        return importValidator;
    }

    private void setKeepPersistentOwner(SyneNiaImportValidator importValidator) {
        // As with the old-state getter, a validator implementation lacking this setter raises a
        // linkage error, which is logged and ignored, leaving that validator's own default.
        try {
            importValidator.setKeepPersistentOwner(keepPersistentOwnerOnReplace);
        } catch (AbstractMethodError e) {
            // old server was called
            logger.warn("setKeepPersistentOwner: old server called: AbstractMethodError");
        } catch (NoSuchMethodError e) {
            logger.warn("setKeepPersistentOwner: old server called: handle NoSuchMethodError");
        }
    }

    private void addFilenamesToValidator(SyneNiaImportValidator importValidator,
                                         Collection<String> xmlFilenames) throws Exception {
        for (String xmlFilename : xmlFilenames) {
            // Each XML entry may have a lifecycle companion, named by replacing the first match of
            // XML_SUFFIX (a regular expression for replaceFirst) with LIFECYCLE_SUFFIX. When the
            // companion exists, its newline-split lines are passed with the connection's URL
            // prefix; otherwise only the XML is imported.
            String xmlString = getImportZipFile().getZipFileEntry(xmlFilename);
            String lcnFilename = xmlFilename.replaceFirst(ExportZipConstants.XML_SUFFIX, ExportZipConstants.LIFECYCLE_SUFFIX);
            if (getImportZipFile().exists(lcnFilename)) {
                String lcnString = getImportZipFile().getZipFileEntry(lcnFilename);
                String[] lcnStrings = lcnString.split("\n");
                List lcnList = Arrays.asList(lcnStrings);

                importValidator.importObject(xmlString, getJaxrConnection().getUrlPrefix(), lcnList);
            } else {
                importValidator.importObject(xmlString);
            }
        }
    }

    protected ImportZipFile getImportZipFile() {
        return getOrderData().getImportZipFile();
    }

    /**
     * check user unknown in the landscape
     * In that case transfer created objects to caller.
     */
    private void checkUnknownUser() throws JAXRException {
        // Acts only when owners are kept and something is created. Non-event objects owned by the
        // fixed key are given to the caller. The scan returns at the first non-event object with
        // any other owner, so only objects before it are examined.
        if (!(keepOwner && !createdObjects.isEmpty())) {
            return;
        }
        User caller = getJaxrConnection().getCaller();
        Iterator it = createdObjects.iterator();
        while (it.hasNext()) {
            SyneNiaRegistryObject regObj = (SyneNiaRegistryObject)it.next();
            if (regObj instanceof AuditableEvent) {
                continue;
            }
            String id = regObj.getOwner().getKey().getId();
            if ("uddi:b9d23910-b426-11da-94dd-a86f2582ed05".equals(id)) {
                regObj.setOwner(caller);
            } else {
                return;
            }
        }
    }

    /**
     * True only for ExternalLink instances that WebServiceSyneNiaWebDAV classifies as schema
     * links; other objects return false without that check.
     */
    boolean isSchemaExternalLink(RegistryObject registryObject) throws JAXRException {
        return (registryObject instanceof ExternalLink) &&
               WebServiceSyneNiaWebDAV.isSchemaExternalLink((ExternalLink)registryObject);
    }

    /**
     * Getters return the live internal collections. Because validate replaces them, a reference
     * taken before a pass does not see later results.
     */
    public Collection<RegistryObject> getCreatedObjects() {
        return createdObjects;
    }

    public Collection<RegistryObject> getIgnoredObjects() {
        return ignoredObjects;
    }

    public Collection getRejectedObjects() {
        return rejectedObjects;
    }

    public RejectedObjects getRejected() throws JAXRException {
        return rejected;
    }

    public Collection getReplacedObjects() {
        return replacedObjects;
    }

    /**
     * Null before the first validate pass.
     */
    public Collection getReplacedObjectsOldState() {
        return replacedObjectsOldState;
    }

    public Collection<RegistryObject> getTimestampConflictingObjects() {
        return replaceDenials.getTimestampConflicts();
    }

    public Collection<RegistryObject> getReplaceConflictingObjects() {
        return replaceDenials.getReplaceConflicts();
    }

    public Collection<CannotReplaceException> getReplaceConflictings() {
        return replaceDenials.getReplaceExceptions();
    }

    public Collection<Concept> getReplacingConcepts() {
        return replacingConcepts;
    }

    /**
     * Static entry through which inner handlers and other callers reassign the owners of an object
     * via ImportNewOwnerHandling.
     */
    public static void changeAllOwner(SyneNiaRegistryObject regObj, User user) throws JAXRException {
        ImportNewOwnerHandling.changeAllOwner(regObj, user);
    }

    /**
     * Wraps one dangling exception and derives flags by substring search in its context text,
     * treating a null context as empty so every flag is false. Several flags can be true at once;
     * for example, a context naming both owner and target sets isOwnerMissing and isTargetMissing,
     * and handle acts on each.
     */
    static class DanglingReferenceInfo {
        private DanglingReferenceException danglingException;
        private String reason;

        public DanglingReferenceInfo(DanglingReferenceException danglingException) {
            this.danglingException = danglingException;
            this.reason = (danglingException.getContext() == null) ? "" : danglingException.getContext();
        }

        public DanglingReferenceException getDanglingReferenceException() {
            return danglingException;
        }

        public String getReference() {
            return danglingException.getReference();
        }

        public RegistryObject getObject() {
            return danglingException.getObject();
        }

        public boolean isSubmittingOrgMissing() {
            return reason.indexOf("submittingOrganization") >= 0;
        }

        public boolean isProvidingOrgMissing() {
            return reason.indexOf("providingOrganization") >= 0;
        }

        public boolean isTargetMissing() {
            return reason.indexOf("target") >= 0;
        }

        public boolean isAssociationTypeMissing() {
            return reason.indexOf("associationType") >= 0;
        }

        public boolean isConceptMissing() {
            return reason.indexOf("concept") >= 0;
        }

        public boolean isElinkMissing() {
            return reason.indexOf("externalLink") >= 0;
        }

        public boolean isSpecObjMissing() {
            return reason.indexOf("specificationObject") >= 0;
        }

        public boolean isOwnerMissing() {
            return reason.indexOf("owner") >= 0;
        }

        @Override
        public String toString() {
            return "reason: " + reason;
        }
    }

    /**
     * Repairs one validator's dangling objects by editing the registry object in memory and
     * calling exchangeObject, which swaps it in the validator and sets restart. A new instance is
     * created per checkDanglingReferences call, so restart reflects only that call. It reads and
     * writes the outer class's result lists and warnings.
     */
    class DanglingReferenceHandling {
        private SyneNiaImportValidator importValidator;
        private boolean restart;
        private boolean isOrgExport;
        private boolean objectsAddedToLoader;
        private boolean isRemoveAllMissing;
        /**
         * Empty unless setCurrentRejected is called; used to keep associations whose missing
         * target is itself rejected.
         */
        private RejectedObjects currentRejected = new RejectedObjects();

        DanglingReferenceHandling(SyneNiaImportValidator importValidator) {
            this.importValidator = importValidator;
            restart = false;
            objectsAddedToLoader = false;
            // Captured once from the context; it decides how missing organizations are filled in.
            isOrgExport = importContext.isOrgExport();
            // Off by default. checkDanglingReferences turns it on from the context option, while
            // the single-exception and type variants leave it off.
            setRemoveAllMissing(false);
        }

        void setCurrentRejected(Collection rejectedObjects) {
            currentRejected.setRejectedObjects(rejectedObjects);
        }

        boolean isRestart() {
            return restart;
        }

        boolean isObjectsAddedToLoader() {
            return objectsAddedToLoader;
        }

        /**
         * set, that all missing references will be removed.
         */
        final void setRemoveAllMissing(boolean isRemoveAllMissing) {
            this.isRemoveAllMissing = isRemoveAllMissing;
        }

        /**
         * Applies every repair the reason flags call for, in a fixed order: owner and
         * organization, policy-parameter user or group links, associations, classifications,
         * external links and binding specification objects. An object can therefore be exchanged
         * several times in one call, and each exchange re-imports its current state.
         */
        void handle(SyneNiaRegistryObject regObj, DanglingReferenceInfo danglingInfo) throws Exception {
            if (logDebug) {
                logger.debug("DanglingReferenceHandling.handle(): " + regObj + ", " + danglingInfo);
            }
            // Read before the repairs and used only by the concept branch for objects that are not
            // virtual services.
            Collection<Classification> classifications = regObj.getClassifications();
            handleOrgAndUser(regObj, danglingInfo);
            if (isPolicyParameterUserOrGroup(regObj)) {
                removePolicyParameterUserOrGroupAssociations(regObj);
            }
            if (danglingInfo.isTargetMissing() || danglingInfo.isAssociationTypeMissing()) {
                handleMissingAssociations(regObj);
            }
            if (danglingInfo.isConceptMissing()) {
                // A virtual service instance loses unresolved binding classifications and
                // deployment-related data, and is exchanged once if either step changed it.
                if (regObj instanceof Service && isVirtualInstance(regObj)) {
                    boolean shouldExchangeObject = false;
                    shouldExchangeObject = removeUnreferencedBindingClassifications(regObj, shouldExchangeObject);
                    shouldExchangeObject = removeDeploymentRelatedClassifications(regObj, shouldExchangeObject);
                    if (shouldExchangeObject) {
                        exchangeObjectIndicateUpdated(regObj);
                    }
                    // else no missing classifications found
                } else {
                    Collection<Classification> remClassifications = new ArrayList<Classification>();
                    for (Classification cl : classifications) {
                        if (logDebug) {
                            logger.debug("check concept: " + cl.getConcept());
                        }
                        // External classifications have no internal concept, so only internal ones
                        // with a null concept count as unresolved.
                        if (!cl.isExternal() && cl.getConcept() == null) {
                            removeClassification(regObj, cl, remClassifications);
                        }
                    }
                    if (!(remClassifications.isEmpty())) {
                        if (logDebug) {
                            logger.debug("handle: " + remClassifications.size() +
                                  " unreferenced classifications removed from: " + regObj);
                        }
                        // removeClassification has already recorded one warning per
                        // classification; all are removed in one call and the key is recorded as
                        // updated.
                        regObj.removeClassifications(remClassifications);
                        exchangeObjectIndicateUpdated(regObj);
                    }
                }
            }
            if (danglingInfo.isElinkMissing()) {
                // The count before removal tells whether removeExternalLinkId actually removed
                // something; only then is a warning added and the object exchanged. The link key
                // comes from the exception's reference.
                int elinkCnt = regObj.getExternalLinks().size();
                if (logDebug) {
                    logger.debug("handle: remove unreferenced external link: " + regObj + ", elinks: " + elinkCnt);
                }
                String elinkRef = danglingInfo.getDanglingReferenceException().getReference();
                regObj.removeExternalLinkId(elinkRef);
                if (logDebug) {
                    logger.debug("handle: number of remaining elinks: " + regObj.getExternalLinks().size());
                }
                if (elinkCnt > regObj.getExternalLinks().size()) {
                    com.synenia.jaxr.importexport.ExportException warningException =
                        importContext.getMsg().getExportException("INMIEW0058", JAXRBasics.getJAXRObjectName(regObj));
                    importWarnings.add(new ImportWarning(regObj, warningException));
                    exchangeObject(regObj);
                }
            }
            if (danglingInfo.isSpecObjMissing()) {
                // The cast requires regObj to be a Service whenever this reason is reported.
                removeBinding((Service) regObj);
            }
        }

        /**
         * Checks associations on the object itself, on each of its classifications and, for
         * services, on each binding. The top object is passed along so removal rules and warnings
         * refer to it, and a single exchange covers all changes.
         */
        private void handleMissingAssociations(SyneNiaRegistryObject regObj) throws JAXRException {
            boolean updated = false;
            if (handleMissingAssociations(regObj, regObj)) {
                updated = true;
            }
            Collection<Classification> classifications = regObj.getClassifications();
            for (Classification classification : classifications) {
                if (handleMissingAssociations(regObj, classification)) {
                   updated = true;
                }
            }
            if (regObj instanceof Service) {
                Collection<ServiceBinding> bindings = ((Service) regObj).getServiceBindings();
                for (ServiceBinding binding : bindings) {
                    if (handleMissingAssociations(regObj, binding)) {
                        updated = true;
                    }
                }
            }
            if (updated) {
                exchangeObjectIndicateUpdated(regObj);
            }
        }

        /**
         * Decides per association. A null association type always removes it with a warning. With
         * a type, only associations whose target, or a nested target, is missing are considered:
         * kept if the target key is in the current rejected list, removed without a warning if
         * they are version associations, otherwise removed with a warning when
         * isToRemoveAssociation agrees. All removals happen in one call after the scan.
         */
        private boolean handleMissingAssociations(SyneNiaRegistryObject topObject,RegistryObject regObj)
                                                                                 throws JAXRException {
            VersioningAdapter va = new VersioningAdapter(getJaxrConnection().getBusinessQueryManager());
            boolean updated = false;

            Collection<Association> associations = regObj.getAssociations();
            List<Association> removeAssociations = new ArrayList<Association>();
            for (Association association : associations) {
                Concept assocType = association.getAssociationType();
                if (assocType == null) {
                    removeAssociations(topObject, association, removeAssociations);
                } else {
                    if (isMissingTarget(association)) {
                        if (logDebug) {
                            logger.debug("handle(): missing key: " + ((SyneNiaAssociation)association).getTargetObjectKey());
                        }
                        if (currentRejected.isRejected(((SyneNiaAssociation)association).getTargetObjectKey())) {
                            if (logDebug) {
                                logger.debug("handle(): Missing within rejected, keep");
                            }
                        } else if (va.isVersionAssociation(association)) {
                            // supersede not given.
                            removeAssociations.add(association);
                            if (logDebug) {
                                logger.debug("handle(): removing associationType Supersedes");
                            }
                        } else if (isToRemoveAssociation(topObject, association, assocType.getKey().getId())) {
                            removeAssociations(topObject, association, removeAssociations);
                        }
                    }
                }
            }
            if (!removeAssociations.isEmpty()) {
                regObj.removeAssociations(removeAssociations);
                updated = true;
            }
            return updated;
        }

        protected boolean isToRemoveAssociation(SyneNiaRegistryObject regObj,
                                                Association association,
                                                String assocTypeId) throws JAXRException {
            // Checks are tried in order and stop at the first true. Because && binds tighter than
            // ||, the Organization and Concept tests each pair only with the key that follows
            // them. The decision uses the top object, not the classification or binding that
            // carries the association.
            return isRemoveAllMissing ||
                   ExportAssetType.isObjectTypeConcept(regObj) ||
                   ExportAssetType.isProfileObject(regObj) ||
                   ExportAssetType.isAlias(regObj) ||
                   "uddi:0beb7510-ef73-11dc-9c78-d34e61e9dd5d".equals(assocTypeId) ||
                   (regObj instanceof Organization) &&
                   "uddi:7dc955c0-0f80-11dd-9334-d5944079e387".equals(assocTypeId) ||
                   (regObj instanceof Concept) &&
                   "uddi:750a686a-015f-11dd-9919-bdfe2f7c72a1".equals(assocTypeId) ||
                   isPermissionObjectToModify(regObj, association) ||
                   isAggregationReference(regObj, association) ||
                   isDeployedOnReference(regObj, association) ||
                   isMediatorSyncGroupReference(regObj, association) ||
                   isRemovedParameterTypes(regObj, association, assocTypeId) ||
                   isInvalidPolicyReference(regObj, association, assocTypeId) ||
                   isUserReference(association);
        }

        private boolean isUserReference(Association association) throws JAXRException {
            // True when any target type that AttributeInfo reports for the association has the
            // fixed key; a new AttributeInfo is built on each call.
            AttributeInfo attributeInfo = new AttributeInfo(getJaxrConnection());
            Collection<Concept> targetTypes = attributeInfo.getTargetTypes(association);

            for (Concept targetType : targetTypes) {
                if ("uddi:6758ba09-aa38-f064-86bf-aa78e040f316".equals(targetType.getKey().getId())) {
                    return true;
                }
            }
            return false;
        }

        private boolean isInvalidPolicyReference(SyneNiaRegistryObject regObj,
                                                 Association association,
                                                 String assocTypeId)
                                                     throws JAXRException {
            // Applies only to services that XMLServiceUtil does not treat as virtual, and only to
            // associations of the fixed type.
            return (regObj instanceof Service) && !XMLServiceUtil.isAnyVirtualService(regObj) &&
                   "uddi:b221c749-84a3-f4d8-a679-a2fadf6c45ff".equals(assocTypeId);
        }

        private boolean isRemovedParameterTypes(SyneNiaRegistryObject regObj,
                                                Association association,
                                                String assocTypeId) throws JAXRException {
            // All three conditions are needed: the object carries the fixed classification, the
            // association has the fixed type, and the target key equals one of the three constants
            // at the top of the class.
            return regObj.isClassifiedWith("uddi:2a75b387-6f7b-11dd-9440-b42f99d4f7fb") &&
                   "uddi:c3558cb9-574b-352b-77ca-de4390edd2e8".equals(assocTypeId) &&
                   (PRE_PROC_IS_SERVICE_PARAM_KEY.equals(((SyneNiaAssociation)association).getTargetObjectKey().getId()) ||
                    POST_PROC_IS_SERVICE_PARAM_KEY.equals(((SyneNiaAssociation)association).getTargetObjectKey().getId()) ||
                    FAILURE_MESSAGE_OLD_PARAM_KEY.equals(((SyneNiaAssociation)association).getTargetObjectKey().getId()));
        }

        private boolean isMediatorSyncGroupReference(SyneNiaRegistryObject regObj,Association association)
                                                                                 throws JAXRException {
            // No virtual object type means false; otherwise both the virtual type key and the
            // association type key must match their fixed values.
            Concept virtualObjectType = regObj.getVirtualObjectType();
            if (virtualObjectType != null
                && virtualObjectType.getKey().getId().equals("uddi:ee47eef9-3e66-11e4-b2b0-d0620b8c3e3f")
                && association.getAssociationType().getKey().getId().equals("uddi:c3558cb9-574b-352b-77ca-de4390edd2e8")) {
                return true;
            }
            return false;
        }

        private boolean isDeployedOnReference(SyneNiaRegistryObject regObj, Association association) throws JAXRException {
            // Any service association of this fixed type qualifies, whatever its target.
            return ((regObj instanceof Service) &&
                    association.getAssociationType().getKey().getId().equals("uddi:7dc955c0-0f80-11dd-9334-d5944079e387"));
        }

        private boolean isAggregationReference(SyneNiaRegistryObject regObj, Association association)
                                                                                 throws JAXRException {
            // Reads the aggregation info that validateTypes stores in the context, so that step
            // must have run before this one.
            AggregationAssetInfo aggregationAssetInfo = getImportContext().getAggregationAssetInfo();
            if (logDebug) {
                logger.debug("isAggregationReference for " + regObj + " and assoc: " + association + "\n " + aggregationAssetInfo);
            }
            return aggregationAssetInfo.isAggregationType(regObj, association);
        }

        private boolean isMissingTarget(Association association) throws JAXRException {
            // Recursive: an association counts as missing if its own target is null or if any
            // nested association, at any depth, has a null target.
            if (association.getTargetObject() == null) {
                return true;
            }
            Collection<Association> subAssocs = association.getAssociations();
            for (Association subAssoc : subAssocs) {
                if (isMissingTarget(subAssoc)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Association of a permission object must be modified, if its target is not rejected.
         */
        protected boolean isPermissionObjectToModify(SyneNiaRegistryObject regObj, Association association)
                                                                     throws JAXRException {
            // Qualifies in two cases: a permission object with one of two fixed association types,
            // or an object with the fixed classification and the first of those types. Even then
            // the association is kept when isObjectRejected reports its target key. The base
            // handler never reports a key, while the permission handler reports its own dangling
            // objects.
            String assoTypeId = association.getAssociationType().getKey().getId();
            if ((JAXRBasics.isPermissionObject(regObj) &&
                 ("uddi:c3558cb9-574b-352b-77ca-de4390edd2e8".equals(assoTypeId) ||
                  "uddi:b221c749-84a3-f4d8-a679-a2fadf6c45ff".equals(assoTypeId))) ||
                (regObj.isClassifiedWith("uddi:c9a67cbf-dac7-11dc-b730-f5e1ee12bb38") &&
                 "uddi:c3558cb9-574b-352b-77ca-de4390edd2e8".equals(assoTypeId))) {
                    Key assocKey = ((SyneNiaAssociation)association).getTargetObjectKey();
                    if (assocKey != null && isObjectRejected(assocKey.getId())) {
                        return false;
                    }
                    return true;
            }
            return false;
        }

        /**
         * valid for permission objects only
         */
        protected boolean isObjectRejected(String key) throws JAXRException {
            // Base rule: no key counts as rejected, so isPermissionObjectToModify keeps no
            // association on this ground.
            return false;
        }

        protected void handleOrgAndUser(SyneNiaRegistryObject regObj, DanglingReferenceInfo danglingInfo)
                                                                                             throws JAXRException {
            // A missing submitting organization is filled first. A service's providing
            // organization is replaced only in organization exports, from the connection's
            // submitting organization or else the owner's, and is left alone if both are null. A
            // missing owner is handled last.
            if (danglingInfo.isSubmittingOrgMissing()) {
                handleOrgMissing(regObj);
            }
            if (regObj instanceof Service && danglingInfo.isProvidingOrgMissing()) {
                if (isOrgExport) {
                    Organization organization = getJaxrConnection().getSubmittingOrganization();
                    if (organization == null) {
                        User user = regObj.getOwner();
                        organization = user.getSubmittingOrganization();
                    }
                    if (logDebug) {
                        logger.debug("update providingOrganization [" + JAXRBasics.getJAXRObjectName(organization) +
                              "] service: " + JAXRBasics.getJAXRObjectName(regObj));
                    }
                    if (organization != null) {
                        ((Service)regObj).setProvidingOrganization(organization);
                        exchangeObject(regObj);
                    }
                }
            }
            if (danglingInfo.isOwnerMissing()) {
                handleOwnerMissing(regObj);
            }
        }

        /**
         * A missing owner is taken from the parent object, or set to the caller for
         * classification schemes and taxonomies or types.
         */
        protected void handleOwnerMissing(SyneNiaRegistryObject regObj) throws JAXRException {
            // With a parent found among the result lists, its owner is copied throughout the
            // object. Without a parent, only classification schemes and taxonomy or type objects
            // get the caller; any other object is left unchanged and not exchanged.
            RegistryObject parent = tryFindParent(regObj);
            if (logDebug) {
                logObjWithParent("handleOwnerMissing", regObj, parent);
            }
            if (parent != null) {
                User owner = ((SyneNiaRegistryObject)parent).getOwner();
                changeAllOwner(regObj, owner);
                exchangeObject(regObj);
            } else if (isSetCallersInfo(regObj)) {
                changeAllOwner(regObj, getJaxrConnection().getCaller());
                exchangeObject(regObj);
            }
        }

        /**
         * A missing submittingOrganization is set to the default org for organization-exports.
         * Otherwise it is taken from the parent object, or set to the effective import organization
         * for classification schemes and taxonomies or types.
         *
         * @throws JAXRException
         */
        protected void handleOrgMissing(SyneNiaRegistryObject regObj) throws JAXRException {
            // Organization exports always get the connection's default organization, without any
            // search for a parent.
            if (isOrgExport) {
                regObj.setSubmittingOrganization(getJaxrConnection().getDefaultOrg());
                exchangeObject(regObj);
            } else {
                RegistryObject parent = tryFindParent(regObj);
                if (logDebug) {
                    logObjWithParent("handleOrgMissing", regObj, parent);
                }
                if (parent != null) {
                    regObj.setSubmittingOrganization(parent.getSubmittingOrganization());
                    exchangeObject(regObj);
                } else if (isSetCallersInfo(regObj)) {
                    regObj.setSubmittingOrganization(getJaxrConnection().getEffectiveImportOrganization());
                    exchangeObject(regObj);
                }
            }
        }

        /**
         * custom classification schemes and taxonomies are set to caller info
         */
        private boolean isSetCallersInfo(SyneNiaRegistryObject regObj) throws JAXRException {
            // True for any classification scheme, or for any object whose key the loader lists as
            // a taxonomy or type.
            return (regObj instanceof ClassificationScheme) ||
                    getOrderData().isTaxOrType(regObj.getKey().getId());
        }

        /**
         * Try to get the parent object by different means
         */
        private RegistryObject tryFindParent(SyneNiaRegistryObject regObj) throws JAXRException {
            // Searches created, replaced and ignored objects, in that order. An external link's
            // parent is the first object listing it, or an extrinsic object whose single external
            // link has its key; extrinsic objects with no external link are remembered as a
            // fallback, and the last one seen wins. A concept's parent matches its scheme key, or
            // failing that its parent concept's key. Other objects never find a parent.
            RegistryObject possibleParent = null;
            String childKey = regObj.getKey().getId();
            Collection<RegistryObject> allObjects = new ArrayList<RegistryObject>();
            allObjects.addAll(createdObjects);
            allObjects.addAll(replacedObjects);
            allObjects.addAll(ignoredObjects);
            for (RegistryObject ro : allObjects) {
                if (regObj instanceof ExternalLink) {
                    Collection<ExternalLink> elinks = ro.getExternalLinks();
                    for (ExternalLink elink : elinks) {
                        if (childKey.equals(elink.getKey().getId())) {
                            return ro;
                        }
                    }
                    if (ro instanceof SyneNiaExtrinsicObject) {
                        SyneNiaExtrinsicObject extObj = (SyneNiaExtrinsicObject)ro;
                        ExternalLink refElink = extObj.getExternalLink();
                        if (refElink == null) {
                            possibleParent = ro;
                        } else if (childKey.equals(refElink.getKey().getId())) {
                            return ro;
                        }
                    }
                }
                if (regObj instanceof Concept) {
                    SyneNiaConcept concept = (SyneNiaConcept)regObj;
                    Key schemeKey = concept.getClassificationSchemeKey();
                    if (schemeKey != null && schemeKey.getId().equals(ro.getKey().getId())) {
                        return ro;
                    } else {
                        RegistryObject parentReference = concept.getParent();
                        if (parentReference != null && parentReference.getKey().getId().equals(ro.getKey().getId())) {
                            return ro;
                        }
                    }
                }
            }
            return possibleParent;
        }

        private void logObjWithParent(String txt, RegistryObject regObj, RegistryObject parent) throws JAXRException {
            if (logDebug) {
                logger.debug(txt + " for object: " + JAXRBasics.getObjectInfo(regObj) +
                      ", parent: " + JAXRBasics.getObjectInfo(parent));
                if (parent != null) {
                    logger.debug(txt + " parent owner: " + ((SyneNiaRegistryObject)parent).getOwner() +
                          ", organization: " + parent.getSubmittingOrganization());
                }
            }
        }

        private boolean isLCMClassification(Classification cl) throws JAXRException {
            return ExportRegistryObject.isLCMClassified(cl);
        }

        private boolean isVirtualInstance(SyneNiaRegistryObject regObj) throws JAXRException {
            // Any object with a virtual object type counts as a virtual instance.
            return regObj.getVirtualObjectType() != null;
        }

        /**
         * The incoming flag is passed through, so the result is true if it was already true or if
         * any binding lost an unresolved internal classification. Warnings name the binding as the
         * affected object.
         */
        private boolean removeUnreferencedBindingClassifications(SyneNiaRegistryObject regObj,
                                                                 boolean shouldExchangeObject)
                                                                              throws JAXRException {
            Collection<ServiceBinding> serviceBindings = ((Service)regObj).getServiceBindings();
            for (ServiceBinding serBinding : serviceBindings) {
                Collection<Classification> remBindingClassifications = new ArrayList<Classification>();
                Collection<Classification> bindingClassifications = serBinding.getClassifications();
                for (Classification classification : bindingClassifications) {
                    if (!classification.isExternal() && classification.getConcept() == null) {
                        removeClassification((SyneNiaRegistryObject)serBinding, classification, remBindingClassifications);
                    }
                }
                if (!(remBindingClassifications.isEmpty())) {
                    if (logDebug) {
                        logger.debug("handle: remove unreferenced classifications: " + regObj);
                    }
                    serBinding.removeClassifications(remBindingClassifications);
                    if (!shouldExchangeObject) {
                        shouldExchangeObject = true;
                    }
                }
            }
            return shouldExchangeObject;
        }

        private boolean removeDeploymentRelatedClassifications(SyneNiaRegistryObject regObj, boolean shouldExchangeObject)
                                                                                        throws JAXRException {
            // Unresolved internal classifications are always removed; they set deploymentRemoved
            // only when they carry a deployment slot or are LCM classifications, and a deployment
            // slot also queues the service for undeploy. Classifications in the three deployment
            // schemes are removed and set the flag. enableDeployments is removed only if the flag
            // is set; if several match, only the last one seen is removed.
            Collection<Classification> toRemoveClassifications = new ArrayList<Classification>();
            Collection<String> toRemoveSlotNames = new ArrayList<String>();

            Collection<Classification> classifications = regObj.getClassifications();
            boolean deploymentRemoved = false;
            Classification enableDeployments = null;
            for (Classification classification : classifications) {
                Concept concept = classification.getConcept();
                String schemeId = getSchemeId(classification);
                if (!classification.isExternal() && concept == null) {
                    if (isDeploymentClassification(classification)) {
                        addUndepoyingService(regObj.getKey().getId());
                        deploymentRemoved = true;
                    }
                    removeClassification(regObj, classification, toRemoveClassifications);
                    if (isLCMClassification(classification)) {
                        deploymentRemoved = true;
                    }
                } else if (concept != null && "uddi:4852ed09-9f33-11dd-922a-ce6e2a0ea434".equals(concept.getKey().getId())) {
                    enableDeployments = classification;
                } else if (schemeId != null
                        && ("uddi:synenia.com:soalink:deployments".equals(schemeId)
                            || "uddi:synenia.com:soalink:targetdeploymentstatus".equals(schemeId)
                            || "uddi:synenia.com:soalink:targetnotificationstatus".equals(schemeId))) {
                        removeClassification(regObj, classification, toRemoveClassifications);
                        deploymentRemoved = true;
                }
            }
            if (deploymentRemoved && enableDeployments != null) {
                removeClassification(regObj, enableDeployments, toRemoveClassifications);
            }

            // The two processing-step slots are removed whenever present, regardless of the
            // classifications, and their removal forces an exchange.
            Slot enableProcessingStep = regObj.getSlot("EnableProcessingSteps");
            if (enableProcessingStep != null) {
                toRemoveSlotNames.add("EnableProcessingSteps");
            }
            Slot disableProcessingStep = regObj.getSlot("DisableProcessingSteps");
            if (disableProcessingStep != null) {
                toRemoveSlotNames.add("DisableProcessingSteps");
            }

            if (!toRemoveSlotNames.isEmpty()) {
                regObj.removeSlots(toRemoveSlotNames);
                shouldExchangeObject = true;
            }

            if (!(toRemoveClassifications.isEmpty())) {
                regObj.removeClassifications(toRemoveClassifications);
                shouldExchangeObject = true;
            }
            return shouldExchangeObject;
        }

        private boolean isDeploymentClassification(Classification classification) throws JAXRException {
            Collection<Slot> slots = classification.getSlots();
            for (Slot slot : slots) {
                String name = slot.getName();
                // Slot names are matched by prefix, so any slot whose name starts with deployment
                // counts; slots with null names are skipped.
                if (name != null && name.startsWith("deployment")) {
                    return true;
                }
            }
            return false;
        }

        private String getSchemeId(Classification classification) throws JAXRException {
            // Prefers the classification's own scheme and falls back to its concept's scheme. It
            // returns null when neither gives one, which the caller treats as no scheme match.
            Concept concept = classification.getConcept();
            ClassificationScheme scheme = classification.getClassificationScheme();
            String schemeId = null;
            if (scheme != null) {
                schemeId = scheme.getKey().getId();
            } else if (concept != null) {
                scheme = concept.getClassificationScheme();
                if (scheme != null) {
                    schemeId = scheme.getKey().getId();
                }
            }
            return schemeId;
        }

        /**
         * Check and remove any association from User/Group-based policy parameter to a user or group,
         * which is missing in the landscape.
         */
        private void removePolicyParameterUserOrGroupAssociations(SyneNiaRegistryObject csro) throws JAXRException {
            // Removes, each with a warning, only associations of the fixed type whose target
            // object is null; untyped associations are skipped because their id is then null.
            List<Association> removeAssociations = new ArrayList<Association>();

            Collection<Association> assos = csro.getAssociations();
            for (Association association : assos) {
                String assoTypeId = association.getAssociationType() == null ? null : association.getAssociationType().getKey().getId();
                if ("uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87".equals(assoTypeId) &&
                    association.getTargetObject() == null) {
                        removeAssociations(csro, association, removeAssociations);
                }
            }
            if (!removeAssociations.isEmpty()) {
                csro.removeAssociations(removeAssociations);
                exchangeObject(csro);
            }
        }

        private boolean isPolicyParameterUserOrGroup(SyneNiaRegistryObject csro)
                                                                     throws JAXRException {
            // Examines related associations of an object with the fixed classification. For the
            // first one whose template resolves, either as the target object or by key among
            // created objects only, the template type decides the result. Unresolved templates are
            // skipped, and false is returned if none resolves.
            if (csro.isClassifiedWith("uddi:2a75b387-6f7b-11dd-9440-b42f99d4f7fb")) {
                Collection<SyneNiaAssociation> assos = getRelatedAssociations(csro);
                for (SyneNiaAssociation relatedAssoc : assos) {
                    SyneNiaRegistryObject paramTemplate = (SyneNiaRegistryObject)relatedAssoc.getTargetObject();
                    if (paramTemplate == null) {
                        paramTemplate = getObjectFromImportLists(relatedAssoc.getTargetObjectKey().getId(), "C");
                        if (paramTemplate == null) {
                            continue;
                        }
                    }
                    return isUserOrGroupType(paramTemplate);
                }
            }
            return false;
        }

        private boolean isUserOrGroupType(SyneNiaRegistryObject paramTemplate) throws JAXRException {
            if (paramTemplate == null) {
                return false;
            }
            // Only the two fixed type keys qualify; a null template or any other type id gives
            // false.
            String typeId = ImportPolicyUtil.getPolicyParameterType(paramTemplate);
            if ("uddi:6758ba09-aa38-f064-86bf-aa78e040f316".equals(typeId) ||
                "uddi:dc3b2fbd-d9fa-11dc-a5ed-b83c2c94f25d".equals(typeId)) {
                return true;
            }
            return false;
        }

        /**
         * @return all related associations of the given regObj
         */
        protected Collection<SyneNiaAssociation> getRelatedAssociations(SyneNiaRegistryObject regObj) throws JAXRException {
            // Filters by one fixed association type, so untyped associations never match.
            Collection<SyneNiaAssociation> relatedAssocs = new ArrayList<SyneNiaAssociation>();
            Collection<SyneNiaAssociation> associations = regObj.getAssociations();
            for (SyneNiaAssociation association : associations) {
                String assoTypeId = association.getAssociationType() == null ? null : association.getAssociationType().getKey().getId();
                if ("uddi:c3558cb9-574b-352b-77ca-de4390edd2e8".equals(assoTypeId)) {
                    relatedAssocs.add(association);
                }
            }
            return relatedAssocs;
        }

        protected Organization getRelatedOrganization(SyneNiaRegistryObject regObj) throws JAXRException {
            // Returns the target of the first related association that resolves to an
            // Organization, or null if none does.
            Collection<SyneNiaAssociation> relatedAssocs = getRelatedAssociations(regObj);
            for (SyneNiaAssociation relatedAssoc : relatedAssocs) {
                if (relatedAssoc.getTargetObject() instanceof Organization) {
                    return (Organization)relatedAssoc.getTargetObject();
                }
            }
            return null;
        }

        /**
         * @param selector contains 'C' for created, 'R' for replaced and 'I' for ignored objects
         */
        protected SyneNiaRegistryObject getObjectFromImportLists(String id, String selector) throws JAXRException {
            // Lists are searched in the fixed order created, replaced, ignored, whatever the order
            // of letters in the selector. For example, with "CRI" and the same key in both created
            // and replaced, the created object is returned.
            if (selector.indexOf('C') >= 0) {
                for (RegistryObject csro : createdObjects) {
                    if (csro.getKey().getId().equals(id)) {
                        return (SyneNiaRegistryObject)csro;
                    }
                }
            }
            if (selector.indexOf('R') >= 0) {
                for (RegistryObject csro : replacedObjects) {
                    if (csro.getKey().getId().equals(id)) {
                        return (SyneNiaRegistryObject)csro;
                    }
                }
            }
            if (selector.indexOf('I') >= 0) {
                for (RegistryObject csro : ignoredObjects) {
                    if (csro.getKey().getId().equals(id)) {
                        return (SyneNiaRegistryObject)csro;
                    }
                }
            }
            return null;
        }

        private void removeAssociations(SyneNiaRegistryObject regObj,
                                        Association association,
                                        List<Association> removeAssociations) throws JAXRException {
            // Only queues the association; the caller removes the queued ones. The warning uses
            // the association type name, or NULL when the type is missing. Its info string comes
            // from the archive's unreferenced-warning content if that mentions the target key;
            // otherwise it is the key, prefixed with a user label when isUserReference holds.
            removeAssociations.add(association);

            Concept assoType = association.getAssociationType();
            String assocName = (assoType == null) ? "NULL" : JAXRBasics.getJAXRObjectName(assoType);
            Key refKey = ((SyneNiaAssociation)association).getTargetObjectKey();
            String refID = (refKey == null) ? "" : refKey.getId();
            String warningInfo = getWarningInfo(refID);
            if (warningInfo == null) {
                if (isUserReference(association)) {
                    warningInfo = "User with key " + refID;
                } else {
                    warningInfo = refID;
                }
            }
            if (!suppressWarning(assoType, regObj)) {
                com.synenia.jaxr.importexport.ExportException warningException =
                    importContext.getMsg().getExportException("INMIEW0053",
                                                              assocName,
                                                              warningInfo);
                importWarnings.add(new ImportWarning(regObj, warningException));
            }
            if (logDebug) {
                logger.debug("handle(): removing associationType " + JAXRBasics.getJAXRObjectName(association.getAssociationType()) +
                      ", key: " + refKey);
            }
        }

        private boolean suppressWarning(Concept assoType, SyneNiaRegistryObject regObj) throws JAXRException {
            // Suppresses the warning only for an alias losing an association of the fixed type;
            // untyped associations are always reported.
            return (assoType != null) &&
                    ExportAssetType.isAlias(regObj) &&
                    "uddi:081fbd1d-fcd2-11dc-94c6-8922dde1f463".equals(assoType.getKey().getId());
        }

        private void removeClassification(SyneNiaRegistryObject regObj,
                                          Classification cl,
                                          Collection<Classification> removeClassifications)
                                                         throws JAXRException {
            com.synenia.jaxr.importexport.ExportException warningException;
            // LCM classifications get a message without a name, while others are named via
            // getClassificationName. The classification is only queued here; the caller removes
            // it.
            if(isLCMClassification(cl)) {
                warningException = importContext.getMsg().getExportException("INMIEW0059");
            } else {
                String name = getClassificationName(cl);
                warningException = importContext.getMsg().getExportException("INMIEW0054", name);
            }
            if (logDebug) {
                logger.debug("removeClassification: cl: " + cl + " from object: " + regObj);
            }
            importWarnings.add(new ImportWarning(regObj, warningException));
            removeClassifications.add(cl);
        }

        private String getClassificationName(Classification cl) throws JAXRException {
            // For internal classifications, the value of the classification object itself is set
            // before the name is read; an empty name falls back to the classification key.
            if (!cl.isExternal()) {
                cl.setValue("");
            }
            String name = JAXRBasics.getJAXRObjectName(cl);
            if (name.length() == 0) {
                name = cl.getKey().getId();
            }
            return name;
        }

        private void removeBinding(Service service) throws JAXRException {
            if (logDebug) {
                logger.debug("handle: remove unreferenced specObj, service: " + service);
            }
            Collection<ServiceBinding> removeBindings = new ArrayList<ServiceBinding>();
            Collection<ServiceBinding> bindings = service.getServiceBindings();
            // A binding is removed when any of its specification links has no specification
            // object, and break stops at the first such link so each binding gets one warning. The
            // warning is attached to the service, which is exchanged once for all removals.
            for (ServiceBinding binding : bindings) {
                Collection<SpecificationLink> specLinks = binding.getSpecificationLinks();
                for (SpecificationLink specLink : specLinks) {
                    if (specLink.getSpecificationObject() == null) {
                        if (logDebug) {
                            logger.debug("handle: specObj not given of boinding: " + binding);
                        }
                        com.synenia.jaxr.importexport.ExportException warningException =
                            importContext.getMsg().getExportException("INMIEW0071",
                                                                      JAXRBasics.getJAXRObjectName(binding));
                        importWarnings.add(new ImportWarning(service, warningException));
                        removeBindings.add(binding);
                        break;
                    }
                }
            }
            if (!(removeBindings.isEmpty())) {
                service.removeServiceBindings(removeBindings);
                exchangeObject((SyneNiaRegistryObject)service);
            }
        }

        protected void exchangeObject(SyneNiaRegistryObject regObj) throws JAXRException {
            // Replaces the validator's copy of the object with its current in-memory state,
            // serialized by toXMLforExport. It then marks the handler for restart so the caller
            // revalidates.
            importValidator.removeImportedObject(regObj.getKey().getId());
            importValidator.importObject(regObj.toXMLforExport());
            restart = true;
        }

        protected void exchangeObjectIndicateUpdated(SyneNiaRegistryObject regObj) throws JAXRException {
            // Also records the key in the outer updatedKeys set. This variant is used for
            // classification removal and missing-association repair; owner, organization, link,
            // binding and policy-parameter repairs use plain exchangeObject.
            updatedKeys.add(regObj.getKey().getId());
            exchangeObject(regObj);
        }

        private String getWarningInfo(String refID) {
            // Finds the first occurrence of refID and scans backwards for the nearest "-->" before
            // it; the result runs from one character past the arrow to one character past refID.
            // For content "ab--> Svc K1;" and refID K1 at index 10, the arrow is found at index 2
            // and substring(6, 13) gives "Svc K1;". Returns null with no content, no match or no
            // arrow.
            String pattern = "-->";
            String warningContent = UnreferencedWarning.getContent(getOrderData().getImportZipFile());
            if (warningContent != null) {
                int idxKey = warningContent.indexOf(refID);
                if (idxKey >= 0) {
                    for (int checkIdx = idxKey - pattern.length(); checkIdx > 0; checkIdx--) {
                        String s = warningContent.substring(checkIdx, checkIdx + pattern.length());
                        if (s.equals(pattern)) {
                            return warningContent.substring(checkIdx + pattern.length() + 1, idxKey + refID.length() + 1);
                        }
                    }
                }
            }
            return null;
        }
    }

    /**
     * Handling for permission objects
     */
    class DanglingReferencePermissionObjectHandling extends DanglingReferenceHandling {
        /**
         * Objects whose associations are kept when they are targets: the dangling
         * permission-referenced objects plus the invalidated ones added by addInvalidatedObjects.
         */
        private Collection<RegistryObject> danglingPermissionObjs = new ArrayList<RegistryObject>();
        private Collection<DanglingReferenceInfo> dangling = new ArrayList<DanglingReferenceInfo>();

        DanglingReferencePermissionObjectHandling(SyneNiaImportValidator importValidator,
                                                         Collection<DanglingReferenceException> danglingExceptions) throws JAXRException {
            // Takes over only exceptions whose object is a permission object or an organization;
            // other dangling exceptions are left to the general handler. This handler keeps the
            // default removal settings.
            super(importValidator);
            for (DanglingReferenceException danglingException : danglingExceptions) {
                RegistryObject registryObject = danglingException.getObject();
                if (ImportAbstractValidation.this.isPermissionReferencedObject(registryObject)) {
                    dangling.add(new DanglingReferenceInfo(danglingException));
                    danglingPermissionObjs.add(registryObject);
                    if (logDebug) {
                        logger.debug("DanglingReferencePermissionObjectHandling(): dangling: " + registryObject);
                    }
                }
            }
        }

        boolean handlePermissionObjects() throws Exception {
            // Runs the shared repair steps for each collected exception; restart reports whether
            // any object was exchanged.
            for (DanglingReferenceInfo danglingInfo : dangling) {
                RegistryObject registryObject = danglingInfo.getDanglingReferenceException().getObject();
                handle((SyneNiaRegistryObject)registryObject, danglingInfo);
            }
            if (logDebug) {
                logger.debug("handlePermissionObjects(): restart: " + isRestart());
            }
            return isRestart();
        }

        /**
         * @return true, if key is given in danglingPermissionObjs
         */
        @Override
        protected boolean isObjectRejected(String key) throws JAXRException {
            // Linear search by key over the dangling and invalidated objects, so associations
            // pointing at another permission object that is itself under repair are kept.
            for (RegistryObject danglingPerm : danglingPermissionObjs) {
                if (danglingPerm.getKey().getId().equals(key)) {
                    return true;
                }
            }
            return super.isObjectRejected(key);
        }

        @Override
        protected void handleOwnerMissing(SyneNiaRegistryObject regObj) throws JAXRException {
            // The owner comes from the organization linked by a related association, or from the
            // submitting organization key looked up in created, replaced and ignored objects. If
            // no organization or no owner is found, the object is left unchanged; unlike the base
            // rule, the caller is never used.
            SyneNiaRegistryObject org = (SyneNiaRegistryObject)getRelatedOrganization(regObj);
            if (org == null) {
                String orgKey = regObj.getSubmittingOrganizationKey();
                org = getObjectFromImportLists(orgKey, "CRI");
            }
            if (logDebug) {
                logger.debug("handlePermissionObjects(): handleOwnerMissing: " + regObj + ", org: " + org);
            }
            if (org != null) {
                User orgUser = org.getOwner();
                if (orgUser != null) {
                    changeAllOwner(regObj, orgUser);
                    exchangeObject(regObj);
                }
            }
        }

        private void addInvalidatedObjects(Collection<RegistryObject> invalidatedObjects) {
            if (logDebug) {
                logger.debug("DanglingReferencePermissionObjectHandling(): addInvalidatedObjects: " + invalidatedObjects);
            }
            // These come from InvalidReferenceException entries and serve only the rejected check;
            // they are not repaired here.
            danglingPermissionObjs.addAll(invalidatedObjects);
        }
    }

    /**
     * Handling for asset types
     */
    class DanglingTypeReferenceHandling extends DanglingReferenceHandling {
        /**
         * Type variant used by handleType: owner and organization are never changed, and every
         * association with a missing target that is not kept for a rejected target is removed.
         */
        DanglingTypeReferenceHandling(SyneNiaImportValidator importValidator) {
            super(importValidator);
        }

        /**
         * do not set owner and organization.
         */
        @Override
        protected void handleOrgAndUser(SyneNiaRegistryObject regObj, DanglingReferenceInfo danglingInfo) throws JAXRException {
        }

        /**
         * For missing asset-types always remove missing references.
         */
        @Override
        protected boolean isToRemoveAssociation(SyneNiaRegistryObject regObj, Association association, String assocTypeId)
                                                                     throws JAXRException {
            // Overrides every rule of the base decision, including the remove-all option.
            return true;
        }
    }

    /**
     * Answers the validator's conflict questions during validation. One listener is created per
     * validator, and all of them share the outer organization cache.
     */
    class ConflictListener implements SyneNiaConflictListener {
        private SyneNiaImportValidator validator;
        public ConflictListener(SyneNiaImportValidator validator) {
            this.validator = validator;
        }
        public boolean isReplace(RegistryObject regObj) throws JAXRException {
            // Every conflicting object except an AuditableEvent may be replaced.
            return !(regObj instanceof AuditableEvent);
        }

        public boolean isEqualReplace(RegistryObject regObj) throws JAXRException {
            return false;
        }

        /**
         * Determine the organization of a provided registry object.
         *
         * @param regObj registry object
         * @param orgKey provided key
         * @return organization, if it differs from the provided key, or null
         */
        public Organization getEffectiveOrganization(RegistryObject regObj, String orgKey) throws JAXRException {
            // A taxonomy or type gets the default organization; outside organization exports,
            // other objects get the kept organization if it exists, or else the effective import
            // organization. The result is returned only if its key differs from orgKey, so a type
            // whose orgKey already equals the default organization's key yields null. A null
            // orgKey, and non-type objects in organization exports, always yield null.
            Organization submittingOrg = null;
            if (orgKey != null) {
                if (isTaxOrType(regObj)) {
                    submittingOrg = getJaxrConnection().getDefaultOrg();
                } else if (!getOrderData().isOrgExport()) {
                    if (getImportContext().isKeepOrganization()) {
                        submittingOrg = setAndCheckKeepOrganization(orgKey);
                    } else {
                        submittingOrg = getJaxrConnection().getEffectiveImportOrganization();
                    }
                }
                if (submittingOrg != null && !orgKey.equals(submittingOrg.getKey().getId())) {
                    return submittingOrg;
                }
            }
            return null;
        }

        private Organization setAndCheckKeepOrganization(String orgKey) throws JAXRException {
            // Null means the given organization exists and is kept. For a key not seen before, one
            // registry lookup decides: a miss caches it as not present and returns the effective
            // import organization, while a hit caches it as present. Later calls for the same key
            // are answered from the caches without a lookup.
            if (!presentOrgKeys.contains(orgKey)) {
                if (notPresentOrgKeys.contains(orgKey)) {
                    // not present in landscape
                    return getJaxrConnection().getEffectiveImportOrganization();
                }
                // currently not known
                RegistryObject keepOrgOrg = getJaxrConnection().getBusinessQueryManager().getRegistryObject(orgKey);
                if (keepOrgOrg == null) {
                    notPresentOrgKeys.add(orgKey);
                    return getJaxrConnection().getEffectiveImportOrganization();
                }
                presentOrgKeys.add(orgKey);
            }
            return null;
        }

        /**
         * return true for tax or type
         */
        private boolean isTaxOrType(RegistryObject regObj) throws JAXRException {
            // Classification schemes count unless they are LC models. Other objects need a key the
            // loader lists as taxonomy or type; then concepts must belong to a non-LC-model
            // scheme, external links must be schema or icons links, and any other such object
            // counts.
            if (regObj instanceof ClassificationScheme && !ExportRegistryObject.isLCModel(regObj)) {
                return true;
            }
            if (getOrderData().isTaxOrType(regObj.getKey().getId())) {
                if (regObj instanceof Concept) {
                    return isTaxOrTypeConcept((Concept)regObj);
                }
                if (regObj instanceof ExternalLink) {
                    ExternalLink elink = (ExternalLink)regObj;
                    return WebServiceSyneNiaWebDAV.isSchemaExternalLink(elink) ||
                           WebServiceSyneNiaWebDAV.isIconsExternalLink(elink);
                }
                return true;
            }
            return false;
        }

        private boolean isTaxOrTypeConcept(Concept concept) throws JAXRException {
            // The scheme is resolved in three steps: the concept's own scheme, then the object
            // already imported into the validator under the scheme key, then the scheme file in
            // the archive. Without a scheme key or a resolved scheme, the concept does not count.
            ClassificationScheme root = concept.getClassificationScheme();
            if (root == null) {
                Key rootKey = ((SyneNiaConcept)concept).getClassificationSchemeKey();
                if (rootKey == null) {
                    return false;
                }
                root = (ClassificationScheme)validator.getImportedObject(rootKey.getId());
                if (root == null) {
                    root = locateClassificationScheme(rootKey.getId());
                }
            }
            boolean isTypeOrTax = root != null && !ExportRegistryObject.isLCModel(root);
            if (logDebug) {
                logger.debug("isTaxOrTypeConcept() " + concept + ",: " + isTypeOrTax);
            }
            return isTypeOrTax;
        }

        private ClassificationScheme locateClassificationScheme(String schemeId) throws JAXRException {
            if (logDebug) {
                logger.debug("locateClassificationScheme(): " + schemeId);
            }
            ClassificationScheme scheme = null;
            // The first archive filename containing the scheme's file id is imported into the
            // validator only long enough to read the scheme back, then removed again by its key.
            // Only that first match is tried; an IOException while reading it is logged and null
            // is returned.
            String schemeFileId = getOrderData().getFilenameHandler().getFilename(schemeId);
            Collection<String> content = getOrderData().getAllFilenames();
            for (String filename : content) {
                if (filename.indexOf(schemeFileId) >= 0) {
                    try {
                        String xmlString = getImportZipFile().getZipFileEntry(filename);
                        validator.importObject(xmlString);
                        RegistryObject regObj = validator.getImportedObject(schemeId);
                        if (regObj instanceof ClassificationScheme) {
                            scheme = (ClassificationScheme)regObj;
                        }
                        validator.removeImportedObject(schemeId);
                    } catch (IOException e) {
                        logger.warn("locateClassificationScheme()" + e);
                    }
                    break;
                }
            }
            if (logDebug) {
                logger.debug("locateClassificationScheme() return: " + scheme);
            }
            return scheme;
        }

        public boolean isNewOrganizationForced() throws JAXRException {
            // Forced when the connection says so, or when replacing without keeping organizations.
            boolean isNewOrganizationForced = getImportContext().getJaxrConnection().isForcedImportOrganization();
            if (!isNewOrganizationForced) {
                isNewOrganizationForced =
                    (getImportContext().isReplaceOption() && !getImportContext().isKeepOrganization());
            }
            return isNewOrganizationForced;
        }
    }

    /**
     * Handle replace denials
     */
    static class ReplaceDenials {
        /**
         * Records denied replacements by kind: ConflictingStateException feeds timestampConflicts,
         * CannotReplaceException feeds replaceConflicts, and both feed allDenied. All are
         * HashSets, so an object or exception added twice is kept once, according to its equals.
         */
        private Collection<ConflictingStateException> conflicts = new HashSet<ConflictingStateException>();
        private Collection<CannotReplaceException> replaceExceptions = new HashSet<CannotReplaceException>();
        private Collection<RegistryObject> allDenied = new HashSet<RegistryObject>();
        private Collection<RegistryObject> timestampConflicts = new HashSet<RegistryObject>();
        private Collection<RegistryObject> replaceConflicts = new HashSet<RegistryObject>();

        /**
         * @return true, if regObj is given in denials
         */
        boolean contains(RegistryObject regObj) {
            // The lookup covers both kinds of denial; checkTimestampRejectedRegistryObjects uses
            // it to find references to denied objects.
            return allDenied.contains(regObj);
        }

        Collection<RegistryObject> getDenied() {
            return allDenied;
        }

        Collection<CannotReplaceException> getReplaceExceptions() {
            return replaceExceptions;
        }

        Collection<RegistryObject> getTimestampConflicts() {
            return timestampConflicts;
        }

        Collection<RegistryObject> getReplaceConflicts() {
            return replaceConflicts;
        }

        void add(ConflictingStateException conflict) {
            conflicts.add(conflict);
            allDenied.add(conflict.getObject());
            timestampConflicts.add(conflict.getObject());
        }

        void add(CannotReplaceException conflict) {
            replaceExceptions.add(conflict);
            allDenied.add(conflict.getObject());
            replaceConflicts.add(conflict.getObject());
        }
    }
}
