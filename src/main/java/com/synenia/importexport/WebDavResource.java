package com.synenia.importexport;

import com.synenia.jaxr.common.PathnameUtils;
import com.synenia.util.WvcmExceptionHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.wvcm.ControllableFolder;
import javax.wvcm.ControllableResource;
import javax.wvcm.Folder;
import javax.wvcm.Location;
import javax.wvcm.PropertyNameList;
import javax.wvcm.PropertyNameList.PropertyName;
import javax.wvcm.Resource;
import javax.wvcm.WvcmException;
import javax.wvcm.WvcmException.ReasonCode;

/**
 * Wrapper for WebDAV resource functionality.  Objects of this class
 * represent a file in the WebDAV repository. 
 */
public class WebDavResource {

  /**
   * Seperator character to split folders.
   */
  private final static String SEPERATOR_CHAR = "/";
  
  /**
   * Root WebDAV folder; folders at or directly below it are not deleted. 
   */
  private final static String ROOT_FOLDER = "/projects";
  
  /**
   * Mime type to identify a folder in WebDAV.
   */
  private final static String DIRECTORY_MIME_TYPE = "httpd/unix-directory";
  
  private String webdavResource;
  private WebDavConnection webdavConnection;

  /**
   * Object constructor
   * 
   * @param webdavResource The name of the resource in WebDAV Repository.
   * @param webdavConnection Connection to WebDAV Repository.
   */
  public WebDavResource(String webdavResource, 
      WebDavConnection webdavConnection) {
	// Trimmed and normalised once here; every method below builds its Location from this value. A
	// null name fails here.
	this.webdavResource = PathnameUtils.verifySingleSlashes(webdavResource.trim());
    this.webdavConnection = webdavConnection;
  }

  /**
   * @return The name of the resource in WebDAV Repository
   */
  public String getWebdavFilename() {
    return webdavResource;
  }
  
  /**
   * Get the files in the folder.
   * 
   * @param fullDepth Include contents of subfolders.
   * @return Collection of contents.
   */
  public Collection<String> getFolderContents(boolean fullDepth) throws WvcmException {
    String folderPath = webdavResource;
    // A trailing slash is stripped so children join with exactly one slash, e.g. "/projects/a/"
    // gives "/projects/a/x.xsd".
    if (folderPath.endsWith(SEPERATOR_CHAR)) {
	  folderPath = folderPath.substring(0,folderPath.length()-1);
    }
    ArrayList<String> list = new ArrayList<String>();

	Folder folder = 
	  this.webdavConnection.getProvider().contextLocation(folderPath).folder();
    for (Iterator<Resource> iterator = 
    		folder.doReadMemberList(null, false); 
    			iterator.hasNext();) {
      Resource resource = iterator.next();
      // From the resource, we can only read the Provider Name.  Read 
      // the content type and we will know what type it is.
      resource = resource.doReadProperties(
    		  new PropertyNameList(
    				  new PropertyName[] { 
    						  PropertyName.CONTENT_TYPE ,
    						  PropertyName.DISPLAY_NAME 
    				  }
    		  )
    		);
      if (resource instanceof Folder) {
        // Each folder is listed before its contents. With fullDepth the walk is depth-first, with
        // one member-list request per subfolder.
        String subfolderPath = folderPath+SEPERATOR_CHAR+resource.getDisplayName();
    	list.add(subfolderPath);
    	if (fullDepth) {
      	WebDavResource subfolderResource = 
   	      new WebDavResource(subfolderPath, this.webdavConnection);
      	list.addAll(subfolderResource.getFolderContents(fullDepth));
    	}
      } else {
        list.add(folderPath+SEPERATOR_CHAR+resource.getDisplayName());
      }     
    }
    return list;
  }

  /**
   * Return the content of this resource as an instance of ByteBuffer.
   * 
   * @return Instance of resource as ByteBuffer.
   * 
   * @throws WvcmException
   */
  public ByteBuffer readContentAsByteBuffer() throws WvcmException{
	// The whole resource is read into memory.
	return java.nio.ByteBuffer.wrap(readContent().toByteArray());
  }
  
  /**
   * Converts the contents of the {@link ByteBuffer} into a {@link String} with the given charset.
   * @param charset
   * @return
   * @throws UnsupportedEncodingException
   * @throws WvcmException
   */
  public String getContent(String charset) throws UnsupportedEncodingException, WvcmException {
	// The buffer comes from wrap(), so array() holds exactly the content bytes and nothing more.
	return new String(readContentAsByteBuffer().array(), charset);
  }
  
