/*
 * Exports chosen registry objects, with what they depend on and their WebDAV content, into a zip
 * archive, and can delete the exported objects afterwards. A caller sets options and adds top
 * objects by key, by object, by saved search, by query file or by target name. It then calls
 * execute, or calls getMainObjectsToExport or getCollectorResult to list or count the objects
 * without writing anything. execute filters by modification time, opens the archive with a
 * manifest, and hands the shared exportTopObjects to a collector that asks the policy client what
 * each top object brings along. Collection repeats while unreferenced objects are promoted to top
 * objects, and then come warnings, deletion, Logs.html and close; main drives all of this from a
 * command line.
 */
package com.synenia.importexport;

import com.synenia.importexport.download.DownloadODataServiceCollector;
import com.synenia.importexport.download.DownloadOperation;
import com.synenia.importexport.download.DownloadRESTServiceCollector;
import com.synenia.importexport.download.DownloadServiceCollector;
import com.synenia.importexport.download.SwaggerAttach;
import com.synenia.jaxr.SyneNiaConnection;
import com.synenia.jaxr.SyneNiaExtrinsicObject;
import com.synenia.jaxr.SyneNiaQueryManager;
import com.synenia.jaxr.SyneNiaRegistryService;
import com.synenia.jaxr.JAXRAccessor;
import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.common.WebDAVFolderBasics;
import com.synenia.jaxr.infomodel.SyneNiaExternalLink;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.synenia.jaxr.organization.OrganizationAssets;
import com.synenia.jaxr.query.predicates.execute.QueryExecutor;
import com.synenia.jaxr.query.predicates.execute.QueryFileExecutor;
import com.synenia.jaxr.type.SyneNiaRelationShipAttribute;
import com.synenia.jaxr.type.SyneNiaTypeDescription;
import com.synenia.jaxr.webservice.WebServiceAbstractCollector;
import com.synenia.jaxr.xmlservice.RestServiceHandler;
import com.synenia.util.SSLUtils;
import com.synenia.util.TimestampUtil;
import com.softwareag.synenia.commons.constants.StringConstants;
import com.softwareag.synenia.commons.util.RegistryUtil;
import com.softwareag.synenia.policy.PolicyClientFactory;
import com.softwareag.synenia.policy.api.IPolicyClient;
import com.softwareag.synenia.policy.api.PolicyExportHandlerParameters;
import com.softwareag.synenia.policy.api.PolicyExportHandlerResult;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.PasswordAuthentication;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.wvcm.WvcmException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.registry.BulkResponse;
import javax.xml.registry.JAXRException;
import javax.xml.registry.JAXRResponse;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.AuditableEvent;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExternalIdentifier;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.ExtrinsicObject;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryEntry;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.ServiceBinding;
import javax.xml.registry.infomodel.Slot;
import javax.xml.registry.infomodel.SpecificationLink;
import javax.xml.registry.infomodel.User;

import org.apache.log4j.Logger;

/**
 * The API class ExportOperation is responsible for exporting registry objects
 * of the SyneNia Registry/Repository. 
 */ 
public class ExportOperation {
	/**
	 * Placeholder revision string that only the two constructors print, and only at debug level.
	 */
	private static final String rcsId = "@(#)$Id$";
	
	private static final Logger logger = Logger.getLogger(ExportOperation.class); 
	/**
	 * Evaluated once, when the class is loaded. Raising the log level to debug later does not turn
	 * on the guarded debug output in this class, except where logger.isDebugEnabled() is called
	 * directly.
	 */
	private static final boolean logDebug = logger.isDebugEnabled();
	
	/**
	 * Exit codes used by main. A usage error exits with the initial returnCode of -1, which is
	 * neither of these two values.
	 */
	private static final int RC_SUCCESS = 0;
    private static final int RC_ERROR = 2;
    
    /**
     * Used for every query, lifecycle call and bulk delete, and closed in close() and finalize().
     * Its error-message locale seeds msg.
     */
    private JaxrConnection jaxrConnection;
    /**
     * Built once in a constructor from the registry URL plus repositoryRoot. Changing
     * repositoryRoot later does not rebuild this connection.
     */
    private WebDavConnection webDavConnection;

    private boolean isInstancesIncluded;
    /**
     * Read only by deleteOnExport. It runs after collection and after the warnings have been
     * written.
     */
    private boolean isObjectsDeletedAfterExport; // remove objects from the registry/repository after the export
    /**
     * Read only when initOutputFile opens the archive, so a replacement stream set through
     * setOutputStream must be in place before execute. main passes null here for the display-only
     * modes, which never open an archive.
     */
    private OutputStream outputStream;
    /**
     * Stays null until initOutputFile succeeds. The finally block in execute and the close method
     * both check for null, so a failure to open the archive skips writing Logs.html and skips
     * closing the archive.
     */
    private ExportZipFile exportZipFile;
    private String repositoryRoot;

    /**
     * Central selection state shared by every collector: the explicit, enabled, disabled,
     * referenced, dependent and delivered objects. close() clears it.
     */
    private ExportTopObjects exportTopObjects;

    /**
     * Replaced by a new instance on every initForExport call. handleWarnings and the doCollect
     * loop condition therefore use the instance created for the current run.
     */
    private ExportReferenceCheck exportReferences;

    /**
     * Stays -1 until collect() runs. It then holds the number of distinct toString values that
     * ObjectCollector gathered.
     */
    private int exportObjectCount;
    /**
     * Turns message ids such as INMIEE0002 into localized ExportExceptions. It is created after
     * jaxrConnection because its locale comes from that connection.
     */
    private Message msg;

    /**
     * Never null after construction, because both setters replace a null argument with a
     * BatchEventCallback(true).
     */
    private com.synenia.jaxr.importexport.IEventCallback eventCallback;

    public enum ExportOrganizationMode {
        PLAIN, OBJECTS, PLAIN_WITH_LCM, OBJECTS_WITH_LCM
    }
    public static final ExportOrganizationMode exportOrganizationModeDefault = ExportOrganizationMode.OBJECTS;

    /**
     * setExportOrganizationMode stores PLAIN_WITH_LCM as OBJECTS_WITH_LCM. The stored value drives
     * both the manifest flags and the policy parameters.
     */
    private ExportOrganizationMode exportOrganizationMode;
    private boolean includeChildOrganizations;
    private boolean includeReferencedAssets;
    private boolean orgWithAssets;
    private boolean minimizeAuditableEvents;
    private boolean checkUnreferencedAssociations;
    /**
     * Null means no time filter. When it is set, filterTopObjects, isOrgIoIgnore and the
     * organization asset search all use it as the cut-off.
     */
    private Timestamp modifiedSinceTimestamp;
    
    /**
     * The per-category flags from here to isInstancesIncludedForLCM are read only when
     * isHeterogeneousObjectsExport is true. Otherwise the single isInstancesIncluded and
     * includeReferencedAssets flags apply to every category.
     */
    private boolean isInstancesIncludedForTaxonomy;
    private boolean isInstancesIncludedForType;
    
    private boolean includeReferencedAssetsOfTaxonomy;
    private boolean includeReferencedAssetsOfLCM;
    private boolean includeReferencedAssetsOfType;
	private boolean isHeterogeneousObjectsExport;
	private boolean includeReferencedAssetsOfAsset;
	private boolean isInstancesIncludedForLCM;
	
	/**
	 * Checked by addFavorites together with JAXRBasics.isAsset, so only assets ever get their
	 * favorite objects collected.
	 */
	private boolean includeFavorites;

	/**
	 * Takes effect only through isServiceDownload. That method also requires every enabled top
	 * object to be a Service.
	 */
	private boolean downloadOption = false;
	/**
	 * Passed to the runtime parameter as ignoreAssetTypes, and from there into the policy export
	 * parameters.
	 */
	private boolean ignoreTypes;

    /**
     * Constructor for ExportOperation
     *
     * @param connection The connection to the SyneNia.
     * @param outputStream Output stream for the zip file.
     * @throws Exception If any error occurs.
     */
    public ExportOperation (SyneNiaConnection connection, OutputStream outputStream) throws Exception {
        if (logDebug)
            logger.debug("ExportOperation version: " + rcsId);

        // Must run first, because repositoryRoot is set in there and is concatenated into the
        // WebDAV base URL below.
        initializeToDefaults(outputStream);

        // For example, a query manager URL ending in "/x/y", combined with the default root, gives
        // the WebDAV base ".../x/y/ino:dav/ino:dav/".
        String syneNiaUrl = connection.getQueryManagerURL();
        jaxrConnection = new JaxrConnection(connection);

        // Reuses the credentials of the caller's connection, so both the registry channel and the
        // WebDAV channel run as the same user. The password char array is turned into a String for
        // the WebDAV connection.
        PasswordAuthentication passwordAuthentication = JAXRConnectionUtil.getPasswordAuthentication(connection);
        String user = passwordAuthentication.getUserName();
        String password = new String(passwordAuthentication.getPassword());
        webDavConnection = new WebDavConnection(syneNiaUrl + repositoryRoot, user, password, connection.getSSLProperties());

        // Created last, because the message locale is read from the JaxrConnection that was just
        // built.
        msg = new Message(jaxrConnection.getErrorMessageLocale());
    }

    /**
     * Constructor for ExportOperation
     *
     * @param syneNiaUrl The URL of the SyneNia Registry/Repository.
     *   Usually something like <tt>http://&lt;host&gt;:53307/SyneNia/SyneNia</tt>.
     * @param user user-ID of the registry user
     * @param password password of that registry user
     * @param outputStream Output stream for the zip file.
     * @throws Exception If any error occurs.
     */
    public ExportOperation (String syneNiaUrl, String user, String password, OutputStream outputStream) throws Exception {
        if (logDebug)
            logger.debug("ExportOperation version: " + rcsId);

        initializeToDefaults(outputStream);

        // This variant opens its own registry connection from the URL and credentials, instead of
        // wrapping a connection the caller already holds.
        jaxrConnection = new JaxrConnection(syneNiaUrl, user, password, false);
        // SSL properties are passed to WebDAV only for an https URL. For plain http the WebDAV
        // connection gets null.
        Properties sslProperties = SSLUtils.isHttpsURL(syneNiaUrl) ? ((SyneNiaConnection)jaxrConnection.getConnection()).getSSLProperties() : null;
        webDavConnection = new WebDavConnection(syneNiaUrl + repositoryRoot, user, password, sslProperties);

        msg = new Message(jaxrConnection.getErrorMessageLocale());
    }

    /**
     * Resets only the core options. Fields that are not set here, such as the heterogeneous flags,
     * includeFavorites, ignoreTypes and createSwaggerElink, keep their Java default of false.
     * downloadOption keeps its declared false.
     */
    private void initializeToDefaults(OutputStream outputStream) {
        this.outputStream = outputStream;
        exportZipFile = null;
        isInstancesIncluded = true;
        isObjectsDeletedAfterExport = false;
        // The cast picks the overload for the registry-level callback interface, because a bare
        // null would be ambiguous between the two setEventCallback overloads. Passing null
        // installs the default BatchEventCallback(true).
        setEventCallback((com.synenia.jaxr.importexport.IEventCallback)null);
        // The default WebDAV root. The constructors append it to the registry URL, and
        // deleteObjects searches for it inside external link URIs.
        repositoryRoot = "/ino:dav/ino:dav/";

        exportTopObjects = new ExportTopObjects();
        exportReferences = null;
        // Reference checking is on by default. doCollect then collects references for every top
        // object, and handleDependencies may add dependents.
        setCheckUnreferencedAssociations(true);

        exportOrganizationMode = exportOrganizationModeDefault;
        includeChildOrganizations = true;
        orgWithAssets = false;
        includeReferencedAssets = false;
        modifiedSinceTimestamp = null;
        minimizeAuditableEvents = false;
        // -1 marks that no dry-run collection has happened yet. getExportObjectCount returns this
        // value until collect() runs.
        exportObjectCount = -1;
        
    }

    /**
     * Set the export mode for organizations.
     *   PLAIN : Only export the base Organization XML objects.
     *   OBJECTS : Export Organization and all objects related (relationship objects, users).
     * @param mode Export mode.
     */
    public void setExportOrganizationMode(ExportOrganizationMode mode) {
        // Folds PLAIN_WITH_LCM into OBJECTS_WITH_LCM. An organization exported with policies and
        // lifecycles therefore always takes its users too, and the manifest records "-orgwithusers
        // -orgwithpolicyandlifecycle".
        if (mode == ExportOrganizationMode.PLAIN_WITH_LCM)
            exportOrganizationMode = ExportOrganizationMode.OBJECTS_WITH_LCM;
        else
            exportOrganizationMode = mode;
    }

    /**
     * Set the export of child organizations for organizations.
     * @param includeChildOrganizations True, for export child organizations.
     */
    public void setIncludeChildOrganizations(boolean includeChildOrganizations) {
        this.includeChildOrganizations = includeChildOrganizations;
    }

    /**
     * Set the export of referenced assets.
     * @param includeReferencedAssets True, for export referenced assets.
     */
    public void setIncludeReferencedAssets(boolean includeReferencedAssets) {
        this.includeReferencedAssets = includeReferencedAssets;
    }
    
    public void setHeterogeneousObjectsExport(boolean isHeterogeneousObjectsExport){
        this.isHeterogeneousObjectsExport = isHeterogeneousObjectsExport;
    }

    /**
     * Set the export of all assets of exported organizations.
     * @param orgWithAssets True, for export all assets of organizations.
     */
    public void setOrgWithAssets(boolean orgWithAssets) {
        this.orgWithAssets = orgWithAssets;
    }

    /**
     * Set the export the minimum set of AuditTrail info.
     * @param minimizeAuditableEvents True, for a minimum AuditTrail.
     */
    public void setMinimizeAuditableEvents(boolean minimizeAuditableEvents) {
        this.minimizeAuditableEvents = minimizeAuditableEvents;
    }
    
    public void setIgnoreTypes(boolean ignoreTypes){
    	this.ignoreTypes = ignoreTypes;
    }
        
    /**
     * Set the export of Favorite objects of the assets.
     * <br>
     * Default value is false.
     * @param includeFavorites True, for export Favorite objects.
     */
    public void setIncludeFavorites (boolean includeFavorites) {
        this.includeFavorites = includeFavorites;
    }

    /**
     * Set a SyneNia Import/Export event callback entry for status and error messages.
     * The event callback entry can be used to retrieve status and error messages
     * during the export.
     * <br>
     * Default (if not specified) is a BatchEventCallback(true).
     * @param eventCallback Event callback.
     */
    public final void setEventCallback (com.synenia.jaxr.importexport.IEventCallback eventCallback) {
        // Substitutes a BatchEventCallback(true) for null, so later code can call eventCallback
        // without a null check.
        this.eventCallback = (eventCallback != null) ? eventCallback : new BatchEventCallback(true);
    }

    /**
     * Set an event callback entry for status and error messages.
     * The event callback entry can be used to retrieve status and error messages
     * during the export.
     * <br>
     * Default (if not specified) is a BatchEventCallback(true).
     * @param eventCallback Event callback.
     */
    public final void setEventCallback (IEventCallback eventCallback) {
        // Wraps the package's own callback interface in IEventCallbackAdapter, so the rest of the
        // class needs only the registry-level callback type.
        this.eventCallback = (eventCallback != null) ? 
        		new IEventCallbackAdapter(eventCallback) :
        		new BatchEventCallback(true);
    }

    /**
     * Set the export of the related ExternalLinks for objects to be exported.
     * External links are always exported.
     * @param isExternalLinksIncluded True, for export related ExternalLinks.
     */
    public void setIncludeExternalLinks (boolean isExternalLinksIncluded) {
        // ignored
    }

    /**
     * Set the export of the children objects for objects to be exported.
     * Children are always exported.
     * @param isChildrenIncluded True, for export children objects.
     */
    public void setIncludeChildren (boolean isChildrenIncluded) {
        // ignored
    }

    /**
     * Set the export of the imports for objects to be exported.
     * Imports are always exported.
     * @param isImportsIncluded True, for export imports objects.
     */
    public void setIncludeImports (boolean isImportsIncluded) {
        // ignored
    }

    /**
     * Set the export of the type objects for objects to be exported.
     * Type info is always exported.
     * @param isTypeInfoIncluded True, for export type objects.
     */
    public void setIncludeTypeInfo (boolean isTypeInfoIncluded) {
        // ignored
    }

    /**
     * Set the export of instances for the selected taxonomy / profile.
     * This option is ignored if the objects to be exported are no taxonomy 
     * or profile. In this case the instances are always exported, all 
     * exported assets with their Classification to the taxonomy.  
     * Default is true.
     * @param isInstancesIncluded True, for export instances.
     */
    public void setIncludeInstances (boolean isInstancesIncluded) {
        // Read by findIncludeInstanceValue for explicit top objects when the export is not
        // heterogeneous. It is also written into the manifest as -withinstances or -noinstances.
        this.isInstancesIncluded = isInstancesIncluded;
    }
    
    /**
     * Set the export of instances for the selected taxonomy.
     * This option is ignored if the objects to be exported are no taxonomy 
     * In this case the instances are always exported, all 
     * exported assets with their Classification to the taxonomy.  
     * 
     * @param isInstancesIncludedForTaxonomy True, for export instances.
     */
    public void setIncludeInstancesOfTaxonomy (boolean isInstancesIncludedForTaxonomy) {
        // Applies only to explicit top objects that isTaxonomy accepts, and only in a
        // heterogeneous export.
        this.isInstancesIncludedForTaxonomy = isInstancesIncludedForTaxonomy;
    }
    
    /**
     * Export the directly referenced Assets for all the selected taxonomies.
     *
     * This have no effect when the objects to be exported are not taxonomies.
     *
     * Default is false.
    */
    public void setIncludeReferencedAssetsOfTaxonomy(boolean includeReferencedAssetsOfTaxonomy) {
        this.includeReferencedAssetsOfTaxonomy = includeReferencedAssetsOfTaxonomy;
    }
    
    /**
     * Set the export of instances for the selected LCM artifacts.
     * This option is ignored if the objects to be exported are no LCM artifacts
     * In this case the instances are always exported, all
     * exported assets with their Classification to the LCM artifacts.
     * @param isInstancesIncludedForLCM True, for export instances.
     */
    public void setIncludeInstancesOfLCM (boolean isInstancesIncludedForLCM) {
        // Applies only to explicit top objects that isLCM accepts, that is classification schemes
        // carrying the fixed LCM classification, and only in a heterogeneous export.
        this.isInstancesIncludedForLCM = isInstancesIncludedForLCM;
    }
    
    /**
     * Export the directly referenced Assets for all the selected LCM artifacts.
     *
     * This have no effect when the objects to be exported are not LCM artifacts.
     *
     * Default is false.
    */
    public void setIncludeReferencedAssetsOfLCM(boolean includeReferencedAssetsOfLCM) {
        this.includeReferencedAssetsOfLCM = includeReferencedAssetsOfLCM;
    }

	/**
     * Set the export of instances for the selected AssetType.
     * This option is ignored if the object to be exported are not of type AssetType
     * In this case the instances are always exported, all 
     * exported assets with their Classification to the taxonomy.  
     * 
     * @param isInstancesIncludedForType True, for export instances.
     */
    public void setIncludeInstancesOfType(boolean isInstancesIncludedForType){
        // Applies only to explicit top objects that isAssetType accepts. That check runs before
        // the taxonomy check, so a concept that is an asset type uses this flag.
        this.isInstancesIncludedForType = isInstancesIncludedForType;
    }
    
