package com.synenia.importexport;

import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.importexport.ExportException;
import com.synenia.jaxr.webservice.WebServiceFileUtils;
import com.synenia.jaxr.xml.XMLDocumentAnalyzer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

/**
 * The import schema info table tracks the import status of every XML schema inside the zip file.
 */
public class ImportSchemaInfoTable {

    private static final Logger logger = Logger.getLogger( ImportSchemaInfoTable.class );

    /**
     * Marker searched for in the raw schema text. Only the part from this marker on is handed to
     * XMLDocumentAnalyzer. A match at offset 0 counts as no match in getSchemaName and
     * getConceptKey.
     */
    private static final String XML_CONCEPT_ELEMENT = "<concept";

    /**
     * The XsdUpdateMode determines what the state of a XSD file is like.
     */
    public static enum XsdUpdateMode { 
        /** The xsd file has not been processed yet. */
        NOT_TOUCHED, 

        /** The xsd file was ignored. */
        IGNORED, 

        /** The xsd file was rejected. */
        REJECTED, 

        /** The xsd file was written and is new (it did not exists in the registry). */
        CREATED, 

        /** The xsd file was written and has replaced the file in the registry. */
        REPLACED, 

        /** The xsd file could not be written since we do not have sufficient permissions */
        ACCVIO, 
        
        /** The xsd file could not be written due to an exception */
        FAILED};

    private ImportZipFile importZipFile;
    /**
     * Holds one entry per zip entry name, because every add method looks the name up before
     * creating one. All lookups are linear scans.
     */
    private Collection<ImportSchemaInfo> table;
    /**
     * May hold the same key more than once, since addRejectType does not check for duplicates.
     */
    private Collection<String> rejectTypesKeys;
    private Collection<String> replacedXsds;
    /**
     * Null means not computed yet. Once getSchemaTransformerWritten fills it, it is never reset,
     * so schemas written after that call are not reflected.
     */
    private Collection<String> schemaTransformerWrittenKeys; // cached updated by getSchemaTransformerWritten;
    /**
     * Rebuilt by setIgnoredTypeInfo and never null after construction.
     */
    private Collection<String> ignoredTypesKeys; // ignored types 
    
    /**
     * Creates an import schema info table.
     * @param importZipFile The import zip file. Used to read the XSD files.
     */
    public ImportSchemaInfoTable( ImportZipFile importZipFile ) {
        this.importZipFile = importZipFile;
        table = new ArrayList<ImportSchemaInfo>();
        rejectTypesKeys = new ArrayList<String>();
        replacedXsds = new ArrayList<String>();
        schemaTransformerWrittenKeys = null;
        // setIgnoredTypeInfo is final, so this constructor call cannot reach an override. Null
        // leaves the ignored list empty.
        setIgnoredTypeInfo( null );
    }

    /**
     * Returns the import zip file.
     * @return the import zip file.
     */
    public ImportZipFile getImportZipFile() {
        return importZipFile;
    }

    /**
     * Returns the webdav paths which were replaced.
     * @return the replaced paths.
     */
    public Collection<String> getReplacedXsds() {
        // Returns the live list, so a caller that changes it changes this table.
        return replacedXsds;
    }
    
    /**
     * Stores the replaced xsd to be merged later.
     * @param replacedXsds The webdav paths to be merged later. An empty collection is used if null.
     * @throws JAXRException
     */
    public void setReplacedXsds( Collection<String> replacedXsds ) throws JAXRException {
        // The given collection is kept as is, not copied, so later changes by the caller show up
        // here.
        this.replacedXsds = (replacedXsds == null) ? new ArrayList<String>() : replacedXsds;
        if( logger.isDebugEnabled() ) {
            logger.debug("setReplacedXsds result ["+this.replacedXsds+"]");
        }
    }

    /**
     * sets a collection of type info for ignored import types.
     * @param ignoredTypeInfos The ignored types. No type is ignored if null.
     */
    final public void setIgnoredTypeInfo( Collection<ImportTypeInfo> ignoredTypeInfos ) {
        ignoredTypesKeys = new ArrayList<String>();
        if( ignoredTypeInfos != null ) {
            for( ImportTypeInfo ignoredTypeInfo : ignoredTypeInfos ) {
                ignoredTypesKeys.add( ignoredTypeInfo.getKey() );
            }
        }
    }

