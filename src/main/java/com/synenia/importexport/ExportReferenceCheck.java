/*
 * Tracks which objects referenced by exported registry objects are not themselves in the export,
 * and turns those gaps into export warnings. Objects come in through put or collectReferences;
 * each batch is scanned through its associations, sub-associations, classification concepts,
 * association types and service specification links. Filters decide which targets count, and the
 * resulting relations are kept in a cumulative list that later exports prune. Missing or
 * inaccessible targets and repository items without an external link are gathered in separate sets
 * along the way. checkUnreferenced, called after collecting, reports all three kinds of finding
 * through the event callback and the given UnreferencedWarning.
 */
package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaExtrinsicObject;
import com.synenia.jaxr.assettype.AssetTypeManager;
import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.importexport.ExportException;
import com.synenia.jaxr.importexport.IEventCallback;
import com.synenia.jaxr.infomodel.SyneNiaAssociation;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.AuditableEvent;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;
import javax.xml.registry.infomodel.SpecificationLink;

import org.apache.log4j.Logger;

/**
 * Keeps cumulative state across calls, so one instance should serve one whole export run. Every
 * finding recorded by put or collectReferences stays until a later exported object removes it or
 * the instance is dropped.
 */
public class ExportReferenceCheck implements IOrgRelReferenceObject
{
  private static Logger logger = Logger.getLogger(ExportReferenceCheck.class);
  /**
   * Read once when the class loads, so a log level changed at runtime does not switch the debug
   * output on or off.
   */
  private static final boolean logDebug = logger.isDebugEnabled();

  private ExportRuntimeParameter  exportParam;
  private IReferenceCheckListener checkListener;

  private IEventCallback           eventCallback;

  /**
   * Cumulative relations from exported objects to targets that are still outside the export; an
   * entry is removed once its target is exported later.
   */
  private ReferenceRelationList    unreferencedAssociations;
  /**
   * Replaced by every collectReferences run, including the one made by getUnreferencedObjects, so
   * it holds only the latest batch's missing targets.
   */
  private ReferenceRelationList    currentUnreferencedAssociations;
  /**
   * Keys of every non-event object exported through put or the public collectReferences, used to
   * decide whether a referenced target is already in the export.
   */
  private Collection<Key>          exportedAssociationKeys;
  /**
   * Objects whose references could not be read, or whose external links are missing; kept in a
   * hash set, so equal entries are reported once.
   */
  private Collection<UnprivilegeInfo> unprivilegedEntries;
  private Collection<CorruptedInfo>   corruptedEntries;

  /**
   * All collections start empty, so checkUnreferenced before any put reports nothing.
   */
  public ExportReferenceCheck(ExportRuntimeParameter exportParam, IEventCallback eventCallback, IReferenceCheckListener checkListener)
  {
    this.exportParam  = exportParam;
    this.eventCallback          = eventCallback;
    this.checkListener = checkListener;

    unreferencedAssociations = new ReferenceRelationList();
    currentUnreferencedAssociations = new ReferenceRelationList();
    exportedAssociationKeys = new HashSet<Key>();
    unprivilegedEntries = new HashSet<UnprivilegeInfo>();
    corruptedEntries    = new HashSet<CorruptedInfo>();
  }

  /**
   * Wraps the single object in a one-element batch, so it is handled exactly like a batch passed
   * to collectReferences.
   */
  public void put(SyneNiaRegistryObject registryObject) throws JAXRException
  {
    if (logDebug) logger.debug("put(): " + JAXRBasics.getObjectInfo(registryObject));

    Set<ExportResultRegistryObject> orgRelobjects = new HashSet<ExportResultRegistryObject>();

    orgRelobjects.add(new ExportResultRegistryObject(registryObject));
    collectReferences(orgRelobjects);
  }

  public void collectReferences(Set<ExportResultRegistryObject> objectsToExport) throws JAXRException
  {
    // Feeds the instance's cumulative key set and relation list, so this batch is checked against
    // everything exported before it.
    collectReferences(objectsToExport, exportedAssociationKeys, unreferencedAssociations);
  }

