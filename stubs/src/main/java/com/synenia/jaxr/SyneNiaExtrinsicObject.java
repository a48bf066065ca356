/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr;

import com.synenia.jaxr.infomodel.SyneNiaRegistryEntry;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.ExtrinsicObject;

public interface SyneNiaExtrinsicObject extends ExtrinsicObject, SyneNiaRegistryEntry {
	ExternalLink getExternalLink();
}
