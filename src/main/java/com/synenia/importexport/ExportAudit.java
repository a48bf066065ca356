package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaBusinessQuery;
import com.synenia.jaxr.SyneNiaQueryManager;
import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.infomodel.SyneNiaAuditableEvent;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.AuditableEvent;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

/**
 * This class is responsible for finding and delivering the audit objects to export.
 *
 */
public class ExportAudit {
    private static final Logger logger = Logger.getLogger(ExportAudit.class);
    /**
     * The debug flag is read once, when the class loads, so a later change of the log level does
     * not affect this class's debug output.
     */
    private static final boolean logDebug = logger.isDebugEnabled();
    
    /**
     * specifies if only the earliest and the latest audit event of update type per object should be exported.
     */
    private boolean  minimize; 
    
    /**
     * list of objects with audits to export
     */
    private List<ObjectForAudit> objectsForAudit;  
    
    /**
     * BusinessQueryManager
     */
    private BusinessQueryManager bqm;
    
    /**
     * Constructor.
     * 
     * @param bqm BusinessQueryManager
     * @param minimize if only the earliest and the latest audit event of update type per object should be exported.
     */
    public ExportAudit(BusinessQueryManager  bqm, boolean minimize) {
        this.bqm = bqm;
        this.minimize = minimize;
        // The list starts empty, so add can be called right after construction.
        resetObjectsForAudit();
    }
    
    /**
     * add an object for export which audits must be exported.
     * 
     * @param regObj object which audits must be export
     * @param topObject topObject associated to object
     * @param topObject2 topObject2 associated to object
     */
    public void add(RegistryObject regObj, RegistryObject topObject,
            RegistryObject topObject2) {
        if (logDebug) {
            logger.debug("add for audit: " + regObj);
        }
        
        // Duplicates are found by ObjectForAudit.equals, which compares only regObj. If the same
        // object is added again with other top objects, the later add is ignored and the first top
        // objects are kept.
        ObjectForAudit oa = new ObjectForAudit(regObj, topObject, topObject2);
        // contains is a linear scan, so each add costs time in proportion to the number of objects
        // already collected.
        if (!objectsForAudit.contains(oa)) {
            objectsForAudit.add(oa); 
        }
    }
    
    /**
     * add an object for export which audits must be exported.
     * 
     * @param regObj object which audits must be export
     * @param topObject topObject associated to object
     */
    public void add(RegistryObject regObj, RegistryObject topObject) {
        add(regObj, topObject, null);
    }
   
    /**
     * add an object for export which audits must be exported.
     * 
     * @param regObj object which audits must be export
     */
    public void add(RegistryObject regObj) {
        add(regObj, null, null);
    }
    
    /**
     * resets object which audits must be exported.
     */
    public final void resetObjectsForAudit() {
        // The list is replaced, not cleared, so an iteration already walking the old list keeps
        // its own elements. Later adds go into the new list.
        objectsForAudit = new ArrayList<ObjectForAudit>();
    }
    
    /**
     * get a new Iterator on the collected auditable events.
     * 
     * @return AuditIterator
     */
    public AuditIterator getAuditIterator() {
        // The minimize choice is fixed at construction. Every iterator reads the same shared
        // object list.
        return minimize 
            ? new MinimizeAuditIterator()
            : (AuditIterator)  new AllAuditIterator();
    }
    
    
    /**
     * Base class for AuditIterators.
     *
     */
    abstract class AuditIterator  {
        /**
         * Objects for auditing iterator 
         */
        protected Iterator<ObjectForAudit> objectForAuditIter = null;
        
        /**
         * BulkResponse iterator 
         */
        protected Iterator<AuditableEvent> auditIter = null;
        
        /**
         * object  to audit which is currence processed.
         */
        protected ObjectForAudit currentObjectAudit = null;
        
        /**
         * get next exported audit.
         * 
         * @return next exported audit or if no more audit exist null
         * @throws JAXRException if call to registry goes wrong
         */
        public abstract ExportResultRegistryObject next() throws JAXRException;
        
