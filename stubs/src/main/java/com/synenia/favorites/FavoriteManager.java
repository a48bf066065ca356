/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.favorites;

import com.synenia.jaxr.Session;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.xml.registry.Connection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

/**
 * Favorites: a favorite of an asset is a registry package classified with the favorite concept,
 * owned by the user whose favorite it is, that holds the asset.
 */
public class FavoriteManager {
	private static final String FAVORITE = "uddi:dceb2e08-4bb8-11df-ae4b-8dd8da660c6e";

	private final Session session;

	public FavoriteManager(Connection connection) {
		session = Session.of(connection);
	}

	public Collection<RegistryObject> getFavorites(RegistryObject asset) throws JAXRException {
		List<RegistryObject> favorites = new ArrayList<RegistryObject>();
		for (Object favorite : session.findObjects("registryPackage", "registryObjects", asset.getKey().getId())) {
			if (((SyneNiaRegistryObject) favorite).isClassifiedWith(FAVORITE)) {
				favorites.add((RegistryObject) favorite);
			}
		}
		return favorites;
	}
}