    /**
     * Export the directly referenced Assets for all the AssetTypes asset. This
     * have no effect when the objects to be exported are not asset types.
     * 
     * Default is false.
     */
    public void setIncludeReferencedAssetsOfType(boolean includeReferencedAssetsOfType) {
        this.includeReferencedAssetsOfType = includeReferencedAssetsOfType;
    }
   
    public void setIncludeReferencedAssetsOfAsset(boolean includeReferencedAssetsOfAsset) {
        // Used when the top object that owns an unreferenced asset is itself an asset, in a
        // heterogeneous export.
        this.includeReferencedAssetsOfAsset = includeReferencedAssetsOfAsset;
    }

    /**
     * Delete the exported registry objects after export.
     * Currently, the objects
     * <ul>
     * <li>AssetTypes</li>
     * <li>Taxonomies</li>
     * <li>Organizations</li>
     * </ul>
     * will not be deleted.
     * <br>
     * @param isObjectsDeletedAfterExport True, for delete objects after export.
     * Default is false.
     */
    public void setDeleteAfterExport (boolean isObjectsDeletedAfterExport) {
        // deleteObjects throws, and deletes nothing, if any explicit object is an Organization or
        // an asset-type concept. Other schemes, concepts and auditable events are skipped
        // silently. deleteOnExport reports the throw as a warning.
        this.isObjectsDeletedAfterExport = isObjectsDeletedAfterExport;
    }

    /**
     * Control checking for unreferenced associations of assets.
     *
     * Default is true.
     *
     */
    public final void setCheckUnreferencedAssociations (boolean checkUnreferencedAssociations) {
        this.checkUnreferencedAssociations = checkUnreferencedAssociations;
    }

    /**
     * Read by initForExport, to decide whether the runtime parameter gets the reference checker,
     * and by doCollect, to decide whether references are collected for each top object.
     */
    boolean isCheckUnreferencedAssociations () {
        return checkUnreferencedAssociations;
    }

    /**
     * Set the repository root for webdav relative files.
     *
     * Default value is "/ino:dav/ino:dav/".
     * @param repositoryRoot Repository root.
     */
    public void setRepositoryRoot (String repositoryRoot) {
        // Affects the WebDAV base URL only if called before the constructor builds it, which a
        // caller cannot do. After construction, only the substring test on external links in
        // deleteObjects sees the new value.
        this.repositoryRoot = repositoryRoot;
    }

    /**
     * Set the downloadOption entry for download of Microservices and API Services
     * The export object collected only the object explicitly selected 
     * for export any dependent objects will not collected.
     * @param downloadOption True, for the download.
     * Default is false.
     */
    public void setDownloadOption (boolean downloadOption) {
    	// Even when true, the download collector is chosen only if every enabled top object is a
    	// Service.
    	this.downloadOption = downloadOption;
    }
    
    /**
     * When set, ServiceSpecificDownloadCollector replaces an XML REST service with the result of
     * SwaggerAttach.invokeAPIExportService before it collects WebDAV URIs.
     */
    private boolean createSwaggerElink;
    public void setCreateSwaggerElink( boolean createSwaggerElink) {
        this.createSwaggerElink = createSwaggerElink;
    }
    
    private boolean isCreateSwaggerElink() {
       return this.createSwaggerElink;
    }
    
    /**
     * Set a new output stream for the zip file.
     * Use this function only in very rare cases, for example if you want to
     * continue with a new output stream, for example a new file.
     * @param outputStream Output stream for the zip file.
     */
    public void setOutputStream (OutputStream outputStream) {
        // Only replaces the stream reference. The archive is created from it at the next
        // initOutputFile.
        this.outputStream = outputStream;
    }

    OutputStream getOutputStream () {
        return outputStream;
    }

    ExportZipFile getExportZipFile () {
        return exportZipFile;
    }

    /**
     * Add an object to the objects to be exported.
     * @param key Registry object key.
     * @throws JAXRException If any error occurs.
     */
    public void addExportKey (Key key) throws JAXRException {
        // Fetches the object by the key's id through the business query manager, then goes through
        // addExportObject, which fetches it a second time. A null key is ignored.
        if (key != null)
            addExportObject(jaxrConnection.getBusinessQueryManager().getRegistryObject(key.getId()));
    }

    /**
     * Add a collection of objects to be exported.
     * @param keyCollection Collection of registry object keys.
     * @throws JAXRException If any error occurs.
     */
    public void addExportKeys (Collection<Key> keyCollection) throws JAXRException {
        if (keyCollection != null) {
            // One bulk fetch for all keys. The raw collection from the bulk response is cast
            // unchecked to registry objects.
            BulkResponse br = jaxrConnection.getBusinessQueryManager().getRegistryObjects(keyCollection);
            Collection<RegistryObject> registryObjects = (Collection<RegistryObject>) br.getCollection();
            addExportObjects(registryObjects);
        }
    }

    /**
     * Add an object to the objects to be exported.
     * @param registryObject Registry object.
     * @throws JAXRException If any error occurs.
     */
    public void addExportObject(RegistryObject registryObject) throws JAXRException {
        if (registryObject != null) {
            // Re-reads the object by its key id, so the top object comes from this operation's own
            // connection and not from whatever connection produced the argument.
            RegistryObject ro = jaxrConnection.getBusinessQueryManager().getRegistryObject(registryObject.getKey().getId());
            addObjectToTopObjects(ro);
        }
    }

    /**
     * Add a collection of objects to be exported.
     * @param registryObjectsCollection Collection of registry objects.
     */
    public void addExportObjects (Collection<RegistryObject> registryObjectsCollection) {
        // Unlike addExportObject, the objects are added exactly as given, without being re-read
        // from the registry.
        if (registryObjectsCollection != null) {
            for (RegistryObject ro: registryObjectsCollection)
                addObjectToTopObjects(ro);
        }
    }

    /**
     * The single entry point for adding top objects from the public methods of this class.
     */
    private void addObjectToTopObjects(RegistryObject ro) {
        exportTopObjects.add(ro);
    }

    /**
     * Remove an object from the objects to be exported.
     * Depending on the options, additional objects may still
     * be exported.
     * @param registryObject Registry object to export.
     */
    public void removeExportObject(RegistryObject registryObject) {
        // Disables an object that has already been added. The String overload below records a
        // disable request by key instead, and execute logs those requests as disableRequests.
        exportTopObjects.disable(registryObject);
    }


    /**
     * Remove an object from the objects to be exported.
     * Depending on the options, additional objects may still
     * be exported.
     * @param key Registry object key to export.
     */
    public void removeExportObject(String key) {
        exportTopObjects.addDisableRequest(key);
    }

    /**
     * Remove a collection of registry objects from the objects to be exported.
     * @param keys Collection of registry object keys.
     */
    public void removeExportObjects (Collection<String> keys) {
        // A null collection is ignored. Each key becomes a separate disable request, and main
        // calls this after every object has been added.
        if (keys != null) {
            for (String key : keys)
                exportTopObjects.addDisableRequest(key);
        }
    }

    /**
     * Get the number of export objects collected by getMainObjectsToExport()
     * or getMainObjectsToExportMap().
     */
    public int getExportObjectCount () {
        // Returns -1 until getMainObjectsToExport or getMainObjectsToExportMap has run collect().
        return exportObjectCount;
    }

    /**
     * Add the objects selected by a saved search to the objects to be exported.
     * Export the objects selected by the saved search.
     * @param savedSearchName Search set name of a saved search
     */
     public void addSavedSearchObjects(String savedSearchName) throws com.synenia.jaxr.importexport.ExportException {
        // Passes a null user name to the two-argument form, so the saved search runs without a
        // named user.
        addSavedSearchObjects(savedSearchName, null);
    }

    /**
     * Add the objects selected by a saved search to the objects to be exported.
     * A user name can be specified to execute the saved search.
     * @param savedSearchName Search set name of a saved search.
     * @param userName User name of the SyneNia user that executes the saved
     * search. A full qualified user name can be specified.
     */
    public void addSavedSearchObjects(String savedSearchName, String userName) throws com.synenia.jaxr.importexport.ExportException {
    	try {
    	    // The query runs over the raw registry connection, wrapped in a JAXRAccessor.
    	    QueryExecutor qe = new QueryExecutor(new JAXRAccessor(jaxrConnection.getCSConnection()), userName);
	        Collection<RegistryObject> searchObjects = qe.execute(savedSearchName);
	        addExportObjects(searchObjects);
    	} catch (Exception e) {
    		// Every failure, whether from the lookup, the query or adding the results, is wrapped
    		// into one ExportException.
    		throw new com.synenia.jaxr.importexport.ExportException(e);
    	}
    }

    /**
     * Add the objects selected by a search to the objects to be exported.
     * Export the objects selected by the search specified in an xml file.
     * The format of that xml file is compatible with the define query output
     * of SyneNia controls.
     * @param queryFileName Name of the xml file that contains the search/query.
     * @throws com.synenia.jaxr.importexport.ExportException Execution of query failed. 
     */
    public void addSearchFromFile (String queryFileName) throws com.synenia.jaxr.importexport.ExportException {
    	try {
		    QueryFileExecutor qe = new QueryFileExecutor(new JAXRAccessor(jaxrConnection.getCSConnection()), queryFileName);
		    Collection<RegistryObject> searchObjects = qe.execute();
		    addExportObjects(searchObjects);
    	} catch (Exception e) {
    		throw new com.synenia.jaxr.importexport.ExportException(e);
    	}
    }
    
    /**
     * Set the date to export only the objects that have been created/modified
     * after that date. Can be reset by calling with a null parameter.
     * This parameter improves the performance for differential exports.
     *
     * @param timeSpec XML dateTime (yyyy-mm-ddThh:mm:ss+hh:mm) or duration
     *   (yyyyY mmM ddDThhHmmMssS). For example "P1Y2D" denotes a duration
     *   of 1 year and 2 days. A preceeding "-" denotes a minus duration.
     * @throws com.synenia.jaxr.importexport.ExportException Given timeSpec is not valid.
     */
    public void setModifiedSince (String timeSpec) throws com.synenia.jaxr.importexport.ExportException {
        // Null clears any earlier cut-off, so filterTopObjects and the organization checks then
        // keep every object.
        if (timeSpec == null) {
            modifiedSinceTimestamp = null;
        } else {
	        try {
                // TimestampUtil accepts either an absolute xs:dateTime or a duration. A
                // DatatypeConfigurationException from it is the only failure wrapped here.
                modifiedSinceTimestamp = TimestampUtil.getTimestamp(timeSpec);
	        } catch (DatatypeConfigurationException e) {
	            throw new com.synenia.jaxr.importexport.ExportException(e);
	        }
        }
    }

    /**
     * Exports a Target object (e.g. Mediator) given by its name.
     * @param targetName Name of the target.
     * @throws com.synenia.jaxr.importexport.ExportException Target not valid.
     */
    public void addTarget (String targetName) throws com.synenia.jaxr.importexport.ExportException {
        Collection<RegistryObject> targetObjects;
        try {
            // Looks up one fixed concept by key and casts it to Concept. The target objects are
            // those named targetName and classified with it.
            Concept conceptGateway =
                    (Concept)jaxrConnection.getBusinessQueryManager().
                    getRegistryObject("uddi:ce7fd6f0-e021-11e3-87ab-c8cddcdeca56");
            targetObjects = JAXRBasics.findClassifiedObjects(
                jaxrConnection.getBusinessQueryManager(), targetName, conceptGateway);

            // Each object found goes through addExportObject, so it is re-read by key before it
            // becomes a top object.
            for (RegistryObject targetObject : targetObjects)
                addExportObject(targetObject);
        } catch (Exception e) {
            throw new com.synenia.jaxr.importexport.ExportException(e);
        }
    }

    /**
     * Applies the modified-since cut-off to the top objects before anything is collected. A null
     * timestamp is passed through as it is.
     */
    private void filterTopObjects() throws JAXRException {
        Collection<String> typeExceptionKeys = new ArrayList<String>();
        // A single fixed type key is passed to removeOlder as the exception list for the time
        // filter.
        typeExceptionKeys.add("uddi:b0b195f4-cad3-8936-53ca-480ebee74c03");
        exportTopObjects.removeOlder(modifiedSinceTimestamp, typeExceptionKeys);
    }

    /**
     * Starts the export.
     * @throws Exception Indicates a serious error.
     *    If some warnings are occurred during the execute, the eventCallback class
     *    can be requested for the warning messages.
     */
    public void execute() throws Exception {
        // Start time for the TotalExport trace. logTime runs only after a successful run, because
        // an exception skips it.
        long ts = System.currentTimeMillis();

        try {
            if (logDebug) {
                logger.debug("in ExportOperation:execute()");

                logger.debug("Parameters:");
                logger.debug("    user                : " + webDavConnection.getUser());
                logger.debug("    export org mode     : " + exportOrganizationMode);
                logger.debug("    instances included  : " + isInstancesIncluded);
                logger.debug("    delete after export : " + isObjectsDeletedAfterExport);
                logger.debug("    include child orgs  : " + includeChildOrganizations);
                logger.debug("    org with assets     : " + orgWithAssets);
                logger.debug("    include ref. assets : " + includeReferencedAssets);
                logger.debug("    ignore types        : " + ignoreTypes);
                logger.debug("    minimize audittrail : " + minimizeAuditableEvents);
                logger.debug("    heterogeneous export: " + isHeterogeneousObjectsExport);
                logger.debug("    export object count : " + exportTopObjects.size());
                for (RegistryObject ro : exportTopObjects.getAllEnabled())
                logger.debug("    exporting object    : " + JAXRBasics.getObjectInfo(ro));
                logger.debug("    disableRequests     : " + exportTopObjects.getDisableRequests());
            }

            // The order matters here. Filtering happens before the archive opens. The archive must
            // exist before any collector writes entries. initForExport also creates the
            // exportReferences that handleWarnings reads later.
            filterTopObjects();
            initOutputFile();

            ExportRuntimeParameter runtimeParameter = initForExport();
            AbstractExportCollector exportCollector;
            // The download collector is used only if isServiceDownload holds. Otherwise the
            // clustered collector writes one directory per top object.
            if (isServiceDownload())
                exportCollector = new ServiceSpecificDownloadCollector(runtimeParameter, exportTopObjects);
            else
                exportCollector =  new ExportClusterCollector(runtimeParameter, exportTopObjects);
            // Collects and writes all the entries. The collector's WebDAV failures stay on it
            // until handleWarnings reads them.
            exportCollector.doCollect();
            // The warnings read the referencing objects again, so they come before the deletion.
            handleWarnings(exportCollector);
            // Runs only when deletion after export was requested. Every failure in it is reported
            // to the callback as a warning and not thrown.
            deleteOnExport();

        } catch (com.synenia.jaxr.importexport.ExportException exportException) {
            // Only an ExportException is logged and sent to the callback here before it is
            // rethrown. Other exceptions leave execute without a callback error, although the
            // finally block still runs.
            logger.error("exception in export()", exportException);
            eventCallback.error(exportException);
            throw exportException;
        } finally {
            // Runs on failure as well. The event log goes into the archive as Logs.html in UTF-8
            // before the zip is closed, unless the archive could not be opened.
            if (exportZipFile != null)
                exportZipFile.addToZip("Logs.html", new Date(), "text/html",
                        new ByteArrayInputStream(eventCallback.toString().getBytes(StringConstants.CHARSET_UTF8)));
            // Always clears the top objects and closes the registry connection. A second execute
            // on the same instance therefore starts with no top objects.
            close();
        }
        // Reached only when no exception was thrown, so a failed export has no TotalExport trace
        // line.
        logTime(ts, "TotalExport");
        if (logDebug)
            logger.debug("out ExportOperation:execute()");
    }

    // Service Download
    private boolean isServiceDownload() {
    	if (!downloadOption)
    		return false;
    	
    	// only services selected
    	for (RegistryObject ro : exportTopObjects.getAllEnabled()) {
    		// Any enabled top object that is not a Service turns the download off. With
    		// downloadOption true and no enabled top objects at all, the loop never runs and the
    		// method returns true.
    		if (!(ro instanceof Service))
    			return false;
    	}
    	return true;
    }
    /**
     * Reports unreferenced objects and WebDAV failures in one UnreferencedWarning, which is
     * written into the archive at the end.
     */
    private void handleWarnings(AbstractExportCollector exportCollector) throws JAXRException {
        UnreferencedWarning uw = new UnreferencedWarning(exportZipFile,
                exportCollector.getRuntimeParameter().getErrorMessageLocale());
        // exportReferences was created by the initForExport call in execute, so it holds the
        // references collected during this run.
        exportReferences.checkUnreferenced(uw);
        // Each WebDAV failure is reported twice: once to the event callback as a warning, and once
        // in the warning entry written to the archive.
        for (ExportWebdavFailure failure : exportCollector.getWebdavFailures()) {
            eventCallback.warning(failure.getWebdavURI(), failure.getException());
            uw.add(failure.getWebdavURI(), failure.getException());
        }
        uw.writeZip();
    }

    /**
     * Closes the connections and removes the export objects. A failure to finish the archive is
     * thrown.
     */
    public void close() throws IOException {
        // Exceptions from clearing the top objects or closing the registry connection are
        // swallowed. Only an IOException from closing the archive reaches the caller.
        try {
            exportTopObjects.clear();
            jaxrConnection.close();
        } catch (Exception e) {
        }
        // The archive is closed only if it was opened. The display-only paths in main never open
        // one.
        if (exportZipFile != null)
            exportZipFile.close();
    }

    /**
     * Collects the objects to export, but do not export them.
     */
    public Collection<RegistryObject> getMainObjectsToExport() throws Exception {
        // A dry run. It collects with ObjectCollector, which writes nothing, so a null output
        // stream is acceptable here.
        if (logDebug)
            logger.debug("in getMainObjectsToExport()");

        collect();
        // Returns every enabled top object after collection, including objects added as referenced
        // during the repeated cycles.
        Collection<RegistryObject> objectsToExport = exportTopObjects.getAllEnabled();

        if (logDebug)
            logger.debug("out getMainObjectsToExport(), number of objects: " + objectsToExport.size());
        return objectsToExport;
    }

    /**
     * Collects the objects to export, but do not export them.
     * Maps each explicitly selected object to its dependent objects.
     */
    public Map<RegistryObject,Collection<RegistryObject>> getMainObjectsToExportMap() throws Exception {
        if (logDebug)
            logger.debug("in getMainObjectsToExportMap()");

        collect();
        // Only explicitly selected objects become keys of the map. Objects added during collection
        // appear only among the dependents.
        Collection<RegistryObject> mainObjects = exportTopObjects.getAllExplicit();
        Map<RegistryObject,Collection<RegistryObject>> mainObjectMap = new HashMap<RegistryObject,Collection<RegistryObject>>();
        for (RegistryObject mainObject : mainObjects) {
            // The dependents are those that the collectors registered through addDependent,
            // addAllDependent or handleDependencies during collect().
            Collection<RegistryObject> dependentObjects = exportTopObjects.getDependent(mainObject);
            mainObjectMap.put(mainObject, dependentObjects);
        }

        if (logDebug)
            logger.debug("out getMainObjectsToExportMap(), number of objects: " + mainObjectMap.size());
        return mainObjectMap;
    }

