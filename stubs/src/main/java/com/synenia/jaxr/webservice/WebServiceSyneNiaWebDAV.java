/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.webservice;

import com.synenia.jaxr.JAXRAccessor;
import javax.xml.registry.infomodel.ExternalLink;

public class WebServiceSyneNiaWebDAV {
	public static WebServiceSyneNiaWebDAV getInstance(JAXRAccessor accessor) {
		throw new UnsupportedOperationException("WebServiceSyneNiaWebDAV.getInstance");
	}

	public static boolean isIconsExternalLink(ExternalLink externalLink) {
		throw new UnsupportedOperationException("WebServiceSyneNiaWebDAV.isIconsExternalLink");
	}

	public static boolean isSchemaExternalLink(ExternalLink externalLink) {
		throw new UnsupportedOperationException("WebServiceSyneNiaWebDAV.isSchemaExternalLink");
	}
}
