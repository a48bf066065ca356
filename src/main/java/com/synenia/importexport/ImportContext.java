/*
 * Holds the options and shared helpers of one import run: the connection, the message, order data,
 * object type names, schema information, type handlers and a set of boolean switches, each read
 * and written through plain accessors. The constructor fixes the defaults, with alias ignoring and
 * type version checks on and the other switches off. Two values are built on first use and then
 * cached for the life of the context: the computed attribute IDs of the imported types and an
 * opened resource access manager.
 */
package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaConnection;
import com.synenia.jaxr.JAXRAccessor;
import com.synenia.jaxr.assettype.AssetTypeManager;
import com.synenia.jaxr.type.SyneNiaTypeDescription;
import com.synenia.resourceaccess.factory.ResourceAccessManagerFactory;
import com.synenia.resourceaccess.managers.ResourceAccessManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

public class ImportContext 
{
    private       JaxrConnection         jaxrConnection;
    private       Message                msg;
    private       OrderedLoader          orderData;
    private       Collection<String>         importObjectTypeNames;
    /**
     * Cache for getComputedAttributeIds; null means it has not been built yet.
     */
    private       Collection<String>         computedAttributeIds;
    private       ImportWebdavTypeResources  typeResourceHandler;
    private       ImportTypeRejectHandler    importTypeRejectHandler;
    private       ImportSchemaInfoTable      schemaInfoTable;
    /**
     * Cache for getRAM; null until the first successful open.
     */
    private       ResourceAccessManager  ram;
    private       boolean                replaceOption;
    private       boolean                keepOrganization;
    private       boolean                keepLCMState;
    private       boolean                clustered;
    private       boolean                removeAllMissingReferences;
    private       boolean                verifyTypeVersion;
    private       boolean                ignoreExistingAliases;
    private       boolean                ignoreApikey = false;
    private       boolean                importGroup;

    private       AggregationAssetInfo   aggregationAssetInfo;
    
    public ImportContext( JaxrConnection jaxrConnection, Message msg )
    {
        this.jaxrConnection = jaxrConnection;
        this.msg = msg;
        orderData = null;
        keepOrganization = false;
        keepLCMState = false;
        replaceOption = false;
        importGroup = false;
        // Unlike the other switches, existing aliases are ignored unless a caller turns this off.
        ignoreExistingAliases = true;
        typeResourceHandler = null;
        computedAttributeIds = null;
        ram = null;
        // These setters are final, so a subclass cannot change what the constructor does through
        // them.
        setImportTypeRejectHandler( null );
        setImportObjectTypeNames( null );
        setClustered( false );
        setRemoveAllMissingReferences( false );
        setAggregationAssetInfo( null );
        setVerifyTypeVersion( true );
    }
    
    /**
     * @return Returns the orderedLoader.
     */
    public OrderedLoader getOrderData() 
    {
        return orderData;
    }
    
    /**
     * @param orderData The orderedLoader to set.
     */
    public void setOrderData( OrderedLoader orderData ) 
    {
        this.orderData = orderData;
    }
    
    /**
     * @return True if the original export unit is an organization export.
     */
    public boolean isOrgExport()
    {
        // Requires setOrderData to have been called, since order data starts as null.
        return orderData.isOrgExport();
    }

    /**
     * @return True if "replace" import option is selected.
     */
    public boolean isReplaceOption() 
    {
        return replaceOption;
    }
    
    /**
     * @param replaceOption True if "replace" import option is selected.
     */
    public void setReplaceOption( boolean replaceOption ) 
    {
        this.replaceOption = replaceOption;
    }
    
    public boolean isKeepOrganization()
    {
        return keepOrganization;
    }
    
    public void setKeepOrganization( boolean keepOrganization )
    {
        this.keepOrganization = keepOrganization;
    }
    
    public boolean isKeepLCMState() 
    {
        return keepLCMState;
    }

    public void setKeepLCMState( boolean keepLCMState ) 
    {
        this.keepLCMState = keepLCMState;
    }

    public boolean isImportGroupOption() 
    {
        return importGroup;
    }
    
    public void setImportGroupOption( boolean importGroup ) 
    {
        this.importGroup = importGroup;
    }
    
    public boolean isClustered()
    {
        return clustered;
    }
    public final void setClustered( boolean clustered )
    {
        this.clustered = clustered;
    }
    
    public boolean isRemoveAllMissingReferences()
    {
        return removeAllMissingReferences;
    }
    public final void setRemoveAllMissingReferences( boolean removeAllMissingReferences )
    {
        this.removeAllMissingReferences = removeAllMissingReferences;
    }
    