  /**
   * Read content into Byte Array
   * 
   * @return Byte Array (not really Byte array: {@link ByteArrayOutputStream})
   */
  private ByteArrayOutputStream readContent() throws WvcmException {
    ControllableResource resource = null; 	
	try {
      Location location =
        this.webdavConnection.getProvider().contextLocation(webdavResource);
      resource = location.controllableResource();
	  java.io.ByteArrayOutputStream content = new ByteArrayOutputStream();
	  resource.doReadContent(null, content);
      return content;
	} catch (WvcmException exception) {
	    // A null resource means the location lookup itself failed, so there is no resource to
	    // attach. The original exception is rethrown unchanged.
	    if(resource!=null){
		  throw WvcmExceptionHandler.wvcmException(exception, resource);
	    }
	    else{
	      throw exception;
	    }
	}
  }
  
  /**
   * Write put into resource content.
   * 
   * @param content Content to write to resource.
   */
  public void writeContent(BufferedInputStream content, String mimetype) 
    throws WvcmException {
    // There are 3 cases to deal with:
    // 1. that this is a folder and it doesn't end with a slash.
    // 2. that this is a folder and it does end with a slash.
    // 3. that this is not a folder.
    
    int lastPos = webdavResource.lastIndexOf(SEPERATOR_CHAR);
    // A trailing slash alone marks a folder only when the last slash is past position 0, so "/"
    // falls through to the file case. A directory mime type marks a folder with or without the
    // slash.
    if ((webdavResource.endsWith(SEPERATOR_CHAR) && (lastPos > 0)) || 
    		((mimetype != null) && (mimetype.equals(DIRECTORY_MIME_TYPE)))) {
      // Cases 1 and 2: create folder.
      createFolder();
    } else {
      // Case 3: not a folder.
      // Create folder where file is going to be.
      if (lastPos>0) {
        String folderName = webdavResource.substring(0, lastPos);
        WebDavResource folderResource = 
          new WebDavResource(folderName, webdavConnection);
        // The existence check saves createFolder one create request per path segment. createFolder
        // would tolerate existing folders anyway.
        if (!folderResource.exists()) {
          // Create folder only if not existing already.
          folderResource.createFolder();
        }
      }
      //Create the file
      Location location =
        this.webdavConnection.getProvider().contextLocation(webdavResource);
      ControllableResource newFile = location.controllableResource();
      try {
        if (mimetype!=null) {
          newFile.setContentType(mimetype);
        }
        newFile.doWriteContent(content, null);
      } catch (WvcmException exception) {
		throw WvcmExceptionHandler.wvcmException(exception, newFile);
      }
    }
  }
  
  /**
   * Create the folder and all of its parent folders, ignoring
   * folders that already exist.
   * 
   * @throws WvcmException 
   */
  public void createFolder() throws WvcmException {
    // Example: "/projects/a/b" splits into "", "projects", "a", "b". This creates "/projects",
    // "/projects/a" and "/projects/a/b" in that order. A trailing slash adds no empty segment,
    // because split drops trailing empty strings.
    String[] folderSegments = webdavResource.split(SEPERATOR_CHAR);
    int numberFolderSegments = folderSegments.length;
    if (numberFolderSegments > 0) {
      StringBuffer folderName = new StringBuffer();
      // Segment 0 is empty for paths starting with a slash.
      for (int i = 1; i < numberFolderSegments; i++) {
        folderName.append(SEPERATOR_CHAR);
        folderName.append(folderSegments[i]);
        try {
          Location location =
            this.webdavConnection.getProvider().contextLocation(folderName.toString());
          ControllableFolder newFolder = (ControllableFolder) location.folder();
          newFolder.setContentType(DIRECTORY_MIME_TYPE);
          newFolder.doCreateResource();
        } catch (WvcmException exception) {
          // Only "already exists" is swallowed. Any other failure aborts, and parents created so
          // far stay in place.
          if (exception.getReasonCode() != ReasonCode.RESOURCE_ALREADY_EXISTS_AT_LOCATION) {
            throw exception;
          }
        }
      }
    }
  }
  
  /**
   * Return true if current resource is a folder.
   * 
   * @return True if resource is a folder, false otherwise.
   * @throws WvcmException 
   */
  public boolean isFolder() throws WvcmException {
    Location location =
      this.webdavConnection.getProvider().contextLocation(webdavResource);
    Resource result = location.resource().doReadProperties(
    	new PropertyNameList(new PropertyName[] { PropertyName.CONTENT_TYPE })
    );
    String contentType = result.getContentType();
    return DIRECTORY_MIME_TYPE.equals(contentType);
  }
  
