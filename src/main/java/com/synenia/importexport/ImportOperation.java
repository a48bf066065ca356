package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaConnection;
import com.synenia.jaxr.SyneNiaImportValidator;
import com.synenia.jaxr.SyneNiaLifeCycleManager;
import com.synenia.jaxr.SyneNiaQueryManager;
import com.synenia.jaxr.SyneNiaRegistryService;
import com.synenia.jaxr.assettype.AssetTypeManager;
import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.exceptions.DanglingReferenceException;
import com.synenia.jaxr.exceptions.DuplicateConceptException;
import com.synenia.jaxr.exceptions.ImportValidationException;
import com.synenia.jaxr.importexport.ExportException;
import com.synenia.jaxr.infomodel.SyneNiaAssociation;
import com.synenia.jaxr.infomodel.SyneNiaConcept;
import com.synenia.jaxr.infomodel.SyneNiaInternationalString;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.synenia.jaxr.organization.OrganizationRelatedObjects;
import com.synenia.jaxr.organization.OrganizationSecurityObjects;
import com.synenia.jaxr.util.REST20Migrator;
import com.synenia.jaxr.util.REST30Migrator;
import com.synenia.resourceaccess.managers.GroupManager;
import com.synenia.resourceaccess.managers.PermissionManager;
import com.synenia.resourceaccess.managers.ResourceAccessManager;
import com.synenia.resourceaccess.managers.RoleManager;
import com.synenia.resourceaccess.managers.UserManager;
import com.synenia.resourceaccess.resources.SyneNiaGroup;
import com.synenia.resourceaccess.resources.SyneNiaPermission;
import com.synenia.resourceaccess.resources.SyneNiaRole;
import com.synenia.resourceaccess.resources.SyneNiaUser;
import com.softwareag.synenia.commons.util.RegistryUtil;
import com.softwareag.synenia.policy.api.PolicyContextParameters;

import java.io.IOException;
import java.io.PrintStream;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.registry.BulkResponse;
import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.JAXRException;
import javax.xml.registry.LifeCycleManager;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.AuditableEvent;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.InternationalString;
import javax.xml.registry.infomodel.Key;
import javax.xml.registry.infomodel.LocalizedString;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;
import javax.xml.registry.infomodel.Slot;
import javax.xml.registry.infomodel.User;

import org.apache.log4j.Logger;

public class ImportOperation {

    private static final String rcsId = "@(#)$Id$";
    private static final Logger logger = Logger.getLogger(ImportOperation.class);
    /**
     * Both flags are computed once when the class loads, so changing the logger level at runtime
     * does not switch this class's debug output or the Timing measurements on or off.
     */
    private static final boolean logDebug = logger.isDebugEnabled();
    private static final boolean logInfo = logger.isInfoEnabled();

    /**
     * Selectors for getOrgRelObjects: CONSIDER_UPDATE_LIST searches the created and replaced
     * objects, CONSIDER_IGNORE_LIST searches the ignored objects.
     */
    private static final int CONSIDER_UPDATE_LIST = 1;
    private static final int CONSIDER_IGNORE_LIST = 2;

    /**
     * Exit codes that main passes to System.exit: 0 when the import finished, 1 when loadIntoJaxr
     * saw rejected objects, 2 when an exception reached main.
     */
    private static final int RC_SUCCESS = 0;
    private static final int RC_WARNING = 1;
    private static final int RC_ERROR = 2;
    /**
     * Static, so it is shared by every ImportOperation in the JVM; loadIntoJaxr sets RC_WARNING,
     * and only main reads it and turns it into the process exit code.
     */
    private static int returnCode = -1;

    private String zipFileName = null;
    /**
     * Stays null when the first constructor is given no connection; methods that query or save
     * registry objects use it without a null check.
     */
    private JaxrConnection jaxrConnection;
    private ImportZipFile importZipFile;
    private ImportContext importContext;

    /**
     * Passed to object validation, and it picks the save qualifier that loadOrganizations sets: 8
     * when true, 6 when false.
     */
    private boolean keepOwner;
    /**
     * When set, saveObjects uses qualifier 8 for every save whatever the caller asked for, and
     * validateObjects hands it to the validator.
     */
    private User newOwner;
    /**
     * Suppresses RAM imports, registry saves, creation of organization policies and roles, and
     * post-processing; validation and message reporting still run, and execute first reports
     * warning INMIEW0056.
     */
    private boolean simulate;
    /**
     * Makes saveObjects call ImportClusterSave.save instead of saveObjects; minimizeAudits reaches
     * the saver only in that case.
     */
    private boolean limitTransactionSize;
    private boolean minimizeAudits;
    private boolean ignoreWSDLRegeneration;
    /**
     * When true, loadIntoJaxr validates and reports but does not save, and processData keeps the
     * connection open; the caller then has to call completeSaveForSkippedObjects and afterwards
     * close.
     */
    private boolean skipObjectPersistence;
    /**
     * Set only by close; execute refuses to run once it is true.
     */
    private boolean isClosed;


    /**
     * Keys for a selective import. A non-empty set makes getLoader use OrderedLoaderSelector and
     * is accepted only for clustered archives; being a set, it drops duplicate keys.
     */
    private Collection<String> importKeys;

    private Message msg;

    private com.synenia.jaxr.importexport.IEventCallback eventCallback;

    /**
     * The outcome collections below are replaced by validateObjects. Later steps remove objects
     * once they are saved separately (organizations, RAM objects) or rejected, and add migrated
     * objects, so by loadIntoJaxr they hold what is still to be saved and reported.
     */
    private Collection<RegistryObject> createdObjects;
    private RejectedObjects rejected;
    private Collection<RegistryObject> ignoredObjects;
    private Collection<RegistryObject> replacedObjects;
    private Collection<Concept> replacingConcepts;
    /**
     * The state of replaced objects before the import; handleAuditCleanup uses it to remove
     * trailing audits.
     */
    private Collection<RegistryObject> replacedObjectsOldState;
    /**
     * Ignored objects whose trailing audits were removed; with the replace option,
     * getImportedObjects saves these as well.
     */
    private Collection<RegistryObject> auditRemoveIgnored;
    /**
     * Users saved by loadOrgRelated, handed on to the WebDAV resource import.
     */
    private Collection<RegistryObject> importedUsers;
    /**
     * Keys that validation marked as updated; resolveObjects adds an import-update audit event for
     * each object with such a key.
     */
    private Collection<String> updatedKeys;
    private ImportPostProcessing postProcessing;
    /**
     * Null until updateExternaLinksOfSDLs or loadIntoJaxr assigns it, so getImportedObjectsToSave
     * and the error handling can see null if called earlier.
     */
    private Collection<RegistryObject> importedObjects = null;

    /**
     * Maps original SupportingDocumentsLibrary resource paths to the paths rewritten for the
     * importing organization; it stays null when nothing was rewritten, which sends
     * loadWebdavResources down its plain branch.
     */
    private Map<String,String> modifiedSDLFilesWithActualOrg = null;

    /**
     * Starts at 4 for the saves made before loadOrganizations, which replaces it with 8 when
     * keepOwner is set and with 6 otherwise.
     */
    private int importQualifier;
    private ImportSchemaInfoTable schemaInfoTable;
    private Collection<ImportWarning> importWarnings;
    /**
     * Archive users that loadOrgRelated left out;
     * assignAPIPortalPublisherRoleForExistingAPIPortalAdministrator skips them, which only works
     * because loadOrgRelated runs first.
     */
    private Collection<RegistryObject> ignoredUsers = new ArrayList<>();

    /**
     * Reuses an open connection: the user and password are read back from it to build the
     * JaxrConnection, and messages use the connection's locale. With a null connection
     * jaxrConnection stays null and messages get a null locale.
     */
    public ImportOperation(SyneNiaConnection con, String zipFileName) throws Exception {
        if (logDebug)
            logger.debug("ImportOperation version: " + rcsId);

        initialize(zipFileName);
        if (con != null) {
            PasswordAuthentication pw = JAXRConnectionUtil.getPasswordAuthentication(con);
            String user = pw.getUserName();
            String password = new String(pw.getPassword());

            jaxrConnection = new JaxrConnection(con, user, password);
            msg = new Message(jaxrConnection.getErrorMessageLocale());
        } else {
            msg = new Message(null);
        }

        // Opened here so isClustered can read the manifest; execute opens the archive again before
        // it loads anything.
        importZipFile = new ImportZipFile(zipFileName);
        // ImportContext receives the possibly null connection together with the message source,
        // and post-processing works on the same context.
        importContext = new ImportContext(jaxrConnection, msg);
        postProcessing = new ImportPostProcessing(importContext);
    }

    /**
     * Opens a new connection from the URL and credentials; sslProperties may be null, which is
     * what the four-argument constructor passes.
     */
    public ImportOperation(String syneNiaUrl, String user, String password, String zipFileName, Properties sslProperties) throws Exception {
        if (logDebug) {
            logger.debug("ImportOperation version: " + rcsId);
        }
        initialize(zipFileName);
        jaxrConnection = new JaxrConnection(syneNiaUrl, user, password, true, sslProperties);

        msg = new Message(jaxrConnection.getErrorMessageLocale());
        importZipFile = new ImportZipFile(zipFileName);
        importContext = new ImportContext(jaxrConnection, msg);
        postProcessing = new ImportPostProcessing(importContext);
    }

    public ImportOperation(String syneNiaUrl, String user, String password, String zipFileName) throws Exception {
        this(syneNiaUrl, user, password, zipFileName, null);
    }

    private ResourceAccessManager getRAM() throws Exception {
        return importContext.getRAM();
    }


    /**
     * Resets all per-import state to its defaults. The constructors call it before they build the
     * connection, which is why jaxrConnection is cleared here and assigned afterwards.
     */
    private void initialize(final String zipFileName) {
        this.zipFileName = zipFileName;
        // The cast selects the registry-level overload, which installs a BatchEventCallback(true)
        // for null.
        setEventCallback((com.synenia.jaxr.importexport.IEventCallback)null);
        jaxrConnection = null;
        createdObjects = new ArrayList<>();
        rejected = new RejectedObjects();
        // Left null until validateObjects; getImportedObjects and getOrgRelObjects with
        // CONSIDER_IGNORE_LIST cannot run before that.
        ignoredObjects = null;
        replacedObjects = new ArrayList<>();
        replacingConcepts = new HashSet<>();
        replacedObjectsOldState = new ArrayList<>();
        auditRemoveIgnored = new ArrayList<>();
        importedUsers = new ArrayList<>();
        importKeys = new HashSet<>();

        keepOwner = false;

        // Qualifier used by saves that happen before loadOrganizations resets it.
        importQualifier = 4;
        schemaInfoTable = null;
        importWarnings = new ArrayList<>();

        simulate = false;
        limitTransactionSize = false;
        minimizeAudits = false;

        ignoreWSDLRegeneration = false;
        skipObjectPersistence = false;
        isClosed = false;
    }

    public void setReplace(boolean type) {
        importContext.setReplaceOption(type);
    }

    public void setImportGroup(boolean type) {
        importContext.setImportGroupOption(type);
    }


    public void setKeepOwner(boolean type) {
        keepOwner = type;
    }

    public void setNewOwner(User newOwner) {
        this.newOwner = newOwner;
    }

    public void setNewOwnerName(String newOwnerName) throws JAXRException, ExportException {
        // A null name leaves the owner unchanged. A name without a backslash gets the INTERNAL
        // prefix, so jdoe is looked up as INTERNAL\jdoe.
        if (newOwnerName != null) {
            if (newOwnerName.indexOf('\\') < 0) {
                newOwnerName = "INTERNAL\\" + newOwnerName;
            }
            // find the user
            SyneNiaQueryManager csqm = (SyneNiaQueryManager) jaxrConnection.getBusinessQueryManager();
            ArrayList userNames = new ArrayList();
            userNames.add(newOwnerName);
            // Exact-name lookup; if several users match, the first one returned becomes the owner,
            // and if none match INMIEE0061 is thrown.
            Collection<RegistryObject> usersWithName = csqm.findUsers(SyneNiaQueryManager.EXACT_NAME_NO_SORT_QUALIFIER, userNames).getCollection();

            if (usersWithName.isEmpty()) {
                throw msg.getExportException("INMIEE0061", newOwnerName);
            }
            User newOwner = (User)usersWithName.iterator().next();
            setNewOwner(newOwner);
        }
    }

    public void setKeepOrganization(boolean type) throws ExportException {
        // Keeping the original organization clears any submitting organization on the connection,
        // so an importing organization set earlier no longer applies; false only updates the
        // context flag.
        if (type) {
            jaxrConnection.setSubmittingOrganization((Organization)null);
        }
        importContext.setKeepOrganization(type);
    }

    public final void setKeepLCMState(boolean type) {
        importContext.setKeepLCMState(type);
    }

    public final void setRemoveAllMissingReferences(boolean type) {
        importContext.setRemoveAllMissingReferences(type);
    }

    public final void setIgnoreExistingAliases(boolean type) {
        importContext.setIgnoreExistingAliases(type);
    }

    public final void setIgnoreApikey(boolean type) {
        importContext.setIgnoreApikey(type);
    }

    public final void setVerifyTypeVersion(boolean type) {
        importContext.setVerifyTypeVersion(type);
    }

    public final void setSimulate(boolean type) {
        simulate = type;
    }

    public final void setLimitTransactionSize(boolean type) {
        limitTransactionSize = type;
    }

    public final void setMinimizeAudits(boolean type) {
        minimizeAudits = type;
    }

    public final void setIgnoreWSDLRegeneration(boolean ignoreWSDLRegeneration) {
        this.ignoreWSDLRegeneration = ignoreWSDLRegeneration;
    }

    public void setSkipObjectPersistence(boolean skipObjectPersistence) {
        this.skipObjectPersistence = skipObjectPersistence;
    }

    public void close() throws ExportException {
        // Only closes in skip mode, because otherwise processData's finally block has already
        // closed the connection; once closed, execute throws.
        if (skipObjectPersistence) {
            isClosed = true;
            jaxrConnection.close();
        }
    }

    public final void addImportKey(String uddiKey) {
        importKeys.add(uddiKey);
    }

    public final void addImportKeys(Collection<String> uddiKeys) {
        importKeys.addAll(uddiKeys);
    }

    public void setRepositoryRoot(String repositoryRoot) {
    }

    public final void setEventCallback(com.synenia.jaxr.importexport.IEventCallback callback) {
        // This overload stores the registry-level callback as it is, and null falls back to a
        // BatchEventCallback(true).
        eventCallback = (callback != null) ? callback : new BatchEventCallback(true);
    }

    public final void setEventCallback(IEventCallback callback) {
        // A callback of the package's own interface is wrapped in IEventCallbackAdapter, so the
        // rest of the class only talks to the registry-level callback type.
        eventCallback = (callback != null) ? new IEventCallbackAdapter(callback) : new BatchEventCallback(true);
    }


    public void setImportOrganizationKey(String importOrganizationKey) throws ExportException {
        // Null removes the importing organization. Otherwise the key must name an existing
        // Organization: a lookup failure or a missing object raises INMIEE0030, and any other
        // object type raises INMIEE0031, each reported to the callback before it is thrown.
        if (importOrganizationKey == null) {
            jaxrConnection.setSubmittingOrganization((Organization)null);
        } else {
            RegistryObject registryObject = null;
            try {
                registryObject = jaxrConnection.getBusinessQueryManager().getRegistryObject(importOrganizationKey);
            } catch (JAXRException jaxrException) {
                ExportException exportException = msg.getExportException(jaxrException, "INMIEE0030", importOrganizationKey);
                eventCallback.error(exportException);
                throw exportException;
            }
            if (registryObject == null) {
                ExportException exportException = msg.getExportException("INMIEE0030", importOrganizationKey);
                eventCallback.error(exportException);
                throw exportException;
            }
            if (!(registryObject instanceof Organization)) {
                ExportException exportException = msg.getExportException("INMIEE0031", importOrganizationKey);
                eventCallback.error(exportException);
                throw exportException;
            }
            Organization importOrganization = (Organization)registryObject;
            jaxrConnection.setSubmittingOrganization(importOrganization);
            // Importing into a chosen organization rules out keeping the original one, so the
            // context flag is cleared; with false, setKeepOrganization leaves the submitting
            // organization just set in place.
            setKeepOrganization(false);
        }
    }

    public void setImportOrganizationName(String importOrganizationName) throws ExportException, JAXRException {
        Collection<String> namePatterns = new ArrayList<String>();
        namePatterns.add(importOrganizationName);
        // The name is the only name pattern in the search; the other criteria are null.
        javax.xml.registry.BulkResponse br =  jaxrConnection.getBusinessQueryManager().findOrganizations(null, namePatterns, null, null, null, null);
        // Only the first organization found is used, and the key variant then repeats the type
        // check and sets it as the importing organization.
        Collection ret = JAXRBasics.analyseBulkResponse(br);
        if (!ret.isEmpty()) {
            Organization org = (Organization) ret.iterator().next();
            setImportOrganizationKey(org.getKey().getId());
        } else {
            ExportException exportException = msg.getExportException("INMIEE0030", importOrganizationName);
            eventCallback.error(exportException);
            throw exportException;
        }
    }

    private SyneNiaLifeCycleManager getSyneNiaLCM() {
        return (SyneNiaLifeCycleManager) jaxrConnection.getBusinessLifeCycleManager();
    }

    public String getZipFileName() {
        return zipFileName;
    }


    public boolean isClustered() throws IllegalArgumentException, IOException {
        // Reads the manifest of the archive opened by the constructor; an archive without a
        // manifest counts as not clustered.
        if (importZipFile.exists(ExportZipConstants.MANIFEST_ENTRY)) {
            ExportZipFileManifest importZipFileManifest =
                new ExportZipFileManifest(ExportZipConstants.MANIFEST_ENTRY, importZipFile.getZipFileEntryDate(ExportZipConstants.MANIFEST_ENTRY), importZipFile.getZipFileEntry(ExportZipConstants.MANIFEST_ENTRY));
            return importZipFileManifest.isClustered();
        }
        return false;

    }

     /**
      * Executes the import operation.
      *
      */
    public void execute() throws com.synenia.jaxr.importexport.ExportException {
        // An instance closed in skip mode cannot be executed again.
        if (isClosed) {
            throw new UnsupportedOperationException("execute() is not supported for after the ExportOperation is completed!");
        }
        if (logDebug) {
            logger.debug("in ImportOperation:execute()");
            logger.debug("Parameters:");
            logger.debug("    zip filename     : " + getZipFileName());
            logger.debug("    user             : " + ((jaxrConnection != null) ? jaxrConnection.getUser() : "null"));
            logger.debug("    replace option   : " + importContext.isReplaceOption());
            logger.debug("    keepowner option : " + keepOwner);
            logger.debug("    new owner        : " + newOwner);
            logger.debug("    keeporg option   : " + importContext.isKeepOrganization());
            logger.debug("    keepLCM option   : " + importContext.isKeepLCMState());
            logger.debug("    importGrp option : " + importContext.isImportGroupOption());
            logger.debug("    simulate option  : " + simulate);
            logger.debug("    limit transaction: " + limitTransactionSize);
            logger.debug("    minimize audits  : " + minimizeAudits);
            logger.debug("    ignoreWSDLRegen  : " + ignoreWSDLRegeneration);
            logger.debug("    ignoreapikey     : " + importContext.isIgnoreApikey());
            // A failure to read the submitting organization only affects this debug line and never
            // stops the import.
            try {
                logger.debug("    import org       : " + ((jaxrConnection != null) ? JAXRBasics.getObjectInfo(jaxrConnection.getSubmittingOrganization()) : "null"));
            } catch(JAXRException e) {
                logger.error("failed to get submittingOrg", e);
            }


            if (! importKeys.isEmpty()) {
                for (String importkey : importKeys) {
                    logger.debug("    import key       : " + importkey);
                }
            } else {
                logger.debug("    import keys      : null");
            }
        }


        // success stays false unless a manifest exists and its compatibility level is not above
        // the supported one, so an archive without a manifest is also refused with INMIEE0028.
        boolean success = false;
        try {
            // Reopened on each run in place of the instance from the constructor; the schema info
            // table and type reject handler are built from this copy and stored in the context for
            // the validation and WebDAV steps.
            importZipFile = new ImportZipFile(getZipFileName());
            schemaInfoTable = new ImportSchemaInfoTable(importZipFile);
            importContext.setSchemaInfoTable(schemaInfoTable);
            importContext.setImportTypeRejectHandler(new ImportTypeRejectHandler(importContext, schemaInfoTable, eventCallback));
        } catch(IOException ioException)  {
            ExportException exportException = msg.getExportException(ioException, "INMIEE0002", getZipFileName());
            eventCallback.error(exportException);
            throw exportException;
        }

        try {
            if (importZipFile.exists(ExportZipConstants.MANIFEST_ENTRY)) {
                ExportZipFileManifest importZipFileManifest =
                    new ExportZipFileManifest(ExportZipConstants.MANIFEST_ENTRY, importZipFile.getZipFileEntryDate(ExportZipConstants.MANIFEST_ENTRY), importZipFile.getZipFileEntry(ExportZipConstants.MANIFEST_ENTRY));

                 // Compares the levels as numbers: with a supported level of 4, an archive level
                 // of 3 or 4 passes and 5 fails. A non-numeric level makes parseInt throw
                 // NumberFormatException, a subclass of IllegalArgumentException, so the archive
                 // is refused below.
                 if (Integer.parseInt(importZipFileManifest.getCompatibilityLevel()) <= Integer.parseInt(ExportZipFileManifest.MANIFEST_COMPAT_LEVEL_VALUE)) {
                        success = true;
                 }
                 // Runs even when the level check failed, so the clustered flag is set before the
                 // refusal; subclasses may override processManifest.
                 processManifest(importZipFileManifest);
             }
        } catch(IllegalArgumentException illegalArgumentException) {
                success = false;
        } catch(IOException ioException)  {
                success = false;
        }

        if (!success) {
            ExportException exportException = msg.getExportException(new IllegalArgumentException(), "INMIEE0028", ExportZipFileManifest.MANIFEST_COMPAT_LEVEL_VALUE);
            eventCallback.error(exportException);
            throw exportException;
        }

        // import of keys is only supported for cluster exports
        if (!importContext.isClustered() && !importKeys.isEmpty()) {
            // Rejected before anything is loaded or saved.
            ExportException exportException = msg.getExportException("INMIEE0057");
            eventCallback.error(exportException);
            throw exportException;
        }

        if (simulate) {
            ExportException simulWarn = msg.getExportException("INMIEW0056");
            // Simulation is reported as a warning with an empty object name before loading starts.
            eventCallback.warning("", simulWarn);
        }

        try {
            // The loaded order data goes into the context, where getOrderedLoader, validation and
            // every later step read it.
            OrderedLoader orderedLoader = getLoader();
            orderedLoader.load();
            importContext.setOrderData(orderedLoader);
        } catch(ExportException e) {
            logger.error("ExportException in OrderedLoader(importZipFile)", e);
            throw e;
        } catch(Exception e)  {
            logger.error("Exception in OrderedLoader(importZipFile)", e);
            ExportException exportException = msg.getExportException(e, "INMIEE0001");
            eventCallback.error(exportException);
            throw exportException;
        }

        // processData reports and throws its own failures and closes the connection unless
        // persistence is skipped.
        processData();

        // The archive is closed only after processData succeeded; a failure in processData
        // propagates without reaching this close.
        try {
            importZipFile.close();
        }
        catch(Exception e) {
            ExportException exportException = msg.getExportException(e, "INMIEE0003", getZipFileName());
            eventCallback.error(exportException);
            throw exportException;
        }

        if (logDebug) {
            logger.debug("out ImportOperation:execute()");
        }
    }


