/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.policy.api;

/** What the export handler of the policy engine is asked for. */
public class PolicyExportHandlerParameters {
	ExportOrganizationMode exportOrganizationMode;
	boolean ignoreAssetTypes;
	boolean includeInstances;
	boolean instanceShortList;
	boolean selectedObject;
	boolean subOrganizations;

	public PolicyExportHandlerParameters() {
	}

	public void setExportOrganizationMode(PolicyExportHandlerParameters.ExportOrganizationMode mode) {
		exportOrganizationMode = mode;
	}

	public void setIgnoreAssetTypes(boolean b) {
		ignoreAssetTypes = b;
	}

	public void setIncludeInstances(boolean b) {
		includeInstances = b;
	}

	public void setInstanceShortList(boolean b) {
		instanceShortList = b;
	}

	public void setSelectedObject(boolean b) {
		selectedObject = b;
	}

	public void setSubOrganizations(boolean b) {
		subOrganizations = b;
	}

	public enum ExportOrganizationMode {
		PLAIN, OBJECTS, PLAIN_WITH_LCM, OBJECTS_WITH_LCM
	}
}
