/*
 * Loads an asset type collector class by name through DynamicJarHandler, using the connection's
 * query manager URL, credentials and SSL properties. It then builds the collector for a concept
 * and reads its component registry objects and WebDAV URIs by reflection into an
 * AssetObjectDescriptor. Exceptions raised inside the loading and invocation steps are logged as a
 * warning and yield an empty descriptor.
 */
package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaConnection;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.softwareag.synenia.dynloader.DynamicJarHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

import javax.xml.registry.Connection;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

public class CollectorLoader {
	
	private static final Logger logger = Logger.getLogger(CollectorLoader.class);
	
	public static AssetObjectDescriptor getAssetTypeCollectorResult(Connection connection, Concept concept) {
		
		// Any connection that is not a SyneNiaConnection throws ClassCastException, which the
		// catch below turns into an empty result.
		SyneNiaConnection csConn = (SyneNiaConnection)connection;

		try
		{
			Class clazz = DynamicJarHandler.obtainClass("com.softwareag.synenia.assetmanagement.impl.AssetTypeCollector",
																	"JAXR",
																	csConn.getQueryManagerURL(),
																	csConn.getCredentials(),
																	csConn.getSSLProperties());
	
			// The loaded class needs a public constructor taking exactly (Concept,
			// SyneNiaConnection); otherwise NoSuchMethodException is thrown and handled by the
			// catch below.
			Constructor constructor = clazz.getConstructor(Concept.class, SyneNiaConnection.class);
			Object collInstance = constructor.newInstance(concept, csConn);
	
			// Both methods are looked up with no parameters, so the collector must declare
			// no-argument public versions.
			Method registryObjectsMethod = clazz.getMethod("getComponentRegistryObjects");
			Method webdavURIsMethod = clazz.getMethod("getComponentWebdavURIs");
	
			if (registryObjectsMethod != null && webdavURIsMethod != null) {
				Collection<SyneNiaRegistryObject> assetObjects = (Collection<SyneNiaRegistryObject>)registryObjectsMethod.invoke(collInstance);
				Collection<String> webdavObjects = (Collection<String>)webdavURIsMethod.invoke(collInstance);
				return new AssetObjectDescriptor(assetObjects, webdavObjects);
			}
		}
		catch(Exception e)
		{
			logger.warn("asset type collector loading error: "+e);
		}
		// Reached after any caught exception, giving a descriptor whose two collections are empty.
		return new AssetObjectDescriptor();
	}
	
	public static class AssetObjectDescriptor {
		private Collection<? extends RegistryObject> assetObjects;
		private Collection<String> assetWebdavs;
		
		AssetObjectDescriptor (Collection<SyneNiaRegistryObject> assetObjects, Collection<String> assetWebdavs) {
			// A null collection from the collector is replaced by an empty list, so both getters
			// return non-null values.
			this.assetObjects = assetObjects == null ? new ArrayList<SyneNiaRegistryObject> () : assetObjects;
			this.assetWebdavs = assetWebdavs == null ? new ArrayList<String> () : assetWebdavs;
		}
		
		AssetObjectDescriptor () {
			this (null, null);
		}
		
		public Collection<? extends RegistryObject> getAssetObjects() {
			return assetObjects;
		}
		
		public Collection<String> getAssetWebdavs() {
			return assetWebdavs;
		}
	}
}
