package com.synenia.importexport;

import com.synenia.favorites.FavoriteManager;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import java.util.Collection;
import java.util.Set;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

/**
 * Handles exporting of favorites.
 *
 */
public class ExportFavorites {
    
    /** Registry connection object. */
    private JaxrConnection jaxrConnection;
    
    /** 
     * Constructor. 
     * @param jaxrConnection Registry connection object.
     */
    public ExportFavorites(JaxrConnection jaxrConnection) {
        this.jaxrConnection = jaxrConnection;
    }
    
    /**
     * Collects favorites of an object to export.
     * @param asset The object, that fav objects have to be found for.
     * @param objectsToExport The set of export result that we are collecting.
     * @throws JAXRException If fetching favorites fails.
     */
    public void collect(RegistryObject asset, Set<ExportResultRegistryObject> objectsToExport) throws JAXRException {
        // A new FavoriteManager is created on each call over the current registry connection.
        FavoriteManager fm = new FavoriteManager(jaxrConnection.getConnection());
        Collection<RegistryObject> favorites;       
        favorites = fm.getFavorites(asset);
        for (RegistryObject favorite : favorites) {
            ExportResultRegistryObject res = new ExportResultRegistryObject((SyneNiaRegistryObject) favorite);
            // Each favorite is recorded with the asset as its top object. Whether repeats are
            // dropped depends on how ExportResultRegistryObject defines equality in the Set.
            res.setTopObject(asset);
            objectsToExport.add(res);
        }
    }
    
    /**
     * This utility method determines whether this object is a valid Favorite object.
     * @param regObj The object to check.
     * @return Whether the object is a favorite or not.
     * @throws JAXRException If the object couldn't be evaluated.
     */
    public static boolean isFavorite(RegistryObject regObj) throws JAXRException {
        SyneNiaRegistryObject csro = (SyneNiaRegistryObject) regObj;
        // A null regObj returns false, because casting null does not throw and the && stops before
        // the call.
        return regObj != null && csro.isClassifiedWith("uddi:dceb2e08-4bb8-11df-ae4b-8dd8da660c6e");
    }
    
    /**
     * This utility method determines whether this object is a valid Favorite object, 
     * but has no owner.
     *
     * @param regObj The object to check.
     * @return whether the object is a favorite or not.
     * @throws JAXRException if the object couldn't be evaluated.
     */
    public static boolean isFavoriteWithInvalidUser(RegistryObject regObj) throws JAXRException {
        // Returns true only for favorites whose owner is null.
        return isFavorite(regObj) && ((SyneNiaRegistryObject) regObj).getOwner() == null;
    }
}
