/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.synenia.policy.api;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Key;

public interface PolicyActionParameter {
	Key getKey() throws JAXRException;
}
