/*
 * Extends the download service collection for a REST service with the schema files it depends on.
 * The constructor walks each resource of the service and each schema found for that resource, and
 * gathers the component, shared and required WebDAV URIs of every such schema. getWebdavURIs then
 * returns the base collector's URIs followed by these, so the schemas are included in the same
 * download.
 */
package com.synenia.importexport.download;

import com.synenia.jaxr.schema.SchemaCollector;
import com.synenia.jaxr.xmlservice.XMLServiceFinder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.Connection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryEntry;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Service;

public class DownloadRESTServiceCollector extends DownloadServiceCollector {
    /**
     * Filled only by the constructor; as a plain list it keeps repeated URIs when several schemas
     * list the same one.
     */
    private Collection webdavURIs = new ArrayList();
    
    public DownloadRESTServiceCollector(Connection connection, Service xmlService) throws JAXRException {
        super(getBQM(connection), xmlService);
        
        // also collect the schemas referenced by the resources
        XMLServiceFinder xsf = new XMLServiceFinder(connection);
        List<RegistryEntry> resources = xsf.findResources(xmlService);
        for (RegistryEntry resource : resources) {
            List<RegistryObject> schemas = xsf.findSchemas(resource);
            for (RegistryObject schema : schemas) {
                SchemaCollector schemaCollector = new SchemaCollector(getBQM(connection), (RegistryEntry) schema);
                webdavURIs.addAll(schemaCollector.getComponentWebdavURIs());
                webdavURIs.addAll(schemaCollector.getSharedWebdavURIs());
                webdavURIs.addAll(schemaCollector.getRequiredWebdavURIs());
            }
        }
    }
    
    @Override
    public Collection<String> getWebdavURIs() {
        // A new list is built on each call, so a caller that adds to the result does not change
        // webdavURIs.
        Collection webdav = new ArrayList();
        webdav.addAll(super.getWebdavURIs());
        webdav.addAll(webdavURIs);
        return webdav;
    }
    
    private static final BusinessQueryManager getBQM(Connection connection)
                    throws JAXRException {
        return connection.getRegistryService().getBusinessQueryManager();
    }
}
