/*
 * Holds the option set for one import as plain mutable fields and copies it onto an
 * ImportOperation through setParameters. Callers fill the fields through the setters, then call
 * setParameters once the operation exists; this class does nothing with the values by itself.
 * Every boolean is forwarded as it stands, so the defaults here decide the operation's behaviour
 * when a caller sets nothing. The organization, owner and locale values are forwarded only when
 * set. skipCount and listOnly are held here and read back through their getters, but setParameters
 * does not pass them on.
 */
package com.synenia.importexport;

import java.util.Locale;

import javax.xml.registry.JAXRException;

public class ImportOperationParameters {
	
	private boolean replace = false;
	private boolean keepOwner = false;
	private boolean keepOrg = false;
	private boolean keepLcmState = false;
	private boolean importGroup = false;
	private boolean simulate = false;
	private boolean limitTransactionSize = false;
	private boolean removeMissingReferences = false;
	private boolean minimizeAudits = false;
	private boolean listOnly = false;
	private int skipCount = 0;

	/**
	 * The three strings start null, which setParameters reads as not set and does not forward.
	 */
	private String importOrganizationKey = null;
	private String importOrganizationName = null;
	private String importOwnerName = null;

	private boolean ignoreWSDLRegeneration = false;
	/**
	 * Starts true, unlike most flags here, so existing aliases are ignored unless a caller turns
	 * this off; setParameters forwards the default as it is.
	 */
	private boolean ignoreExistingAliases = true;
	private boolean ignoreApikey = false;
	
	/**
	 * Also starts true, so setParameters passes true to setVerifyTypeVersion unless a caller
	 * clears it.
	 */
	private boolean verifyTypeVersion = true;

	/**
	 * No default; while it stays null setParameters leaves the operation's error-message locale
	 * untouched.
	 */
	private Locale locale;
	
	public boolean isReplace() {
		return replace;
	}
	public void setReplace(boolean replace) {
		this.replace = replace;
	}
	public boolean isKeepOwner() {
		return keepOwner;
	}
	public void setKeepOwner(boolean keepOwner) {
		this.keepOwner = keepOwner;
	}
	public boolean isKeepOrg() {
		return keepOrg;
	}
	public void setKeepOrg(boolean keepOrg) {
		this.keepOrg = keepOrg;
	}
	public boolean isKeepLcmState() {
		return keepLcmState;
	}
	public void setKeepLcmState(boolean keepLcmState) {
		this.keepLcmState = keepLcmState;
	}
	public boolean isImportGroup() {
		return importGroup;
	}
	public void setImportGroup(boolean importGroup) {
		this.importGroup = importGroup;
	}
	public boolean isSimulate() {
		return simulate;
	}
	public void setSimulate(boolean simulate) {
		this.simulate = simulate;
	}
	public boolean isLimitTransactionSize() {
		return limitTransactionSize;
	}
	public void setLimitTransactionSize(boolean limitTransactionSize) {
		this.limitTransactionSize = limitTransactionSize;
	}
	public boolean isRemoveMissingReferences() {
		return removeMissingReferences;
	}
	public void setRemoveMissingReferences(boolean removeMissingReferences) {
		this.removeMissingReferences = removeMissingReferences;
	}
	public boolean isMinimizeAudits() {
		return minimizeAudits;
	}
	public void setMinimizeAudits(boolean minimizeAudits) {
		this.minimizeAudits = minimizeAudits;
	}
	public boolean isListOnly() {
		return listOnly;
	}
	public void setListOnly(boolean listOnly) {
		this.listOnly = listOnly;
	}
	public int getSkipCount() {
		return skipCount;
	} 
	public void setSkipCount(int skipCount) {
		this.skipCount = skipCount;
	}
	public String getImportOrganizationKey() {
		return importOrganizationKey;
	}
	public void setImportOrganizationKey(String importOrganizationKey) {
		this.importOrganizationKey = importOrganizationKey;
	}
	public String getImportOrganizationName() {
		return importOrganizationName;
	}
	public void setImportOrganizationName(String importOrganizationName) {
		this.importOrganizationName = importOrganizationName;
	}
	public String getImportOwnerName() {
		return importOwnerName;
	}
	public void setImportOwnerName(String importOwnerName) {
		this.importOwnerName = importOwnerName;
	}
	
	public boolean isIgnoreWSDLRegeneration() {
		return ignoreWSDLRegeneration;
	}

	public void setIgnoreWSDLRegeneration(boolean ignoreWSDLRegeneration) {
		this.ignoreWSDLRegeneration = ignoreWSDLRegeneration;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public boolean isVerifyTypeVersion() {
		return verifyTypeVersion;
	}

	public void setVerifyTypeVersion(boolean verifyTypeVersion) {
		this.verifyTypeVersion = verifyTypeVersion;
	}
	
	public boolean isIgnoreExistingAliases() {
		return ignoreExistingAliases;
	}

	public void setIgnoreExistingAliases(boolean ignoreExistingAliases) {
		this.ignoreExistingAliases = ignoreExistingAliases;
	}
	
	public boolean isIgnoreApikey() {
		return ignoreApikey;
	}

	public void setIgnoreApikey(boolean ignoreApikey) {
		this.ignoreApikey = ignoreApikey;
	}
	
	/**
	 * Copies the options onto the given operation in a fixed order. The thirteen booleans are
	 * written unconditionally, so a second call with other values overwrites the first. The locale
	 * and the three strings are written only when non-null, so a null here keeps whatever the
	 * operation already holds. The declared exceptions can only come from the operation's setters,
	 * and a failure part way leaves the earlier setters applied.
	 */
	public void setParameters(ImportOperation importOperation)
		throws com.synenia.jaxr.importexport.ExportException, JAXRException
	{
		importOperation.setReplace(this.replace);
		importOperation.setKeepOwner(this.keepOwner);
		// Field and setter names differ: keepOrg maps to setKeepOrganization, and
		// removeMissingReferences below maps to setRemoveAllMissingReferences.
		importOperation.setKeepOrganization(this.keepOrg);
		importOperation.setKeepLCMState(this.keepLcmState);
		importOperation.setSimulate(this.simulate);
		importOperation.setRemoveAllMissingReferences(this.removeMissingReferences);
		importOperation.setImportGroup(this.importGroup);
		importOperation.setLimitTransactionSize(this.limitTransactionSize);
		importOperation.setMinimizeAudits(this.minimizeAudits);

		importOperation.setIgnoreWSDLRegeneration(this.ignoreWSDLRegeneration);
		importOperation.setVerifyTypeVersion(this.verifyTypeVersion);

		importOperation.setIgnoreExistingAliases(this.ignoreExistingAliases);
		importOperation.setIgnoreApikey(this.ignoreApikey);

		if (locale != null) {
			importOperation.setErrorMessageLocale(locale);
		}

		if (importOwnerName != null) {
			// The owner name reaches the operation as its new owner name.
			importOperation.setNewOwnerName(importOwnerName);
		}
		if (importOrganizationKey != null) {
			importOperation.setImportOrganizationKey(importOrganizationKey);
		}
		if (importOrganizationName != null) {
			importOperation.setImportOrganizationName(importOrganizationName);
		}
	}

}