    private void collect() throws Exception {
        // Builds a fresh runtime parameter and reference checker, exactly as execute does, so
        // dry-run results follow the same options.
        ExportRuntimeParameter runtimeParameter = initForExport();
        // Set to 0 before collection, so a collection that throws leaves the count at 0 rather
        // than -1.
        exportObjectCount = 0;

        ObjectCollector objCollector = new ObjectCollector(runtimeParameter, exportTopObjects);
        objCollector.doCollect();
        // Counts distinct toString values, so registry objects and WebDAV URI strings are both
        // included in the total.
        exportObjectCount = objCollector.getObjectCount();
    }

    public List<CollectorResults> getCollectorResult() throws Exception {
        // Like collect(), but the collector also records which objects each cycle started with and
        // which objects it produced.
        ExportRuntimeParameter runtimeParameter = initForExport();
        ObjectCallingCollector objCollector = new ObjectCallingCollector(runtimeParameter, exportTopObjects);
        objCollector.doCollect();
        return objCollector.getCollectorResult();
    }

    private void initOutputFile() throws Exception {
        try {
            // The manifest text is built before the archive is created and is handed to it.
            // Changing an option after this point does not alter the manifest.
            exportZipFile = new ExportZipFile(getOutputStream(), getContentForManifest());
        } catch (Exception e) {
            // The failure is reported to the callback with message INMIEE0002, and then the
            // original exception is rethrown unchanged.
            com.synenia.jaxr.importexport.ExportException exportEx = msg.getExportException(e, "INMIEE0002", "outputstream");
            eventCallback.error(exportEx);
            throw e;
        }
    }

    /**
     * Example with the default options: "SyneNia Version: <version>\nClusteredLayout:
     * yes\nParameters: -withinstances -orgwithchildorganization -orgnoassets -noreferencedassets
     * -orgwithusers -orgnopolicyandlifecycle ". The heterogeneous flags, favorites and ignore
     * types are not recorded.
     */
    private String getContentForManifest() {
        // StringBuffer starts at 50 characters and grows as needed, because the parameter line
        // alone is longer than that.
        StringBuffer sb = new StringBuffer(50);
        sb.append(ExportZipFileManifest.MANIFEST_SYNENIA_VERSION_KEY);
        sb.append(jaxrConnection.getSyneNiaVersion());
        sb.append('\n');
        sb.append(ExportZipFileManifest.MANIFEST_CLUSTER_TEXT);
        sb.append('\n');
        sb.append(ExportZipFileManifest.MANIFEST_PARAMETERS_KEY);
        sb.append(isInstancesIncluded ? "-withinstances " : "-noinstances ");
        sb.append(includeChildOrganizations ? "-orgwithchildorganization " : "-orgnochildorganization ");
        sb.append(orgWithAssets ? "-orgwithassets " : "-orgnoassets ");
        sb.append(includeReferencedAssets ? "-withreferencedassets " : "-noreferencedassets ");
        // OBJECTS and OBJECTS_WITH_LCM write -orgwithusers. PLAIN writes -orgnousers, and
        // PLAIN_WITH_LCM never reaches this point because the setter folds it into
        // OBJECTS_WITH_LCM.
        sb.append((exportOrganizationMode == ExportOrganizationMode.OBJECTS_WITH_LCM || exportOrganizationMode == ExportOrganizationMode.OBJECTS) ? "-orgwithusers " : "-orgnousers ");
        sb.append((exportOrganizationMode == ExportOrganizationMode.OBJECTS_WITH_LCM) ? "-orgwithpolicyandlifecycle " : "-orgnopolicyandlifecycle ");
        // With a cut-off set, this appends "-modifiedsince " followed by Timestamp.toString() and
        // a space. Without one, it appends nothing.
        sb.append((modifiedSinceTimestamp != null) ? ("-modifiedsince " + modifiedSinceTimestamp.toString() + ' '): "");
        return sb.toString();
    }

    private ExportRuntimeParameter initForExport() {
        // Each call creates new state. execute, collect and getCollectorResult each get their own
        // runtime parameter and their own reference checker.
        ExportRuntimeParameter runtimeParameter = new ExportRuntimeParameter(jaxrConnection, webDavConnection, msg);
        runtimeParameter.setIncludeChildOrganizations(includeChildOrganizations);
        runtimeParameter.setExportOrganizationMode(exportOrganizationMode);
        runtimeParameter.setMinimizeAuditableEvents(minimizeAuditableEvents);
        runtimeParameter.setIgnoreAssetTypes(ignoreTypes);
        // additional parameter to get org relationship objects from policies
        exportReferences = new ExportReferenceCheck(runtimeParameter, eventCallback, new ReferenceCheckListener(jaxrConnection));

        // The reference checker is always created, because doCollect's loop condition and
        // handleWarnings call it without checking for null. Only its link into the runtime
        // parameter depends on this flag.
        if (isCheckUnreferencedAssociations())
            runtimeParameter.setOrgRelReferenceObject(exportReferences);

        return runtimeParameter;
    }

    private PolicyExportHandlerParameters.ExportOrganizationMode getOrgParamMode () {
        PolicyExportHandlerParameters.ExportOrganizationMode parmMode;
        // Maps the local enum one-to-one onto the policy API's enum. The default branch falls back
        // to OBJECTS.
        switch (exportOrganizationMode) {
			case PLAIN:
			    parmMode = PolicyExportHandlerParameters.ExportOrganizationMode.PLAIN;
			    break;
			case OBJECTS:
			    parmMode = PolicyExportHandlerParameters.ExportOrganizationMode.OBJECTS;
			    break;
			case PLAIN_WITH_LCM:
			    parmMode = PolicyExportHandlerParameters.ExportOrganizationMode.PLAIN_WITH_LCM;
			    break;
			case OBJECTS_WITH_LCM:
			    parmMode = PolicyExportHandlerParameters.ExportOrganizationMode.OBJECTS_WITH_LCM;
			    break;
			default:
			    parmMode = PolicyExportHandlerParameters.ExportOrganizationMode.OBJECTS;
			    break;
        }
        return parmMode;
    }

    private void rejectCallback (RegistryObject registryObject, com.synenia.jaxr.importexport.ExportException exportException) {
        // If the exception has a cause, a new ExportException is built from that cause, so the
        // callback reports the underlying failure rather than the wrapper.
        Throwable cause = exportException.getCause();
        if (cause != null)
            exportException = new com.synenia.jaxr.importexport.ExportException(cause);
        eventCallback.reject(registryObject, exportException);
    }

    private void deleteOnExport() {
        // Both exception types become callback warnings with an empty URI, so a failed deletion
        // never fails the export.
        if (isObjectsDeletedAfterExport) {
            try {
                deleteObjects();
            } catch (JAXRException jaxrException) {
                com.synenia.jaxr.importexport.ExportException exportException =
                    msg.getExportException(jaxrException, "INMIEW0037", jaxrException.getMessage());
                eventCallback.warning("", exportException);
            } catch (com.synenia.jaxr.importexport.ExportException exportException) {
                eventCallback.warning("", exportException);
            }
        }
    }

    private void deleteObjects () throws JAXRException, com.synenia.jaxr.importexport.ExportException {
        if (logDebug)
            logger.debug("in ExportOperation:deleteObjects()");

        // Keyed by Key, so that the keys coming back from the bulk delete can be mapped back to
        // their objects for accept messages.
        Map<Key,RegistryObject> deleteSet = new HashMap<Key,RegistryObject>();
        for (RegistryObject regObj : exportTopObjects.getAllExplicit()) {
            // One Organization or asset-type concept among the explicit objects aborts the whole
            // deletion with INMIEW0042, before any delete call is made.
            if (regObj instanceof Organization ||
                (regObj instanceof Concept && ExportAssetType.isObjectTypeConcept(regObj))) {
                // Other classification schemes, other concepts and auditable events are left in
                // the registry without any message.
                throw msg.getExportException("INMIEW0042", JAXRBasics.getObjectInfo(regObj));
            } else if ((regObj instanceof ClassificationScheme || regObj instanceof Concept)
                || (regObj instanceof AuditableEvent))
                continue;
            deleteSet.put(regObj.getKey(), regObj);
        }

        if (logDebug)
            logger.debug("deleteObjects() number of deleting keys: " + deleteSet.size());

        // A single bulk delete for every collected key. An empty map still results in one call.
        BulkResponse br = jaxrConnection.getBusinessLifeCycleManager().deleteObjects(deleteSet.keySet());
        // Only a fully successful response is walked key by key. Otherwise the else branch reports
        // each exception and sends no accept messages.
        if (br.getStatus() == JAXRResponse.STATUS_SUCCESS) {
            for (Iterator iter = br.getCollection().iterator(); iter.hasNext();) {
                Key successKey = (Key)iter.next();
                RegistryObject successRegistryObject = deleteSet.get(successKey);
                if (logDebug)
                    logger.debug("successful deletion of key " + successKey.getId());
                // A key that does not map back to a collected object gets no INMIEI0020 accept
                // message. The external-link check below then sees null and skips it too.
                if (successRegistryObject != null) {
                    com.synenia.jaxr.importexport.ExportException exportException =
                        msg.getExportException("INMIEI0020", successKey.getId());
                    eventCallback.accept(successRegistryObject, exportException);
                }

                if (successRegistryObject instanceof SyneNiaExternalLink) {
                    SyneNiaExternalLink externalLink =
                        (SyneNiaExternalLink) successRegistryObject;

                    if (logDebug) {
                        logger.debug("found external link: " + externalLink.getKey().getId());
                        logger.debug("External Link relative URI: "+externalLink.getRelativeURI());
                    }
                    // WebDAV cleanup applies only to links whose external URI contains
                    // repositoryRoot and that have a relative URI.
                    if (externalLink.getExternalURI().indexOf(repositoryRoot) != -1 &&
                        externalLink.getRelativeURI() != null) {
                        try {
                            Collection externalLinksCollection =
                                JAXRBasics.findExternalLinks(jaxrConnection.getBusinessQueryManager(),
                                    externalLink.getRelativeURI());

                            if (logDebug) {
                                logger.debug("Collection size: "+externalLinksCollection.size());
                                logger.debug (externalLink.getRelativeURI());
                            }
                            // The WebDAV resource and its folder are removed only if no remaining
                            // external link still points at the same relative URI.
                            if (externalLinksCollection.isEmpty()) {
                                WebDavResource webDavResource =
                                    new WebDavResource(externalLink.getRelativeURI(), webDavConnection);
                                if (webDavResource.exists()) {
                                    if (logDebug)
                                        logger.debug ("deleting webdav: " + webDavResource);

                                    // Removes the resource together with its folder, and then
                                    // reports INMIEI0033 for the external URI.
                                    webDavResource.deleteWithFolder();
                                    com.synenia.jaxr.importexport.ExportException exportException =
                                        msg.getExportException("INMIEI0033", externalLink.getExternalURI());
                                    eventCallback.accept(externalLink.getExternalURI(), exportException);
                                } else {
                                    if (logDebug)
                                        logger.debug (webDavResource + " doesn't exist");
                                }
                            }
                        } catch (WvcmException wvcmException) {
                            // A WebDAV failure or a query failure for one link becomes a warning.
                            // The remaining deleted keys are still processed.
                            com.synenia.jaxr.importexport.ExportException exportException =
                                msg.getExportException(wvcmException, "INMIEE0034", externalLink.getExternalURI());
                            eventCallback.warning(externalLink.getExternalURI(), exportException);
                        } catch (JAXRException jaxrException) {
                            com.synenia.jaxr.importexport.ExportException exportException =
                                msg.getExportException(jaxrException, "INMIEE0035", externalLink.getExternalURI());
                            eventCallback.warning(externalLink.getExternalURI(), exportException);
                        }
                    }
                }
            }
        } else {
            // When the bulk delete does not report full success, every exception it carries
            // becomes a callback error with INMIEE0021.
            for (Iterator iterator = br.getExceptions().iterator(); iterator.hasNext();) {
                JAXRException jaxrException = (JAXRException) iterator.next();
                com.synenia.jaxr.importexport.ExportException exportException =
                    msg.getExportException(jaxrException, "INMIEE0021");
                eventCallback.error(exportException);
            }
        }
        if (logDebug)
            logger.debug("out ExportOperation:deleteObjects()");
    }

    /**
     * Get a Concept with a given path.
     * The path is in the internal format, consisting of keys instead of names
     * and beginning with the key of the classification scheme.
     *
     * @param conceptValue Internal concept path.
     * @return Concept with given path.
     * @throws Exception If any error occurs.
     */
    public Concept getConcept(String conceptValue) throws Exception {
        if (logDebug)
            logger.debug("in ExportOperation:getConcept()");

        // A fixed scheme key forms the first step of every concept path built here.
        String objectTypeSchemeKeyName = "uddi:474e1904-69ad-9a6b-11c2-fc8e41c64350";
        // For example, a conceptValue of "a/b" gives the path "/" + the scheme key + "/a/b", and
        // that path is then resolved by findConceptByPath.
        String conceptPath = "/" + objectTypeSchemeKeyName + "/" + conceptValue;

        Concept selectedConcept = jaxrConnection.getBusinessQueryManager().
                                    findConceptByPath(conceptPath);

        if  (logDebug)
            logger.debug("out ExportOperation:getConcept()");
        return selectedConcept;
    }

    /**
     * Get a key for an Object with a given key string.
     * @jaxrqc.jaxr_method_ref JAXR::BusinessLifeCycleManager#createKey
     *
     * @param keyValue Key of an object to export.
     * @return The created key. null, if no key is created.
     * @throws Exception If any error occurs.
     */
    public Key getKey(String keyValue) throws Exception {
        if (logDebug)
            logger.debug("in ExportOperation:getKey()");
      
        // Delegates to the lifecycle manager. main treats a null result as a key that could not be
        // created.
        Key selectedKey = jaxrConnection.getBusinessLifeCycleManager().createKey(keyValue);

        if (logDebug)
            logger.debug("out ExportOperation:getKey()");

        return selectedKey;
    }

    protected void finalize() throws Throwable {
        if (logDebug)
            logger.debug("in ExportOperation:finalize()");
        // Closes the registry connection when the object is garbage collected, even if close()
        // already ran.
        jaxrConnection.close();
        super.finalize();
    }

    /**
     * Set the locale for the messages in the event callback.
     * @param locale The bundle is located by its base names, followed by an underscore and
     *   the locale string, e.g. ExportMessages_DE.
     */
    public void setErrorMessageLocale(Locale locale) {
        // Changes the locale of msg only. Messages that were already produced keep their original
        // language.
        msg.setMessageLocale(locale);
    }

    private void logTime(long ts, String txt) {
        if (logger.isInfoEnabled()) {
            // ts is reused to hold the elapsed time. A start of 1000 and a current time of 1250
            // logs "duration: 250 msec". Nothing is computed unless info logging is on.
            ts = System.currentTimeMillis() - ts;
            logger.info("EXPORT-TRACE:    " + txt);
            logger.info("EXPORT-TRACE:            duration: " + ts + " msec");
        }
    }

    /**
     * Runs the collection loop shared by all collectors. doCollect walks the top objects, routes
     * each one to the policy path, to the embedded-object path or to a factory exportable, and
     * then calls the subclass hooks checkModified and export. Per-run state such as WebDAV
     * entries, asset types, organization sets, audit and favorites lives here, and the outer class
     * supplies the options and exportReferences.
     */
    abstract class AbstractExportCollector {
        private ExportRuntimeParameter runtimeParameter;
        private ExportTopObjects exportTopObjects;
        /**
         * Holds the WebDAV entries waiting to be written. The clustered collector replaces it
         * after each top object, while ExportCollector writes it once in exportFinal.
         */
        private Collection<ExportWebdavEntry> webdavToExport;
        /**
         * Accumulates across the whole run and is read by handleWarnings after doCollect.
         */
        private Collection<ExportWebdavFailure> webdavFailures;

        /**
         * Flat set of type objects used by the older policy path and by getAllTypeObjectsOld.
         */
        private Collection<RegistryObject> typesToExport;
        /**
         * Per-asset-type containers used by the newer policy path. They compare equal by their
         * asset type concept.
         */
        private Collection<AssetTypeContainer> assetTypesToExport;

        private OrgExportSet organizationsExportSet;
        private ExportAudit exportAudit;
        private ExportFavorites exportFavorites; 
        
        /**
         * Writes or records the objects collected for one top object. It is called once per top
         * object, after checkModified.
         */
        abstract void export (RegistryObject topObj, Set<ExportResultRegistryObject> objectsToExport) throws Exception;
        abstract void checkModified (Set<ExportResultRegistryObject> objectsToExport) throws Exception;
        abstract void exportFinal () throws Exception;
        /**
         * Receives classifications, auditable events, external identifiers, bindings,
         * specification links and associations that were selected as top objects.
         */
        abstract void handleEmbeddedObject (SyneNiaRegistryObject registryObject);
        abstract void getFromCollectorPolicy (RegistryObject regObj, Set<ExportResultRegistryObject> objectsToExport,
                boolean withInstances) throws Exception;
        abstract Collection<RegistryObject> getAllTypeObjects ();

        abstract void handleDependencies (RegistryObject topObj, Set<ExportResultRegistryObject> exportResults) throws JAXRException;

        /**
         * Called at the start of every cycle of doCollect, before the top objects are drained.
         */
        abstract void discoverTopObjects (ExportTopObjects topObjects);
        abstract boolean withAudit ();

        public AbstractExportCollector(ExportRuntimeParameter runtimeParameter, ExportTopObjects exportTopObjects) {
            this.runtimeParameter = runtimeParameter;
            this.exportTopObjects = exportTopObjects;
            webdavFailures = new HashSet<ExportWebdavFailure>();
            typesToExport = new HashSet<RegistryObject>();
            assetTypesToExport = new HashSet<AssetTypeContainer>();
            organizationsExportSet = new OrgExportSet();
            // The audit collector follows the outer minimizeAuditableEvents option that is current
            // when the collector is built.
            exportAudit = new ExportAudit(runtimeParameter.getJaxrConnection().getBusinessQueryManager(), minimizeAuditableEvents);
            exportFavorites = new ExportFavorites(runtimeParameter.getJaxrConnection());
            // Creates the initial WebDAV entry set.
            resetWebdav();
        }

        public OrgExportSet getOrgExportSet () {
            return organizationsExportSet;
        }

        public ExportRuntimeParameter getRuntimeParameter () {
            return runtimeParameter;
        }

        public ExportTopObjects getExportTopObjects() {
            return exportTopObjects;
        }

        public ExportAudit getExportAudit() {
            return exportAudit;
        }

        public ExportFavorites getExportFavorites() {
            return exportFavorites;
        }

        public Collection<ExportWebdavEntry> getWebdavToExport() {
            return webdavToExport;
        }

        /**
         * The top object is stored with each entry. The one-argument overload stores null.
         */
        public void addWebdavToExport(Collection<String> webdavURIs, RegistryObject topObject) {
            for (String webdavURI : webdavURIs)
                webdavToExport.add(new ExportWebdavEntry(webdavURI, topObject));
        }

        /**
         * Removes at most the first entry whose URI contains pattern as a substring. It returns at
         * once, because continuing to iterate the HashSet after removing from it would throw
         * ConcurrentModificationException.
         */
        public void removeWebdavEntry (String pattern) {
            for (ExportWebdavEntry entry : getWebdavToExport()) {
                if (entry.getWebdavURI().indexOf(pattern) >= 0) {
                    webdavToExport.remove(entry);
                    return;
                }
            }
        }

