/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.webservice;

import com.synenia.jaxr.JAXRAccessor;
import com.synenia.jaxr.infomodel.SyneNiaExternalLink;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.ExternalLink;

/** The repository folders of type schemas and icons. */
public class WebServiceSyneNiaWebDAV {
	/** The repository of an accessor: the stand-in's location change needs no more than the file it is given. */
	public static WebServiceSyneNiaWebDAV getInstance(JAXRAccessor accessor) {
		return new WebServiceSyneNiaWebDAV();
	}

	private static boolean isIn(ExternalLink externalLink, String folder) throws JAXRException {
		String path = ((SyneNiaExternalLink) externalLink).getRelativeURI();
		return path != null && path.startsWith(folder);
	}

	public static boolean isIconsExternalLink(ExternalLink externalLink) throws JAXRException {
		return isIn(externalLink, "/projects/SyneNia/Icons/");
	}

	public static boolean isSchemaExternalLink(ExternalLink externalLink) throws JAXRException {
		return isIn(externalLink, "/projects/SyneNia/XMLSchemas/");
	}
}
