package com.synenia.importexport;

import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.infomodel.SyneNiaExternalLink;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.ExternalLink;
import javax.xml.registry.infomodel.RegistryObject;

import org.apache.log4j.Logger;

/**
 * @see com.synenia.jaxr.importexport.IEventCallback
 * This is written for the batch loader to provide a simple
 * implementation that prints messages to the console.
 *
 */
public class BatchEventCallback implements com.synenia.jaxr.importexport.IEventCallback
{
    public final static String rcsId =
	    "@(#)$Id$";
    private static Logger logger = Logger.getLogger(BatchEventCallback.class);
    private boolean silent;
	/**
	 * HTML history returned by toString(). It is built even when silent, since silent only
	 * suppresses console output. 1000 is just the initial capacity.
	 */
	private StringBuilder loghistory = new StringBuilder(1000);
   
	/**
	 * BatchEventCallback default constructor; messages are printed.
	 */
	public BatchEventCallback() {
	    this(false);
	}

	/**
	 * Constructor with config if messages should be suppressed or not.
	 *
	 * <p>
	 * Starts the HTML history that is returned by <code>toString()</code>.
	 * </p>
	 *
	 * @param silent boolean set to <code>true</code> if messages should be suppressed and 
	 *               <code>false</code> if messages should be printed
	 */
	public BatchEventCallback(boolean silent) 
	{ 
		loghistory.append("<?xml version='1.0' encoding='utf-8'?>");
		loghistory.append("<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Transitional//EN' 'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'>");
		loghistory.append("<html xmlns='http://www.w3.org/1999/xhtml' xml:lang='en' lang='en'>" );
		loghistory.append("<head>");
		loghistory.append("<meta http-equiv='content-language' content='en'/>");                     	
		loghistory.append("<meta http-equiv='content-type' content='text/html; charset=utf-8'/>");   
		loghistory.append("<title>SyneNia - Export Log - </title>");                         	
		loghistory.append("<style>");
		loghistory.append("body { font-family:tahoma; font-size:12px }");       
		loghistory.append("h1 { font-size:16px; font-weight:bold }");           
		loghistory.append("table, td { border:1px solid #CCC; border-collapse:collapse }");     
		loghistory.append("thead, tbody { background:#ededed; color: #666 }");                  
		loghistory.append("tbody { background:#ffffff }");                                      
		loghistory.append("tr td { padding:5px 10px }");                                        
		loghistory.append("td { word-break:keep-all }");                                        
		loghistory.append("</style>");
		loghistory.append("</head>");
		loghistory.append("<body>");
		loghistory.append("<table border='0' cellpadding='1' cellspacing='1' summary=''>");
		loghistory.append("<thead><tr valign='top'>");
		// The header defines three columns, and printObject writes name, type and status cells in
		// this order.
		loghistory.append("<td name='Name'><b>Name</b></td>");
		loghistory.append("<td name='Description'><b>Type</b></td>");
		loghistory.append("<td name='Status'><b>Status</b></td>");
		loghistory.append("</tr></thead>");
		loghistory.append("<tbody>");
		this.silent = silent; 
	}
	
	/**
     * Can set the number of steps in a single step.
	 * This is used to set the number of assets which should be
	 * exported in a single step in order to get steps of equal size.
	 *
	 * <p>
	 * This implementation does nothing.
	 * </p>
	 *
	 * @param steps the number of RegistryObjects wanted in a single step
	 */
	public void setSteps(int steps){}

	/**
	 * Should be called at the beginning of the export process.
	 * <p>
	 * This implementation does nothing.
	 * </p>
	 */
	public void start(){}

	/**
	 * Should be called by the exporter if the export is finished.
	 * <p>
	 * This implementation does nothing.
	 * </p>
	 */
	public void end(){}
	
	/**
	 * Should be called by the implementation of a core task to indicate
	 * the progress of the task. For example, an implementation of an export task
	 * can call this method every n-th exported RegistryObject,
	 * see setSteps, to indicate the current export progress.
	 * <p>
	 * This implementation does nothing.
	 * </p>
	 */
	public void incStep(){}
	
	/**
	 * The calling core task should call this method to indicate
	 * what it does.
	 * <p>
	 * This implementation does nothing.
	 * </p>
	 *
	 * @param action message string describes the action or is null if no action available
	 */
	public void actionMsg(String action){}

	/**
	 * The calling core task should call this method to indicate 
	 * what stage it is on.
	 * <p>
	 * This implementation does nothing.
	 * </p>
	 *
	 * @param step message describes the current reached step or stage
	 */
	public void stepMsg(String step){}
	
	/**
	 * Is invoked every time a RegistryObject has been successfully exported
	 * without any errors.
	 * 
	 * <p>
	 * Adds the object to the history with status OK.
	 * </p>
	 *
	 * @param registryObject RegistryObject which has been successfully exported
	 */
	public void accept(RegistryObject registryObject)
	{
		printObject ("OK: ", registryObject);
	}