  /**
   * Return last modified date of this resource
   * 
   * @return Last modified
   * @throws WvcmException 
   */
  public Date getLastModifiedDate() throws WvcmException {
    Location location =
      this.webdavConnection.getProvider().contextLocation(webdavResource);
    Resource result = location.resource().doReadProperties(
    	new PropertyNameList(new PropertyName[] { PropertyName.LAST_MODIFIED }
    ));
    return result.getLastModified();
  }
  
  /**
   * Return content-type of this resource.
   * 
   * @return Content type of resource.
   * @throws WvcmException 
   */
  public String getContentType() throws WvcmException {
    Location location =
      this.webdavConnection.getProvider().contextLocation(webdavResource);
    Resource result = location.resource().doReadProperties(
    	new PropertyNameList(new PropertyName[] { PropertyName.CONTENT_TYPE })
    );
    return result.getContentType();
  }

  
  /**
   * Return true if folder is empty
   * 
   * @return True if folder is empty, false otherwise.
   * @throws WvcmException 
   */
  public boolean isFolderEmpty() 
    throws WvcmException {
    String folderPath = webdavResource;
    if (folderPath.endsWith(SEPERATOR_CHAR)) {
	  folderPath = folderPath.substring(0,folderPath.length()-1);
    }
	Folder folder = 
	  this.webdavConnection.getProvider().contextLocation(folderPath).folder();
    Iterator iterator = 
      folder.doReadMemberList(null, false);
    // Only the presence of a first member is tested; the list is not counted.
    return !iterator.hasNext();
  }

  /**
   * Return true if resource exists, false otherwise.
   * 
   * @return True if resource exists, false otherwise.
   * @throws WvcmException 
   */
  public boolean exists() throws WvcmException {
    boolean result = true;
	try {
      Location location =
        this.webdavConnection.getProvider().contextLocation(webdavResource);
      // The property read is only a probe. NOT_FOUND yields false; any other failure propagates.
      location.resource().doReadProperties(
        	new PropertyNameList(
        	    new PropertyName[] {PropertyName.CONTENT_LENGTH  }
        	)
      );
	} catch (WvcmException exception) {
      if (exception.getReasonCode() == ReasonCode.NOT_FOUND) {
        result = false;	
      } else {
    	  throw exception;
      }
    } 
    return result;
  } 

  /**
   * Delete resource from WebDAV Repository.
   * 
   * @throws WvcmException 
   */
  public void delete() throws WvcmException {
    Location location =
      this.webdavConnection.getProvider().contextLocation(webdavResource);
    location.resource().doUnbind();
  }
   
  /**
   * Delete resource and then every parent folder that has become empty
   * and may be deleted.
   * 
   * @throws WvcmException 
   */
  public void deleteWithFolder() 
    throws WvcmException {
    String path = webdavResource;
    if (path.endsWith(SEPERATOR_CHAR)) {
      path = path.substring(0,path.length()-1);
    }
    // First remove file.
    delete();
    // Now check if folder is empty now.
    int pos = 0;
    // Walks up the parents and stops at the first one that is not empty or may not be deleted.
    // Example: "/projects/a/b/f.xsd" checks "/projects/a/b", then "/projects/a", then stops at
    // "/projects".
    while ((pos=path.lastIndexOf(SEPERATOR_CHAR))!=-1) {
      // Remove parent folder if it is empty and deleting it is permitted.
      path = path.substring(0,pos);
      WebDavResource folderResource = 
    	new WebDavResource(path, this.webdavConnection);
      if (folderResource.isFolderEmpty() && folderResource.isDeleteFolderPermitted()) {
    	folderResource.delete();  
      }	else {
    	break;
      }
    }
  }
  
  public boolean isDeleteFolderPermitted(){
      // Example: "/projects/a/b" gives "projects/a/b", split into 3 parts, so deletion is
      // permitted. "/projects/a" and "/projects/a/" give 2 parts, so they are kept. Paths without
      // "/projects" are never deleted.
      int off = webdavResource.indexOf(ROOT_FOLDER);
      if (off >= 0) {
        String p = webdavResource.substring(off + 1);
        String[] pathSplit = p.split("\\/");
    		
        // first level is /projects 
        // so at least 2 levels below /projects;
        if (pathSplit.length > 2) {
          return true;
        }
      }
      return false;
  	}
  /**
   * Get String Representation of WebDAV Resource
   * 
   * @return String Representation
   */
  @Override
  public String toString() {
    return webdavResource;
  }
}