        /**
         * Swaps in a new set rather than clearing the old one, so a collection obtained earlier
         * through getWebdavToExport keeps its entries.
         */
        public final void resetWebdav() {
            webdavToExport = new HashSet<ExportWebdavEntry>();
        }

        public void addWebdavToExport(Collection<String> webdavURIs) {
            addWebdavToExport(webdavURIs, null);
        }

        public void addWebdavFailures(Collection<ExportWebdavFailure> webdavFailures) {
            for (ExportWebdavFailure failure : webdavFailures)
                this.webdavFailures.add(failure);
        }

        /**
         * Only external-link exportables carry WebDAV failures. Any other exportable adds nothing.
         */
        public void addWebdavFailures(RegistryObjectExportable exportable) {
            if (exportable instanceof ExportExternalLinkRegistryObject) {
                addWebdavFailures(((ExportExternalLinkRegistryObject)exportable).getWebdavFailures());
            }
        }

        public Collection<ExportWebdavFailure> getWebdavFailures () {
            return webdavFailures;
        }

        public Collection<RegistryObject> getTypesToExport() {
            return typesToExport;
        }

        public void addTypesToExport(Collection<RegistryObject> typeObjects) {
            typesToExport.addAll(typeObjects);
        }

        /**
         * Used by ExportCollector. It returns the live flat type set, not a copy.
         */
        protected Collection<RegistryObject> getAllTypeObjectsOld () {
            return getTypesToExport();
        }

        /**
         * Flattens every container into a new list. A type object placed in two containers appears
         * twice.
         */
        protected Collection<RegistryObject> getAllTypeObjectsNew () {
            Collection<RegistryObject> allTypeObjects = new ArrayList<RegistryObject>();
            for (AssetTypeContainer atc : getAssetTypesToExport())
                allTypeObjects.addAll(atc.getAssetTypeObjects());
            return allTypeObjects;
        }

        /**
         * Keeps only the asset-type concepts that are not disabled, records each as a dependent of
         * rootObject, gives each its own container, and sorts the remaining type objects into
         * those containers.
         */
        protected void addAssetTypesToExport (RegistryObject rootObject, Collection<RegistryObject> typeObjects, Collection<String> typeWebdav)
            throws JAXRException {

            Collection<Concept> types = new HashSet<Concept>();
            for (RegistryObject regObj : typeObjects) {
                if (ExportAssetType.isObjectTypeConcept(regObj) &&
                    !exportTopObjects.isDisabled(regObj)) {
                    types.add((Concept)regObj);
                    // The dependency is recorded per concept, so getMainObjectsToExportMap lists
                    // the types under the object that brought them in.
                    getExportTopObjects().addDependent(rootObject, regObj);
                }
            }

            // If no type concept survives the filter, nothing is added, including none of the
            // type's related objects.
            if (!types.isEmpty()) {
                Collection<AssetTypeContainer> assetTypeConts = new ArrayList<AssetTypeContainer>();

                for (Concept type : types)
                    assetTypeConts.add(new AssetTypeContainer(type, new ArrayList<RegistryObject>(), new ArrayList<String>()));
                handleMultiTypes (assetTypeConts, typeObjects);
                // Containers are equal when their asset type is equal. For a type that is already
                // present, HashSet.addAll keeps the existing container and discards the new one.
                assetTypesToExport.addAll(assetTypeConts);

                if (logDebug) {
                    logger.debug("addAssetTypesToExport(" + assetTypesToExport.size() + ")");
                    for (AssetTypeContainer ac : assetTypesToExport)
                        logger.debug(ac);
                }
            }
        }

        /**
         * Returns the organization's related objects that are not disabled. getOrgRelatedDisabled
         * below returns the complement.
         */
        protected Collection<RegistryObject> getOrgRelated (PolicyExportHandlerResult.OrgSet orgSet) {
            Collection<RegistryObject> related = new ArrayList<RegistryObject>();

            for (RegistryObject ro : orgSet.getRelatedObjects()) {
                if (!getExportTopObjects().isDisabled(ro))
                    related.add(ro);
            }
            return related;
        }

        protected Collection<RegistryObject> getOrgRelatedDisabled (PolicyExportHandlerResult.OrgSet orgSet) {
            Collection<RegistryObject> disabled = new ArrayList<RegistryObject>();

            for (RegistryObject ro : orgSet.getRelatedObjects()) {
                if (getExportTopObjects().isDisabled(ro))
                    disabled.add(ro);
            }
            return disabled;
        }

        /**
         * Hook for extra archive entries per top object. The base version returns an empty list,
         * and the download collector adds API documents.
         */
        protected Collection<ExportZipFileEntry> getAdditionalZipFileEntries(RegistryObject topObj) {
            return new ArrayList<ExportZipFileEntry>();            
        }

        /**
         * Assigns type objects to containers in three passes: each type concept to its own
         * container, then external links and associated objects to the first matching type, and
         * finally the leftovers through handleUnassigned. A break after each match makes the first
         * matching container win.
         */
        private void handleMultiTypes (Collection<AssetTypeContainer> assetTypeConts, Collection<RegistryObject> typeObjects)
            throws JAXRException {
            Collection<RegistryObject> remainObjects = new ArrayList<RegistryObject>();
            // remainObjects shrinks as objects are assigned. Whatever is left after both passes
            // goes to handleUnassigned.
            remainObjects.addAll(typeObjects);

            // find concepts as child classifications of others
            for (RegistryObject regObj : typeObjects) {
                for (AssetTypeContainer cont : assetTypeConts) {
                    if (ExportAssetType.isObjectTypeConcept(regObj) && cont.getAssetType().equals(regObj)) {
                        cont.addAssetTypeObject(regObj);
                        remainObjects.remove(regObj);
                        break;
                    }
                }
            }

            // find associations and extlinks made from one type to others
            typeObjects = new ArrayList<RegistryObject>(remainObjects);
            // Iterates over a copy of the remaining objects, because remainObjects itself is
            // modified inside the loop.
            for (RegistryObject regObj : typeObjects) {
                for (AssetTypeContainer cont : assetTypeConts) {
                    if (regObj instanceof SyneNiaExternalLink) {
                        if (cont.getAssetType().getExternalLinks().contains(regObj)) {
                            cont.addAssetTypeObject(regObj);
                            remainObjects.remove(regObj);
                            break;
                        }
                    } else if (isAssociated(cont.getAssetType(), regObj)) {
                        cont.addAssetTypeObject(regObj);
                        remainObjects.remove(regObj);
                        break;
                    }
                }
            }

            // Leftover objects that are not external links are not assigned to any container.
            if (!remainObjects.isEmpty())
                handleUnassigned(remainObjects, assetTypeConts);
        }

        /**
         * Attaches each leftover external link to every container in which an already assigned
         * object owns that link, either as an extrinsic object's link or in its external links.
         */
        private void handleUnassigned (Collection<RegistryObject> remainObjects, Collection<AssetTypeContainer> assetTypeConts)
            throws JAXRException {
            for (RegistryObject remainObject : remainObjects) {
                if (logDebug)
                    logger.debug("handleUnassigned: " + JAXRBasics.getObjectInfo(remainObject));
                if (remainObject instanceof SyneNiaExternalLink) {
                    for (AssetTypeContainer cont : assetTypeConts) {
                        // Matches are buffered and added only after the inner loop, because adding
                        // to getAssetTypeObjects while iterating it would throw
                        // ConcurrentModificationException.
                        Collection<RegistryObject> additionalObjects = new ArrayList<RegistryObject>();
                        for (RegistryObject assetTypeObject : cont.getAssetTypeObjects()) {
                            if (assetTypeObject instanceof ExtrinsicObject) {
                                ExternalLink extrElink =
                                    ((SyneNiaExtrinsicObject)assetTypeObject).getExternalLink();
                                if (remainObject.equals(extrElink))
                                    additionalObjects.add(remainObject);
                            } else {
                                Collection elinks = assetTypeObject.getExternalLinks();
                                if (elinks.contains(remainObject))
                                    additionalObjects.add(remainObject);
                            }
                        }

                        for (RegistryObject additionalObject : additionalObjects)
                            cont.addAssetTypeObject(additionalObject);
                    }
                }
            }
        }

        /**
         * True when typeObj is any transitive association target of the asset type, or when a
         * profile among those targets associates directly with typeObj.
         */
        private boolean isAssociated (Concept assetType, RegistryObject typeObj)
            throws JAXRException {
            Collection<Association> assocs = assetType.getAssociations();
            for (Association assoc : assocs) {
                Collection<RegistryObject> targets = new ArrayList<RegistryObject>();
                collectAllTargets(targets, assoc);
                for (RegistryObject target : targets) {
                    // A profile target matches only when its own association points at typeObj and
                    // typeObj is not itself a profile.
                    if (typeObj.equals(target) || (ExportAssetType.isProfileObject(target) && checkProfileAssocs(target, typeObj))) {
                        if (logDebug)
                            logger.debug("isAssociated(" + typeObj + "): true");
                        return true;
                    }
                }
            }
            if (logDebug)
                logger.debug("isAssociated(" + typeObj + "): false");
            return false;
        }

        /**
         * Collects targets depth first: nested associations first, then the association's target,
         * then that target's associations if it is a profile or an extrinsic object.
         */
        private void collectAllTargets(Collection<RegistryObject> targets, Association assoc)
            throws JAXRException {
            Collection<Association> innerAssocs = assoc.getAssociations();
            for (Association innerAssoc : innerAssocs)
                collectAllTargets(targets, innerAssoc);

            RegistryObject target = assoc.getTargetObject();
            // The contains check stops cycles. A target that has already been collected is neither
            // added again nor followed again.
            if (target != null && !targets.contains(target)) {
                targets.add(target);
                if (isToFollow(target)) {
                    Collection<Association> targetAssocs = target.getAssociations();
                    for (Association targetAssoc : targetAssocs)
                        collectAllTargets(targets, targetAssoc);
                }
            }
        }

        private boolean isToFollow(RegistryObject target) throws JAXRException {
            return ExportAssetType.isProfileObject(target) || target instanceof ExtrinsicObject;
        }

        /**
         * Looks only one level deep: the profile's direct association targets, excluding targets
         * that are profiles.
         */
        private boolean checkProfileAssocs(RegistryObject profile, RegistryObject typeObj)
            throws JAXRException {
            Collection<Association> assocs = profile.getAssociations();
            for (Association assoc : assocs) {
                RegistryObject profileTarget = assoc.getTargetObject();
                if (typeObj.equals(profileTarget) &&
                    !ExportAssetType.isProfileObject(profileTarget))
                    return true;
            }
            return false;
        }

        public Collection<AssetTypeContainer> getAssetTypesToExport () {
            return assetTypesToExport;
        }

        /**
         * All three addAllAudit forms do nothing when withAudit() is false, which is the case in
         * ObjectCollector.
         */
        public void addAllAudit(RegistryObject exportObject) throws JAXRException {
            if (withAudit())
                exportAudit.add(exportObject);
        }

        public void addAllAudit(RegistryObject exportObject, RegistryObject topObject, RegistryObject topObject2)
            throws JAXRException {
            if (withAudit())
                exportAudit.add(exportObject, topObject, topObject2);
        }

        public void addAllAudit (RegistryObject exportObject, RegistryObject topObject)
            throws JAXRException {
            if (withAudit())
                exportAudit.add(exportObject, topObject);
        }
        /**
         * Favorites are collected only when includeFavorites is set and the object is an asset.
         * They are added into the same result set.
         */
        public void addFavorites(RegistryObject exportObject,Set<ExportResultRegistryObject> objectsToExport) throws JAXRException {
            if (includeFavorites && JAXRBasics.isAsset(exportObject))
            	exportFavorites.collect(exportObject,objectsToExport);
        }
        /**
         * Runs one collection pass. The top-object cursor is reset, then cycles repeat until
         * filterUnreferenced adds no new referenced object. After that, the type concepts are
         * marked delivered and exportFinal writes what was kept for the end.
         */
        public void doCollect() throws Exception {
            exportTopObjects.reset();
            // Spans every cycle. isIncludeReferencedAssets searches it to find which top object
            // pulled in the referencers of an unreferenced asset.
            Map<RegistryObject,Set<ExportResultRegistryObject>> exportObjectsMap = new HashMap<RegistryObject,Set<ExportResultRegistryObject>>();
            // Each cycle first lets the subclass inspect the top objects, then drains next() until
            // it returns null. Objects that filterUnreferenced adds during the condition check are
            // drained in the next cycle.
            do {
                discoverTopObjects(exportTopObjects);
                for (RegistryObject topObj = exportTopObjects.next(); topObj != null;
                     topObj = exportTopObjects.next()) {
                    if (logDebug)
                        logger.debug("doCollect(): next export object: " + topObj);
                    // Every top object is cast here, so only SyneNiaRegistryObject instances
                    // may be added as top objects; any other implementation fails with
                    // ClassCastException.
                    SyneNiaRegistryObject registryObject = (SyneNiaRegistryObject)topObj;
                    // Only explicit top objects can receive true. Objects added during collection
                    // are always collected without instances.
                    boolean withInstances = findIncludeInstanceValue(topObj);
                    long ts = System.currentTimeMillis();
                    Set<ExportResultRegistryObject> objectsToExport = new HashSet<ExportResultRegistryObject>();

                    // These embedded kinds are not collected on their own. objectsToExport stays
                    // empty for them, but checkModified and export still run.
                    if (registryObject instanceof Classification
                        || registryObject instanceof AuditableEvent
                        || registryObject instanceof ExternalIdentifier
                        || registryObject instanceof ServiceBinding
                        || registryObject instanceof SpecificationLink
                        || registryObject instanceof Association) {
                        handleEmbeddedObject(registryObject);
                    } else if (registryObject instanceof ClassificationScheme
                        || registryObject instanceof Concept
                        || registryObject instanceof Organization 
                        || registryObject instanceof User	
                        || isAssetForExportPolicy(registryObject)) {
                        // Schemes, concepts, organizations, users and registry entries that are
                        // neither extrinsic objects nor favourites go through the policy handler.
                        getFromCollectorPolicy(registryObject, objectsToExport, withInstances);
                    } else {
                        // Everything else, including extrinsic objects and favourites, collects
                        // its related objects through the exportable that the factory returns.
                        RegistryObjectExportable exportable =
                            ExportRegistryObjectFactory.getInstance(registryObject, runtimeParameter);
                        exportable.getRelatedObjectsToExport(objectsToExport);
                    }
                    logTime(ts, "Collect:  " + JAXRBasics.getObjectInfo(topObj));

                    ts = System.currentTimeMillis();
                    // The modification check comes before export, so a modified object is noted
                    // before it is written.
                    checkModified(objectsToExport);
                    export(topObj, objectsToExport);
                    logTime(ts, "Export");

                    ts = System.currentTimeMillis();
                    // References are collected over the exported objects plus every type object
                    // known so far. An object that only a type refers to is therefore not reported
                    // as unreferenced.
                    if (isCheckUnreferencedAssociations()) {
                        Set<ExportResultRegistryObject> assetExportResults = new HashSet<ExportResultRegistryObject>();
                        assetExportResults.addAll(objectsToExport);
                        // iterate over all types to get all assets types are still not exported
                        for (RegistryObject regObj : getAllTypeObjects())
                            assetExportResults.add(new ExportResultRegistryObject((SyneNiaRegistryObject)regObj));
                        // Must run before handleDependencies, because ObjectCollector's version
                        // reads the latest unreferenced objects that this call leaves behind.
                        exportReferences.collectReferences(assetExportResults);
                        handleDependencies(topObj, assetExportResults);
                        logTime(ts, "Check references");
                    }
                    // A top object that is drained again in a later cycle replaces its earlier
                    // entry in the map.
                    exportObjectsMap.put(topObj, objectsToExport);
                } 
            } while (filterUnreferenced(exportReferences.getUnreferenced(),exportObjectsMap));

            // Marks every asset-type concept delivered before exportFinal writes the types.
            addTypesToTopObjects(getAllTypeObjects());
            exportFinal();
        }

		/**
		 * Returns false for every implicit top object. For explicit ones it returns
		 * isInstancesIncluded when the export is not heterogeneous; otherwise it checks asset
		 * type, then taxonomy, then LCM, and returns false when none applies. For example, an
		 * explicit plain concept in a heterogeneous export returns isInstancesIncludedForTaxonomy.
		 */
		private boolean findIncludeInstanceValue(RegistryObject topObj)
				throws JAXRException {
			if (exportTopObjects.isExplicit(topObj)){
				if (!isHeterogeneousObjectsExport) { 
					return isInstancesIncluded;
				}
				else {
					if(isAssetType(topObj)) {
						return isInstancesIncludedForType;
					}
					else if(isTaxonomy(topObj)) {
						return isInstancesIncludedForTaxonomy;
					}
					else if(isLCM(topObj)) {
						return isInstancesIncludedForLCM;
					} 
				}
			}
			return false;
		}
        
        /**
         * A favourite registry entry is routed to the factory path in doCollect rather than to the
         * policy handler.
         */
        private boolean isAssetForExportPolicy (RegistryObject regObj) throws JAXRException {
        	return (regObj instanceof RegistryEntry) && !(regObj instanceof ExtrinsicObject) && !isFavourite(regObj);
        }

        // Familie IO Collector: Internal Objects only in the related but not exported on its own
        protected void getFromCollectorPolicyOld(RegistryObject regObj, Set<ExportResultRegistryObject> objectsToExport,
        		boolean withInstances)
            throws Exception {
            
        	// Older path: it takes everything the policy reports, without disabled checks. Each
        	// object is replaced by its enclosing object, WebDAV and types go into flat sets, and
        	// every organization set is handed to the OrgExportSet.
        	if (logDebug)
                logger.debug("in getFromCollectorPolicyOld: " + regObj);

            PolicyExportHandlerResult exportResult = callOnExportPolicy(regObj, withInstances);

            Collection<RegistryObject> orgObjects = new HashSet<RegistryObject>();
            Collection<RegistryObject> exportObjects = new HashSet<RegistryObject>();
            Collection<RegistryObject> allTypesObjects = new HashSet<RegistryObject>();
            Collection<String> webdavObjects = new HashSet<String>();

            // Non-shared, shared and required objects are all exported alike.
            exportObjects.addAll(exportResult.getNonShared());
            exportObjects.addAll(exportResult.getShared());
            exportObjects.addAll(exportResult.getRequired());

            webdavObjects.addAll(exportResult.getWebdavNonShared());
            webdavObjects.addAll(exportResult.getWebdavShared());
            webdavObjects.addAll(exportResult.getWebdavRequired());
            webdavObjects.addAll(exportResult.getWebdavAssetTypes());

            allTypesObjects.addAll(exportResult.getAssetTypes());

            for (PolicyExportHandlerResult.OrgSet orgSet : exportResult.getOrganizationSets()) {
                Organization org = orgSet.getOrganization();
                addAllAudit(org);
                // Related objects of every organization are only audited here. They are not added
                // to objectsToExport.
                for (RegistryObject ro : orgSet.getRelatedObjects())
                    addAllAudit(ro);    // TODO: write to file, but not to export
                for (PolicyExportHandlerResult.OrgType orgType : orgSet.getOrgTypes()) {
                    webdavObjects.addAll(orgType.getWebdav());
                    allTypesObjects.addAll(orgType.getObjects());
                }

                orgObjects.add(orgSet.getOrganization());
                webdavObjects.addAll(orgSet.getAssociatedWebdav());
                exportObjects.addAll(orgSet.getAssociatedObjects());
            }

            for (RegistryObject exportObject : exportObjects) {
                SyneNiaRegistryObject csro = (SyneNiaRegistryObject) exportObject;
                // Exports the enclosing object rather than the object itself, so an embedded
                // object brings in its owner.
                objectsToExport.add(new ExportResultRegistryObject(csro.getEnclosingObject()));
                addAllAudit(exportObject);
            }

            for (RegistryObject exportType : allTypesObjects)
                addAllAudit(exportType);

            if (logDebug)
                traceResult(regObj, exportObjects, webdavObjects, allTypesObjects);

            // WebDAV URIs are added without a top object, so ExportCollector later writes them
            // without per-object directories.
            addWebdavToExport(webdavObjects);
            addTypesToExport(allTypesObjects);
            getOrgExportSet().addAll(exportResult.getOrganizationSets());
            // Marks both the exported objects and the organizations as delivered.
            getExportTopObjects().markDelivered(exportObjects);
            getExportTopObjects().markDelivered(orgObjects);
            
            if (logDebug)
                logger.debug("out: getFromCollectorPolicyOld: objectsToExport cnt: " + objectsToExport.size());
        }