	/**
	 * same as accept(registryObject), but with exception to log
	 *
	 * @param registryObject RegistryObject which has been successfully exported
	 * @param exportException <tt>ExportException</tt> This exception did not cause the rejection of the
	 *               RegistryObject, it is independent from the success or failure of a core task.
	 */
	public void accept(RegistryObject registryObject,  com.synenia.jaxr.importexport.ExportException exportException)
	{
		log("OK with Exception: " + exportException.getMessage());
		// The history row gets an empty status cell here; "OK with Exception" appears only on the
		// console.
		printObject (registryObject);
	}

	/**
	 * Is invoked every time a WebDAV document has been successfully exported
	 * without any errors.
	 *
	 * @param webdavDocument the full qualified name of the WebDAV document which has been successfully exported
	 */
	public void accept(String webdavDocument)
	{
		// WebDAV documents only go to the console and never get a row in the HTML history.
		log("OK: WebDAV document: " + decodeWebdavName(webdavDocument) + "  Successfully processed");
	}

	/**
	 * same as accept(String webdavDocument), but with exception to log
	 *
	 * @param webdavDocument the full qualified name of the WebDAV document which has been successfully exported
	 * @param exportException <tt>ExportException</tt> This exception did not cause the rejection of the
	 *               document, it is independent from the success or failure of a core task.
	 */
	public void accept(String webdavDocument, com.synenia.jaxr.importexport.ExportException exportException)
	{
		log("OK with Exception: WebDAV document: " + decodeWebdavName(webdavDocument) + " " + exportException.getMessage());
	}
	
	/**
	 * Is invoked for a RegistryObject with a warning.
	 *
	 * <p>
	 * Outputs "WARNING" and the object info.
	 * </p>
	 *
	 * @param registryObject RegistryObject summarised with a warning message
	 * @param exportException <tt>ExportException</tt> summary
	 */
	public void warning(RegistryObject registryObject, 
						com.synenia.jaxr.importexport.ExportException exportException)
	{
		log("WARNING: " + exportException.getMessage());

		printObject(registryObject);
	}

	/**
	 * Is invoked for a WebDAV document with a warning.
	 *
	 * <p>
	 * Outputs "WARNING" with document name.
	 * </p>
	 *
	 * @param webdavDocument webdavDocument name summarised with a warning message
	 * @param exportException <tt>ExportException</tt> the commentary
	 */
	public void warning(String webdavDocument, 
						com.synenia.jaxr.importexport.ExportException exportException)
	{
		log("WARNING: WebDAV document: " + decodeWebdavName(webdavDocument) + " " + exportException.getMessage());
	}

	/**
	 * An object could not be exported.
	 *
	 * <p>
	 * Outputs REJECT and the summary and the RegistryObject info
	 * (the URI for external links).
	 * </p>
	 *
	 * @param registryObject This registryObject caused the exception and could not be processed
	 * @param exportException <tt>ExportException</tt> summary
	 */
	public void reject(RegistryObject registryObject,  
					   com.synenia.jaxr.importexport.ExportException exportException)
	{
		log("REJECT: " + exportException.getMessage());
		try
                {
                    // External links are written to the console with their URI only and get no
                    // history row.
                    if (registryObject instanceof SyneNiaExternalLink){
                        String uri = getExternaLinkURI((SyneNiaExternalLink)registryObject);
                        log("RegistryObject: " + uri);
                    }
                    else{
                        log("RegistryObject: " + registryObject.getKey().getId());
                        // The status cell of this row stays empty; "REJECT" appears only on the
                        // console.
                        printObject(registryObject);
                    }
		}
		catch(JAXRException jaxrException)
		{
			// Only this marker is logged, not the exception message.
			log("EXCEPTION");
		}
	}
	
	/**
	 * A WebDAV document could not be exported.
	 *
	 * @param webdavDocument webdavDocument name summarised with a reject message
	 * @param exportException <tt>ExportException</tt> summary
	 */
	public void reject(String webdavDocument, com.synenia.jaxr.importexport.ExportException exportException)
	{
		log("REJECT: WebDAV document: " + decodeWebdavName(webdavDocument) + " " + exportException.getMessage());
	}

	/**
	 * An error occurred.
	 *
	 * <p>
	 * Outputs ERROR and the summary.
	 * </p>
	 *
	 * @param exportException <tt>ExportException</tt> summary
	 */
	public void error(com.synenia.jaxr.importexport.ExportException exportException)
	{
		log("ERROR: " + exportException.getMessage());
	}

