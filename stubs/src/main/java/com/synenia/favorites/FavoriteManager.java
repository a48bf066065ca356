/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.favorites;

import java.util.Collection;
import javax.xml.registry.Connection;
import javax.xml.registry.infomodel.RegistryObject;

public class FavoriteManager {
	public FavoriteManager(Connection connection) {
		throw new UnsupportedOperationException("FavoriteManager.FavoriteManager");
	}

	public Collection<RegistryObject> getFavorites(RegistryObject user) {
		throw new UnsupportedOperationException("FavoriteManager.getFavorites");
	}
}
