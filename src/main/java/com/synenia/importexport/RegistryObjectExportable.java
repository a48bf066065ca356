package com.synenia.importexport;

import com.synenia.jaxr.importexport.ExportException;

import java.util.Collection;
import java.util.Set;

/**
 * API for registry objects.
 */
public interface RegistryObjectExportable {

    /**
     * Collects related objects of an object.
     * 
     * @pre none
     * @post all collected objects in the late result 
     *  are ExportResultRegistryObjects
     * 
     * @param lateResult collector for related objects which 
     *  can only collected later
     * @throws ExportException if an exception occurs
     */
    void getRelatedObjectsToExport(Set<ExportResultRegistryObject> lateResult)
        throws ExportException;
    
    /**
     * Returns file names, Webdav URIs of an asset object (for some asset types).
     * 
     * @return collection of export zip file entries
     * @throws ExportException if an exception occurs
     */
    Collection<ExportZipFileEntry> getExportZipFileEntries() throws ExportException;

    /**
     * Sets the directory for the files of a (specific) registry object.
     * 
     * @param directory
     */
    void setDirectory(String directory);

    /**
     * Returns Webdav URIs of an asset object together with infos
     * 
     * @return collection of webdav uris of repository objects
     * @throws ExportException if an exception occurs
     */
    Collection<ExportWebdavEntry> getWebdavUris() throws ExportException;

}
