package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaLifeCycleManager;
import com.synenia.jaxr.SyneNiaQueryManager;
import com.synenia.jaxr.JAXRAccessor;
import com.synenia.jaxr.assettype.AssetTypeManager;
import com.synenia.jaxr.assettype.SyneNiaAttribute;
import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.type.SyneNiaTypeDescription;
import com.synenia.permission.PermissionChecker;
import com.softwareag.util.messages.ErrorMessage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Slot;

import org.apache.log4j.Logger;

/** 
 * Check thrown ImportExportExceptions if they match special cases; return a replacement
 * exception with a message localized or to decode the message.
 */
public class ImportErrorHandling
{
	private static final Logger logger =
		Logger.getLogger(ImportErrorHandling.class);
	private JAXRAccessor jaxr;
	private Exception importException;
	private ImportContext importContext;
	
	/**
	 * The JAXR accessor is left null here and fetched lazily by getJAXR, so building this handler
	 * never touches the connection.
	 */
	public ImportErrorHandling(Exception importException, ImportContext importContext)
	{
		this.importException = importException;
		this.importContext = importContext;
		this.jaxr = null;
	}
	
	/**
	 * Returns a localized replacement for three recognized cases and null for anything else, so
	 * callers must fall back to the original exception. The first case checks the top-level
	 * message; the others check only the direct cause's message.
	 */
	public com.synenia.jaxr.importexport.ExportException getExportException(
		Collection<RegistryObject> importedObjects)
	{
		com.synenia.jaxr.importexport.ExportException ex = null;
		final String message = importException.getMessage();
		final String subMsg = getSubMsg();
		if (isAccVio1(message)) 
		{
			String newMsg =
				new ErrorMessage("INMIEE0016").getMessage(getLocale());
			final String failedId = tryFindCausingObject(importedObjects);
			newMsg = appendDetails(newMsg, failedId); 
			ex = new com.synenia.jaxr.importexport.ExportException(newMsg);
		}
		else if (isAccVio2(subMsg)) 
		{
			String newMsg = new ErrorMessage("INMIEE0017").getMessage(getLocale());
			final String failedId = tryFindCausingObject(importedObjects);
			newMsg = appendDetails(newMsg, failedId); 
			ex = new com.synenia.jaxr.importexport.ExportException(newMsg);
		}
		else if (
			(subMsg.indexOf("INOXDE7719") >= 0) ||
			(subMsg.indexOf("INOXDE7740") >= 0) ||
			(subMsg.indexOf("INOXDE7772") >= 0))
		{
			// Takes the quoted name after "element '" in the cause message: "... element
			// 'uddi_abc:foo' ..." gives "uddi_abc:foo". Without the pattern or a closing quote,
			// "<unknown>" is reported.
			final String attPattern = "element '";
			String attribute = "<unknown>";
			int attIdx = subMsg.indexOf(attPattern);
			if (attIdx > 0)
			{
				attIdx += attPattern.length();
				final int attIdx2 = subMsg.indexOf("'", attIdx + 1); 
				if (attIdx2 > attIdx)
				{
					attribute = subMsg.substring(attIdx, attIdx2);
					final AttributeData attributeData = getAttributeData(attribute);
					final String failedObject =
						tryFindAttributeFailObject(attributeData, importedObjects);
					attribute = appendDetails(attribute, failedObject); 
				}
			}
			ex = importContext.getMsg().getExportException(importException,
				"INMIEE0055", attribute);
		}
		
		return ex;
	} 
	
	/**
	 * @return true if the import (causal) exception is an access violation.
	 */
	public boolean isAccessViolation()
	{
		logger.info("isAccessViolation()");
		boolean isAccVio = false;
		Throwable exception = importException;
		String message = exception.getMessage();
		while (message != null)
		{
			logger.info("isAccessViolation() next msg: " + message);
			if (isAccVio1(message) || isAccVio2(message))
			{
				isAccVio = true;
				break;
			}
			exception = exception.getCause();
			if (exception == null)
			{
				message = null;
			}
			else
			{
				message = exception.getMessage();
			}
		}
		logger.info("isAccessViolation(): " + isAccVio);
		return isAccVio;
	}
	