  /**
   * Exported keys are added for the whole batch before filtering, so references between members of
   * one batch never count as missing whatever the iteration order. Example: put(A) with A
   * referencing B leaves A→B; a later put(B) removes A→B, and B→A is dropped because A is
   * exported.
   */
  private void collectReferences(Set<ExportResultRegistryObject> objectsToExport, Collection<Key> exportedKeys,
                                 ReferenceRelationList unreferences) throws JAXRException
  {
    if (logDebug) logger.debug("collectReferences(): object count: " + objectsToExport.size() + ", exported keys: " + exportedKeys.size());
    ReferenceRelationList referencedObjects = new ReferenceRelationList();

    for(ExportResultRegistryObject resultRegistryObject : objectsToExport) {
      SyneNiaRegistryObject registryObject = resultRegistryObject.getRegistryObject();
      Key k = registryObject.getKey();
      // Runs before the AuditableEvent skip, so an event's key still clears pending relations to
      // it, even though the event itself is neither exported nor scanned.
      unreferences.removeReferenced(k);       // alle Referenzen auf das Objekt entfernen

      if(registryObject instanceof AuditableEvent) continue;      // nicht Bestandteil des Exports

      if (logDebug) logger.debug("collectReferences(): consider object: " + JAXRBasics.getObjectInfo(registryObject));
      exportedKeys.add(k);
      // Combines the targets of the object's associations with its own classification concepts;
      // the set may hold null, which the loop skips.
      Collection<SyneNiaRegistryObject> assocObjects = getReferencedObjects(registryObject);
      assocObjects.addAll(getCustomConcepts(registryObject));
      // For an extrinsic object without an external link this adds a corrupted entry, while
      // getReferencedObjects just above adds an unprivileged entry for the same object, so both
      // warnings appear.
      checkCorrupted(registryObject);   // Repository-Item ohne ExternalLink als beschaedigt vermerken

      Iterator<SyneNiaRegistryObject> assocIter = assocObjects.iterator();

      while(assocIter.hasNext()) {
        SyneNiaRegistryObject cro = assocIter.next();

        if(cro == null) {
          continue;
        }
        if (logDebug) logger.debug("  collectReferences(): referenced object: " + JAXRBasics.getObjectInfo(cro) +
          ", isReferenceToConsider: " + toCollectReference(registryObject, cro)
        );
        // The warning-suppression flag is fixed here from the target, so checkUnreferenced later
        // needs no second lookup to decide whether to skip it.
        if(toCollectReference(registryObject, cro)) {
          referencedObjects.add(
            new ReferenceRelation(k, cro.getKey(), isSuppressWarning(cro))
          );
        }
      }   // while(assocIter)
    }

    // Only this batch's relations are filtered here; older entries in unreferences were already
    // filtered when they were added and are pruned by removeReferenced.
    currentUnreferencedAssociations = determineReferencesNotInExport(referencedObjects, exportedKeys);
    unreferences.addAll(currentUnreferencedAssociations);

    if (logDebug) logger.debug("collectReferences(): number of unreferences: " + unreferences.size() );
  }

  /**
   * Checks run in a fixed order: predefined classification schemes, virtual types without custom
   * profiles and base object types are always excluded. For a predefined source only user-defined
   * targets count, and the single-argument filters are not applied. Any other pair is decided by
   * the target alone.
   */
  private boolean toCollectReference(SyneNiaRegistryObject source, SyneNiaRegistryObject target) throws JAXRException
  {
    if(target instanceof ClassificationScheme && ExportRegistryObject.isPredefined(target))      {
      return false;       // Referenz auf vordefinierte Klassifikationsschemata nicht betrachten
    }
    else if(isIgoreVirtualType(target)) {
      return false;
    }
    else if(ExportAssetType.isBaseObjectType(target)) {
      return false;
    }
    else if (ExportRegistryObject.isPredefined(source)) {
      return !ExportRegistryObject.isPredefined(target);  // vordefinierte Objekte: nur benutzerdefinierte Referenz berücksichtigen
    }
    return toCollectReference(target);
  }

  /**
   * Used both for association targets and, directly, for classification concepts and association
   * types. Type concepts are dropped only when the export ignores asset types; API portal objects
   * and predefined objects that were never changed are always dropped.
   */
  private boolean toCollectReference(RegistryObject regObj) throws JAXRException
  {
    if (exportParam.isIgnoreAssetTypes() &&
        (ExportAssetType.isObjectTypeConcept(regObj) || ExportAssetType.isAssociationTypeConcept(regObj))) {
      return false;        // bei Ignorieren von Ressourcentypen Konzepte nicht betrachten
    }
    if (ExportAssetType.isAPIPortal(regObj)) {
      return false;       // API Portal wird nicht betrachtet
    }
    // vordefinierte und nicht veraenderte Objekte werden nicht berücksichtigt
    return !ExportRegistryObject.isPredefinedAndUnchanged(regObj);
  }

