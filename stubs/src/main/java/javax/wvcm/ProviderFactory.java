/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package javax.wvcm;

import java.util.Hashtable;

public class ProviderFactory {
	public static Provider createProvider(String providerClassName, ProviderFactory.Callback callback, Hashtable properties) {
		throw new UnsupportedOperationException("ProviderFactory.createProvider");
	}

	public interface Callback {

		public interface Authentication {
		}
	}
}
