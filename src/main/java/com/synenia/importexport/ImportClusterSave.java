/*
 * Saves imported registry objects through the life cycle manager, either in one call or, for large
 * batches or when audits are to be minimized, by splitting them into regular objects and audit
 * events. ObjectDistributor separates the two and attaches to each regular object the earliest and
 * latest audits that reference it, held in a RegObjWithAudits, so each object is saved together
 * with those audits. Remaining audits are then saved in batches of at most clusterSize unless
 * audits are minimized. Every write goes through saveObjects, which reapplies policy parameters
 * and retries an access-violation failure with the no-present-audits save.
 */
package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaLifeCycleManager;
import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.infomodel.SyneNiaAuditableEvent;
import com.softwareag.synenia.policy.api.PolicyContextParameters;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

public class ImportClusterSave 
{
    private static final Logger logger = Logger.getLogger( ImportClusterSave.class );
    /**
     * Evaluated once when the class loads, so a later change of the log level does not switch
     * debug output on or off here.
     */
    private static final boolean logDebug = logger.isDebugEnabled();
    
    private static final int DEFAULT_CLUSTER_SIZE = 100;
    
    private SyneNiaLifeCycleManager lcm;
    private ImportContext    importContext;
    /**
     * When true, only the first and last audits bundled with each regular object are saved and all
     * other audits are left unsaved; the split path is also taken for small collections.
     */
    private boolean          minimizeAudits  = false;
    /**
     * When true, bundles are saved in several calls of about clusterSize objects each instead of
     * one call holding all of them.
     */
    private boolean          clusterAll      = false;
    /**
     * Threshold for the single-call save in save and upper bound on objects per call in the
     * clustered paths; with a value of 1 or less, saveClustered sends one object per call.
     */
    private int              clusterSize     = DEFAULT_CLUSTER_SIZE;
	private	PolicyContextParameters policyContextParameters = null;

    public ImportClusterSave( ImportContext importContext )
    {
        this.importContext = importContext;
        // The life cycle manager is fetched once here, so the policy parameters and all saves of
        // this instance go to the same manager.
        lcm = importContext.getJaxrConnection().getSyneNiaLCM();
    }
    
    public void setClusterAll( boolean clusterAll )
    {
        this.clusterAll = clusterAll;
    }

    public void setClusterSize( int clusterSize )
    {
        this.clusterSize = clusterSize;
    }

    public void setMinimizeAudits( boolean minimizeAudits )
    {
        this.minimizeAudits = minimizeAudits;
    }

    public boolean isMinimizeAudits()
    {
        return minimizeAudits;
    }
    
    public PolicyContextParameters getPolicyContextParameters()
    {
        return policyContextParameters;
    }

    public void setPolicyContextParameters( PolicyContextParameters policyContextParameters )
    {
        this.policyContextParameters = policyContextParameters;
    }

    private void setPolicyParameters() throws JAXRException
    {
        // Parameters are added only when set; this runs before every save attempt in saveObjects,
        // including the retry.
        if ( policyContextParameters != null )
        {
            lcm.addPolicyParameter( "policyContextParameters", policyContextParameters );
        }
    }

