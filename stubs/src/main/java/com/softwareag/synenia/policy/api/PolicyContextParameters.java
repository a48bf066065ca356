/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.policy.api;

/** Settings for the policies that run while objects are saved. */
public class PolicyContextParameters {
	boolean canSkipRemoveStateValidation;
	boolean ignoreWSDLRegeneration;
	boolean keepLCMState;

	public PolicyContextParameters() {
	}

	public void setCanSkipRemoveStateValidation(boolean b) {
		canSkipRemoveStateValidation = b;
	}

	public boolean isIgnoreWSDLRegeneration() {
		return ignoreWSDLRegeneration;
	}

	public void setIgnoreWSDLRegeneration(boolean b) {
		ignoreWSDLRegeneration = b;
	}

	public boolean isKeepLCMState() {
		return keepLCMState;
	}

	public void setKeepLCMState(boolean b) {
		keepLCMState = b;
	}
}
