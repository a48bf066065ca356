package com.synenia.importexport;

import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Export adapter for a concept.
 * Delegates the gathering of export entries to ExportAbstractRegistryObject.
 *
 */
public class ExportConceptRegistryObject extends ExportAbstractRegistryObject {
    public static final String rcsId = "@(#)$Id$";

    /**
     * Create member of this class object.
     *
     * @param   registryObject Our concept.
     * @param   exportRuntimeParameter A reference to the member instanceof export operation.
     * @throws  com.synenia.jaxr.importexport.ExportException if the base initialization fails.
     */
    public ExportConceptRegistryObject(SyneNiaRegistryObject registryObject, ExportRuntimeParameter exportRuntimeParameter)
            throws com.synenia.jaxr.importexport.ExportException {
        super(registryObject, exportRuntimeParameter);
        // This replaces the logger set by the base class, so log output carries this class's name.
        logger = Logger.getLogger(ExportConceptRegistryObject.class);
    }

    /**
     * Returns a collection of ExportZipFileEntry objects, that must be put to the
     * export zip file.
     *
     * @return  ExportZipFileEntry objects that must be put to the export zip file.
     * @throws  com.synenia.jaxr.importexport.ExportException wrapper for a JAXRException.
     */
    public Collection<ExportZipFileEntry> getExportZipFileEntries() throws com.synenia.jaxr.importexport.ExportException
    {
        // This override only delegates. A concept adds no zip entries of its own beyond those
        // gathered by the base class.
        return super.getExportZipFileEntries();
    }

}
