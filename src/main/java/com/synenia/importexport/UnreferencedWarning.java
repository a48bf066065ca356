package com.synenia.importexport;

import com.synenia.jaxr.common.JAXRBasics;
import com.softwareag.util.messages.ErrorMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

/**
 * This class stores warning messages which are stored in the zip archive.
 */
public class UnreferencedWarning {

    private static final Logger logger = Logger
    .getLogger(UnreferencedWarning.class);

    /**
     * Name of entry to be stored (warning messages).
     */
    private static final String ENTRY_NAME = "warnings.txt";

    private static final String MIMETYPE = "text/plain";

    private ExportZipFile exportZipFile;

    private Locale locale;

    /**
     * Messages are localized with the constructor locale when added and kept in insertion order.
     */
    private ArrayList<String> unrefMessages;


    /**
     * Store warning messages.
     */
	public UnreferencedWarning(ExportZipFile exportZipFile, Locale locale) {
		this.exportZipFile = exportZipFile;
		this.locale = locale;
		unrefMessages = new ArrayList<String>();
	}


    /**
     * Add the warning for a missing association.
     * 
     *  @param source (must not be null)
     *  @param target (must not be null)
     */
	public void add(RegistryObject source, RegistryObject target) {
    // Both RegistryObject overloads use message INMIEI0039. This one renders the target as object
    // info with version.
    ErrorMessage msg = new ErrorMessage("INMIEI0039",
                new Object[]{getObjectInfo(source), getObjectInfo(target)});
    unrefMessages.add(msg.getMessage(locale));
	}


    /**
     * Add the warning for a missing classification.
     * 
     *  @param source (must not be null)
     *  @param target (must not be null)
     */
    public void add(RegistryObject source, String target) {
        ErrorMessage msg = new ErrorMessage("INMIEI0039",
                new Object[]{getObjectInfo(source), target});
        unrefMessages.add(msg.getMessage(locale));
    }


    /**
     * Add the warning for a not allowed WebDav resource.
     * 
     *  @param resource WebDav object path (must not be null)
     *  @param e exception
     */
    public void add(String resource, Exception e) {
        // This warning is not localized; it is built from the exception's toString.
        String msg = "webdav " + resource + ": " + e.toString();
        unrefMessages.add(msg);
    }


    /**
     * Write warnings to be written to zip file.
     */
    public void writeZip(){
        // Without warnings no entry is written, and getContent then returns null for the archive.
        if( ! unrefMessages.isEmpty() ){
            Date zipEntryDate = new Date();
            
            StringBuffer content = new StringBuffer();
            for (String warningMsg : unrefMessages) {
                content.append(warningMsg);
                // One message per line; a message containing a newline spans several lines.
                content.append('\n');
            }
            
            try{
                exportZipFile.addToZip(ENTRY_NAME, zipEntryDate, MIMETYPE, content.toString());
            } catch (IOException e){
                // failure to write the warnings is only logged
                logger.warn("writeZip(): ignore exception: " + e);
            }
        }
    }

    /**
     * Get the display info of the registry object.
     * 
     * @param regObj
     * @return the info to be displayed, including the version
     */
    private static String getObjectInfo(RegistryObject regObj){
        return JAXRBasics.getObjectInfoWithVersion(regObj, true, true);
    }

    /**
     * Return the message stored in the zip file
     * @param importZipFile
     * @return the stored content or null if the warning file does not exist.
     */
    public static String getContent(ImportZipFile importZipFile) {
        // Returns null both when the entry is missing and when reading it fails.
        try{
            if( ! importZipFile.exists(ENTRY_NAME) ){
                return null;
            }
            
            return importZipFile.getZipFileEntry(ENTRY_NAME);
        } catch (IOException e){
            logger.info("getContent(): file not present: " + e);
            return null;
        }
        
    }

}