        /**
         * Newer path used by the clustered, download and counting collectors. It skips disabled
         * organizations and object sets, tags results with their top objects for directory
         * placement, and records delivered and dependent relations for later cycles.
         */
        protected void getFromCollectorPolicyNew(RegistryObject regObj, Set<ExportResultRegistryObject> objectsToExport,
        		boolean withInstances)
            throws Exception {
            if (logDebug)
                logger.debug("in getFromCollectorPolicyNew: " + JAXRBasics.getObjectInfo(regObj));

            // Runs the policy handler for this object with the instance choice that
            // findIncludeInstanceValue made.
            PolicyExportHandlerResult exportResult = callOnExportPolicy(regObj, withInstances);
            if (logDebug)
                logger.debug("PolicyExportHandlerResult:\n" + exportResult);

            // orgObjects collects every organization in the result, including skipped ones, so
            // that all of them are marked delivered at the end.
            Collection<RegistryObject> orgObjects = new HashSet<RegistryObject>();
            Collection<RegistryObject> exportObjects = new HashSet<RegistryObject>();
            Collection<String> webdavObjects = new HashSet<String>();

            Collection<PolicyExportHandlerResult.OrgSet> orgSetsToExport = new HashSet<PolicyExportHandlerResult.OrgSet>();
            exportObjects.addAll(exportResult.getNonShared());
            exportObjects.addAll(exportResult.getShared());
            exportObjects.addAll(exportResult.getRequired());

            webdavObjects.addAll(exportResult.getWebdavNonShared());
            webdavObjects.addAll(exportResult.getWebdavShared());
            webdavObjects.addAll(exportResult.getWebdavRequired());

            for (RegistryObject exportObject : exportObjects) {
                // Returns null for asset-type concepts. Those reach the archive through
                // addAssetTypesToExport instead.
                ExportResultRegistryObject resultObject = getObjectToExport(exportObject);
                if (resultObject != null) {
                    objectsToExport.add(resultObject);
                    addAllAudit(exportObject);
                    addFavorites(exportObject, objectsToExport);
                }
            }
            // Top-level WebDAV URIs carry no top object, unlike the organization and instance URIs
            // below.
            addWebdavToExport(webdavObjects);

            for (PolicyExportHandlerResult.OrgSet orgSet : exportResult.getOrganizationSets()) {
                Organization org = orgSet.getOrganization();
                orgObjects.add(org);
                // A disabled organization, or one whose content is older than the cut-off, is
                // skipped completely but still marked delivered.
                if (!getExportTopObjects().isDisabled(org) && !isOrgIoIgnore(orgSet)) {
                    addAllAudit(org);
                    orgSetsToExport.add(orgSet);
                    // Records the organization as delivered through regObj, which stops it from
                    // being collected again as a separate top object.
                    getExportTopObjects().addDelivered(org, regObj);

                    for (RegistryObject ro : getOrgRelated(orgSet)) {
                        addAllAudit(ro); // TODO: do not write to file , but to export
                        exportObjects.add(ro);
                        // Users are kept delivered with their organization, which ties them to the
                        // organization when deletion decisions are made.
                        if (ro instanceof User) // org is base for a delete at export
                            getExportTopObjects().addKeepDelivered(ro, org);
                    }

                    // Each organization type becomes an asset-type container rooted at the
                    // organization.
                    for (PolicyExportHandlerResult.OrgType orgType : orgSet.getOrgTypes())
                        addAssetTypesToExport(org, orgType.getObjects(), orgType.getWebdav());

                    // direct dependencies
                    Collection<RegistryObject> orgAssociatedObjects = orgSet.getAssociatedObjects();
                    for (RegistryObject orgAssociatedObject : orgAssociatedObjects) {
                    	if (logDebug)
                            logger.debug("orgAssociatedObject: " + orgAssociatedObject);

                        ExportResultRegistryObject objectToExport = getObjectToExport(orgAssociatedObject);
                        if (objectToExport != null) {
                            // Places an associated object under its organization's directory.
                            objectToExport.setTopObject(org);
                            objectsToExport.add(objectToExport);
                            addAllAudit(orgAssociatedObject, org);
                        }
                    }

                    // familie IO Collection
                    for (PolicyExportHandlerResult.ObjectSet orgObjectSet : orgSet.getOrgObjectSets()) {
                        if (logDebug)
                            logger.debug("orgObjectSet: " + orgObjectSet);

                        // Each object set has its own top object, which becomes the second
                        // directory level below the organization.
                        RegistryObject topObject = orgObjectSet.getTopObject();
                        // Added even when disabled, so that markDelivered still covers it at the
                        // end.
                        exportObjects.add(topObject);
                        if (!getExportTopObjects().isDisabled(topObject)) {
	                        for (RegistryObject orgObject : orgObjectSet.getObjects()) {
	                            if (logDebug)
	                                logger.debug("orgObject: " + orgObject);
	
	                            ExportResultRegistryObject objectToExport = getObjectToExport(orgObject);
	                            if (objectToExport != null) {
	                                objectToExport.setTopObject(org);
	                                // Two top objects: the clustered collector joins the
	                                // organization directory and the set's top-object directory
	                                // into one path.
	                                objectToExport.setTopObject2(topObject);
	                                addAllAudit(orgObject, org, topObject);
	                                objectsToExport.add(objectToExport);
	                            }
	                        }
	                        // These WebDAV entries are placed under the organization's directory.
	                        addWebdavToExport(orgObjectSet.getWebdav(), org); // with parent org 
	                        getExportTopObjects().addDelivered(topObject, org);
                        }
                    }

                    // Associated objects are added to exportObjects only after their results have
                    // been recorded, just so they are marked delivered.
                    exportObjects.addAll(orgAssociatedObjects);
                    Collection<String> orgAssociatedWebdav = orgSet.getAssociatedWebdav();
                    addWebdavToExport(orgAssociatedWebdav, org);
                    // WebDAV entries for disabled related objects are removed by matching their
                    // key id inside the URI. Only the first match per key is removed.
                    for (RegistryObject ro : getOrgRelatedDisabled(orgSet))
                        removeWebdavEntry(ro.getKey().getId());
                }
            }
            
            // Instance sets are handled like organization object sets, but each instance is placed
            // under the set's own top object.
            for (PolicyExportHandlerResult.ObjectSet instanceSet : exportResult.getInstanceSets()) {
                RegistryObject topObject = instanceSet.getTopObject();
                exportObjects.add(topObject);
                if (logDebug)
                    logger.debug("instanceSet(topObject): " + topObject);
                if (!getExportTopObjects().isDisabled(topObject)) {
	                // The instance set's top object is delivered through regObj, so it is not
	                // collected again as a separate top object.
	                getExportTopObjects().addDelivered(topObject, regObj);
	                for (RegistryObject instanceObject : instanceSet.getObjects()) {
	                    ExportResultRegistryObject objectToExport = getObjectToExport(instanceObject);
	                    if (objectToExport != null) {
	                        objectToExport.setTopObject(topObject);
	                        objectsToExport.add(objectToExport);
	                        addAllAudit(instanceObject, topObject); // TODO: do not write to file , but to export
	                    }
	                }
	                Collection<String> instanceWebdav = instanceSet.getWebdav();
	                addWebdavToExport(instanceWebdav, topObject); // with parent topObj (topObject)
                }
            }
            // Asset types of the result are rooted at the object that was collected.
            addAssetTypesToExport(regObj, exportResult.getAssetTypes(), exportResult.getWebdavAssetTypes());
            // Only organizations that were not skipped reach the OrgExportSet, which may then
            // collect their assets.
            getOrgExportSet().addAll(orgSetsToExport);
            getExportTopObjects().markDelivered(exportObjects);
            getExportTopObjects().markDelivered(orgObjects);

            if (logDebug) {
                traceResult(regObj, exportObjects, webdavObjects, exportResult.getAssetTypes());
                logger.debug("out: getFromCollectorPolicyNew: objectsToExport cnt: " + objectsToExport.size());
            }
        }

        /**
         * Applies only to organizations that are timestamp delayed. Such an organization is kept
         * if any non-disabled related object or any object-set top object was modified after the
         * cut-off. Otherwise it is recorded as ignored and skipped.
         */
        private boolean isOrgIoIgnore (PolicyExportHandlerResult.OrgSet orgSet)
            throws JAXRException {
            if (getExportTopObjects().isTimestampDelayedObject(orgSet.getOrganization())) {
            	if (logDebug)
            		logger.debug("isOrgIoIgnore(): " + orgSet.getOrganization());
                // Returns as soon as one modified object is found, so a single recent user keeps
                // the whole organization in the export.
                for (RegistryObject ro : getOrgRelated(orgSet)) {
                    if (TimestampUtil.isModifiedSince(ro, modifiedSinceTimestamp))
                        return false;
                }
                for (PolicyExportHandlerResult.ObjectSet orgObjectSet : orgSet.getOrgObjectSets()) {
                    RegistryObject ro = orgObjectSet.getTopObject();
                    if (TimestampUtil.isModifiedSince(ro, modifiedSinceTimestamp))
                        return false;
                 }
                // organization and all related (Users) are older than given timestamp
                getOrgExportSet().addIgnored(orgSet);
                // addIgnored, called just before this, marks the set as exported, so getForExport
                // never returns it. Its assets may still be collected.
                return true;
            }
            return false;
        }

        protected ExportResultRegistryObject getObjectToExport(RegistryObject exportObject) throws JAXRException {
            // The cast requires a registry-specific object. Embedded objects are replaced by their
            // enclosing object before the type check.
            SyneNiaRegistryObject masterobj = ((SyneNiaRegistryObject)exportObject).getEnclosingObject();
            if (ExportAssetType.isObjectTypeConcept(masterobj))
                return null;
            return new ExportResultRegistryObject(masterobj);
        }

        protected PolicyExportHandlerResult callOnExportPolicy(RegistryObject regObj, boolean withInstances) throws Exception {
            // create a policy client
            SyneNiaRegistryService rs = (SyneNiaRegistryService)regObj.getLifeCycleManager().getRegistryService();
            // The policy client is created from the connection of the object's own lifecycle
            // manager, not from jaxrConnection.
            SyneNiaConnection conn = (SyneNiaConnection)rs.getConnection();
            IPolicyClient policyClient = PolicyClientFactory.getPolicyClient(conn);

            PolicyExportHandlerParameters exportParameters =
                new PolicyExportHandlerParameters();
            exportParameters.setIncludeInstances(withInstances);
            exportParameters.setSubOrganizations(includeChildOrganizations);
            exportParameters.setExportOrganizationMode(getOrgParamMode());
            exportParameters.setIgnoreAssetTypes(getRuntimeParameter().isIgnoreAssetTypes());
            // Tells the policy handler whether this object was explicitly selected or was added
            // during collection.
            exportParameters.setSelectedObject(exportTopObjects.isExplicit(regObj));
            
            // Subclass hook that runs last, so it can override the parameters set above.
            // ObjectCollector uses it to request the short instance list.
            setAdditionalExportParameters(exportParameters);

            // Parameters go in under "exportParameters" and the result is read back under
            // "exportResult" from the same map.
            Map <String,Object> exportHandlerMap = new HashMap<String,Object>();
            exportHandlerMap.put("exportParameters", exportParameters);
            policyClient.onExport(regObj, exportHandlerMap);

            PolicyExportHandlerResult result =
                (PolicyExportHandlerResult)exportHandlerMap.get("exportResult");
            // Every object and URI in the result is reported to the callback before anything is
            // filtered or written.
            setCollectionEventCallback(result);
            return result;
        }

        private void setCollectionEventCallback (PolicyExportHandlerResult result) {
            // The HashSet removes duplicates, so an object that appears in several parts of the
            // result is reported once.
            HashSet<Object> objectList = new HashSet<Object>();

            objectList.addAll(result.getAssetTypes());

            for (PolicyExportHandlerResult.ObjectSet rObj : result.getInstanceSets()) {
                objectList.addAll(rObj.getObjects());
                objectList.add(rObj.getTopObject());
                objectList.addAll(rObj.getWebdav());
            }

            objectList.addAll(result.getNonShared());

            for (PolicyExportHandlerResult.OrgSet rObj : result.getOrganizationSets()) {
                objectList.addAll(rObj.getAssociatedObjects());
                objectList.addAll(rObj.getAssociatedWebdav());
                objectList.add(rObj.getOrganization());

                for (PolicyExportHandlerResult.ObjectSet objSet : rObj.getOrgObjectSets()) {
                    objectList.addAll(objSet.getObjects());
                    objectList.add(objSet.getTopObject());
                    objectList.addAll(objSet.getWebdav());
                }

                for (PolicyExportHandlerResult.OrgType orgType : rObj.getOrgTypes()) {
                    objectList.add(orgType.getConcept());
                    objectList.addAll(orgType.getObjects());
                    objectList.add(orgType.getTopObject());
                    objectList.addAll(orgType.getWebdav());
                }

                objectList.addAll(rObj.getRelatedObjects());
            }

            objectList.addAll(result.getRequired());
            objectList.addAll(result.getShared());
            objectList.addAll(result.getWebdavAssetTypes());
            objectList.addAll(result.getWebdavNonShared());
            objectList.addAll(result.getWebdavRequired());
            objectList.addAll(result.getWebdavShared());

            // A single accept call reports the whole mixed set of registry objects and WebDAV URI
            // strings.
            eventCallback.accept(objectList);
        }
        protected void setAdditionalExportParameters(PolicyExportHandlerParameters exportParameters) {
            // do nothing
        }

        /**
         * Promotes unreferenced objects to referenced top objects, and returns true when any was
         * newly added, so doCollect runs another cycle. Only concepts, classification schemes and
         * qualifying assets are considered, and neither the object nor its main object may be
         * disabled.
         */
        private boolean filterUnreferenced(Collection<RegistryObject> unrefObjects,
                Map<RegistryObject,Set<ExportResultRegistryObject>> exportObjectsMap)
            throws JAXRException {
            if (logDebug)
                logger.debug("in filterUnreferenced(): unreferenced objects: " + unrefObjects.size());

            boolean restart = false;
            for (RegistryObject unrefObject : unrefObjects) {
                // For example, an unreferenced concept of a non-predefined scheme adds the scheme
                // as a top object. When addReferenced returns false, because the scheme was
                // already added, nothing restarts.
                if (((unrefObject instanceof Concept) || (unrefObject instanceof ClassificationScheme)
                    || isUnrefAsset(unrefObject,exportObjectsMap))

                    && !exportTopObjects.isDisabled(unrefObject)
                    && !exportTopObjects.isDisabled(getMainObject(unrefObject))
                    && exportTopObjects.addReferenced(getMainObject(unrefObject))) {
                    if (logger.isDebugEnabled())
                        logger.debug("  filterUnreferenced(): add referenced object: "
                            + JAXRBasics.getObjectInfo(getMainObject(unrefObject))
                            + ", unref: " + JAXRBasics.getObjectInfo(unrefObject));
                    // A single newly added object is enough to repeat the cycle.
                    restart = true;
                }
            }
            if (logDebug)
                logger.debug("out filterUnreferenced(): " + restart
                   + ", exportTopObjects\n: "    + exportTopObjects);

            return restart;
        }

        /**
         * API portal objects never qualify. Other assets qualify when referenced assets are wanted
         * for their owning top object or when a referencing type marks the relationship as
         * required.
         */
        private boolean isUnrefAsset(RegistryObject unrefObject,Map<RegistryObject,Set<ExportResultRegistryObject>> exportObjectsMap) throws JAXRException {
        	return (!ExportAssetType.isAPIPortal(unrefObject))
                            && JAXRBasics.isAsset (unrefObject)
                            && (isIncludeReferencedAssets(unrefObject,exportObjectsMap)
                                || isMandatoryAssociation(unrefObject));
		}

		/**
		 * Outside a heterogeneous export this is just includeReferencedAssets. Inside one, it
		 * finds the first top object whose collected objects contain every referencer, and uses
		 * that top object's category flag. Because the map is a HashMap, when several top objects
		 * match, the choice among them follows hash order.
		 */
		private boolean isIncludeReferencedAssets(RegistryObject unrefObject,Map<RegistryObject,Set<ExportResultRegistryObject>> exportObjectsMap)
				throws JAXRException {
			if(isHeterogeneousObjectsExport){
				Set<RegistryObject> topObjectSet = exportObjectsMap.keySet();
				RegistryObject expectedTopObject = null;
				for (RegistryObject exportTopObject : topObjectSet) {
					Set<ExportResultRegistryObject> exportObjects = exportObjectsMap.get(exportTopObject);
					Set<RegistryObject> exportRegistryObjects = new HashSet<RegistryObject>();
					for(ExportResultRegistryObject exportRRO:exportObjects){
						exportRegistryObjects.add(exportRRO.getRegistryObject());
					}
					// An empty referencer list makes containsAll true, so the first top object in
					// iteration order is chosen.
					Collection<RegistryObject> referencersOfUnreferenced = exportReferences.getReferencersOfUnreferenced(unrefObject.getKey().getId());
					if(exportRegistryObjects.containsAll(referencersOfUnreferenced)){
						expectedTopObject = exportTopObject;
						break;
					}
				}
				
				// A top object that matches no category, or no matching top object at all, gives
				// false.
				if (expectedTopObject != null) {
					if (isAssetType(expectedTopObject)) {
						return includeReferencedAssetsOfType;
					} else if (isTaxonomy(expectedTopObject)) {
						return includeReferencedAssetsOfTaxonomy;
					} else if (isLCM(expectedTopObject)) {
						return includeReferencedAssetsOfLCM;
					} else if (isAsset(expectedTopObject)) {
						return includeReferencedAssetsOfAsset;
					}
				}
				return false;
			} else {
				return includeReferencedAssets;
			}
		}

        protected boolean isAsset(RegistryObject expectedTopObject) throws JAXRException {
        	return JAXRBasics.isAsset(expectedTopObject);
		}
        
        /**
         * An LCM object is a classification scheme carrying one fixed classification key.
         */
        protected boolean isLCM(RegistryObject expectedTopObject) throws JAXRException {
            SyneNiaRegistryObject csro = (SyneNiaRegistryObject)expectedTopObject;
            return (csro instanceof ClassificationScheme 
            		&& csro.isClassifiedWith("uddi:62410da4-ef68-11dc-a886-d365d156c97a"));
        }
        
