package com.synenia.importexport;

/**
 * Represents the attributes used by Onboarding Asset types.
 */
enum Attribute {
	/**
	 * Declaration order fixes ordinal(): Onboarding is 0 and NewAccount is 1.
	 */
	Onboarding,
	NewAccount
}