  /**
   * Only predefined virtual object types are queried, each time through a fresh AssetTypeManager
   * on the export connection. Such a type counts as ignorable only when it has no custom profiles;
   * every other object returns false.
   */
  private boolean isIgoreVirtualType(SyneNiaRegistryObject regObj) throws JAXRException
  {
    if(ExportAssetType.isPredefinedVirtualObjectType(regObj)) {
      AssetTypeManager am = new AssetTypeManager(exportParam.getJaxrConnection().getConnection());
      return !am.hasCustomProfiles((Concept)regObj);    // vordefinierte virtuelle Ressourcentypen ohne benutzerdefinierte Profile
    }   // werden ignoriert
    else {
      return false;
    }
  }

  private boolean isSuppressWarning(SyneNiaRegistryObject target) throws JAXRException
  {
    // Predefined targets still produce a relation but are marked so that checkUnreferenced skips
    // the warning for them.
    return ExportRegistryObject.isPredefined(target);   // Warnung fuer Referenz auf vordefinierte Objekte ausblenden
  }

  /**
   * Keeps only relations whose referenced key is not in exportedKeys, compared with Key equality,
   * and returns a new list without changing the input.
   */
  private ReferenceRelationList determineReferencesNotInExport(ReferenceRelationList referencedObjects, Collection<Key> exportedKeys)
  {
    ReferenceRelationList unreferences = new ReferenceRelationList();

    for(Iterator<ReferenceRelation> iter = referencedObjects.iterator(); iter.hasNext();) {
      ReferenceRelation referenceRelation = iter.next();
      Key k = referenceRelation.getReferenced();

      if(!exportedKeys.contains(k)) {
        unreferences.add(referenceRelation);
      }
    }
    return unreferences;
  }

  /**
   * Association targets are followed only one level deep into sub-associations. Association types
   * are searched at every depth by getCustomAssocTypes.
   */
  private Collection<SyneNiaRegistryObject> getReferencedObjects(SyneNiaRegistryObject regObj) throws JAXRException
  {
    HashSet<SyneNiaRegistryObject> assocObjects = new HashSet<SyneNiaRegistryObject>();
    Collection<Association> assocs = regObj.getAssociations();

    for(Association assoc : assocs) {
      addTargetReference(assoc, assocObjects);
      // The association's own classification concepts count as references of the exporting object,
      // just like its target.
      assocObjects.addAll(getCustomConcepts(assoc));

      Collection<Association> subAssocs = assoc.getAssociations();

      for(Association subAssoc : subAssocs) {
        addTargetReference(subAssoc, assocObjects);
        assocObjects.addAll(getCustomConcepts(subAssoc));
      }
      assocObjects.addAll(getCustomAssocTypes(assoc));    // evtl. benutzerdefinierter Assoziationstyp
    }   // for(assoc)
    // Called once per scanned object, after its associations, so unprivileged findings are
    // recorded even when the object has no associations.
    checkAnyUnprivilegedReference(regObj);    // pruefen, ob referenziertes Objekt nicht benutzbar (kein Eintrag in ExternalLinks)
    if(regObj instanceof Service) {
      addReferencedServiceObjects((Service)regObj, assocObjects);
    }

    return assocObjects;
  }

  //---------------------------------------------------------------------------------------------
  // specification objects referenced by the service bindings of a service

  private void addReferencedServiceObjects(Service service, HashSet<SyneNiaRegistryObject> assocObjects) throws JAXRException
  {
    // Only specification objects reached through a service's bindings are added. Null
    // specification objects are skipped, and these targets pass no listener check here.
    Collection<ServiceBinding> bindings = service.getServiceBindings();

    for(ServiceBinding binding : bindings) {
      Collection<SpecificationLink> specLinks = binding.getSpecificationLinks();

      for(SpecificationLink specLink : specLinks) {
        // Assumes every specification object is a SyneNiaRegistryObject; any other type fails the
        // cast with ClassCastException.
        SyneNiaRegistryObject specObj = (SyneNiaRegistryObject)specLink.getSpecificationObject();

        if(specObj != null) {
          assocObjects.add(specObj);
        }
      }
    }   // for(bindings)
  }

