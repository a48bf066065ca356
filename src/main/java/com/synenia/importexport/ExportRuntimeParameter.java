/*
 * Carries what one export run hands to its exporters: the connections, the message source, the
 * filename handler, the option flags and a record of filenames already written. The constructor
 * sets the defaults: child organizations included, auditable events not minimized, asset types not
 * ignored, no org-relation reference object, and the default organization mode from
 * ExportOperation. Setters can change the options afterward. The written-filename set only grows,
 * since this class has no way to clear it, so one instance fits a single export.
 */
package com.synenia.importexport;

import java.util.HashSet;
import java.util.Locale;

/**
 * 
 * <ul>
 * <li> JaxrConnection to extract objects from SyneNia</li>
 * <li> WebDavConnection to extract physical files from SyneNia</li>
 * <li> FilenameHandler to generate filenames for several information model
 * objects</li>
 * <li> Message to generate localized error messages</li>
 * </ul>
 * All these information are used by the export engine
 * 
 * */

public class ExportRuntimeParameter {
	public static final String rcsId = "@(#)$Id$";
	
	private JaxrConnection jaxrConnection;
	private WebDavConnection webDavConnection;
	private Message msg;
	private IFilenameHandler filenameHander;
	private ExportOperation.ExportOrganizationMode exportOrganizationMode;
	private boolean includeChildOrganizations;
	private boolean minimizeAuditableEvents;
	private boolean ignoreAssetTypes;
	private IOrgRelReferenceObject orgRelReferenceObject;

	/** export temporary memory information: the filenames already exported */
	private HashSet<String> exportWrittenFilenames;

	
	public ExportRuntimeParameter(JaxrConnection jaxrConnection, 
			WebDavConnection webDavConnection, 
			Message msg) {
		this.jaxrConnection = jaxrConnection;
		this.webDavConnection = webDavConnection;
		this.msg = msg;
		// The filename handler comes from FilenameFactory rather than from a constructor argument,
		// and no setter replaces it.
		this.filenameHander = FilenameFactory.getInstance();
		this.includeChildOrganizations = true;
		this.exportOrganizationMode = ExportOperation.exportOrganizationModeDefault; 
		this.minimizeAuditableEvents = false;
		this.ignoreAssetTypes = false;
		this.orgRelReferenceObject = null;
		// Starts empty for every new instance, so names written by an earlier run are not
		// remembered.
		this.exportWrittenFilenames = new HashSet<String>();
	}
	
	public JaxrConnection getJaxrConnection() {
		return jaxrConnection;
	}

	public WebDavConnection getWebDavConnection() {
		return webDavConnection;
	}
	
	public Message getMsg() {
		return msg;
	}
	
	public IFilenameHandler getFilenameHandler() {
		return filenameHander;
	}

	public Locale getErrorMessageLocale() {
		// Reads the locale from the Message on every call, so it fails if the instance was built
		// with a null msg.
		return msg.getMessageLocale();
	}
	
    public ExportOperation.ExportOrganizationMode getExportOrganizationMode(){
		return exportOrganizationMode;
	}

    public void setExportOrganizationMode(ExportOperation.ExportOrganizationMode exportOrganizationMode){
		this.exportOrganizationMode = exportOrganizationMode;
	}
	
	public boolean getIncludeChildOrganizations() {
		return this.includeChildOrganizations ;
	}

	public void setIncludeChildOrganizations(boolean includeChildOrganizations) {
		this.includeChildOrganizations = includeChildOrganizations;
	}	

	
	public boolean isAuditableEventsMinimized() {
		return this.minimizeAuditableEvents;
	}

	public void setMinimizeAuditableEvents(boolean minimizeAuditableEvents) {
		this.minimizeAuditableEvents = minimizeAuditableEvents;
	}
	
	public boolean isIgnoreAssetTypes() {
		return ignoreAssetTypes;
	}

	public void setIgnoreAssetTypes(boolean ignoreAssetTypes) {
		this.ignoreAssetTypes = ignoreAssetTypes;
	}

	
	public void setOrgRelReferenceObject(IOrgRelReferenceObject orgRelReferenceObject) {
		this.orgRelReferenceObject = orgRelReferenceObject;
	}
	
	public IOrgRelReferenceObject getOrgRelReferenceObject() {
		return this.orgRelReferenceObject;
	}

	/**
	 * Lets exporters avoid writing the same filename twice in one run; names match by exact string
	 * equality, so names that differ only in case count as different.
	 */
	public boolean isFilenameWritten(String filename) {
		return exportWrittenFilenames.contains(filename);
	}

	public void setFilenameWritten(String filename) {
		// Adding a name that is already recorded has no effect.
		exportWrittenFilenames.add(filename);
	}


}