    /**
     * Save the objects, bundling regular objects with their related audits
     * when the collection is large or audits are to be minimized.
     * @param registryObjects With associated audits.
     * @param importQualifiers Qualifiers passed on to the save.
     */
    public void save( Collection <? extends RegistryObject> registryObjects, int importQualifiers  ) 
    throws JAXRException 
    {
        if ( logDebug )
        {
            logger.debug( "ImportClusterSave.save: start with " + registryObjects.size() + " objects" );
        }
        // With clusterSize 100, a collection of 99 objects is saved in one call, while 100
        // objects, or any count when audits are minimized, go through the split below.
        if ( registryObjects.size() < clusterSize && !isMinimizeAudits() )
        {
            saveObjects( registryObjects, importQualifiers );
        }
        else
        {
            /*
             * Bundle the regular objects with their associated audits (if any).
             * The remaining other audits are saved clustered.
             */
            ObjectDistributor objectDistributor = new ObjectDistributor( registryObjects );
            Collection<RegObjWithAudits> regularObjects = objectDistributor.getRegularObjects();
            Collection<SyneNiaAuditableEvent> auditObjects = objectDistributor.getAuditObjects();

            Collection<RegistryObject> objectsToSave = new HashSet<RegistryObject>();
            for ( RegObjWithAudits regObj : regularObjects )
            {
                if ( logDebug ) logger.debug( "regularObject to save: " + regObj );
                objectsToSave.addAll( regObj.getObjects() );
                // Audits already bundled with a regular object are removed from the leftover set,
                // so saveClustered does not save them a second time.
                auditObjects.removeAll( regObj.getObjects() );
            }

            if ( clusterAll )
            {
                // Whole bundles go into each save of at most clusterSize objects, so no object is
                // parted from its audits.
                Collection<RegistryObject> cluster = new HashSet<RegistryObject>();
                for ( RegObjWithAudits regObj : regularObjects )
                {
                    // A bundle is never split. With clusterSize 5 and bundles of 3, 3 and 1
                    // objects, the first save holds 3 and the second holds 4. A bundle larger than
                    // clusterSize still goes out alone, because the cluster is empty when it
                    // arrives.
                    if ( !cluster.isEmpty() && cluster.size() + regObj.getObjects().size() > clusterSize )
                    {
                        saveObjects( cluster, importQualifiers );
                        cluster.clear();
                    }
                    cluster.addAll( regObj.getObjects() );
                }
                // Flushes the last partial cluster; an empty list of regular objects saves nothing
                // here.
                if ( !cluster.isEmpty() )
                {
                    saveObjects( cluster, importQualifiers );
                }
            }
            else
            {
                saveObjects( objectsToSave, importQualifiers );
            }
            if ( !isMinimizeAudits() )
            {
                saveClustered( auditObjects, importQualifiers );
            }
        }
        if ( logDebug )
        {
            logger.debug( "ImportClusterSave.save: end" );
        }
    }
    
    /**
     * Actual saving.
     * @param registryObjects
     * @throws JAXRException
     */
    public void saveObjects( Collection<? extends RegistryObject> registryObjects, int importQualifiers ) 
    throws JAXRException
    {
        try
        {
			setPolicyParameters();
			lcm.saveObjectsInternal( registryObjects, importQualifiers );
        }
        catch ( JAXRException e )
        {
            logger.warn( "saveObjects: exception: " + e.getMessage() );
            // A retry follows only when ImportErrorHandling judges the failure an access
            // violation; any other failure propagates unchanged.
            ImportErrorHandling ieh = new ImportErrorHandling( e, importContext );
            if ( !ieh.isAccessViolation() )
            {
                throw e;
            }
            if ( logDebug ) logger.debug( "saveObjects: try again without audit updates" );
            try
            {
            	setPolicyParameters();

				// If this retry itself fails with a JAXRException, that exception propagates
				// instead of the first one.
				lcm.saveObjectsInternalNoPresentAudits( registryObjects, importQualifiers );
                
            }
            catch ( NoSuchMethodError | AbstractMethodError nme )
            {
                // The life cycle manager may not provide this method.
                throw e;
            }
        }
    }
    
    protected void saveClustered( Collection<? extends RegistryObject> registryObjects, int importQualifiers ) 
    throws JAXRException 
    {
        if ( logDebug )
        {
            logger.debug( "saveClustered: total: " + registryObjects.size() + ", objectCount: " + clusterSize  );
        }
        // The loop consumes the caller's collection. Each pass takes up to clusterSize objects in
        // iteration order, saves them and removes them, so the collection is empty on normal
        // return and keeps the unsaved rest if a save throws. With 250 objects and clusterSize
        // 100, the calls hold 100, 100 and 50 objects.
        while ( !registryObjects.isEmpty() )
        {
            // Limit the number of objects in each save.
            Collection<RegistryObject> objectsToSave = new HashSet<RegistryObject>();
            int cnt = 0;
            Iterator<RegistryObject> iter = ( Iterator<RegistryObject> )registryObjects.iterator();
            while ( iter.hasNext() )
            {
                objectsToSave.add( iter.next() );
                if ( ++cnt >= clusterSize )
                {
                    break;
                }
            }
            
        	saveObjects( objectsToSave, importQualifiers );

            registryObjects.removeAll( objectsToSave );
            if ( logDebug )
            {
                logger.debug( "saveClustered: remaining: " + registryObjects.size() );
            }
        }
    }