  //---------------------------------------------------------------------------------------------
  // association types

  private Collection<SyneNiaRegistryObject> getCustomAssocTypes(Association assoc) throws JAXRException
  {
    // Walks the association and all its linked sub-associations recursively, keeping each type
    // that passes the single-argument filter; the set removes repeats of the same type.
    HashSet<SyneNiaRegistryObject> customAssocTypes = new HashSet<SyneNiaRegistryObject>();
    Concept assocType = assoc.getAssociationType();
    
    if(toCollectReference(assocType)) {   // bei Ignorieren von Ressourcentypen nur Verweise auf benutzerdefinierte Typen betrachten
      customAssocTypes.add((SyneNiaRegistryObject)assocType);
    }
    Collection<Association> subAssocs = assoc.getAssociations();  // gelinkte Beziehungen
    
    for(Association subAssoc : subAssocs) {
      customAssocTypes.addAll(getCustomAssocTypes(subAssoc));
    }
    return customAssocTypes;
  }

  //---------------------------------------------------------------------------------------------
  // unprivileged and corrupted entries

  private void checkAnyUnprivilegedReference(SyneNiaRegistryObject regObj) throws JAXRException
  {
    // A null element in the external-link collection marks the object as unprivileged once and
    // stops the check, so the extrinsic test below is then skipped.
    Collection<ExternalLink> elinks = regObj.getExternalLinks();

    for(ExternalLink elink : elinks) {
      if(elink == null) {
        unprivilegedEntries.add(new UnprivilegeInfo(regObj));
        return;
      }   // if(elink)
    }   // for(elink)

    // An extrinsic object without a single external link is also recorded, with no target key,
    // which later shows as the message text for an empty key.
    if(regObj instanceof SyneNiaExtrinsicObject) {
      SyneNiaExtrinsicObject ext = (SyneNiaExtrinsicObject)regObj;
      if(ext.getExternalLink() == null) {
        unprivilegedEntries.add(new UnprivilegeInfo(regObj));
      }
    }   // if(RepositoryItem)
  }

  private void checkCorrupted(SyneNiaRegistryObject regObj) throws JAXRException
  {
    // Only extrinsic objects can be corrupted; the entry carries the literal target key "null"
    // from CorruptedInfo.
    if(regObj instanceof SyneNiaExtrinsicObject) {
      SyneNiaExtrinsicObject ext = (SyneNiaExtrinsicObject)regObj;
      
      if(ext.getExternalLink() == null) {
        corruptedEntries.add(new CorruptedInfo(regObj));
      }
    }   // if(RepositoryItem)
  }   // checkCorrupted()

  private SyneNiaRegistryObject getTargetReference(Association assoc) throws JAXRException
  {
    // A null target means the target object could not be loaded, but the association may still
    // carry its key. That key is recorded against the source object, and null is returned so the
    // caller adds nothing.
    SyneNiaRegistryObject target = (SyneNiaRegistryObject)assoc.getTargetObject();
    
    if(target == null) {      // bei nicht privilegiertem Zugriff nur Key vorhanden
      SyneNiaAssociation as = (SyneNiaAssociation)assoc;
      Key k = as.getTargetObjectKey();
      
      if(k != null) {
        SyneNiaRegistryObject source = (SyneNiaRegistryObject)assoc.getSourceObject();
        unprivilegedEntries.add(new UnprivilegeInfo(source, k.getId()));
      }
    }   // if(target)
    else {
      // A loaded target is replaced by its enclosing object, so the reference points at the
      // containing registry object rather than at a nested part.
      target = target.getEnclosingObject();
    }
    return target;
  }   // getTargetReference()

  private void addTargetReference(Association assoc, Collection assocObjects) throws JAXRException
  {
    SyneNiaRegistryObject target = getTargetReference(assoc);
    
    // The listener can veto individual association targets; vetoed ones produce no relation and no
    // warning.
    if(target != null && checkListener.checkAssociation(assoc, target)) {
      assocObjects.add(target);
    }
  }   // addTargetReference()

  //---------------------------------------------------------------------------------------------
  // custom concepts

