/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.policy.api;

public class PolicyExportHandlerParameters {
	public PolicyExportHandlerParameters() {
		throw new UnsupportedOperationException("PolicyExportHandlerParameters.PolicyExportHandlerParameters");
	}

	public void setExportOrganizationMode(PolicyExportHandlerParameters.ExportOrganizationMode mode) {
		throw new UnsupportedOperationException("PolicyExportHandlerParameters.setExportOrganizationMode");
	}

	public void setIgnoreAssetTypes(boolean b) {
		throw new UnsupportedOperationException("PolicyExportHandlerParameters.setIgnoreAssetTypes");
	}

	public void setIncludeInstances(boolean b) {
		throw new UnsupportedOperationException("PolicyExportHandlerParameters.setIncludeInstances");
	}

	public void setInstanceShortList(boolean b) {
		throw new UnsupportedOperationException("PolicyExportHandlerParameters.setInstanceShortList");
	}

	public void setSelectedObject(boolean b) {
		throw new UnsupportedOperationException("PolicyExportHandlerParameters.setSelectedObject");
	}

	public void setSubOrganizations(boolean b) {
		throw new UnsupportedOperationException("PolicyExportHandlerParameters.setSubOrganizations");
	}

	public enum ExportOrganizationMode {
		PLAIN, OBJECTS, PLAIN_WITH_LCM, OBJECTS_WITH_LCM
	}
}
