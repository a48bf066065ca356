/*
 * Declares how an entry name is matched against a collection of top-level names, and how the top
 * name owning an embedded entry is found.
 */
package com.synenia.importexport;

import java.util.Collection;

public interface ILoaderMatch {

    boolean matchTop(Collection<String> topNames, String name);

    String getTopFromEmbedded( Collection<String> topNames, String name );
}
