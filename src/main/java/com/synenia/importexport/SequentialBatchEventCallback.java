/*
 * Writes import events to the log, one line per message, each starting with an eight-character
 * status tag so that the texts line up in columns. Most object events print the message after the
 * tag and then a summary of the object on a line that starts with blank filler of the same width.
 * Object summaries come from JAXRBasics.getObjectInfo, and external links also show their URI.
 * WebDAV document names are passed through decodeWebdavName before printing.
 */
package com.synenia.importexport;

import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.importexport.ExportException;
import com.synenia.jaxr.infomodel.SyneNiaExternalLink;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

public class SequentialBatchEventCallback extends BatchEventCallback {
    /**
     * Every tag, including the blank FILLER, is exactly eight characters wide; a new tag must keep
     * that width or the columns shift.
     */
    private final static String OK = "OK      ";
    private final static String WARNING = "WARNING ";
    private final static String REJECT = "REJECT  ";
    private final static String ERROR = "ERROR   ";
    private final static String FILLER = "        ";
    private final static String EXCEPTN = "EXCEPTN ";

    public SequentialBatchEventCallback() {
        this(false);
    }

    public SequentialBatchEventCallback(boolean silent) {
        super(silent);
    }

    
    @Override
    public void accept(RegistryObject registryObject) {
        // Here the object summary itself carries the OK tag, because there is no message line to
        // print first.
        printObject(OK, registryObject);
    }

    @Override
    public void accept(RegistryObject registryObject, ExportException exportException) {
        log(OK + exportException.getMessage());
        printObject(registryObject);
    }

    @Override
    public void accept(String webdavDocument) {
        log(OK + "WebDAV document: " + decodeWebdavName(webdavDocument) + "  Successfully processed");
    }

    @Override
    public void accept(String webdavDocument, ExportException exportException) {
        log(OK + "WebDAV document: " + decodeWebdavName(webdavDocument) + " " + exportException.getMessage());
    }
    
    @Override
    public void warning(RegistryObject registryObject, ExportException exportException) {
        log(WARNING + exportException.getMessage());
        printObject(registryObject);
    }
   
    @Override
    public void warning(String webdavDocument, ExportException exportException) {
        log(WARNING + "WebDAV document: " + decodeWebdavName(webdavDocument) + " " + exportException.getMessage());
    }
    
    @Override
    public void reject(RegistryObject registryObject, ExportException exportException) {
        log(REJECT + exportException.getMessage());
        try {
            // External links are reported only by their URI; other objects get their key id and
            // then a summary line.
            if (registryObject instanceof SyneNiaExternalLink) {
                String uri = getExternaLinkURI((SyneNiaExternalLink) registryObject);
                log(FILLER + "RegistryObject: " + uri);
            } else {
                log(FILLER + "RegistryObject: " + registryObject.getKey().getId());
                printObject(registryObject);
            }
        } catch (JAXRException jaxrException) {
            log(EXCEPTN + jaxrException.toString());
        }
    }

    @Override
    public void reject(String webdavDocument, ExportException exportException) {
        log(REJECT + "WebDAV document: " + decodeWebdavName(webdavDocument) + " " + exportException.getMessage());
    }

    @Override
    public void error(ExportException exportException) {
        log(ERROR + exportException.getMessage());
    }
    

    private void printObject(String prefix, RegistryObject regObj) {
        // For an external link, the URI is appended after the getObjectInfo text, separated by ",
        // uri: ".
        StringBuffer objectInfo = new StringBuffer();
        objectInfo.append(JAXRBasics.getObjectInfo(regObj,false));
        if (regObj instanceof SyneNiaExternalLink) {
            objectInfo.append(", uri: ");
            objectInfo.append(getExternaLinkURI((SyneNiaExternalLink) regObj));
        }
        
        log(prefix + objectInfo.toString());
    }
   
    private void printObject(RegistryObject regObj) {
        printObject(FILLER, regObj);
    }
}
