/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.type;

import javax.xml.registry.infomodel.ClassificationScheme;

public interface SyneNiaClassificationAttribute {
	ClassificationScheme getTaxonomy();

	String getAttributeKey();
}
