package com.synenia.importexport;

import com.synenia.jaxr.common.PathnameUtils;
import com.synenia.jaxr.common.WebDAVFolderBasics;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import javax.wvcm.WvcmException;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.ExternalLink;

import org.apache.log4j.Logger;

/**
 * Handles storing of WebDAV resources during import.
 */
public class ImportWebdavResources extends AbstractImportWebdavResources {

	private static final Logger logger = Logger
	  .getLogger(ImportWebdavResources.class);

  private static final String MSG_DOC_ALRPRESENT = "INMIEI0069";
  private static final String MSG_DOC_PARENTMOD = "INMIEE0066";

  private RejectedObjects rejected;
  /**
   * These fields carry the result of checkRejected to handleRejected. handleRejected must follow
   * checkRejected for the same file, and checks must not interleave.
   */
  private boolean        isRejectMsg = false;
  private String         rejectMsgCode = "";
	
	// mapping between WebDAV files where SDLs are imported and corresponding current WebDAV file resources 
	// path(s) in the repository
	private Map<String ,String> resolvedWebDavSDLPaths;
	
	/**
	 * Creates a new instance of ImportWebdavResources.
	 * 
	 * @param importContext The ImportContext for the ImportWebdavResources
	 * @param importZipFile  The zipFile for the ImportWebdavResources
	 * @param eventCallback The import event callback
	 */
	public ImportWebdavResources(ImportContext importContext, ImportZipFile importZipFile, com.synenia.jaxr.importexport.IEventCallback eventCallback) {
		super(importContext, importZipFile, eventCallback);
	    // Passing null stores an empty RejectedObjects, so rejected is never null.
	    setRejected(null);
	}

  /**
   * Sets the rejected objects.
   * 
   * @param rejected The list of RejectedObjects
   */
  public final void setRejected(RejectedObjects rejected) {
    this.rejected = rejected != null ? rejected : new RejectedObjects();
  }
  
	@Override
	protected void setResolvedSDLFiles(Map<String ,String> resolvedWebDavSDLPaths) {
		this.resolvedWebDavSDLPaths = resolvedWebDavSDLPaths;
	}

	@Override
	protected Map<String ,String> getResolvedSDLFiles() {
		return resolvedWebDavSDLPaths;
	}

	@Override
	protected void write(WebDavResource webDavResource, String zipFileEntryName, boolean isFileExists) throws Exception {
	  InputStream inputStream = getImportZipFile().getZipFileEntryStream(zipFileEntryName);
	  String mimetype = getImportZipFile().getZipFileEntryMimetype(zipFileEntryName);
	  try {
		// In simulate mode nothing is written, but the stream is still closed and the accept event
		// still sent.
		if (!this.isSimulate()) {
	      webDavResource.writeContent(new BufferedInputStream(inputStream), mimetype);
		}
	    inputStream.close();  
	    getEventCallback().accept(
	      webDavResource.getWebdavFilename());
	  } catch (WvcmException e) {
	    // On a WebDAV error the stream is closed before the exception is passed on.
	    inputStream.close();  
	    logger.warn("Webdav write exception: " + e);
	    throw e;
	  } catch (IOException | RuntimeException e) {
	    inputStream.close();
	    throw e;
	  }
	}

	/**
   * Check whether a webdav was rejected.
   * @param webdavName The name of the webdav resource.
   * @param zipFileEntryName The zipfile entry name of the resource
   * @return True, if the webdav resource should be rejected
   * @throws JAXRException JAXRException
   */
  @Override
  protected boolean checkRejected(String webdavName, String zipFileEntryName) throws JAXRException {
    // check doc is ignored or not     
    isRejectMsg = false;
    // An ignored document leaves isRejectMsg false. handleRejected then reports it as accepted
    // with an "already present" message, not as rejected.
    if (rejected.getIgnoredAssetWebdav().contains(webdavName)) {
       rejectMsgCode = MSG_DOC_ALRPRESENT;
       return true;
    }

    // check doc if the parent is modified or not
    for (ExternalLink rejectedExternalLink : rejected.getRejectedExternalLinks()) {
          String uri = WebDAVFolderBasics.getRelativeWebDAVName(
              rejectedExternalLink.getExternalURI());
          // Exact match against the relative WebDAV name of each rejected link.
          if (uri.equals(webdavName)) {
              if (logger.isDebugEnabled()) logger.debug("checkRejected(): reject: " + webdavName);
              rejectMsgCode = MSG_DOC_PARENTMOD;
              isRejectMsg = true;
              return true;
          }
    }
    
    return false;
  }

