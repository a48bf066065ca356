/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.lcm;

import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.synenia.lcmapi.LCMFactory;
import com.synenia.lcmapi.LCMRegistryService;

import java.util.ArrayList;
import javax.xml.registry.Connection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;

/**
 * The lifecycle runtime: an object is in a lifecycle state when it is classified with a concept
 * of a lifecycle model (a scheme classified as one); such an object's node URLs are not done.
 */
public class LCMFactoryImpl extends LCMFactory {
	private static final String LIFECYCLE_MODEL = "uddi:62410da4-ef68-11dc-a886-d365d156c97a";

	public LCMRegistryService createLCMRegistryService(Connection connection) {
		return () -> object -> {
			try {
				for (Object classification : object.getClassifications()) {
					ClassificationScheme scheme = ((Classification) classification).getClassificationScheme();
					if (scheme != null && ((SyneNiaRegistryObject) scheme).isClassifiedWith(LIFECYCLE_MODEL)) {
						throw new UnsupportedOperationException("LCMRuntimeManager.getLCMNodeURLsForImport of an object in a lifecycle state");
					}
				}
			} catch (JAXRException e) {
				throw new IllegalStateException(e);
			}
			return new ArrayList<String>();
		};
	}
}