    /**
     * Returns true if the concept is ignored otherwise false.
     * @param zipFileEntryName The key of the entry in the archive.
     * @return true if the concept is ignored otherwise false.
     * @preconditions zipFileEntryName != null
     */
    public boolean isTypeIgnored( String zipFileEntryName ) {
        if( ignoredTypesKeys.isEmpty() ) {
            // Saves performance because we do not need to parse the xml file (getConceptKey()).
            return false;
        } else {
            // Reads and parses the zip entry. An unreadable entry yields an empty key, and keys
            // shorter than two characters never count as ignored.
            String conceptKey = getConceptKey( zipFileEntryName );
            return (conceptKey.length() > 1) && ignoredTypesKeys.contains( conceptKey );
        }
    }

    /**
     * Adds the zipEntryName from the archive as written to the registry. Used for XSD created in the registry.
     * @param zipEntryName  The name of zip entry in the archive file.
     * The entry will be created inside the schema info table if not already done.
     */
    public void addWritten( String zipEntryName ) {
        // Find or create: a zip entry name gets one entry, and each later add call overwrites its
        // mode, so the last call wins.
        ImportSchemaInfo entry = getWithZipName( zipEntryName );
        if( entry == null ) {
            entry = create( zipEntryName );
            table.add( entry );
        }
        entry.setCreated();
    }

    /**
     * Adds the zipEntryName from the archive as written to the registry.
     * @param zipEntryName The name of zip entry in the archive file.
     * @param fileExists True if the file already exist inside the registry. The file will be replaced.
     */
    public void addWritten( String zipEntryName, boolean fileExists ) {
        // Same find-or-create as addWritten(String). fileExists chooses REPLACED over CREATED.
        ImportSchemaInfo entry = getWithZipName( zipEntryName );
        if( entry == null ) {
            entry = create( zipEntryName );
            table.add( entry );
        }
        if( fileExists ) {
            entry.setReplaced();
        } else {
            entry.setCreated();;
        }
    }

    /**
     * Adds the zipEntryName from the archive as ignored from the import.
     * @param zipEntryName  The name of zip entry in the archive file.
     */
    public void addIgnored( String zipEntryName ) {
        ImportSchemaInfo entry = getWithZipName( zipEntryName );
        if( entry == null ) {
            entry = create( zipEntryName );
            table.add( entry );
        }        
        entry.setIgnored();
    }

    /**
     * Adds the zipEntryName from the archive as ignored or rejected from the import.
     * @param zipEntryName  The name of zip entry in the archive file.
     * @param sameDate True marks the entry as ignored, false as rejected.
     */
    public void addIgnored( String zipEntryName, boolean sameDate ) {
        // sameDate true gives IGNORED and false gives REJECTED, replacing any earlier mode.
        ImportSchemaInfo entry = getWithZipName( zipEntryName );
        if( entry == null ) {
            entry = create( zipEntryName );
            table.add( entry );
        }        
        if( sameDate ) {
            entry.setIgnored();
        } else {
            entry.setRejected();
        }
    }
    
    /**
     * Adds the zipEntryName from the archive as we could not write it. Most likely the current user does
     * not have permission to write it.
     * @param zipEntryName  The name of zip entry in the archive file.
     */
    public void addWriteFailed( String zipEntryName ) {
        ImportSchemaInfo entry = getWithZipName( zipEntryName );
        if( entry == null ) {
            entry = create( zipEntryName );
            table.add( entry );
        }        
        entry.setAccvio();
    }

    /**
     * Adds the zipEntryName from the archive as we could not write it because of an exception.
     * @param zipEntryName  The name of zip entry in the archive file.
     * @param e The export exception which occured.
     */
    public void addWriteFailedException( String zipEntryName, ExportException e ) {
        // Sets FAILED and stores the exception. No other setter clears it, so an entry later moved
        // to another mode still returns this exception.
        ImportSchemaInfo entry = getWithZipName( zipEntryName );
        if( entry == null ) {
            entry = create( zipEntryName );
            table.add( entry );
        }
        entry.setFailed();
        entry.setWritefailedException( e );
    }

    /**
     * Creates a ImportSchemaInfo entry and returns
     * the entry.
     *
     * @param zipEntryName The name of the zip entry.
     * @return The ImportSchemaInfo entry.
     */
    private ImportSchemaInfo create(String zipEntryName) {
        // Each of these two calls reads and scans the zip entry again, so creating an entry reads
        // the file twice. If the entry cannot be read, the key is empty and the name falls back to
        // the file name.
        String schemaName = getSchemaName(zipEntryName);
        String conceptKey = getConceptKey(zipEntryName);
        return new ImportSchemaInfo(zipEntryName, schemaName, conceptKey);
    }

