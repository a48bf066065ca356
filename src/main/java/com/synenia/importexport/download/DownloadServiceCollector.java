/*
 * Adapts the generic web service object collector to downloads. The constructor passes fixed
 * parameters that leave out the native objects of virtual services and collect required objects.
 * The two overrides turn off the collection of foreign objects and of the audit trail.
 */
package com.synenia.importexport.download;

import com.synenia.jaxr.webservice.WebServiceCollectorParameters;
import com.synenia.jaxr.webservice.WebServiceObjectCollector;

import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Service;

public class DownloadServiceCollector extends WebServiceObjectCollector {

    public DownloadServiceCollector(BusinessQueryManager qMgr, Service jaxrService) throws JAXRException {
        // The parameters come from a static method because no instance method may be called before
        // super() returns.
        super(qMgr, jaxrService, getCollectorParams());
    }

    /**
     * Get parameters for collector that excludes the native objects of virtual
     * services and collects required objects.
     * @return Parameters
     */
    private static WebServiceCollectorParameters getCollectorParams() {
        WebServiceCollectorParameters params = new WebServiceCollectorParameters(3, false, false);
        params.setIncludeNativeOfVirtual(false);
        params.setCollectRequired(true);
        return params;
    }
    
    protected boolean isCollectForeignObjects(){
    	return false;
    }
    
    protected boolean isCollectAuditTrail(){
    	return false;
    }

}