  private Collection<SyneNiaRegistryObject> getCustomConcepts(RegistryObject registryObject) throws JAXRException
  {
    // A concept is kept only when the listener accepts the classification, the concept exists, it
    // passes the single-argument filter, and the listener accepts the concept itself; those checks
    // run in that order.
    Collection<SyneNiaRegistryObject> customConcepts = new java.util.HashSet<SyneNiaRegistryObject>();
    Collection<Classification> cls = registryObject.getClassifications();
    
    for(Classification cl : cls) {
      if(checkListener.checkClassification(cl)) {
        Concept concept = cl.getConcept();
        
        if(concept != null && toCollectReference(concept)) {
          if(checkListener.checkClassificationConcept(concept))
          customConcepts.add((SyneNiaRegistryObject)concept);
        }
      }
    }   // for(Classification)

    return customConcepts;
  }   // getCustomConcepts()
  
  //---------------------------------------------------------------------------------------------
  // providing collected information to outside

  public Collection<RegistryObject> getUnreferenced() throws JAXRException    // gesammelte Referenzen in intern
  {                                                                           // verwendtem unreferencedAssociations
    // Resolves every relation gathered since construction that has not been cleared by a later
    // export.
    return getUnreferenced(unreferencedAssociations);
  }   // getUnreferenced()

  public Collection<RegistryObject> getLatestUnreferenced() throws JAXRException
  {
    // Resolves only the latest batch, including one run by getUnreferencedObjects.
    return getUnreferenced(currentUnreferencedAssociations);
  }

  /**
   * Looks up each referenced ID through the business query manager and skips any that return null.
   * Several relations to one target end up in a hash set, so repeats of the same object collapse.
   */
  private Collection<RegistryObject> getUnreferenced(ReferenceRelationList unreferenced) throws JAXRException
  {
    if (logDebug) logger.debug("in getUnreferenced()");
    BusinessQueryManager qMgr = exportParam.getJaxrConnection().getBusinessQueryManager();
    Collection<RegistryObject> unrefObjects = new HashSet<RegistryObject>();
    
    for(Iterator iter = unreferenced.iterator(); iter.hasNext();) {
      ReferenceRelation rel = (ReferenceRelation)iter.next();
      RegistryObject unrefObj = qMgr.getRegistryObject(rel.getReferenced().getId());
      
      if(unrefObj != null) {
        if (logDebug) logger.debug("getUnreferenced(): " + unrefObj);
        unrefObjects.add(unrefObj);
      }   // if(unref != null)
    }   // for(iter)
    if (logDebug) logger.debug("out getUnreferenced(), objects: " + unrefObjects.size());
    return unrefObjects;
  }   // getUnreferenced()

  public Collection<RegistryObject> getUnreferencedObjects(Set<ExportResultRegistryObject> objectsToExport) throws JAXRException
  {
    // Uses a throwaway key set and relation list, so the cumulative state is not extended. The
    // scan still replaces currentUnreferencedAssociations and adds to the unprivileged and
    // corrupted sets.
    if (logDebug) logger.debug("in getUnreferencedObjects(), objectsToExport: " + objectsToExport.size());
    Collection<Key> exportedKeys = new HashSet<Key>();
    ReferenceRelationList unreferences = new ReferenceRelationList();

    collectReferences(objectsToExport, exportedKeys, unreferences);    // lokale Liste unreferences fuellen
    return getUnreferenced(unreferences);
  }   // getUnreferencedObjects()

  public Collection<RegistryObject> getReferencersOfUnreferenced(String unrefKey) throws JAXRException
  {
    if (logDebug) logger.debug("in getReferencersOfUnreferenced()");
    BusinessQueryManager qMgr = exportParam.getJaxrConnection().getBusinessQueryManager();
    Collection<RegistryObject> referencers = new ArrayList<RegistryObject>();
    
    // Matches relations by the referenced ID string and searches only the cumulative list, not the
    // latest-batch one.
    for(Iterator iter = unreferencedAssociations.iterator(); iter.hasNext();) {
      ReferenceRelation rel = (ReferenceRelation)iter.next();
      if(unrefKey.equals(rel.getReferenced().getId())) {
        // Unlike getUnreferenced, the lookup result is added without a null check, and the list
        // keeps one entry per matching relation.
        RegistryObject refObj = qMgr.getRegistryObject(rel.getReferencing().getId());
        referencers.add(refObj);
      }   // if(unrefKey)
    }   // for(iter)
    if (logDebug) logger.debug("out getReferencersOfUnreferenced()");
    return referencers;
  }   // getReferencersOfUnreferenced()

