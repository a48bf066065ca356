/*
 * Collects what an import rejected, in three groups: validation exceptions that wrap rejected
 * objects, objects denied because of a timestamp conflict, and WebDAV external links that belong
 * to rejected or denied objects. The lookup methods unwrap the exceptions and append the timestamp
 * rejects on every call, so each lookup is a fresh linear scan. displayRejected turns each entry
 * into a warning or reject event with a localized message, and invalidateAllObjects marks every
 * held object to be ignored for the import. The no-argument constructor leaves the import context
 * null, so displayRejected then returns early and getIgnoredAssetObjects returns an empty list.
 */
package com.synenia.importexport;

import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.common.WebDAVFolderBasics;
import com.synenia.jaxr.exceptions.CannotReplaceException;
import com.synenia.jaxr.exceptions.ConflictingLifecycleStageException;
import com.synenia.jaxr.exceptions.ConflictingStateException;
import com.synenia.jaxr.exceptions.DanglingReferenceException;
import com.synenia.jaxr.exceptions.ImportValidationException;
import com.synenia.jaxr.exceptions.InvalidReferenceException;
import com.synenia.jaxr.importexport.ExportException;
import com.synenia.jaxr.importexport.IEventCallback;
import com.synenia.jaxr.infomodel.SyneNiaInternationalString;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.softwareag.util.messages.ErrorMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.RegistryObject;

public class RejectedObjects {
    private ImportContext importContext;
    /**
     * Entries are meant to be ImportValidationException; getRejectedObjects skips anything else,
     * but removeAll, displayRejected and invalidateAllObjects cast every entry to that type.
     */
    private Collection rejectedObjects;
    /**
     * Replaced as a whole, not appended to, by setTimestampConflictingObjects.
     */
    private Collection<RegistryObject> timestampRejectedObjects = new ArrayList<RegistryObject>();
    /**
     * Rebuilt from scratch by setRejectedExternalLinks; addRejectedExternalLinks appends to it and
     * removeAll takes links out of it.
     */
    private Collection<ExternalLink> rejectedExternalLinks = new ArrayList<ExternalLink>();
    /**
     * Stays null until setRejectAssetTypeHandling is called; until then the asset getters return
     * new empty lists.
     */
    private RejectAssetTypeHandling rejectAssetTypeHandling = null;


    /**
     * Constructs an initial RejectedObjects
     * @param importContext the context
     * @param rejectedObjects the initial rejected objects
     */
    public RejectedObjects(ImportContext importContext, Collection rejectedObjects) {
        this.importContext = importContext;
        setRejectedObjects(rejectedObjects);
    }

    /**
     * Constructs an empty RejectedObjects
     */
    public RejectedObjects() {
        this(null, null);
    }

    /**
     * Sets the initial rejected objects
     * @param rejectedObjects the rejected objects
     */
    public final void setRejectedObjects(Collection rejectedObjects) {
        // The given collection is stored by reference, so later adds and removes here also change
        // the caller's collection; null becomes an empty list, so the field is never null.
        this.rejectedObjects = rejectedObjects == null ? new ArrayList() : rejectedObjects;
    }

    /**
     * Adds a rejected object to the collected rejects.
     * These objects are reported, why they are rejected in the final import log.
     * @param rej an import exception
     */
    public void addRejectedObject(ImportValidationException rej) {
        // A null exception is ignored, so no null entry ever reaches the later casts.
        if (rej != null) {
            rejectedObjects.add(rej);
        }
    }

    /**
     * Returns all directly rejected objects, without further references
     * @return the initial rejected objects
     * @throws JAXRException 
     */
    public Collection<RegistryObject> getRejectedObjects() throws JAXRException {        
        // This local list shadows the field and is built anew on each call, so callers may change
        // it without affecting the stored exceptions; it keeps the field's iteration order.
        Collection<RegistryObject> rejectedObjects = new ArrayList<RegistryObject>();
        for (Object obj : this.rejectedObjects) {
            if (obj instanceof ImportValidationException) {
                rejectedObjects.add(((ImportValidationException) obj).getObject());
            }
        }
        return rejectedObjects;
    }