        /**
         * switch to next audit.
         * 
         * @return switch possible
         * @throws JAXRException if call to registry goes wrong
         */
        protected boolean switchToNext() throws JAXRException {
            // An object whose query returns no audits is skipped and the loop moves to the next
            // object. The method returns true only when auditIter has an element left.
            while (auditIter == null || !auditIter.hasNext()) {
                if (objectForAuditIter == null) {
                    // The object iterator is created on the first call, so objects added before
                    // the first next() are included. Adding while an iteration is running makes
                    // the ArrayList iterator throw ConcurrentModificationException on its next
                    // step.
                    objectForAuditIter = objectsForAudit.iterator();
                }
                // Once every object is used up, the collected list is emptied. A new iterator then
                // finds nothing until objects are added again.
                if (!objectForAuditIter.hasNext()) {
                    objectForAuditIter = null;
                    resetObjectsForAudit();
                    return false;
                }
                currentObjectAudit = objectForAuditIter.next();
                // read out audits and simulate them as child objects of regObj 
                BulkResponse br = currentObjectAudit.getAllAudits();
                auditIter = br.getCollection().iterator();
            } 
            return true;
        }
    }
    
    /**
     * class for iterate over all audits of on object.
     *
     */
    class AllAuditIterator extends AuditIterator  {
        
        public ExportResultRegistryObject next() throws JAXRException {
            if (!switchToNext()) {
                return null;
            }
            // switchToNext returned true, so at least one audit is left. Every audit is delivered,
            // one per call, in collection order.
            AuditableEvent audit = auditIter.next();
            if (logDebug) {
                logger.debug("Deliver next audit " + audit + "  for: " 
                    + currentObjectAudit.regObj);
            }
            return currentObjectAudit.getExportResultRegistryObject(audit);
        }
        
    }
    
    /**
     * class for iterate over all minimized audits of on object.
     *
     */
    class MinimizeAuditIterator extends AuditIterator  {
        /**
         * pending audit to deliver
         */
        private AuditableEvent pendingMaxAudit  = null;
        

        /**
         * For each object this returns at most two audits: the earliest considered one on this
         * call and the latest on the following call.
         */
        public ExportResultRegistryObject next() throws JAXRException {
            // Deliver pending max audit  
            if (pendingMaxAudit != null) {
                if (logDebug) {
                    logger.debug("Deliver next minimize audit " 
                        + pendingMaxAudit + "  for: " 
                        + currentObjectAudit.regObj);
                }
                ExportResultRegistryObject res 
                    = currentObjectAudit.getExportResultRegistryObject(
                            pendingMaxAudit);
                pendingMaxAudit = null;
                return res;
            }
            
            if (!switchToNext()) {
                return null;
            }
            
            AuditableEvent minAudit = null;
            AuditableEvent maxAudit = null;
            AuditableEvent initialAudit = null;
            Timestamp minAuditTimestamp = null;
            Timestamp maxAuditTimestamp = null;
            // switchToNext guarantees at least one element. The loop reads all audits of the
            // current object, so the next switch moves on to the next object.
            do {
                AuditableEvent nextAudit = auditIter.next();
                if (initialAudit == null) {
                    initialAudit = nextAudit;
                }
                
                if (isToConsider((SyneNiaAuditableEvent) nextAudit)) {
                    Timestamp currentTimestamp = nextAudit.getTimestamp();
                    // The comparisons are strict, so on equal timestamps the first audit met is
                    // kept. Example: timestamps 10, 5, 20, 5 give the first 5 as min and 20 as
                    // max.
                    if (minAudit == null 
                            || currentTimestamp.before(minAuditTimestamp)) {
                        minAudit = nextAudit;
                        minAuditTimestamp = currentTimestamp;
                    } 
                    if (maxAudit == null 
                        || currentTimestamp.after(maxAuditTimestamp)) {
                        maxAudit = nextAudit;
                        maxAuditTimestamp = currentTimestamp;
                    }
                }
            } while (auditIter.hasNext());
            
            // If no audit passes isToConsider, only the first audit in the collection is delivered
            // for this object.
            if (minAudit == null) {
                // consider initial audit
                minAudit = initialAudit;
                maxAudit = initialAudit;
            }
            
            // When min and max are the same audit, only one is delivered and nothing is left
            // pending.
            if (!minAudit.equals(maxAudit)) {
                pendingMaxAudit = maxAudit;
            }
            if (logDebug) {
                logger.debug("Deliver next minimize audit " 
                    + minAudit + "  for: " + currentObjectAudit.regObj);
            }
            return currentObjectAudit.getExportResultRegistryObject(minAudit);
        }
        