  //---------------------------------------------------------------------------------------------
  // generating warnings

  public void checkUnreferenced(UnreferencedWarning uw) throws JAXRException
  {
    if (logDebug) logger.debug("checkUnreferenced(): relations: " + unreferencedAssociations.size());
    // The cap below works only for a positive start value; at -1 the condition is never true, so
    // all relations are reported.
    int warningCount = -1;
    BusinessQueryManager qMgr = exportParam.getJaxrConnection().getBusinessQueryManager();

    for(Iterator iter = unreferencedAssociations.iterator(); iter.hasNext();) {
      ReferenceRelation rel = (ReferenceRelation)iter.next();
      // Both ends are looked up before the skip checks, so even skipped relations cost two
      // queries.
      RegistryObject unrefObj = qMgr.getRegistryObject(rel.getReferenced().getId());
      RegistryObject refObj = qMgr.getRegistryObject(rel.getReferencing().getId());

      if (logDebug) logger.debug("checkUnreferenced(): " + rel);
      // A target that can no longer be found produces no warning.
      if(unrefObj == null) {
        continue;
      }
      if(rel.isSuppressWarning()) {
        continue;
      }
      ExportException exportEx = exportParam.getMsg().getExportException(
        "INMIEW0038",
        rel.getReferenced().getId(),        // key
        JAXRBasics.getObjectInfoWithVersion(refObj, false, true)
      );
      // The referencing and referenced objects are registered with the listener object first, then
      // reported through the callback.
      uw.add(refObj, unrefObj);   // Warnung registrieren
      eventCallback.warning(unrefObj, exportEx);
      if(warningCount > 0) {
        if(--warningCount <= 0) break;
      }
    }   // for(unreferencedAssociations)
    // Each unprivileged entry builds its own message: with an empty target key it uses one text,
    // otherwise a text carrying the key.
    for(UnprivilegeInfo unprivilegedInfo : unprivilegedEntries) {
      ExportException exportEx = unprivilegedInfo.getExceptionForWarning();
      eventCallback.warning(unprivilegedInfo.getSourceObject(), exportEx);
      uw.add(unprivilegedInfo.getSourceObject(), unprivilegedInfo.getTargetKey());   // Warnung registrieren
    }   // for(unprivileged)
    for(CorruptedInfo ci : corruptedEntries) {
      RegistryObject regObj = ci.getSourceObject();
      // Corrupted entries reuse the message code of unreferenced relations, with the CorruptedInfo
      // target key in place of a referenced ID.
      ExportException exportEx = exportParam.getMsg().getExportException(
        "INMIEW0038",
        ci.getTargetKey(),        // key
        JAXRBasics.getObjectInfoWithVersion(regObj, false, true)
      );

      eventCallback.warning(regObj, exportEx);
      uw.add(regObj, ci.getTargetKey());   // Warnung registrieren
    }   // for(corrupted)
    if (logDebug) logger.debug("checkUnreferenced(): end");
  }   // checkUnreferenced()

  /**
   * One directed reference from a referencing key to a referenced key, plus whether a missing
   * target should be reported.
   */
  public static class ReferenceRelation
  {
    private Key referencing;   // referenzierendes
    private Key referenced;  // referenziertes
    private boolean suppressWarning;

    public ReferenceRelation(Key referencing, Key referenced, boolean suppressWarning)
    {
      this.referencing    = referencing;
      this.referenced = referenced;
      this.suppressWarning = suppressWarning;
    }   // Konstruktor

    public Key getReferencing() { return referencing; }
    public Key getReferenced() { return referenced; }
    public boolean isSuppressWarning() { return suppressWarning; }

    /**
     * Equality ignores suppressWarning, so in a hash set the first relation added for a key pair
     * keeps its flag.
     */
    public boolean equals(Object obj)
    {
      if(!(obj instanceof ReferenceRelation)) {
        return false;
      }
      else {
        ReferenceRelation rr = (ReferenceRelation)obj;
        return
          rr.getReferencing().equals(referencing) &&
          rr.getReferenced().equals(referenced);
      }   // if(Object)
    }   // equals()

    /**
     * The hash is built from the two keys' string forms concatenated, while equals compares the
     * keys themselves.
     */
    public int hashCode()
    {
      String h =
        referencing.toString() +
        referenced.toString();

      return h.hashCode();
    }   // hashCode()

