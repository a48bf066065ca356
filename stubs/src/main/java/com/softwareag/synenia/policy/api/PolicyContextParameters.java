/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.policy.api;

public class PolicyContextParameters {
	public PolicyContextParameters() {
		throw new UnsupportedOperationException("PolicyContextParameters.PolicyContextParameters");
	}

	public void setCanSkipRemoveStateValidation(boolean b) {
		throw new UnsupportedOperationException("PolicyContextParameters.setCanSkipRemoveStateValidation");
	}

	public void setIgnoreWSDLRegeneration(boolean b) {
		throw new UnsupportedOperationException("PolicyContextParameters.setIgnoreWSDLRegeneration");
	}

	public void setKeepLCMState(boolean b) {
		throw new UnsupportedOperationException("PolicyContextParameters.setKeepLCMState");
	}
}