        /**
         * if audit is to consinder
         * 
         * @param audit audit
         * @return if audit is to consider
         * @throws JAXRException if call to registry goes wrong.
         */
        private boolean isToConsider(SyneNiaAuditableEvent audit) 
                throws JAXRException {
            
            // If the runtime implementation lacks isUpdateType, the JVM throws AbstractMethodError
            // or NoSuchMethodError instead of returning a value, and the event type check is used.
            try {
                return audit.isUpdateType();
            } catch (AbstractMethodError e) {
                /**
                 * isUpdateType not available, fall back to the event type check
                 */
                return isUpdateTypeOld(audit);
            } catch (NoSuchMethodError e) {
                /**
                 * isUpdateType not available, fall back to the event type check
                 */
                return isUpdateTypeOld(audit);
            }
        }
        
        /**
         * if audit is to consider, determined by the event type.
         * 
         * @param audit audit
         * @return if audit is to consider
         * @throws JAXRException if call to registry goes wrong.
         */
        private boolean isUpdateTypeOld(SyneNiaAuditableEvent audit) 
                throws JAXRException {
            int type = audit.getEventType();
            
            // An audit is considered unless its event type is one of the three listed values.
            return type != 100 && type != 101 && type != 103;
        }
    }
    
    /**
     * class to store object which audits must be exported.
     *
     */
    class ObjectForAudit {
        /**
         * registry object to export audits to.
         */
        RegistryObject regObj; 
        
        /**
         * topObject associated to registry object 
         */
        RegistryObject topObject; 
        
        /**
         * topObject2 associated to registry object 
         */
        RegistryObject topObject2;
        
        /**
         * Constructor.
         * 
         * @param regObj registry object to export audits to
         * @param topObject topObject associated to registry object
         * @param topObject2 topObject2 associated to registry object
         */
        ObjectForAudit(RegistryObject regObj, RegistryObject topObject, 
                RegistryObject topObject2) {
            this.regObj = regObj;
            this.topObject = topObject;
            this.topObject2 = topObject2;
        }

        /**
         * get all audit objects of object which must be exported.
         * 
         * @return AuditableEvents
         * @throws JAXRException if call to registry goes wrong.
         */
        BulkResponse getAllAudits() throws JAXRException {
            // bqm must be a SyneNiaQueryManager, or this cast throws ClassCastException.
            SyneNiaQueryManager csbqm
                = (SyneNiaQueryManager)bqm;
            SyneNiaBusinessQuery bq 
                = csbqm.createSyneNiaBusinessQuery("AuditableEvent",
                        JAXRBasics.getDefaultFindQualifier());
            Key key = regObj.getKey();
            // This matches audits that name the key either as their single registryObject or
            // inside their registryObjects list.
            bq.addPredicate(
                    "(   $ro/cs:registryObject = \"" + key + "\"\n"
                    + " or $ro/cs:registryObjects/cs:registryObject = \"" 
                    + key + "\")");
            return bq.execute();
        }
        
        /**
         * create ExportResultRegistryObject for audit.
         * 
         * @param audit audit to export
         * @return ExportResultRegistryObject
         */
        ExportResultRegistryObject getExportResultRegistryObject(
                RegistryObject audit) {
            // The audit must be a SyneNiaRegistryObject. The result carries this object's top
            // objects, not the audit's.
            ExportResultRegistryObject exportAudit 
                = new ExportResultRegistryObject((SyneNiaRegistryObject)audit);
            exportAudit.setTopObject(topObject);
            exportAudit.setTopObject2(topObject2);
            return exportAudit;
        }

        /** 
         * @see java.lang.Object#equals(java.lang.Object)
         * {@inheritDoc}
         */
        @Override
        public boolean equals(Object o) {
            // Equality depends only on regObj, which matches hashCode and the duplicate check in
            // add.
            if (o instanceof ObjectForAudit) {
                ObjectForAudit oa = (ObjectForAudit) o; 
                return oa.regObj.equals(regObj);
                
            }
            return false;
        }

        /** 
         * @see java.lang.Object#hashCode()
         * {@inheritDoc}
         */
        @Override
        public int hashCode() {
            return regObj.hashCode();
        }

        /** 
         * @see java.lang.Object#toString()
         * {@inheritDoc}
         */
        @Override
        public String toString() {
            return regObj.toString();
        }
    }
}