        /**
         * A favourite is a registry entry carrying one fixed classification key.
         */
        protected boolean isFavourite(RegistryObject expectedTopObject) throws JAXRException {
            SyneNiaRegistryObject csro = (SyneNiaRegistryObject)expectedTopObject;
            return (csro instanceof RegistryEntry
            		&& csro.isClassifiedWith("uddi:dceb2e08-4bb8-11df-ae4b-8dd8da660c6e"));
        }

        /**
         * A taxonomy is a classification scheme that is not LCM, or a concept that is not an asset
         * type.
         */
        protected boolean isTaxonomy(RegistryObject expectedTopObject) throws JAXRException {
            SyneNiaRegistryObject csro = (SyneNiaRegistryObject)expectedTopObject;
            return (csro instanceof ClassificationScheme
            		&& !isLCM(expectedTopObject))
            		||(csro instanceof Concept && !isAssetType(expectedTopObject));
        }

        /**
         * An asset type is a concept that carries one fixed classification key or belongs to one
         * fixed classification scheme.
         */
        protected boolean isAssetType(RegistryObject expectedTopObject) throws JAXRException {
            SyneNiaRegistryObject csro = (SyneNiaRegistryObject)expectedTopObject;
            return (csro instanceof Concept 
            			&& (csro.isClassifiedWith("uddi:0890ce6f-eab5-11dc-97f4-a62991caebeb")
            				|| ((Concept)csro).getClassificationScheme().getKey().getId().equals("uddi:9de0173b-5117-11de-8cf9-da0192ff3739")));
        }

        /**
         * Turns a plain concept into its classification scheme, unless the scheme is null or
         * predefined. Asset-type concepts and every other object are returned unchanged.
         */
        protected RegistryObject getMainObject (RegistryObject regObj) throws JAXRException {
            if (regObj instanceof Concept && !ExportAssetType.isObjectTypeConcept(regObj)) {
                ClassificationScheme scheme = ((Concept)regObj).getClassificationScheme();
                if (scheme != null && !ExportRegistryObject.isPredefined(scheme))
                    return scheme;
            }
            return regObj;
        }

        /* Checks whether a referencer's type declares a required relationship to the type of unrefObject */

        private boolean isMandatoryAssociation (RegistryObject unrefObject) throws JAXRException {
            // Decides using the type descriptions of the objects that refer to the unreferenced
            // object.
            SyneNiaQueryManager cqm = (SyneNiaQueryManager)jaxrConnection.getBusinessQueryManager();
            Concept unrefType = unrefObject.getObjectType();

            if (logDebug)
                logger.debug("isMandatoryAssociation(): "
                    + unrefObject + ", " + JAXRBasics.getJAXRObjectName(unrefObject));

            Collection<RegistryObject> refs = exportReferences.getReferencersOfUnreferenced(unrefObject.getKey().getId());
            // The first relationship attribute of any referencer whose target types include the
            // unreferenced object's type decides the result, whether true or false. Later
            // attributes and later referencers are not examined.
            for (RegistryObject ref : refs) {
                String refType = ref.getObjectType().getValue();
                SyneNiaTypeDescription refAssetType = cqm.getTypeDescription(refType);
                Collection<SyneNiaRelationShipAttribute> relationShipAttributes = refAssetType.getRelationShipAttributes();

                for (SyneNiaRelationShipAttribute relationShipAttribute : relationShipAttributes) {
                    Collection<Concept> targetTypes = relationShipAttribute.getTargetTypes();
                    if (targetTypes.contains(unrefType)) {
                        boolean required = relationShipAttribute.isRequired();
                        if (logDebug)
                            logger.debug("isMandatoryAssociation(): isRequired: " + required);
                        return required;
                    }
                }
            }
            // False when no referencer has an attribute targeting this type, including when there
            // are no referencers.
            return false;
        }

        /**
         * Only asset-type concepts are marked delivered. Other type objects are left alone.
         */
        private void addTypesToTopObjects(Collection<RegistryObject> typeObjects)
            throws JAXRException {
            for (RegistryObject typeObject : typeObjects) {
                if (ExportAssetType.isObjectTypeConcept(typeObject))
                    exportTopObjects.addDelivered(typeObject);
            }
        }

        /**
         * Writes each entry at most once per run. The written-name register lives in the runtime
         * parameter, so a name that a later top object produces again is skipped silently.
         */
        protected void writeZipFileEntries(Collection<ExportZipFileEntry> zipFileEntries,
            SyneNiaRegistryObject registryObject) throws IOException {
            if (logDebug)
                logger.debug("writeZipFileEntries() start, number of entries: " + zipFileEntries.size());
            for (ExportZipFileEntry zipFileEntry : zipFileEntries) {
                String zipFileEntryName = zipFileEntry.getZipEntryName();
                
                if (logDebug)
                    logger.debug("next zipFileEntryName: " + zipFileEntry);
                
                // Duplicates are detected on the compare string derived from the entry name, not
                // on the raw name.
                String compareString = ExportZipFileEntry.getCompareString(zipFileEntryName);
                if (!getRuntimeParameter().isFilenameWritten(compareString)) {
                    getRuntimeParameter().setFilenameWritten(compareString);
                    zipFileEntry.writeToExportZipFile(getExportZipFile());
                    // The entry's own registry object is preferred. The caller's object is used
                    // only when the entry has none.
                    SyneNiaRegistryObject logObject = ((zipFileEntry.getRegistryObject() != null)
                        ? zipFileEntry.getRegistryObject() : registryObject);
                    // An explicit accept message takes precedence. Otherwise the object is
                    // reported, unless it is an auditable event or there is no object.
                    if (zipFileEntry.getAcceptMessage() != null)
                        eventCallback.accept(zipFileEntry.getAcceptMessage());
                    else if (logObject != null  && !(logObject instanceof AuditableEvent))
                        eventCallback.accept(logObject);
                }
            }
            if (logDebug)
                logger.debug("writeZipFileEntries() end");
        }

        /**
         * Debug-only listing of what the policy returned for one object. Both policy paths call it
         * only inside a debug guard.
         */
        protected void traceResult (RegistryObject regObj, Collection<RegistryObject> exportObjects,
            Collection<String> webdavObjects, Collection<RegistryObject> allTypesObjects) {
            logger.debug("Collection result for: " + regObj + ", \"" + JAXRBasics.getJAXRObjectName(regObj) + "\"");

            for (RegistryObject obj : exportObjects)
                logger.debug("  obj: " + obj + ", \"" + JAXRBasics.getJAXRObjectName(obj) + "\"");
            for (String obj : webdavObjects)
                logger.debug("  webdav: " + WebDAVFolderBasics.getRelativeWebDAVName(obj));
            for (RegistryObject obj : allTypesObjects)
                logger.debug("  asset obj: " + obj + ", \"" + JAXRBasics.getJAXRObjectName(obj) + "\"");
            
           
        }
    }

    /**
     * Flat layout: every object goes into the archive root, collection follows the older policy
     * path with auditing, and types and WebDAV content are written once in exportFinal.
     */
    class ExportCollector extends AbstractExportCollector {

        public ExportCollector (ExportRuntimeParameter runtimeParameter, com.synenia.importexport.ExportTopObjects exportTopObjects) {
            super(runtimeParameter, exportTopObjects);
        }

        boolean withAudit () {
            return true;
        }

        void export(RegistryObject topObj, Set<ExportResultRegistryObject> objectsToExport) throws Exception {
            exportObjects(topObj, objectsToExport);
        }

        /**
         * An embedded top object is not exported. It only produces warning INMIEW0008.
         */
        void handleEmbeddedObject (SyneNiaRegistryObject registryObject) {
            com.synenia.jaxr.importexport.ExportException exportEx = msg.getExportException("INMIEW0008");
            eventCallback.warning(registryObject, exportEx);
        }

        protected void getFromCollectorPolicy(RegistryObject regObj, Set<ExportResultRegistryObject> objectsToExport, boolean withInstances)
            throws Exception {
            getFromCollectorPolicyOld(regObj, objectsToExport, withInstances);
        }

        protected Collection<RegistryObject> getAllTypeObjects () {
            return getAllTypeObjectsOld();
        }

        /**
         * Writes all asset types first, then all WebDAV content gathered over the run, and keeps
         * the WebDAV failures for handleWarnings.
         */
        void exportFinal() throws Exception {
            ExportAssetType exportAssetType = new ExportAssetType(getRuntimeParameter(), getTypesToExport());
            Collection<ExportZipFileEntry> assetZipFileEntries = exportAssetType.export();
            writeZipFileEntries(assetZipFileEntries, null);

            ExportWebdav exportWebdav =
                new ExportWebdav(getRuntimeParameter(), getWebdavToExport());
            Collection<ExportZipFileEntry> webdavZipFileEntries = exportWebdav.export();
            writeZipFileEntries(webdavZipFileEntries, null);
            addWebdavFailures(exportWebdav.getFailures());
        }

        void checkModified (Set<ExportResultRegistryObject> objectsToExport) throws Exception {
            // Applies only when isConnectionCreated() is false. Any modified object in the set
            // then flags the connection through setObjectsModified.
            if  (!jaxrConnection.isConnectionCreated()) {
                for (ExportResultRegistryObject exportRegistryObject : objectsToExport) {
                    SyneNiaRegistryObject regObj = exportRegistryObject.getRegistryObject();
                    if (regObj.isModified()) {
                    	if (logDebug)
                    	    logger.debug("checkModified: modified object: " + regObj);
                        jaxrConnection.setObjectsModified();
                    }
                }
            }
        }

        /**
         * Writes the top object's objects, then any audit objects the audit iterator returns, then
         * every organization set that getForExport has not returned before.
         */
        protected void exportObjects(RegistryObject topObj, Set<ExportResultRegistryObject> objectsToExport) throws Exception {
            if (logDebug)
                logger.debug("in ExportCollector:exportObjects(), number of objects: " + objectsToExport.size());

            for (ExportResultRegistryObject resultRegistryObject : objectsToExport) {
                exportObject(resultRegistryObject, topObj, objectsToExport);
            }

            // Audit objects are written under the current top object as well.
            ExportAudit.AuditIterator auditIter = getExportAudit().getAuditIterator();
            ExportResultRegistryObject auditRegObj;
            while ((auditRegObj = auditIter.next()) != null)
                 exportObject(auditRegObj, topObj, objectsToExport);

            // getForExport marks each set as exported, so an organization is written with the
            // first top object that follows its collection.
            for (PolicyExportHandlerResult.OrgSet orgset : getOrgExportSet().getForExport()) {
                Organization org = orgset.getOrganization();
                if (logDebug)
                    logger.debug("exportObjects: next org object: " + JAXRBasics.getObjectInfo(org));
                try {
                    ExportOrganizationRegistryObject exportable =
                        (ExportOrganizationRegistryObject)ExportRegistryObjectFactory.getInstance((SyneNiaRegistryObject)org, getRuntimeParameter());
                    // The organization is written together with its non-disabled related objects.
                    exportable.setRelatedObjects(getOrgRelated(orgset)); // TODO: write to file, do not collect
                    Collection<ExportZipFileEntry> zipFileEntries = exportable.getExportZipFileEntries();
                    writeZipFileEntries(zipFileEntries, (SyneNiaRegistryObject) org);
                 } catch (com.synenia.jaxr.importexport.ExportException exportException) {
                    logger.error("exception in export()", exportException);
                    // A failed organization is rejected through the callback, and the remaining
                    // organizations are still written.
                    rejectCallback(org, exportException);
                }
            }
            
            if (logDebug)
                logger.debug("out ExportCollector:exportObjects()");
        }

        /**
         * Places one object in its directory and writes its entries. An ExportException rejects
         * the object, except for auditable events, and any other exception ends the run.
         */
        protected void exportObject(ExportResultRegistryObject resultRegistryObject, RegistryObject topObj,
            Set<ExportResultRegistryObject> objectsToExport) throws Exception {
            SyneNiaRegistryObject registryObject = resultRegistryObject.getRegistryObject();

            if (logDebug)
                logger.debug("exportObjects: next object: " + JAXRBasics.getObjectInfo(registryObject));
            try {
                RegistryObjectExportable exportable =
                    ExportRegistryObjectFactory.getInstance(registryObject, getRuntimeParameter());

                // The subclass may move the object under a different top object, such as its
                // classification scheme.
                RegistryObject effectiveTopObj = getTopObject(topObj, resultRegistryObject, objectsToExport);
                // When a second top object is set, the directory nests both levels, organization
                // first and then the object-set top object.
                if (resultRegistryObject.getTopObject2() != null)
                    exportable.setDirectory(getDirectoryForObject(effectiveTopObj, resultRegistryObject.getTopObject2(), registryObject));
                else
                    exportable.setDirectory(getDirectoryForObject(effectiveTopObj, registryObject));

                Collection<ExportZipFileEntry> zipFileEntries = exportable.getExportZipFileEntries();
                writeZipFileEntries(zipFileEntries, registryObject);
                // Failures of external-link WebDAV content are kept for handleWarnings.
                addWebdavFailures(exportable);
            } catch (com.synenia.jaxr.importexport.ExportException exportException) {
                logger.error("exception in export()", exportException);
                if (!(registryObject instanceof AuditableEvent)) // TODO: ExportAuditableEvent.isAllowed() ?
                    rejectCallback(registryObject, exportException);
            }
        }

        /**
         * The flat layout puts every object in the archive root.
         */
        protected String getDirectoryForObject (RegistryObject topObj, RegistryObject regObj)
        throws JAXRException {
            return "";
        }

        protected String getDirectoryForObject (RegistryObject topObj, RegistryObject topObj2, RegistryObject regObj)
        throws JAXRException {
            return "";
        }

        /**
         * The base version keeps the top object that doCollect is processing.
         */
        protected RegistryObject getTopObject (RegistryObject topObj, ExportResultRegistryObject resultObject,
            Set<ExportResultRegistryObject> objectsToExport) throws JAXRException {
            return topObj;
        }

        /**
         * Dependencies are not tracked here.
         */
        void handleDependencies (RegistryObject topObj, Set<ExportResultRegistryObject> exportResults)
                throws JAXRException {
            // do nothing, handled by top objects
        }

        void discoverTopObjects (com.synenia.importexport.ExportTopObjects topObjects) {
            // do nothing
        }
    }

    /**
     * Clustered layout: each top object gets its own directory for its objects and WebDAV content,
     * and each asset type gets a type directory in exportFinal. Collection uses the newer policy
     * path.
     */
    class ExportClusterCollector extends ExportCollector {

        public ExportClusterCollector (ExportRuntimeParameter runtimeParameter, com.synenia.importexport.ExportTopObjects exportTopObjects) {
            super(runtimeParameter, exportTopObjects);
        }

        /**
         * Writes the objects, then the WebDAV entries gathered for this top object, then any extra
         * entries, and clears the WebDAV set so the next top object starts empty.
         */
        void export (RegistryObject topObj, Set<ExportResultRegistryObject> objectsToExport)
            throws Exception {
            super.exportObjects(topObj, objectsToExport);

            if (logDebug)
                logger.debug("export(): objects done, now process webdav");

            ExportWebdav exportWebdav =
                new ExportWebdav(getRuntimeParameter(), getWebdavToExport());
            // Every WebDAV file of this top object goes into the top object's directory.
            exportWebdav.setDirectory(getObjectDirectoryName(topObj));
            Collection<ExportZipFileEntry> webdavZipFileEntries = exportWebdav.export();
            // for each topObj, no registry object
            writeZipFileEntries(webdavZipFileEntries, null);
            writeZipFileEntries(getAdditionalZipFileEntries(topObj), null); // include additional files in swagger/openApi file
            addWebdavFailures(exportWebdav.getFailures());
            // Without this reset, the next top object would write these URIs again, and the
            // written-name check would skip them instead.
            resetWebdav();
        }

        /**
         * For each asset-type container, writes the type objects, then the audit entries of those
         * objects, then the type's WebDAV files into its type directory.
         */
        void exportFinal() throws Exception {
            if (logDebug)
                logger.debug("exportFinal() in");

            for (AssetTypeContainer atc : getAssetTypesToExport()) {
                Concept topObj = atc.getAssetType();
                Collection<RegistryObject> exportTypesObjects = new ArrayList<RegistryObject>();
                exportTypesObjects.addAll(atc.getAssetTypeObjects());

                // Type objects are added to the audit before the type is exported, so the iterator
                // below can return their audit entries.
                for (RegistryObject exportType : exportTypesObjects)
                    getExportAudit().add(exportType);

                ExportAssetType exportAssetType = new ExportAssetType(getRuntimeParameter(), exportTypesObjects, topObj);
                Collection<ExportZipFileEntry> assetZipFileEntries = exportAssetType.export();
                writeZipFileEntries(assetZipFileEntries, null);

                ExportAudit.AuditIterator auditIter = getExportAudit().getAuditIterator();
                ExportResultRegistryObject res;
                while ((res = auditIter.next()) != null) {
                    Collection<ExportZipFileEntry> auditZips = exportAssetType.getZipFileEntries(res.getRegistryObject());
                    writeZipFileEntries(auditZips, null);
                }

                Collection<ExportWebdavEntry> typeWebdavURIs = new ArrayList<ExportWebdavEntry>();
                for (String typeURI : atc.getAssetTypeWebdav())
                    typeWebdavURIs.add(new ExportWebdavEntry(typeURI));

                ExportWebdav exportWebdav = new ExportWebdav(getRuntimeParameter(), typeWebdavURIs);
                // Type WebDAV files go into the type's own directory, not into a top-object
                // directory.
                String typeDirectory = getRuntimeParameter().getFilenameHandler().getTypeDirectoryName(topObj);
                exportWebdav.setDirectory(typeDirectory);
                Collection<ExportZipFileEntry> webdavZipFileEntries = exportWebdav.export();
                writeZipFileEntries(webdavZipFileEntries, null);
                addWebdavFailures(exportWebdav.getFailures());
            }

            if (logDebug)
                logger.debug("exportFinal() out");
        }

        protected RegistryObject getTopObject (RegistryObject topObj, ExportResultRegistryObject resultObject,
                Set<ExportResultRegistryObject> objectsToExport) throws JAXRException {
            // A top object that the policy path set on the result wins over the one being
            // processed.
            if (resultObject.getTopObject() != null)
                return resultObject.getTopObject();

            // A plain concept is placed under its classification scheme if that scheme is in the
            // same result set. For example, a concept top object whose scheme was also collected
            // is written into the scheme's directory.
            if (topObj instanceof Concept && !ExportAssetType.isObjectTypeConcept(topObj)) {
                Concept c = (Concept)topObj;
                ClassificationScheme scheme = c.getClassificationScheme();
                if (containsObject(scheme, objectsToExport))
                    return scheme;
            }
            // Otherwise the top object being processed is used.
            return super.getTopObject(topObj, resultObject, objectsToExport);
        }

        /**
         * Matches on equals against each result's registry object. A null scheme never matches.
         */
        private boolean containsObject (RegistryObject regObj, Set<ExportResultRegistryObject> objectsToExport) {
            if (regObj != null) {
                for (ExportResultRegistryObject objectToExport : objectsToExport) {
                    if (regObj.equals(objectToExport.getRegistryObject()))
                        return true;
                }
            }
            return false;
        }

