/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package javax.wvcm;

import java.util.Hashtable;

/** Creates the provider class named, handing it the callback and the environment. */
public class ProviderFactory {
	public static Provider createProvider(String providerClassName, ProviderFactory.Callback callback, Hashtable properties)
			throws Exception {
		return (Provider) Class.forName(providerClassName).getConstructor(ProviderFactory.Callback.class, Hashtable.class)
				.newInstance(callback, properties);
	}

	public interface Callback {

		public interface Authentication {
		}
	}
}