    /**
     * Distribute regular and audits objects. And add related audits to 
     * regular objects.
     */
    static class ObjectDistributor
    {
        private Collection<RegObjWithAudits>    regularObjects    = new ArrayList<RegObjWithAudits>();
        private Collection<SyneNiaAuditableEvent> auditObjects  = new HashSet<SyneNiaAuditableEvent>();
        public ObjectDistributor( Collection<? extends RegistryObject> registryObjects ) throws JAXRException 
        {
            // Each input object lands in exactly one of the two collections, depending on whether
            // it is an auditable event; duplicate audits collapse in the HashSet.
            for ( RegistryObject regObj : registryObjects )
            {
                if ( regObj instanceof SyneNiaAuditableEvent )
                {
                    auditObjects.add( ( SyneNiaAuditableEvent )regObj );
                }
                else
                {
                    regularObjects.add( new RegObjWithAudits( regObj ) );
                }
            }
            if ( logDebug ) logger.debug( "regularObjects: " + regularObjects.size() + ", audits: " + auditObjects.size() );
            // Must run after both collections are filled, because it matches every regular object
            // against every audit.
            setFirstLastAudits();
        }

        public Collection<RegObjWithAudits> getRegularObjects()
        {
            return regularObjects;
        }

        public Collection<SyneNiaAuditableEvent> getAuditObjects()
        {
            return auditObjects;
        }
        
        /**
         * Add first and last audit collection. (First & Last are same if there is only one audit)
         */
        private void setFirstLastAudits() throws JAXRException
        {
            for ( RegObjWithAudits regObj : regularObjects )
            {
                for ( SyneNiaAuditableEvent audit : auditObjects )
                {
                    // An audit that lists several regular objects is offered to each of them, so
                    // one audit can sit in several bundles; the cost grows with regular objects
                    // times audits.
                    if ( audit.getRegistryObjects().contains( regObj.getRegularObject() ) )
                    {
                        regObj.setAudit( audit );
                    }
                }
            }
        }
    }
    
    /**
     * Hold the registry object while also the first (earliest) and last (latest)
     * related audit objects.
     * If there is only one audit object, both first and last should reference
     * that audit object.
     */
    static class RegObjWithAudits
    {
        private RegistryObject     regularObject;
        private SyneNiaAuditableEvent    first;
        private SyneNiaAuditableEvent    last;

        public RegObjWithAudits( RegistryObject regularObject )
        {
            this.regularObject = regularObject;
            this.first = null;
            this.last = null;
        }

        public RegistryObject getRegularObject()
        {
            return regularObject;
        }

        public SyneNiaAuditableEvent getFirst()
        {
            return first;
        }

        public void setFirst( SyneNiaAuditableEvent first )
        {
            this.first = first;
        }

        public SyneNiaAuditableEvent getLast()
        {
            return last;
        }

        public void setLast( SyneNiaAuditableEvent last )
        {
            this.last = last;
        }
        
        public Timestamp getFirstTimestamp()
        {
            try
            {
                // A failing timestamp lookup is reported as null rather than thrown.
                return first == null ? null : first.getTimestamp();
            }
            catch ( JAXRException e )
            {
                return null;
            }
        }

        public Timestamp getLastTimestamp()
        {
            try
            {
                return last == null ? null : last.getTimestamp();
            }
            catch ( JAXRException e )
            {
                return null;
            }
        }

        /**
         * Return a collection of this object with the first and last audits.
         * If the first and last audit is the same one, it will be done once.
         * @return
         */
        public Collection<RegistryObject> getObjects()
        {
            // The HashSet holds one to three entries; when first and last are the same audit, that
            // audit is stored once.
            Collection<RegistryObject> objectList = new HashSet<RegistryObject>();
            objectList.add( regularObject );
            if ( first != null )
            {
                objectList.add( first );
            }
            if ( last != null )
            {
                objectList.add( last );
            }
            return objectList;
        }
        
        /**
         * Take one audit as first and/or last one, depending on its timestamp.
         * @param audit
         */
        public void setAudit( SyneNiaAuditableEvent audit ) 
        throws JAXRException 
        {
            Timestamp t = audit.getTimestamp();
            // Audits without a timestamp are ignored. The first timed audit becomes both first and
            // last; later ones replace first only if strictly earlier and last only if strictly
            // later. With timestamps 10, 5 and 20 in that order, first ends at 5 and last at 20,
            // and a tie keeps the audit seen earlier.
            if ( t != null )
            {
                if ( first == null )
                {
                    first = audit;
                    last = audit;
                }
                else
                {
                    if ( t.before( getFirstTimestamp() ) )
                    {
                        first = audit;
                    }
                    if ( t.after( getLastTimestamp() ) )
                    {
                        last = audit;
                    }
                }
            }
        }
        
        @Override
        public String toString()
        {
            return JAXRBasics.getObjectInfo( regularObject )
            + ", first: " + getFirstTimestamp() + ", last: " + getLastTimestamp();
        }
    }
}