	private boolean isAccVio1(final String message)
	{
		return (message != null && message.indexOf("INOXYE9202") >= 0);
	}
	
	private boolean isAccVio2(final String subMsg)
	{
		return (subMsg != null && subMsg.indexOf("INOXME8598") >= 0);
	}
	
	/**
	 * Returns "" when there is no cause or its message is null, so callers can use indexOf without
	 * null checks.
	 */
	private String getSubMsg()
	{
		Throwable causing = importException.getCause(); 
	    String subMsg = causing == null ? "" : causing.getMessage();
	    if (subMsg == null)
	    {
	        subMsg = "";
	    }
	    return subMsg;
	}
	
	/**
	 * appendDetails("Denied", "abc") gives "Denied (abc)". A null appendix leaves msg unchanged;
	 * tryFindCausingObject never returns null, so its result is always appended.
	 */
	private String appendDetails(final String msg, final String appendix)
	{
		return appendix == null ? msg : msg + " (" + appendix + ')'; 
	}
	
	private Locale getLocale()
	{
		return importContext.getMsg().getMessageLocale();
	}
	
	/**
	 * Cached after the first success; if the lookup throws, the field stays null and the next call
	 * tries again.
	 */
	private JAXRAccessor getJAXR() throws JAXRException
	{
		if (jaxr == null)
		{
			jaxr = importContext.getJAXRAccessor();
		}
		return jaxr;
	}
	
	/**
	 * Tries to find the object from the given collection which caused the insufficient permission error.
	 * Thus it checks permissions for each of the given objects against the current user, until it finds
	 * one, the user has no "update" permission. Exceptions during this process are ignored.
	 */
	private String tryFindCausingObject(Collection<RegistryObject> importedObjects)
	{
		// Stays "" when importedObjects is null, every object has update permission, or any check
		// throws. The saved-keys suffix is appended in every case.
		String returnInfo = "";
		if (importedObjects != null)
		{
			try
			{
				final PermissionChecker checker = new PermissionChecker(getJAXR());
				for (RegistryObject ro : importedObjects)
				{
					if (!checker.hasUpdatePermission(ro))
					{
						returnInfo = ro.getKey().getId(); 
						break;
					}
				}
			}
			// Ignore exceptions. getInfo is informational only, the returnInfo "" is okay.
			// Especially this tries to avoid spurious exceptions in error handling. 
			catch (final Exception e)
			{
				// Ignore
			}
		}
		return returnInfo + appendErrorKeys();
	}

    /**
     * Appends error keys; used when permission check for existing failed,
     * to debug it in conjunction with assigned keys. If the method is not
     * implemented, the used jaxr has no support for it; ignore.
     */
    private String appendErrorKeys()
    {
        // The leading spaces separate the keys from the object id. Any failure to read the keys
        // drops the whole suffix rather than returning a partial list.
        final StringBuilder sb = new StringBuilder();
        sb.append("  saved keys: ");
        try
        {
            final SyneNiaLifeCycleManager lcm = (SyneNiaLifeCycleManager) getJAXR().getLCMgr();
            for (final String k : lcm.getErrorKeys())
            {
                sb.append(k);
                sb.append(' ');
            }
        }
        catch (final JAXRException e)
        {
            return "";
        }
        catch (final NoSuchMethodError e)
        {
            return "";
        }
        return sb.toString();
    }
    
    static class AttributeData
    {
        String typeKey;
        String name;
    }
    
