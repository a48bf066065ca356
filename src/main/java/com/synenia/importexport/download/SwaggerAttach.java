/*
 * Triggers the API export service for a REST API over HTTP and then reloads that API from the
 * registry. The request URL is the configured export endpoint followed by the API's key id. It is
 * sent as a POST with basic authentication built from the user and password of the registry
 * connection. The response is read to its end. The returned Service is then fetched again by key
 * through the business query manager, so the caller gets the registry's state after the export
 * call.
 */
package com.synenia.importexport.download;

import com.synenia.importexport.JaxrConnection;
import com.synenia.jaxr.JAXRAccessor;
import com.softwareag.synenia.inmconfiguration.v2.INMConfiguration;
import com.softwareag.cst.util.base.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.registry.infomodel.Service;

/**
 * Calls the API export service for an API and returns the refreshed API.
 */
public class SwaggerAttach 
{
	private static final String CONTENT_TYPE = "Content-Type";
	private static final String TEXT_PLAIN = "text/plain";
	private static final String STR_AUTHORIZATION = "Authorization";
	private static final String STR_ENCODING_FORMAT = "UTF-8";
	
	
	private JaxrConnection jaxrConnection = null;
	
	
    public SwaggerAttach(JaxrConnection jaxrConnection)
    {
    	this.jaxrConnection = jaxrConnection;
    }
    
    
    
    public Service invokeAPIExportService(Service restAPI) throws Exception
    {
    	OutputStreamWriter requestWriter = null;
    	BufferedReader responseReader = null;
    	try
    	{
	    	INMConfiguration inmConfiguration = INMConfiguration.getInstance();
	    	
	    	// build the export service URL for the API's id
	    	StringBuilder consRegistrationBuilder = new StringBuilder();
		    String apiExportSrvEndpoint = inmConfiguration.getAPIExportServiceEndpoint();
		    consRegistrationBuilder.append(apiExportSrvEndpoint);
		    consRegistrationBuilder.append("/");
		    // An endpoint value E and key id K give the URL E/K.
		    consRegistrationBuilder.append(restAPI.getKey().getId());
	    	
	    	URL apiExportSrvURL = new URL(consRegistrationBuilder.toString());
	    	
	    	JAXRAccessor jaxrAccessor = new JAXRAccessor(jaxrConnection.getCSConnection());
	    	
	    	// Encodes the Credentials to BASE-64 format for basic authentication
	    	StringBuilder credentials = new StringBuilder(jaxrAccessor.getUser()).append(":").append(jaxrAccessor.getPassword());
	    	String encodedCreds = Base64.encodeString(credentials.toString(), false);
	    	
	    	//Sends a request to the endpoint of the export service 
	    	HttpURLConnection conn = (HttpURLConnection)apiExportSrvURL.openConnection();
	        conn.setDoOutput(true);
	        conn.setDoInput(true);         
	        conn.setRequestProperty(CONTENT_TYPE, TEXT_PLAIN);
	        conn.setRequestProperty(STR_AUTHORIZATION, "Basic " +  encodedCreds);
	        conn.setRequestMethod("POST");
	        
	        // Nothing is written before the flush, so the POST is sent with an empty body.
	        requestWriter = new OutputStreamWriter(conn.getOutputStream(), STR_ENCODING_FORMAT); 
	        requestWriter.flush();
	        
	        // getInputStream sends the request and throws an IOException on an error status, so a
	        // failed export ends the method before the API is reloaded.
	        responseReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), STR_ENCODING_FORMAT));
	        String line = responseReader.readLine(); 
	        StringBuilder sb = new StringBuilder(512); 
	        
	        while(line != null)
	        {
	    	    sb.append(line);
	    	    line = responseReader.readLine();  
	        }
	        
	        //return refreshed API 
	        return (Service)jaxrConnection.getBusinessQueryManager().getRegistryObject(restAPI.getKey().getId());
	    }
    	finally 
	    {
		     // Both streams are closed in finally, so they are released whether the call returns
		     // or throws.
		     if (requestWriter != null) 
		     {
		     	requestWriter.close();
		     }
	
		     if (responseReader != null) 
		     {
		     	responseReader.close();
		     }
	    }
    }
}
