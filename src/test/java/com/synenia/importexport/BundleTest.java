/*
 * Installs the compiled classes folder as a reference bundle in an embedded Felix framework and
 * checks the bundle's symbolic name and activator header. It then starts and stops the bundle
 * through the framework and checks the ACTIVE and RESOLVED states. Framework storage goes to a
 * temporary directory, so no cache carries over between runs.
 */
package com.synenia.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Map;

import org.apache.felix.framework.Felix;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;

/** The built classes are an OSGi bundle whose activator a framework starts and stops. */
class BundleTest {
	@TempDir
	Path cache;

	@Test
	void frameworkStartsAndStopsTheBundle() throws Exception {
		Felix felix = new Felix(Map.of(Constants.FRAMEWORK_STORAGE, cache.toString()));
		felix.start();
		try {
			// The code source of Activator is the classes folder; its URI turns it into a path,
			// and the "reference:" URL built from that path lets the framework read the bundle in
			// place.
			Path classes = Path.of(Activator.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			Bundle bundle = felix.getBundleContext().installBundle("reference:" + classes.toUri());
			assertEquals("com.synenia.importexport", bundle.getSymbolicName());
			assertEquals("com.synenia.importexport.Activator", bundle.getHeaders().get(Constants.BUNDLE_ACTIVATOR));
			bundle.start();
			assertEquals(Bundle.ACTIVE, bundle.getState());
			bundle.stop();
			assertEquals(Bundle.RESOLVED, bundle.getState());
		} finally {
			// Stopping in finally shuts the framework down even after a failed assertion, and
			// waitForStop caps the wait at ten seconds.
			felix.stop();
			felix.waitForStop(10000);
		}
	}
}
