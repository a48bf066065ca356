package com.synenia.importexport;

import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.infomodel.SyneNiaExternalLink;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.synenia.jaxr.webservice.WebServiceSyneNiaWebDAV;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import javax.wvcm.WvcmException;
import javax.xml.registry.JAXRException;

import org.apache.log4j.Logger;

/**
 * Handles export of external link objects.
 *
 */
public class ExportExternalLinkRegistryObject extends ExportAbstractRegistryObject {
    public static final String rcsId = "@(#)$Id$";

    /**
     * captured WebDAV failures
     */
    private Collection<ExportWebdavFailure> webdavFailures = new HashSet<ExportWebdavFailure>();
    
    /**
     * Create member of this class object.
     * 
     * @param   registryObject Our external link.
     * @param   exportRuntimeParameter A reference to the member instanceof export operation.
     * @throws  com.synenia.jaxr.importexport.ExportException if the base initialization fails.
     */
    public ExportExternalLinkRegistryObject(SyneNiaRegistryObject registryObject, 
            ExportRuntimeParameter exportRuntimeParameter)
        throws com.synenia.jaxr.importexport.ExportException {
        super(registryObject, exportRuntimeParameter);

        logger = Logger.getLogger(ExportExternalLinkRegistryObject.class);
    }

    /** 
     * get failures occured while exporting external links. 
     * 
     * @return failures
     */
    public Collection<ExportWebdavFailure> getWebdavFailures() {
        // Returns the field itself, not a copy. It collects failures from every exportExternalLink
        // call on this instance, and the HashSet drops equal failures.
        return webdavFailures;
    }
    
    /**
     * Returns a collection of ExportZipFileEntry objects, that must be put
     * to the export zip file. May also put this object to the list of
     * objects that must be exported. 
     * 
     * @return ExportZipFileEntry objects that must be put to the export zip file.
     * @throws com.synenia.jaxr.importexport.ExportException wrapper for a JAXRException.
     */
    public Collection<ExportZipFileEntry> getExportZipFileEntries() throws com.synenia.jaxr.importexport.ExportException {
        Collection<ExportZipFileEntry> result = new ArrayList<ExportZipFileEntry>();

        SyneNiaExternalLink externalLink = (SyneNiaExternalLink) registryObject;

        try {
            // Relative schema links are rejected with an unchecked IllegalArgumentException. It is
            // not wrapped, since only JAXR and WVCM exceptions are caught.
            if (externalLink.isRelative() && WebServiceSyneNiaWebDAV.isSchemaExternalLink(externalLink)) {
                throw new IllegalArgumentException("External link of type not supported");
            }
          
            // The link's own WebDAV entries come first in the result, followed by the base class
            // entries.
            result.addAll(exportExternalLink(externalLink));
       } catch (JAXRException je) {
            throw getMsg().getExportException(je, "INMIEE0001");
       } catch (WvcmException we) {
           throw getMsg().getExportException(we, "INMIEE0001");
       }
        // This call is outside the try, so an ExportException from the base class propagates
        // unchanged.
        result.addAll(super.getExportZipFileEntries());
        
        return result;
    }

    /**
     * Returns a list of webdav pathes that are connected to an object.
     * The pathes are represented as ExportWebdavEntry objects.
     * 
     * @return list of webdav pathes that are connected to an object
     * @throws com.synenia.jaxr.importexport.ExportException if call to registry goes wrong
     */
    public Collection<ExportWebdavEntry> getWebdavUris() throws com.synenia.jaxr.importexport.ExportException {
        try {
            SyneNiaExternalLink externalLink = (SyneNiaExternalLink) registryObject;
            // Absolute links have no WebDAV path and give an empty list, never null.
            // WSDL-classified links are not filtered out here.
            if (!externalLink.isRelative()) {
                return new ArrayList<ExportWebdavEntry>();
            }
            String relativeWebdavpath = externalLink.getRelativeURI();
            Collection<ExportWebdavEntry> webdavURIs = new ArrayList<ExportWebdavEntry>();
            webdavURIs.add(new ExportWebdavEntry(relativeWebdavpath));
            return webdavURIs;
        } catch (JAXRException je) {
            throw getMsg().getExportException(je, "INMIEE0001");
        }
    }

    /**
     * Exports a external link in the case it is a relative link.
     * @param   externalLink external link that must be added to the export.zip
     * @return ExportZipFileEntries Collection of entries that should be put into the zip file.
     * @throws JAXRException If a registry exception occurs.
     * @throws com.synenia.jaxr.importexport.ExportException If a export exception occurs.
     * @throws WvcmException If a webdav exception occurs.
     */
    protected Collection<ExportZipFileEntry> exportExternalLink(SyneNiaExternalLink externalLink) 
        throws JAXRException, com.synenia.jaxr.importexport.ExportException, WvcmException {
        
        // Content is exported only for relative links without either WSDL classification. All
        // other links contribute an empty list.
        if (externalLink.isRelative() && !isWsdlCopyElink(externalLink)) {
            String relativeWebdavpath = externalLink.getRelativeURI();

            if (logger.isDebugEnabled()) {
                logger.debug("in ExportExternalLinkRegistryObject:exportExternalLink(): " + relativeWebdavpath);
                logger.debug("isRelative ?: " +  externalLink.isRelative());
            }
                        
            Collection<ExportWebdavEntry> webdavURIs = new ArrayList<ExportWebdavEntry>();
            webdavURIs.add(new ExportWebdavEntry(relativeWebdavpath));

            // delegate to export webdav operation as a little helper
            ExportWebdav ew = new ExportWebdav(exportRuntimeParameter,
                                               webdavURIs);
            // The directory must be set before export so the entries land under this object's
            // directory.
            ew.setDirectory(getDirectory());
            Collection<ExportZipFileEntry> webdavEntries = ew.export();
            // WebDAV failures are collected rather than thrown, so the export continues. Callers
            // read them through getWebdavFailures.
            webdavFailures.addAll(ew.getFailures());
            return webdavEntries;

        }
        return new ArrayList<ExportZipFileEntry>();
    }
    
    /** 
     * if external link is an WSDL copy elink. 
     * 
     * @param syneNiaExternalLink external link to check
     * @return if is an WSDL copy elink
     * @throws JAXRException JAXRException
     */
    private boolean isWsdlCopyElink(
            SyneNiaExternalLink syneNiaExternalLink)
            throws JAXRException {
        // Either classification alone is enough to return true.
        return JAXRBasics.isClassified(syneNiaExternalLink, 
                "original wsdlInterface", 
                "original wsdlInterface") 
            || JAXRBasics.isClassified(syneNiaExternalLink, 
                "copy of wsdlInterface", 
                "copy of wsdlInterface"); 
    }
}