    protected void processManifest(final ExportZipFileManifest importZipFileManifest) {
        importContext.setClustered(importZipFileManifest.isClustered());
    }

    protected OrderedLoader getLoader() {
        return importKeys.isEmpty() ? new OrderedLoader(getImportZipFile()) : new OrderedLoaderSelector(getImportZipFile(), importKeys);
    }

    protected ImportZipFile getImportZipFile() {
        return importZipFile;
    }


    protected void processData() throws com.synenia.jaxr.importexport.ExportException {
        // Runs before validation, so an archive organization that neither exists nor brings
        // related entries stops the import before anything is saved.
        checkOrganizations();
        try {
            // The order is fixed. Types and their schemas come before object validation.
            // Validation fills the lists that loadOrganizations and loadOrgRelated consume and
            // shrink. Organizations are saved before their RAM objects, policies and roles. The
            // SupportingDocumentsLibrary rewrite has to precede loadWebdavResources, which reads
            // its result, and loadIntoJaxr saves whatever is left.
            validateTypes();
            loadWebdavTypeResources();
            validateObjects();
            loadOrganizations();
            loadOrgRelated(getOrderedLoader().getOrgRelLoader());
            createOrgPolicies(getOrderedLoader().getOrgRelLoader());
            resolveSupportingDocLibraryFiles();
            loadWebdavResources();
            loadIntoJaxr();
            if (!skipObjectPersistence) {
                doPostProcessing();
            }

        }
        catch(ExportException e) {
            logger.error("ExportException in import()", e);
            // Type concepts whose schemas were written but not completed are saved first; then
            // ImportErrorHandling may translate the failure, and when it returns null the original
            // exception is kept.
            handleIncompleteObjectTypes();
            ExportException exportException = handleExeption(e);
            if (exportException == null) {
              exportException = e;
            }
            eventCallback.error(exportException);
            throw exportException;
        }
        catch(Exception e)  {
            logger.error("Exception in import()", e);
            handleIncompleteObjectTypes();
            ExportException exportException = handleExeption(e);
            if (exportException == null) {
                exportException = msg.getExportException(e, "INMIEE0001");
            }
            eventCallback.error(exportException);
            throw exportException;
        } finally {
            // In skip mode the connection has to outlive execute for
            // completeSaveForSkippedObjects, so close does it later.
            if (!skipObjectPersistence) {
                jaxrConnection.close();
            }
        }
    }


    /**
     *  If the organization is not kept, the organization id in the SupportingDocumentsLibrary
     *  paths of the WebDAV resources and external links is replaced by the importing organization.
     *
     * @throws JAXRException
     */
    private void resolveSupportingDocLibraryFiles() throws JAXRException {

        // Runs only when the organization is not kept. Because loadOrganizations sets
        // keepOrganization whenever the archive holds organization files, the rewrite only happens
        // for archives without them.
        if (!importContext.isKeepOrganization()) {
            // this is the org information, which would be used during the overwritten import
            Organization submittingOrg = jaxrConnection.getSubmittingOrganization();
            // Falls back to the caller's organization, the same rule getEffectiveOrg applies.
            if (submittingOrg == null) {
                submittingOrg = jaxrConnection.getCaller().getOrganization();
            }

            // collect the ids of the archive organizations present in SyneNia
            Set<String> organizationIdsFromImportArchive = new HashSet<String>();
            // Ids of archive organizations that already exist in the registry; paths naming one of
            // these keep their id.
            OrganizationRelatedOrderedLoader orgRelLoader =  getOrderedLoader().getOrgRelLoader();
            Collection<OrgLoaderInfo> organizations  = getOrganizations(orgRelLoader);
            for(OrgLoaderInfo orgLoaderInfo: organizations) {
                organizationIdsFromImportArchive.add(orgLoaderInfo.getOrganization().getKey().getId());
            }

            // WebDAV paths are rewritten first, then the external link URIs; the second call also
            // fills the importedObjects field that loadIntoJaxr later extends.
            updateSDLsOfWebDavResourceList(submittingOrg,
                                           organizationIdsFromImportArchive);

            updateExternaLinksOfSDLs(submittingOrg,
                                     organizationIdsFromImportArchive);
        }
    }

    private void updateExternaLinksOfSDLs(Organization submittingOrg,
                                          Set<String> organizationIdsFromImportArchive) throws
        JAXRException {
        // Assigns the field rather than a local, so loadIntoJaxr merges into this set instead of
        // rebuilding it.
        importedObjects = getImportedObjects();
        for(RegistryObject ro : importedObjects) {
            if (ro instanceof ExternalLink) {
                ExternalLink elink = (ExternalLink)ro;
                String externalURI = elink.getExternalURI();
                if (externalURI.indexOf("projects/SupportingDocumentsLibrary") >= 0) {
                    String orgIdFromExURI = getOrgId(externalURI);
                    // Example: with archive organization ids {A} and importing organization K,
                    // .../projects/SupportingDocumentsLibrary/B/spec.pdf becomes
                    // .../projects/SupportingDocumentsLibrary/K/spec.pdf, while .../A/spec.pdf
                    // stays. replaceAll treats the id as a regular expression and replaces every
                    // occurrence of it in the URI.
                    if (orgIdFromExURI != null && (organizationIdsFromImportArchive.isEmpty() || !organizationIdsFromImportArchive.contains(orgIdFromExURI))) {
                        String updatedExternalURI = externalURI.replaceAll(orgIdFromExURI, submittingOrg.getKey().getId());
                        elink.setExternalURI(updatedExternalURI);
                    }
                }
            }
        }
    }

    private void updateSDLsOfWebDavResourceList(Organization submittingOrg,
                                                Set<String> organizationIdsFromImportArchive) throws
        JAXRException {
        WebDavOrderedLoader webdavLoader = getOrderedLoader().getWebdavLoader();
        Map<String,String> modifiedSDLlists = new HashMap<String,String>();
        // Only the non-schema WebDAV paths are examined; the map pairs each original path with its
        // rewritten path.
        Set<String> otherList =  webdavLoader.getOtherList();
        for(String webDavResourcePath:otherList) {
            if (webDavResourcePath.indexOf("projects/SupportingDocumentsLibrary") >= 0) {
                // Same rule as for external link URIs: for archive ids {A} and importing
                // organization K, projects/SupportingDocumentsLibrary/B/x.xsd is mapped to
                // projects/SupportingDocumentsLibrary/K/x.xsd.
                String orgIdinPath = getOrgId(webDavResourcePath);
                if (orgIdinPath != null && (organizationIdsFromImportArchive.isEmpty() || !organizationIdsFromImportArchive.contains(orgIdinPath))) {
                    String updatedWebDavPath = webDavResourcePath.replaceAll(orgIdinPath, submittingOrg.getKey().getId());
                    modifiedSDLlists.put(webDavResourcePath,updatedWebDavPath);
                }
            }
        }
        // The field is set only for a non-empty map, so loadWebdavResources can tell the cases
        // apart; the WebDAV loader receives the map even when it is empty.
        if (RegistryUtil.isNotEmpty(modifiedSDLlists)) {
            modifiedSDLFilesWithActualOrg = modifiedSDLlists;
        }

        webdavLoader.replaceSDLFiles(modifiedSDLlists);
    }


    private String getOrgId(String webDavResourcePath) {
        // Returns the path segment after SupportingDocumentsLibrary, e.g.
        // a/projects/SupportingDocumentsLibrary/org7/x.wsdl gives org7; it returns null when that
        // segment is missing or is the last one, and the first occurrence wins.
        String []split = webDavResourcePath.split("/");
        int orgIndex = -1;
        for(int i=0; i< split.length; i++) {
            if (split[i].equals("SupportingDocumentsLibrary")) {
                orgIndex = i +1;
                break;
            }
        }
        if (orgIndex > 0 && split.length >  orgIndex) {
            return split[orgIndex];
        }
        return null;
    }


    private void createOrgPolicies(final OrganizationRelatedOrderedLoader orgLoader) throws Exception {
        // Nothing is created in simulate mode.
        if (simulate) {
            return;
        }

        SyneNiaConnection connection = jaxrConnection.getCSConnection();
        SyneNiaQueryManager bqm = (SyneNiaQueryManager) connection.getRegistryService().getBusinessQueryManager();
        SyneNiaLifeCycleManager blcm = (SyneNiaLifeCycleManager) connection.getRegistryService().getBusinessLifeCycleManager();
        // Each organization gets a policy for each of these two attributes when it has none.
        Attribute[] attributes = {Attribute.Onboarding, Attribute.NewAccount};
        String apiRuntimeProviderRoleId = "uddi:eb049b8f-feac-11e2-986f-a9718c60fb7d";   								// API Runtime Provider Role id
        String apiPublisherRoleId = "uddi:894c4111-0fa8-11e3-abab-b167a4d4f783"; 										// API Publisher Role id
        String apiPortalAdministratorRoleId = "uddi:993e7351-e0da-11e3-9278-e36c0431ea70"; 									// API Portal Administrator Role id
        String apiPortalPublisherRoleId = "uddi:23e56ae6-9a2f-11e4-9d1a-86a14604d560";										// API Portal Publisher Role id
        String mediatorAdministratorRoleId = "uddi:2ea04be3-f42d-43ba-a17f-9de61a0305de";										// Mediator Administrator Role id
        String governanceAdministratorRoleId = "uddi:d9aa6a8c-24af-11e7-9641-cedd71beb8c9"; 								// Governance Administrator Role id
        String governanceSteward = "uddi:dacfd7bc-24af-11e7-9641-f7ab898c421b"; 											// Governance Steward Role id

        // Only archive organizations already in the registry are handled; by this point
        // loadOrganizations has saved them.
        Collection<OrgLoaderInfo> orgInfos = getOrganizations(orgLoader);
        SyneNiaRole role;

        for(OrgLoaderInfo orgInfo : orgInfos) {
            Organization org = orgInfo.getOrganization();
            //Do not recreate the policies and roles for the Default Organization
            if(org.getKey().getId().equals("uddi:207ff1cc-25c5-544c-415c-5d98ea91060c"))
                continue;

            // if no Onboarding and NewAccount policies exist, create them
            for(Attribute attribute : attributes) {
                // The handler for each attribute comes from PolicyHandlerFactory and uses the
                // shared connection.
                AbstractPolicyHandler policyHandler = PolicyHandlerFactory.getInstance(connection, attribute);
                // The existence check prevents a second policy of the same kind for an
                // organization.
                if (! policyHandler.isPolicyExists(org)) {
                    policyHandler.createPolicy(org);
                }
            }

            //API Portal secific changes
            if (getOrgSpecificRole(org, apiRuntimeProviderRoleId) == null) {
                createAPIRuntimeProviderRole(org, bqm, blcm);
            }
            // An existing API publisher role is not recreated; instead it gets the display name of
            // the template object at the API publisher key.
            role = getOrgSpecificRole(org, apiPublisherRoleId);
            if (role == null) {
                createAPIPublisherRole(org, bqm, blcm);
            } else {
                renameAPIPublisherRole(role, bqm, blcm);
            }
            // Each check reads the organization's roles again through the RAM role manager.
            if (getOrgSpecificRole(org, apiPortalAdministratorRoleId) == null) {
                createAPIPortalAdministratorRole(org, bqm, blcm);
            }
            if (getOrgSpecificRole(org, apiPortalPublisherRoleId) == null) {
                createAPIPortalPublisherRole(org, bqm, blcm);
            }

            //Create Mediator Administrator Role
            if (getOrgSpecificRole(org, mediatorAdministratorRoleId) == null) {
                createMediatorAdministratorRole(org, bqm, blcm);
            }

            //Create Governance Administrator Role
            if (getOrgSpecificRole(org, governanceAdministratorRoleId) == null) {
                // Governance roles use the generic createRole, which copies name and description
                // from the template object but adds no permissions.
                createRole(org, bqm, blcm, governanceAdministratorRoleId);
            }

            //Create Governance Steward Role
            if (getOrgSpecificRole(org, governanceSteward) == null) {
                createRole(org, bqm, blcm, governanceSteward);
            }
        }

        // Runs after the loop, so the API Portal Publisher roles created above exist for every
        // organization handled.
        assignAPIPortalPublisherRoleForExistingAPIPortalAdministrator(orgInfos);
    }


    private void assignAPIPortalPublisherRoleForExistingAPIPortalAdministrator(
            Collection<OrgLoaderInfo> orgInfos) throws Exception {

        // Maps each user of the archive organizations to the organizations in which one of the
        // user's roles is an API Portal Administrator role.
        Map<SyneNiaUser, Set<Organization>> apiPortalAdministratorsMap = new HashMap<SyneNiaUser, Set<Organization>>();

        UserManager userManager = getRAM().getUserManager();

        for(OrgLoaderInfo orgLoaderInfo : orgInfos) {
            Organization organization = orgLoaderInfo.getOrganization();
            Collection<User> users = organization.getUsers();
            if (RegistryUtil.isNotEmpty(users)) {
                for (User user : users) {
                    // ignoredUsers is the list loadOrgRelated built; those users never get roles
                    // here.
                    if(!ignoredUsers.contains(user)){
                        Set<Organization> apiPortalAdminRoleOrgs = new HashSet<Organization>();
                        // Roles are read from the RAM user, not from the registry User.
                        SyneNiaUser csUser = userManager.getUser(user);
                        Collection<SyneNiaRole> roles = csUser.getRoles();
                        for (SyneNiaRole syneNiaRole : roles) {
                            if (isAPIPortalAdmin(syneNiaRole)) {
                                apiPortalAdminRoleOrgs.add(syneNiaRole.getOrganization());
                            }
                        }
                        // Users without an administrator role are mapped to an empty set and later
                        // receive nothing.
                        apiPortalAdministratorsMap.put(csUser, apiPortalAdminRoleOrgs);
                    }
                }
            }
        }
        if (RegistryUtil.isNotEmpty(apiPortalAdministratorsMap)){
            Set<Map.Entry<SyneNiaUser, Set<Organization>>> entrySet = apiPortalAdministratorsMap.entrySet();
            Collection<SyneNiaUser> usersToBeSaved = new ArrayList<SyneNiaUser>();
            for (Map.Entry<SyneNiaUser, Set<Organization>> entry : entrySet) {
                SyneNiaUser user = entry.getKey();
                Set<Organization> orgs = entry.getValue();
                Collection<SyneNiaRole> apiPortalPublisherRoles = new ArrayList<SyneNiaRole>();
                // For example, a user administering organizations O1 and O2 gets the API Portal
                // Publisher roles of both; an organization without such a role is skipped.
                for (Organization organization : orgs) {
                    SyneNiaRole apiPortalPublisher = getOrgSpecificRole(organization, "uddi:23e56ae6-9a2f-11e4-9d1a-86a14604d560");
                    if (apiPortalPublisher != null) {
                        apiPortalPublisherRoles.add(apiPortalPublisher);
                    }
                }
                if (RegistryUtil.isNotEmpty(apiPortalPublisherRoles)) {
                    user.addRoles(apiPortalPublisherRoles);
                    usersToBeSaved.add(user);
                }
            }

            if (RegistryUtil.isNotEmpty(usersToBeSaved)){
                // All changed users are saved in one call to the user manager.
                userManager.save(usersToBeSaved);
            }
        }

    }