	/**
	 * Adds a row (name, type, status) to the history and logs the object info.
	 *
	 * @param prefix describes the status (e.g. "OK: " or empty)
	 * @param regObj <tt>RegistryObject</tt> to be logged
	 */
	private void printObject(String prefix, RegistryObject regObj) 
	{
		// objectInfo builds the console line while loghistory builds the HTML row, and both carry
		// the same prefix.
		StringBuffer objectInfo = new StringBuffer();
		loghistory.append("<tr valign='top'>");

		try
		{
			String name = escapeHtml(JAXRBasics.getJAXRObjectName(regObj));
			String type = escapeHtml(plainObjecType(regObj.getObjectType().getValue()));
			loghistory.append("<td>");
			loghistory.append(name);
			loghistory.append("</td>");
			loghistory.append("<td>");
			loghistory.append(type);
			loghistory.append("</td>");
		}
		catch(JAXRException jaxrException)
		{
			// If reading the name or type fails, both cells stay empty and the rest of the row is
			// still written.
			loghistory.append("<td></td><td></td>");
			logger.error("BatchEventCallback" + jaxrException.getMessage());
		}
		objectInfo.append(JAXRBasics.getObjectInfo(regObj, false));
		loghistory.append("<td>");
		// The prefix is written unescaped; the callers here pass only fixed text such as "OK: " or
		// "".
		loghistory.append(prefix);

		// external links also show their URI
		if(regObj instanceof ExternalLink)
		{

			String uri;
			try 
			{
				uri = ((ExternalLink) regObj).getExternalURI();
			} 
			catch (JAXRException e) 
			{
				// A URI that cannot be read is shown as empty rather than dropping the row.
				uri = "";
			}
			objectInfo.append(", uri: ");
			objectInfo.append(uri);
			loghistory.append(escapeHtml(uri));
			loghistory.append("</td>");
		}
		else
		{
			loghistory.append("</td>");
		}
		loghistory.append("</tr>");
		log(prefix + objectInfo.toString());
	}

	/**
	 * Simple output of the RegistryObject without status prefix.
	 *
	 * @param regObj <tt>RegistryObject</tt> to be logged
	 */
	private void printObject(RegistryObject regObj) 
	{
		printObject("", regObj);
	}

    /**
	 * Removes the namespace part <code>{...}</code> from a type name.
	 *
	 * @param objType Given string to be substringed
	 * @return Modified string
	 */
	private String plainObjecType(String objType)
	{
		// For example, "{ns}Service" becomes "Service", and a name without '}' is returned
		// unchanged.
		int off = objType.indexOf('}');
		if (off >= 0)
			objType = objType.substring(off+1);
		return objType;
	}

	/**
	 * Escapes markup characters of a text written into the HTML history.
	 */
	private String escapeHtml(String text)
	{
		// null stays null, which StringBuilder.append writes as the text "null".
		if (text == null)
			return null;
		// "&" must be replaced first, otherwise the ampersands of the entities added afterwards
		// would be escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&#39;").replace("\"", "&quot;");
	}
    
    protected String getExternaLinkURI(SyneNiaExternalLink elink) 
     {
         try 
         {
             // Prefers the relative URI, then the external URI, then the key ID.
             if (elink.getRelativeURI() != null)
                 return decodeWebdavName(elink.getRelativeURI());
             if (elink.getExternalURI() != null)
                 return decodeWebdavName(elink.getExternalURI());
             return elink.getKey().getId();
         }
         catch (JAXRException e) 
         {
             // A fixed marker, so a failed lookup still yields a console line.
             return "elink-error";
         }
     }
     
     protected String decodeWebdavName(String url)
     {
         // Turns the underscore escapes of WebDAV names back into percent escapes before decoding.
         // For example, "a_2Fb_3Ac" becomes "a%2Fb%3Ac" and then "a/b:c". URLDecoder also turns
         // '+' into a space.
         String tmp = url.replaceAll("_7B", "%7B").replaceAll("_3A", "%3A").replaceAll("_2F", "%2F").replaceAll("_7D", "%7D");
         String result = null;
         try
         {
             // UTF-8 is a charset every Java platform must support, so the catch is not reached in
             // practice; otherwise the result would stay null.
             result = URLDecoder.decode(tmp, "UTF-8");
         }
         catch(UnsupportedEncodingException e)
         {
         }
         return (result);
     }

	/**
	 * Prints <code>line</code> to the console unless silent.
	 * @param line String single line.
	 */
	protected void log(String line)
	{
		// Only console output is suppressed; the HTML history is filled regardless.
		if (!silent) {
			System.out.println(line);
		}
	}

	/**
	 * Here should be usually the real object be processed which has
	 * been successfully managed (stored, changed or deleted or imported).
	 * <p>
	 * This implementation does nothing.
	 * </p>
	 *
	 * @param regObj object
	 */
	@Override
	public void accept(Object regObj) 
	{
	}

	/**
	 * Same like <tt>accept(Object obj)</tt>, with a warning.
	 * <p>
	 * This implementation does nothing.
	 * </p>
	 */
	public void warning(Object obj) 
	{
	}

	/**
	 * Same like <tt>warning(Object obj)</tt>, but with rejection.
	 * <p>
	 * This implementation does nothing.
	 * </p>
	 */
	public void reject(Object obj) 
	{
	}

	public String toString()
	{
        // The closing tags are added to the returned text only, so rows reported later still go
        // into the table.
		return(loghistory.toString() + "</tbody></table></body></html>");
	}
}
