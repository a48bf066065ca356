/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.infomodel;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.ExternalLink;

public interface SyneNiaExternalLink extends ExternalLink, SyneNiaRegistryObject {
	String getRelativeURI() throws JAXRException;

	boolean isRelative() throws JAXRException;
}