    /**
     * Checks given role is linked with "API Portal Administrator" or not.
     *
     * @param syneNiaRole
     * @return
     * @throws JAXRException
     */
    private boolean isAPIPortalAdmin(SyneNiaRole syneNiaRole) throws JAXRException {
        // Looks for an association of the type also compared in getOrgSpecificRole whose target
        // has the API Portal Administrator template key; associations without a target are
        // skipped.
        Collection<Association> associations = syneNiaRole.getAssociations();
        if (RegistryUtil.isNotEmpty(associations)) {
            for (Association association : associations) {
                if (association.getAssociationType().getKey().getId().equals("uddi:c3558cb9-574b-352b-77ca-de4390edd2e8") && association.getTargetObject() != null) {
                    if (association.getTargetObject().getKey().getId().equals("uddi:993e7351-e0da-11e3-9278-e36c0431ea70")) { //API Portal Administration
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     *
     * @param apiPublisherRole {@link SyneNiaRole}
     * @param bqm {@link SyneNiaQueryManager}
     * @param blcm {@link SyneNiaLifeCycleManager}
     * @throws Exception
     */
    private void renameAPIPublisherRole(SyneNiaRole apiPublisherRole, SyneNiaQueryManager bqm, SyneNiaLifeCycleManager blcm) throws Exception {
        // Only the display name is copied; the description and permissions of the existing role
        // stay as they are.
        RegistryObject defaultOrgMedPubRole = bqm.getRegistryObject("uddi:894c4111-0fa8-11e3-abab-b167a4d4f783");   //API Publisher Role
        apiPublisherRole.setDisplayName(defaultOrgMedPubRole.getName());
        apiPublisherRole.save();
    }

    /**
     *
     * @param org {@link Organization}
     * @param roleId
     * @return
     * @throws Exception
     */
    private SyneNiaRole getOrgSpecificRole(Organization org, String roleId) throws Exception {
        // Organization roles are linked to their template by an association of one fixed type. The
        // first role whose association of that type targets roleId is returned, and null if there
        // is none.
        RoleManager roleManager = getRAM().getRoleManager();
        Collection<SyneNiaRole> roles = roleManager.getRoles(org);
        for (SyneNiaRole role : roles) {
            Collection<Association> assos = role.getAssociations();
            for (Association asso : assos) {
                String assoType = asso.getAssociationType().getKey().getId();
                // The target is compared by key through SyneNiaAssociation rather than through the
                // target object.
                String targetId = ((SyneNiaAssociation)asso).getTargetObjectKey().getId();
                if ("uddi:c3558cb9-574b-352b-77ca-de4390edd2e8".equals(assoType) && roleId.equals(targetId)) {
                    return role;
                }
            }
        }
        return null;
    }

    /**
     * @param org {@link Organization}
     * @param bqm {@link SyneNiaQueryManager}
     * @param blcm {@link SyneNiaLifeCycleManager}
     * @throws Exception
     */
    private void createAPIRuntimeProviderRole(Organization org, SyneNiaQueryManager bqm, SyneNiaLifeCycleManager blcm) throws Exception {
        // Built as not user defined, bound to the organization, given the organization-specific
        // permission, linked to the template role by the association type that getOrgSpecificRole
        // looks for, and named and described after the template before it is saved.
        SyneNiaRole apiRuntimeProviderRole = getRAM().getRoleManager().createRole();
        apiRuntimeProviderRole.setUserDefined(false);
        apiRuntimeProviderRole.addPermissions(getAPIRuntimeProviderPermissions(org));
        apiRuntimeProviderRole.setOrganization(org);

        Concept relatedToConcept = (Concept)bqm.getRegistryObject("uddi:c3558cb9-574b-352b-77ca-de4390edd2e8"); //Related Objects concept
        RegistryObject defaultOrgAPRole = bqm.getRegistryObject("uddi:eb049b8f-feac-11e2-986f-a9718c60fb7d"); //API Runtime Provider Role
        Association orgAPRoleAsso = blcm.createAssociation(defaultOrgAPRole, relatedToConcept);
        apiRuntimeProviderRole.addAssociations(RegistryUtil.getAsCollection(orgAPRoleAsso));
        apiRuntimeProviderRole.setDisplayName(defaultOrgAPRole.getName());
        apiRuntimeProviderRole.setDescription(defaultOrgAPRole.getDescription());
        apiRuntimeProviderRole.save();
    }

    /**
     *
     * @param org
     * @return
     * @throws Exception
     */
    private Collection<SyneNiaPermission> getAPIRuntimeProviderPermissions(Organization org) throws Exception {
        // The permission is looked up by key and organization; getAPIPublisherPermissions instead
        // looks its permission up by key alone.
        PermissionManager permManager = getRAM().getPermissionManager();
        SyneNiaPermission perm = permManager.getPermission("uddi:3bd3a540-83f3-11dd-8bae-eed7c9075409", org);
        Collection<SyneNiaPermission> perms = new ArrayList<SyneNiaPermission>();
        perms.add(perm);
        return perms;
    }

    /**
     *
     * @param org {@link Organization}
     * @param bqm {@link SyneNiaQueryManager}
     * @param blcm {@link SyneNiaLifeCycleManager}
     * @throws Exception
     */
    private void createAPIPublisherRole(Organization org, SyneNiaQueryManager bqm, SyneNiaLifeCycleManager blcm) throws Exception {
        // Same shape as the runtime provider role, but with a permission that is not looked up per
        // organization.
        SyneNiaRole apiPublisherRole = getRAM().getRoleManager().createRole();
        apiPublisherRole.setUserDefined(false);
        apiPublisherRole.addPermissions(getAPIPublisherPermissions());
        apiPublisherRole.setOrganization(org);

        Concept relatedToConcept = (Concept)bqm.getRegistryObject("uddi:c3558cb9-574b-352b-77ca-de4390edd2e8"); //Related Objects Concept
        RegistryObject defaultOrgAPRole = bqm.getRegistryObject("uddi:894c4111-0fa8-11e3-abab-b167a4d4f783"); 	//API Publisher Role
        Association orgAPRoleAsso = blcm.createAssociation(defaultOrgAPRole, relatedToConcept);
        apiPublisherRole.addAssociations(RegistryUtil.getAsCollection(orgAPRoleAsso));
        apiPublisherRole.setDisplayName(defaultOrgAPRole.getName());
        apiPublisherRole.setDescription(defaultOrgAPRole.getDescription());
        apiPublisherRole.save();
    }

    /**
     *
     * @return
     * @throws Exception
     */
    private Collection<SyneNiaPermission> getAPIPublisherPermissions() throws Exception {
        PermissionManager permManager = getRAM().getPermissionManager();
        SyneNiaPermission perm = permManager.getPermission("uddi:4124e1d0-83f3-11dd-8bae-a6ce4fa46ec1");
        Collection<SyneNiaPermission> perms = new ArrayList<SyneNiaPermission>();
        perms.add(perm);
        return perms;
    }

    private void createAPIPortalAdministratorRole(Organization org, SyneNiaQueryManager bqm, SyneNiaLifeCycleManager blcm) throws Exception {
        createRole(org, bqm, blcm, "uddi:993e7351-e0da-11e3-9278-e36c0431ea70");
    }

    private void createAPIPortalPublisherRole(Organization org, SyneNiaQueryManager bqm, SyneNiaLifeCycleManager blcm) throws Exception {
        createRole(org, bqm, blcm, "uddi:23e56ae6-9a2f-11e4-9d1a-86a14604d560");
    }

    private void createMediatorAdministratorRole(Organization org, SyneNiaQueryManager bqm, SyneNiaLifeCycleManager blcm) throws Exception {
        createRole(org, bqm, blcm, "uddi:2ea04be3-f42d-43ba-a17f-9de61a0305de");
    }


    private void createRole(Organization org, SyneNiaQueryManager bqm, SyneNiaLifeCycleManager blcm, String defaultOrgRoleId) throws Exception {
        // A template-based role without permissions; its association to the template object is
        // what lets later getOrgSpecificRole calls for that template find it.
        SyneNiaRole role = getRAM().getRoleManager().createRole();
        role.setUserDefined(false);
        role.setOrganization(org);

        Concept relatedToConcept = (Concept)bqm.getRegistryObject("uddi:c3558cb9-574b-352b-77ca-de4390edd2e8"); //Related Objects Concept
        RegistryObject defaultOrgRole = bqm.getRegistryObject(defaultOrgRoleId);
        Association defaultOrgRoleAsso = blcm.createAssociation(defaultOrgRole, relatedToConcept);
        role.addAssociations(RegistryUtil.getAsCollection(defaultOrgRoleAsso));
        role.setDisplayName(defaultOrgRole.getName());
        role.setDescription(defaultOrgRole.getDescription());
        role.save();
    }

    protected OrderedLoader getOrderedLoader() {
        // Returns the order data stored by execute; it is null before the loader has run.
        return importContext.getOrderData();
    }


    protected ImportContext getImportContext() {
        return importContext;
    }

    private void handleIncompleteObjectTypes() {
        // Used on failure paths: object type concepts whose schemas were written but not marked
        // complete are saved with their external links and associated objects, and the table is
        // then marked complete. A JAXR failure here is only logged, so the original error still
        // propagates.
        Collection<String> writtenSchemaKeys = schemaInfoTable.getAllIncompleteSchemaKeys();
        Collection<RegistryObject> savingObjectTypes = new ArrayList<>();
        if (! writtenSchemaKeys.isEmpty()) {
            Collection<RegistryObject> allObjects = new ArrayList<>();
            allObjects.addAll(createdObjects);
            allObjects.addAll(replacedObjects);
            allObjects.addAll(replacingConcepts);
            try {
                for(String writtenSchemaKey : writtenSchemaKeys) {
                    for(RegistryObject regObj : allObjects) {
                        // Matching is by key across created, replaced and replacing-concept
                        // objects; an object found in two of them is added twice.
                        if (regObj.getKey().getId().equals(writtenSchemaKey)) {
                            savingObjectTypes.add(regObj);
                            savingObjectTypes.addAll(regObj.getExternalLinks());
                            savingObjectTypes.addAll(regObj.getAssociatedObjects());
                        }
                    }
                }
                getSyneNiaLCM().saveObjectsInternal(savingObjectTypes, importQualifier);
                schemaInfoTable.setCompleted();
            } catch(JAXRException e) {
                logger.warn("handleWrittenObjectTypes: exception occured: " + e);
             }
        }
    }

    private ExportException handleExeption(Exception origException) {
        // May return null when ImportErrorHandling has no translation, in which case the callers
        // fall back; importedObjects can still be null if the failure came before it was set.
        ImportErrorHandling ie = new ImportErrorHandling(origException, importContext);

        return ie.getExportException(importedObjects);
    }

    private void checkOrganizations() throws ExportException {
        // An archive organization missing from the registry is accepted only if the archive also
        // carries related entries for it; otherwise INMIEE0046 is raised. A lookup error counts as
        // missing.
        Iterator iterOrg = getOrderedLoader().getOrgFilenameList().iterator();
        while (iterOrg.hasNext()) {
            String orgXmlFilename = (String) iterOrg.next();
            String uddiKey = getOrderedLoader().getFilenameHandler().getKeyFromFilename(orgXmlFilename);
            Organization org;
            try {
                org = (Organization) jaxrConnection.getBusinessQueryManager().getRegistryObject(uddiKey);
            } catch(JAXRException jaxrException) {
                org = null;
            }

            if (org == null) {
                if (logDebug)
                    logger.debug("ORG " + uddiKey + " doesn't exist yet");
                OrganizationRelatedOrderedLoader orgRelLoader = getOrderedLoader().getOrgRelLoader();
                Collection<String> relatedEntries = orgRelLoader.getAllEntries(orgRelLoader.getOrganizationId(uddiKey));
                if (relatedEntries.isEmpty()) {
                    ExportException exportException = msg.getExportException("INMIEE0046", uddiKey);
                    eventCallback.error(exportException);
                    throw exportException;
                }
            }
        }
    }

    private void loadOrganizations() throws Exception {
        if (logDebug)
            logger.debug("in ImportOperation:loadOrganizations()");

        // importArchive collects, per organization, the archive's groups, roles and permissions;
        // it is registered on the registry service before the organizations are saved, and
        // loadOrgRelated clears it again.
        OrganizationRelatedOrderedLoader orgRelLoader = getOrderedLoader().getOrgRelLoader();
        ImportArchiveAccessorImpl importArchive = new ImportArchiveAccessorImpl();
        Collection<Organization> importedOrganizations = new ArrayList<>();
        boolean orgPresentInArchive = false;

        for(String orgXmlFilename : getOrderedLoader().getOrgFilenameList()) {
            orgPresentInArchive = true;
            String uddiKey = getOrderedLoader().getFilenameHandler().getKeyFromFilename(orgXmlFilename);
            // Organizations are looked up again by key; only those that validation put in the
            // created or replaced list are saved here.
            Organization org = (Organization) jaxrConnection.getBusinessQueryManager().getRegistryObject(uddiKey);

            if (logDebug)
                logger.debug("loadOrganizations: next org: " + org);

            if (org != null && (createdObjects.contains(org) || replacedObjects.contains(org))) {
                importedOrganizations.add(org);
                String organizationId = orgRelLoader.getOrganizationId(org);
                Collection<RegistryObject> orgGroups = getOrgRelObjects(orgRelLoader.getGroups(organizationId));
                importArchive.addGroups(org, orgGroups);
                Collection<RegistryObject> orgRoles = getOrgRelObjects(orgRelLoader.getRoles(organizationId));
                importArchive.addRoles(org, orgRoles);
                Collection<RegistryObject> orgPerms = getOrgRelObjects(orgRelLoader.getPerms(organizationId));
                importArchive.addPermissions(org, orgPerms);
                // log decides between created and replaced by looking at createdObjects, so it has
                // to run before the removal below.
                log(org);
            }
        }
        if (! importedOrganizations.isEmpty()) {
            SyneNiaRegistryService regSrv = (SyneNiaRegistryService) jaxrConnection.getConnection().getRegistryService();

            regSrv.setImportArchiveAccessor(importArchive);
            // save the organizations together with their external links
            Collection<RegistryObject> orgsaveObjects = determineOrgsaveObjects(importedOrganizations);

            // Saved with qualifier 4, since importQualifier only changes at the end of this
            // method; saveObjects replaces the value with 8 when a new owner is set.
            saveObjects(orgsaveObjects, 4);
            // Removing the saved organizations and links keeps loadIntoJaxr from saving them
            // again.
            createdObjects.removeAll(orgsaveObjects);
            replacedObjects.removeAll(orgsaveObjects);

            if (logDebug)
                logger.debug("loadOrganizations: updated number of created objects: " + createdObjects.size());
        }
        // Any organization file in the archive switches to keeping organizations, even if none of
        // them was saved here; getEffectiveOrg and the SupportingDocumentsLibrary rewrite depend
        // on this flag.
        if (orgPresentInArchive) {
            importContext.setKeepOrganization(true);
        }
        // From here on the default save qualifier is 8 with keepOwner and 6 without.
        setImportQualifier();
        if (logDebug)
            logger.debug("out ImportOperation:loadOrganizations()");
    }

    private Collection<RegistryObject> determineOrgsaveObjects(Collection<Organization> importedOrganizations) throws JAXRException {
        // Organizations first, followed by all their external links.
        Collection<RegistryObject> orgSaveObjects = new ArrayList<>();
        orgSaveObjects.addAll(importedOrganizations);
        for (Organization importedOrganization : importedOrganizations) {
            orgSaveObjects.addAll(importedOrganization.getExternalLinks());
        }
        return orgSaveObjects;
    }

    private void setImportQualifier() {
        importQualifier = keepOwner ? 8 : 6;
    }


    private Collection<OrgLoaderInfo> getOrganizations(OrganizationRelatedOrderedLoader orgRelLoader) throws JAXRException {
        // The loader's organization ids are converted to internal keys, and ids whose organization
        // is not in the registry are dropped, so each result pairs an existing organization with
        // its archive id.
        Collection<OrgLoaderInfo> orgInfos = new ArrayList<>();
        Iterator iter = orgRelLoader.getOrgList().iterator();
        while (iter.hasNext()) {
            String organizationId = (String)iter.next();
            String orgUddiKey = ExportAbstractRegistryObject.convertKeyToInternal(organizationId);
            if (logDebug)
                logger.debug("getOrganizations(): next organizationId: " + organizationId + ", UddiKey: " + orgUddiKey);
            Organization org = (Organization) jaxrConnection.getBusinessQueryManager().getRegistryObject(orgUddiKey);
            if (org != null) {
                orgInfos.add(new OrgLoaderInfo(org, organizationId));
            }
        }
        if (logDebug)
            logger.debug("getOrganizations() number of orgs: " + orgInfos.size());
        return orgInfos;
    }

    private Collection<RegistryObject> getAlreadyPresentUidUsers(OrganizationRelatedOrderedLoader orgRelLoader) throws JAXRException {
        // An archive user conflicts when an existing user has the same name but a different key.
        // Only the first user found by name is compared, and a user without a name never
        // conflicts.
        Collection<RegistryObject> alreadyPresentUidUsers = new ArrayList<>();
        Collection<OrgLoaderInfo> orgInfos = getOrganizations(orgRelLoader);

        for(OrgLoaderInfo orgInfo : orgInfos) {
            String organizationId = orgInfo.getExternalOrgId();
            Collection<RegistryObject> tmpOrgUsers = getOrgRelObjects(orgRelLoader.getUsers(organizationId));

            if (logDebug)
                logger.debug("getAlreadyPresentUidUsers(): number of orgusers = " + tmpOrgUsers.size());

            for(RegistryObject orgUser : tmpOrgUsers) {
                Collection<RegistryObject> usersWithName = findUserWithName(orgUser);
                if (usersWithName != null && ! usersWithName.isEmpty()) {
                    RegistryObject userRegistryObject = usersWithName.iterator().next();
                    if (! userRegistryObject.getKey().getId().equals(orgUser.getKey().getId())) {
                        if (logDebug)
                            logger.debug("getAlreadyPresentUidUsers(): found conflicting user = " + orgUser);
                        alreadyPresentUidUsers.add(orgUser);
                    }
                }
            }
        }

        return alreadyPresentUidUsers;
    }

    private void loadOrgRelated(OrganizationRelatedOrderedLoader orgRelLoader) throws Exception {
        Collection<RegistryObject> allUsers = new ArrayList<>();
        Collection<RegistryObject> allGroups = new ArrayList<>();
        Collection<RegistryObject> allRoles = new ArrayList<>();
        Collection<RegistryObject> allPerms = new ArrayList<>();
        Collection<RegistryObject> systemRoles = new HashSet<>();
        Collection<RegistryObject> allIgnored = new ArrayList<>();
        Collection<RegistryObject> ignoreRelObjects = new ArrayList<>();
        // Whether the archive carries any users at all; it is passed to the RAM importer through
        // setToRemoveGroupUsers.
        boolean exportWithUsers = orgRelLoader.getAllUsers().size() > 0;

        if (logDebug)
            logger.debug("in ImportOperation:loadOrgRelated users=" + exportWithUsers);

        Timing t = new Timing();

        // Computed once for all organizations and used both to strip references and to retarget
        // role memberships.
        Collection<RegistryObject> alreadyPresentUidUsers = getAlreadyPresentUidUsers(orgRelLoader);
        Collection<OrgLoaderInfo> orgInfos = getOrganizations(orgRelLoader);

        for (OrgLoaderInfo orgInfo : orgInfos) {

            Organization org = orgInfo.getOrganization();
            String organizationId = orgInfo.getExternalOrgId();

            if (logDebug)
                logger.debug("next organization: " + JAXRBasics.getJAXRObjectName(org) + ", id: " + organizationId);

            // Gives the organization's existing permissions, used below to decide whether an
            // archive permission is already present.
            OrganizationRelatedObjects orel = new OrganizationRelatedObjects(jaxrConnection.getBusinessQueryManager(), org);

            User orgOwner = ((SyneNiaRegistryObject)org).getOwner();
            if (logDebug)
                logger.debug("the orgOwner: " + JAXRBasics.getJAXRObjectName(orgOwner));

            Collection<RegistryObject> orgUsers = new ArrayList<>();
            Collection<RegistryObject> tmpOrgUsers = getOrgRelObjects(orgRelLoader.getUsers(organizationId));

            if (logDebug)
                logger.debug("number of orgusers = " + tmpOrgUsers.size());

            // Each archive user is sorted. Without a name it is ignored with INMIEW0060. With no
            // existing user of that name it is imported. With an existing user of the same key it
            // is imported only if no security user of that name exists. Every other case is
            // ignored with INMIEE0025.
            for(RegistryObject registryObject : tmpOrgUsers) {
                Collection<RegistryObject> usersWithName = findUserWithName(registryObject);
                if (usersWithName == null) {
                    ExportException exportException = msg.getExportException("INMIEW0060", registryObject.getKey().getId());
                    eventCallback.warning(registryObject, exportException);
                    ignoreRelObjects.add(registryObject);
                } else if (usersWithName.isEmpty()) {
                    orgUsers.add(registryObject);
                } else {
                    boolean doReject = true;
                    RegistryObject userRegistryObject = usersWithName.iterator().next();
                    if (userRegistryObject.getKey().getId().equals(registryObject.getKey().getId())) {
                        // The security check runs even when the keys match, so an existing user
                        // that has a security entry is not imported again.
                        if (! isUserInInoSecurity(userRegistryObject)) {
                            orgUsers.add(registryObject);
                            doReject = false;
                        }
                    }
                    if (doReject) {
                        ignoreRelObjects.add(registryObject);
                        ExportException exportException = msg.getExportException("INMIEE0025", userRegistryObject.getKey().getId());
                        eventCallback.warning(userRegistryObject, exportException);
                    }
                }
            }
            // Removes associations to the conflicting users from the created and replaced objects
            // and gives objects they owned to the caller; it runs once per organization with the
            // same list.
            removeReference(alreadyPresentUidUsers);

            Collection<RegistryObject> orgGroups = new ArrayList<>();
            Collection<RegistryObject> tempGroupColl = getOrgRelObjects(orgRelLoader.getGroups(organizationId));

            if (logDebug)
                logger.debug("number of orggroups  " + tempGroupColl.size());

            // Archive groups and roles are kept only if validation created or replaced them.
            for(RegistryObject groupObject : tempGroupColl) {
                // only add if the group was created or replaced
                if (createdObjects.contains(groupObject) || replacedObjects.contains(groupObject) ) {
                  orgGroups.add(groupObject);
                }
            }

            Collection<RegistryObject> orgRoles = new ArrayList<>();
            Collection<RegistryObject> tempOrgRoles = getOrgRelObjects(orgRelLoader.getRoles(organizationId));

            if (logDebug)
                logger.debug("number of orgroles  " + tempOrgRoles.size());

            for(RegistryObject roleObject : tempOrgRoles) {
                // only add if the role was created or replaced
                if (createdObjects.contains(roleObject) || replacedObjects.contains(roleObject) ) {
                  orgRoles.add(roleObject);
                  // check users
                  Collection<Association> roleAssocs = roleObject.getAssociations();
                  for(Association roleAssoc : roleAssocs) {
                      logger.debug("role target: " + roleAssoc.getTargetObject());
                      // A role membership pointing at a conflicting user is moved to the fixed
                      // user object loaded by key below, so the role never references a user that
                      // is not imported.
                      if (alreadyPresentUidUsers.contains(roleAssoc.getTargetObject())) {
                          if(logDebug)
                              logger.debug("replace user in role: " + roleObject);
                          // the exported user conflicts with an existing one, so use the default user instead
                          RegistryObject defUser =
                              jaxrConnection.getBusinessQueryManager().getRegistryObject("uddi:b9d23910-b426-11da-94dd-a86f2582ed05");
                          roleAssoc.setTargetObject(defUser);
                      }
                  }
                }
            }

            // The organization's admin role among the imported roles gets the organization owner
            // as its user.
            OrganizationAdminRole orgRole = new OrganizationAdminRole(jaxrConnection, orgRoles);
            orgRole.changeOrgAdminUser(orgOwner);

            User primaryContact = org.getPrimaryContact();
            // A missing primary contact, or one with the fixed user key used for role retargeting
            // above, is replaced by the owner during post-processing.
            if (primaryContact == null || "uddi:b9d23910-b426-11da-94dd-a86f2582ed05".equals(primaryContact.getKey().getId())) {
                postProcessing.addPrimaryContact(org, orgOwner);
            }

            Collection<RegistryObject> orgPerms = new ArrayList<>();
            Collection<RegistryObject> tempOrgPerms = getOrgRelObjects(orgRelLoader.getPerms(organizationId));
            for(RegistryObject permObject : tempOrgPerms) {
                // A permission is skipped with INMIEE0041 only when the organization already has
                // one with the same key and a security group entry exists for it by key or name;
                // otherwise it is imported.
                boolean permPresent = checkContains(permObject, orel.findPermissions(false));
                if (permPresent && ! isGroupEntryInInoSecurity(permObject)) {
                    permPresent = false;
                }
                if (!permPresent) {
                    orgPerms.add(permObject);
                } else {
                    ExportException exportException = msg.getExportException("INMIEE0041", permObject.getKey().getId());
                    eventCallback.warning(permObject, exportException);
                }
            }
            // Objects that validation ignored are pulled back into these lists when no security
            // entry exists for them; the rest are gathered in allIgnored.
            handleIgnoredObjects(orgRelLoader, organizationId, orgUsers, orgGroups, orgRoles, orgPerms, allIgnored);

            if (logDebug) {
                logger.debug("loadOrgRelated(): Organization    : " + organizationId);
                logger.debug("loadOrgRelated(): number of users : " + orgUsers.size());
                logger.debug("loadOrgRelated(): number of groups: " + orgGroups.size());
                logger.debug("loadOrgRelated(): number of roles : " + orgRoles.size());
                logger.debug("loadOrgRelated(): number of perms : " + orgPerms.size());
            }

            allUsers.addAll(orgUsers);
            allGroups.addAll(orgGroups);
            allRoles.addAll(orgRoles);
            allPerms.addAll(orgPerms);
        }

        // SAVE ALL THE RAM objects

        Collection<RegistryObject> saveOrgRelated = new ArrayList<>();
        // Permissions, users, groups and roles, in the same order in which they are imported into
        // RAM below.
        saveOrgRelated.addAll(allPerms);
        saveOrgRelated.addAll(allUsers);
        saveOrgRelated.addAll(allGroups);
        saveOrgRelated.addAll(allRoles);
        if (! saveOrgRelated.isEmpty()) {
            UserManager userManager = getRAM().getUserManager();
            GroupManager groupManager = getRAM().getGroupManager();
            RegistryObject errObj = null;
            // Snapshot taken before any RAM import: objects without a security entry at this point
            // are the ones a backout may delete.
            RamBackout ramBackout = new RamBackout(saveOrgRelated);
            getRAM().getImporter().setToRemoveGroupUsers(exportWithUsers);

            try {
                for(RegistryObject perm : allPerms) {
                    // errObj tracks the object being imported so that INMIEE0027 can name the one
                    // that failed.
                    errObj = perm;
                    ramImport(perm);
                }
                for(RegistryObject user : allUsers) {
                    errObj = user;
                    ramImport(user);
                    SyneNiaUser csUser = userManager.getUser((User)user);
                    // adjustImported returns roles tied to the user or group; they go into a set,
                    // so each is imported once, after the regular roles.
                    Collection<RegistryObject> userRoles = csUser.adjustImported();
                    systemRoles.addAll(userRoles);
                }
                for(RegistryObject group : allGroups) {
                    errObj = group;
                    ramImport(group);
                    SyneNiaGroup syneNiaGroup = groupManager.getGroup(group);
                    Collection<RegistryObject> groupRoles = syneNiaGroup.adjustImported();
                    systemRoles.addAll(groupRoles);
                }
                for(RegistryObject role : allRoles) {
                    errObj = role;
                    ramImport(role);
                }
                for(RegistryObject role : systemRoles) {
                    errObj = role;
                    ramImport(role);
                }
            } catch(Exception exception) {
                logger.error("error from RAM: " + exception);
                ramBackout.backout();
                // Any RAM failure removes the newly created security entries and aborts the
                // import.
                throw msg.getExportException(exception, "INMIEE0027", JAXRBasics.getJAXRObjectName(errObj), errObj);
            }
            // The roles returned by adjustImported are saved to the registry along with the
            // others.
            saveOrgRelated.addAll(systemRoles);
            SyneNiaRegistryService regSrv = (SyneNiaRegistryService) jaxrConnection.getConnection().getRegistryService();


            try {
                // The relationships go to RAM before the registry save; a failure in either step
                // undoes the RAM entries as well.
                getRAM().getImporter().importGRUPRelationships(allPerms, allGroups, allUsers, allRoles);
                saveObjects(saveOrgRelated); // importQualifier is used as default in saveObjects
            } catch(Exception e) {
                ramBackout.backout();
                throw e;
            }

            // Logging happens before createdObjects is reduced below, so log can still tell
            // created from replaced.
            for(RegistryObject user : allUsers) {
                log(user);
            }
            for(RegistryObject group : allGroups) {
                log(group);
            }
            for(RegistryObject role : allRoles) {
                log(role);
            }
            for(RegistryObject perm : allPerms) {
                log(perm);
            }
            for(RegistryObject ign : allIgnored) {
                log(ign, Message.MSG_IGNORED);
            }
            // Ignored objects reported here leave ignoredObjects, so loadIntoJaxr does not report
            // them a second time.
            ignoredObjects.removeAll(allIgnored);
            // Clears the archive accessor that loadOrganizations registered.
            regSrv.setImportArchiveAccessor(null);
            // Saved and ignored RAM objects leave the created and replaced lists, so loadIntoJaxr
            // does not save them again and does not save the ignored ones.
            createdObjects.removeAll(saveOrgRelated);
            replacedObjects.removeAll(saveOrgRelated);
            createdObjects.removeAll(ignoreRelObjects);
            replacedObjects.removeAll(ignoreRelObjects);
            // These users are passed to the WebDAV resource import.
            importedUsers = allUsers;

            if (logDebug) {
                logger.debug("loadOrgRelated: updated number of created objects: " + createdObjects.size());
                logger.debug("loadOrgRelated: updated number of replace objects: " + replacedObjects.size());
            }

            // Users that RAM could not delete are reported as warnings, not errors.
            Collection<RegistryObject> failedDeleteUsers = getRAM().getImporter().deleteUnreferencedUsers();

            for(RegistryObject failedDeleteUser : failedDeleteUsers) {
                ExportException exportException = msg.getExportException("INMIEW0043", JAXRBasics.getJAXRObjectName(failedDeleteUser));
                eventCallback.warning(failedDeleteUser, exportException);
            }
        }
        // Set even when nothing was saved, for the role assignment in createOrgPolicies.
        ignoredUsers = ignoreRelObjects;

        t.logDuration("loadOrgRelated");

        if (logDebug)
            logger.debug("out ImportOperation:loadOrgRelated");
    }

    private void ramImport(RegistryObject ramObj) throws Exception {
        // Simulation skips only the RAM write; everything else in the callers still runs.
        if (! simulate) {
            if (logDebug)
                logger.debug("ramImport: " + JAXRBasics.getObjectInfo(ramObj));
            getRAM().getImporter().executeImport(ramObj);
        }
    }

    class RamBackout {
        /**
         * This class is used to collect User and GroupEntry objects for which no security object is available.
         * If necessary, these objects can be deleted using the backout() method.
         */
        private Collection<RegistryObject> newPermObjects = new ArrayList<>();

        RamBackout(final Collection<RegistryObject> allPermObjects) {
            try {
                // Users are checked by name against security users, and all other objects by
                // security group entry key or name. The first exception ends the scan, so objects
                // after it are not collected.
                for (RegistryObject permObject : allPermObjects) {
                    // check if security entries for these object exists
                    if (permObject instanceof User ? ! isUserInInoSecurity(permObject)
                        : ! isGroupEntryInInoSecurity(permObject)) {
                        newPermObjects.add(permObject);
                    }
                }
            } catch(Exception e) {
                logger.warn("RamBackout: ignore unexpected exception: " + e);
            }
        }

        void backout() {
            if (logDebug) {
                for(RegistryObject permOj : newPermObjects) {
                    logger.debug("RamBackout: "  + JAXRBasics.getObjectInfo(permOj));
                }
            }
            try {
                // Deletes only the collected objects; a failure is logged and never replaces the
                // error that caused the backout.
                getRAM().getImporter().backout(newPermObjects);
            } catch(Exception e) {
                logger.warn("RamBackout: unexpected exception: " + e);
            }
        }
    }

    private Collection<RegistryObject> findUserWithName(final RegistryObject user) throws JAXRException {
        SyneNiaQueryManager syneniaQueryManager = (SyneNiaQueryManager) jaxrConnection.getBusinessQueryManager();

        if (logDebug) {
            logger.debug("findUserWithName(): user: " + JAXRBasics.getJAXRObjectName(user));
        }
        // Null means the user has no usable name (no name or no localized strings), while an empty
        // result means no registry user has any of its names; callers treat these two cases
        // differently.
        InternationalString internationalUserName = user.getName();
        if(internationalUserName == null) {
            return null;
        }
        Collection<LocalizedString> localizedStrings = internationalUserName.getLocalizedStrings();
        if(localizedStrings.isEmpty()) {
            return null;
        }
        // Every non-null localized value is searched by exact name, so a match in any locale
        // counts.
        Collection<String> userNameCollection = new ArrayList<>();
        for (LocalizedString localizedUserName: localizedStrings) {
            String userName = localizedUserName.getValue();
            if (userName != null) {
                userNameCollection.add(userName);

                if (logDebug) {
                    logger.debug("findUserWithName(): " + "ocalized userName: [" + userName + "]");
                }
            }
        }
        Collection<RegistryObject> usersWithName = syneniaQueryManager.findUsers(SyneNiaQueryManager.EXACT_NAME_NO_SORT_QUALIFIER, userNameCollection).getCollection();

        if (logDebug) {
            logger.debug("findUserWithName(): number of users with name found: " + usersWithName.size());
        }

        return usersWithName;
    }

    private boolean isUserInInoSecurity(final RegistryObject user) throws Exception {
        // Looks up by name only, whereas group entries are also tried by key.
        OrganizationSecurityObjects sec = new OrganizationSecurityObjects(jaxrConnection.getConnection());
        String ignUserName = JAXRBasics.getJAXRObjectName(user);
        // check if a security user object with the same name exists
        return sec.getSecurityUserResult(ignUserName) != null;
    }


    private boolean isGroupEntryInInoSecurity(final RegistryObject groupObject) throws Exception {
        OrganizationSecurityObjects sec = new OrganizationSecurityObjects(jaxrConnection.getConnection());
        // Tries the key first and the name second; a match on either counts.
        String ignGroupId = groupObject.getKey().getId();

        // check if a security group object with the same id exists
        if (sec.getSecurityGroupResult(ignGroupId) != null) {
            return true;
        }

        // check if a security group object with the same name exists
        return sec.getSecurityGroupResult(JAXRBasics.getJAXRObjectName(groupObject)) != null;
    }

    private void handleIgnoredObjects(final OrganizationRelatedOrderedLoader orgRelLoader,
                                      final String organizationId,
                                      final Collection<RegistryObject> orgUsers,
                                      final Collection<RegistryObject> orgGroups,
                                      final Collection<RegistryObject> orgRoles,
                                      final Collection<RegistryObject> orgPerms,
                                      final Collection<RegistryObject> allIgnored) {
        if (logDebug)
            logger.debug("in ImportOperation:handleIgnoredObjects");
        try {
            // The same rule applies to all four kinds: an ignored object without a security entry
            // moves into the import list and out of ignoredObjects, and one with an entry stays
            // ignored and goes to allIgnored.
            Collection<RegistryObject> ignUsers = getOrgRelObjects(orgRelLoader.getUsers(organizationId), CONSIDER_IGNORE_LIST);
            for(RegistryObject ignUser : ignUsers) {
                if (! isUserInInoSecurity(ignUser)) {
                    if(logDebug)
                        logger.debug("ignored user without sec: " + JAXRBasics.getJAXRObjectName(ignUser));

                    // no security information available, so add object to import
                    orgUsers.add(ignUser);
                    ignoredObjects.remove(ignUser);
                } else {
                    allIgnored.add(ignUser);
                }
            }
            Collection<RegistryObject> ignGroups = getOrgRelObjects(orgRelLoader.getGroups(organizationId), CONSIDER_IGNORE_LIST);

            for(RegistryObject ignGroup : ignGroups) {
                if (! isGroupEntryInInoSecurity(ignGroup)) {
                    if(logDebug)
                        logger.debug("ignored group without sec: " + ignGroup);
                    // no security information available, so add object to import
                    orgGroups.add(ignGroup);
                    ignoredObjects.remove(ignGroup);
                } else {
                    allIgnored.add(ignGroup);
                }
            }
            Collection<RegistryObject> ignRoles = getOrgRelObjects(orgRelLoader.getRoles(organizationId), CONSIDER_IGNORE_LIST);

            for(RegistryObject ignRole : ignRoles) {
                if (! isGroupEntryInInoSecurity(ignRole)) {
                    if(logDebug)
                        logger.debug("ignored role without sec: " + ignRole);
                    // no security information available, so add object to import

                    orgRoles.add(ignRole);
                    ignoredObjects.remove(ignRole);
                } else {
                    allIgnored.add(ignRole);
                }
            }
            Collection<RegistryObject> ignPerms = getOrgRelObjects(orgRelLoader.getPerms(organizationId), CONSIDER_IGNORE_LIST);

            for(RegistryObject ignPerm : ignPerms) {
                if (! isGroupEntryInInoSecurity(ignPerm)) {
                    if(logDebug)
                        logger.debug("ignored perm without sec: " + ignPerm);
                    // no security information available, so add object to import
                    orgPerms.add(ignPerm);
                    ignoredObjects.remove(ignPerm);
                } else {
                    allIgnored.add(ignPerm);
                }
            }
        } catch(Exception e) {
            // A failure ends the pass and is only logged; lists changed so far keep their changes.
            logger.warn("handleIgnoredObjects() failed with exception", e);
        }
        if (logDebug)
            logger.debug("out ImportOperation:handleIgnoredObjects");
    }

    private boolean checkContains(final RegistryObject regObj, final Collection<RegistryObject> objectCollection) throws JAXRException {
        // Compares by key only and scans the whole collection.
        String id = regObj.getKey().getId();
        boolean present = false;
        for (RegistryObject obj : objectCollection) {
            if (id.equals(obj.getKey().getId())) {
                present = true;
            }
        }
        return present;
    }


    private void removeReference(Collection<RegistryObject> ignoringObjects) throws JAXRException {
        if (! ignoringObjects.isEmpty()) {
            // Created and replaced objects are merged into a set, so an object in both is handled
            // once.
            Collection<RegistryObject> checkObjects = new HashSet<>();
            checkObjects.addAll(createdObjects);
            checkObjects.addAll(replacedObjects);

            for(RegistryObject ignoringObject : ignoringObjects) {
                for(RegistryObject checkObject : checkObjects) {
                    // Objects classified with this key keep their associations; their owner is
                    // still checked below.
                    if (! ((SyneNiaRegistryObject)checkObject).isClassifiedWith("uddi:c9a67cbf-dac7-11dc-b730-f5e1ee12bb38")) {
                        Collection<Association> assocs = checkObject.getAssociations();
                        for(Association assoc : assocs) {

                            RegistryObject target = assoc.getTargetObject();
                           if (target != null) {
                                if (target.equals(ignoringObject)) {
                                    if (logDebug) {
                                        logger.debug("removeReference(): remove ref " + ignoringObject + ", from " + checkObject);
                                    }
                                    checkObject.removeAssociation(assoc);
                                }
                           }
                        }
                    }
                    // Objects owned by a conflicting user are given to the calling user.
                    if (ignoringObject instanceof User) {
                        User owner = ((SyneNiaRegistryObject)checkObject).getOwner();
                        if(owner.equals(ignoringObject)) {
                            ((SyneNiaRegistryObject)checkObject).setOwner(jaxrConnection.getCaller());
                        }
                    }
                }
            }
        }
    }


    private Collection<RegistryObject> getOrgRelObjects(Collection<String> filenameList, int listSelector) throws JAXRException {
        if (logDebug)
            logger.debug("in ImportOperation:getOrgRelObjects");

        // Maps each archive filename to its sub key and returns the first object with that key
        // from the selected list, in filename order; filenames without a matching object are
        // skipped. Example: files for keys k1 and k2 with only k2 in the created list give [k2].
        Collection<RegistryObject> orgRelObjects = new ArrayList<>();
        Collection<RegistryObject> searchList = new ArrayList<>();
        // The ignore list is null before validateObjects, so this selector needs validation to
        // have run.
        if (listSelector == CONSIDER_IGNORE_LIST) {
            searchList.addAll(ignoredObjects);
        } else {
            searchList.addAll(createdObjects);
            searchList.addAll(replacedObjects);
        }

        for(String xmlFilename : filenameList) {
            String uddiKey = getOrderedLoader().getFilenameHandler().getSubKeyFromFilename(xmlFilename);
            for(RegistryObject obj : searchList) {
                if (obj.getKey().getId().equals(uddiKey)) {
                    if (logDebug)
                        logger.debug("getOrgRelObjects: filename: " + xmlFilename + ", object: " + obj);
                    // Stops at the first match, so each filename contributes at most one object.
                    orgRelObjects.add(obj);
                    break;
                }
            }
        }

        if (logDebug)
            logger.debug("out ImportOperation:getOrgRelObjects");
        return orgRelObjects;
    }


    private Collection<RegistryObject> getOrgRelObjects(Collection<String> filenameList) throws JAXRException {
        return getOrgRelObjects(filenameList, CONSIDER_UPDATE_LIST);
    }

    private void validateTypes() throws Exception {

        if (logDebug)
            logger.debug("========== validateTypes ==========");

        Timing t = new Timing();

        // Types are validated without keeping owners; the reject handler that execute stored in
        // the context decides what happens to failing types.
        ImportAbstractValidation impval = getValidationInstance(false);

        impval.validateTypes(importContext.getImportTypeRejectHandler());

        // Acts on the validator's results once validateTypes has finished.
        importContext.getImportTypeRejectHandler().handleTypeValidation(impval);

        t.logDuration("validateTypes");
    }

    private void validateObjects() throws Exception {

        if (logDebug)
            logger.debug("========== validateObjects ==========");

        Timing t = new Timing();

        // Unlike validateTypes, this pass applies the keepOwner option.
        ImportAbstractValidation impval = getValidationInstance(keepOwner);

        if(newOwner != null) {
            impval.setNewOwner(newOwner);
        }
        impval.validateObjects();

        // The validator's collections replace the ones created in initialize, and all later steps
        // work on these.
        createdObjects = impval.getCreatedObjects();
        replacedObjects = impval.getReplacedObjects();
        replacedObjectsOldState = impval.getReplacedObjectsOldState();
        ignoredObjects = impval.getIgnoredObjects();
        replacingConcepts = impval.getReplacingConcepts();
        // Keys of services to undeploy go to post-processing.
        postProcessing.setUndepoyingServiceKeys(impval.getUndepoyingServiceKeys());
        updatedKeys = impval.getUpdatedKeys();

        rejected = impval.getRejected();

        // Both steps remove objects from the lists just taken over, so they must follow the
        // assignments above.
        addRejectedElinksFromRejected(rejected);
        rejectDependentObjectsOfRejectedTop();


        // Marks schemas with timestamp-rejected assets; replaceObjectTypes later relies on this
        // asset information.
        schemaInfoTable.checkAssetInExportSet(rejected.getTimestampRejectedObjects());
        importWarnings.addAll(impval.getImportWarnings());
        t.logDuration("validateObjects");
    }

    private void rejectDependentObjectsOfRejectedTop() throws JAXRException {
        // only for clustered imports
        if (importContext.isClustered()) {

            // Objects that depend on a rejected top-level object are removed from the created and
            // replaced lists and invalidated, for clustered archives only.
            RejectedDependent rd = new RejectedDependent(rejected, getOrderedLoader());

            ImportInvalidateUtil.removeAndInvalidate(createdObjects, rd.reject(createdObjects));
            ImportInvalidateUtil.removeAndInvalidate(replacedObjects, rd.reject(replacedObjects));
        }
    }

    private ImportAbstractValidation getValidationInstance(boolean keepOwner) {
        // Selective validation for key-selected imports, full validation otherwise.
        return importContext.getOrderData().isSelectiveLoad() ? new ImportSelectiveValidation(importContext, keepOwner) : new ImportValidation(importContext, keepOwner);
    }


    private void addRejectedElinksFromRejected(RejectedObjects rejected) throws JAXRException {
        // check link objects which are rejected and are part of a already processed object

        Collection<RegistryObject> importedObjects = getImportedObjects(); // get all imported top level objects
        // The local importedObjects shadows the field, which stays untouched; adding the ignored
        // objects makes them count as owners of external links too.
        importedObjects.addAll(ignoredObjects); // add ignored objects

        // Rejected objects include those rejected by timestamp.
        Collection<RegistryObject> allRejectedObjects = new HashSet<>();
        allRejectedObjects.addAll(rejected.getRejectedObjects());
        // add objects rejected by timestamp
        allRejectedObjects.addAll(rejected.getTimestampRejectedObjects());

        Collection<ExternalLink> elinkCandidates =  new HashSet<>();
        Collection<ExternalLink> elinkKeeps = new HashSet<>();
        for(RegistryObject rejectedObj : allRejectedObjects) {
            Collection<ExternalLink> elinks = rejectedObj.getExternalLinks();
            for(ExternalLink elink : elinks) {
                if (importedObjects.contains(elink)) {
                    elinkCandidates.add(elink);
                }
            }
        }

        for(ExternalLink elinkCandidate : elinkCandidates) {
            for(RegistryObject importedObject : importedObjects) {
                Collection<ExternalLink> elinks = importedObject.getExternalLinks();
                if (elinks.contains(elinkCandidate)) {
                    // keep external link
                    elinkKeeps.add(elinkCandidate);
                    break;
                }
            }
        }

        elinkCandidates.removeAll(elinkKeeps);
        if (logDebug)
             logger.debug("addRejectedElinksFromRejected: rejected elink candidates: " + elinkCandidates);

        createdObjects.removeAll(elinkCandidates);
        replacedObjects.removeAll(elinkCandidates);
        rejected.addRejectedExternalLinks(elinkCandidates);
    }


    private void replaceObjectTypes() throws JAXRException {

        if (logDebug)
            logger.debug("in replaceObjectTypes(): number of replacingConcepts: " + replacingConcepts.size());

        // Runs after the main save. Type concepts whose schema was not written but that have
        // assets are left unchanged and reported as ignored; the others are saved.
        if (! replacingConcepts.isEmpty()) {

            // importedObjects is set by now, because replaceObjectTypes is only called after
            // loadIntoJaxr assigned it.
            schemaInfoTable.checkAssetInExportSet(importedObjects);
            schemaInfoTable.checkAssetInExportSet(ignoredObjects);
            Collection<Concept> ignoreConcepts = new ArrayList<>();
            for(Concept type : replacingConcepts) {
                String typeKey = type.getKey().getId();
                ImportSchemaInfoTable.ImportSchemaInfo schemaInfo = schemaInfoTable.getWithKey(typeKey);

                if (logDebug)
                    logger.debug("replaceObjectTypes() next schema info of typeKey [" + typeKey + "]: " + schemaInfo);
                if (schemaInfo != null) {
                        // check for at least one asset assigned
                        if (! schemaInfo.isWritten() && schemaInfo.isAssetPresent()) {
                            ignoreConcepts.add(type);
                    }
                }
            }
            replacingConcepts.removeAll(ignoreConcepts);
            for(Concept ignoreConcept : ignoreConcepts) {
                log(ignoreConcept, Message.MSG_IGNORED);
            }
            saveReplacingConcepts();
            // Marks the schema table complete, so handleIncompleteObjectTypes has nothing left to
            // save on a later failure.
            schemaInfoTable.setCompleted();
        }

        if (logDebug)
            logger.debug("out replaceObjectTypes()");
    }

    private void saveReplacingConcepts() throws JAXRException {

        if (logDebug)
            logger.debug("in saveReplacingConcepts(): concept count: " + replacingConcepts.size());

        if (replacingConcepts.isEmpty()) {
            return;
        }

        // The concepts pass through a fresh import validator as XML; its replacing objects, plus
        // the objects whose dangling references could be resolved, form the set to save.
        SyneNiaImportValidator importValidator =  getSyneNiaLCM().createImportValidator(true, false);
        for(Concept concept : replacingConcepts) {
            importValidator.importObject(concept.toXML());
        }

        BulkResponse validationResponse = importValidator.validate();

        Collection<RegistryObject> replacedConceptObjects = importValidator.getReplacingObjects();

        if (logDebug) {
            logList("TypeConceptReplace: number of replaced concepts", replacedConceptObjects);
            logList("TypeConceptReplace: number of created concepts", validationResponse.getCollection());
            logList("TypeConceptReplace: number of ignored concepts", importValidator.getIgnoredObjects());
            logList("TypeConceptReplace: number of rejected concepts", validationResponse.getExceptions());
        }

        Collection<RegistryObject> resolvedConceptObjects = handleConceptTypeExceptions(importValidator, validationResponse.getExceptions());


        // Resolved objects join the replacing ones, and all of them are then assigned the
        // connection's default organization.
        replacedConceptObjects.addAll(resolvedConceptObjects);

        // assign the default organization
        for(RegistryObject replacedConceptObject : replacedConceptObjects) {
            ((SyneNiaRegistryObject)replacedConceptObject).setSubmittingOrganization(jaxrConnection.getDefaultOrg());
        }

        if (! replacedConceptObjects.isEmpty()) {
            try {
                updateOldAggregationRelationshipAttributes(replacedConceptObjects);  // Migrate the old Aggregation attributes if the Relationship Type exists
                repairPredefinedVTs(replacedConceptObjects); // Repair the Pre-defined VTs
                // Saved with qualifier 6; saveObjects runs the aggregation and VT repairs again
                // together with its own migrations.
                saveObjects(replacedConceptObjects, 6);

                for(RegistryObject registryObject : replacedConceptObjects) {
                    ImportSchemaInfoTable.ImportSchemaInfo schemaInfo = schemaInfoTable.getWithKey(registryObject.getKey().getId());
                    // Reported as created when the schema table says the type was created,
                    // otherwise as replaced.
                    log(registryObject, (schemaInfo != null && schemaInfo.isCreated()) ? Message.MSG_CREATED : Message.MSG_REPLACED);
                }
            } catch(JAXRException e) {
                // A save failure becomes warning INMIEE0048 on the first concept, naming it plus "
                // ..." when there are more, and the import carries on.
                RegistryObject type = replacedConceptObjects.iterator().next();
                StringBuffer name = new StringBuffer(JAXRBasics.getJAXRObjectName(type));
                if (replacedConceptObjects.size() > 1) {
                    name.append(" ...");
                }
                ExportException exportException = msg.getExportException("INMIEE0048",
                    name.toString(),  e.toString());

                eventCallback.warning(type, exportException);
            }
            // Added to importedObjects even when the save failed.
            importedObjects.addAll(replacedConceptObjects);
        }
        // Emptied, so calling this again does not save the same concepts twice.
        replacingConcepts = new ArrayList<>();

        if (logDebug)
            logger.debug("out saveReplacingConcepts()");
    }

    private Collection<RegistryObject> handleConceptTypeExceptions(SyneNiaImportValidator importValidator, Collection rejectedExceptions) throws JAXRException {
            Collection<RegistryObject> resolvedObjects = new ArrayList<>();

            // Dangling references are repaired through an ImportValidation that keeps owners, and
            // the object is returned for saving; ImportValidationExceptions become rejections, and
            // other exceptions are dropped. A failure while repairing is wrapped in JAXRException.
            if (rejectedExceptions != null) {
                Iterator it = rejectedExceptions.iterator();
                while (it.hasNext()) {
                    Object rejectedException = it.next();

                    if (rejectedException instanceof DanglingReferenceException) {
                        try {
                            DanglingReferenceException ce = (DanglingReferenceException)rejectedException;
                            ImportValidation val = new ImportValidation(importContext, true);
                            val.handleDangling(importValidator, ce);
                            resolvedObjects.add(ce.getObject());
                            // In skip mode this runs from completeSaveForSkippedObjects after
                            // loadIntoJaxr has already shown importWarnings, so the warnings go
                            // out at once; otherwise they join importWarnings, which loadIntoJaxr
                            // shows after replaceObjectTypes.
                            if (skipObjectPersistence) {
                                for(ImportWarning impWarn : val.getImportWarnings()) {
                                    RegistryObject warnObj = impWarn.getRegObj();
                                    eventCallback.warning(warnObj, impWarn.getException());
                                }
                            } else {
                                importWarnings.addAll(val.getImportWarnings());
                            }
                        } catch(Exception e) {
                            throw new JAXRException(e);
                        }
                    } else if (rejectedException instanceof ImportValidationException) {
                        rejected.addRejectedObject((ImportValidationException)rejectedException);
                    }
                }
            }
            return resolvedObjects;
        }

    /**
     * This function updates the old Relationship Type "Aggregation, Reverse Aggregation, Required" with "Composition using Source, Composition using Target,
     * Aggregation using Source"
     * @param allObjects
     * @throws JAXRException
     */
    private void updateOldAggregationRelationshipAttributes(Collection<RegistryObject> allObjects) throws JAXRException {
    	
    	if(logger.isDebugEnabled()) {
    		logger.debug("ImportOperation.updateOldAggregationRelationshipAttributes()");
    	}

        //Filter type associations of each object type
    	for(RegistryObject ro : allObjects) {
            // Only object type concepts are touched, and only their associations of the
            // relationship type key.
            if (ExportAssetType.isObjectTypeConcept(ro)) {
                //Fetch the Relationship type association
                Collection<Association> relationshipAssociations = getRelationshipAssociations(ro.getAssociations());

                if(RegistryUtil.isNotEmpty(relationshipAssociations)){
                    for (Association relAsso : relationshipAssociations) {
                        updateRelationshipType(relAsso);                        //Function to update the relationship type
                    }
                }
            }
    	}
    }


    private void updateRelationshipType(Association relAsso) throws JAXRException {
    	
                //Find the relationship type attribute
                SyneNiaInternationalString assoNameAsIntString = (SyneNiaInternationalString) relAsso.getName();
        		// Read only for the debug message.
        		String attributeName = assoNameAsIntString.getLocalStringValue(null);
        		
        		if(logger.isDebugEnabled()) {
        			logger.debug("ImportOperation.updateRelationshipType() for Relationship Attribute \"" + attributeName + "\"");
        		}
 
        		BusinessQueryManager bqm = jaxrConnection.getBusinessQueryManager();
                // The six concepts are fetched again for every association handled.
                Concept compositionUsingSourceConcept		    = (Concept) bqm.getRegistryObject("uddi:3dd38fad-4a6a-11e2-85ca-f79de0b6f84a",	"Concept");
                Concept compositionUsingTargetConcept			= (Concept) bqm.getRegistryObject("uddi:3dd38fad-4a6a-11e2-85ca-f77969e03a29",	"Concept");
                Concept aggregationUsingSourceConcept			= (Concept) bqm.getRegistryObject("uddi:3dd38fad-4a6a-11e2-85ca-a7d27f2af999",	"Concept");
                Concept oldAggregationConcept					= (Concept) bqm.getRegistryObject("uddi:2f3e10d6-2c29-11df-bfb3-e6f717ae87fc",	"Concept");
                Concept oldRevAggregationConcept				= (Concept) bqm.getRegistryObject("uddi:7f0db50b-b993-11df-8fa4-cd18a402fb94",	"Concept");
                Concept oldRequiredConcept						= (Concept) bqm.getRegistryObject("uddi:2415ac50-d766-11df-8951-ef4836e9c322",	"Concept");
                		
                //Update the classification
                Collection<Classification> classifications = relAsso.getClassifications();
                // Each classification is checked against the three concepts held in the old*
                // variables and switched to its counterpart; other classifications stay, so a
                // second pass over the same association changes nothing.
                for (Classification classification : classifications) {
                	if(classification.getConcept().equals(oldAggregationConcept)) {
                		classification.setConcept(compositionUsingSourceConcept);
                		
                		if(logger.isDebugEnabled()) {
                			logger.debug("Updated the attribute from Aggregation to Composition using Source");
                		}
                		
                		
                    } else if(classification.getConcept().equals(oldRevAggregationConcept)) {
                        classification.setConcept(compositionUsingTargetConcept);
                        
                        if(logger.isDebugEnabled()) {
                			logger.debug("Updated  the attribute from Revese Aggregation  to Composition using Target");
                		}
                        
                    } else if(classification.getConcept().equals(oldRequiredConcept)) {
                        classification.setConcept(aggregationUsingSourceConcept);
                        
                        if(logger.isDebugEnabled()) {
                			logger.debug("Updated  the attribute from Required to Aggregation using Source");
                		}
                        
                    }
                }
    }


   /**
    * Function for Fetching the Relationship type association ("uddi:081fbd1d-fcd2-11dc-94c6-8922dde1f463")
    *
    * @param typeAssociations
    * @return
    * @throws JAXRException
    */
    private Collection<Association> getRelationshipAssociations(Collection<Association> typeAssociations) throws JAXRException{

    	if(logger.isDebugEnabled()){
    		logger.debug("ImportOperation.getRelationshipAssociations()");
    	}

    	// A null or empty input gives an empty list.
    	Collection<Association> relationshipAssociations = new ArrayList<Association>();

    if(RegistryUtil.isNotEmpty(typeAssociations)){
    	for (Association typeAssociation : typeAssociations) {
            if (typeAssociation.getAssociationType().getKey().getId().equals("uddi:081fbd1d-fcd2-11dc-94c6-8922dde1f463")) {

            	relationshipAssociations.add(typeAssociation);
            }
        }
    }
    	return relationshipAssociations;
    }



    private void repairPredefinedVTs(Collection<RegistryObject> objList) throws JAXRException {
        ArrayList <String>vtKeys = new ArrayList<String>();
        vtKeys.add("uddi:dfc5c967-9f29-11df-b939-b60147d6045b");
        vtKeys.add("uddi:397a5577-022c-11e0-9cbe-a617bc7d61bc");
        vtKeys.add("uddi:3a2d2ab7-022c-11e0-9cbe-eeb8bede1307");
        vtKeys.add("uddi:3a2f74a7-022c-11e0-9cbe-bd24b3b0f735");
        vtKeys.add("uddi:3a31e5a7-022c-11e0-9cbe-d191780121e7");
        vtKeys.add("uddi:3b147d77-022c-11e0-9cbe-b1c90548ccd3");
        vtKeys.add("uddi:3b6312a7-022c-11e0-9cbe-a7a42c5fe1a5");
        vtKeys.add("uddi:3ba10607-022c-11e0-9cbe-a404703cdb70");
        vtKeys.add("uddi:d3b289b0-8914-11e1-8230-8639b18fa0c2");
        vtKeys.add("uddi:d3b289b0-8914-11e1-8230-e75936502ee7");
        vtKeys.add("uddi:d3b289b0-8914-11e1-8230-9db778c780d9");
        vtKeys.add("uddi:d3b289b0-8914-11e1-8230-cbbba76036e1");
        vtKeys.add("uddi:d3b289b0-8914-11e1-8230-a04f3757525d");
        vtKeys.add("uddi:d3b289b0-8914-11e1-8230-cabe36d57db5");
        vtKeys.add("uddi:d3b289b0-8914-11e1-8230-f968d5503674");
        vtKeys.add("uddi:d3b289b0-8914-11e1-8230-e8eebe6db022");
        vtKeys.add("uddi:57026652-6c55-11e1-8853-ab724266544f");
        // An object whose key is one of the 17 listed, that is not predefined and not yet
        // classified with the concept below, gets a classification with that concept; all other
        // objects, and nulls, are skipped.
        for (RegistryObject obj : objList ) {
            if (obj != null && vtKeys.contains(obj.getKey().getId())) {
                if (!((SyneNiaRegistryObject)obj).isPredefined() && !((SyneNiaRegistryObject)obj).isClassifiedWith("uddi:1c9851f4-06d8-11dd-9ad8-fc068bf7458f")) {
                    SyneNiaQueryManager syneniaQueryManager = (SyneNiaQueryManager) jaxrConnection.getBusinessQueryManager();
                    Concept con = (Concept) syneniaQueryManager.getRegistryObject("uddi:1c9851f4-06d8-11dd-9ad8-fc068bf7458f");
                    Classification cl = getSyneNiaLCM().createClassification(con);
                    obj.addClassification(cl);
                }
            }
        }
    }
    private void migrateRuntimePolicyActionInstances(Collection<RegistryObject> objList) throws
        JAXRException {
        final String ROUTING_PROTOCOLS = "Routing Protocols";
        final String RESPONSE_PROCESSING = "Response Processing";
        final String ENTRY_PROTOCOL = "Entry Protocol";
        final String ENFORCE_POLICY = "EnforcePolicy";
        final String CS_CLASSIFICATION_KEY_RUNTIMPOLICY =
            "uddi:95fed9f8-750b-11dd-b203-cafbd7b02d1a";
        final String CS_CLASSIFICATION_KEY_POLICY =
            "uddi:50573c17-6f6f-11dd-9440-82f677867411";
        final String CS_HIDDEN = "uddi:7613515f-77eb-11dd-bc9f-f62b6cf80b00";

        logger.debug("migrateRuntimePolicyActionInstances");
        RuntimeActionsMigrator runtimeActionMigrator = new RuntimeActionsMigrator(jaxrConnection.getConnection());
        // Objects with both policy classifications are migrated: those without the hidden
        // classification through migrateGlobalPolicyActions only, hidden ones by name. Names are
        // compared through getValue against the exact strings above, so any other name is left
        // alone.
        for (RegistryObject obj : objList)
            if (((SyneNiaRegistryObject) obj).isClassifiedWith(CS_CLASSIFICATION_KEY_RUNTIMPOLICY) &&
                ((SyneNiaRegistryObject) obj).isClassifiedWith(CS_CLASSIFICATION_KEY_POLICY)) {

                if (!((SyneNiaRegistryObject) obj).isClassifiedWith(CS_HIDDEN)) {
                    runtimeActionMigrator.migrateGlobalPolicyActions(obj);
                    continue;
                }

                if (obj.getName() != null && obj.getName().getValue() != null) {
                    if (obj.getName().getValue().equals(ENTRY_PROTOCOL)) {
                        runtimeActionMigrator.migrateEntryprotocol(obj);
                    }
                    if (obj.getName().getValue().equals(ROUTING_PROTOCOLS)) {
                        runtimeActionMigrator.migrateRoutingProtocols(obj);
                    }
                    if (obj.getName().getValue().equals(RESPONSE_PROCESSING)) {
                        runtimeActionMigrator.migrateResponseProcessing(obj);
                    }
                    if (obj.getName().getValue().equals(ENFORCE_POLICY)) {
                        runtimeActionMigrator.migrateEnforcePolicyActions(obj);
                    }
                }
            }
    }

    static void logList(String txt, Collection list) {
        // A null list is logged as NULL, and an error while reading one object's details is logged
        // without ending the listing.
        if (list == null) {
            logger.debug(txt + ": NULL");
        } else {
            logger.debug(txt + ": " + list.size());
            Iterator it = list.iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                logger.debug("  obj: " + obj);
                if (obj instanceof SyneNiaRegistryObject) {
                    SyneNiaRegistryObject csobj = (SyneNiaRegistryObject) obj;
                    try {
                        logger.debug("      - owner: " +
                                     JAXRBasics.getJAXRObjectName(csobj.getOwner()) +
                                     ", org: " +
                                     JAXRBasics.getJAXRObjectName(csobj.getSubmittingOrganization()) +
                                     ", name: " +
                                     JAXRBasics.getJAXRObjectName(csobj) +
                                     ", moved-own: " + csobj.isMoveOwner() +
                                     ", moved-org: " +
                                     csobj.isMoveOrganization() +
                                     ", modified: " + csobj.isModified());
                    } catch (Exception e) {
                        logger.error("unexpected error: " + e);
                    }
                }
            }
        }
    }


    public Collection<String> getImportedObjectTypeNames() {
        return importContext.getImportObjectTypeNames();
    }

    /**
     * Returns the imported objects.
     *
     * @return  Collection of objects to be saved
     */
    public Collection<RegistryObject> getImportedObjectsToSave() {
        // Returns the live collection, which is null until the SupportingDocumentsLibrary rewrite
        // or loadIntoJaxr has assigned it.
        return importedObjects;
    }


    private Collection<RegistryObject> getImportedObjects() throws JAXRException {
        // A set, so an object listed as both created and replaced appears once.
        Collection<RegistryObject> importedObjects = new HashSet<>();
        // add the ignored objects whose trailing audits were removed
        if (importContext.isReplaceOption()) {
            // Needs ignoredObjects and auditRemoveIgnored, so it only works after validateObjects
            // and, for the replace option, after handleAuditCleanup.
            for(RegistryObject ro : ignoredObjects) {
                if (auditRemoveIgnored.contains(ro)) {
                    importedObjects.add(ro);
                }
            }
        }

        if (logDebug)
            logList("getImportedObjects(): ignored objects to be imported", importedObjects);

        importedObjects.addAll(replacedObjects);
        importedObjects.addAll(createdObjects);

        return importedObjects;
    }

    private void loadIntoJaxr() throws Exception {

        if (logDebug)
            logger.debug("========== loadIntoJaxr ==========");
        Timing t = new Timing();

        // Must come first: getImportedObjects below reads the auditRemoveIgnored list that this
        // step fills.
        handleAuditCleanup();

        // the imported objects may already be determined while resolving the SupportingDocumentsLibrary files,
        // before the ignored objects whose trailing audits were removed were known
        if (RegistryUtil.isEmpty(importedObjects)) {
        	importedObjects = getImportedObjects();
        } else {
        	importedObjects.addAll(getImportedObjects());
        }

        // Audit events from resolveObjects are saved together with the objects.
        Collection<RegistryObject>newObjects = resolveObjects(importedObjects);
        importedObjects.addAll(newObjects);
        // Rejected objects are invalidated before the save.
        rejected.invalidateAllObjects();
        // In skip mode nothing is saved here; completeSaveForSkippedObjects does that later.
        if (! skipObjectPersistence) {
            saveObjects(importedObjects);
        }

        // Ignored objects are reported after the save; those already reported by loadOrgRelated
        // were removed from the list beforehand.
        for(RegistryObject registryObject : ignoredObjects) {
            log(registryObject, Message.MSG_IGNORED);
        }
        for(RegistryObject registryObject : rejected.getIgnoredAssetObjects()) {
            log(registryObject, Message.MSG_IGNASSET);
        }


        if (! skipObjectPersistence) {
            // Type concepts are replaced after the main save, and consumer registrations are
            // migrated over the final import set and saved through the plain lifecycle manager.
            replaceObjectTypes();
            Collection<RegistryObject> migrateConsumerRegistrations = migrateConsumerRegistrations(importedObjects);
            if (RegistryUtil.isNotEmpty(migrateConsumerRegistrations)) {
                jaxrConnection.getBusinessLifeCycleManager().saveObjects(migrateConsumerRegistrations);
            }
        }

        // Services among replaced and created objects are queued for post-processing, and password
        // checks run for created objects only; in skip mode these reports come before the save
        // made by completeSaveForSkippedObjects.
        for(RegistryObject regObj : replacedObjects) {
            log(regObj, Message.MSG_REPLACED);
            checkObjectsForPostProcessing((SyneNiaRegistryObject) regObj);
        }

        for(RegistryObject regObj : createdObjects) {
            log(regObj, Message.MSG_CREATED);
            checkObjectsForPostProcessing((SyneNiaRegistryObject) regObj);
            checkPasswordObjects((SyneNiaRegistryObject) regObj);
        }

        // display remaining warnings
        for(ImportWarning impWarn : importWarnings) {
            RegistryObject warnObj = impWarn.getRegObj();
            if (importedObjects.contains(warnObj)) { // just for the case, that the object was removed later
                eventCallback.warning(warnObj, impWarn.getException());
            }
        }


        // Rejections are shown last, and any rejection sets the static return code to RC_WARNING,
        // which main turns into exit code 1.
        rejected.displayRejected(eventCallback);

        if (rejected.isReject()) {
            returnCode = RC_WARNING;
        }

        t.logDuration("loadJaxr");

        if (logDebug)
            logger.debug("out Import:loadIntoJaxr()");
    }


    private void handleAuditCleanup() throws JAXRException {
        // Trailing audits are removed from the old state of replaced objects and for new objects;
        // the combined list of ignored objects affected is what getImportedObjects adds under the
        // replace option.
        ImportAudit ia = new ImportAudit(importContext);
        auditRemoveIgnored = ia.removeTrailingAudits(replacedObjectsOldState);
        auditRemoveIgnored.addAll(ia.removeTrailingAuditsForNew(createdObjects, ignoredObjects));
    }

    /**
     * Imports the user and group permission objects into RAM.
     *
     * @param importedUsersGroup
     * @return the objects to be saved
     * @throws JAXRException
     */

    private Collection<RegistryObject> importUsersGroup(Collection<RegistryObject> importedUsersGroup) throws JAXRException {
        if(importContext.isOrgExport()) { // in this case no special handling is needed and this code is not required
            return importedUsersGroup;
        }

        // Objects of the two object type keys below are imported into RAM as user or group
        // permission objects and appended at the end of the result; everything else passes through
        // in order. A permission object without a submitting organization is neither imported nor
        // returned, so it is not saved.
        Collection<RegistryObject> objectsTobeImport = new ArrayList<>();
        UserPermissionObjectImport userPerm = new UserPermissionObjectImport();
        GroupPermissionObjectImport  groupPerm = new GroupPermissionObjectImport();

        try {
            for(RegistryObject registryObject : importedUsersGroup) {
                String objectTypeId = registryObject.getObjectType().getKey().getId();
                if (objectTypeId.equals("uddi:6758ba09-aa38-f064-86bf-aa78e040f316") || objectTypeId.equals("uddi:dc3b2fbd-d9fa-11dc-a5ed-b83c2c94f25d")) {
                    if (objectTypeId.equals("uddi:6758ba09-aa38-f064-86bf-aa78e040f316")) {
                        userPerm.doImport(registryObject);
                    } else if (objectTypeId.equals("uddi:dc3b2fbd-d9fa-11dc-a5ed-b83c2c94f25d")) {
                        groupPerm.doImport(registryObject);
                    }
                } else {
                    objectsTobeImport.add(registryObject);
                }
            }
            Collection<RegistryObject> allUsers = userPerm.getObjects();

            objectsTobeImport.addAll(allUsers);
            Collection<RegistryObject> allGroups = groupPerm.getObjects();
            objectsTobeImport.addAll(allGroups);

            if (RegistryUtil.isNotEmpty(allUsers)) {
                // Group-user relationships go to RAM only when there are user permission objects.
                getRAM().getImporter().importGroupUserRelationships(allUsers, allGroups);
                for(RegistryObject user : allUsers) {
                    // Users move to the importing organization when one is set; otherwise they
                    // keep the organization restored in doImport.
                    if (jaxrConnection.getSubmittingOrganization() != null) {
                        ((SyneNiaRegistryObject)user).setSubmittingOrganization(jaxrConnection.getSubmittingOrganization());
                    }
                }
            }

            return objectsTobeImport;
        } catch(Exception exception) {
            throw new JAXRException(exception);
        }
    }

    abstract class PermissionObjectImport {
        /**
         * assocType is looked up once per instance from the key the subclass supplies; allObjects
         * holds the permission objects imported so far.
         */
        private Concept assocType = null;
        private Collection<RegistryObject> allObjects = new ArrayList<>();

        abstract String getAssocTypeKey();

        void  doImport(final RegistryObject permissionObject) throws Exception {
            // The submitting organization is read before ramImport and set back afterwards, and
            // the object then gets an association of the subclass's type to that organization.
            Organization actualOrg = permissionObject.getSubmittingOrganization();
            if (actualOrg != null) {
                //import the permission objects to RAM
                ramImport(permissionObject);
                ((SyneNiaRegistryObject)permissionObject).setSubmittingOrganization(actualOrg);
                allObjects.add(permissionObject);
                addAssociation(permissionObject, actualOrg);
            }
        }

        Collection<RegistryObject> getObjects() {
            return allObjects;
        }

        private Concept getAssocType() throws JAXRException {
            if (assocType == null) {
                // Fetched on first use and cached in the field.
                assocType = (Concept) jaxrConnection.getBusinessQueryManager().getRegistryObject(getAssocTypeKey(), "Concept");
            }
            return assocType;
        }
        /**
         * Adds an association of the permission type to the target, unless it exists already.
         * An existing association of this type pointing to an organization or to nothing is retargeted.
         *
         * @param source
         * @param target
         * @throws JAXRException
         */

         private void addAssociation(final RegistryObject source, final RegistryObject target) throws JAXRException {
            // Only associations of the subclass type are inspected, and the first one that decides
            // ends the loop: one already targeting the organization leaves everything unchanged,
            // while one targeting another organization or nothing is retargeted. If neither
            // exists, a new association is added. Example: an association to organization X with
            // target Y is retargeted to Y; an object without such associations gets a new one to
            // Y.
            Collection<Association> assos = source.getAssociations();
            boolean found  = false;
            Association exitAsso = null;
            for(Association association : assos) {
                String assoTypeId = association.getAssociationType().getKey().getId();

                if (!getAssocTypeKey().equals(assoTypeId)) {
                    continue;
                }
                if (target.equals(association.getTargetObject())) {
                    found = true;
                    break;
                }
                if ((association.getTargetObject() instanceof Organization)
                    || (association.getTargetObject() == null)) {
                    exitAsso = association;
                    break;
                }
            }

            if (!found && exitAsso == null) {
                Association asso = getSyneNiaLCM().createAssociation(target, getAssocType());
                source.addAssociation(asso);
            } else if (exitAsso != null) {
                exitAsso.setTargetObject(target);
            }
        }
    }

    /**
     * The two subclasses differ only in the association type key that addAssociation uses.
     */
    class UserPermissionObjectImport extends PermissionObjectImport {
        @Override
        String getAssocTypeKey() {
            return "uddi:b221c749-84a3-f4d8-a679-a2fadf6c45ff";
        }
    }

    class GroupPermissionObjectImport extends PermissionObjectImport {
        @Override
        String getAssocTypeKey() {
            return "uddi:c3558cb9-574b-352b-77ca-de4390edd2e8"; // "Related Objects"
        }
    }

    private void saveObjects(Collection<? extends RegistryObject> registryObjects, int importQualifiers) throws JAXRException {

        // A new owner forces qualifier 8 for every save, overriding the caller's value.
        if (newOwner != null) {
            importQualifiers = 8;
        }

        if (logDebug) {
            logList("in saveObjects(): number of objects", registryObjects);
        }

        Timing t = new Timing();

        // An empty collection or simulate mode skips every repair, migration and the save.
        if (! registryObjects.isEmpty() && !simulate) {

            // The repairs change the objects in place. Each later step may return a different
            // collection: importUsersGroup can drop and reorder permission objects, the REST/XML
            // migration adds migrated objects and removes obsolete ones, and the REST 2.0 and 3.0
            // steps add objects that are also recorded as created.
            addProfileClassificationsForImportedObjects(registryObjects);
            updateOldAggregationRelationshipAttributes((Collection) registryObjects);  // Migrate the old Aggregation attributes if the Relationship Type exists
            repairPredefinedVTs((Collection) registryObjects); // Repair the Pre-defined VTs
            migrateRuntimePolicyActionInstances((Collection) registryObjects);
            registryObjects = importUsersGroup((Collection<RegistryObject>) registryObjects);
            registryObjects = migrateRESTAndXMLServiceAssets((Collection<RegistryObject>) registryObjects);
            registryObjects = migrateREST20Methods((Collection<RegistryObject>) registryObjects);
            registryObjects = defineDefaultConsumableTypes((Collection<RegistryObject>) registryObjects);
            registryObjects = migrateRESTAssetsTo30((Collection<RegistryObject>) registryObjects);


            boolean retry;

            // On a DuplicateConceptException the conflict handler may replace the existing
            // concept; the conflicting concept is then dropped from the save set and from the
            // created and ignored lists, and the whole save is retried. If it cannot replace the
            // concept, the exception propagates.
            do {
                if(logDebug) {
                	logger.debug("call saveObjects() with objects: " + registryObjects.size());
                }
                retry = false;
                try {
                	boolean testSingleSave = false;
                	if(!testSingleSave) {
                    ImportClusterSave cs = new ImportClusterSave(importContext);
                    cs.setPolicyContextParameters(getPolicyContextParameters());
                    // With limitTransactionSize the cluster saver's save method is used and
                    // minimizeAudits is passed to it; otherwise saveObjects is used and
                    // minimizeAudits has no effect.
                    if (limitTransactionSize) {
                    	cs.setMinimizeAudits(minimizeAudits);
                        cs.save(registryObjects, importQualifiers);
                    }
                    else {
                        cs.saveObjects(registryObjects, importQualifiers);
                    }
                } else {
                	doSingleSave(registryObjects, importQualifiers);
                }
                }  catch(DuplicateConceptException e) {
                    ImportDuplicateConceptErrorHandling duplHandling = new ImportDuplicateConceptErrorHandling(getSyneNiaLCM(), e);
                    if (!duplHandling.replaceConcept(registryObjects)) {
                        throw e;
                    } else {
                        // remove problem concept and retry
                        RegistryObject conflictingConcept = duplHandling.getConflictingConcept();
                        ignoredObjects.remove(conflictingConcept);
                        createdObjects.remove(conflictingConcept);
                        registryObjects.remove(conflictingConcept);
                        retry = true;
                    }
                }
            } while (retry);
        }

        // Counts the collection after the migrations, so the number can differ from the count
        // passed in.
        t.logDuration("saveObjects", registryObjects.size());

        if (logDebug)
            logger.debug("out saveObjects()");
    }


    /**
     * Adds the objects migrated to the REST 3.0 model for REST assets that have
     * the REST 2.0 model but not yet the REST 3.0 model.
     *
     * @param registryObjects - A collection of RegistryObject's to be imported
     *                          into the target registry
     * @return The collection of RegistryObject's including the migrated objects
     * @throws JAXRException
     */
    private Collection<RegistryObject> migrateRESTAssetsTo30(final Collection<RegistryObject> registryObjects) throws JAXRException {
        try {
            // Assets with one of the two classification keys that have the EnhancedREST2.0Model
            // slot but no EnhancedREST3.0Model slot are migrated; new objects are added to the
            // caller's collection and to createdObjects unless already present. Any failure is
            // wrapped in JAXRException.
            Collection<SyneNiaRegistryObject> rest20Assets = getREST20AssetsFor30Migration(registryObjects);

            if (RegistryUtil.isNotEmpty(rest20Assets)) {
                SyneNiaRegistryService csRegistryService = (SyneNiaRegistryService)jaxrConnection.getConnection().getRegistryService();
                REST30Migrator rest30Migrator = csRegistryService.getREST30Migrator();

                for (RegistryObject toBeMigrated : rest20Assets) {
                    Collection<RegistryObject> migratedREST30Objects = rest30Migrator.getMigratedObjects((Service)toBeMigrated);
                    if(RegistryUtil.isNotEmpty(migratedREST30Objects)) {
                        for (RegistryObject migratedAsset : migratedREST30Objects) {
                            if(!registryObjects.contains(migratedAsset)) {
                                registryObjects.add(migratedAsset);
                                createdObjects.add(migratedAsset);
                            }
                        }
                    }
                }
            }

            return registryObjects;
        } catch (Exception ex) {
            throw new JAXRException(ex);
        }
    }

    /**
     * Creates and returns a <code>PolicyContextParameters</code>
     * with the information about the LCM state and WSDL regeration.
     *
     * @return
     */
    private PolicyContextParameters getPolicyContextParameters() {
        // Set the LCM state and WSDL regeration parameters to pass to the policy
        PolicyContextParameters policyParameter = new PolicyContextParameters();
        policyParameter.setKeepLCMState(importContext.isKeepLCMState());  // Set the "Keep LCM State" information
        policyParameter.setCanSkipRemoveStateValidation(true); // Because, it is import task, skip the "Can Remove" state validation
        policyParameter.setIgnoreWSDLRegeneration(ignoreWSDLRegeneration);
        return policyParameter;
    }

    /**
     * Define default consumable types for an asset or virtual type concept.
     *
     * @param registryObjects
     * @return
     * @throws JAXRException
     */
    private Collection<RegistryObject> defineDefaultConsumableTypes(final Collection<RegistryObject> registryObjects) throws JAXRException {
        // Builds the exclusion set: the Application concept plus every concept reached from it by
        // an association of the type in extendsAssoType that belongs to the node type scheme key
        // also checked in isAssetType.
        BusinessQueryManager bqm = jaxrConnection.getBusinessQueryManager();
        BusinessLifeCycleManager lcm = jaxrConnection.getBusinessLifeCycleManager();
        Collection<Concept> applicationAndItsVirtualTypes = new ArrayList<Concept>();

        // the 'Application' virtual type and all its virtual types do not get default consumable types
        applicationAndItsVirtualTypes.add((Concept)bqm.getRegistryObject("uddi:66719c77-ec2c-11dc-ae08-fff47bb18770", "Concept"));

        Concept extendsAssoType = (Concept)bqm.getRegistryObject("uddi:0b8f18f2-e2a4-514f-3b8b-9551b933b4d3", "Concept");
        BulkResponse bulkResponse = ((SyneNiaQueryManager)bqm).findObjectsByAssociation(SyneNiaQueryManager.NO_SORT_QUALIFIER, "Concept", RegistryUtil.getAsCollection("uddi:66719c77-ec2c-11dc-ae08-fff47bb18770"), RegistryUtil.getAsCollection(extendsAssoType));
        Collection<Concept> virtualTypes = bulkResponse.getCollection();
        for (Concept vtConept : virtualTypes) {
            // each virtual type
            if (vtConept.getClassificationScheme().getKey().getId().equals("uddi:9de0173b-5117-11de-8cf9-da0192ff3739")) {
                applicationAndItsVirtualTypes.add(vtConept);
            }
        }

        // Each asset type or virtual type outside that set that has no Has Consumable Types
        // association gets the three defaults; the collection passed in is returned with no
        // objects added or removed.
        for(RegistryObject registryObject : registryObjects) {
            // If this object is an asset type or a virtual type, then consumable types are attached to it
            if (isAssetType(registryObject)) {
                Concept assetTypeConcept = (Concept)registryObject;

                if (! applicationAndItsVirtualTypes.contains(assetTypeConcept)) {
                    if (getHasConsumableTypesAssociation(assetTypeConcept) == null) {
                        addDefaultConsumableTypes(assetTypeConcept, bqm, lcm);
                    }
                }
            }
        }
        return registryObjects;
    }

    /**
     * Return true, if the registry Object is an asset type or a virtual type.
     *
     * @param registryObject
     * @return
     * @throws JAXRException
     */
    private boolean isAssetType(final RegistryObject registryObject) throws JAXRException {
        // Casts before the Concept check, so the input must be a SyneNiaRegistryObject.
        SyneNiaRegistryObject csro = (SyneNiaRegistryObject)registryObject;
        // True for a concept classified with the asset type key or belonging to the node type
        // scheme key; any other object gives false.
        if (csro instanceof Concept) {
            // If this object is classified with the asset type concept
            if (csro.isClassifiedWith("uddi:0890ce6f-eab5-11dc-97f4-a62991caebeb")) {
                return true;
            } else {
                Concept conceptObject = (Concept)csro;
                // If this object is a virtual type i.e., classified by node type scheme
                ClassificationScheme classificationScheme =  conceptObject.getClassificationScheme();
                if (classificationScheme != null) {
                    if (classificationScheme.getKey().getId().equals("uddi:9de0173b-5117-11de-8cf9-da0192ff3739")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Adds the default consumable types to the given asset type.
     *
     * @param assetTypeConcept
     * @param bqm
     * @param lcm
     * @throws JAXRException
     */
    private void addDefaultConsumableTypes(Concept assetTypeConcept, BusinessQueryManager bqm, LifeCycleManager lcm) throws JAXRException {
        Collection<Concept> consumableTypes = new ArrayList<Concept>();
        // The defaults are the Application concept and the concepts at the two object type keys
        // that importUsersGroup treats as user and group permission types.
        consumableTypes.add((Concept)bqm.getRegistryObject("uddi:66719c77-ec2c-11dc-ae08-fff47bb18770", "Concept")); // Application
        consumableTypes.add((Concept)bqm.getRegistryObject("uddi:dc3b2fbd-d9fa-11dc-a5ed-b83c2c94f25d", "Concept"));
        consumableTypes.add((Concept)bqm.getRegistryObject("uddi:6758ba09-aa38-f064-86bf-aa78e040f316", "Concept"));

        defineConsumableTypes(assetTypeConcept, consumableTypes, bqm, lcm);
    }

    /**
     * define the given consumable types
     *
     * @param typeConcept - the asset type or virtual type
     * @param consumableTypes - the consumable types to be added
     * @param bqm BusinessQueryManager
     * @param lcm LifeCycleManager
     * @throws JAXRException
     */
    private void defineConsumableTypes(Concept typeConcept, Collection<Concept> consumableTypes,  BusinessQueryManager bqm,LifeCycleManager lcm) throws JAXRException {
        // Builds two levels: the type concept holds one Has Consumable Types association to the
        // object type classification scheme, and that association holds one such association per
        // consumable type. An existing top-level association is reused, so new consumable types
        // are appended to it.
        Collection<Association> consumableTypesAssociations = new ArrayList<Association>();
        for (Concept consumableType : consumableTypes) {
            consumableTypesAssociations.add(createHasConsumableTypesAssociation(consumableType, bqm, lcm));
        }
        if (RegistryUtil.isNotEmpty(consumableTypesAssociations)) {
            Association hasConsumableTypesAssociationOfType = getHasConsumableTypesAssociation(typeConcept);
            if (hasConsumableTypesAssociationOfType == null) {
                RegistryObject objectTypeTaxonomy = bqm.getRegistryObject("uddi:474e1904-69ad-9a6b-11c2-fc8e41c64350", "ClassificationScheme");
                hasConsumableTypesAssociationOfType = createHasConsumableTypesAssociation(objectTypeTaxonomy, bqm, lcm);

                typeConcept.addAssociation(hasConsumableTypesAssociationOfType);
            }
            hasConsumableTypesAssociationOfType.addAssociations(consumableTypesAssociations);
        }
    }

    /**
     * Create a association to ConceptType (objectTypeConcept or a virtual type)
     *
     * @param targetObject
     * @param bqm
     * @param lcm
     * @return
     * @throws JAXRException
     */
    private Association createHasConsumableTypesAssociation(RegistryObject targetObject, BusinessQueryManager bqm, LifeCycleManager lcm) throws JAXRException {
        // The association type is looked up again on every call.
        Concept hasConsumableTypesAssoType = (Concept)bqm.getRegistryObject("uddi:d9dfae14-eda1-11e4-9257-9d0e14392e22", "Concept");

        return lcm.createAssociation(targetObject, hasConsumableTypesAssoType);
    }

    /**
     * Returns the assigned 'Has Consumable Type' association to source object (objectTypeConcept or targetObject)
     *
     * @param sourceObject
     * @return associated 'Has Consumable Type' association or null
     * @throws JAXRException
     */
    private Association getHasConsumableTypesAssociation(RegistryObject sourceObject) throws JAXRException {
        // First association of the Has Consumable Types type, or null.
        Collection<Association> associations = sourceObject.getAssociations();
        if (RegistryUtil.isNotEmpty(associations)) {
            for (Association association : associations) {
                if (association.getAssociationType().getKey().getId().equals("uddi:d9dfae14-eda1-11e4-9257-9d0e14392e22")) {
                    return association;
                }
            }
        }
        return null;
    }

    /**
     * Moves the old 'Consumes' associations of the assets to the imported consumer objects.
     *
     * @param registryObjects
     * @return
     * @throws JAXRException
     */
    private Collection<RegistryObject> migrateConsumerRegistrations(Collection<RegistryObject> registryObjects) throws JAXRException {
        // For each asset with old consumer associations, each one whose consumer is in the import
        // set is replaced by a new association from the consumer to the asset, carrying the
        // consumerRegistrationKey slot when a key exists. All old associations are removed from
        // the asset, including those whose consumer is not imported. The result holds each changed
        // asset and consumer once.
        Collection<RegistryObject> originalObjectsForImport = registryObjects;
        Collection<RegistryObject> migratedObjects = new ArrayList<RegistryObject>();
        for(RegistryObject registryObject : registryObjects) {
            if (JAXRBasics.isAsset(registryObject)) {
                Collection<Association> consumerAssociations = getExistingConsumerAssociations(registryObject);

                if (RegistryUtil.isEmpty(consumerAssociations)) {
                    continue;
                }

                Concept consumesAssoType = (Concept)jaxrConnection.getBusinessQueryManager().getRegistryObject("uddi:0beb7510-ef73-11dc-9c78-d34e61e9dd5d", "Concept");
                // Resolved per asset from its type's Has Consumable Types association; when null,
                // the new association gets no slot.
                String consumerRegistrationKey = getConsumerRegistrationKey(registryObject);
                for(Association association : consumerAssociations) {

                    RegistryObject consumerObject = association.getTargetObject();
                    if(originalObjectsForImport.contains(consumerObject)) {
                        Association consumesAssociation = getSyneNiaLCM().createAssociation(registryObject, consumesAssoType);
                        if (consumerRegistrationKey != null) {
                            consumesAssociation.addSlot(getSyneNiaLCM().createSlot("{http://namespaces.SyneNia.com/Schema}consumerRegistrationKey", consumerRegistrationKey, "xs:string"));
                        }
                        consumerObject.addAssociation(consumesAssociation);
                        if (!migratedObjects.contains(consumerObject)) {
                            migratedObjects.add(consumerObject);
                        }
                    }
                }
                registryObject.removeAssociations(consumerAssociations);
                if (!migratedObjects.contains(registryObject)) {
                    migratedObjects.add(registryObject);
                }
            }
        }

        return migratedObjects;
    }

    /**
     * Returns the key of the 'Has Consumable Types' association of the asset's
     * (virtual) object type, which is used as consumer registration key.
     *
     * @param asset the asset to be consumed
     * @return the consumer registration key or null
     * @throws JAXRException
     */
    public String getConsumerRegistrationKey(RegistryObject asset) throws JAXRException {
        // The virtual object type takes precedence over the object type, and the key of its Has
        // Consumable Types association serves as the registration key, or null if there is none.
        String consumerRegistrationKey = null;
        Concept objectType = ((SyneNiaRegistryObject)asset).getVirtualObjectType();
        if (objectType == null) {
            objectType = asset.getObjectType();
        }
        // get 'Has Consumable Types' association from object type or virtual object type of the object
        Association hasConsumableTypesAssociationOfType = getHasConsumableTypesAssociation(objectType);
        if (hasConsumableTypesAssociationOfType != null) {
            consumerRegistrationKey = hasConsumableTypesAssociationOfType.getKey().getId();
        }

        return consumerRegistrationKey;
    }

    /**
     * fetch 'uddi:0beb7510-ef73-11dc-9c78-d34e61e9dd5d' old "Consumes" association without "consumerRegistrationKey" slot
     *
     * @param asset
     * @return
     * @throws JAXRException
     */
    private Collection<Association> getExistingConsumerAssociations(RegistryObject asset) throws JAXRException {
        Collection<Association> existingConsumerAssociations = new ArrayList<Association>();
        Collection<Association> associations = asset.getAssociations();
        if (RegistryUtil.isNotEmpty(associations)) {
            for (Association association : associations) {
                // Old registrations are consumes associations without the slot; those whose target
                // ExportAssetType.isAPIPortal accepts are left in place.
                if ("uddi:0beb7510-ef73-11dc-9c78-d34e61e9dd5d".equals(association.getAssociationType().getKey().getId())
                    && association.getSlot("{http://namespaces.SyneNia.com/Schema}consumerRegistrationKey") == null) {
                    if(!ExportAssetType.isAPIPortal(association.getTargetObject()))
                        existingConsumerAssociations.add(association);
                }
            }
        }
        return existingConsumerAssociations;
    }

    /**
     * Adds the REST 2.0 methods migrated for the REST assets with the enhanced REST 2.0 model.
     *
     * @param registryObjects - A collection of RegistryObject's to be imported
     *                          into the target registry
     * @return The collection of RegistryObject's including the migrated methods
     * @throws JAXRException
     */
    private Collection<RegistryObject> migrateREST20Methods(final Collection<RegistryObject> registryObjects) throws JAXRException {
        try {
            // All assets with the EnhancedREST2.0Model slot go to the migrator in one call; new
            // methods are added to the collection and to createdObjects unless already present.
            Collection<SyneNiaRegistryObject> rest20Assets = getAllREST20Assets(registryObjects);
            if (RegistryUtil.isNotEmpty(rest20Assets)) {
                SyneNiaRegistryService csRegistryService = (SyneNiaRegistryService)jaxrConnection.getConnection().getRegistryService();
                REST20Migrator rest20Migrator = csRegistryService.getREST20Migrator();
                Collection<RegistryObject> migratedREST20Methods = rest20Migrator.migrateREST20Methods(rest20Assets);

                if(RegistryUtil.isNotEmpty(migratedREST20Methods)) {
                    for (RegistryObject migratedAsset : migratedREST20Methods) {
                        if(!registryObjects.contains(migratedAsset)) {
                            registryObjects.add(migratedAsset);
                            createdObjects.add(migratedAsset);
                        }
                    }
                }
            }

            return registryObjects;
        } catch (Exception ex) {
            throw new JAXRException(ex);
        }
    }

    /**
     * Migrates the REST and XML service assets without the enhanced REST 2.0 model:
     * the migrated objects are added and the obsolete resource objects and the
     * associations to them are removed.
     *
     * @param registryObjects - A collection of RegistryObject's to be imported
     *                          into the target registry
     * @return The collection of RegistryObject's after the migration
     * @throws JAXRException
     */
    private Collection<RegistryObject> migrateRESTAndXMLServiceAssets(final Collection<RegistryObject> registryObjects) throws JAXRException {
        try {
            // Assets with one of the four classification keys but without the EnhancedREST2.0Model
            // slot are migrated: their migrated objects are added, and the keys of their obsolete
            // resource objects are collected.
            Collection<RegistryObject> restAndXMLServiceAssets = getAllRESTAndXMLServiceAssets(registryObjects);

            Collection<RegistryObject> migratedAssets = new ArrayList<RegistryObject>();
            Collection<Key> objectsToBeRemoved = new ArrayList<Key>();
            Collection<RegistryObject> objectsToBeRemovedForLogs = new ArrayList<RegistryObject>();

            if (RegistryUtil.isNotEmpty(restAndXMLServiceAssets)) {
                SyneNiaRegistryService csRegistryService = (SyneNiaRegistryService)jaxrConnection.getConnection().getRegistryService();
                REST20Migrator rest20Migrator = csRegistryService.getREST20Migrator();

                for (RegistryObject registryObject : restAndXMLServiceAssets) {
                    Collection<RegistryObject> migratedObjects = rest20Migrator.getMigratedObjects((Service)registryObject);
                    migratedAssets.addAll(migratedObjects);

                    Collection<Key> obsoleteResourceObjects = rest20Migrator.getObsoleteResourceObjects((Service)registryObject);
                    objectsToBeRemoved.addAll(obsoleteResourceObjects);
                }
            }

            if(RegistryUtil.isNotEmpty(migratedAssets)) {
                for (RegistryObject migratedAsset : migratedAssets) {
                    if(!registryObjects.contains(migratedAsset)) {
                        registryObjects.add(migratedAsset);
                        createdObjects.add(migratedAsset);
                    }
                }
            }

            // Associations pointing at an obsolete key are removed from the objects in the
            // collection, and objects whose own key is obsolete are taken out of it and, below,
            // out of the created, ignored and replaced lists.
            if (RegistryUtil.isNotEmpty(objectsToBeRemoved)) {
                Collection<Association> associationToBeRemoved = new ArrayList<Association>();
                Iterator<RegistryObject> roItr = registryObjects.iterator();
                while(roItr.hasNext()) {
                    RegistryObject ro = roItr.next();
                    Collection<SyneNiaAssociation> associations = ro.getAssociations();
                    for(SyneNiaAssociation association : associations) {
                        if(objectsToBeRemoved.contains(association.getTargetObjectKey()))
                            associationToBeRemoved.add(association);
                    }

                    if (RegistryUtil.isNotEmpty(associationToBeRemoved))
                        ro.removeAssociations(associationToBeRemoved);

                    if (objectsToBeRemoved.contains(ro.getKey())) {
                        objectsToBeRemovedForLogs.add(ro);
                        roItr.remove();
                    }
                }
            }

            if (RegistryUtil.isNotEmpty(createdObjects))
                createdObjects.removeAll(objectsToBeRemovedForLogs);

            if (RegistryUtil.isNotEmpty(ignoredObjects))
                ignoredObjects.removeAll(objectsToBeRemovedForLogs);

            if (RegistryUtil.isNotEmpty(replacedObjects))
                replacedObjects.removeAll(objectsToBeRemovedForLogs);

            return registryObjects;
        } catch (Exception ex) {
            throw new JAXRException(ex);
        }
    }

    /**
     * Return the REST and XML service assets without the enhanced REST 2.0 model slot.
     *
     * @param registryObjects - A collection of RegistryObject's to be imported
     *                          into the target registry
     * @return The REST and XML service assets without the enhanced REST 2.0 model slot
     * @throws JAXRException
     */
    private Collection<RegistryObject> getAllRESTAndXMLServiceAssets(final Collection<RegistryObject> registryObjects) throws JAXRException {
    	// Complement of getAllREST20Assets over the same four classification keys: matching
    	// objects without the EnhancedREST2.0Model slot.
    	Collection<RegistryObject> restAndXMLServiceAssets = new ArrayList<RegistryObject>();
        for(RegistryObject registryObject : registryObjects) {
            SyneNiaRegistryObject csro = (SyneNiaRegistryObject)registryObject;
            if ((csro.isClassifiedWith("uddi:4bfe8ff6-5748-11df-8f93-e10301966579")) || (csro.isClassifiedWith("uddi:23df1bc6-5748-11df-8f93-97814ee36e05")) ||
                (csro.isClassifiedWith("uddi:54907c75-1bad-11df-9255-da71f3be2ece")) || (csro.isClassifiedWith("uddi:3eb6eb55-1bad-11df-9255-974a9cdeaacf"))) {
                Slot enhancedREST20Slot = csro.getSlot("EnhancedREST2.0Model");
                if (enhancedREST20Slot != null)
                    continue;

                restAndXMLServiceAssets.add(registryObject);
            }
        }
        return restAndXMLServiceAssets;
    }

    /**
     * Return the REST and XML service assets with the enhanced REST 2.0 model slot.
     *
     * @param registryObjects - A collection of RegistryObject's to be imported
     *                          into the target registry
     * @return The REST and XML service assets with the enhanced REST 2.0 model slot
     * @throws JAXRException
     */
    private Collection<SyneNiaRegistryObject> getAllREST20Assets(final Collection<RegistryObject> registryObjects) throws JAXRException {
        // Objects with one of the four classification keys that do carry the EnhancedREST2.0Model
        // slot.
        Collection<SyneNiaRegistryObject> rest20Assets = new ArrayList<SyneNiaRegistryObject>();
        for(RegistryObject registryObject : registryObjects) {
            SyneNiaRegistryObject csro = (SyneNiaRegistryObject)registryObject;
            if ((csro.isClassifiedWith("uddi:4bfe8ff6-5748-11df-8f93-e10301966579")) || (csro.isClassifiedWith("uddi:23df1bc6-5748-11df-8f93-97814ee36e05")) ||
                (csro.isClassifiedWith("uddi:54907c75-1bad-11df-9255-da71f3be2ece")) || (csro.isClassifiedWith("uddi:3eb6eb55-1bad-11df-9255-974a9cdeaacf"))) {
                Slot enhancedREST20Slot = csro.getSlot("EnhancedREST2.0Model");
                if (enhancedREST20Slot != null)
                    rest20Assets.add(csro);
            }
        }
        return rest20Assets;
    }

    /**
     * Return the REST assets which have the enhanced REST 2.0 model slot but not the enhanced REST 3.0 model slot.
     *
     * @param registryObjects - A collection of RegistryObject's to be imported into the target registry
     * @return The REST assets to be migrated to the REST 3.0 model
     * @throws JAXRException
     */
    private Collection<SyneNiaRegistryObject> getREST20AssetsFor30Migration(final Collection<RegistryObject> registryObjects) throws JAXRException {
        // Checks only the first two of the four classification keys that the REST 2.0 filters use.
        Collection<SyneNiaRegistryObject> rest30Assets = new ArrayList<SyneNiaRegistryObject>();
        for(RegistryObject registryObject : registryObjects) {
            SyneNiaRegistryObject csro = (SyneNiaRegistryObject)registryObject;
            if ((csro.isClassifiedWith("uddi:4bfe8ff6-5748-11df-8f93-e10301966579")) || (csro.isClassifiedWith("uddi:23df1bc6-5748-11df-8f93-97814ee36e05"))) {
                Slot enhancedREST30Slot = csro.getSlot("EnhancedREST3.0Model");
                Slot enhancedREST20Slot = csro.getSlot("EnhancedREST2.0Model");

                if (enhancedREST30Slot == null && enhancedREST20Slot != null)
                    rest30Assets.add(csro);
            }
        }
        return rest30Assets;
    }

    private void doSingleSave(Collection<? extends RegistryObject> registryObjects, int importQualifiers) throws JAXRException {
        // Saves one object per call with the same qualifier and stops at the first failure, after
        // logging the failing object.
        for(RegistryObject ro : registryObjects) {
            ArrayList saveObjects = new ArrayList();
            saveObjects.add(ro);
            logger.info("Save object: " + ro);
            try {
                getSyneNiaLCM().saveObjectsInternal(saveObjects, importQualifiers);
            } catch(JAXRException e) {
                logger.error("Object " + ro + " failed with exception: " + e);
                throw e; // re-throw exception
            }
        }
    }


    private void addProfileClassificationsForImportedObjects(Collection<? extends RegistryObject> registryObjects) throws JAXRException{

        if (logDebug)
            logger.debug("addProfileClassificationsForImportedObjects in");


        // Object type concepts get a classification with the concept below on every profile
        // association that has neither of the two classifications checked, and profile objects are
        // repaired instead; other objects are left untouched.
        AssetTypeManager atm = new AssetTypeManager(jaxrConnection.getConnection());
        BusinessQueryManager businessQueryManager = jaxrConnection.getBusinessQueryManager();
        Concept shownInControlConcept = (Concept)businessQueryManager.getRegistryObject("uddi:6e9ee43b-b3a8-11e1-a5d1-c747b99f300f");

        for(RegistryObject ro : registryObjects) {
            if (ExportAssetType.isObjectTypeConcept(ro)) {
                Collection<SyneNiaAssociation> profileAssocs = atm.getAllProfileAssociations((SyneNiaConcept)ro);

                for(SyneNiaAssociation profileAssoc : profileAssocs) {
                    // add only if no showincontrol
                    if (!(profileAssoc.isClassifiedWith("uddi:6e9ee43b-b3a8-11e1-a5d1-c747b99f300f") || profileAssoc.isClassifiedWith("uddi:6e9ac58b-b3a8-11e1-a5d1-e08bddce8055"))) {
                        if (logDebug)
                            logger.debug("addProfileClassificationsForImportedObjects setShownInControl: " + ro + " - " + profileAssoc);
                        Classification showinControlClassification = getSyneNiaLCM().createClassification(shownInControlConcept);
                        profileAssoc.addClassification(showinControlClassification);
                    }
                }

            } else if (ExportAssetType.isProfileObject(ro)) {
                checkForProfileRepair(ro);
            }
        }

        if (logDebug)
            logger.debug("addProfileClassificationsForImportedObjects out");
    }


    /**
     * Removes inconsistent associations of a profile on the fly.
     *
     * @param profile   The current profile to *potentially* check
     */

    private void checkForProfileRepair(final RegistryObject profile) {

        if (logDebug)
            logger.debug("checkForProfileRepair: " + JAXRBasics.getObjectInfo(profile));

        try  {
            // The base profile key is skipped. For other profiles, each association whose own key
            // equals the one below is removed and reported as a warning; any exception is logged
            // and leaves the profile as it is.
            if (profile.getKey().getId().equals("uddi:0ce0cda9-abf6-11e2-915e-a0b9fa8e8df1")) {
                return; // base profile is ok
            }

            Collection<Association> removeAssocs = new ArrayList<>();
            Collection<Association> assocs = profile.getAssociations();
            for(Association assoc : assocs) {
                String assocKey = assoc.getKey().getId();
                if (assocKey.equals("uddi:df04659a-3c5a-11e3-a9da-e834ba7cb602")) {
                    if (logDebug)
                        logger.debug("checkForProfileRepair: detect corrupted association: " + assoc);
                    String warnMsg = "inconsistent association solved";
                    eventCallback.warning(profile, new ExportException(warnMsg));
                    removeAssocs.add(assoc);
                }
            }
            if (! removeAssocs.isEmpty()) {
                profile.removeAssociations(removeAssocs);
            }
        } catch(Exception e)  {
            logger.warn("checkForProfileRepair: unexpected exception", e);
        }
    }


    private void saveObjects(final Collection<? extends RegistryObject> registryObjects) throws JAXRException {
        // Uses the current importQualifier: 4 before loadOrganizations, 6 or 8 after it.
        saveObjects(registryObjects, importQualifier);
    }


    /**
     * this step completes the save process if the object persistence step is skipped.
     *
     * @param registryObjects
     * @throws com.synenia.jaxr.importexport.ExportException
     */
    public void completeSaveForSkippedObjects(Collection<? extends RegistryObject> registryObjects) throws  com.synenia.jaxr.importexport.ExportException {
        // Does nothing unless object persistence was skipped. It performs the steps loadIntoJaxr
        // and processData left out: saving the given objects, replacing type concepts, migrating
        // consumer registrations and post-processing; it needs the connection still open, so close
        // has to come after it.
        if (skipObjectPersistence) {
            try {
                saveObjects(registryObjects, importQualifier);
                replaceObjectTypes();
                Collection<RegistryObject> migrateConsumerRegistrations = migrateConsumerRegistrations((Collection<RegistryObject>)registryObjects);
                if (RegistryUtil.isNotEmpty(migrateConsumerRegistrations)) {
                    jaxrConnection.getBusinessLifeCycleManager().saveObjects(migrateConsumerRegistrations);
                }

            }  catch(JAXRException e) {
                logger.error("Exception in import()", e);
                // Failure handling matches processData, and post-processing is not reached.
                handleIncompleteObjectTypes();
                ExportException exportException = handleExeption(e);
                if (exportException == null) {
                    exportException = msg.getExportException(e, "INMIEE0001");
                }
                eventCallback.error(exportException);
                throw exportException;
            }

            doPostProcessing();
        }
    }

    private void checkObjectsForPostProcessing(SyneNiaRegistryObject registryObject) throws JAXRException {
        if (registryObject instanceof Service) { // check this also for services which exist before the import
            postProcessing.addImportedService((Service)registryObject);
        }
    }

    private void checkPasswordObjects(SyneNiaRegistryObject registryObject) throws JAXRException {

        // Findings are added to importWarnings.
        ImportPasswordObjectCheck passwordCheck = new ImportPasswordObjectCheck(importContext);
        passwordCheck.check(registryObject, importWarnings);
    }

    private void doPostProcessing() throws ExportException {
        // Skipped in simulate mode; otherwise post-processing receives the final created and
        // replaced lists, from which organizations and RAM objects were already removed.
        if (! simulate ) {
            Timing t = new Timing();
            postProcessing.execute(createdObjects, replacedObjects);
            t.logDuration("postProcessing");
        }
    }

    private Collection<RegistryObject> resolveObjects(Collection<RegistryObject> importObjects) throws JAXRException {

        if (logDebug)
            logger.debug("resolveObjects(): updatedKeys: " + updatedKeys);

        Collection<RegistryObject> newObjects = new ArrayList<RegistryObject>();
        for(RegistryObject registryObject : importObjects) {

            // For objects that ExportRegistryObject.isLCModel accepts, associations pointing at
            // the organization with the key below are pointed at the effective organization
            // instead.
            if (ExportRegistryObject.isLCModel(registryObject) ) {
                if (logDebug)
                    logger.debug("resolveObjects() lcm: " + registryObject);
                Organization currentOrg = getEffectiveOrg(registryObject);

                Collection<Association> lcmAssocs = registryObject.getAssociations();
                for(Association lcmAssoc : lcmAssocs) {
                    if ((lcmAssoc.getTargetObject() instanceof Organization)
                        && (lcmAssoc.getTargetObject().getKey().getId().equals("uddi:207ff1cc-25c5-544c-415c-5d98ea91060c"))) {
                        lcmAssoc.setTargetObject(currentOrg);
                    }
                }
            }

            // Objects whose key validation marked as updated get an import-update auditable event,
            // returned so it is saved with them; a NoSuchMethodError is only logged.
            if (updatedKeys.contains(registryObject.getKey().getId())) {
                SyneNiaRegistryObject cro = (SyneNiaRegistryObject) registryObject;
                try {
                    AuditableEvent ae = cro.addImportUpdateAuditableEvent();
                    newObjects.add(ae);
                } catch(NoSuchMethodError e) {
                    // the method is missing in incompatible versions
                    logger.error("resolveObjects(): incompatible version");
                }
            }
        }
        if (logDebug)
            logger.debug("resolveObjects(): new: " + newObjects);

        return newObjects;
    }

    private Organization getEffectiveOrg(RegistryObject regObj) throws JAXRException {
        Organization effectiveOrg;

        // With the organization kept, the object's own submitting organization; otherwise the
        // importing organization, or the caller's organization when none is set.
        if (importContext.isKeepOrganization()) {
            effectiveOrg = regObj.getSubmittingOrganization();
        } else {
            Organization submittingOrg = jaxrConnection.getSubmittingOrganization();
            effectiveOrg = (submittingOrg == null) ? jaxrConnection.getCaller().getOrganization() : submittingOrg;
        }
        return effectiveOrg;
    }

    /**
     * Determine if a {@link RegistryObject} is to be logged.
     * @param registryObject
     * @return true if <code>registryObject</code> is not a {@link AuditableEvent} and is not <code>null</code>
     */
    public static boolean isObjectToLog(final RegistryObject registryObject) {
        return registryObject != null && !(registryObject instanceof AuditableEvent);
    }

    /**
     * Log a message for a {@link RegistryObject} if {@link #isObjectToLog(RegistryObject)} returns <code>true</code>.
     * @param registryObject
     * @param msgCode The message's code.
     */
    private void log(final RegistryObject registryObject, final String msgCode) {
        if (isObjectToLog(registryObject)) {
            // Each report goes through the callback's accept method with the message for the code.
            eventCallback.accept(registryObject, msg.getExportException(msgCode));
        }
    }

    /**
     * @param registryObject
     */
    private void log(final RegistryObject registryObject) {
        final String msgCode;
        // Anything not in createdObjects is reported as replaced, so callers must log before they
        // remove objects from createdObjects.
        if (createdObjects.contains(registryObject)) {
            msgCode = Message.MSG_CREATED;
        }
        else {
            msgCode = Message.MSG_REPLACED;
        }
        log(registryObject, msgCode);
    }

    private void loadWebdavTypeResources() throws Exception {
        if (logDebug)
            logger.debug("========== loadWebdavTypeResources ==========");

        Timing t = new Timing();

        // Loads the schema resources, registers the handler in the context, and lets the reject
        // handler deal with schemas that failed to load; this runs before object validation.
        ImportWebdavTypeResources typeRes = new ImportWebdavTypeResources(importContext, importZipFile, eventCallback, schemaInfoTable);
        typeRes.setSimulate(simulate);
        typeRes.loadResources(getOrderedLoader().getWebDavSchemas());
        importContext.setTypeResourceHandler(typeRes);
        importContext.getImportTypeRejectHandler().handleFailedSchemas();

        t.logDuration("loadWebdavTypeResources");
    }

    private void loadWebdavResources() throws Exception {
        if (logDebug)
            logger.debug("========== loadWebdavResources ==========");

        Timing t = new Timing();

        ImportWebdavResources typeRes = new ImportWebdavResources(importContext, importZipFile, eventCallback);
        // The resource import receives the rejected objects and the users saved by loadOrgRelated.
        typeRes.setRejected(rejected);
        typeRes.setImportedUsers(importedUsers);
        typeRes.setSimulate(simulate);

        // With rewritten SupportingDocumentsLibrary paths, the original paths are loaded together
        // with the map, plus the non-schema resources that are not rewritten paths. Example: map
        // {.../SupportingDocumentsLibrary/B/a → .../SupportingDocumentsLibrary/K/a} and
        // non-schemas [x, .../K/a] load [.../B/a, x].
        if(RegistryUtil.isNotEmpty(modifiedSDLFilesWithActualOrg)) {
            Collection<String> resources = new ArrayList<>();
            typeRes.setResolvedSDLFiles(modifiedSDLFilesWithActualOrg);
            resources.addAll(modifiedSDLFilesWithActualOrg.keySet());
            // also load the remaining non SDL resources
            Collection<String> unmodifiedNonSDLFiles = getUnmodifiedNonSDLFiles();
            if(RegistryUtil.isNotEmpty(unmodifiedNonSDLFiles)) {
                resources.addAll(unmodifiedNonSDLFiles);
            }
            typeRes.loadResources(resources);
        } else {
            // Without rewrites, all non-schema resources are loaded as the loader lists them.
            typeRes.loadResources(getOrderedLoader().getWebDavNonSchemas());
        }

        t.logDuration("loadWebdavResources");
    }

    private Collection<String> getUnmodifiedNonSDLFiles() {
        // Empty when nothing was rewritten; otherwise the non-schema paths that are not among the
        // rewritten paths.
        Collection<String> unmodifiedNonSDLFiles = new ArrayList<String>();
        if(RegistryUtil.isNotEmpty(modifiedSDLFilesWithActualOrg)) {
            Collection<String> modifiedSDLFilePaths = modifiedSDLFilesWithActualOrg.values();
            Collection<String> webDavNonSchemas = getOrderedLoader().getWebDavNonSchemas();
            for (String webDavNonSchema : webDavNonSchemas) {
                if(!modifiedSDLFilePaths.contains(webDavNonSchema)){
                    unmodifiedNonSDLFiles.add(webDavNonSchema);
                }
            }
        }
        return unmodifiedNonSDLFiles;
    }

    @Override
    protected void finalize() throws Throwable {
        if (logDebug) {
            logger.debug("in ImportOperation:finalize()");
        }

        // Closes the connection on garbage collection whenever one exists, whatever the skip mode.
        if (jaxrConnection != null) {
            jaxrConnection.close();
        }
        if (logDebug) {
            logger.debug("out ImportOperation:finalize()");
        }
        super.finalize();
    }

    public final Locale getErrorMessageLocale() {
        return msg.getMessageLocale();
    }

    public void setErrorMessageLocale(Locale locale) {
        msg.setMessageLocale(locale);
    }

    /**
     * Pairs a registry organization with its id in the archive, which the organization-related
     * loader uses to look up its users, groups, roles and permissions.
     */
    static class OrgLoaderInfo {

        private Organization organization;
        private String externalOrgId;

        public OrgLoaderInfo(final Organization org, final String externalOrgId) {
            this.organization = org;
            this.externalOrgId = externalOrgId;
        }

        public Organization getOrganization() {
            return organization;
        }

        public String getExternalOrgId() {
            return externalOrgId;
        }
    }

    /**
     * Measures only when info logging is on; otherwise ts stays 0 and logDuration does nothing.
     */
    public static class Timing {
        private long ts;

        public Timing() {

            if (logInfo) {
                ts = System.currentTimeMillis();
            }
        }

        public void logDuration(String txt, int objectCount) {
            if (logInfo) {
                // Each call logs the time since construction or since the previous call and then
                // restarts, so consecutive calls time consecutive phases. Example:
                // logDuration("saveObjects", 5) logs "Import: saveObjects:     5 objects" and the
                // duration, and a negative count leaves out the object part.
                ts = System.currentTimeMillis() - ts;
                String addInfo = (objectCount >= 0) ? ":     " + objectCount + " objects" : "";
                logger.info("IMPORT-TRACE:     Import: " + txt + addInfo);
                logger.info("IMPORT-TRACE:     duration: " + ts + " msec (" + txt + ")");
                ts = System.currentTimeMillis();
            }
        }

        public void logDuration(String txt) {
            logDuration(txt, -1);
        }
    }

    /**
     * Main method to perform the import.
     *
     * @param args
     */

    public static void main(String[] args) {

        // Options come first; the loop stops at the first argument that does not start with "-",
        // and that argument must be followed by the URL, archive, user and password.
        ImportOperationParameters parameters = new ImportOperationParameters();
        int cnt;
        boolean sequential = false;
        boolean displayContentOnly = false;
        String [] importKeys = new String[0];
        StringBuffer displayOptions = new StringBuffer();

        if (logDebug) {
            logger.debug("in ImportOperation:main()");
        }

        // WSDL regeneration is ignored by default; -executewsdlpolicy turns it back on.
        parameters.setIgnoreWSDLRegeneration(true);

        int currentArgument = 0;
        int remainingArguments = args.length;

        while (remainingArguments > 0) {
            // Flag options consume one argument and options with a value consume two; a missing
            // value prints usage and exits.
            if (args[currentArgument].equalsIgnoreCase("-setreplace")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                currentArgument++;
                remainingArguments--;
                parameters.setReplace(true);
            } else if (args[currentArgument].equalsIgnoreCase("-keepowner")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                currentArgument++;
                remainingArguments--;
                parameters.setKeepOwner(true);
            } else if (args[currentArgument].equalsIgnoreCase("-keeporganization")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                currentArgument++;
                remainingArguments--;
                parameters.setKeepOrg(true);
            } else if (args[currentArgument].equalsIgnoreCase("-keeplcmstate")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                currentArgument++;
                remainingArguments--;
                parameters.setKeepLcmState(true);
            } else if (args[currentArgument].equalsIgnoreCase("-simulate")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                currentArgument++;
                remainingArguments--;
                parameters.setSimulate(true);
            } else if (args[currentArgument].equalsIgnoreCase("-sequential")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                currentArgument++;
                remainingArguments--;
                sequential = true;
            } else if (args[currentArgument].equalsIgnoreCase("-importgroup")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                currentArgument++;
                remainingArguments--;
                parameters.setImportGroup(true);
            } else if (args[currentArgument].equalsIgnoreCase("-removemissingreferences")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                currentArgument++;
                remainingArguments--;
                parameters.setRemoveMissingReferences(true);
            } else if (args[currentArgument].equalsIgnoreCase("-executewsdlpolicy")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                currentArgument++;
                remainingArguments--;
                parameters.setIgnoreWSDLRegeneration(false);
            } else if (args[currentArgument].equalsIgnoreCase("-minimizeaudits")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                currentArgument++;
                remainingArguments--;
                parameters.setMinimizeAudits(true);
            } else if (args[currentArgument].equalsIgnoreCase("-listonly")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                currentArgument++;
                remainingArguments--;
                parameters.setListOnly(true);
            } else if (args[currentArgument].equalsIgnoreCase("-ignoretypeversion")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                currentArgument++;
                remainingArguments--;
                // -ignoretypeversion switches type version verification off.
                parameters.setVerifyTypeVersion(false);
            } else if (args[currentArgument].equalsIgnoreCase("-ignoreauthtokens")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                currentArgument++;
                remainingArguments--;
                parameters.setIgnoreApikey(true);
            } else if (args[currentArgument].equalsIgnoreCase("-displaycontent")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                currentArgument++;
                remainingArguments--;
                displayContentOnly = true;
            } else if (args[currentArgument].equalsIgnoreCase("-skip")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                currentArgument++;

                if (--remainingArguments > 0) {
                    // A negative or non-numeric count (parseInt gives -1) prints usage and exits.
                    cnt = parseInt(args[currentArgument]);
                    if (cnt < 0) {
                        // The usage exits pass returnCode, which no import has set at this point,
                        // so they exit with -1.
                        printUsage();
                        System.exit(returnCode);
                    }
                    parameters.setSkipCount(cnt);
                    displayOptions.append("[" + cnt + "] ");
                    currentArgument++;
                    remainingArguments--;
                } else {
                    printUsage();
                    System.exit(returnCode);
                }

            } else if (args[currentArgument].equalsIgnoreCase("-importorg")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                currentArgument++;

                if (--remainingArguments > 0) {
                    parameters.setImportOrganizationKey(args[currentArgument]);
                    displayOptions.append("[" + parameters.getImportOrganizationKey() + "] ");
                    currentArgument++;
                    remainingArguments--;
                } else {
                    printUsage();
                    System.exit(returnCode);
                }
            }  else if (args[currentArgument].equalsIgnoreCase("-importorgname")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                currentArgument++;

                if (--remainingArguments > 0) {
                    parameters.setImportOrganizationName(args[currentArgument]);
                    displayOptions.append("[" + parameters.getImportOrganizationName() + "] ");
                    currentArgument++;
                    remainingArguments--;
                } else {
                    printUsage();
                    System.exit(returnCode);
                }
            } else if (args[currentArgument].equalsIgnoreCase("-setowner")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                currentArgument++;

                if (--remainingArguments > 0) {
                    parameters.setImportOwnerName(args[currentArgument]);
                    displayOptions.append("[" + parameters.getImportOwnerName() + "] ");
                    currentArgument++;
                    remainingArguments--;
                } else {
                    printUsage();
                    System.exit(returnCode);
                }
            } else if (args[currentArgument].equalsIgnoreCase("-importkeys")) {
                displayOptions.append(args[currentArgument]);
                displayOptions.append(' ');
                currentArgument++;

                if (--remainingArguments > 0) {
                    String importKeyLine = args[currentArgument];
                    displayOptions.append("[" + importKeyLine + "] ");
                    // Comma-separated keys, e.g. k1,k2 gives two keys; they are added to the
                    // operation after the parameters are applied.
                    importKeys = importKeyLine.split(",");
                    currentArgument++;
                    remainingArguments--;
                } else {
                    printUsage();
                    System.exit(returnCode);
                }
            } else if ((args[currentArgument].equalsIgnoreCase("-h"))
                       || (args[currentArgument].equalsIgnoreCase("-help"))
                       || (args[currentArgument].equalsIgnoreCase("-usage"))) {
                // Help goes to standard output, while the short usage goes to standard error.
                printExtendedUsage();
                System.exit(returnCode);
            } else if (args[currentArgument].startsWith("-")) {
                printUsage();
                System.exit(returnCode);
            } else {
                break;
            }
        }
        // Arguments beyond the four positional ones are ignored.
        if (remainingArguments < 4) {
            printUsage();
            System.exit(returnCode);
        }

        // list only option can only be used with sequential option
        if (parameters.isListOnly() && ! sequential) {
            // -listonly is accepted only together with -sequential.
            printUsage();
            System.exit(returnCode);
        }

        String syneNiaUrl = args[currentArgument];
        currentArgument++;
        remainingArguments--;

        String zipFileName = args[currentArgument];
        currentArgument++;
        remainingArguments--;

        String user = args[currentArgument];
        currentArgument++;
        remainingArguments--;

        String password = args[currentArgument];
        currentArgument++;
        remainingArguments--;

        com.synenia.jaxr.importexport.IEventCallback batchEventCallback = new BatchEventCallback();

        try {
            // Content display still needs the four positional arguments, but it only reads the
            // archive and then exits with 0.
            if (displayContentOnly) {
                ContentDisplay contentDisplay = new ContentDisplay(zipFileName);
                contentDisplay.setSortByType();
                contentDisplay.setWithOrg(true);
                contentDisplay.setWithOwner(true);
                contentDisplay.execute();
                if (logDebug)
                    logger.debug("out ImportOperation:main() by System.exit");
                System.exit(0);
            }

            // A sequential import forces limitTransactionSize and exits with 0 on success; its
            // failures go to the catch below.
            if (sequential) {
                SequentialImport si = new SequentialImport(syneNiaUrl, user, password, zipFileName);
                si.setImportKeys(importKeys);
                parameters.setLimitTransactionSize(true);
                si.setParameters(parameters);
                si.execute();
                if (logDebug)
                    logger.debug("out ImportOperation:main() by System.exit");
                System.exit(0);
            }

            // The four-argument constructor opens its own connection; the command-line options are
            // applied before the batch callback and the import keys.
            ImportOperation importOperation = new ImportOperation(syneNiaUrl, user, password, zipFileName);
            parameters.setParameters(importOperation);
            importOperation.setEventCallback(batchEventCallback);

            for (int i=0; i<importKeys.length; i++) {
                importOperation.addImportKey(importKeys[i]);
            }

            importOperation.execute();

            // A warning set by loadIntoJaxr is kept; otherwise the run counts as a success.
            if (returnCode != RC_WARNING) {
                returnCode = RC_SUCCESS;
            }
        } catch(Exception exception) {
            // Any exception, including ExportExceptions from execute, gives exit code 2.
            returnCode = RC_ERROR;
            exception.printStackTrace();
            logger.error("exception in ImportOperation:main()", exception);
        }
        if (logDebug)
            logger.debug("out ImportOperation:main()");
        System.exit(returnCode);
    }

    private static int parseInt(final String s) {
        int value;
        try {
            // Returns -1 for a value that is not a number, which main treats like a negative
            // count.
            value = Integer.parseInt(s);
        } catch(NumberFormatException e) {
            value = -1;
        }
        return value;
    }

    private static void printUsage() {
        PrintStream s = System.err;

        s.println("ImportOperation [options] <SyneNia URL> < archive filename> <username> <password>");
        s.println("options: [-help] [-setreplace]");
        s.println("         [-keepowner] [-setowner name] [-keeporganization] [-keeplcmstate]");
        s.println("         [-removemissingreferences] [-importgroup] [-executewsdlpolicy]");
        s.println("         [-importorg id] [-importorgname name] [-simulate] [-displaycontent]");
        s.println("         [-ignoreauthtokens]");
        s.println("         [-importkeys id[,id...]");
        s.println("         [-sequential [-minimizeaudits] [-listonly] [-skip cnt]]");
    }


    private static void printExtendedUsage() {
        PrintStream s = System.out;

        s.println("ImportOperation [options] <SyneNia-URL> <archive-filename> <username> <password>");
        s.println("\nParameters:");
        s.println("SyneNia-URL          : The URL of the SyneNia registry/repository;");
        s.println("                          typically http://<host>:53307/SyneNia/SyneNia.");
        s.println("archive-filename        : The name of the export archive file. The archive file");
        s.println("                          can contain an organization with its assets or can");
        s.println("                          contain a set of objects that were exported from one");
        s.println("                          or more organizations.");
        s.println("username                : The user-ID of a registry user (mandatory).");
        s.println("password                : The registry user's password (mandatory).");

        s.println("\noptions:\n");
        s.println("-help                   : Display this screen");
        s.println("-displaycontent         : Display only the content of the archive. Do not import");
        s.println("-executewsdlpolicy      : execute the wsdl regeneration policy for service import");
        s.println("                          (default: ignore policy)");
        s.println("-ignoreauthtokens       : Ignore the import of API key and OAuth2 token objects");
        s.println("-ignoretypeversion      : Ignore the version check on asset types");
        s.println("-importgroup            : Import the groups which are present together with a single user");
        s.println("-importkeys id[,id...]  : Import only those object(s) given by key(s)");
        s.println("-importorg id           : Import the objects into the given organization by its id");
        s.println("-importorgname name     : Import the objects into the given organization by name");
        s.println("-keeplcmstate           : Keep the LCM state of the object which is set at export");
        s.println("-keepowner              : Keep the object owner instead of assiging the");
        s.println("                          importing user");
        s.println("-keeporganization       : Keep the organization of the imported objects");
        s.println("                          instead of assigning the active one");
        s.println("-listonly               : Print only the list of objects to be imported.");
        s.println("                          Can be used to adjust the -skip parameter. No updates");
        s.println("                          will be performed. (only with the -sequential option)");
        s.println("-minimizeaudits         : Import only first and last audit record for each object");
        s.println("                          (only with the -sequential option)");
        s.println("-removemissingreferences: Remove all missing associations causing");
        s.println("                          dangling references");
        s.println("-setowner name          : All imported objects will be set to specified user");
        s.println("-setreplace             : Replace objects if already present in the registry");
        s.println("-simulate               : Simulate the import, no updates to the registry but");
        s.println("                          perform message logging");
        s.println("-sequential             : Imports the objects sequentially in a reasonable");
        s.println("                          order rather than in one go");
        s.println("-skip cnt               : Skip cnt records before importing");
        s.println("                          (only with the -sequential option)");
    }
}
