/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.infomodel;

import java.util.Locale;
import javax.xml.registry.infomodel.InternationalString;

public interface SyneNiaInternationalString extends InternationalString {
	String getLocalStringValue(Locale locale);

	boolean containsValue(String value);
}