        protected String getDirectoryForObject (RegistryObject topObj, RegistryObject regObj)
                throws JAXRException {
            // The top object itself is named with its prefix at archive level. Other objects go
            // into the top object's directory.
            if (topObj.equals(regObj))
                return getRuntimeParameter().getFilenameHandler().getObjectPrefix(topObj);
            return getObjectDirectoryName(topObj);
        }

        /**
         * Joins the directory of the first top object and the directory of the second. When regObj
         * equals topObj2, the second part is the prefix of topObj2 rather than its directory.
         */
        protected String getDirectoryForObject (RegistryObject topObj, RegistryObject topObj2, RegistryObject regObj)
                throws JAXRException {
            String topDir = getDirectoryForObject(topObj, regObj);
            String subDir = getDirectoryForObject(topObj2, regObj);
            return topDir + subDir;
        }

        /**
         * The directory name is derived from the top object's prefix and the object itself by the
         * filename handler.
         */
        private String getObjectDirectoryName (RegistryObject topObj) throws JAXRException {
            String prefix = getRuntimeParameter().getFilenameHandler().getObjectPrefix(topObj);
            return getRuntimeParameter().getFilenameHandler().getDirectoryName(prefix, topObj);
        }

        // Familie IO Collector: leading IO, related IOs are exported internally
        protected void getFromCollectorPolicy (RegistryObject regObj, Set<ExportResultRegistryObject> objectsToExport,
                boolean withInstances)
            throws Exception {
            getFromCollectorPolicyNew(regObj, objectsToExport, withInstances);
        }

        protected Collection<RegistryObject> getAllTypeObjects () {
            return getAllTypeObjectsNew();
        }
    }

    /**
     * Download variant of the clustered collector. Services contribute only their WebDAV files and
     * API documents, and every other object is collected as the clustered collector does.
     */
    class ServiceSpecificDownloadCollector extends ExportClusterCollector {
        public ServiceSpecificDownloadCollector(ExportRuntimeParameter runtimeParameter, com.synenia.importexport.ExportTopObjects exportTopObjects) {
            super(runtimeParameter, exportTopObjects);
        }

        protected void getFromCollectorPolicy(RegistryObject regObj, Set<ExportResultRegistryObject> objectsToExport,
        		boolean withInstances)
            throws Exception {
            // For a service, objectsToExport stays empty, so no registry object of the service is
            // written, only its files.
            if (regObj instanceof Service) {
                if (logDebug)
                    logger.debug("in ServiceSpecificDownloadCollector.getFromCollectorPolicy() service: " + JAXRBasics.getObjectInfo(regObj));
                Service service = (Service)regObj;
                // OData services use their own collector, and its WebDAV URIs are taken
                // unfiltered.
                if (ExportAssetType.isAnyODataService(service)) {
                    DownloadODataServiceCollector downloadColl =
                        new DownloadODataServiceCollector(service);
                    addWebdavToExport(downloadColl.getWebdavURIs());
                } else {
                    WebServiceAbstractCollector downloadColl;
                    if (ExportAssetType.isAnyXMLRestService(service)) {
                    	if (isCreateSwaggerElink() ) {
                    		SwaggerAttach swaggerAttach = new SwaggerAttach(jaxrConnection);
                    		// The service is replaced by what invokeAPIExportService returns, and
                    		// that replacement feeds the collector below.
                    		service = swaggerAttach.invokeAPIExportService(service);
                    	}
                        downloadColl = new DownloadRESTServiceCollector(jaxrConnection.getConnection(), service);
                        // The filter must run before getWebdavURIs is read. Otherwise the attached
                        // specification files would still be exported.
                        filterAttachedSwaggers(downloadColl);
                    }
                    else {
                    	downloadColl = new DownloadServiceCollector(jaxrConnection.getBusinessQueryManager(), service);
                    }
                    addWebdavToExport(downloadColl.getWebdavURIs());
                }
            } else {
                super.getFromCollectorPolicy(regObj, objectsToExport, withInstances);
            }
        }

        /**
         * Removes the URI of every external link that has a slot named ExporterSpecCategory from
         * the collector's required WebDAV URIs.
         */
        private void filterAttachedSwaggers(WebServiceAbstractCollector downloadColl) throws JAXRException {
            Collection<RegistryObject> regObjects = downloadColl.getObjectList();
            for (RegistryObject regObject : regObjects) {
                if (regObject instanceof ExternalLink) {
                    Collection<Slot> slots = regObject.getSlots();
                    for (Slot slot : slots) {
                        if ("ExporterSpecCategory".equals(slot.getName())) {
                            String elinkUri = ((ExternalLink)regObject).getExternalURI();
                            // Removal goes by the link's external URI. Several such slots on one
                            // link just repeat the same removal.
                            downloadColl.getRequiredWebdavURIs().remove(elinkUri);
                        }
                    }
                }
            } 
        }
        
        /**
         * Adds a Swagger JSON document and an OpenAPI JSON document for an XML REST service top
         * object. Other top objects get only the base list.
         */
        protected Collection<ExportZipFileEntry> getAdditionalZipFileEntries(RegistryObject topObj) {
            Collection<ExportZipFileEntry> entries = super.getAdditionalZipFileEntries(topObj);
            try {
               if (topObj instanceof Service && ExportAssetType.isAnyXMLRestService((Service)topObj)) {
                   RestServiceHandler restHandler = new RestServiceHandler(jaxrConnection.getCSConnection());
                   String swaggerContent = restHandler.getSwaggerDocument((Service)topObj);
                   // For a service named "Orders", the entries are BPEL_DIR + "/Orders.json" and
                   // BPEL_DIR + "/OpenAPI-Orders.json".
                   String entryName =  DownloadOperation.BPEL_DIR + "/" + JAXRBasics.getJAXRObjectName(topObj) + ".json";

                   createTextFileEntry(entries, entryName, swaggerContent, topObj);
                   
                   String openApiContent = restHandler.getOpenAPIDocument((Service)topObj);
                   String openApiEntryName =  DownloadOperation.BPEL_DIR + "/OpenAPI-" + JAXRBasics.getJAXRObjectName(topObj)  + ".json";
                   createTextFileEntry(entries, openApiEntryName, openApiContent, topObj);
               }
            } catch (Exception e) { 
                // Any failure is only logged. Entries added before the failure are still returned.
                logger.warn("getAdditionalZipFileEntries(): ignore exception: " + e);
            }
            return entries;
        }

        /**
         * The entry is stored as text/plain with the current time and is attributed to the top
         * object for the accept message.
         */
        private void createTextFileEntry(Collection<ExportZipFileEntry> entries, String entryName, String fileContent, RegistryObject topObj) {
            ExportZipFileEntry jsonZip = new ExportZipFileEntry(entryName, new Date(), 
                 "text/plain", fileContent, (SyneNiaRegistryObject)topObj); 
            entries.add(jsonZip);
        }
    }

    /**
     * Dry-run collector: it follows the newer policy path without auditing and writes nothing. It
     * counts distinct toString values of objects, WebDAV URIs, types and organizations, and
     * records dependents for getMainObjectsToExportMap.
     */
    class ObjectCollector extends AbstractExportCollector {
        /**
         * A HashSet of toString values, so the same object or URI seen twice is counted once.
         */
        private Collection<String> objectKeys;

        public ObjectCollector (ExportRuntimeParameter runtimeParameter, com.synenia.importexport.ExportTopObjects exportTopObjects) {
            super(runtimeParameter, exportTopObjects);
            objectKeys = new HashSet<String>();
        }

        boolean withAudit () {
            return false;
        }

        public int getObjectCount () {
            return objectKeys.size();
        }

        void export(RegistryObject topObj, Set<ExportResultRegistryObject> objectsToExport) throws Exception {
            collect(getCollectedObjects(objectsToExport));
        }

        /**
         * The raw list mixes registry objects with the WebDAV URI strings of each object's
         * exportable.
         */
        private Collection getCollectedObjects (Set<ExportResultRegistryObject> objectsToExport)
            throws com.synenia.jaxr.importexport.ExportException {
            Collection coll = new ArrayList();
            for (ExportResultRegistryObject objectToExport : objectsToExport) {
                SyneNiaRegistryObject regObj = objectToExport.getRegistryObject();
                coll.add(regObj);
            	RegistryObjectExportable exportable =
                ExportRegistryObjectFactory.getInstance(regObj, getRuntimeParameter());
            	coll.addAll(exportable.getWebdavUris());
            }
            return coll;
        }

        void handleEmbeddedObject (SyneNiaRegistryObject registryObject) {
            // do nothing
        }

        /**
         * Asks the policy handler for the short instance list, which is enough for counting.
         */
        protected void setAdditionalExportParameters(PolicyExportHandlerParameters exportParameters) {
    		// only keys!!! we don't need here objects
        	exportParameters.setInstanceShortList(true);
		}

        /**
         * Counts what the writing collectors would write at the end: WebDAV entries, asset-type
         * objects and their files, and pending organizations with their related objects.
         */
        void exportFinal() throws Exception {
            collect(getWebdavToExport());

            for (AssetTypeContainer atc : getAssetTypesToExport()) {
                collect(atc.getAssetTypeObjects());
                collect(atc.getAssetTypeWebdav());
            }

            for (PolicyExportHandlerResult.OrgSet orgset : getOrgExportSet().getForExport()) {
                collect(RegistryUtil.getAsCollection(orgset.getOrganization()));
                collect(getOrgRelated(orgset));
            }
        }

        /**
         * Counting is by toString, so two different objects with the same string form count as
         * one.
         */
        private void collect(Collection<?> objs) {
            for (Object o : objs)
                objectKeys.add(o.toString());
        }

        void checkModified (Set<ExportResultRegistryObject> objectsToExport) throws Exception {
            // do nothing
        }

        protected void getFromCollectorPolicy (RegistryObject regObj, Set<ExportResultRegistryObject> objectsToExport, boolean withInstances)
            throws Exception {
            getFromCollectorPolicyNew(regObj, objectsToExport, withInstances);
        }

        protected Collection<RegistryObject> getAllTypeObjects () {
            return getAllTypeObjectsNew();
        }

        /**
         * Every latest unreferenced non-asset becomes a dependent of the top object, mapped to its
         * main object. Assets are added only when isIncludeReferencedAssets allows it for this top
         * object.
         */
        void handleDependencies (RegistryObject topObj, Set<ExportResultRegistryObject> exportResults)
                throws JAXRException {
            Collection<RegistryObject> unrefObjects = exportReferences.getLatestUnreferenced();
            for (RegistryObject unrefObject: unrefObjects) {
               if (!JAXRBasics.isAsset(unrefObject))
                   exportTopObjects.addDependent(topObj, getMainObject(unrefObject));
               else {
                   if (isIncludeReferencedAssets(topObj))
                       exportTopObjects.addDependent(topObj, getMainObject(unrefObject));
               }
            }
        }

        void discoverTopObjects (com.synenia.importexport.ExportTopObjects topObjects) {
            // no new objects, just the already selected organization objects
        }

        /**
         * Like the outer version, but it classifies the top object directly instead of searching
         * the collected objects for the referencers.
         */
        private boolean isIncludeReferencedAssets(RegistryObject topObj) throws JAXRException {
			if(isHeterogeneousObjectsExport){
				if (isAssetType(topObj)) {
					return includeReferencedAssetsOfType;
				} else if (isTaxonomy(topObj)) {
					return includeReferencedAssetsOfTaxonomy;
				} else if (isLCM(topObj)) {
					return includeReferencedAssetsOfLCM;
				} else if(JAXRBasics.isAsset(topObj)) {
					return includeReferencedAssetsOfAsset;
				}
				return false;
			} else {
				return includeReferencedAssets;
			}
		}
    }

    /**
     * Records per cycle which top objects were still undelivered and what was collected from them,
     * for the display in main.
     */
    class ObjectCallingCollector extends ObjectCollector {
        private List<CollectorResults> collectorResult;

        public ObjectCallingCollector (ExportRuntimeParameter runtimeParameter, com.synenia.importexport.ExportTopObjects exportTopObjects) {
            super(runtimeParameter, exportTopObjects);
            collectorResult = new ArrayList<CollectorResults>();
        }

        public List<CollectorResults> getCollectorResult() {
            return collectorResult;
        }

        /**
         * Each cycle opens a new result with the objects still undelivered at its start.
         */
        void discoverTopObjects (com.synenia.importexport.ExportTopObjects topObjects) {
            CollectorResults newCollectorResult = new CollectorResults(topObjects.getUndelivered());
            collectorResult.add(newCollectorResult);
        }

        /**
         * Stores the registry objects of each collected result in the current cycle.
         */
        void export(RegistryObject topObj, Set<ExportResultRegistryObject> objectsToExport) throws Exception {
            Collection<RegistryObject> exportObjects = new ArrayList<RegistryObject>();
            for (ExportResultRegistryObject objectToExport : objectsToExport)
                exportObjects.add(objectToExport.getRegistryObject());
            putExportObjects(exportObjects);
        }

        protected void addAssetTypesToExport(RegistryObject rootObject, Collection<RegistryObject> typeObjects,
            Collection<String> typeWebdav)
            throws JAXRException {
            super.addAssetTypesToExport(rootObject, typeObjects, typeWebdav);
            // Type objects are recorded as well, including any that addAssetTypesToExport filtered
            // out.
            putExportObjects(typeObjects);
        }

        /**
         * Appends to the newest cycle's result. Before the first cycle there is none, and the
         * objects are not stored.
         */
        private void putExportObjects (Collection<RegistryObject> exportObjects) {
            int currCnt = collectorResult.size();
            if (currCnt > 0) {
                CollectorResults currentRes = collectorResult.get(currCnt - 1);
                currentRes.getExportObjects().addAll(exportObjects);
            }
        }
    }

    /**
     * One collection cycle: the objects it started from and the objects it collected.
     */
    public static class CollectorResults {
        Collection<RegistryObject> collectorObjects;
        Collection<RegistryObject> exportObjects;

        CollectorResults(Collection<RegistryObject> collectorObjects) {
            this.collectorObjects = collectorObjects;
            this.exportObjects = new HashSet<RegistryObject>();
        }

        Collection<RegistryObject> getCollectorObjects() {
            return collectorObjects;
        }

        Collection<RegistryObject> getExportObjects() {
            return exportObjects;
        }
    }

    /**
     * Wraps one organization set with two one-way flags, one for being written and one for having
     * its assets collected.
     */
    static class OrgExport {
        private PolicyExportHandlerResult.OrgSet orgSet;
        private boolean exported;
        private boolean assetsCollected;

        public OrgExport (PolicyExportHandlerResult.OrgSet orgSet) {
            this.orgSet = orgSet;
            exported = false;
            assetsCollected = false;
        }

        public boolean isExported() {
            return exported;
        }

        public void setExported() {
            exported = true;
        }

        public boolean isAssetsCollected() {
            return assetsCollected;
        }

        public void setAssetsCollected() {
            assetsCollected = true;
        }

        public PolicyExportHandlerResult.OrgSet getOrgSet() {
            return orgSet;
        }
    }

    /**
     * Tracks organization sets across the run so that each is written once and its assets are
     * collected once.
     */
    class OrgExportSet {
        private Collection<OrgExport> exportSet;

        public OrgExportSet () {
            exportSet = new HashSet<OrgExport>();
        }

        /**
         * Duplicates are detected with equals by a linear scan, and a duplicate returns false.
         */
        private boolean add (PolicyExportHandlerResult.OrgSet orgSet) {
            for (OrgExport oe : exportSet) {
                if (orgSet.equals(oe.getOrgSet()))
                    return false;
            }
            exportSet.add(new OrgExport(orgSet));
            return true;
        }

        /**
         * An ignored set is marked exported at once, so it is never written, but its assets are
         * still collected if orgWithAssets is on.
         */
        public void addIgnored (PolicyExportHandlerResult.OrgSet orgSet) throws JAXRException {
            if (add(orgSet)) {
                for (OrgExport oe : exportSet) {
                    if (orgSet.equals(oe.getOrgSet())) {
                        oe.setExported();
                        addAssetsOfOrg();
                        break;
                    }
                }
            }
        }

        public void addAll(Collection<PolicyExportHandlerResult.OrgSet> orgSets)
            throws JAXRException {
            for (PolicyExportHandlerResult.OrgSet orgSet : orgSets) {
                // Asset collection runs only after a set is newly added, and then covers every set
                // still pending.
                if (add(orgSet))
                    addAssetsOfOrg();
            }
        }

        /**
         * Returns the sets that have not been exported and marks them, so a second call returns
         * only sets added in between.
         */
        public Collection<PolicyExportHandlerResult.OrgSet> getForExport () {
            Collection<PolicyExportHandlerResult.OrgSet> orgSets = new ArrayList<PolicyExportHandlerResult.OrgSet>();
            for (OrgExport oe : exportSet) {
                if (!oe.isExported()) {
                    orgSets.add(oe.getOrgSet());
                    oe.setExported();
                }
            }
            return orgSets;
        }

        /**
         * When orgWithAssets is on, finds each pending organization's assets, filtered by the
         * cut-off if one is set, and adds them as referenced top objects and as dependents of the
         * organization.
         */
        void addAssetsOfOrg () throws JAXRException {
            if (orgWithAssets) {
                for (OrgExport oe : exportSet) {
                    if (!oe.isAssetsCollected()) {
                        Organization org = oe.getOrgSet().getOrganization();
                        OrganizationAssets oa = new OrganizationAssets(jaxrConnection.getBusinessQueryManager(), org);
                        Collection<RegistryObject> assets = (modifiedSinceTimestamp == null)
                              ? oa.findAssets(null) : oa.findAssets(null, modifiedSinceTimestamp);
                        // The assets become referenced top objects, so the collection loop picks
                        // them up in its next cycles.
                        exportTopObjects.addAllReferenced(assets);
                        exportTopObjects.addAllDependent(org, assets);
                        oe.setAssetsCollected();
                    }
                }
            }
        }
    }

    static class AssetTypeContainer {
        private Concept assetType;
        private Collection<RegistryObject> assetTypeObjects;
        private Collection<String> assetTypeWebdav;

        public AssetTypeContainer (Concept assetType, Collection<RegistryObject> assetTypeObjects, Collection<String> assetTypeWebdav) {
            // A null asset type is rejected, because equals and hashCode rely on it.
            if (assetType == null)
                throw new IllegalArgumentException("assetType");

            this.assetType = assetType;
            this.assetTypeObjects = assetTypeObjects;
            // WebDAV URIs passed to the constructor are converted to relative names. URIs added
            // later through addAssetTypeWebdav are stored as given.
            this.assetTypeWebdav = new HashSet<String>();
            for (String webdavURI : assetTypeWebdav)
                this.assetTypeWebdav.add(WebDAVFolderBasics.getRelativeWebDAVName(webdavURI));
        }

        public Concept getAssetType () {
            return assetType;
        }

        public Collection<RegistryObject> getAssetTypeObjects () {
            return assetTypeObjects;
        }

        public void addAssetTypeObject (RegistryObject typeObj) throws JAXRException {
            assetTypeObjects.add(typeObj);
            if (typeObj instanceof SyneNiaExternalLink) {
                SyneNiaExternalLink elink = (SyneNiaExternalLink)typeObj;
                // Only relative external links contribute a WebDAV file. Their external URI is
                // added without conversion.
                if (elink.isRelative())
                    addAssetTypeWebdav(elink.getExternalURI());
            }
        }