    /**
     * Returns all directly rejected objects plus rejected objects caused by a timestamp mismatch
     * @return the rejected objects
     * @throws JAXRException
     */
    public Collection<RegistryObject> getAllRejectedObjects() throws JAXRException {
        // Copies into a new list so adding the timestamp rejects leaves the other list untouched;
        // an object held in both groups appears twice.
        Collection<RegistryObject> rejectedObjects = new ArrayList<>(getRejectedObjects());
        rejectedObjects.addAll(getTimestampRejectedObjects());
        return rejectedObjects;
    }

    /**
     * Returns a JAXR object for the rejected object.
     * @param key the object key
     * @return the JAXR object
     * @throws JAXRException
     */
    public RegistryObject getRejectedObject(String key) throws JAXRException {
        // Searches both groups and returns the first object whose key id matches; key must not be
        // null, since equals is called on it.
        Collection<RegistryObject> rejectedObjects = getAllRejectedObjects();
        for (RegistryObject rejectedObject : rejectedObjects) {
            if (key.equals(rejectedObject.getKey().getId())) {
                return rejectedObject;
            }
        }
        return null;
    }


    /**
     * Returns a JAXR object for the rejected object.
     * @param key the object key
     * @return the JAXR object
     * @throws JAXRException
     */
    public RegistryObject getNonConflictedRejectedObject(String key) throws JAXRException {
        // Same search as getRejectedObject but without the timestamp-conflict objects, so an
        // object rejected only for a timestamp conflict yields null here.
        Collection<RegistryObject> rejectedObjects = getRejectedObjects();
        for (RegistryObject rejectedObject : rejectedObjects) {
            if (key.equals(rejectedObject.getKey().getId())) {
                return rejectedObject;
            }
        }
        return null;
    }