    public final void setVerifyTypeVersion( boolean verifyTypeVersion )
    {
        this.verifyTypeVersion = verifyTypeVersion;
    }
    public boolean isVerifyTypeVersion()
    {
        return verifyTypeVersion;
    }

    public boolean isIgnoreExistingAliases()
    {
        return ignoreExistingAliases;
    }

    public void setIgnoreExistingAliases( boolean ignoreExistingAliases )
    {
        this.ignoreExistingAliases = ignoreExistingAliases;
    }

    public boolean isIgnoreApikey()
    {
        return ignoreApikey;
    }

    public void setIgnoreApikey( boolean ignoreApikey )
    {
        this.ignoreApikey = ignoreApikey;
    }
    
    public JaxrConnection getJaxrConnection()
    {
        return jaxrConnection;
    }
    
    public ImportSchemaInfoTable getSchemaInfoTable() 
    {
        return schemaInfoTable;
    }

    public void setSchemaInfoTable( ImportSchemaInfoTable schemaInfoTable ) 
    {
        this.schemaInfoTable = schemaInfoTable;
    }
    
    /**
     * Creates a new accessor on each call. The underlying connection must be a
     * SyneNiaConnection, otherwise the cast throws ClassCastException.
     */
    public JAXRAccessor getJAXRAccessor() throws JAXRException
    {
        return new JAXRAccessor( ( SyneNiaConnection )jaxrConnection.getConnection() );
    }

    public Message getMsg()
    {
        return msg;
    }

    public Collection<String> getImportObjectTypeNames()
    {
        return importObjectTypeNames;
    }

    public final void setAggregationAssetInfo( AggregationAssetInfo aggregationAssetInfo )
    {
        // Null is replaced by a new AggregationAssetInfo, so the getter does not return null once
        // the constructor has run.
        this.aggregationAssetInfo = aggregationAssetInfo == null ? new AggregationAssetInfo() : aggregationAssetInfo;
    }
    
    public AggregationAssetInfo getAggregationAssetInfo()
    {
        return aggregationAssetInfo;
    }
    
    public final void setImportObjectTypeNames( Collection<String> importObjectTypeNames )
    {
        // Null becomes an empty list. A non-null collection is kept by reference, so later changes
        // the caller makes to it are seen here.
        this.importObjectTypeNames = importObjectTypeNames == null ? new ArrayList<String>() : importObjectTypeNames;
    }

    public void setTypeResourceHandler( ImportWebdavTypeResources typeResourceHandler )
    {
        this.typeResourceHandler = typeResourceHandler;
    }
    
    public ImportWebdavTypeResources getTypeResourceHandler()
    {
        return typeResourceHandler;
    }

    public ImportTypeRejectHandler getImportTypeRejectHandler()
    {
        return importTypeRejectHandler;
    }

    public final void setImportTypeRejectHandler( ImportTypeRejectHandler importTypeRejectHandler )
    {
        this.importTypeRejectHandler = importTypeRejectHandler;
    }
    
    public Collection<String> getComputedAttributeIds() throws JAXRException
    {
        // Built once from the type names present at the first call. Type names set afterwards do
        // not change the cached list, and an ID shared by several types appears once per type.
        if ( computedAttributeIds == null )
        {
            Collection<String> ids = new ArrayList<String>();
            AssetTypeManager atm = new AssetTypeManager( getJaxrConnection().getConnection() );
            for ( String typeName : getImportObjectTypeNames() )
            {
                SyneNiaTypeDescription typeDesc = atm.getAssetType( typeName );
                ids.addAll( atm.getComputedAttributeIds( typeDesc ) );
            }
            // Assigned only after the loop completes, so a JAXRException partway through leaves
            // the cache unset and the next call starts over.
            computedAttributeIds = ids;
        }
        return computedAttributeIds;
    }
    
    public boolean isUpdatedBySchemaTransformer( RegistryObject regObj ) throws JAXRException
    {
        // The schema info table must be set. The objects written by the schema transformer are
        // fetched on every call and matched against the object's key ID.
        Collection<String> prewittenObjects = getSchemaInfoTable().getSchemaTransformerWritten( getJaxrConnection().getBusinessQueryManager() );
        return prewittenObjects.contains( regObj.getKey().getId() );
    }

    public ResourceAccessManager getRAM() throws Exception
    {
        // Created lazily from the raw connection and opened before it is cached, so if creation or
        // open throws, ram stays null and the next call tries again with a new manager.
        if ( ram == null )
        {
            HashSet<Object> info = new HashSet<Object>();
            info.add( jaxrConnection.getConnection() );
            ResourceAccessManagerFactory factory = ResourceAccessManagerFactory.newInstance();
            ResourceAccessManager newRam = factory.createResourceManager( info ); 
            newRam.open();
            ram = newRam;
        }
        return ram;
    }
}