        public Collection<String> getAssetTypeWebdav () {
            return assetTypeWebdav;
        }

        public void addAssetTypeWebdav (String assetTypeWebdav) {
            this.assetTypeWebdav.add(assetTypeWebdav);
        }

        /**
         * Counts type objects plus distinct WebDAV names.
         */
        public int getObjectCount () {
            return assetTypeObjects.size() + assetTypeWebdav.size();
        }

        /**
         * Equality and hashCode use only the asset type, so containers with different objects
         * still compare equal.
         */
        public boolean equals (Object obj) {
            if (!(obj instanceof AssetTypeContainer))
                return false;
            AssetTypeContainer atc = (AssetTypeContainer)obj;
            return assetType.equals(atc.getAssetType());
        }

        public int hashCode() {
            return assetType.hashCode();
        }

        public String toString() {
            StringBuffer sb = new StringBuffer(30);
            sb.append("Asset type: ");
            sb.append(JAXRBasics.getObjectInfo(assetType));
            sb.append('\n');
            for (RegistryObject ro : assetTypeObjects) {
                sb.append("  obj: ");
                sb.append(JAXRBasics.getObjectInfo(ro));
                sb.append('\n');
            }
            return sb.toString();
        }
    }

    /** 
     * <p>
     * Exports objects from a SyneNia registry to a ZIP file for further importing
     * into other registries. The objects to be exported must be identified via a
     * command-line parameters.
     * <p/>
     *
     * @param args
     *  The command-line arguments.
     **/
    public static void main(String[] args) {

        boolean setIncludeInstances = true;
        boolean setDeleteAfterExport = false;
        boolean orgWithPL = false;
        boolean orgWithoutRelated = false;
        boolean orgWithChild = true;
        boolean minimizeAuditableEvents = false;
        boolean withReferencedAssets = false;
        boolean orgWithAssets = false;
        boolean displaymainobjects = false;
        boolean displaycollectorresult = false;
        boolean displayfull = false;
        boolean ignoreTypes = false;
        boolean includeFavorites = false;
        // Collects every recognized option and its value for display. This buffer is not printed
        // later.
        StringBuffer displayOptions = new StringBuffer();
        // The keys given with -ignore are applied after all objects have been added.
        Collection<String> ignoreKeys = new ArrayList<String>();
        Collection<String> savedSearches = new ArrayList<String>();
        Collection<String> searchesFiles = new ArrayList<String>();
        Collection<String> targetNames = new ArrayList<String>();
        String savedSearchUser = null;
        String modifiedSince = null;

        if (logDebug)
            logger.debug("in ExportOperation:main()");

        // Options come first and are matched without regard to case. The first argument that does
        // not start with "-" ends option parsing and begins the positional arguments.
        int currentArgument = 0;
        int remainingArguments = args.length;
        // Stays -1 for usage errors and help, and becomes RC_SUCCESS or RC_ERROR only after an
        // export or a display has been attempted.
        int returnCode = -1;

        while (remainingArguments > 0) {
            if (args[currentArgument].equalsIgnoreCase("-noinstances")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                setIncludeInstances = false;
                remainingArguments--;
                currentArgument++;
                continue;
            }

            if (args[currentArgument].equalsIgnoreCase("-deleteafterexport")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                setDeleteAfterExport = true;
                remainingArguments--;
                currentArgument++;
                continue;
            }

            // Both spellings set the same switch.
            if (args[currentArgument].equalsIgnoreCase("-orgnorelated")
                || args[currentArgument].equalsIgnoreCase("-orgnousers")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                orgWithoutRelated = true;
                remainingArguments--;
                currentArgument++;
                continue;
            }

            if (args[currentArgument].equalsIgnoreCase("-orgwithpolicyandlifecycle")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                orgWithPL = true;
                remainingArguments--;
                currentArgument++;
                continue;
            }

            if (args[currentArgument].equalsIgnoreCase("-orgnochildorganization")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                orgWithChild = false;
                remainingArguments--;
                currentArgument++;
                continue;
            }

            if (args[currentArgument].equalsIgnoreCase("-withreferencedassets")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                withReferencedAssets = true;
                remainingArguments--;
                currentArgument++;
                continue;
            }

            if (args[currentArgument].equalsIgnoreCase("-withfavorites")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                includeFavorites = true;
                remainingArguments--;
                currentArgument++;
                continue;
            }
            if (args[currentArgument].equalsIgnoreCase("-orgwithassets")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                orgWithAssets = true;
                remainingArguments--;
                currentArgument++;
                continue;
            }

            // Both spellings set the same switch.
            if (args[currentArgument].equalsIgnoreCase("-minimizeauditableevents")
                || args[currentArgument].equalsIgnoreCase("-minimizeaudits")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                minimizeAuditableEvents = true;
                remainingArguments--;
                currentArgument++;
                continue;
            }

            if (args[currentArgument].equalsIgnoreCase("-displaymainobjects")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                displaymainobjects = true;
                remainingArguments--;
                currentArgument++;
                continue;
            }

            if (args[currentArgument].equalsIgnoreCase("-full")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                displayfull = true;
                remainingArguments--;
                currentArgument++;
                continue;
            }

            if (args[currentArgument].equalsIgnoreCase("-displaycollectorresult")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                displaycollectorresult = true;
                remainingArguments--;
                currentArgument++;
                continue;
            }

            if (args[currentArgument].equalsIgnoreCase("-ignoretypes")) {
            	displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                ignoreTypes = true;
                remainingArguments--;
                currentArgument++;
                continue;
            }

            // An option that takes a value prints the usage and exits if it is the last argument.
            if (args[currentArgument].equalsIgnoreCase("-ignore")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                remainingArguments--;
                currentArgument++;
                if (remainingArguments == 0) {
                    printUsage();
                    System.exit(returnCode);
                }
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');

                ignoreKeys.add(args[currentArgument]);
                remainingArguments--;
                currentArgument++;
                continue;
            }

            if (args[currentArgument].equalsIgnoreCase("-savedsearch")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                remainingArguments--;
                currentArgument++;
                if (remainingArguments == 0) {
                    printUsage();
                    System.exit(returnCode);
                }
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');

                savedSearches.add(args[currentArgument]);
                remainingArguments--;
                currentArgument++;
                continue;
            }

            if (args[currentArgument].equalsIgnoreCase("-searchfile")) {
				displayOptions.append(args[currentArgument]);
				displayOptions.append(' ');
				remainingArguments--;
				currentArgument++;
				if (remainingArguments == 0) {
					printUsage();
					System.exit(returnCode);
				}
				displayOptions.append(args[currentArgument]);
				displayOptions.append(' ');

				searchesFiles.add(args[currentArgument]);
				remainingArguments--;
				currentArgument++;
				continue;
			}

            if (args[currentArgument].equalsIgnoreCase("-savedsearchuser")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                remainingArguments--;
                currentArgument++;
                if (remainingArguments == 0) {
                    printUsage();
                    System.exit(returnCode);
                }
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');

                savedSearchUser = args[currentArgument];
                remainingArguments--;
                currentArgument++;
                continue;
            }

            if (args[currentArgument].equalsIgnoreCase("-modifiedsince")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                remainingArguments--;
                currentArgument++;
                if (remainingArguments == 0) {
                    printUsage();
                    System.exit(returnCode);
                }
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');

                modifiedSince = args[currentArgument];
                remainingArguments--;
                currentArgument++;
                continue;
            }

            if (args[currentArgument].equalsIgnoreCase("-target")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                remainingArguments--;
                currentArgument++;
                if (remainingArguments == 0) {
                    printUsage();
                    System.exit(returnCode);
                }
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                targetNames.add(args[currentArgument]);
                // Adding a target switches instances off, which overrides an earlier choice.
                setIncludeInstances = false;
                remainingArguments--;
                currentArgument++;
                continue;
            }

            // Help prints the extended usage and exits with -1.
            if ( args[currentArgument].equalsIgnoreCase("-h")
                || args[currentArgument].equalsIgnoreCase("-help")
                || args[currentArgument].equalsIgnoreCase("-usage")) {
                printExtendedUsage();
                System.exit(returnCode);
                continue;
            }

            // Ends option parsing at the registry URL.
            if (!(args[currentArgument].startsWith("-")))
                break;

            // Any unknown option starting with "-" prints the usage and exits.
            printUsage();
            System.exit(returnCode);
        }
        
        // -orgnousers with -orgwithpolicyandlifecycle gives OBJECTS_WITH_LCM, -orgnousers alone
        // gives PLAIN, -orgwithpolicyandlifecycle alone gives OBJECTS_WITH_LCM, and neither gives
        // OBJECTS.
        ExportOrganizationMode orgMode;
        if (orgWithoutRelated) {
            orgMode = (orgWithPL)
                ? ExportOrganizationMode.OBJECTS_WITH_LCM
                : ExportOrganizationMode.PLAIN;
        } else {
            orgMode = (orgWithPL)
                ? ExportOrganizationMode.OBJECTS_WITH_LCM
                : ExportOrganizationMode.OBJECTS;
        }

        // URL, archive name, user and password are required. Any arguments after them are keys or
        // concept paths.
        if (remainingArguments < 4) {
            printUsage();
            System.exit(returnCode);
        }

        String syneNiaUrl = args[currentArgument++];
        remainingArguments--;
        String zipFileName = args[currentArgument++];
        remainingArguments--;
        String user = args[currentArgument++];
        remainingArguments--;
        String password = args[currentArgument++];
        remainingArguments--;
        // The no-argument BatchEventCallback is installed just before the options are applied.
        com.synenia.jaxr.importexport.IEventCallback batchEventCallBack = new BatchEventCallback();
        FileOutputStream fileOutputStream = null;
        try {
            // Display modes create no archive file, so the operation gets a null stream.
            if (!displaymainobjects && !displaycollectorresult)
                fileOutputStream = new FileOutputStream(zipFileName);
            ExportOperation exportOperation =
                new ExportOperation(syneNiaUrl, user, password, fileOutputStream);

            while (remainingArguments > 0) {
                String keyParameter = args[currentArgument++];
                remainingArguments--;

                // Arguments starting with "uddi:" are object keys. Anything else is resolved as a
                // concept path below the fixed object-type scheme.
                if (keyParameter.startsWith("uddi:")) {
                    Key selectedKey = exportOperation.getKey(keyParameter);

                    if (selectedKey == null) {
                        System.err.println("ExportOperation: key " + keyParameter
                           + " could not be created.");
                        if (logDebug)
                            logger.debug("out ExportOperation:main() by System.exit");
                        // A key or concept that cannot be resolved ends the program with RC_ERROR,
                        // skipping the finally block and the remaining arguments.
                        System.exit(RC_ERROR);
                    }
                    exportOperation.addExportKey(selectedKey);
                } else {
                    Concept selectedConcept = exportOperation.getConcept(keyParameter);

                    if (selectedConcept ==  null) {
                        System.err.println("ExportOperation: selected concept "
                            + keyParameter + " does not exist.");
                        if (logDebug)
                            logger.debug("out ExportOperation:main() by System.exit");
                        System.exit(RC_ERROR);
                    }
                    exportOperation.addExportObject(selectedConcept);
                }
            }

            // Saved searches, search files and targets are added after the explicit keys, all of
            // them before the ignore list is applied.
            for (String savedSearch : savedSearches)
                exportOperation.addSavedSearchObjects(savedSearch, savedSearchUser);

            for (String searchFile : searchesFiles)
				exportOperation.addSearchFromFile(searchFile);

            for (String targetName : targetNames)
                exportOperation.addTarget(targetName);

            // Setting the cut-off after adding objects is enough, because filtering happens only
            // in execute and not when objects are added.
            exportOperation.setModifiedSince(modifiedSince);

            exportOperation.setEventCallback(batchEventCallBack);
            exportOperation.setIncludeInstances(setIncludeInstances);
            exportOperation.setDeleteAfterExport(setDeleteAfterExport);
            exportOperation.setExportOrganizationMode(orgMode);
            exportOperation.setIncludeChildOrganizations(orgWithChild);
            exportOperation.setMinimizeAuditableEvents(minimizeAuditableEvents);
            exportOperation.setIgnoreTypes(ignoreTypes);
            exportOperation.setIncludeReferencedAssets(withReferencedAssets);
            exportOperation.setIncludeFavorites(includeFavorites);
            exportOperation.setOrgWithAssets(orgWithAssets);
            // Ignore requests come last, so they cover objects from keys, searches and targets
            // alike.
            exportOperation.removeExportObjects(ignoreKeys);

            if (displaymainobjects) {
            	if (displayfull) {
	            	// With -full, every explicit object is listed with its dependents. Without it,
	            	// only the enabled top objects and their number are shown.
	            	Map<RegistryObject,Collection<RegistryObject>> map = exportOperation.getMainObjectsToExportMap();
	            	Set<Map.Entry<RegistryObject,Collection<RegistryObject>>> s = map.entrySet();
	            	for (Map.Entry<RegistryObject,Collection<RegistryObject>> me : s) {
	            		RegistryObject mainObject = me.getKey();
	            		Collection<RegistryObject> dependent = me.getValue();
	            		System.out.println("- " + JAXRBasics.getObjectInfo(mainObject));
	            		for (RegistryObject dependentObj : dependent)
	            			System.out.println("     - " + JAXRBasics.getObjectInfo(dependentObj));
	            	}
            	} else {
            		Collection<RegistryObject> mainObjects = exportOperation.getMainObjectsToExport();
            		System.out.println("Number of main objects to export: " + mainObjects.size());
            		for (RegistryObject mainObject : mainObjects)
            			System.out.println("- " + JAXRBasics.getObjectInfo(mainObject));
            	}
            	// The count comes from the same collection that produced the list above.
            	System.out.println("\nTotal number of objects to export: " + exportOperation.getExportObjectCount());
            	// The display paths close the operation themselves, because execute, which
            	// normally closes it, is not called.
            	exportOperation.close();
            	returnCode = RC_SUCCESS;
            } else if (displaycollectorresult) {
            	int cycle = 0;
            	// Prints each collection cycle with the objects it started from, and with -full
            	// also the objects it collected.
            	List<CollectorResults> result = exportOperation.getCollectorResult();
            	for (CollectorResults cr : result) {
                    System.out.println("\nObject Collector cycle " + ++cycle);
                    for (RegistryObject mainObject : cr.getCollectorObjects())
                        System.out.println("- " + JAXRBasics.getObjectInfo(mainObject));
                    if (displayfull && !cr.getExportObjects().isEmpty()) {
                        System.out.println("  Objects to export:");
                        for (RegistryObject exportObject : cr.getExportObjects())
                            System.out.println("  - " + JAXRBasics.getObjectInfo(exportObject));
                    }
                }
                exportOperation.close();
            	returnCode = RC_SUCCESS;
            } else {
            	// Writes the archive to the file opened above.
            	exportOperation.execute();
            	returnCode = RC_SUCCESS;
            }

        } catch (Exception ex) {
        	logger.error("exception in main()", ex);
            System.err.println("error in ExportOperation: " + ex.getMessage());
            // Any failure while adding objects, displaying or exporting gives exit code 2.
            returnCode = RC_ERROR;
        } finally {
            // The file stream is closed separately from the operation, and errors while closing it
            // are ignored.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ioEx) {
                   // ignore
                }
            }
        }
        if (logDebug)
            logger.debug("out ExportOperation:main()");
        // Always exits, so the JVM ends with the chosen code.
        System.exit(returnCode);
    }

    /**
     * Short usage goes to standard error and is printed for errors in the arguments.
     */
    private static void printUsage() {
    	PrintStream s = System.err;
    	s.print("ExportOperation [options] ");
    	s.print("<SyneNia-URL> ");
    	s.println("<archive-filename> <username> <password> [<guid>...]");
    	s.println("options: [-help] [-noinstances] [-deleteafterexport] [-orgnousers]");
    	s.println("         [-orgwithpolicyandlifecycle] [-orgnochildorganization] [-orgwithassets]");
    	s.println("         [-withreferencedassets] [-withfavorites] [-ignore id] [-ignoretypes]");
    	s.println("         [-savedsearch searchname] [-savedsearchuser user]");
        s.println("         [-searchfile filename] [-modifiedsince timespec] [-target name]");
        s.println("         [-displaymainobjects] [-displaycollectorresult] [-full]");
    }
    
    /**
     * Extended help goes to standard output and is printed for -h, -help and -usage.
     */
    private static void printExtendedUsage() {
    	PrintStream s = System.out;

    	s.println("ExportOperation [options] <SyneNia-URL> <archive-filename> <username> <password> [<guid>...]");
    	s.println("\nParameters:");
    	s.println("SyneNia-URL         : The URL of the SyneNia registry/repository;");
        s.println("                         typically http://<host>:53307/SyneNia/SyneNia.");
    	s.println("archive-filename       : The name of the export archive file. The archive file");
    	s.println("                         can contain an organization with its assets or can");
    	s.println("                         contain a set of objects that were exported from one");
    	s.println("                         or more organizations.");
        s.println("username               : The user-ID of a registry user (mandatory).");
        s.println("password               : The registry user's password (mandatory).");
        s.println("guid                   : One or more GUIDs of objects to be exported,");
    	s.println("                         usually starting with \"uddi:\"");
        s.println("\noptions:\n");
      	s.println("-deleteafterexport     : The exported registry objects are deleted after export,");
    	s.println("                         except Asset Types, Taxonomies and Organizations.");
    	s.println("-displaymainobjects    : Display the main objects to be exported but do NOT export");
    	s.println("-full                  : Display everything together with the -display options");
    	s.println("-help                  : Display this screen");
    	s.println("-ignore id             : Ignore the top object at export. This option may be");
    	s.println("                         specified more than once.");
    	s.println("-ignoretypes           : Ignore all implicit asset types of assets and");
    	s.println("                         association types to be exported");
    	s.println("-minimizeaudits        : Export only the minimal set of audit trail");
    	s.println("-modifiedsince timespec: Export only objects created/modified after timespec");
    	s.println("                         (syntax: xs:dateTime or xs:duration).");
    	s.println("-noinstances           : When exporting a SyneNia Asset Type or a Taxonomy ");
    	s.println("                         no instances of them are exported. ");
    	s.println("-orgnochildorganization: When exporting an organization, its child organizations");
    	s.println("                         will not be exported.  ");
    	s.println("-orgnousers            : Do not export the users of exported organizations.");
    	s.println("-orgwithassets         : Export all the assets of the exported organizations.");
    	s.println("-orgwithpolicyandlifecycle: When exporting an organization, its related");
    	s.println("                         policies and lifecycles will also be exported.");
    	s.println("-savedsearch searchname: Add the result of the saved search to the objects to");
    	s.println("                         export. This option may be specified more than once.");
    	s.println("                         A search can be assembled and saved with SyneNia");
    	s.println("                         Control.");
    	s.println("-savedsearchuser user  : Use the given user for the -savedsearch option instead");
    	s.println("                         of session user.");
    	s.println("-searchfile file       : Add the result of the search, specified in the xml");
    	s.println("                         file, to the objects to export. This option may");
    	s.println("                         be specified more than once.");
    	s.println("-target name           : Exports a Target object (e.g. Mediator) given by its name");
    	s.println("-withfavorites         : Export also the Favorite objects of the assets");
    	s.println("-withreferencedassets  : Export also the directly referenced(associated) assets");
    	s.println("                         of assets to be exported.");
    	}
}