    /**
     * Returns true, if the object by specified key is a rejected object.
     * @param key the object key
     * @return true, if the object by specified key is a rejected object
     * @throws JAXRException
     */
    public boolean isRejected(Key key) throws JAXRException {
        // A missing key or id counts as not rejected instead of failing the comparison below.
        if (key == null || key.getId() == null) {
            return false;
        }
        String id = key.getId();

        for (RegistryObject rejectedObject : getAllRejectedObjects()) {
            if (id.equals(rejectedObject.getKey().getId())) {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Returns true, if the import has within the validation phase already rejected at least one object.
     * @return true, if the import has within the validation phase already rejected at least one object
     * @throws JAXRException
     */
    public boolean isReject() throws JAXRException {
        // Builds the full combined list on each call just to test whether it is empty.
        return getAllRejectedObjects().size() > 0;
    }

    public final void setRejectedExternalLinks(ImportAbstractValidation.ReplaceDenials denials) throws JAXRException {
        // Starts a new list so a repeated call does not keep links from an earlier run; both the
        // directly rejected objects and the denied objects pass through the same filter.
        rejectedExternalLinks = new ArrayList<ExternalLink>();
        for (RegistryObject rejectedObj : getRejectedObjects()) {
            handleRejectedExternalLink(rejectedObj);
        }
        for (RegistryObject deniededObj : denials.getDenied()) {
            handleRejectedExternalLink(deniededObj);
        }
    }

    /**
     * Appends without clearing, so a link passed in twice is stored twice.
     */
    public void addRejectedExternalLinks(Collection<ExternalLink> rejectedExternalLinks) throws JAXRException {
        if (rejectedExternalLinks == null) {
            return;
        }
        for (RegistryObject rejectedObj : rejectedExternalLinks) {
            handleRejectedExternalLink(rejectedObj);
        }
    }
    
    public Collection<ExternalLink> getRejectedExternalLinks() {
        return rejectedExternalLinks;
    }
    
    /**
     * Keeps only external links whose URI is a WebDAV address and that the schema transformer did
     * not update; the context is consulted only once the WebDAV test passes, because && stops at
     * the first false test.
     */
    private void handleRejectedExternalLink(RegistryObject rejectedObj) throws JAXRException {
        if (rejectedObj instanceof ExternalLink) {
            ExternalLink elink = (ExternalLink) rejectedObj;
            if (WebDAVFolderBasics.isWebDAVAddress(elink.getExternalURI())
                    && !importContext.isUpdatedBySchemaTransformer(elink)) {
                rejectedExternalLinks.add(elink);
            }
        }
    }

    public void setRejectAssetTypeHandling(RejectAssetTypeHandling rejectAssetTypeHandling) {
        this.rejectAssetTypeHandling = rejectAssetTypeHandling;
    }
       
    public Collection<String> getIgnoredAssetWebdav() {
        return rejectAssetTypeHandling == null ? new ArrayList<>() : rejectAssetTypeHandling.getIgnoredAssetWebdav();
    }
    
    public Collection<String> getReplacedAssetWebdav() {
        return rejectAssetTypeHandling == null ? new ArrayList<>() : rejectAssetTypeHandling.getReplacedAssetWebdav();
    }

    /**
     * Unlike the two WebDAV getters above, this also returns an empty list when there is no import
     * context.
     */
    public Collection<RegistryObject> getIgnoredAssetObjects() {
        if (importContext == null || rejectAssetTypeHandling == null) {
            return new ArrayList<>();
        }
        return rejectAssetTypeHandling.getIgnoredAssetObjects();
    }
    
    public final void setTimestampConflictingObjects(ImportAbstractValidation.ReplaceDenials denials) throws JAXRException {
        // Objects that the schema transformer updated are left out, so they do not count as
        // timestamp rejects.
        timestampRejectedObjects = new ArrayList<>();
        for (RegistryObject regObj : denials.getTimestampConflicts()) {
            if (!importContext.isUpdatedBySchemaTransformer(regObj)) {
                timestampRejectedObjects.add(regObj);
            }
        }
    }
    
    public Collection<RegistryObject> getTimestampRejectedObjects() {        
        return timestampRejectedObjects;
    }

    
    /**
     * Removes the import objects also from the reject collection by value
     * @param objectsToRemove the import objects which need to be removed
     * @throws JAXRException 
     */
    public void removeAll(Collection<RegistryObject> objectsToRemove) throws JAXRException {
        // Matches are collected first and removed afterwards, because removing through the
        // collection while iterating over it would throw ConcurrentModificationException; matching
        // uses contains, so it relies on equals.
        Collection toRemove = new ArrayList();
        for (Iterator it = rejectedObjects.iterator(); it.hasNext();) {
            ImportValidationException validationException = (ImportValidationException) it.next();
            RegistryObject rejectedObj = validationException.getObject();
            if (objectsToRemove.contains(rejectedObj)) {
                toRemove.add(validationException);
            }
        }
        rejectedObjects.removeAll(toRemove);
        timestampRejectedObjects.removeAll(objectsToRemove);
        for (RegistryObject regObj : objectsToRemove) {
            // Only external links can be in rejectedExternalLinks, so other objects are skipped.
            if (regObj instanceof ExternalLink) {
                rejectedExternalLinks.remove(regObj);
            }
        }        
    }
      
    /**
     * Timestamp conflicts are reported first, as warnings with INMIEE0006; then each validation
     * exception is mapped to a message and reported as a reject.
     */
    public void displayRejected(IEventCallback eventCallback) throws JAXRException {
        if (importContext == null) {
            return;
        }
        Message msg = importContext.getMsg();
                       
        for (RegistryObject timestampRejected : timestampRejectedObjects) {            
            if (ImportOperation.isObjectToLog(timestampRejected)) {
                ExportException exportEx = msg.getExportException("INMIEE0006");
                eventCallback.warning(timestampRejected, exportEx);   
            }
        }
        
        
        // The type checks below are separate ifs, not else-ifs, so when an exception matches more
        // than one type the last matching check decides the message; if none matches, reject
        // receives a null exception.
        for (Iterator rejIter = rejectedObjects.iterator(); rejIter.hasNext();) {
            ImportValidationException validationException = (ImportValidationException) rejIter.next();
            ExportException exportEx = null;
            RegistryObject rejectedObj = validationException.getObject();
            if (validationException instanceof DanglingReferenceException) {
                // Message arguments, in order: the name localized to the message locale, the
                // object type value, the key id, and the dangling reference's context and
                // reference.
                exportEx = new ExportException(new ErrorMessage("INMIEE0005"
                        , new Object[] { ((SyneNiaInternationalString) rejectedObj.getName()).getLocalStringValue(msg.getMessageLocale())
                            , rejectedObj.getObjectType().getValue()
                            , rejectedObj.getKey().getId()
                            , ((DanglingReferenceException) validationException).getContext()
                            , ((DanglingReferenceException) validationException).getReference() }
                ).getMessage(msg.getMessageLocale()));
            }
            if (validationException instanceof ConflictingStateException) {
                exportEx = msg.getExportException("INMIEE0006");
                if (ImportOperation.isObjectToLog(rejectedObj)) {
                    eventCallback.warning(rejectedObj, exportEx);   
                    // A conflicting-state object that is logged gets only a warning and skips the
                    // reject below; if it is not logged, the same test at the end also skips it,
                    // so it gets no event at all.
                    continue;
                }
            }
            if (validationException instanceof InvalidReferenceException) {
                RegistryObject invalidReference = ((InvalidReferenceException) validationException).getInvalidObject();
                exportEx = msg.getExportException("INMIEE0007", JAXRBasics.getObjectInfo(invalidReference));
            }
            if (validationException instanceof CannotReplaceException) {
                ReplaceConflictMessage replConflict = new ReplaceConflictMessage(msg);
                exportEx = replConflict.getException((CannotReplaceException) validationException);
            }
            if (validationException instanceof ConflictingLifecycleStageException) {
                // The connection's URL prefix is the message argument.
                exportEx = msg.getExportException("INMIEE0022", importContext.getJaxrConnection().getUrlPrefix());
            }
            if (validationException instanceof AccessDeniedException) {
                exportEx = msg.getExportException("INMIEE0068");      // access denied
            }
            if (validationException instanceof MoveOwnerDeniedException) {
                exportEx = msg.getExportException("INMPEE0148");
            }
            if (validationException instanceof MoveOrganizationDeniedException) {
                exportEx = msg.getExportException("INMPEE0149");
            }
            
            if (ImportOperation.isObjectToLog(rejectedObj)) {
                eventCallback.reject(rejectedObj, exportEx);
            }
        }
    }
    
    /**
     * Marks every object in all three groups; an object held in more than one group is simply
     * marked again.
     */
    public void invalidateAllObjects() throws JAXRException {
        for (RegistryObject rejected : timestampRejectedObjects) {
            invalidate(rejected);
        }
        for (RegistryObject rejected : rejectedExternalLinks) {
            invalidate(rejected);
        }
        for (Iterator rejIter = rejectedObjects.iterator(); rejIter.hasNext();) {
            ImportValidationException validationException = (ImportValidationException) rejIter.next();
            invalidate(validationException.getObject());
        }
    }
    
    /**
     * Every rejected object must be a SyneNiaRegistryObject, otherwise the cast throws
     * ClassCastException.
     */
    private void invalidate(RegistryObject rejected) {
        ((SyneNiaRegistryObject) rejected).setIgnoreForImport();
    }
}