        public String toString() {
            return "ReferenceRelation: " + referencing + " --> " + referenced;
        }
  }
  

  /**
   * Wraps a hash set, so adding an equal relation again leaves the list unchanged.
   */
  public static class ReferenceRelationList
  {
    private Collection<ReferenceRelation> relationList;  // einzige Datenstruktur

    public ReferenceRelationList()
    {
      relationList = new HashSet<ReferenceRelation>();
    }

    public void add(ReferenceRelation relation)
    {
      relationList.add(relation);
    }

    /**
     * Copies every relation from the other list; relations already present stay as they were.
     */
    public void addAll(ReferenceRelationList relationList)
    {
      for(Iterator<ReferenceRelation> it = relationList.iterator(); it.hasNext();) {
        this.relationList.add(it.next());
      }
    }

    /**
     * Matches by key ID string and removes the matches after the loop ends, so the backing set is
     * never changed while it is being iterated.
     */
    public void removeReferenced(Key k) throws JAXRException
    {
      ArrayList<ReferenceRelation> removeList = new ArrayList<ReferenceRelation>();
      ReferenceRelation rel;
      for(Iterator<ReferenceRelation> iter = relationList.iterator(); iter.hasNext();) {
        rel = iter.next();
        if(rel.referenced.getId().equals(k.getId())) {
          removeList.add(rel);
        }   // if(referenced)
      }   // for(iter)
      relationList.removeAll(removeList);
    }


    /**
     * Returns the backing set's own iterator; changing the list while iterating it would break
     * that iterator.
     */
    public Iterator<ReferenceRelation> iterator()
    {
      return relationList.iterator();
    }

    public int size()
    {
      return relationList.size();
    }
  }  
  
  /**
   * Non-static inner class, because building message text and exceptions needs the enclosing
   * instance's export parameters.
   */
  public class UnprivilegeInfo
  {
    private SyneNiaRegistryObject sourceObject;
    private String targetKey;    // unberechtigt referenziertes Objekt

    public UnprivilegeInfo(SyneNiaRegistryObject sourceObject, String targetKey)
    {
      this.sourceObject = sourceObject;
      // A null key is stored as an empty string, which the getters below treat as the marker for
      // an unknown target.
      this.targetKey = (targetKey == null) ? "" : targetKey;
      if (logDebug) logger.debug("new UnprivilegeInfo: " + this);
    }   // Konstruktor

    public UnprivilegeInfo(SyneNiaRegistryObject sourceObject)
    {
      this(sourceObject, null);
    }   // Konstruktor

    public SyneNiaRegistryObject getSourceObject()
    {
      return sourceObject;
    }   // getSourceObject()

    public String getTargetKey()
    {
      // For an unknown target this returns the localized message text instead of a key, and equals
      // compares that text.
      return (targetKey.length() == 0)
        ? exportParam.getMsg().getErrMsg("INMIEW0062")
        : targetKey;
    }   // getTargetKey()

    public ExportException getExceptionForWarning()
    {
      if(targetKey.length() == 0) {
        return exportParam.getMsg().getExportException("INMIEW0062");
      }
      else {
        return exportParam.getMsg().getExportException("INMIEW0051", targetKey);
      }
    }   // getExceptionForWarning()

    public boolean equals(Object obj)
    {
      if(obj instanceof UnprivilegeInfo) {
        UnprivilegeInfo ui = (UnprivilegeInfo)obj;
        return
          getSourceObject().equals(ui.getSourceObject()) &&
          getTargetKey().equals(ui.getTargetKey())
        ;
      }
      else {
        return false;
      }
    }   // equals()

    /**
     * Hashes only the source object; entries that are equal share a source, so this stays
     * consistent with equals.
     */
    public int hashCode()
    {
      return getSourceObject().hashCode();
    }   // hashCode()

    public String toString()
    {
      return "object: " + sourceObject + ", target: " +targetKey;
    }   // toString()
  }   // class UnprivilegeInfo

  /**
   * Fixes the target key to the literal string "null", so it is never treated as an unknown target
   * and getTargetKey returns that string.
   */
  public class CorruptedInfo extends UnprivilegeInfo
  {
    public CorruptedInfo(SyneNiaRegistryObject sourceObject)
    {
      super(sourceObject, "null");
    }   // Konstruktor
  }   // class CorruptedInfo
}   // class ExportReferenceCheck