    /**
     * Returns the import schema info for the zipEntryName or null if the zipEntryName could not be found.
     * @return the import schema info for the zipEntryName or null if the zipEntryName could not be found.
     */
    public ImportSchemaInfo getWithZipName( String zipEntryName ) {
        for( ImportSchemaInfo entry : table ) {
            if( entry.getZipEntryName().equals( zipEntryName ) ) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Returns the import schema info for the conceptKey or null if the conceptKey could not be found.
     * @return the  import schema entry for the conceptKey or null if the conceptKey could not be found.
     */
    public ImportSchemaInfo getWithKey( String conceptKey ) {
        for( ImportSchemaInfo entry : table ) {
            // Returns the first match. Entries whose key could not be determined all share the
            // empty key, so an empty-key lookup hits the first of them.
            if( entry.getConceptKey().equals( conceptKey ) ) {
                return entry;
            }
        }
        return null;
    }
    
    /**
     * Returns the schema name (LocalString) of  schema inside the zip file.
     * If the schema name could not be determined then the local filename (w/o path) is returned.
     * @param zipEntryName The full zip file name
     * @return The name of the schema inside the zip file.
     */
    public String getSchemaName(String zipEntryName) {
        String name = "";

        StringBuffer content = getSchemaContent(zipEntryName);

        int off = content.indexOf(XML_CONCEPT_ELEMENT);
        // The marker must lie after offset 0. Content that starts with it or lacks it leaves the
        // name empty, and the fallback below is used.
        if (off > 0) {
            XMLDocumentAnalyzer xa = new XMLDocumentAnalyzer(content.substring(off));
            name = xa.getTextValue( "localString" );
        }

        if (name.length() == 0) {
            // Fallback for entries without a usable name, including unreadable entries, which
            // arrive here as empty content.
            name = WebServiceFileUtils.getLocalFilename(zipEntryName);
        }

        return name;
    }

    /**
     * Returns the concept key from the xml concept of the schema file.
     * @param zipEntryName The full zip file name.
     * @return The concept key from the xml concept or or empty if the key could not be determined.
     */
    public String getConceptKey ( String zipEntryName ) {
        String key = "";

        StringBuffer content = getSchemaContent( zipEntryName );

        int off = content.indexOf(XML_CONCEPT_ELEMENT);
        // As in getSchemaName, a marker at offset 0 or no marker leaves the key empty.
        if (off > 0) {
            XMLDocumentAnalyzer xa = new XMLDocumentAnalyzer(content.substring(off));
            key = xa.getTextValue( "key" );
        }

        return key;
    }

    /**
     * Returns the schema file from the zip file.
     * @param zipEntryName The full zip file name.
     * @return The schema file content.
     */
    private StringBuffer getSchemaContent( String zipEntryName ) {
        try {
            InputStream schemaStream = importZipFile.getZipFileEntryStream(zipEntryName);
            return WebServiceFileUtils.getContentFromStream(schemaStream);
        } catch (IOException e) {
            // An IOException is logged and turned into empty content. Callers then see an empty
            // key and the file-name fallback, not an exception.
            logger.warn("Exception in getSchemaContent(): "+e);
            return new StringBuffer();
        }
    }

    /**
     * Checks if the assets exists for each type inside the schema info table.
     * @param objList The objects of a xml file (which could also be the assets).
     */
    public void checkAssetInExportSet( Collection<? extends RegistryObject> objList ) throws JAXRException {
        for( RegistryObject ro : objList ) {
            checkAsset( ro );
        }
    }

    /**
     * Checks if the asset exists for each type inside the schema info table.
     * If the ro is an asset then the type entry is updated.
     * @param ro An object of a xml file (which could also be an asset).
     */
    private void checkAsset( RegistryObject ro ) throws JAXRException {
        // Only an asset whose object type key matches an entry marks that entry. This method only
        // ever sets the flag to true.
        if( JAXRBasics.isAsset( ro ) ) {
            Concept type = ro.getObjectType();
            if( type != null ) {
                String key = type.getKey().getId();
                ImportSchemaInfo info = getWithKey( key );
                if( info != null ) {
                    info.setAssetPresent( true );
                } 
            }
        }
    }

    /**
     * Moves all objects from replacedObjects to createdObjects which have been created in
     * a previous step (eg. schema from the schema transformerizer).
     * @param replacedObjects The replaced objects (not all the objects are updated).
     * @param createdObjects The created objects.
     * @throws JAXRException
     */
    public void moveToCreated( Collection<RegistryObject> replacedObjects, Collection<RegistryObject> createdObjects ) throws JAXRException {
        // look if concept was already created in a previous step (eg. schema transformerizer)
        Collection<String> createdKeys = getAllCreatedSchemaKeys();
        // Matches are gathered first and moved afterwards. Removing from replacedObjects while
        // iterating it would fail for the standard fail-fast collections.
        Collection<RegistryObject> toMoveObjects = new ArrayList<RegistryObject>();
        for( RegistryObject replObj : replacedObjects ) {
            // Only concept objects whose key belongs to an entry in CREATED mode are moved. Keys
            // of REPLACED entries stay in replacedObjects.
            if ( ExportAssetType.isObjectTypeConcept( replObj ) && createdKeys.contains( replObj.getKey().getId() ) ) {
                toMoveObjects.add( replObj );
            }
        }
        replacedObjects.removeAll( toMoveObjects );
        createdObjects.addAll( toMoveObjects );
    }

    /**
     * Returns all schema which have been written by the schema transformerizer.
     * @return all schema which have been written by the schema transformerizer.
     */
    public Collection<String> getSchemaTransformerWritten( BusinessQueryManager qMgr ) throws JAXRException {
        // Computed on the first call only. Later calls return the cached set even if qMgr or the
        // table has changed since.
        if( schemaTransformerWrittenKeys == null ) {
            // A set, so a key reached both directly and through an external link appears once.
            schemaTransformerWrittenKeys = new HashSet<String>();
            Collection<String> conceptKeys = getAllWrittenSchemaKeys();
            schemaTransformerWrittenKeys.addAll( conceptKeys );
            for( String conceptKey : conceptKeys ) {
                // Each written concept's external link keys are added next to the concept keys
                // themselves.
                RegistryObject type = qMgr.getRegistryObject( conceptKey );
                Collection<ExternalLink> elinks = type.getExternalLinks();
                for( ExternalLink elink : elinks ) {
                    if( elink != null ) {
                        schemaTransformerWrittenKeys.add( elink.getKey().getId() );
                    }
                }
            }
        }
        return schemaTransformerWrittenKeys;
    }

    /**
     * Returns true if any asset is in the table.
     * @return true if any asset is in the table.
     */
    public boolean isAnyAssetInExportSet() {
        for( ImportSchemaInfo entry : table ) {
            if( entry.isAssetPresent() ) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Set the complete flag for each entry.
     */
    public void setCompleted() {
        // Marks every entry, including entries that were never written.
        for( ImportSchemaInfo entry : table ) {
            entry.setCompleted( true );
        }
    }
    
    /**
     * Returns all the schema keys which have been written (no accvio) but are incomplete.
     * @return all the schema keys which have been written (no accvio).
     */
    public Collection<String> getAllIncompleteSchemaKeys() {
        Collection<String> writtenKeys = new ArrayList<String>();
        for( ImportSchemaInfo entry : table ) {
            // Written means CREATED or REPLACED. ACCVIO, FAILED, IGNORED, REJECTED and NOT_TOUCHED
            // entries are never listed.
            if( entry.isWritten() && (!entry.isCompleted()) ) {
                writtenKeys.add( entry.getConceptKey() );
            }
        }
        return writtenKeys;
    }
    
    /**
     * Returns all schema zip file names which have been written.
     * @return all schema which have been written.
     */
    public Collection<String> getAllWrittenSchemas() {
        Collection<String> writtenFiles = new ArrayList<String>();
        for( ImportSchemaInfo entry : table ) {
            if( entry.isWritten() ) {
                // Collects zip entry names, not concept keys.
                writtenFiles.add( entry.getZipEntryName() );
            }
        }
        return writtenFiles;
    }
    
    /**
     * Returns all schema concept keys which have been written.
     * @return all schema concept keys which have been written.
     */
    public Collection<String> getAllWrittenSchemaKeys() {
        Collection<String> writtenKeys = new ArrayList<String>();
        for( ImportSchemaInfo entry : table ) {
            if( entry.isWritten() ) {
                writtenKeys.add( entry.getConceptKey() );
            }
        }
        return writtenKeys;
    }
    
    /**
     * Returns all schema concept keys which have been created.
     * @return all schema concept keys which have been created.
     */
    public Collection<String> getAllCreatedSchemaKeys() {
        Collection<String> createdKeys = new ArrayList<String>();
        for( ImportSchemaInfo entry : table ) {
            // REPLACED entries are excluded.
            if( entry.getMode().equals( ImportSchemaInfoTable.XsdUpdateMode.CREATED ) ) {
                createdKeys.add( entry.getConceptKey() );
            }
        }
        return createdKeys;
    }

    /**
     * Returns all schema concept keys which could not be written for ACCVIO.
     * @return all schema concept keys which could not be written for ACCVIO.
     */
    public Collection<String> getAllWriteFailedKeys() {
        Collection<String> writeFailedKeys = new ArrayList<String>();
        for( ImportSchemaInfo entry : table ) {
            // Covers ACCVIO only. Entries that failed with an exception are listed by
            // getAllWriteFailedExceptionEntries.
            if( entry.isAccvio() ) {
                writeFailedKeys.add( entry.getConceptKey() );
            }
        }
        return writeFailedKeys;
    }

    /**
     * Returns all entries of schemas which could not be written due to an exception.
     * @return all entries of schemas which could not be written due to an exception.
     */
    public Collection<ImportSchemaInfo> getAllWriteFailedExceptionEntries() {
        Collection<ImportSchemaInfo> exceptionEntries = new ArrayList<ImportSchemaInfo>();
        for( ImportSchemaInfo entry : table ) {
            if( entry.isFailed() ) {
                exceptionEntries.add( entry );
            }
        }
        return exceptionEntries;
    }
    
    /**
     * Keeps track about schema concepts which have been rejected.
     * @param rejectedObject The rejected object.
     * @throws JAXRException
     */
    public void addRejectType( RegistryObject rejectedObject ) throws JAXRException {
        // Non-concept objects are not recorded.
        if( ExportAssetType.isObjectTypeConcept( rejectedObject ) ) {
            rejectTypesKeys.add( rejectedObject.getKey().getId() );
        }
    }

    /**
     * Returns all rejected type keys.
     * @return all rejected type keys.
     */
    public Collection<String> getRejectTypeKeys() {
        return rejectTypesKeys;
    }
    
    /**
     * Returns true if the concept was rejected otherwise false.
     * @param zipFileEntryName The key of the entry in the archive.
     * @return true if the concept was rejected otherwise false.
     * @preconditions zipFileEntryName != null
     */
    public boolean isReject( String zipFileEntryName ) {
        if( rejectTypesKeys.isEmpty() ) {
            // Saves performance because we do not need to parse the xml file (getConceptKey()).
            return false;
        } else {
            // Same rule as isTypeIgnored: keys shorter than two characters never match.
            String conceptKey = getConceptKey( zipFileEntryName );
            return (conceptKey.length() > 1) && rejectTypesKeys.contains( conceptKey );
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for( ImportSchemaInfo entry : table ) {
            sb.append( entry );
            sb.append( '\n' );
        }
        return sb.toString();
    }

    /**
     * The import schema info tracks the status inside the import navigation.
     */
    public static class ImportSchemaInfo {

        private String zipEntryName;            // Full zip file name with path
        private String schemaName;              // The name of the schema inside the concept
        private String conceptKey;              // The key ID (type) of the concept.
        private XsdUpdateMode mode;
        private boolean completed;              // True once the schema has been completed.
        private boolean assetPresent;           // Any asset for this type is present.
        private ExportException writefailedException; // The exception which occured during the write operation.

        /**
         * Creates an schema info entry
         * @param zipEntryName The file name with path from the zip file.
         * @param schemaName The name of the schema (LocalString).
         * @param conceptKey The key ID of the schema.
         */
        public ImportSchemaInfo( String zipEntryName, String schemaName, String conceptKey ) {
            this.zipEntryName = zipEntryName;
            this.schemaName = schemaName;
            this.conceptKey = conceptKey;
            // Every entry starts as NOT_TOUCHED until an add method sets its mode.
            this.mode = XsdUpdateMode.NOT_TOUCHED;;
            completed = false;
            assetPresent = false;
            writefailedException = null;
        }

        /**
         * Returns the schema name (LocalString) of the definition.
         * @return the schema name.
         */
        public String getSchemaName() {
            return schemaName;
        }

        /**
         * Returns the concept key of the schema entry
         * @return the concept key of the schema entry
         */
        public String getConceptKey() {
            return conceptKey;
        }

        /**
         * Returns the zip entry name of the schema file inside the zip file.
         * @return the zip entry name of the schema file.
         */
        public String getZipEntryName() {
            return zipEntryName;
        }

        /**
         * Sets the XsdUpdateMode to CREATED.
         */
        public void setCreated() {
            mode = XsdUpdateMode.CREATED;
        }

        /**
         * Sets the XsdUpdateMode to REPLACED.
         */
        public void setReplaced() {
            mode = XsdUpdateMode.REPLACED;
        }

        /**
         * Sets the XsdUpdateMode to REJECTED.
         */
        public void setRejected() {
            mode = XsdUpdateMode.REJECTED;
        }
        
        /**
         * Sets the XsdUpdateMode to IGNORED.
         */
        public void setIgnored() {
            mode = XsdUpdateMode.IGNORED;
        }

        /**
         * Sets the XsdUpdateMode to ACCVIO.
         */
        public void setAccvio() {
            mode = XsdUpdateMode.ACCVIO;
        }

        /**
         * Sets the XsdUpdateMode to FAILED.
         */
        public void setFailed() {
            mode = XsdUpdateMode.FAILED;
        }

        /**
         * Returns the current mode of a schema file.
         * @return the current mode.
         */
        public XsdUpdateMode getMode() {
            return mode;
        }

        /**
         * Returns true if a XSD has been created.
         * @return true if a XSD has been created.
         */
        public boolean isCreated() {
            return (mode == XsdUpdateMode.CREATED);
        }

        /**
         * Returns true if a XSD has been created or replaced.
         * @return true if a XSD has been created or replaced.
         */
        public boolean isWritten() {
            return (mode == XsdUpdateMode.CREATED) || (mode == XsdUpdateMode.REPLACED);
        }

        /**
         * Returns true if a XSD has failed for ACCVIO.
         * @return true if a XSD has failed for ACCVIO.
         */
        public boolean isAccvio() {
            return (mode == XsdUpdateMode.ACCVIO);
        }

        /**
         * Returns true if a XSD has failed for ACCVIO.
         * @return true if a XSD has failed for ACCVIO.
         */
        public boolean isWriteFailed() {
            // Same test as isAccvio, so FAILED entries do not count.
            return (mode == XsdUpdateMode.ACCVIO);
        }

        /**
         * Returns true if a XSD has failed due to an exception.
         * @return true if a XSD has failed due to an exception.
         */
        public boolean isFailed() {
            return (mode == XsdUpdateMode.FAILED);
        }

        /**
         * Returns true if a XSD could not be written. Means ACCVIO, rejected or failed.
         * @return true if a XSD could not be written.
         */
        public boolean isDenied() {
            // IGNORED and NOT_TOUCHED count neither as written nor as denied.
            return (mode == XsdUpdateMode.ACCVIO) || (mode == XsdUpdateMode.REJECTED) || (mode == XsdUpdateMode.FAILED);
        }

        /**
         * Sets if the schema has been completly loaded.
         * @param value True if schema completly loaded.
         */
        public void setCompleted(boolean value) {
            completed = value;
        }
        
        /**
         * Returns true if a schema has been completely imported.
         * @return true if a schema has been completely imported
         */
        public boolean isCompleted() {
            return completed;
        }
        
        /**
         * Sets if an asset is present in the schema from the zip file archive.
         * @param value True if any asset is present in the schema from the zip file.
         */
        public void setAssetPresent(boolean value) {
            assetPresent = value;
        }
        
        /**
         * Returns true if any asset is present inside the concept from the zip file archive
         * @return true if any asset is present inside the concept file.
         */
        public boolean isAssetPresent() {
            return assetPresent;
        }

        /**
         * Returns the write failed exception if any.
         * @return the write failed exception if any.
         */
        public ExportException getWritefailedException() {
            return writefailedException;
        }

        /**
         * Sets the write failed exception which occured during the write operation of the schema.
         * @param writefailedException the exception which occured during the write operation of the schema.
         */
        public void setWritefailedException(ExportException writefailedException) {
            this.writefailedException = writefailedException;
        }

        /**
         * {@inheritDoc }
         */
        @Override
        public String toString() {
            return "Schema name ["+schemaName+"] key ["+conceptKey+"] mode: "+mode+", assetPresent: "+assetPresent+", zipEntryName: "+zipEntryName;
        }

    }
}