  /**
   * Handle the rejected objects.
   * @param webdavFilename The name of the webdav resource
   * @param zipFileEntryName The zipfile entry name of the resource
   */
  @Override
  protected void handleRejected(String webdavFilename, String zipFileEntryName) {
    // Uses the code set by the last checkRejected call that returned true.
    com.synenia.jaxr.importexport.ExportException exportException =
        getMsg().getExportException(rejectMsgCode);

    if (isRejectMsg) {
      getEventCallback().reject(webdavFilename,
              exportException);
    } else {
      getEventCallback().accept(webdavFilename,
              exportException);
    }
  }

  /**
   * Function to alter behaviour of subclasss when checking
   * whether to ignore a file.
   * @param zipFileEntryName The name of the entry
   * @return True if handled, false otherwise
   */
  @Override
  protected boolean handleOlderFile(String zipFileEntryName) {
    // Older files get no special handling here.
    return false;
  }

  /**
   * Function to alter behaviour of subclasss when checking
   * whether to ignore a file.
   * @param zipFileEntryName The name of the entry
   * @param isFileSameDate True, if both dates are equal, 
   *                       False, if the repository resource is newer
   */
  @Override
  protected void handleIgnoredFile(String zipFileEntryName, boolean isFileSameDate) {
    try {
      // Only when the repository copy is newer and the file is a computed attribute. Same-date and
      // other files go to the base handling.
      if (!isFileSameDate && isComputedAttribute(zipFileEntryName)) {
        com.synenia.jaxr.importexport.ExportException exportException =
            getMsg().getExportException(MSG_DOC_ALRPRESENT);
        getEventCallback().accept(getWebdavFilename(zipFileEntryName),
                exportException);
      } else {
        super.handleIgnoredFile(zipFileEntryName, isFileSameDate);
      }
    } catch (JAXRException e) {
      // The error is only logged, and no event is sent for the file.
      logger.warn("unexpected exception: " + e);
    }
  }

  /**
   * Does nothing.
   */
  @Override
  protected void cleanup() throws JAXRException {
  }

  /**
   * Returns true, if this file is an existing file and should be imported,
   * otherwise it returns false.
   * 
   * @param zipFileEntryName The name of the entry.
   * @param zipFileEntryDate The date of the entry.
   * @param webdavDate The date of the resource in SyneNia.
   * @return True if the existing file should be imported, false if not
   * @throws JAXRException 
   */
  @Override
  protected boolean isExistingFileToImport(String zipFileEntryName, 
                                        Date zipFileEntryDate, Date webdavDate) throws JAXRException {
    boolean isFileToImport;
    // Equal dates mean the file is never imported, whatever the replace option.
    if (zipFileEntryDate.compareTo(webdavDate) == 0) {
      isFileToImport = false;
    } else {
       // Dates are only tested for equality, so an older zip entry also gets here.
       isFileToImport = isReplaceOption();
       
      // With replace on, computed attributes are still never overwritten. With replace off, a file
      // listed as a replaced asset document is imported anyway.
      if (isFileToImport && isComputedAttribute(zipFileEntryName)) {
        isFileToImport = false;
      } else if (rejected.getReplacedAssetWebdav().contains(
          getWebdavFilename(zipFileEntryName))) {
        isFileToImport = true;
      }
    }
    
    return isFileToImport;
  }

  /**
   * Handles the GUIConfiguration issue.
   * @param zipFileEntryName The name of the entry.
   * @return The webdavFilename 
   */
  @Override
  protected String getWebdavFilename(String zipFileEntryName) {
     String webdavFilename = super.getWebdavFilename(zipFileEntryName);
    // GUI configuration files get their target name from ImportGUIConfiguration, based on the
    // imported users.
    if (webdavFilename.endsWith("GUIConfiguration.xml")) {
      ImportGUIConfiguration guiConfig = 
        new ImportGUIConfiguration(getImportedUsers());
      webdavFilename = guiConfig.getWebdavFilename(webdavFilename);
    }

    return webdavFilename;
  }

	protected boolean isComputedAttribute(String webdavName)
	  throws JAXRException {
	  // A name matches when it ends with the external form of a computed attribute id followed by
	  // the name's own extension. With no computed ids, the result is false.
	  String extension = PathnameUtils.getExtension(webdavName);
	  Collection<String> computedAttIds = getImportContext().getComputedAttributeIds();
	  for (String computedAttId : computedAttIds) {
	    String computedAttrName = ExportAbstractRegistryObject.convertKeyToExternal(
	      computedAttId) + extension;
	    if (webdavName.endsWith( computedAttrName)) {
	      return true;
	    }
	  }
	  return false;
	}

}