    /**
	 * Tries to find the object from the given collection which caused the a "wrong kind of attribute for asset type" error.
	 * It checks each of the given objects for the attribute presence. If the attribute name is prefixed (like "uddi_9")
	 * the object type must be the same as the given typeKey. In case of a problem null is returned (no addition
	 * to the error message).
	 */
	String tryFindAttributeFailObject(
	    final AttributeData attributeData,
		final Collection<RegistryObject> importedObjects)
	{
	    logger.info("tryFindAttributeFailObject: failAttributeName: "
	        + attributeData.name + ", type: " + attributeData.typeKey);
        // An empty typeKey, from a name without a "uddi_" prefix, lets assets of every type match.
        final boolean typeGiven = attributeData.typeKey.length() > 0;
	    RegistryObject heuristicObject = null;
        if (importedObjects != null)
        {
            try
            {
                // Slot names carry a namespace in braces, so "{ns}foo" matches the attribute name
                // "foo".
                final String failAttributeSuffix = "}" + attributeData.name;
                final Map<String, Collection<String>> typeAttMap =
                    new HashMap<String, Collection<String>>();
                for (final RegistryObject ro : importedObjects)
                {
                    if (JAXRBasics.isAsset(ro))
                    {
                        final Concept type = ro.getObjectType();
                        final String typeKey = type.getKey().getId();
                        if (!typeGiven || typeKey.equals(attributeData.typeKey))
                        {
                            final Collection<String> attributeNames = getAttributeNamesFromType(typeAttMap, type); 
                            final Collection<Slot> slots = ro.getSlots();
                            for (final Slot slot : slots)
                            {
                                final String slotName = slot.getName();    
                                logger.info("tryFindAttributeFailObject: Slot: " + slotName);
                                if (slotName.endsWith(failAttributeSuffix))
                                {
                                    // Without a given type, a slot that is a known attribute
                                    // of the type is only a heuristic result; remember the
                                    // object and continue.
                                    if (attributeNames.contains(slotName) && !typeGiven)
                                    {
                                        heuristicObject = ro;
                                        continue;
                                    }
                                    // A match on the given type, or a slot that is not a declared
                                    // attribute of the type, ends the search at once.
                                    return JAXRBasics.getObjectInfo(ro);
                                }
                            }
                        }
                    }
                }
            }
            // Ignore exceptions. getInfo is informational only.
            // Especially this tries to avoid spurious exceptions in error handling. 
            catch (final JAXRException e)
            {
                logger.error("unexpected error in tryFindAttributeFailObject: " + e);
                // Ignore
            }
        }
        // With several heuristic matches, the last one seen is reported.
        return heuristicObject == null ? null : JAXRBasics.getObjectInfo(heuristicObject);
	}
	
	/**
	 * Fills typeAttMap on demand, so each type's declared attributes are queried only once per
	 * tryFindAttributeFailObject call.
	 */
	private Collection<String> getAttributeNamesFromType(
	    final Map<String, Collection<String>> typeAttMap, final Concept type)
	    throws JAXRException
	{
		String typeKey = type.getKey().getId();
        Collection<String> attributeNames = typeAttMap.get(typeKey);
        if (attributeNames == null)
		{
			// Only log for new types; pure debugging info 
			logger.info("tryFindAttributeFailObject: TYPE: " + type);
		
			final SyneNiaQueryManager cqm =
				(SyneNiaQueryManager) getJAXR().getQMgr();
			final AssetTypeManager am =
				new AssetTypeManager(importContext.getJaxrConnection().getConnection());
			final SyneNiaTypeDescription td = cqm.getTypeDescription(type.getValue());
			final Collection<SyneNiaAttribute> attributes =
				am.getAttributes(td);
			 
			attributeNames = new ArrayList<String>();
			for (final SyneNiaAttribute attribute : attributes)
			{
				final String name = attribute.getName();
				attributeNames.add(name);
				logger.info("tryFindAttributeFailObject: Attribute: " + name); 
			}
			
			typeAttMap.put(typeKey, attributeNames);
		}
		return attributeNames;
	}
	
	/**
	 * "uddi_abc:foo" gives name "foo" and typeKey "uddi:abc"; only the first underscore becomes a
	 * colon. Without the prefix or a colon, the whole string is the name and typeKey is "".
	 */
	private AttributeData getAttributeData(final String failAttributeInfo)
	{
	    final AttributeData attributeData = new AttributeData();
	    attributeData.name = failAttributeInfo;
		attributeData.typeKey = "";
		final int idx = failAttributeInfo.indexOf(':');
        if (failAttributeInfo.startsWith("uddi_") && idx > 0)
        {
            attributeData.name = failAttributeInfo.substring(idx + 1);
            attributeData.typeKey =
            	failAttributeInfo.substring(0, idx).replaceFirst("_", ":");
        }
        return attributeData;
    }
}
